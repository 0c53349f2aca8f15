package zallarex.CiroShockandAwe.AccelerationTest;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one sound file at a time and reports when it has finished.
 */
public class PlaySound {
    private Context context;
    private MediaPlayer mediaPlayer;

    public PlaySound(Context context) {
        this.context = context;
    }

    public interface PlaySoundListener {
        void PlayCompletion();
    }

    /**
     * Stops a sound still playing, then plays Filename (a file path or a content URI). The listener hears of the end,
     * or at once when the file cannot be played.
     */
    public void startPlaySound(String Filename, final PlaySoundListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                listener.PlayCompletion();
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(Filename));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            listener.PlayCompletion();
        }
    }
}
