/*
 * Fetches a version-history XML through GetAppInfo and fills a vertical layout with four text
 * lines per entry. A loading tip and progress bar show while it waits, and a failure tip replaces
 * them when the result is null. All views are looked up in onCreate before loading starts, since
 * the callback and the state helpers use them.
 */
package zallarex.CiroShockandAwe.FirmwareInformation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import zallarex.CiroShockandAwe.About.AppInfoData;
import zallarex.CiroShockandAwe.About.GetAppInfo;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

/**
 * Shows the light's firmware history loaded from the XML address passed in the "xmlpath" intent
 * extra, newest first, as AppInfo shows the app's.
 */
public class FirmwareInfo extends Activity {

    myaplication mainapp = myaplication.getInstance();
    private LinearLayout ll_fccinfogroup = null;
    private TextView tv_firmwareloadtip = null;
    private ProgressBar pb_firmwareload = null;

    private GetAppInfo mGetAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消自带标题
        setContentView(R.layout.activity_firmwareinfo);
        Tool.InitStatus(this);

        ll_fccinfogroup = findViewById(R.id.ll_fccinfogroup);
        tv_firmwareloadtip = findViewById(R.id.tv_firmwareloadtip);
        pb_firmwareload = findViewById(R.id.pb_firmwareload);

        String xmlpath = getIntent().getStringExtra("xmlpath");
        // A missing or empty path starts no load and leaves the screen as the layout defines it.
        if (xmlpath != null && !xmlpath.equals("")) {
            Loading();
            mGetAppInfo = new GetAppInfo(xmlpath, new GetAppInfo.OnGetAppInfo() {
                @Override
                public void OnGetAppInfoFinish(List<AppInfoData> list) {
                    // A null list means the load failed; an empty list counts as success and adds
                    // no lines.
                    if (list != null) {
                        LoadSucess();
                        // The last entry in the XML is the newest and is shown first.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            // The parser is About's, which labels each version as the app's.
                            String verson = list.get(i).verson;
                            // A null version stays null rather than failing in replace; only the
                            // exact prefix App Version: is rewritten.
                            AddLine(verson == null ? null : verson.replace("App Version: ", "Firmware Version: "), Color.WHITE, 1f);
                            AddLine(list.get(i).date, Color.WHITE, 1f);
                            AddLine(list.get(i).content, getColor(R.color.tipcolor), 1f);
                            // An empty line at double size separates entries.
                            AddLine("", Color.WHITE, 2f);
                        }
                    } else {
                        LoadFail();
                    }
                }
            });
        }
    }

    /**
     * Text size scales with screen width, as in AppInfo: 1080 pixels give 9.72 sp.
     */
    void AddLine(String text, int color, float size)
    {
        TextView line = new TextView(this);
        line.setTextSize(mainapp.getScreenwidth() * 0.009f * size);
        line.setTextColor(color);
        line.setText(text);
        ll_fccinfogroup.addView(line);
    }

    public void FirmwareInfoBackClick(View view)
    {
        this.finish();
    }

    void Loading()
    {
        tv_firmwareloadtip.setText(this.getText(R.string.loading));
        tv_firmwareloadtip.setVisibility(View.VISIBLE);
        pb_firmwareload.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar but keeps the tip visible with the failure text.
     */
    void LoadFail()
    {
        tv_firmwareloadtip.setText(this.getText(R.string.loadfail));
        tv_firmwareloadtip.setVisibility(View.VISIBLE);
        pb_firmwareload.setVisibility(View.INVISIBLE);
    }

    void LoadSucess()
    {
        // Both are hidden with INVISIBLE, so they keep their space in the layout.
        tv_firmwareloadtip.setVisibility(View.INVISIBLE);
        pb_firmwareload.setVisibility(View.INVISIBLE);
    }
}
