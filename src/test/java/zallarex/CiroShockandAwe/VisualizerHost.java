package zallarex.CiroShockandAwe;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

/**
 * The host's Visualizer where Robolectric's leaves it out: the capture size range and the
 * capture rate a phone reports, and the waveform the playing music gives.
 */
@Implements(Visualizer.class)
public class VisualizerHost extends ShadowVisualizer {
    /** The Visualizer that was last given a capture listener. */
    public static VisualizerHost last;
    @RealObject
    public Visualizer visualizer;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        last = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    /**
     * One capture of a waveform whose every 8-bit sample lies the given distance above the
     * silent 128.
     */
    public static void capture(final int aboveSilence) {
        last.setSource(new VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) (128 + aboveSilence));
                return Visualizer.SUCCESS;
            }
        });
        last.triggerDataCapture();
    }
}
