/*
 * Opens the speedometer from the home screen with the setup that Screens shares, then feeds it GPS
 * fixes, accelerometer readings and touches. It checks the gauge text, the values saved in the
 * Speed group and the colours of the 0x08 frames the light records. The theme tests go on from the
 * gauge to the theme list and the theme editor. They hand each screen's result back to the one
 * below it and read the themes file through FileTool. The last two tests build their own setup:
 * one with a remembered light that is out of reach, one with location turned off.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import light.LightStandIn;
import zallarex.CiroShockandAwe.AccelerationTest.Acceleration;
import zallarex.CiroShockandAwe.BlueTooth.BlueToothService2;
import zallarex.CiroShockandAwe.MyTheme.AddTheme;
import zallarex.CiroShockandAwe.MyTheme.MyTheme;
import zallarex.CiroShockandAwe.Speed.Speed;

/**
 * The speedometer, opened from the home screen's drawer: GPS speed or the g-meter on the gauge,
 * the ring's colour under the pointer sent to the light, and the ring's colours as a theme. The
 * ring is drawn for real, so the colour under the pointer is a real pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedTest extends Screens {
    /**
     * In the 0xRGB form that colours() returns, four bits for each channel.
     */
    static final int RED = 0xF00, GREEN = 0x0F0, CYAN = 0x0FF;
    /**
     * Set by speed() or by a test itself; text() reads from it.
     */
    private Speed speed;

    /**
     * AppHost.animate is run again after the ring's colours change, before the next colour is
     * read.
     */
    private Speed speed() {
        speed = fromHome("Speed", Speed.class);
        AppHost.animate(speed, 32);
        return speed;
    }

    String text(int id) {
        return ((TextView) speed.findViewById(id)).getText().toString();
    }

    /**
     * The colour of the newest 0x08 frame; it fails if the light got none.
     */
    int lastColour() {
        List<Integer> colours = colours(0x08);
        return colours.get(colours.size() - 1);
    }

    /**
     * A fix of 20 m/s is 20 × 3.6 = 72 km/h; that is above the top of the scale, so the colour
     * under the pointer is the ring's red end, and 0 gives the green start.
     */
    @Test
    public void aLocationBecomesTheGaugeValueAndTheRingColourUnderThePointerAFrame() {
        speed();
        assertEquals("Waiting for GPS Signal", text(R.id.tv_speedstateittle));

        fix(51.5, -0.1, 20);
        assertEquals("72 km/h", text(R.id.tv_speedvalue));
        assertEquals(RED, lastColour());  // past the scale's 60: the red end
        fix(51.5, -0.1, 0);
        assertEquals("0 km/h", text(R.id.tv_speedvalue));
        assertEquals(GREEN, lastColour());  // the green start
        AppHost.idleFor(3000);
        assertEquals("GPS signal is Good", text(R.id.tv_speedstateittle));
        AppHost.idleFor(3000);
        // Only two fixes so far, so 6 s without a new one still leaves the signal good.
        assertEquals("GPS signal is Good", text(R.id.tv_speedstateittle));  // "bad" only after 3 fixes
        fix(51.5, -0.1, 0);
        fix(51.5, -0.1, 0);
        AppHost.idleFor(6000);
        // After the third fix, 6 s of silence turns the signal bad.
        assertEquals("GPS signal is Bad", text(R.id.tv_speedstateittle));
    }

    @Test
    public void aThemeAddedInMyThemeColoursTheRing() throws Exception {
        speed();
        View board = speed.findViewById(R.id.speedsignal);
        // A tap at the bottom middle of the gauge, down and up in one place, opens the theme list.
        touch(board, board.getWidth() / 2f, board.getHeight() - 2, board.getWidth() / 2f, board.getHeight() - 2);
        MyTheme themes = open(speed, MyTheme.class);
        // Kept for handing MyTheme's result back to the speedometer at the end.
        Intent toThemes = started;
        ListView list = themes.findViewById(R.id.lv_themelist);
        assertEquals(0, list.getAdapter().getCount());

        themes.findViewById(R.id.iv_mythemenewadd).performClick();
        AddTheme add = open(themes, AddTheme.class);
        View colours = add.findViewById(R.id.mColorEditCtr);
        View wheel = add.findViewById(R.id.colordialogview3);
        float middle = colours.getHeight() / 2f, wheelMiddle = wheel.getHeight() / 2f;
        // A press and release at the left edge of the colour strip counts as "-", and at the right
        // edge as "+".
        touch(colours, 1, middle, 1, middle);  // "-" twice: one of the three new colours left
        touch(colours, 1, middle, 1, middle);
        touch(wheel, wheel.getWidth() - 1, wheelMiddle);  // hue 0: red
        touch(colours, colours.getWidth() - 1, middle, colours.getWidth() - 1, middle);  // "+"
        touch(wheel, 1, wheelMiddle);  // hue 180: cyan
        ((EditText) add.findViewById(R.id.et_colorname)).setText("Ice and fire");
        add.findViewById(R.id.iv_themesave).performClick();
        add.findViewById(R.id.iv_themeback).performClick();
        // A theme is stored as its name, then each colour as an unsigned decimal ARGB value joined
        // by "&", and it ends with "#"; 4294901760 is 0xFFFF0000 (red) and 4278255615 is
        // 0xFF00FFFF (cyan).
        assertEquals("Ice and fire&4294901760&4278255615#", FileTool.DataReadString(FileTool.MyThemePath(add)));
        // The editor's result is handed back to the theme list, whose list then shows the new
        // theme.
        shadowOf(themes).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        AppHost.tapRow(list, "Ice and fire");
        themes.findViewById(R.id.iv_mythemeback).performClick();
        // Leaving the list with the theme picked returns it to the speedometer, which saves the
        // colours without the name as ColorGroup.
        shadowOf(speed).receiveResult(toThemes, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        assertEquals("4294901760&4278255615", saved.GetStringData("Speed", "ColorGroup"));
        AppHost.animate(speed, 32);
        fix(51.5, -0.1, 20);
        // 72 km/h is again past the scale, and the ring now ends in cyan, the theme's last colour.
        assertEquals(CYAN, lastColour());
    }

    @Test
    public void aThemeIsEditedInPlaceAndRemovedFromTheThemesFile() throws Exception {
        speed();
        String path = FileTool.MyThemePath(speed);
        // Two themes, Sea and Fire, written before the list opens so it loads them.
        FileTool.DataWriteString_overwrite(path, "Sea&4278190335&4278255615#Fire&4294901760");
        View board = speed.findViewById(R.id.speedsignal);
        touch(board, board.getWidth() / 2f, board.getHeight() - 2, board.getWidth() / 2f, board.getHeight() - 2);
        MyTheme themes = open(speed, MyTheme.class);
        ListView list = themes.findViewById(R.id.lv_themelist);
        assertEquals("Fire", AppHost.texts(list.getAdapter().getView(1, null, list)).get(0));

        // Long-pressing the second row, Fire, opens its menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "Edit");
        AddTheme edit = open(themes, AddTheme.class);
        assertEquals("Fire", ((EditText) edit.findViewById(R.id.et_colorname)).getText().toString());
        View wheel = edit.findViewById(R.id.colordialogview3);
        // The wheel's left edge is hue 180, cyan; the red bar then sets red to 250, giving
        // 0xFFFAFFFF, which is 4294639615.
        touch(wheel, 1, wheel.getHeight() / 2f);
        // The red bar dragged to 250 keeps green and blue at 255.
        SeekBar red = edit.findViewById(R.id.skthemered);
        shadowOf(red).getOnSeekBarChangeListener().onStartTrackingTouch(red);
        red.setProgress(250);
        shadowOf(red).getOnSeekBarChangeListener().onStopTrackingTouch(red);
        ((EditText) edit.findViewById(R.id.et_colorname)).setText("Frost");
        edit.findViewById(R.id.iv_themesave).performClick();
        edit.findViewById(R.id.iv_themeback).performClick();
        shadowOf(themes).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The edited theme replaces Fire in its own place; Sea before it is unchanged.
        assertEquals("Sea&4278190335&4278255615#Frost&4294639615", FileTool.DataReadString(path));
        assertEquals("Frost", AppHost.texts(list.getAdapter().getView(1, null, list)).get(0));

        // Removing the first row rewrites the file with Frost alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReMove");
        assertEquals("Frost&4294639615", FileTool.DataReadString(path));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aNewThemeSavedAgainStaysOneThemeAndTheWheelWithNoColourLeftChangesNone() throws Exception {
        speed();
        View board = speed.findViewById(R.id.speedsignal);
        touch(board, board.getWidth() / 2f, board.getHeight() - 2, board.getWidth() / 2f, board.getHeight() - 2);
        MyTheme themes = open(speed, MyTheme.class);
        themes.findViewById(R.id.iv_mythemenewadd).performClick();
        AddTheme add = open(themes, AddTheme.class);
        View colours = add.findViewById(R.id.mColorEditCtr);
        View wheel = add.findViewById(R.id.colordialogview3);
        float middle = colours.getHeight() / 2f, wheelMiddle = wheel.getHeight() / 2f;
        // With every colour removed, the wheel touch that follows has nothing to change.
        for (int i = 0; i < 3; i++)
            touch(colours, 1, middle, 1, middle);  // "-" three times: no colour left
        touch(wheel, 1, wheelMiddle);
        // "+" adds one colour, which the next wheel touch makes red.
        touch(colours, colours.getWidth() - 1, middle, colours.getWidth() - 1, middle);  // "+"
        touch(wheel, wheel.getWidth() - 1, wheelMiddle);  // hue 0: red
        ((EditText) add.findViewById(R.id.et_colorname)).setText("Fire");
        add.findViewById(R.id.iv_themesave).performClick();
        ((EditText) add.findViewById(R.id.et_colorname)).setText("Blaze");
        add.findViewById(R.id.iv_themesave).performClick();
        // The second save under a new name replaces the first one, so the file holds a single
        // theme.
        assertEquals("Blaze&4294901760", FileTool.DataReadString(FileTool.MyThemePath(add)));
    }

    @Test
    public void unitsToggleOnTheValueTheGMeterShowsGAndTheScaleDrags() {
        speed();
        // 72 km/h shown as miles per hour is 72 ÷ 1.609 ≈ 44.7, cut to 44; the unit is saved as 1.
        fix(51.5, -0.1, 20);
        speed.findViewById(R.id.tv_speedvalue).performClick();
        assertEquals("44 mile/h", text(R.id.tv_speedvalue));
        assertEquals(1, saved.GetintData("Speed", "SpeedUnit"));
        fix(51.5, -0.1, 10);
        // 10 m/s is 36 km/h, about 22.4 mile/h, shown as 22.
        assertEquals("22 mile/h", text(R.id.tv_speedvalue));
        speed.findViewById(R.id.tv_speedvalue).performClick();
        // 35, not 36: the value matches a conversion back from the cut 22 mile/h (22 × 1.609 ≈
        // 35.4).
        assertEquals("35 km/h", text(R.id.tv_speedvalue));

        View board = speed.findViewById(R.id.speedsignal);
        // A point on the gauge's middle line, 0.4 of its width above the bottom, away from the "+"
        // button.
        float x = board.getWidth() / 2f, y = board.getHeight() - board.getWidth() * 0.4f;
        touch(board, x, board.getHeight() - 2, x, y, x, y);  // "+" pressed, the finger slid off it
        assertEquals(null, shadowOf(speed).getNextStartedActivity());
        touch(board, x + 90, y, x, y, x - 90, y);  // 180 px to the left: a degree less between ticks
        assertEquals(29, saved.GetintData("Speed", "KeduAngle"));

        // The style button switches the gauge to the g-meter, which starts at 0 g.
        speed.findViewById(R.id.bt_speedstyle).performClick();
        assertEquals("Acceleration", text(R.id.tv_speedstyle));
        assertEquals("0 g", text(R.id.tv_speedvalue));
        move(-4, 0);
        assertEquals("0.32 g", text(R.id.tv_speedvalue));
        // In g mode a fix leaves the gauge alone, and a tap on the value resets the saved unit to
        // 0 without changing the g shown.
        fix(51.5, -0.1, 20);
        speed.findViewById(R.id.tv_speedvalue).performClick();
        assertEquals("0.32 g", text(R.id.tv_speedvalue));
        assertEquals(0, saved.GetintData("Speed", "SpeedUnit"));
    }

    @Test
    public void aLightTappedInTheReopenedDrawerWaitsForTheAutoConnectionToTheLastLight() throws Exception {
        host.start();
        FileTool.DataWrite(FileTool.DeviceDataFilePath(AppHost.app()), "C0:FF:EE:00:00:09".getBytes(), 0);  // used before, now away
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        shadowOf(AppHost.app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Speed");
        speed = open(host.main.get(), Speed.class);
        // The drawer is opened, closed and opened again, so the light list is shown in a drawer
        // that was reopened.
        AppHost.drawer(speed, true);
        AppHost.drawer(speed, false);
        AppHost.drawer(speed, true);
        // Made before it advertises, so the running scan only finds it after it restarts.
        light = new LightStandIn("C0:FF:EE:00:00:05", "CIRO_LED", 7, 21);
        AppHost.settle(1100);  // a scan still running is stopped and started again 1 s later
        light.advertise();
        AppHost.settle(300);

        // Tapped just past the point of the service's 3 s auto-connect cycle that the wait ends on:
        // the tap waits about 2.7 s for it to come round.
        BlueToothService2 service = myaplication.getInstance().getmService2();
        until(() -> service.autoconnectcount >= 11 && service.autoconnectcount <= 13);
        // The tap must not connect within 0.5 s; it waits for the auto-connect cycle and only then
        // connects.
        AppHost.tapRow(speed.findViewById(R.id.lv_bluetoothdevices), "CIRO_LED");
        AppHost.settle(500);
        assertFalse(light.isConnected());
        until(light::isConnected);
    }

    @Test
    public void withLocationOffGpsTipDialogAsksFirstItsOkOpensTheLocationSettingsAndItsBoxSilencesIt() {
        host.start();
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        // GPS is turned off before the Speed row is tapped, so the tip dialog comes first and no
        // screen has started yet.
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Speed");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof GpsTipDialog);
        assertEquals(null, shadowOf(host.main.get()).peekNextStartedActivity());

        ((CheckBox) tip.findViewById(R.id.cb_gpsnoremind)).setChecked(true);
        // With the box ticked, OK opens the system location settings, and the speedometer is
        // started as well.
        tip.findViewById(R.id.btgpsdialogok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.main.get()).getNextStartedActivity().getAction());
        speed = open(host.main.get(), Speed.class);  // under the settings
        assertEquals("GPS unopened", text(R.id.tv_speedstateittle));
        // Turning GPS on moves the state from "GPS unopened" to waiting, and a fix of 10 m/s then
        // shows 36 km/h.
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.idleFor(3000);  // location on: the screen waits 3 s, then for fixes
        assertEquals("Waiting for GPS Signal", text(R.id.tv_speedstateittle));
        fix(51.5, -0.1, 10);
        assertEquals("36 km/h", text(R.id.tv_speedvalue));

        // The ticked box silences the tip: the Race row shows no new dialog and opens the
        // acceleration screen directly.
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        assertEquals(tip, ShadowDialog.getLatestDialog());
        open(host.main.get(), Acceleration.class);
    }
}
