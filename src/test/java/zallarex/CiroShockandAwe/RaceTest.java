package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import light.LightStandIn;
import zallarex.CiroShockandAwe.AccelerationTest.Acceleration;
import zallarex.CiroShockandAwe.AccelerationTest.AccelerationSettings;
import zallarex.CiroShockandAwe.AccelerationTest.History;
import zallarex.CiroShockandAwe.AccelerationTest.SpeedResult;

/**
 * The race timer, opened from the home screen's drawer, with simulated GPS fixes and accelerometer
 * readings and the light stand-in connected.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
    static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    static final int YELLOW = 0xFF0, GREEN = 0x0F0, RED = 0xF00, BLACK = 0;
    private final AppHost host = new AppHost();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private LightStandIn light;
    private Acceleration race;
    private DataSaveAndGet saved;

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        host.stop();
    }

    /**
     * From the home screen: location allowed, the light connected, the drawer's "Race" row.
     */
    private Acceleration race() {
        host.start();
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        shadowOf(AppHost.app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        light = host.connect(new LightStandIn("C0:FF:EE:00:00:05", "CIRO_LED", 7, 21));
        saved = new DataSaveAndGet(host.main.get());
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        return race = open(host.main.get(), Acceleration.class);
    }

    /**
     * Builds the screen the last startActivity asked for, up to window focus.
     */
    <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup().windowFocusChanged(true);
        screens.add(screen);
        AppHost.idle();
        return screen.get();
    }

    static void fix(double latitude, double longitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metresPerSecond);
        location.setTime(System.currentTimeMillis());
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).simulateLocation(location);
        AppHost.idle();
    }

    static void move(float x, float y) {
        SensorManager sensors = AppHost.app().getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build());
        AppHost.idle();
    }

    /**
     * Lets the race screen's 100 ms ticks run until done, for at most 6 s.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++)
            AppHost.settle(100);
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) race.findViewById(id)).getText().toString();
    }

    /**
     * The colours of the race frames (5A ch 01 04 bright GB R 10 EF) at the light, as 0xRGB.
     */
    List<Integer> colours() {
        List<Integer> colours = new ArrayList<>();
        for (byte[] frame : light.frames(0x01))
            colours.add((frame[6] & 0xff) << 8 | (frame[5] & 0xff));
        return colours;
    }

    /**
     * A fix, then the 3 s window that finds the signal good.
     */
    void goodSignal() {
        fix(51.5, -0.1, 0);
        until(() -> text(R.id.tv_gpsstate).equals("GPS signal is Good"));
    }

    void pick(int button, String row) {
        race.findViewById(button).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_acc_list), row);
    }

    /**
     * The first light after 1 s, the next ones 0.1 s apart.
     */
    void shortCountdown() {
        for (String gap : new String[]{"time2", "time3", "time4", "time5"})
            saved.SaveintData("CiroShock", gap, 1);
    }

    @Test
    public void aSignalStartRunsToTheTargetsAndTheSavedRunIsListedInHistoryAndDeleted() {
        race();
        shortCountdown();
        race.findViewById(R.id.bt_speed060).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
        race.findViewById(R.id.bt_speed14mile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2).performClick();
        assertEquals("0-60", text(R.id.bt_speed060));
        assertEquals("1/4 MILE", text(R.id.bt_speed14mile));

        race.findViewById(R.id.iv_speedteststart).performClick();
        assertEquals("Waiting for GPS Signal.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
        goodSignal();
        SoundPool sounds = ReflectionHelpers.getField(race, "soundPool");
        light.clearFrames();
        race.findViewById(R.id.iv_speedteststart).performClick();
        until(() -> colours().contains(GREEN));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.yubei));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.start));
        List<Integer> countdown = colours();
        assertEquals(4, countdown.subList(0, countdown.indexOf(GREEN)).stream().filter(c -> c == YELLOW).count());

        fix(51.5 + 0.0015, -0.1, 20);  // 166 m at 44 MPH
        assertEquals("44 MPH", text(R.id.tv_speedvalue));
        assertEquals("0.1 MILE", text(R.id.tv_speeddistancevalue));
        assertEquals("- -", text(R.id.tv_speed14milevalue));
        AppHost.settle(300);
        fix(51.5 + 0.0037, -0.1, 20);  // 411 m
        String quarterMile = text(R.id.tv_speed14milevalue);
        assertEquals("- -", text(R.id.tv_speed060value));
        AppHost.settle(300);
        fix(51.5 + 0.0045, -0.1, 27);  // 500 m at 60 MPH
        String zeroToSixty = text(R.id.tv_speed060value);
        assertTrue(Float.parseFloat(zeroToSixty.split(" ")[0]) > Float.parseFloat(quarterMile.split(" ")[0]));
        AppHost.settle(200);

        SpeedResult result = open(race, SpeedResult.class);
        assertEquals("0-60 MPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals(zeroToSixty.replace(" S", "   SEC"), ((TextView) result.findViewById(R.id.tv_speedresults_060value)).getText().toString());
        assertEquals(quarterMile.replace(" S", "   SEC"), ((TextView) result.findViewById(R.id.tv_speedresults_14milevalue)).getText().toString());
        assertEquals("60   MPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());
        result.findViewById(R.id.iv_speedresult_save).performClick();
        assertFalse(result.findViewById(R.id.iv_speedresult_save).isEnabled());

        pick(R.id.bt_speedtestsettings, "History");
        History history = open(race, History.class);
        ListView list = history.findViewById(R.id.lv_speedhistorylist);
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        history.findViewById(R.id.bt_speedhistoryremove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2ok).performClick();
        AppHost.settle(400);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_nohistory).getVisibility());
        assertEquals(0, new File(FileTool.SpeedHistoryPath(history)).length());
    }

    @Test
    public void autoStartStartsTheClockOnTheFirstMoveOverTheSensitivity() {
        race();
        pick(R.id.bt_speedtestsettings, "Auto Start");
        assertEquals(1, saved.GetintData("CiroShock", "AccelerationDisplayMode"));
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        light.clearFrames();

        move(1, 0);  // 0.08 g once gravity is filtered out, under the default 0.2 g
        AppHost.settle(300);
        assertEquals("0.0 S", text(R.id.tv_speedtimevalue));
        assertTrue(colours().isEmpty());
        move(-4, 0);  // 0.33 g
        AppHost.settle(300);
        assertEquals(List.of(GREEN), colours());
        assertFalse(text(R.id.tv_speedtimevalue).equals("0.0 S"));
    }

    @Test
    public void aMoveBeforeGoIsAFalseStartThatBlinksRedUntilReset() {
        race();
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        light.clearFrames();

        move(4, 0);
        AppHost.settle(1500);
        List<Integer> blinks = colours();
        assertEquals(RED, (int) blinks.get(0));
        assertTrue(blinks.contains(BLACK));
        assertFalse(blinks.contains(YELLOW) || blinks.contains(GREEN));

        race.findViewById(R.id.iv_speedtestreset).performClick();
        light.clearFrames();
        AppHost.settle(1200);
        assertTrue(colours().isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionTheRaceWaitsForItAndARefusalPointsToTheSettings() {
        host.start();
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        assertEquals(host.main.get().getString(R.string.locationpermissiontipforrace),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(List.of(LOCATION), List.of(shadowOf(host.main.get()).getLastRequestedPermission().requestedPermissions));

        host.main.get().onRequestPermissionsResult(7, LOCATION, new int[]{-1, -1});
        assertEquals(host.main.get().getString(R.string.locationpermissionfail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.main.get()).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(host.main.get()).getNextStartedActivity());

        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Race");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        shadowOf(host.main.get()).clearNextStartedActivities();
        host.main.get().onRequestPermissionsResult(7, LOCATION, new int[]{0, 0});
        race = open(host.main.get(), Acceleration.class);
        assertEquals("Waiting for GPS Signal", text(R.id.tv_gpsstate));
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
        assertEquals("1 seconds", ((TextView) setup.findViewById(R.id.tv_time1)).getText().toString());
        assertEquals("1.0 seconds", ((TextView) setup.findViewById(R.id.tv_time2)).getText().toString());
        assertEquals("0.9 seconds", ((TextView) setup.findViewById(R.id.tv_time3)).getText().toString());
        assertEquals(9, saved.GetintData("CiroShock", "time3"));
        setup.findViewById(R.id.bt_speedsettingscancel).performClick();
        AppHost.settle(200);
        assertEquals("0-50", text(R.id.bt_speed060));
        assertEquals("1/5 KM", text(R.id.bt_speed14mile));
        assertEquals("0 KPH", text(R.id.tv_speedvalue));

        shortCountdown();
        race.findViewById(R.id.bt_speedtestsettings).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        goodSignal();
        race.findViewById(R.id.iv_speedteststart).performClick();
        until(() -> colours().contains(GREEN));
        fix(51.5 + 0.00178, -0.1, 14);  // 197 m at 50 KPH
        assertEquals("50 KPH", text(R.id.tv_speedvalue));
        assertEquals("- -", text(R.id.tv_speed14milevalue));
        assertFalse(text(R.id.tv_speed060value).equals("- -"));
        fix(51.5 + 0.0018, -0.1, 13);  // 200 m
        AppHost.settle(200);

        SpeedResult result = open(race, SpeedResult.class);
        assertEquals("0-50 KPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals("1/5 KM", ((TextView) result.findViewById(R.id.bt_speedresults_14mile)).getText().toString());
        assertEquals("50   KPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());
    }

    @Test
    public void historyListsWholeRecordsOnlyOpensOneWithoutASecondSaveAndDeletesOnlyTheTickedOnes() throws Exception {
        race();
        String path = FileTool.SpeedHistoryPath(race);
        FileTool.DataWriteString_overwrite(path, "2026-05-02 10:00&2&2&5.1&12.3&61&0§broken&1&1§2026-05-01 09:00&3&3&3.2&20.5&40&1");
        pick(R.id.bt_speedtestsettings, "History");
        History history = open(race, History.class);
        ListView list = history.findViewById(R.id.lv_speedhistorylist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-05-01 09:00", AppHost.texts(list.getAdapter().getView(1, null, list)).get(1));

        AppHost.tapRow(list, "2026-05-01 09:00");
        SpeedResult result = open(history, SpeedResult.class);
        assertFalse(result.findViewById(R.id.iv_speedresult_save).isEnabled());
        assertEquals("0-160 KPH", ((TextView) result.findViewById(R.id.bt_speedresults_060)).getText().toString());
        assertEquals("4/5 KM", ((TextView) result.findViewById(R.id.bt_speedresults_14mile)).getText().toString());
        assertEquals("3.2   SEC", ((TextView) result.findViewById(R.id.tv_speedresults_060value)).getText().toString());
        assertEquals("40   KPH", ((TextView) result.findViewById(R.id.tv_speedresults_topspeedvalue)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        history.findViewById(R.id.bt_speedhistoryremove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2ok).performClick();
        AppHost.settle(400);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-05-01 09:00&3&3&3.2&20.5&40&1", FileTool.DataReadString(path));
    }
}
