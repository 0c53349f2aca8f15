package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import light.LightStandIn;
import zallarex.CiroShockandAwe.TestMode.TestMode;
import zallarex.CiroShockandAwe.TestMode.TestModeStart;
import zallarex.CiroShockandAwe.TestMode.TestModeTipDialog;
import zallarex.CiroShockandAwe.settings.Settings;

/**
 * Test mode, opened from Settings with a NewC176 light (code 4): each item lights its pattern, asks
 * the user, asks the light for its current and grades the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest {
    private final AppHost host = new AppHost();
    private final LightStandIn light = new LightStandIn("C0:FF:EE:00:00:04", "CIRO_LED", 4, 12);

    @After
    public void tearDown() {
        host.stop();
    }

    private TestMode openTestMode() {
        // The light is connected before navigating, so it is linked when test mode begins sending
        // frames.
        host.start().connect(light);
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Settings");
        Settings settings = AppHost.next(host.main.get(), Settings.class);
        settings.findViewById(R.id.bt_setting_test).performClick();
        return AppHost.next(settings, TestMode.class);
    }

    private static TestModeStart start(TestMode mode) {
        mode.findViewById(R.id.bt_testmode_starttest).performClick();
        return AppHost.next(mode, TestModeStart.class);
    }

    /** Waits for the next item's question and answers it; the light's reply then comes in. */
    private static void answer(boolean yes) {
        // The latest dialog is captured first so that the wait below can tell the next item's
        // prompt from the one just answered; without it the wait would end at once on the old
        // prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TestModeTipDialog, 3000);
        AppHost.assertReadable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.bt_dialog9yes : R.id.bt_dialog9no).performClick();
        // Idling runs the posted work, so the light's current reply reaches the app before the
        // next prompt is awaited.
        AppHost.idle();
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int mark(Activity activity, int id) {
        // Returns the drawable resource id the mark image was created from, so that it can be
        // compared with R.drawable.ok or R.drawable.error.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The text of the error dialog that tapping the item's row opens. */
    private static String error(Activity activity, int row) {
        activity.findViewById(row).performClick();
        AppHost.assertReadable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_testmodeerrordialog)).getText().toString();
    }

    private List<Integer> patterns() {
        List<Integer> lit = new ArrayList<>();
        // Byte 4 of each 0x10 frame is the pattern the app asked the light to show; the mask makes
        // 0xFF read as 255 rather than -1.
        for (byte[] frame : light.frames(0x10))
            lit.add(frame[4] & 0xff);
        return lit;
    }

    @Test
    public void theTenItemsAreGradedAShortAnOverAndAnUnderCurrentAreShownAsErrors() {
        TestModeStart test = start(openTestMode());

        for (int item = 1; item <= 10; item++) {
            // Item 5 reads as shorted, item 6 draws 1500 mA and item 7 draws 2 mA; every other
            // item draws 300 mA, and the flags fall back on the next pass.
            light.shorted = item == 5;
            light.currentPerColour = item == 6 ? 1500 : item == 7 ? 2 : 300;
            answer(true);
        }

        // The ten item patterns come in order, followed by the 0x00 frame sent after the last
        // item.
        assertEquals(List.of(0x01, 0x02, 0x04, 0x03, 0x05, 0x07, 0x06, 0x08, 0x10, 0x09, 0x00), patterns());
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 0x10, 0x02, 0x00, 0x02, (byte) 0xEF}, light.lastFrame());
        assertEquals("Functional Anomaly!", view(test, R.id.tv_testmodestartresult).getText().toString());
        assertEquals("0mA", view(test, R.id.tv_testmodestart_current1).getText().toString());
        assertEquals("300mA", view(test, R.id.tv_testmodestart_current2).getText().toString());
        // A normal reading is drawn in the translucent grey 0x50a0a0a0, the shorted item in opaque
        // red and the over-current item in orange.
        assertEquals(0x50a0a0a0, view(test, R.id.tv_testmodestart_current2).getCurrentTextColor());
        assertEquals(0xffff0000, view(test, R.id.tv_testmodestart_current5).getCurrentTextColor());
        assertEquals("1500mA", view(test, R.id.tv_testmodestart_current6).getText().toString());
        assertEquals(0xffff9800, view(test, R.id.tv_testmodestart_current6).getCurrentTextColor());
        assertEquals("2mA", view(test, R.id.tv_testmodestart_current7).getText().toString());
        assertEquals(R.drawable.ok, mark(test, R.id.iv_result1));
        assertEquals(R.drawable.ok, mark(test, R.id.iv_result4));
        assertEquals(R.drawable.error, mark(test, R.id.iv_result5));
        assertEquals(R.drawable.error, mark(test, R.id.iv_result7));
        assertEquals(R.drawable.ok, mark(test, R.id.iv_result8));

        assertEquals("Channel 2:The light's shorted out!", error(test, R.id.rl_testmodestart5));
        assertEquals("Channel 2:Too much current, there may be too many lights, or light is broken!", error(test, R.id.rl_testmodestart6));
        assertEquals("The current is too low, please check whether the light is abnormal?", error(test, R.id.rl_testmodestart7));
        // Row 2 passed, so tapping it must open no dialog: the latest dialog stays the one from
        // row 7.
        Dialog last = ShadowDialog.getLatestDialog();
        test.findViewById(R.id.rl_testmodestart2).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPromptShownWithoutAListenerClosesOnNo() {
        // The prompt is built directly with no listener set, to check that NO still dismisses it.
        TestModeTipDialog prompt = new TestModeTipDialog(host.start().main.get(), "Is the red light on in channel 1?", "NO", "YES", 2);
        prompt.show();
        prompt.findViewById(R.id.bt_dialog9no).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void onlyTheChosenChannelIsTestedANoIsAnErrorAndFinishLeavesTestMode() {
        TestMode mode = openTestMode();
        // Tapping these two checkboxes leaves only channel 1 to test, and the selection is stored
        // as 1 under TestModeChannelSelect.
        mode.findViewById(R.id.cb_testmode2).performClick();
        mode.findViewById(R.id.cb_testmode3).performClick();
        assertEquals(1, new DataSaveAndGet(mode).GetintData("CiroShock", "TestModeChannelSelect", 7));
        TestModeStart test = start(mode);

        // Four answers cover the single channel's four items; the third, a no, fails the
        // green-light item.
        answer(true);
        answer(true);
        answer(false);
        answer(true);

        assertEquals(List.of(0x01, 0x02, 0x04, 0x03, 0x00), patterns());
        assertEquals("Functional Anomaly!", view(test, R.id.tv_testmodestartresult).getText().toString());
        assertEquals(R.drawable.error, mark(test, R.id.iv_result3));
        assertEquals("Channel 1:The green light is not on! There may be an anomaly in the light!", error(test, R.id.rl_testmodestart3));
        // Channel 2's items never ran, so their marks stay invisible.
        assertEquals(android.view.View.INVISIBLE, test.findViewById(R.id.iv_result5).getVisibility());

        test.findViewById(R.id.bt_testmode_startfinish).performClick();
        AppHost.idle();
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 0x10, 0x02, (byte) 0xFF, 0x00, (byte) 0xEF}, light.lastFrame());
        assertTrue(test.isFinishing());
    }
}
