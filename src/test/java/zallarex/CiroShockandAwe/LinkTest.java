/*
 * Drives the app's Bluetooth link under Robolectric: AppHost starts the home screen and the link
 * service, and a LightStandIn advertises, takes the connection and records each frame the app
 * writes. Each test taps a row in the drawer's device list or in a dialog, lets the looper run
 * with AppHost.settle or idle, and then checks both sides: what myaplication now holds and which
 * frames reached the light. The expected frames start with 0x5A 0xA5, then a command byte, a
 * payload length, the payload and a closing 0xEF. The rename frame is one case: command 0x07,
 * length 6, then GARAGE.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import light.LightStandIn;

/**
 * The link to the light, from the home screen's drawer, against the light stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final AppHost host = new AppHost();
    /**
     * The arguments are address, advertised name, hardware code 7 and code version 21. The first
     * test reads them back as channel number 7 and CurrentCodeVersion 21.
     */
    private final LightStandIn light = new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21);

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so no screen or service
        // carries into the next test.
        host.stop();
    }

    private myaplication app() {
        // The application singleton holds the link values the tests read: state, channel number,
        // code version, voltage and brake values.
        return myaplication.getInstance();
    }

    private ListView devices() {
        // The home screen drawer's list of lights; each row's first text is the advertised name.
        return host.main.get().findViewById(R.id.lv_bluetoothdevices);
    }

    @Test
    public void aScannedLightConnectsAndReportsItsCodeFirmwareVoltageAndBrakeThreshold() {
        // The asserts run straight after connect, so connecting already covers the app's opening
        // queries and the light's replies.
        host.start().connect(light);

        // 20 is the state after a connect; the disconnect in the rename test leaves 21.
        assertEquals(20, app().getMstate());
        assertEquals(7, app().getChannelnumber());
        assertEquals(21f, app().CurrentCodeVersion, 0f);
        // The first 0x0A and 0x13 frames have length 0 and no payload. The split-reply test shows
        // that a 0x0A reply sets the voltage.
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0A, 0x00, 0xEF), light.frames(0x0A).get(0));
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x13, 0x00, 0xEF), light.frames(0x13).get(0));
        assertEquals(12.6f, app().getVoltage(), 0.001f);
        assertEquals(65, app().CurrentSetBrakeThresholdValue);
        assertEquals(118, app().CurrentBrakeLineVolt);
        // The connected light stays listed as row 0 of the drawer.
        assertEquals("CIRO_LED", AppHost.texts(devices().getAdapter().getView(0, null, devices())).get(0));
    }

    @Test
    public void choosingAnotherLightDisconnectsTheFirst() {
        host.start().connect(light);
        // Code 2 and version 9, so after the switch the channel number reads 2.
        LightStandIn second = new LightStandIn("C0:FF:EE:00:00:02", "SECOND", 2, 9);
        second.advertise();
        // Gives the scan time to bring the new advertisement into the list before its row is
        // tapped.
        AppHost.settle(300);

        AppHost.tapRow(devices(), "SECOND");

        // Only one light is linked at a time: tapping another row drops the first light and links
        // the second.
        assertFalse(light.isConnected());
        assertTrue(second.isConnected());
        assertEquals(2, app().getChannelnumber());
        assertEquals(second.address(), app().getConnectedDevice().get(0).getAddress());
        // The list is rebuilt: the connected light is row 0, with the connected mark.
        assertEquals(1, devices().getAdapter().getCount());
        android.view.View row = devices().getAdapter().getView(0, null, devices());
        assertEquals("SECOND", AppHost.texts(row).get(0));
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.iv_connectedicon).getVisibility());

        // The first light has to advertise again because the rebuilt list holds only the connected
        // light; tapping it switches back.
        light.advertise();
        AppHost.settle(300);
        AppHost.tapRow(devices(), "CIRO_LED");
        assertTrue(light.isConnected());
    }

    @Test
    public void renameAndDisconnectFromTheLongPressMenuReachTheLight() {
        host.start().connect(light);

        // Renames the connected light from the home screen's long-press menu.
        AppHost.rename(host.main.get(), "GARAGE");
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x07, 6, 'G', 'A', 'R', 'A', 'G', 'E', 0xEF), light.lastFrame());
        assertEquals("GARAGE", light.name);
        // The result dialog is now the latest dialog, above the rename dialog.
        assertEquals("Rename successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
        // The rename stopped the scan; OK starts it again.
        assertFalse(app().getmService2().IsScanningDevices());
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(app().getmService2().IsScanningDevices());

        // A name of multi-byte characters goes out whole, its length counted in bytes.
        AppHost.rename(host.main.get(), "CAF\u00c9");
        // É is two bytes in UTF-8, 0xC3 0x89, so the four-letter name goes out with length byte 5,
        // not 4.
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x07, 5, 'C', 'A', 'F', 0xC3, 0x89, 0xEF), light.lastFrame());
        assertEquals("CAF\u00c9", light.name);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();

        // A long-press on row 0, the connected light, opens the menu whose Disconnect row is
        // tapped next.
        devices().getOnItemLongClickListener().onItemLongClick(devices(), null, 0, 0);
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "Disconnect");
        // Runs the queued disconnect work before the state is read.
        AppHost.idle();
        assertFalse(light.isConnected());
        assertEquals(21, app().getMstate());
        // With no light linked, the channel number drops to 0.
        assertEquals(0, app().getChannelnumber());
    }

    @Test
    public void aChannelChoiceIsSavedAsItsMaskAndShownOnTheHomeScreen() {
        // A code-1 light, which selects one channel at a time.
        host.start().connect(new LightStandIn("C0:FF:EE:00:00:01", "ONE", 1, 3));
        TextView label = host.main.get().findViewById(R.id.tvchannaltext);
        // Reads the same store the app writes, under the CiroShock key.
        DataSaveAndGet saved = new DataSaveAndGet(host.main.get());

        label.performClick();
        // Rows: CHANNEL 1, CHANNEL 2, CHANNEL 3, CHANNEL ALL.
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "CHANNEL 3   ");
        // 4 is bit 2, the mask of channel 3; CHANNEL ALL on this light is saved as 8, bit 3.
        assertEquals(4, saved.GetintData("CiroShock", "Channel"));
        assertEquals("CHANNEL 3", label.getText().toString());
        // The frame's channel byte is 0xA8 for channel 3; CHANNEL ALL gives 0xA7 below.
        assertEquals((byte) 0xA8, Tool.GetChannel(app(), saved));

        label.performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "CHANNEL ALL");
        assertEquals(8, saved.GetintData("CiroShock", "Channel"));
        assertEquals("CHANNEL ALL", label.getText().toString());
        assertEquals((byte) 0xA7, Tool.GetChannel(app(), saved));
    }

    @Test
    public void allChannelsOnAMultiSelectLightBecomeMaskSevenAndAreFittedToTheNextLight() {
        host.start().connect(light);
        DataSaveAndGet saved = new DataSaveAndGet(host.main.get());
        TextView label = host.main.get().findViewById(R.id.tvchannaltext);

        label.performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "CHANNEL ALL");

        // On a code-7 light, ALL is saved as 7, the bits of channels 1 to 3 together, yet its
        // frame byte is the same 0xA7 as the single-select ALL.
        assertEquals(7, saved.GetintData("CiroShock", "Channel"));
        assertEquals("CHANNEL ALL", label.getText().toString());
        assertEquals((byte) 0xA7, Tool.GetChannel(app(), saved));

        // A code-1 light selects one channel: 7 becomes its ALL, 8, in the frames and the drawer.
        LightStandIn one = new LightStandIn("C0:FF:EE:00:00:01", "ONE", 1, 3);
        one.advertise();
        AppHost.settle(300);
        AppHost.tapRow(devices(), "ONE");
        // Linking the code-1 light rewrites the saved 7 into its own ALL mask, 8.
        assertEquals(8, saved.GetintData("CiroShock", "Channel"));
        assertEquals("CHANNEL ALL", label.getText().toString());
        assertEquals((byte) 0xA7, Tool.GetChannel(app(), saved));
        ListView channels = host.main.get().findViewById(R.id.v4_listview);
        // In the drawer's channel list, only row 3, CHANNEL ALL, shows its check image.
        for (int i = 0; i < 4; i++)
            assertEquals(i == 3 ? android.view.View.VISIBLE : android.view.View.INVISIBLE,
                    channels.getAdapter().getView(i, null, channels).findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void aRefusedPermissionLeadsToTheAppSettings() {
        // With these two flags, the start stops at the Bluetooth permission tip.
        host.start(true, false);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(host.main.get().getString(R.string.bluetoothpermissiontip),
                ((TextView) tip.findViewById(R.id.et_content)).getText().toString());
        tip.findViewById(R.id.bt_ok).performClick();
        // OK asks for the runtime Bluetooth scan and connect permissions in one request.
        String[] asked = shadowOf(host.main.get()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, asked);

        // -1 is PERMISSION_DENIED for both permissions; the app then shows a second tip, and its
        // OK opens the settings.
        host.main.get().onRequestPermissionsResult(7, asked, new int[]{-1, -1});
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();

        Intent settings = shadowOf(host.main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is this app's own details page, addressed by its package name.
        assertEquals("package:zallarex.CiroShockandAwe", settings.getDataString());
    }

    @Test
    public void aPhoneWithoutBluetoothLeIsToldSoAndTheAppCloses() {
        // With the flags reversed from the permission test, the start shows the BLE-not-supported
        // result instead.
        host.start(false, true);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(host.main.get().getString(R.string.ble_not_supported),
                ((TextView) result.findViewById(R.id.ResultDialogTip)).getText().toString());
        result.findViewById(R.id.ResultDialogok).performClick();
        // OK on that result closes the home screen.
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldSoAndTheLinkServiceWaitsWithoutAnAdapter() {
        // Robolectric now reports no Bluetooth adapter at all, not just no LE.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.start(false, true);
        // Past the service's first auto-connect tick, about 2 s after it starts.
        AppHost.settle(2500);

        // The same message and the same close follow here, and the service's first tick without an
        // adapter did not end the run.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(host.main.get().getString(R.string.ble_not_supported),
                ((TextView) result.findViewById(R.id.ResultDialogTip)).getText().toString());
        result.findViewById(R.id.ResultDialogok).performClick();
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void aReplySplitOverTwoNotificationsIsReadOnceWhole() {
        host.start().connect(light);

        // The reply's header 0x5A 0xA5 0x0A arrives in one notification and the rest in the next,
        // so the voltage only changes if the app joins both parts.
        light.notifyApp(AppHost.frame(0x5A, 0xA5, 0x0A), AppHost.frame(0x01, 0x69, 0xEF));
        AppHost.idle();

        // The voltage now comes from the joined reply, not the 12.6 read at connect.
        assertEquals(10.5f, app().getVoltage(), 0.001f);
    }

    @Test
    public void advertisementsAreReadWithinTheirBoundsAndOnlyTheProductsAreListed() {
        host.start();
        host.main.get().findViewById(R.id.ivbluetooth).performClick();
        // Runs the drawer animation for a second so the drawer ends open and the scan is running.
        AppHost.animate(host.main.get(), 1000);
        // The record's length up to the end of the manufacturer data: for CIRO_LED, 2 + 8 + 18 + 6
        // = 34.
        int end = 2 + light.name.length() + 18 + 6;

        byte[] other = light.scanRecord();
        // Flipping one bit at offset 12 is enough for the app to leave this record out of the
        // list.
        other[12] ^= 0x01;
        light.advertise(other);
        AppHost.settle(300);
        // Nothing is listed, because the altered record fails the app's product check.
        assertEquals(0, devices().getAdapter().getCount());

        // Manufacturer data cut short by the end of the record: the walk stops before it.
        LightStandIn cut = new LightStandIn("C0:FF:EE:00:00:03", "CUT", 3, 4);
        // 2 + 3 + 18 + 4 = 27 bytes, two short of the 29 at which CUT's manufacturer data would
        // end.
        cut.advertise(java.util.Arrays.copyOf(cut.scanRecord(), 2 + 3 + 18 + 4));
        AppHost.settle(300);
        // Manufacturer data ending on the record's last byte is read.
        light.advertise(java.util.Arrays.copyOf(light.scanRecord(), end));
        AppHost.settle(300);
        // Both lights are listed: CUT, although its cut-off data was not read, and CIRO_LED, whose
        // data ends on the last byte.
        assertEquals(2, devices().getAdapter().getCount());

        AppHost.tapRow(devices(), "CUT");
        // CUT's channel was never read from its record, so after the link the channel number is
        // -1.
        assertEquals(-1, app().getChannelnumber());
        // Connecting empties the scan list: the light is listed again once it advertises again.
        light.advertise(java.util.Arrays.copyOf(light.scanRecord(), end));
        AppHost.settle(300);
        AppHost.tapRow(devices(), "CIRO_LED");
        // Read from a record that ends on its last manufacturer byte, the channel is 7.
        assertEquals(7, app().getChannelnumber());
    }
}
