/*
 * Parses the version history XML into AppInfoData entries with the DOM parser. Each element child
 * of the root becomes one entry. Within it, version, date and content child elements fill the
 * entry's fields: labels are prefixed to version and date, and content is split on "#" into
 * numbered items. External entities and DTD loading are turned off before parsing.
 */
package zallarex.CiroShockandAwe.About;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseAppInfoXmlService {


    /**
     * 解析xml的字节流
     */
    public List<AppInfoData> parseXml(InputStream in)throws Exception{
        //1.得到xml解析器
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();//打开工厂
        // Turns off external entity and external DTD loading. trySetFeature ignores names the
        // platform parser does not support, so these calls do not stop parsing on such parsers.
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder build = factory.newDocumentBuilder();//生产工人
        // Any external entity that is still requested resolves to empty text, so the parser reads
        // nothing beyond the given stream.
        build.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        //2.xml的字节流解析成xml文档对象
        Document doc = build.parse(in);
        //3.进行xml解析
        Element root = doc.getDocumentElement();

        List<AppInfoData> list = new ArrayList<AppInfoData>();
        NodeList updateNodes = root.getChildNodes();

        for (int i = 0; i < updateNodes.getLength(); i++) {

            Node node = updateNodes.item(i);
            // Whitespace text and comments between entries are skipped. Every element child yields
            // an entry, even one holding none of the known tags, in which case those fields stay
            // null.
            if(node.getNodeType() == Element.ELEMENT_NODE){

                NodeList files = node.getChildNodes();
                AppInfoData mUpdateInfo=new AppInfoData();
                for (int j = 0; j < files.getLength(); j++) {

                    Node file = files.item(j);
                    if(file.getNodeType() == Element.ELEMENT_NODE){

                        // If a tag repeats inside one entry, the last occurrence wins.
                        if("version".equals(file.getNodeName())){
                            mUpdateInfo.verson="App Version: "+ file.getTextContent();
                        }
                        if("date".equals(file.getNodeName())){
                            mUpdateInfo.date="Update Date: "+ file.getTextContent();
                        }

                        if("content".equals(file.getNodeName())){
                            String content=file.getTextContent();
                            if(content!=null && !content.equals("")){

                                // For example, "Fix crash#Add menu" gives "1.Fix crash\n\n2.Add
                                // menu\n\n", while text with no "#" is kept as it is. Trailing
                                // empty pieces are dropped by split, so "a#" stays "a"; "#" alone
                                // gives no pieces, and content is left unset.
                                String[] updates = content.split("#");
                                if(updates.length==1){
                                    mUpdateInfo.content=updates[0];
                                }else if(content.length()>1){
                                    mUpdateInfo.content="";
                                    for (int x=0;x<updates.length;x++){
                                        mUpdateInfo.content+=(x+1)+"."+updates[x]+"\n\n";
                                    }
                                }
                            }else{
                                // An empty or missing text value gives an empty string rather than
                                // null.
                                mUpdateInfo.content="";
                            }

                        }

                    }
                }
                list.add(mUpdateInfo);
            }


        }
        return list;
    }

    /**
     * Swallows ParserConfigurationException, so a feature the parser rejects leaves the factory's
     * default in place.
     */
    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }
}
