/*
 * Shows a title-less screen from a fixed layout, with the status bar set up by Tool.InitStatus;
 * the back handler finishes the activity.
 */
package zallarex.CiroShockandAwe.FCCStatement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;

/**
 * Shows the FCC statement; the back button closes it.
 */
public class FCCStatement extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消自带标题
        setContentView(R.layout.activity_fccstatement);
        Tool.InitStatus(this);
    }

    public void FCCStatementBackClick(View view)
    {
        this.finish();
    }
}
