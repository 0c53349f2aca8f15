package zallarex.CiroShockandAwe.Groub;

/**
 * One row of a group sequence: the light's id, its colour, brightness, time and action (1 Switch,
 * 2 Flash, 3 Breathe).
 */
public class GroubAdvancedData {
    private String id;
    private int color;
    private int brightness;
    private int time;
    private int ation;

    public String getID() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getAtion() {
        return ation;
    }

    public void setAtion(int ation) {
        this.ation = ation;
    }
}
