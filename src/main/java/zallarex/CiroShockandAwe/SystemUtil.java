package zallarex.CiroShockandAwe;

import android.os.Build;

/**
 * The phone's model and Android version, for the Settings read-outs.
 */
public class SystemUtil {

    public static String getSystemModel()
    {
        return Build.MODEL;
    }

    public static String getSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemVersionCode()
    {
        return Build.VERSION.SDK_INT;
    }
}
