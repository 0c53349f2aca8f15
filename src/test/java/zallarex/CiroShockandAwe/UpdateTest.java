/*
 * Checks the app's two update paths against a local file server: the app version check made when
 * the main screen starts, and the firmware check made when a light connects. serve() points the
 * app's stored ServerAddress at the server, so it must run before whichever check the test
 * exercises. Tests then wait on dialogs, on requests the server saw, and on started activities and
 * services. An update is offered only when it is newer than what is installed or on the light.
 * Downloads land in the app's directories, and firmware goes to DfuService, whose progress
 * broadcasts drive the progress dialog.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import light.LightStandIn;
import no.nordicsemi.android.dfu.DfuBaseService;
import server.FileServer;
import zallarex.CiroShockandAwe.dfu.DfuService;
import zallarex.CiroShockandAwe.dfu.NoticeDialog;
import zallarex.CiroShockandAwe.dfu.DownloadDialog;

/**
 * The app update checked at start and the firmware update checked when a light connects, against
 * the stand-in web server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final AppHost host = new AppHost();
    /**
     * Set by serve() or by the test itself, and stopped in tearDown.
     */
    private FileServer server;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    private void serve() throws IOException {
        server = new FileServer(FileServer.FILES);
        // Storing this address sends the app's version.xml and dfuversion.xml requests to this
        // server.
        new DataSaveAndGet(AppHost.app()).SaveStringData("CiroShock", "ServerAddress", server.address());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog offered() {
        // Polls for up to 5 s for a NoticeDialog, the offer the app shows when it finds a newer
        // version.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog, 5000);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the server has been asked for the path, then for the answer to be read. */
    private void asked(String path) {
        AppHost.waitUntil(() -> server.asked().contains(path), 5000);
        // The extra 300 ms gives the app time to handle the answer, so a missing offer means the
        // version was declined rather than still pending.
        AppHost.settle(300);
    }

    @Test
    public void aNewerAppIsOfferedAtStartAndItsApkDownloadedForInstall() throws Exception {
        serve();
        // serve() ran first because the app version is checked as the main screen starts.
        MainActivity home = host.start().main.get();

        Dialog offer = offered();
        assertEquals(home.getString(R.string.soft_update_title), text(offer, R.id.tv_tipdialog1tip));
        assertEquals(home.getString(R.string.soft_update_updatebtn), text(offer, R.id.bt_tipdialog1ok));
        offer.findViewById(R.id.bt_tipdialog1ok).performClick();
        // Accepting the offer replaces it with the download dialog at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);

        // The install intent comes after the download, so waiting for it also waits for the file.
        AppHost.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent install = shadowOf(home).getNextStartedActivity();
        File apk = new File(FileTool.GetBaseDir(home), "ShockandAwe_1.1.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the FileProvider authority as a content URI for
        // ShockandAwe_1.1.apk in FileTool's base directory.
        assertEquals(FileProvider.getUriForFile(home, "zallarex.CiroShockandAwe.provider", apk), install.getData());
        // Android's installer takes the file only from an app that declares this.
        assertTrue(java.util.Arrays.asList(home.getPackageManager().getPackageInfo(home.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES"));
        // The saved APK must match the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(FileServer.FILES, "ShockandAwe/ShockandAwe_1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anAppVersionEqualToTheInstalledOneIsNotOffered() throws IOException {
        // Setting the installed versionName to 1.1, the served version, checks that an equal
        // version is not offered.
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionName = "1.1";
        serve();
        host.start();

        asked("/ShockandAwe/version.xml");
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
    }

    private static void dfuReports(String address, int progress) {
        // Imitates the Nordic DFU library's progress broadcast for one device; idle() delivers it
        // before the caller asserts.
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address).putExtra(DfuBaseService.EXTRA_DATA, progress));
        AppHost.idle();
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedAndHandedToTheDfuServiceWhichReportsToTheDialog() throws IOException {
        MainActivity home = host.start().main.get();
        serve();
        // The light reports hardware code 7 and firmware 21, and the server offers version 22 for
        // code 7, so an offer must appear.
        LightStandIn light = host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21));

        Dialog offer = offered();
        assertEquals(home.getString(R.string.firmwareupdate), text(offer, R.id.tv_tipdialog1tip));
        assertEquals("Version: 22\nDate: 2024-05-02\n\n1. Adjustable brake threshold\n\n2. Test mode current per colour\n\n",
                text(offer, R.id.et_dfuinfo));
        offer.findViewById(R.id.bt_tipdialog1ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // The download-finished text in the progress dialog marks the end of the zip download; the
        // started services are searched only after it.
        AppHost.waitUntil(() -> text(progress, R.id.tv_tipdialog2tip).equals(home.getString(R.string.Dowloadfinish)), 5000);
        Intent dfu = null;
        // The last DfuService intent found is kept; if none was started, dfu stays null and the
        // next line fails.
        for (Intent started : shadowOf(AppHost.app()).getAllStartedServices())
            if (started.getComponent().getClassName().equals(DfuService.class.getName()))
                dfu = started;
        assertEquals(light.address(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        String zip = dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
        // The zip is saved in the DFU directory as ShockandAwe_7_22.zip and must match the file
        // served from the ShockandAwe/7 folder of the light's hardware code.
        assertEquals(FileTool.DfuDirPath(home) + "/ShockandAwe_7_22.zip", zip);
        assertArrayEquals(Files.readAllBytes(new File(FileServer.FILES, "ShockandAwe/7/ShockandAwe_7_22.zip").toPath()),
                Files.readAllBytes(new File(zip).toPath()));

        Button button = progress.findViewById(R.id.bt_tipdialog2);
        // PROGRESS_STARTING shows the start tip and disables the dialog's button.
        dfuReports(light.address(), DfuBaseService.PROGRESS_STARTING);
        assertEquals(home.getString(R.string.startupdatetip), text(progress, R.id.tv_tipdialog2tip));
        assertFalse(button.isEnabled());
        // A plain percentage such as 40 shows as the updating text followed by 40% and moves the
        // bar to 40.
        dfuReports(light.address(), 40);
        assertEquals(home.getString(R.string.updating) + "40%", text(progress, R.id.tv_tipdialog2tip));
        assertEquals(40, ((ProgressBar) progress.findViewById(R.id.pb_tipdialog2)).getProgress());
        // PROGRESS_COMPLETED shows the finish text and enables the button again, and the button
        // then closes the dialog.
        dfuReports(light.address(), DfuBaseService.PROGRESS_COMPLETED);
        assertEquals(home.getString(R.string.updatefinish), text(progress, R.id.tv_tipdialog2tip));
        assertTrue(button.isEnabled());

        button.performClick();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFirmwareWhoseServedNameIsPercentEscapedIsFlashedFromTheFileSavedUnderTheDecodedName() throws IOException {
        // Builds a server folder of its own, holding the real zip and a dfuversion.xml whose name
        // is percent-escaped.
        File served = folder.getRoot();
        new File(served, "ShockandAwe/7").mkdirs();
        Files.copy(new File(FileServer.FILES, "ShockandAwe/7/ShockandAwe_7_22.zip").toPath(), new File(served, "ShockandAwe/7/ShockandAwe_7_22.zip").toPath());
        Files.write(new File(served, "ShockandAwe/7/dfuversion.xml").toPath(), ("<update><version>22</version><name>Shock%20and%20Awe%207%2022.zip</name>"
                + "<url>https://dfu.example/ShockandAwe/7/ShockandAwe_7_22.zip</url></update>").getBytes());
        MainActivity home = host.start().main.get();
        server = new FileServer(served);
        new DataSaveAndGet(AppHost.app()).SaveStringData("CiroShock", "ServerAddress", server.address());
        host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21));

        offered().findViewById(R.id.bt_tipdialog1ok).performClick();
        AppHost.waitUntil(() -> text(ShadowDialog.getLatestDialog(), R.id.tv_tipdialog2tip).equals(home.getString(R.string.Dowloadfinish)), 5000);
        String zip = null;
        for (Intent started : shadowOf(AppHost.app()).getAllStartedServices())
            if (started.getComponent().getClassName().equals(DfuService.class.getName()))
                zip = started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
        // Each %20 in Shock%20and%20Awe%207%2022.zip decodes to a space, giving Shock and Awe 7
        // 22.zip for both the saved file and the path passed to DfuService.
        assertEquals(FileTool.DfuDirPath(home) + "/Shock and Awe 7 22.zip", zip);
        assertTrue(new File(zip).isFile());
    }

    @Test
    public void cancelDuringTheFirmwareDownloadStopsItAndStartsNoUpdate() throws IOException {
        host.start();
        serve();
        host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21));
        Dialog offer = offered();

        // The zip comes from a server that answers only once Cancel has been pressed.
        try (java.net.ServerSocket held = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // Only the download goes to this socket, because the offer was already read from the
            // FileServer before the address changed.
            new DataSaveAndGet(AppHost.app()).SaveStringData("CiroShock", "ServerAddress", "http://127.0.0.1:" + held.getLocalPort());
            offer.findViewById(R.id.bt_tipdialog1ok).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog's button cancels while the request is still pending, and the
            // dialog closes at once.
            progress.findViewById(R.id.bt_tipdialog2).performClick();
            assertFalse(progress.isShowing());
            // accept() takes the request made when OK was tapped; a full 200 response with the zip
            // is then sent, so a download that ignored the cancel would complete.
            try (java.net.Socket download = held.accept()) {
                byte[] zip = Files.readAllBytes(new File(FileServer.FILES, "ShockandAwe/7/ShockandAwe_7_22.zip").toPath());
                download.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + zip.length + "\r\n\r\n").getBytes());
                download.getOutputStream().write(zip);
                // Half a second lets the app act on the finished response before the check below.
                AppHost.settle(500);
            }
        }
        // No DfuService may have been started at all.
        for (Intent started : shadowOf(AppHost.app()).getAllStartedServices())
            assertFalse(started.getComponent().getClassName().equals(DfuService.class.getName()));
    }

    @Test
    public void firmwareNoNewerThanTheLightsIsNotOffered() throws IOException {
        host.start();
        serve();
        // Firmware 22 equals the served version, so no offer may appear.
        host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 22));

        asked("/ShockandAwe/7/dfuversion.xml");
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
    }

    @Test
    public void aFirmwareDownloadThatFailsSaysSoAndLetsTheDialogClose() throws IOException {
        MainActivity home = host.start().main.get();
        serve();
        host.connect(new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21));
        Dialog offer = offered();

        // Stopping the server after the offer makes the zip download unable to connect.
        server.stop();
        offer.findViewById(R.id.bt_tipdialog1ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> text(progress, R.id.tv_tipdialog2tip).equals(home.getString(R.string.soft_update_fail)), 15000);
        assertTrue(progress.findViewById(R.id.bt_tipdialog2).isEnabled());
        // After the failure the button is enabled and reads Ok, so the dialog can be closed.
        assertEquals(home.getString(R.string.Ok), text(progress, R.id.bt_tipdialog2));
    }
}
