/*
 * Loads the privacy policy page from the address that Tool.ServerAddress builds from
 * BlueToothDefine.PrivacyPolicyUri, and closes when its back handler runs.
 */
package zallarex.CiroShockandAwe.PrivacyPolicy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;

/**
 * Shows the privacy policy page in a WebView; links open in the same view.
 */
public class PrivacyPlolicy extends Activity {

    private WebView wb_view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消自带标题
        setContentView(R.layout.activity_privacyplolicy);
        Tool.InitStatus(this);

        wb_view = findViewById(R.id.wb_view);
        wb_view.setWebViewClient(new WebViewClient());
        // The load is asynchronous, so onCreate returns before the page appears.
        wb_view.loadUrl(Tool.ServerAddress(this, BlueToothDefine.PrivacyPolicyUri));
    }

    /**
     * The signature, public with a single View parameter, is the one Android needs for a layout
     * onClick handler. finish returns to the screen that opened this one.
     */
    public void PrivacyPolicyBackClick(View view)
    {
        this.finish();
    }
}
