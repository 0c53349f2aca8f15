/*
 * Shows a version history screen. It reads an XML address from the launching intent, waits about a
 * second, then starts GetAppInfo on the UI thread. When the parsed entries arrive, it reverses
 * their order and adds a column of TextViews for each entry to ll_appversiongroup: version, gap,
 * date, gap, content, then a larger gap. On success the loading tip and progress bar are hidden;
 * when the callback gets null, the tip shows a failure message instead.
 */
package zallarex.CiroShockandAwe.About;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.text.LineBreaker;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

public class AppInfo extends Activity {

    myaplication mainapp=myaplication.getInstance();
    private LinearLayout ll_appversiongroup=null;
    private TextView tv_appversionloadtip=null;
    private ProgressBar pb_appversionload=null;

    /**
     * Copy of the fetched entries in reverse order, cleared and rebuilt on each callback.
     */
    private List<AppInfoData> versioninfo=new ArrayList<AppInfoData>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消自带标题
        setContentView(R.layout.activity_appinfo);
        Tool.InitStatus(this);


        ll_appversiongroup=findViewById(R.id.ll_appversiongroup);
        tv_appversionloadtip=findViewById(R.id.tv_appversionloadtip);
        pb_appversionload=findViewById(R.id.pb_appversionload);


        // Without an "xmlpath" extra, or with an empty one, nothing is fetched, and the tip and
        // progress bar keep whatever state the layout gives them.
        final String xmlpath=getIntent().getStringExtra("xmlpath");
        if(xmlpath!=null && !xmlpath.equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // StartGetAppInfo runs back on the UI thread, so the Handler created inside
                    // GetAppInfo binds to the main looper and its callback can touch views
                    // directly.
                    AppInfo.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StartGetAppInfo(xmlpath);
                        }
                    });
                }
            }).start();

        }

    }


    private GetAppInfo mGetAppInfo;
    void StartGetAppInfo(String url)
    {
        // The callback gets either a non-empty list or null, and null leads to the failure text.
        mGetAppInfo=new GetAppInfo(url, new GetAppInfo.OnGetAppInfo() {
            @Override
            public void OnGetAppInfoFinish(List<AppInfoData> list) {
                if(list!=null){

                    LoadSucess();

                    versioninfo.clear();
                    // Walks the list from its end, so the last entry in the XML is shown first:
                    // entries 1.0, 1.1, 1.2 are shown as 1.2, 1.1, 1.0.
                    for(int i=0;i<list.size();i++){
                        AppInfoData mAppInfoData=new AppInfoData();
                        mAppInfoData.verson=list.get(list.size()-i-1).verson;
                        mAppInfoData.date=list.get(list.size()-i-1).date;
                        mAppInfoData.content=list.get(list.size()-i-1).content;
                        versioninfo.add(mAppInfoData);
                    }


                    for(int i=0;i<versioninfo.size();i++){
                        // Text size scales with screen width. For a width of 1080, fs is 9.72, the
                        // version/date gap is 2.916, the date/content gap is 4.86 and the gap
                        // after each entry is 38.88.
                        float fs = mainapp.getScreenwidth();
                        fs = fs * 0.009f;

                        TextView tv_appversion = new TextView(AppInfo.this);
                        tv_appversion.setTextSize(fs);
                        tv_appversion.setTextColor(Color.WHITE);
                        tv_appversion.setText(versioninfo.get(i).verson);
                        ll_appversiongroup.addView(tv_appversion);


                        TextView tv_versiongap = new TextView(AppInfo.this);
                        tv_versiongap.setTextSize(fs*0.3f);
                        tv_versiongap.setTextColor(Color.WHITE);
                        tv_versiongap.setText("");
                        ll_appversiongroup.addView(tv_versiongap);

                        TextView tv_appdate = new TextView(AppInfo.this);
                        tv_appdate.setTextSize(fs);
                        tv_appdate.setTextColor(Color.WHITE);
                        tv_appdate.setText(versioninfo.get(i).date);
                        ll_appversiongroup.addView(tv_appdate);

                        TextView tv_dategap = new TextView(AppInfo.this);
                        tv_dategap.setTextSize(fs*0.5f);
                        tv_dategap.setTextColor(Color.WHITE);
                        tv_dategap.setText("");
                        ll_appversiongroup.addView(tv_dategap);

                        TextView tv_appcontent = new TextView(AppInfo.this);
                        tv_appcontent.setTextSize(fs);
                        tv_appcontent.setTextColor(AppInfo.this.getColor(R.color.tipcolor));
                        // The content text may hold several numbered lines built by the parser,
                        // each followed by a blank line.
                        tv_appcontent.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
                        tv_appcontent.setText(versioninfo.get(i).content);
                        ll_appversiongroup.addView(tv_appcontent);

                        TextView tv_entrygap = new TextView(AppInfo.this);
                        tv_entrygap.setTextSize(fs*4);
                        tv_entrygap.setTextColor(Color.WHITE);
                        tv_entrygap.setText("");
                        ll_appversiongroup.addView(tv_entrygap);

                    }

                }else{
                    LoadFail();
                }

            }
        });
    }

    /**
     * Has the public void (View) shape that a layout onClick reference needs, and simply closes
     * the screen.
     */
    public void AppVersionBackClick(View view)
    {
        this.finish();
    }


    void Loading()
    {
        tv_appversionloadtip.setText(this.getText(R.string.loading));
        tv_appversionloadtip.setVisibility(View.VISIBLE);
        pb_appversionload.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the callback gets null, which covers network errors, parse errors and an empty
     * list alike.
     */
    void LoadFail()
    {
        tv_appversionloadtip.setText(this.getText(R.string.loadfail));
        tv_appversionloadtip.setVisibility(View.VISIBLE);
        pb_appversionload.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both indicators and runs before the entry views are added.
     */
    void LoadSucess()
    {
        tv_appversionloadtip.setVisibility(View.INVISIBLE);
        pb_appversionload.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
