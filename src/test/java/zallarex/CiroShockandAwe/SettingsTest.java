package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import light.LightStandIn;
import server.FileServer;
import zallarex.CiroShockandAwe.About.AppInfo;
import zallarex.CiroShockandAwe.FCCStatement.FCCStatement;
import zallarex.CiroShockandAwe.FirmwareInformation.FirmwareInfo;
import zallarex.CiroShockandAwe.PrivacyPolicy.PrivacyPlolicy;
import zallarex.CiroShockandAwe.settings.Settings;

/**
 * Settings, opened from the home drawer's Settings row with a C176D light (code 7, firmware 22)
 * connected: each switch and value is saved and sent as the frame the light records.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A fresh host per test; tearDown stops it after every test.
     */
    private final AppHost host = new AppHost();
    /**
     * The light connected by open(): address, name, code 7 and firmware 22, which Settings shows
     * as hardware and product version.
     */
    private final LightStandIn light = new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 22);
    /**
     * Stays null unless a test calls serve(); tearDown stops it only when one was started.
     */
    private FileServer server;

    @After
    public void tearDown() {
        host.stop();
        if (server != null)
            server.stop();
    }

    /**
     * The light is connected before the Settings row is tapped, so the values it reports at
     * connection reach the screen as it opens.
     */
    private Settings open() {
        host.start().connect(light);
        MainActivity home = host.main.get();
        AppHost.tapRow(home.findViewById(R.id.lv_funtion), "Settings");
        return AppHost.next(home, Settings.class);
    }

    /**
     * Built over the application each time, so each call reads what is stored at that moment.
     */
    private DataSaveAndGet saved() {
        return new DataSaveAndGet(AppHost.app());
    }

    /**
     * Starts the file server and saves its address under ServerAddress; it can run after open(),
     * because the screens read the address only when their rows are clicked.
     */
    private void serve() throws IOException {
        server = new FileServer(FileServer.FILES);
        saved().SaveStringData("CiroShock", "ServerAddress", server.address());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Set before open() so they are the readings sent at connection: 95 tenths shows as 9.5V and
     * 72 as 7.2V with the slider at 72.
     */
    @Test
    public void settingsShowTheConnectedLightsCodeVoltageBrakeReadingsAndFirmware() {
        light.voltageTenths = 95;
        light.brakeThreshold = 72;
        Settings settings = open();

        assertEquals("7", text(settings, R.id.tv_hardversion));
        // Read at connection, shown as when the reports arrive: below the 10.0 V protection, red.
        assertEquals("9.5V", text(settings, R.id.tv_settingscurrentvoltage));
        // 0xffff0000 is opaque red, the colour used for a voltage under the protection level.
        assertEquals(0xffff0000, ((TextView) settings.findViewById(R.id.tv_settingscurrentvoltage)).getCurrentTextColor());
        assertEquals("7.2V", text(settings, R.id.tv_thresholdvalue));
        assertEquals(72, ((SeekBar) settings.findViewById(R.id.sb_brakethreathold)).getProgress());
        assertEquals("11.8V", text(settings, R.id.tv_currentbrakevoltvalue));
        assertEquals("22", text(settings, R.id.tv_productversion));
        assertTrue(settings.findViewById(R.id.rl_firewareclick).isEnabled());
    }

    /**
     * A 0x13 report carries the threshold and the brake line voltage in tenths: 70 becomes 7.0V,
     * which is also saved and set on the slider, and 117 becomes 11.7V.
     */
    @Test
    public void theBrakeLineReportAppVersionAndPhoneAreShownAndADisconnectGreysTheFirmwareRow() {
        Settings settings = open();

        light.notifyApp(AppHost.frame(0x5A, 0xA5, 0x13, 0x03, 0x00, 70, 117, 0xEF));
        AppHost.idle();
        assertEquals("11.7V", text(settings, R.id.tv_currentbrakevoltvalue));
        assertEquals("7.0V", text(settings, R.id.tv_thresholdvalue));
        assertEquals(70, ((SeekBar) settings.findViewById(R.id.sb_brakethreathold)).getProgress());
        assertEquals(70, saved().GetintData("CiroShock", "CurrentBrakeVoltThreshold", 0));
        assertEquals("V1.0", text(settings, R.id.tv_appversion));
        assertEquals("Model:     " + android.os.Build.MODEL, text(settings, R.id.tv_model));

        ListView devices = host.main.get().findViewById(R.id.lv_bluetoothdevices);
        // Long-pressing the first light in the home drawer opens its menu, whose Disconnect row
        // must also reset the Settings screen still open.
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "Disconnect");
        assertEquals("--", text(settings, R.id.tv_productversion));
        assertFalse(settings.findViewById(R.id.rl_firewareclick).isEnabled());
    }

    /**
     * Frame byte 4 is the protection voltage in tenths, 0 while protection is off, and byte 5 is
     * the brake channel, 0x07 by default.
     */
    @Test
    public void lowVoltageProtectionIsSavedAndSentAndOnlyNineToElevenVoltsAreTaken() {
        Settings settings = open();
        TextView value = settings.findViewById(R.id.tv_settinglowvoltage);

        // Switching protection off saves false, sends 0 and disables the value so it cannot be
        // edited.
        settings.findViewById(R.id.sw_settingsLowvoltageprotection).performClick();
        assertFalse(saved().GetbooleanData("CiroShock", "LowVoltageProtection", true));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 0, 0x07, 0xEF), light.lastFrame());
        assertFalse(value.isEnabled());
        settings.findViewById(R.id.sw_settingsLowvoltageprotection).performClick();
        // Switched back on, the 10.0 V protection level is sent again as 100.
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 100, 0x07, 0xEF), light.lastFrame());

        // The value opens an entry dialog; 10.5 is saved as a float, shown as 10.5V and sent as
        // 105 tenths.
        value.performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        AppHost.assertReadable(entry.getWindow().getDecorView());
        ((EditText) entry.findViewById(R.id.et_dialogeditText)).setText("10.5");
        entry.findViewById(R.id.bt_dialog1ok).performClick();
        assertEquals(10.5f, saved().GetfloatData("CiroShock", "LowVoltageValue", 0f), 0f);
        assertEquals("10.5V", value.getText().toString());
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 105, 0x07, 0xEF), light.lastFrame());

        // The frame count before the rejected entries; it must not grow.
        int sent = light.frames().size();
        // Out of range, and a field holding only the dot.
        for (String entered : new String[]{"12", "."}) {
            value.performClick();
            entry = ShadowDialog.getLatestDialog();
            ((EditText) entry.findViewById(R.id.et_dialogeditText)).setText(entered);
            entry.findViewById(R.id.bt_dialog1ok).performClick();
            assertEquals("\nPlease enter the number of 9-11 ranges\n",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
            assertEquals(10.5f, saved().GetfloatData("CiroShock", "LowVoltageValue", 0f), 0f);
            assertEquals(sent, light.frames().size());
        }
    }

    /**
     * The rename is confirmed in the Settings drawer, and then Settings is finished and destroyed
     * at once.
     */
    @Test
    public void aRenameConfirmedJustBeforeLeavingSettingsOpensNoDialogOnTheClosedScreen() {
        Settings settings = open();
        AppHost.drawer(settings, true);
        Dialog rename = AppHost.rename(settings, "GARAGE");
        assertEquals("GARAGE", light.name);

        // After 1.5 s on the main looper the latest dialog must still be the rename one, so
        // nothing was shown for the destroyed screen.
        settings.finish();
        AppHost.destroy(settings);
        AppHost.idleFor(1500);
        assertSame(rename, ShadowDialog.getLatestDialog());
    }

    /**
     * The brake channel shares the 0x0C frame with the protection voltage, so every frame here
     * also carries the 100 from the default protection.
     */
    @Test
    public void brakeChannelsAndTheBrakeSwitchAreSavedAndSent() {
        Settings settings = open();

        // The second channel button saves and sends 5.
        settings.findViewById(R.id.rb_settingchannel2).performClick();
        assertEquals(5, saved().GetintData("CiroShock", "BrakeChannel", 7));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 100, 0x05, 0xEF), light.lastFrame());

        // Brake off saves false, sends channel 0 and disables the channel buttons and threshold
        // buttons.
        settings.findViewById(R.id.sw_settingsbrake).performClick();
        assertFalse(saved().GetbooleanData("CiroShock", "BrakeFuntion", true));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 100, 0x00, 0xEF), light.lastFrame());
        assertFalse(settings.findViewById(R.id.rb_settingchannel1).isEnabled());
        assertFalse(settings.findViewById(R.id.ib_brakethreatholdadd).isEnabled());

        // Reopened, the saved brake state is sent with the saved protection voltage, not 0 V.
        AppHost.destroy(settings);
        // Frames are cleared before reopening, so only the frame sent on opening is left to check.
        light.clearFrames();
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Settings");
        AppHost.next(host.main.get(), Settings.class);
        assertEquals(1, light.frames(0x0C).size());
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0C, 0x02, 100, 0x00, 0xEF), light.frames(0x0C).get(0));
    }

    /**
     * The threshold is sent in its own 0x12 frame, with the value in tenths in byte 5.
     */
    @Test
    public void theBrakeThresholdIsSavedAndSentFromItsButtonsAndSlider() {
        Settings settings = open();

        // One press of the add button leaves 66, shown as 6.6V.
        settings.findViewById(R.id.ib_brakethreatholdadd).performClick();
        assertEquals(66, saved().GetintData("CiroShock", "CurrentBrakeVoltThreshold", 0));
        assertEquals("6.6V", text(settings, R.id.tv_thresholdvalue));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x12, 0x02, 0x00, 66, 0xEA), light.lastFrame());

        SeekBar slider = settings.findViewById(R.id.sb_brakethreathold);
        slider.setProgress(140);
        // The shadow's listener is called directly, since the value is only taken when tracking
        // stops.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(140, saved().GetintData("CiroShock", "CurrentBrakeVoltThreshold", 0));
        assertEquals("14.0V", text(settings, R.id.tv_thresholdvalue));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x12, 0x02, 0x00, 140, 0xEA), light.lastFrame());

        // Dragged to the left, the slider stops at the buttons' 5.0 V floor.
        slider.setProgress(20);
        // A progress of 20 is raised to 50 before it is saved and sent.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(50, saved().GetintData("CiroShock", "CurrentBrakeVoltThreshold", 0));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x12, 0x02, 0x00, 50, 0xEA), light.lastFrame());
    }

    /**
     * Each row must start an activity outside the app; only the intents are checked.
     */
    @Test
    public void websiteAndEmailOpenTheBrowserAndAMailApp() {
        Settings settings = open();

        settings.findViewById(R.id.tv_settingsWebsite).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://vendor.example", web.getDataString());

        settings.findViewById(R.id.tv_settingsEmail).performClick();
        // The mail row goes through a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"sales@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * serve() runs after Settings is open and before the privacy row is clicked, so the web view's
     * URL is built from the server's address.
     */
    @Test
    public void theFccStatementAndThePrivacyPolicyOpen() throws IOException {
        Settings settings = open();
        serve();

        settings.findViewById(R.id.rl11).performClick();
        FCCStatement fcc = AppHost.next(settings, FCCStatement.class);
        assertTrue(String.join("\n", AppHost.texts(fcc.getWindow().getDecorView())).contains("complies with part 15 of the FCC Rules"));

        settings.findViewById(R.id.rl12).performClick();
        PrivacyPlolicy privacy = AppHost.next(settings, PrivacyPlolicy.class);
        assertEquals(server.address() + "/privacy_en.html",
                shadowOf((WebView) privacy.findViewById(R.id.wb_view)).getLastLoadedUrl());
    }

    /**
     * Rows are added to the group only after a download, so this waits up to 5000 ms for the first
     * child and then collects the group's texts in order.
     */
    private static List<String> listed(Activity screen, int group) {
        AppHost.waitUntil(() -> ((LinearLayout) screen.findViewById(group)).getChildCount() > 0, 5000);
        return AppHost.texts(screen.findViewById(group));
    }

    /**
     * The FirmwareInfo intent carries the light's code in its XML path; for code 7 that is
     * /ShockandAwe/7/7.xml on the saved server.
     */
    @Test
    public void firmwareAndAppInformationListWhatTheServerHoldsNewestFirst() throws IOException {
        Settings settings = open();
        serve();

        settings.findViewById(R.id.rl_firewareclick).performClick();
        FirmwareInfo firmware = AppHost.next(settings, FirmwareInfo.class);
        assertEquals(server.address() + "/ShockandAwe/7/7.xml", firmware.getIntent().getStringExtra("xmlpath"));
        assertEquals(Arrays.asList("Firmware Version: 22", "Update Date: 2024-05-02",
                        "1.Adjustable brake threshold\n\n2.Test mode current per colour\n\n", ""),
                listed(firmware, R.id.ll_fccinfogroup).subList(0, 4));
        // Once the rows are listed, the progress bar is hidden.
        assertEquals(View.INVISIBLE, firmware.findViewById(R.id.pb_firmwareload).getVisibility());

        settings.findViewById(R.id.rl13).performClick();
        AppInfo app = AppHost.next(settings, AppInfo.class);
        List<String> lines = listed(app, R.id.ll_appversiongroup);
        // Newest first: 1.1 heads the list and 1.0 comes later, at index 6.
        assertEquals(Arrays.asList("App Version: 1.1", "", "Update Date: 2024-05-02"), lines.subList(0, 3));
        assertEquals("App Version: 1.0", lines.get(6));
    }

    /**
     * A light with code 6 is connected, and the server holds no file for it.
     */
    @Test
    public void firmwareInformationTheServerDoesNotHoldSaysLoadingFailed() throws IOException {
        // A different light from the class field, so the path asked for uses code 6.
        host.start().connect(new LightStandIn("C0:FF:EE:00:00:06", "C176C", 6, 3));
        serve();
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Settings");
        Settings settings = AppHost.next(host.main.get(), Settings.class);

        settings.findViewById(R.id.rl_firewareclick).performClick();
        FirmwareInfo firmware = AppHost.next(settings, FirmwareInfo.class);
        // The tip text switches to the load-failed string after the request fails; the test waits
        // for it up to 5000 ms.
        AppHost.waitUntil(() -> text(firmware, R.id.tv_firmwareloadtip).equals(firmware.getString(R.string.loadfail)), 5000);
        assertTrue(server.asked().contains("/ShockandAwe/6/6.xml"));
        // A failed load adds no rows.
        assertEquals(0, ((LinearLayout) firmware.findViewById(R.id.ll_fccinfogroup)).getChildCount());
    }
}
