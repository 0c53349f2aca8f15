package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import light.LightStandIn;

/**
 * What the race and speed tests share: the home screen with location allowed, an accelerometer
 * and the light connected; GPS fixes, accelerometer readings and touches; the screens opened on
 * the way, closed after each test.
 */
abstract class Screens {
    static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    final AppHost host = new AppHost();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    LightStandIn light;
    DataSaveAndGet saved;
    /** The intent that opened the last screen. */
    Intent started;

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        host.stop();
    }

    /**
     * Taps a row of the home screen's function list and builds the screen it opens.
     */
    <T extends Activity> T fromHome(String row, Class<T> type) {
        host.start();
        shadowOf(AppHost.app()).grantPermissions(LOCATION);
        shadowOf(AppHost.app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        light = host.connect(new LightStandIn("C0:FF:EE:00:00:05", "CIRO_LED", 7, 21));
        saved = new DataSaveAndGet(host.main.get());
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), row);
        return open(host.main.get(), type);
    }

    /**
     * Builds the screen the last startActivity asked for, up to window focus.
     */
    <T extends Activity> T open(Activity from, Class<T> type) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup().windowFocusChanged(true);
        screens.add(screen);
        AppHost.idle();
        AppHost.assertReadable(screen.get().getWindow().getDecorView());
        return screen.get();
    }

    /**
     * Closes the screen opened last, as leaving it does.
     */
    void closeLast() {
        screens.remove(screens.size() - 1).pause().stop().destroy();
        AppHost.idle();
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

    /**
     * An accelerometer reading in m/s², sideways and forward.
     */
    static void move(float x, float y) {
        SensorManager sensors = AppHost.app().getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build());
        AppHost.idle();
    }

    /**
     * A finger put down at the first point, moved through the others and lifted at the last.
     */
    static void touch(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        AppHost.idle();
    }

    /**
     * Lets the screens' worker threads run until done, for at most 6 s.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++)
            AppHost.settle(100);
        assertTrue(done.getAsBoolean());
    }

    /**
     * The colours of the light's frames with the given command (5A ch cmd 04 bright GB R 10 EF),
     * cut to 4 bits a channel, as 0xRGB.
     */
    List<Integer> colours(int command) {
        List<Integer> colours = new ArrayList<>();
        for (byte[] frame : light.frames(command))
            colours.add((frame[6] & 0xff) << 8 | (frame[5] & 0xff));
        return colours;
    }
}
