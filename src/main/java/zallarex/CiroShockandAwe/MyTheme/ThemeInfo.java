package zallarex.CiroShockandAwe.MyTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved theme: its title and its colour group, as read from the themes file.
 */
public class ThemeInfo
{
    private String Title="";
    private List<Integer> ColorGroup=new ArrayList<>();

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Integer> getColorGroup() {
        return ColorGroup;
    }

    public void setColorGroup(List<Integer> colorGroup) {
        ColorGroup = colorGroup;
    }
}
