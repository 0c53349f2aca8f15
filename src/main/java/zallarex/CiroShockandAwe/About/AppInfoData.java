/*
 * Holds one changelog entry's labelled version, date and content text.
 */
package zallarex.CiroShockandAwe.About;

public class AppInfoData {

    public String verson;
    public String date;
    public String content;
}
