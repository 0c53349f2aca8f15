package zallarex.CiroShockandAwe.dfu;

import zallarex.CiroShockandAwe.CheckUpdate.ParseXmlService;

/**
 * Reads a light's firmware XML (dfuversion.xml): a root element whose "version", "name", "url",
 * "date" and "info" children give the newest firmware version, the DFU zip's file name and address,
 * the release date and the notes ('#' between items), returned in that order. The list stops at the
 * first child that is missing.
 */
public class ParsedfuXmlService extends ParseXmlService {

    public ParsedfuXmlService() {
        super("version", "name", "url", "date", "info");
    }
}
