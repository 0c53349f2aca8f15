package zallarex.CiroShockandAwe.CheckUpdate;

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

/**
 * Reads the app's update XML: a root element whose "version", "name" and "url" children give the
 * newest version, the APK's file name and the APK's address, returned in that order. The list stops
 * at the first child that is missing.
 */
public class ParseXmlService {

    private final String[] Items;

    public ParseXmlService() {
        this("version", "name", "url");
    }

    /**
     * For XML files of the same form with other children.
     */
    protected ParseXmlService(String... items) {
        Items = items;
    }

    /**
     * 解析xml的字节流
     */
    public List<String> parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External entities and external DTD loading are switched off, as in ParseAppInfoXmlService.
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder build = factory.newDocumentBuilder();
        build.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = build.parse(in);
        Element root = doc.getDocumentElement();

        List<String> list = new ArrayList<String>();
        for (String item : Items) {
            String value = GetItem(root, item);
            if (value == null)
                break;
            list.add(value);
        }
        return list;
    }

    /**
     * The trimmed text of the root's first child element with this name, or null.
     */
    static String GetItem(Element root, String name) {
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
                return node.getTextContent().trim();
        }
        return null;
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }
}
