package zallarex.CiroShockandAwe;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's MediaRecorder where Robolectric's answers 0: the peak amplitude of the sound the
 * microphone hears, which the test sets.
 */
@Implements(MediaRecorder.class)
public class MediaRecorderHost extends ShadowMediaRecorder {
    /** The peak amplitude heard since the last call, 0..32767; the sound stays as set. */
    public static volatile int heard;

    @Implementation
    protected int getMaxAmplitude() {
        return heard;
    }
}
