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

import light.LightStandIn;
import zallarex.CiroShockandAwe.BlueTooth.BlueToothService2;

/**
 * Does the host's part that Android does and Robolectric leaves out: creates the services the app
 * binds and hands their binders over, then starts the launcher intent.
 */
public class AppHost {
    public ServiceController<BlueToothService2> bluetooth;
    public ActivityController<MainActivity> main;
    /** The services serve() made and the screens next() built, destroyed by stop(). */
    private final java.util.List<ServiceController<?>> served = new java.util.ArrayList<>();
    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app on a phone with Bluetooth LE whose user has allowed its Bluetooth permissions.
     */
    public AppHost start() {
        return start(true, true);
    }

    public AppHost start(boolean bluetoothLe, boolean allowed) {
        Application app = app();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        if (allowed)
            shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        bluetooth = Robolectric.buildService(BlueToothService2.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlueToothService2.class), bluetooth.get().onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return this;
    }

    /**
     * Opens the home screen's drawer, lets the light advertise and taps its row, as the user does.
     */
    public LightStandIn connect(LightStandIn light) {
        MainActivity home = main.get();
        home.findViewById(R.id.ivbluetooth).performClick();
        animate(home, 1000);
        light.advertise();
        settle(300);
        tapRow(home.findViewById(R.id.lv_bluetoothdevices), light.name);
        idle();
        if (!light.isConnected())
            throw new AssertionError("the app did not connect to " + light.name);
        return light;
    }

    /**
     * Clicks the row of a list whose text is the given one.
     */
    public static void tapRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Long-presses the row of a list whose text is the given one.
     */
    public static void longPress(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no row " + text);
    }

    /**
     * Slides a screen's drawer open or shut, as the user does.
     */
    public static void drawer(Activity screen, boolean open) {
        androidx.drawerlayout.widget.DrawerLayout drawer = screen.findViewById(R.id.v4_drawerlayout);
        if (open)
            drawer.openDrawer(android.view.Gravity.RIGHT);
        else
            drawer.closeDrawer(android.view.Gravity.RIGHT);
        animate(screen, 1000);
    }

    /**
     * Renames the light in the first row of a screen's device list through its long-press menu,
     * and gives the rename dialog.
     */
    public static android.app.Dialog rename(Activity screen, String name) {
        android.widget.ListView devices = screen.findViewById(R.id.lv_bluetoothdevices);
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        tapRow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReName");
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertReadable(rename.getWindow().getDecorView());
        ((android.widget.EditText) rename.findViewById(R.id.et_dialogeditText)).setText(name);
        rename.findViewById(R.id.bt_dialog1ok).performClick();
        idle();
        return rename;
    }

    /**
     * A frame as bytes, from its values as unsigned ints.
     */
    public static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            frame[i] = (byte) bytes[i];
        return frame;
    }

    /**
     * The texts shown in a view and its children.
     */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView)
            found.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return found;
    }

    /**
     * Fails on a shown text that is only its view's id, or its row's, less a short prefix such as
     * "tv_": a layout text that nothing sets.
     */
    public static void assertReadable(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE)
            return;
        android.view.View named = view.getId() > 0 || !(view.getParent() instanceof android.view.View) ? view : (android.view.View) view.getParent();
        if (view instanceof android.widget.TextView && named.getId() > 0) {
            String text = ((android.widget.TextView) view).getText().toString().replace(' ', '_');
            try {
                String id = view.getResources().getResourceEntryName(named.getId());
                if (text.matches(".*[a-zA-Z].*") && id.endsWith(text) && id.length() - text.length() <= 3)
                    throw new AssertionError("a text shows its id: " + id);
            } catch (android.content.res.Resources.NotFoundException generated) {
                // an id made at run time names nothing
            }
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                assertReadable(((android.view.ViewGroup) view).getChildAt(i));
    }

    /**
     * Creates a service that a screen binds and hands its binder over, as Android does on the
     * first bind. Unbinding tells the screen nothing, as on Android.
     */
    public <T extends android.app.Service> ServiceController<T> serve(Class<T> type) {
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        ServiceController<T> service = Robolectric.buildService(type).create();
        served.add(service);
        Intent bind = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        idle();
        return service;
    }

    /**
     * Destroys a screen that next() built, as Android does once it has finished.
     */
    public static void destroy(Activity activity) {
        for (ActivityController<?> screen : opened)
            if (screen.get() == activity && !activity.isDestroyed())
                screen.pause().stop().destroy();
        idle();
    }

    public void stop() {
        for (int i = opened.size() - 1; i >= 0; i--)
            destroy(opened.get(i).get());
        opened.clear();
        for (ServiceController<?> service : served)
            service.destroy();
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
     * Settles in short steps until the condition holds, for work done on worker threads (network).
     */
    public static void waitUntil(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > millis)
                throw new AssertionError("still waiting after " + millis + " ms");
            settle(50);
        }
    }

    /**
     * Builds and sets up the activity that the last startActivity asked for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started);
        ActivityController<T> screen = Robolectric.buildActivity(type, started);
        opened.add(screen);
        screen.setup();
        idle();
        assertReadable(screen.get().getWindow().getDecorView());
        return screen.get();
    }
}
