package zallarex.CiroShockandAwe;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * The host's MediaRecorder where Robolectric's answers 0: the peak amplitude of the sound the
 * microphone hears, which the test sets; and a microphone another app holds, where prepare fails
 * and start, as on a phone, refuses a recorder that is not prepared.
 */
@Implements(MediaRecorder.class)
public class MediaRecorderHost extends ShadowMediaRecorder {
    /** The peak amplitude heard since the last call, 0..32767; the sound stays as set. */
    public static volatile int heard;
    public static volatile boolean busy;

    @Implementation
    protected int getMaxAmplitude() {
        return heard;
    }

    @Override
    @Implementation
    protected void prepare() {
        if (busy)
            MediaRecorderHost.<RuntimeException>raise(new IOException("prepare failed: the microphone is in use"));
        super.prepare();
    }

    @Override
    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED)
            throw new IllegalStateException("start called in state " + getState());
        super.start();
    }

    /** Throws the IOException that MediaRecorder.prepare declares and the shadow's does not. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }
}
