/*
 * Launches the home screen through AppHost and checks what the launch sets up: the link service
 * bound into myaplication, the screen width and base font, the theme file and group folder on
 * disk, and the channel and function lists. Opening the drawer from the Bluetooth icon must start
 * a scan, and destroying the screen must unbind the service.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherBindsTheServiceFillsTheDrawerAndScansWhileItIsOpen() {
        MainActivity main = host.start().main.get();
        myaplication app = myaplication.getInstance();

        assertSame(host.bluetooth.get(), app.getmService2());
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, app.getScreenwidth());
        assertEquals(15f, app.getBasefont(), 0f);
        assertTrue(new File(FileTool.MyThemePath(main)).isFile());
        assertTrue(new File(FileTool.DirPathGroubPath(main)).isDirectory());
        // Four channel rows (CHANNEL 1 to 3 and ALL) and seven function rows.
        assertEquals(4, ((ListView) main.findViewById(R.id.v4_listview)).getAdapter().getCount());
        assertEquals(7, ((ListView) main.findViewById(R.id.lv_funtion)).getAdapter().getCount());
        // Nothing saved yet: frames go to channel 1.
        assertEquals("CHANNEL 1", ((android.widget.TextView) main.findViewById(R.id.tvchannaltext)).getText().toString());

        main.findViewById(R.id.ivbluetooth).performClick();
        // Runs the drawer animation for a second so the drawer finishes opening.
        AppHost.animate(main, 1000);
        assertTrue(((DrawerLayout) main.findViewById(R.id.v4_drawerlayout)).isDrawerOpen(Gravity.RIGHT));
        assertTrue(app.getmService2().IsScanningDevices());

        host.main.pause().stop().destroy();
        // Destroying the screen leaves exactly one unbound connection, the one made at launch.
        assertEquals(1, shadowOf(AppHost.app()).getUnboundServiceConnections().size());
        // The activity is already destroyed here, so the host's reference is dropped before
        // tearDown calls host.stop.
        host.main = null;
    }
}
