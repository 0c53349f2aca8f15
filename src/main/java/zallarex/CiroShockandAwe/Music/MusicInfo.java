/*
 * Holds one row of the phone's music list: what MusicLoader read for a track, plus whether its row
 * is selected.
 */
package zallarex.CiroShockandAwe.Music;

/**
 * One audio row of the phone's MediaStore as MusicLoader reads it, plus its row selection:
 * checked is only list state.
 */
public class MusicInfo {
    private String title;
    private long id;
    private String album;
    private long duration;
    private long size;
    private String artist;
    private String url;
    /**
     * New rows start unselected.
     */
    private boolean checked = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The album, size and artist have setters but no getters here, so this class does not read
     * them back.
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
