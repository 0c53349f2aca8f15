/*
 * Feeds XML strings straight to the app version parser and the firmware parser and checks the
 * lists of strings they return. The lists come in the order version, name and url, followed by
 * date and info for firmware.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import zallarex.CiroShockandAwe.CheckUpdate.ParseXmlService;
import zallarex.CiroShockandAwe.dfu.ParsedfuXmlService;

/**
 * The rules the update checks rest on: what the two update parsers take from a served XML.
 */
public class UpdateXmlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theParsersReadNoFileAnEntityNamesAndStopAtTheFirstMissingItem() throws Exception {
        File secret = folder.newFile("secret.txt");
        Files.write(secret.toPath(), "9.9".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE declares an external entity whose file holds 9.9; an empty version in both
        // results shows that the file was not read and the entity was not expanded.
        String doctype = "<?xml version=\"1.0\"?><!DOCTYPE update [<!ENTITY v SYSTEM \"" + secret.toURI() + "\">]>";

        assertEquals(List.of("", "a.apk", "http://h/a.apk"), new ParseXmlService().parseXml(
                xml(doctype + "<update><version>&v;</version><name>a.apk</name><url>http://h/a.apk</url></update>")));
        // The info text a#b comes back unchanged.
        assertEquals(List.of("", "f.zip", "http://h/f.zip", "2024-05-02", "a#b"), new ParsedfuXmlService().parseXml(
                xml(doctype + "<update><version>&v;</version><name>f.zip</name><url>http://h/f.zip</url><date>2024-05-02</date><info>a#b</info></update>")));
        // Without a url, the firmware list stops after name even though a date follows; name
        // written before version still comes second, and " 22 " is trimmed to 22.
        assertEquals(List.of("22", "f.zip"), new ParsedfuXmlService().parseXml(
                xml("<update><name>f.zip</name><version> 22 </version><date>2024-05-02</date></update>")));
    }
}
