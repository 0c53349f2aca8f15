/*
 * A full-screen settings screen for the acceleration test. It loads the auto-start sensitivity,
 * the speed unit and five timing values from DataSaveAndGet under the "CiroShock" group, shows
 * them, and saves each change as soon as the user makes it. onCreate must inflate the layout
 * before GetID finds the views, and GetID must run before Init uses them. time1 is whole seconds
 * from 1 to 30, while time2 to time5 are tenths from 1 to 10, shown divided by 10. Leaving through
 * the close button or Back sends a "FromSpeedSetting" local broadcast on a worker thread, then
 * finishes after a 50 ms pause.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

public class AccelerationSettings extends Activity implements View.OnClickListener {
    /**
     * Shared application object, used here only for screen height and width when sizing the
     * buttons and labels.
     */
    myaplication mainapp =myaplication.getInstance();
    /**
     * Every read and write of these settings goes through this store with the group "CiroShock"
     * and one key per setting.
     */
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(this);

    private ImageButton bt_speedsettingscancel = null;
    private SeekBar sk_speed_sensitivity = null;
    private RadioButton rb_speedmph = null;
    private RadioButton rb_speedkmh = null;
    private Button tv_del1 = null;
    private Button tv_add1 = null;
    private TextView tv_time1 = null;
    private Button tv_del2 = null;
    private Button tv_add2 = null;
    private TextView tv_time2 = null;
    private Button tv_del3 = null;
    private Button tv_add3 = null;
    private TextView tv_time3 = null;
    private Button tv_del4 = null;
    private Button tv_add4 = null;
    private TextView tv_time4 = null;
    private Button tv_del5 = null;
    private Button tv_add5 = null;
    private TextView tv_time5 = null;
    private TextView tv_time6 = null;
    private TextView tv_time7 = null;

    /**
     * In-memory copies of the saved settings; Init replaces these starting values, and time2 to
     * time5 default to 10 there rather than 1.
     */
    int autostartsensitivty = 50;
    int speedunits = 0;
    int time1 = 1;
    int time2 = 1;
    int time3 = 1;
    int time4 = 1;
    int time5 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        Window wm = AccelerationSettings.this.getWindow();
        wm.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is set only after the window feature request, because Android requires
        // feature requests before content is set; GetID then needs this inflated layout.
        setContentView(R.layout.activity_acceleration_settting);
        GetID();
        Init();
    }

    /**
     * Casts each view by id, so a layout whose views have other types or are missing fails here or
     * later in Init.
     */
    void GetID()
    {
        bt_speedsettingscancel = (ImageButton) findViewById(R.id.bt_speedsettingscancel);
        sk_speed_sensitivity = (SeekBar) findViewById(R.id.sk_speed_sensitivity);
        rb_speedmph = (RadioButton) findViewById(R.id.rb_speedmph);
        rb_speedkmh = (RadioButton) findViewById(R.id.rb_speedkmh);
        tv_del1 = (Button) findViewById(R.id.tv_del1);
        tv_add1 = (Button) findViewById(R.id.tv_add1);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_del2 = (Button) findViewById(R.id.tv_del2);
        tv_add2 = (Button) findViewById(R.id.tv_add2);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        tv_del3 = (Button) findViewById(R.id.tv_del3);
        tv_add3 = (Button) findViewById(R.id.tv_add3);
        tv_time3 = (TextView) findViewById(R.id.tv_time3);
        tv_del4 = (Button) findViewById(R.id.tv_del4);
        tv_add4 = (Button) findViewById(R.id.tv_add4);
        tv_time4 = (TextView) findViewById(R.id.tv_time4);
        tv_del5 = (Button) findViewById(R.id.tv_del5);
        tv_add5 = (Button) findViewById(R.id.tv_add5);
        tv_time5 = (TextView) findViewById(R.id.tv_time5);
        tv_time6 = (TextView) findViewById(R.id.tv_time6);
        tv_time7 = (TextView) findViewById(R.id.tv_time7);
    }

    /**
     * Wires the clicks, sizes the controls relative to the screen, then loads saved values and
     * shows them; it assumes GetID has already filled every view field.
     */
    void Init()
    {
        bt_speedsettingscancel.setOnClickListener(this);
        rb_speedmph.setOnClickListener(this);
        rb_speedkmh.setOnClickListener(this);
        tv_del1.setOnClickListener(this);
        tv_add1.setOnClickListener(this);
        tv_del2.setOnClickListener(this);
        tv_add2.setOnClickListener(this);
        tv_del3.setOnClickListener(this);
        tv_add3.setOnClickListener(this);
        tv_del4.setOnClickListener(this);
        tv_add4.setOnClickListener(this);
        tv_del5.setOnClickListener(this);
        tv_add5.setOnClickListener(this);

        // Square size for every +/- button is 4% of screen height, truncated; for example, a 1920
        // px height gives 76.8, so 76 px.
        int difASSize = (int) (mainapp.getScreenheight() * 0.04f);

        // The layout params are changed in place during onCreate, before the first layout pass, so
        // the views are first measured with these sizes.
        ViewGroup.LayoutParams params_del1 = tv_del1.getLayoutParams();
        params_del1.width = difASSize;
        params_del1.height = difASSize;
        ViewGroup.LayoutParams params_del2 = tv_del2.getLayoutParams();
        params_del2.width = difASSize;
        params_del2.height = difASSize;
        ViewGroup.LayoutParams params_del3 = tv_del3.getLayoutParams();
        params_del3.width = difASSize;
        params_del3.height = difASSize;
        ViewGroup.LayoutParams params_del4 = tv_del4.getLayoutParams();
        params_del4.width = difASSize;
        params_del4.height = difASSize;
        ViewGroup.LayoutParams params_del5 = tv_del5.getLayoutParams();
        params_del5.width = difASSize;
        params_del5.height = difASSize;
        ViewGroup.LayoutParams params_add1 = tv_add1.getLayoutParams();
        params_add1.width = difASSize;
        params_add1.height = difASSize;
        ViewGroup.LayoutParams params_add2 = tv_add2.getLayoutParams();
        params_add2.width = difASSize;
        params_add2.height = difASSize;
        ViewGroup.LayoutParams params_add3 = tv_add3.getLayoutParams();
        params_add3.width = difASSize;
        params_add3.height = difASSize;
        ViewGroup.LayoutParams params_add4 = tv_add4.getLayoutParams();
        params_add4.width = difASSize;
        params_add4.height = difASSize;
        ViewGroup.LayoutParams params_add5 = tv_add5.getLayoutParams();
        params_add5.width = difASSize;
        params_add5.height = difASSize;

        // tv_time2 gets 60% of screen width and the other labels 35%; label height is 1.1 × the
        // button size. For example, width 1080 gives 648 and 378, and button 76 gives height 83.
        int difTimeSize1 = (int) (mainapp.getScreenwidth() * 0.6f);
        int difTimeSize2 = (int) (mainapp.getScreenwidth() * 0.35f);
        int difTimeSizeHeight = (int) (difASSize * 1.1f);

        ViewGroup.LayoutParams params_time1 = tv_time1.getLayoutParams();
        params_time1.width = difTimeSize2;
        params_time1.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time2 = tv_time2.getLayoutParams();
        params_time2.width = difTimeSize1;
        params_time2.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time3 = tv_time3.getLayoutParams();
        params_time3.width = difTimeSize2;
        params_time3.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time4 = tv_time4.getLayoutParams();
        params_time4.width = difTimeSize2;
        params_time4.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time5 = tv_time5.getLayoutParams();
        params_time5.width = difTimeSize2;
        params_time5.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time6 = tv_time6.getLayoutParams();
        params_time6.width = difTimeSize2;
        params_time6.height = difTimeSizeHeight;
        ViewGroup.LayoutParams params_time7 = tv_time7.getLayoutParams();
        params_time7.width = difTimeSize2;
        params_time7.height = difTimeSizeHeight;

        // Only onStopTrackingTouch acts, so the sensitivity is saved once when the finger lifts,
        // not on every step; the empty onProgressChanged also keeps the setProgress call below
        // from saving anything.
        sk_speed_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //保存自动开始的灵敏度
                autostartsensitivty = seekBar.getProgress();
                dataSaveAndGet.SaveintData("CiroShock","autostartsensitivity",autostartsensitivty);
            }
        });

        // Defaults when nothing is saved: sensitivity 50, units 0 (mph), time1 1 second, and time2
        // to time5 10 tenths.
        autostartsensitivty = dataSaveAndGet.GetintData("CiroShock","autostartsensitivity",50);
        speedunits = dataSaveAndGet.GetintData("CiroShock","SpeedUnits",0);
        time1 = dataSaveAndGet.GetintData("CiroShock","time1",1);
        time2 = dataSaveAndGet.GetintData("CiroShock","time2",10);
        time3 = dataSaveAndGet.GetintData("CiroShock","time3",10);
        time4 = dataSaveAndGet.GetintData("CiroShock","time4",10);
        time5 = dataSaveAndGet.GetintData("CiroShock","time5",10);
        //初始化状态
        sk_speed_sensitivity.setProgress(autostartsensitivty);
        SpeedUnits(speedunits);
        tv_time1.setText(time1+" seconds");
        // time2 is stored in tenths, so a stored 5 passes 0.5f to the formatter and 10 passes
        // 1.0f.
        tv_time2.setText(Tool.baoliuyiweixiaoshu1(time2/10f)+" seconds");
        tv_time3.setText(Tool.baoliuyiweixiaoshu1(time3/10f)+" seconds");
        tv_time4.setText(Tool.baoliuyiweixiaoshu1(time4/10f)+" seconds");
        tv_time5.setText(Tool.baoliuyiweixiaoshu1(time5/10f)+" seconds");
    }

    //初始化速度单位
    void SpeedUnits(int choose)
    {
        // Both buttons are set each time, so 0 or 1 leaves exactly one checked whatever state they
        // had before.
        if (choose ==0){
            rb_speedmph.setChecked(true);
            rb_speedkmh.setChecked(false);
        }
        else if (choose ==1)
        {
            rb_speedmph.setChecked(false);
            rb_speedkmh.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed here fall through and do nothing.
        if (view.getId() == R.id.bt_speedsettingscancel)
        {
            // The pause runs on a new thread, so the main thread is not blocked for 50 ms between
            // sending the broadcast and finishing; if the thread is interrupted, the trace is
            // printed and the screen stays open.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RefleshData();
                        Thread.sleep(50);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else if (view.getId() == R.id.rb_speedmph)
        {
            // A unit click updates the field, re-syncs both radio buttons and persists the choice
            // at once.
            speedunits = 0;
            SpeedUnits(speedunits);
            dataSaveAndGet.SaveintData("CiroShock","SpeedUnits",speedunits);
        }
        else if (view.getId() == R.id.rb_speedkmh)
        {
            speedunits = 1;
            SpeedUnits(speedunits);
            dataSaveAndGet.SaveintData("CiroShock","SpeedUnits",speedunits);
        }
        else if (view.getId() == R.id.tv_del1)
        {
            // time1 moves by 1 within 1 to 30; a click at a limit, such as + at 30, changes
            // nothing and saves nothing.
            if (time1 > 1) {
                time1 = time1 - 1;
                dataSaveAndGet.SaveintData("CiroShock","time1",time1);
                tv_time1.setText(time1+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_add1)
        {
            if (time1 < 30) {
                time1 = time1 + 1;
                dataSaveAndGet.SaveintData("CiroShock","time1",time1);
                tv_time1.setText(time1+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_del2)
        {
            // time2 to time5 move by one tenth within 1 to 10, i.e. 0.1 to 1.0 seconds; for
            // example, 3 with - becomes 2 and shows from 0.2f.
            if (time2 > 1) {
                time2 = time2 - 1;
                dataSaveAndGet.SaveintData("CiroShock","time2",time2);
                tv_time2.setText(Tool.baoliuyiweixiaoshu1(time2/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_add2)
        {
            if (time2 < 10) {
                time2 = time2 + 1;
                dataSaveAndGet.SaveintData("CiroShock","time2",time2);
                tv_time2.setText(Tool.baoliuyiweixiaoshu1(time2/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_del3)
        {
            // Same 1 to 10 tenths rule as time2, with the value saved before the label is redrawn.
            if (time3 > 1) {
                time3 = time3 - 1;
                dataSaveAndGet.SaveintData("CiroShock","time3",time3);
                tv_time3.setText(Tool.baoliuyiweixiaoshu1(time3/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_add3)
        {
            if (time3 < 10) {
                time3 = time3 + 1;
                dataSaveAndGet.SaveintData("CiroShock","time3",time3);
                tv_time3.setText(Tool.baoliuyiweixiaoshu1(time3/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_del4)
        {
            // Same bounded step for time4; at 1, the - click is ignored.
            if (time4 > 1) {
                time4 = time4 - 1;
                dataSaveAndGet.SaveintData("CiroShock","time4",time4);
                tv_time4.setText(Tool.baoliuyiweixiaoshu1(time4/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_add4)
        {
            if (time4 < 10) {
                time4 = time4 + 1;
                dataSaveAndGet.SaveintData("CiroShock","time4",time4);
                tv_time4.setText(Tool.baoliuyiweixiaoshu1(time4/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_del5)
        {
            // Same bounded step for time5; at 10, the + click is ignored.
            if (time5 > 1) {
                time5 = time5 - 1;
                dataSaveAndGet.SaveintData("CiroShock","time5",time5);
                tv_time5.setText(Tool.baoliuyiweixiaoshu1(time5/10f)+" seconds");
            }
        }
        else if (view.getId() == R.id.tv_add5)
        {
            if (time5 < 10) {
                time5 = time5 + 1;
                dataSaveAndGet.SaveintData("CiroShock","time5",time5);
                tv_time5.setText(Tool.baoliuyiweixiaoshu1(time5/10f)+" seconds");
            }
        }
    }

    void RefleshData()
    {
        //触发一些数据的刷新
        broadcastUpdate("FromSpeedSetting");
    }

    private void broadcastUpdate(String Action) {
        // The intent carries only the action string and no extras, so receivers must reload
        // whatever they need from the saved settings.
        final Intent intent = new Intent(Action);
        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process.
        LocalBroadcastManager.getInstance(AccelerationSettings.this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back closes the screen only through the same
        // broadcast, pause and finish path as the close button.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RefleshData();
                    Thread.sleep(50);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
