package zallarex.CiroShockandAwe.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

import zallarex.CiroShockandAwe.MainActivity;

/**
 * The Nordic library's firmware-update service for this app; DfuUpdateManager starts it with the
 * downloaded zip and the light's address. Its notification opens the app.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
