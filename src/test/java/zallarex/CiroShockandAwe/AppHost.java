package zallarex.CiroShockandAwe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothService2;

/**
 * Does the host's part that Android does and Robolectric leaves out: creates the services the app
 * binds and hands their binders over, then starts the launcher intent.
 */
public class AppHost {
    public ServiceController<BlueToothService2> bluetooth;
    public ActivityController<MainActivity> main;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public AppHost start() {
        Application app = app();
        bluetooth = Robolectric.buildService(BlueToothService2.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlueToothService2.class), bluetooth.get().onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return this;
    }

    public void stop() {
        if (main != null)
            main.pause().stop().destroy();
        bluetooth.destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper on through the given time, for animations and delayed posts.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Draws the activity frame by frame for the given time: Robolectric draws nothing itself, and
     * the drawer only slides while it is drawn.
     */
    public static void animate(Activity activity, long millis) {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            decor.draw(canvas);
        }
        idle();
    }

    /**
     * Lets worker threads that sleep run, then runs what they posted.
     */
    public static void settle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Builds and sets up the activity that the last startActivity asked for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started);
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }
}
