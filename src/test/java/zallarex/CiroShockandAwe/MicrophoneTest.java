/*
 * Opens the Microphone screen from the home screen's function list, with MicService running and a
 * light linked. Each test sets the peak amplitude that MediaRecorderHost reports and reads the
 * last frame the light got. setUp resets the static amplitude and busy flag, which would otherwise
 * carry over between tests, and grants the recording and media permissions. The frame helper
 * builds the expected colour frame: brightness, then green and blue as the high and low nibble of
 * one byte, then red's top nibble.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import light.LightStandIn;
import zallarex.CiroShockandAwe.Microphone.MicService;
import zallarex.CiroShockandAwe.Microphone.Microphone;
import zallarex.CiroShockandAwe.Music.MusicList;
import zallarex.CiroShockandAwe.Music.MusicService;

/**
 * The Microphone screen, opened from the launcher, turning the level MicService hears into frames
 * at the light stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaRecorderHost.class, VisualizerHost.class})
public class MicrophoneTest {
    private final AppHost host = new AppHost();
    // Set in connect; the notification check reads the running service through it.
    private ServiceController<MicService> mic;
    private Microphone screen;

    @Before
    public void setUp() {
        MediaRecorderHost.heard = 0;
        MediaRecorderHost.busy = false;
        shadowOf(AppHost.app()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private LightStandIn connect(int hardwareCode) {
        host.start();
        mic = host.serve(MicService.class);
        // The hardware code sets the light's type: 7 in most tests, 3 where the sum of the colours
        // is held back.
        return host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", hardwareCode, 21));
    }

    private Microphone open() {
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Microphone");
        // Also kept in screen, which slide, chooseMode and pickCyan read.
        return screen = AppHost.next(host.main.get(), Microphone.class);
    }

    /** The last frame the light got once the microphone has heard this peak amplitude a while. */
    private static byte[] hear(LightStandIn light, int amplitude) {
        MediaRecorderHost.heard = amplitude;
        // Runs the looper long enough for the service to send a frame for the new amplitude.
        AppHost.settle(300);
        return light.lastFrame();
    }

    private static byte[] frame(int brightness, int r, int g, int b) {
        // Red 127 gives 0x00 (g / 16 and b / 16 are both 0) followed by 0x07 (r / 16), then 0x10
        // before the closing 0xEF.
        return new byte[]{0x5A, (byte) 0xA5, 0x08, 0x04, (byte) brightness, (byte) ((g / 16 << 4) + b / 16), (byte) (r / 16), 0x10, (byte) 0xEF};
    }

    private void slide(int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking wrap setProgress the way a finger drag does, so the listener
        // sees the whole gesture.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void chooseMode(String mode) {
        screen.findViewById(R.id.tv_mode).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvlisetseting), mode);
    }

    /** Picks hue 180 at full saturation on the colour wheel, then OK or Cancel. */
    private void pickCyan(int swatch, int button) {
        screen.findViewById(swatch).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.color_picker_view2);
        // x = -1 is just left of the wheel, level with its centre, which the wheel reads as hue
        // 180 at full saturation.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, wheel.getHeight() / 2f, 0));
        picker.findViewById(button).performClick();
    }

    @Test
    public void theLevelTheMicrophoneHearsLightsTheLightInTheMainColour() {
        LightStandIn light = connect(7);
        open();

        // Half the full amplitude: level 127, red at that brightness.
        assertArrayEquals(frame(127, 127, 0, 0), hear(light, 16384));
        Notification shown = shadowOf(mic.get()).getLastForegroundNotification();
        // The service runs in the foreground, with the run-in-background text as its notification.
        assertEquals(AppHost.app().getString(R.string.bluetoothruninbackground), shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aWitchFuntionBroadcastFromAnotherScreenOpensTheMicrophone() {
        connect(7);
        host.serve(MusicService.class);
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Music Play");
        MusicList music = AppHost.next(host.main.get(), MusicList.class);

        // The home screen starts Microphone while MusicList finishes.
        AppHost.tapRow(music.findViewById(R.id.lv_funtion), "Microphone");

        assertTrue(music.isFinishing());
        AppHost.next(host.main.get(), Microphone.class);
    }

    @Test
    public void theChannelChosenOnTheHomeScreenIsTheFramesChannelByte() {
        LightStandIn light = connect(7);
        host.main.get().findViewById(R.id.tvchannaltext).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "CHANNEL 3   ");
        open();

        byte[] sent = hear(light, 16384);
        // The second frame byte carries the channel: 0xA8 for CHANNEL 3, where the frame helper
        // has 0xA5.
        assertEquals((byte) 0xA8, sent[1]);
        assertEquals(Tool.GetChannel(myaplication.getInstance(), new DataSaveAndGet(screen)), sent[1]);
    }

    @Test
    public void sensitivityBelowTenLeavesTheLevelAndAboveMultipliesIt() {
        LightStandIn light = connect(7);
        open();

        assertArrayEquals(frame(63, 63, 0, 0), hear(light, 8192));
        slide(R.id.sk_sensitivity, 5);
        // Sensitivity 5 is below ten, so 8192 still gives level 63.
        assertArrayEquals(frame(63, 63, 0, 0), hear(light, 8192));
        slide(R.id.sk_sensitivity, 20);
        assertEquals("20", ((TextView) screen.findViewById(R.id.tv_sensitivity)).getText().toString());
        // At sensitivity 20, the quarter amplitude 8192 reads like 16384 and gives 127.
        assertArrayEquals(frame(127, 127, 0, 0), hear(light, 8192));
    }

    @Test
    public void pastTheRingModesTwoAndFourSendThePickedThresholdColour() {
        LightStandIn light = connect(7);
        open();
        // 32767 is level 254, a ball of 86 px past the ring of 78 px; 16384 is level 127.
        assertArrayEquals(frame(255, 255, 255, 255), hear(light, 32767));
        // Cancel keeps the threshold colour white.
        pickCyan(R.id.tv_thresholdcolor, R.id.btcancel);
        assertArrayEquals(frame(255, 255, 255, 255), hear(light, 32767));
        pickCyan(R.id.tv_thresholdcolor, R.id.btok);
        // With cyan picked, the loud level sends cyan at full brightness, while the quiet level
        // stays red at 127.
        assertArrayEquals(frame(255, 0, 255, 255), hear(light, 32767));
        assertArrayEquals(frame(127, 127, 0, 0), hear(light, 16384));

        chooseMode("Mode 1");
        // Mode 1 ignores the ring: the loud level 254 goes out in the main red, not the threshold
        // colour.
        assertArrayEquals(frame(254, 254, 0, 0), hear(light, 32767));
        chooseMode("Mode 3");
        byte[] auto = hear(light, 32767);
        assertEquals((byte) 254, auto[4]);
        // Rebuilds the 12-bit colour, red nibble first, then green and blue, to match it against
        // the seven auto colours.
        int rgb = auto[6] << 8 | (auto[5] & 0xff);
        assertTrue(java.util.Arrays.toString(auto), java.util.stream.IntStream.of(0xF00, 0xFF0, 0x0F0, 0x0FF, 0x00F, 0xF0F, 0xFFF).anyMatch(c -> c == rgb));
        chooseMode("Mode 4");
        // Past the ring, Mode 4 sends the picked cyan at 255, as Mode 2 did.
        assertArrayEquals(frame(255, 0, 255, 255), hear(light, 32767));
    }

    @Test
    public void onChannelThreeTheColoursSumIsHeldBack() {
        LightStandIn light = connect(3);
        open();

        // White 765 over 255: the allowance grows to 445 and each colour gives up 320 * 255 / 765.
        assertArrayEquals(frame(149, 149, 149, 149), hear(light, 32767));
        assertArrayEquals(frame(127, 127, 0, 0), hear(light, 16384));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void draggingTheRingUpRaisesTheLevelThatTakesTheThresholdColour() {
        LightStandIn light = connect(7);
        open();
        // 400 px wide: a ring of 97 px, level 240 makes a ball of 102 px.
        assertArrayEquals(frame(255, 255, 255, 255), hear(light, 30900));

        View ring = screen.findViewById(R.id.drawview);
        // Drags 20 px upward, from y 100 to y 80, one move event per pixel.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int y = 99; y > 80; y--)
            ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 80, 0));

        // After the drag, the ball of level 240 no longer passes the ring, so the main red is
        // sent.
        assertArrayEquals(frame(240, 240, 0, 0), hear(light, 30900));
    }

    @Test
    public void inTheAutoModesTheColourMovesOnOncePerInterval() {
        LightStandIn light = connect(7);
        open();
        chooseMode("Mode 3");

        byte[] first = hear(light, 16384);
        AppHost.settle(2200);
        // After 2.2 s at the default interval, the colour bytes have changed.
        assertTrue(first[5] != light.lastFrame()[5] || first[6] != light.lastFrame()[6]);
        slide(R.id.sk_interval, 59);
        // Progress 59 shows as Interval 60, one above the progress.
        assertEquals("Interval 60", ((TextView) screen.findViewById(R.id.tv_interval)).getText().toString());
        byte[] held = hear(light, 16384);
        AppHost.settle(2200);
        // At interval 60, the same 2.2 s leaves the frame unchanged.
        assertArrayEquals(held, light.lastFrame());
    }

    @Test
    public void withTheMicrophoneInUseElsewhereTheServiceRunsAndTheLightStaysDark() {
        // prepare throws, as it does when another app holds the microphone.
        MediaRecorderHost.busy = true;
        LightStandIn light = connect(7);
        open();

        // The service stays up but sends a dark frame.
        assertArrayEquals(frame(0, 0, 0, 0), hear(light, 16384));
    }

    @Test
    public void aRenameConfirmedJustBeforeTheScreenClosesShowsNoDialogAfterIt() {
        LightStandIn light = connect(7);
        open();
        AppHost.drawer(screen, true);
        Dialog rename = AppHost.rename(screen, "GARAGE");
        assertEquals("GARAGE", light.name);

        screen.findViewById(R.id.iv_back).performClick();
        // The screen is destroyed before the looper runs whatever follows the rename.
        AppHost.destroy(screen);
        AppHost.idleFor(1000);
        // No result dialog came after the screen closed: the rename dialog is still the latest.
        assertEquals(rename, ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterTheDrawerWasClosedOnceATappedLightStillWaitsForTheAutoConnectTurn() throws Exception {
        host.start();
        mic = host.serve(MicService.class);
        // The light of an earlier session, not around now: the service keeps trying it.
        FileTool.DataWrite(FileTool.DeviceDataFilePath(AppHost.app()), "C0:FF:EE:00:00:09".getBytes(), 0);
        open();
        AppHost.drawer(screen, true);
        // Open, close, open again: the case where the drawer has been closed once.
        AppHost.drawer(screen, false);
        AppHost.drawer(screen, true);
        // The scan that was running restarts after a second.
        AppHost.settle(1300);
        LightStandIn light = new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21);
        light.advertise();
        AppHost.settle(300);

        // The tap below is timed from a zeroed autoconnectcount.
        myaplication.getInstance().getmService2().autoconnectcount = 0;
        AppHost.tapRow(screen.findViewById(R.id.lv_bluetoothdevices), "CIRO_LED");
        AppHost.settle(300);
        // 300 ms after the tap the light is still not linked; it connects on a later turn, within
        // 4 s.
        assertFalse(light.isConnected());
        AppHost.waitUntil(light::isConnected, 4000);
    }
}
