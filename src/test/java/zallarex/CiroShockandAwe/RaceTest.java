/*
 * Robolectric tests that drive the race timer end to end. They open it, feed it GPS fixes and
 * accelerometer moves through the base class helpers, and check its labels, light colours, sounds,
 * result screen, history file and picture sharing. Each test first sets the race field, through
 * race() or open(), because text() and pick() read that field. Images replaces the media store so
 * that a share can insert and write a picture, which the test then checks by its row URI.
 * RefusedImages makes that insert fail.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.AccelerationTest.Acceleration;
import zallarex.CiroShockandAwe.AccelerationTest.AccelerationSettings;
import zallarex.CiroShockandAwe.AccelerationTest.History;
import zallarex.CiroShockandAwe.AccelerationTest.SpeedResult;

/**
 * The race timer, opened from the home screen's drawer, with simulated GPS fixes and accelerometer
 * readings and the light stand-in connected.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest extends Screens {
    /**
     * The light's colours in the 0xRGB form that colours() returns; the false start test expects
     * BLACK to appear between its red frames.
     */
    static final int YELLOW = 0xFF0, GREEN = 0x0F0, RED = 0xF00, BLACK = 0;
    /**
     * The race screen under test; text() and pick() throw a NullPointerException until it is set.
     */
    private Acceleration race;

    private Acceleration race() {
        // Opens the screen through the home drawer's "Race" row, keeping it in the field as well
        // as returning it.
        return race = fromHome("Race", Acceleration.class);
    }

    String text(int id) {
        // Returns a label's text as a plain string, so assertions can compare values such as "44
        // MPH".
        return ((TextView) race.findViewById(id)).getText().toString();
    }

    List<Integer> colours() {
        // Each light check in this class goes through this form, with the fixed argument 0x01.
        return colours(0x01);
    }

    /**
     * A fix, then the 3 s window that finds the signal good.
     */
    void goodSignal() {
        // A standstill fix at the point every later fix is measured from; later fixes only move
        // north from latitude 51.5.
        fix(51.5, -0.1, 0);
        until(() -> text(R.id.tv_gpsstate).equals("GPS signal is Good"));
    }

    void pick(int button, String row) {
        // The click must show the list dialog synchronously, since the latest dialog is read
        // straight after it.
        race.findViewById(button).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_acc_list), row);
    }

    /**
     * The first light after 1 s, the next ones 0.1 s apart.
     */
    void shortCountdown() {
        // Gaps are stored in tenths of a second: the settings test stores 9 for a 0.9 s time3, so
        // 1 here makes each gap 0.1 s. Call this before the start press.
        for (String gap : new String[]{"time2", "time3", "time4", "time5"})
            saved.SaveintData("CiroShock", gap, 1);
    }

    /** Share puts the result's picture in the media store and sends it. */
    private static void sharesThePicture(SpeedResult result) {
        // Routes the share's insert to a fresh provider whose first row is 1; the history test
        // relies on this call replacing the refusing provider.
        Images images = Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        result.findViewById(R.id.iv_speedresult_share).performClick();
        AppHost.settle(300);
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Expects exactly one picture, at row 1, which holds only for a provider that has had no
        // earlier insert.
        assertEquals(List.of(images.uri(1)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // A non-empty file shows the picture was written through openFile, not just given a row.
        assertTrue(images.files.get(0).length() > 0);
    }

    @Test
    public void aSignalStartRunsToTheTargetsAndTheSavedRunIsListedInHistoryAndDeleted() {
        race();
        shortCountdown();
        // Each target button opens a choice dialog, and bt_2 selects the option labelled "0-60" or
        // "1/4 MILE", as the asserts below check.
        race.findViewById(R.id.bt_speed060).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
        race.findViewById(R.id.bt_speed14mile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
        assertEquals("0-60", text(R.id.bt_speed060));
        assertEquals("1/4 MILE", text(R.id.bt_speed14mile));

        // Without a good signal the first press only shows the waiting dialog; the run starts on
        // the second press, after goodSignal().
        race.findViewById(R.id.iv_speedteststart).performClick();
        assertEquals("Waiting for GPS Signal.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
        goodSignal();
        // Reads the screen's private sound pool so that its shadow can report which sounds were
        // played.
        SoundPool sounds = ReflectionHelpers.getField(race, "soundPool");
        light.clearFrames();
        race.findViewById(R.id.iv_speedteststart).performClick();
        until(() -> colours().contains(GREEN));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.yubei));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.start));
        List<Integer> countdown = colours();
        // With 0.1 s gaps, four yellow frames must come before the first green.
        assertEquals(4, countdown.subList(0, countdown.indexOf(GREEN)).stream().filter(c -> c == YELLOW).count());

        // 0.0015 degrees of latitude is about 166 m, or 0.103 mile, shown as "0.1 MILE". 20 m/s is
        // 44.7 MPH, shown as 44, and the quarter mile (402 m) is not yet reached.
        fix(51.5 + 0.0015, -0.1, 20);  // 166 m at 44 MPH
        assertEquals("44 MPH", text(R.id.tv_speedvalue));
        assertEquals("0.1 MILE", text(R.id.tv_speeddistancevalue));
        assertEquals("- -", text(R.id.tv_speed14milevalue));
        AppHost.settle(300);
        // About 411 m, past 402 m, so the quarter mile time is set now; at 20 m/s, 0-60 is still
        // open.
        fix(51.5 + 0.0037, -0.1, 20);  // 411 m
        String quarterMile = text(R.id.tv_speed14milevalue);
        assertEquals("- -", text(R.id.tv_speed060value));
        AppHost.settle(300);
        fix(51.5 + 0.0045, -0.1, 27);  // 500 m at 60 MPH
        String zeroToSixty = text(R.id.tv_speed060value);
        // 27 m/s is 60.4 MPH, so 0-60 finishes after the quarter mile and its time is larger. The
        // number is taken from before the space in "x.x S".
        assertTrue(Float.parseFloat(zeroToSixty.split(" ")[0]) > Float.parseFloat(quarterMile.split(" ")[0]));
        AppHost.settle(200);

        SpeedResult result = open(race, SpeedResult.class);
        assertEquals("0-60 MPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals(zeroToSixty.replace(" S", "   SEC"), ((TextView) result.findViewById(R.id.tv_speedresults_060value)).getText().toString());
        assertEquals(quarterMile.replace(" S", "   SEC"), ((TextView) result.findViewById(R.id.tv_speedresults_14milevalue)).getText().toString());
        assertEquals("60   MPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());
        result.findViewById(R.id.iv_speedresult_save).performClick();
        // After one save the button is disabled, so the same run cannot be stored twice.
        assertFalse(result.findViewById(R.id.iv_speedresult_save).isEnabled());
        sharesThePicture(result);

        pick(R.id.bt_speedtestsettings, "History");
        History history = open(race, History.class);
        ListView list = history.findViewById(R.id.lv_speedhistorylist);
        // The only row is the run saved above.
        assertEquals(1, list.getAdapter().getCount());
        // A long press on row 0 marks it for removal, and the dialog's OK confirms the removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        history.findViewById(R.id.bt_speedhistoryremove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2ok).performClick();
        AppHost.settle(400);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_nohistory).getVisibility());
        // Removing the last record leaves an empty history file.
        assertEquals(0, new File(FileTool.SpeedHistoryPath(history)).length());
    }

    @Test
    public void autoStartStartsTheClockOnTheFirstMoveOverTheSensitivity() {
        race();
        pick(R.id.bt_speedtestsettings, "Setup");
        AccelerationSettings setup = open(race, AccelerationSettings.class);
        SeekBar sensitivity = setup.findViewById(R.id.sk_speed_sensitivity);
        sensitivity.setProgress(100);  // a drag to the end: 0.1 g starts instead of 0.2 g
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as a finished
        // drag would.
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        setup.onBackPressed();
        AppHost.settle(200);
        pick(R.id.bt_speedtestsettings, "Auto Start");
        // The "Auto Start" row stores display mode 1.
        assertEquals(1, saved.GetintData("CiroShock", "AccelerationDisplayMode"));
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        light.clearFrames();

        move(1, 0);  // 0.08 g once gravity is filtered out
        AppHost.settle(300);
        assertEquals("0.0 S", text(R.id.tv_speedtimevalue));
        assertTrue(colours().isEmpty());
        // 0.18 g is above the new 0.1 g start level but below the default 0.2 g, so only the
        // changed sensitivity starts the clock here; 0.08 g above did not.
        move(2.5f, 0);  // 0.18 g
        AppHost.settle(300);
        // Auto start shows a single green with no yellow countdown before it.
        assertEquals(List.of(GREEN), colours());
        assertFalse(text(R.id.tv_speedtimevalue).equals("0.0 S"));
    }

    @Test
    public void aMoveBeforeGoIsAFalseStartThatBlinksRedUntilReset() {
        race();
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        light.clearFrames();

        // Without shortCountdown the countdown keeps its stored gaps, so this move comes before
        // GO.
        move(4, 0);
        AppHost.settle(1500);
        List<Integer> blinks = colours();
        assertEquals(RED, (int) blinks.get(0));
        assertTrue(blinks.contains(BLACK));
        assertFalse(blinks.contains(YELLOW) || blinks.contains(GREEN));

        race.findViewById(R.id.iv_speedtestreset).performClick();
        light.clearFrames();
        // Frames cleared after Reset stay empty for 1.2 s, so the blinking has stopped.
        AppHost.settle(1200);
        assertTrue(colours().isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionTheRaceWaitsForItAndARefusalPointsToTheSettings() {
        // Opens home directly rather than through race(); in this test the location permission is
        // not granted, so the Race row asks for it first.
        host.start();
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        assertEquals(host.main.get().getString(R.string.locationpermissiontipforrace),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(List.of(LOCATION), List.of(shadowOf(host.main.get()).getLastRequestedPermission().requestedPermissions));

        // 7 is the request code the home screen handles; -1 and 0 are PERMISSION_DENIED and
        // PERMISSION_GRANTED for both permissions.
        host.main.get().onRequestPermissionsResult(7, LOCATION, new int[]{-1, -1});
        assertEquals(host.main.get().getString(R.string.locationpermissionfail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        // The only started activity is the earlier permission request; the refusal adds only the
        // dialog, and no further activity is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.main.get()).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(host.main.get()).getNextStartedActivity());

        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The grant must be in place before the result arrives, and clearing the started
        // activities lets open() find the race screen as the next one.
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        shadowOf(host.main.get()).clearNextStartedActivities();
        host.main.get().onRequestPermissionsResult(7, LOCATION, new int[]{0, 0});
        race = open(host.main.get(), Acceleration.class);
        // The screen's own label has no trailing dot, unlike the dialog's text.
        assertEquals("Waiting for GPS Signal", text(R.id.tv_gpsstate));
    }

    @Test
    public void aClosedRaceLeavesTheGpsAloneWhenLocationIsSwitchedOffAndOn() {
        race();
        closeLast();
        LocationManager location = AppHost.app().getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.settle(3300);  // the screen would stop the GPS after 2 s and start it after 3 s
        // After the screen is closed, no location listener remains registered.
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void inKilometresTheLabelsAndTargetsAreKilometreOnesAndReachedAtTheirEdge() {
        race();
        pick(R.id.bt_speedtestsettings, "Setup");
        AccelerationSettings setup = open(race, AccelerationSettings.class);
        setup.findViewById(R.id.rb_speedkmh).performClick();
        setup.findViewById(R.id.tv_del1).performClick();
        setup.findViewById(R.id.tv_add2).performClick();
        setup.findViewById(R.id.tv_del3).performClick();
        // The first light is shown in whole seconds, the other gaps in tenths; tv_del3 brings
        // time3 to 0.9 s, stored as 9.
        assertEquals("1 seconds", ((TextView) setup.findViewById(R.id.tv_time1)).getText().toString());
        assertEquals("1.0 seconds", ((TextView) setup.findViewById(R.id.tv_time2)).getText().toString());
        assertEquals("0.9 seconds", ((TextView) setup.findViewById(R.id.tv_time3)).getText().toString());
        assertEquals(9, saved.GetintData("CiroShock", "time3"));
        // The kilometre labels still show after Cancel, and time3 was already stored before it, so
        // these changes do not wait for a save.
        setup.findViewById(R.id.bt_speedsettingscancel).performClick();
        AppHost.settle(200);
        assertEquals("0-50", text(R.id.bt_speed060));
        assertEquals("1/5 KM", text(R.id.bt_speed14mile));
        assertEquals("0 KPH", text(R.id.tv_speedvalue));

        // Overwrites the gaps changed above with 0.1 s each.
        shortCountdown();
        race.findViewById(R.id.bt_speedtestsettings).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        until(() -> colours().contains(GREEN));
        // 0.00178 degrees is about 198 m, just short of the 1/5 km target of 200 m; 14 m/s is 50.4
        // KPH, which meets the 0-50 target.
        fix(51.5 + 0.00178, -0.1, 14);  // 197 m at 50 KPH
        assertEquals("50 KPH", text(R.id.tv_speedvalue));
        assertEquals("- -", text(R.id.tv_speed14milevalue));
        assertFalse(text(R.id.tv_speed060value).equals("- -"));
        // 0.0018 degrees is about 200.2 m, reaching the target at its edge. At 13 m/s, or 46.8
        // KPH, the top speed stays 50.
        fix(51.5 + 0.0018, -0.1, 13);  // 200 m
        AppHost.settle(200);

        SpeedResult result = open(race, SpeedResult.class);
        assertEquals("0-50 KPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals("1/5 KM", ((TextView) result.findViewById(R.id.bt_speedresults_14mile)).getText().toString());
        assertEquals("50   KPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());

        // Start again without Reset, standing at the finish: the new run starts from nothing and
        // runs on past GO.
        for (int i = 0; i < 11; i++) {  // fixes all through a 3 s window: the signal is good
            // Standstill fixes at the 200 m point, 300 ms apart, so 11 of them cover the whole 3 s
            // window.
            fix(51.5 + 0.0018, -0.1, 0);
            AppHost.settle(300);
        }
        light.clearFrames();
        race.findViewById(R.id.iv_speedteststart).performClick();
        until(() -> colours().contains(GREEN));
        AppHost.settle(300);
        // No second result screen opens although the phone stands at the finish, so the distance
        // from the earlier run is not carried over.
        assertEquals(null, shadowOf(race).getNextStartedActivity());
        assertEquals("- -", text(R.id.tv_speed060value));
        assertEquals("0 KPH", text(R.id.tv_speedtopvalue));
    }

    @Test
    public void historyListsWholeRecordsOnlyOpensOneWithoutASecondSaveAndDeletesOnlyTheTickedOnes() throws Exception {
        race();
        String path = FileTool.SpeedHistoryPath(race);
        // Records are split by § and their fields by &. The middle record has too few fields and
        // is dropped, which leaves two rows.
        FileTool.DataWriteString_overwrite(path, "2026-05-02 10:00&2&2&5.1&12.3&61&0§broken&1&1§2026-05-01 09:00&3&3&3.2&20.5&40&1");
        pick(R.id.bt_speedtestsettings, "History");
        History history = open(race, History.class);
        ListView list = history.findViewById(R.id.lv_speedhistorylist);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second whole record, and its second text view holds the record's first
        // field.
        assertEquals("2026-05-01 09:00", AppHost.texts(list.getAdapter().getView(1, null, list)).get(1));

        AppHost.tapRow(list, "2026-05-01 09:00");
        SpeedResult result = open(history, SpeedResult.class);
        // A result opened from history cannot be saved a second time.
        assertFalse(result.findViewById(R.id.iv_speedresult_save).isEnabled());
        // A media store that refuses the picture: nothing is sent and the result stays open.
        Robolectric.setupContentProvider(RefusedImages.class, MediaStore.AUTHORITY);
        result.findViewById(R.id.iv_speedresult_share).performClick();
        AppHost.settle(300);
        assertEquals(null, shadowOf(result).getNextStartedActivity());
        assertFalse(result.isFinishing());
        // The same result shares successfully once a working provider is in place.
        sharesThePicture(result);
        // The labels come from the record's fields, not from the screen's current MPH setting: a
        // 0-160 KPH target, 3.2 s and a top speed of 40 KPH.
        assertEquals("0-160 KPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals("4/5 KM", ((TextView) result.findViewById(R.id.bt_speedresults_14mile)).getText().toString());
        assertEquals("3.2   SEC", ((TextView) result.findViewById(R.id.tv_speedresults_060value)).getText().toString());
        assertEquals("40   KPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());

        // Marks row 0, the first whole record, for removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        history.findViewById(R.id.bt_speedhistoryremove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2ok).performClick();
        // While the main thread has not yet come back to the list, its adapter still holds the
        // rows the list was told of (a layout in between would throw otherwise).
        Thread.sleep(400);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Runs the main thread's pending work so that the adapter picks up the shortened list.
        AppHost.idle();
        assertEquals(1, list.getAdapter().getCount());
        // The rewritten file keeps only the remaining record; the broken one is gone as well.
        assertEquals("2026-05-01 09:00&3&3&3.2&20.5&40&1", FileTool.DataReadString(path));
    }

    /** A media store that takes no pictures, as when storage is not allowed. */
    public static class RefusedImages extends Images {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning no row makes the share stop, with nothing sent.
            return null;
        }
    }

    /**
     * The phone's media store, as far as sharing a picture needs it: an inserted image gets a row
     * and a file to write.
     */
    public static class Images extends ContentProvider {
        /**
         * One file per inserted picture; index i belongs to row i + 1.
         */
        final List<File> files = new ArrayList<>();

        Uri uri(int row) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // Each insert gets its own temporary file, deleted when the JVM exits.
                files.add(File.createTempFile("image", ".jpg"));
                files.get(files.size() - 1).deleteOnExit();
            } catch (IOException e) {
                // An I/O failure fails the test instead of giving the share a row with no file
                // behind it.
                throw new AssertionError(e);
            }
            // The row is the list size after adding, so the first insert is row 1, the second row
            // 2.
            return uri(files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the row back to its list index; a row that was never inserted throws
            // IndexOutOfBoundsException. The mode string, such as "w", becomes the matching open
            // flags.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row updated for any call, without storing the values.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Delete and query do nothing, and every row reports the JPEG type.
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
