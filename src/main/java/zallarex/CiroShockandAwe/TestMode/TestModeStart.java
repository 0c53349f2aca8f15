/*
 * Runs an interactive light test for up to three RGB channels over a Bluetooth UART link, one step
 * at a time. A background thread polls every 100 ms and, when the pending step number has moved
 * on, sends that step's command and opens a yes/no dialog on the UI thread. The user's answer
 * triggers a current read, and the broadcast receiver rebuilds the reply frame and passes it to
 * CheckCurent. CheckCurent records the reading, picks the next enabled step and, after the last
 * one, shows an overall verdict and sends a per-channel fault flag. The step counters, stop flag
 * and timeout counter are shared between the polling thread and the UI callbacks.
 */
package zallarex.CiroShockandAwe.TestMode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

/**
 * Screen that steps through up to ten test items: item 1 is all lights off, and items 2–10 are
 * red, green and blue for channels 1, 2 and 3 in that order. Each item's state is kept in
 * allresult at index item - 1.
 */
public class TestModeStart extends Activity implements View.OnClickListener
{
    /**
     * Application singleton that supplies the connection state, the write service, the screen
     * height and the isintestmode flag.
     */
    myaplication mainapp = myaplication.getInstance();

    /**
     * Number of bytes currently buffered in databyte for the frame being assembled; the receiver
     * resets it to 0 after each complete or rejected frame.
     */
    private int datalength;

    /**
     * Preferences helper, read once in InitView to get the channel selection.
     */
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(this);

    /**
     * Per-item pass/fail icons for items 1–10, hidden by Retest and shown by SetTestItemResult.
     */
    private ImageView iv_result1 = null;
    private ImageView iv_result2 = null;
    private ImageView iv_result3 = null;
    private ImageView iv_result4 = null;
    private ImageView iv_result5 = null;
    private ImageView iv_result6 = null;
    private ImageView iv_result7 = null;
    private ImageView iv_result8 = null;
    private ImageView iv_result9 = null;
    private ImageView iv_result10 = null;
    private ImageView iv_testmodestart = null;
    private TextView tv_testmodestartresult = null;
    private Button bt_testmode_startretest = null;
    private Button bt_testmode_startfinish = null;
    /**
     * Per-item current readouts for items 1–10, filled in by DisplayCurrentValue with the value
     * and a severity colour.
     */
    private TextView tv_testmodestart_current1 = null;
    private TextView tv_testmodestart_current2 = null;
    private TextView tv_testmodestart_current3 = null;
    private TextView tv_testmodestart_current4 = null;
    private TextView tv_testmodestart_current5 = null;
    private TextView tv_testmodestart_current6 = null;
    private TextView tv_testmodestart_current7 = null;
    private TextView tv_testmodestart_current8 = null;
    private TextView tv_testmodestart_current9 = null;
    private TextView tv_testmodestart_current10 = null;
    /**
     * Step labels: "all" is item 1 and chNcolor are items 2–10. DisplayCurrentTestItem highlights
     * the active one.
     */
    private TextView tv_testmodestart_all = null;
    private TextView tv_testmodestart_ch1red = null;
    private TextView tv_testmodestart_ch1green = null;
    private TextView tv_testmodestart_ch1blue = null;
    private TextView tv_testmodestart_ch2red = null;
    private TextView tv_testmodestart_ch2green = null;
    private TextView tv_testmodestart_ch2blue = null;
    private TextView tv_testmodestart_ch3red = null;
    private TextView tv_testmodestart_ch3green = null;
    private TextView tv_testmodestart_ch3blue = null;


    /**
     * Keeps the polling thread looping; cleared on quit, on destroy and after the last item so the
     * thread ends.
     */
    private boolean testthreadflag = true;


    /**
     * Item the test should run next (1–10). CheckCurent advances it, and the polling thread acts
     * on the change.
     */
    private int testwitchitem = 1;
    /**
     * Item whose command was last sent and whose reply CheckCurent records; 0 means none yet, so
     * the first poll always differs from testwitchitem.
     */
    private int currenttestwitchitem = 0;

    /**
     * Always ten entries after Retest, one per item, indexed by item - 1.
     */
    private List<TestItemResult> allresult = new ArrayList<TestItemResult>();

    /**
     * Receive buffer for one incoming frame; writes wrap to index 0 once 100 bytes are reached.
     */
    private int[] databyte = new int[100];

    /**
     * Countdown in 100 ms polling ticks for a current reply. It is set to 30 when a read is
     * requested and cleared by CheckCurent; when it reaches 1, the "unable to communicate" dialog
     * opens.
     */
    private int getcurrenttimeoutcount = 0;


    /**
     * Channel-enable bitmask: bit 0x01 is channel 1, 0x02 is channel 2 and 0x04 is channel 3. The
     * default 0x07 enables all three.
     */
    int testmodech = 0x07;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before InitView, because InitView reads them and Retest starts
        // the test right away.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_testmodestart);

        Tool.InitStatus(TestModeStart.this);

        GetID();
        // The receiver is registered after the test has already started, so replies to the first
        // read must arrive after onCreate returns.
        InitView();
        //设置广播信息过滤
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Binds every view field; it must run before any method that touches them.
     */
    void GetID()
    {
        iv_result1 = (ImageView)findViewById(R.id.iv_result1);
        iv_result2 = (ImageView)findViewById(R.id.iv_result2);
        iv_result3 = (ImageView)findViewById(R.id.iv_result3);
        iv_result4 = (ImageView)findViewById(R.id.iv_result4);
        iv_result5 = (ImageView)findViewById(R.id.iv_result5);
        iv_result6 = (ImageView)findViewById(R.id.iv_result6);
        iv_result7 = (ImageView)findViewById(R.id.iv_result7);
        iv_result8 = (ImageView)findViewById(R.id.iv_result8);
        iv_result9 = (ImageView)findViewById(R.id.iv_result9);
        iv_result10 = (ImageView)findViewById(R.id.iv_result10);
        iv_testmodestart = (ImageView)findViewById(R.id.iv_testmodestart);
        tv_testmodestartresult = (TextView)findViewById(R.id.tv_testmodestartresult);
        bt_testmode_startretest = (Button)findViewById(R.id.bt_testmode_startretest);
        bt_testmode_startfinish = (Button)findViewById(R.id.bt_testmode_startfinish);

        tv_testmodestart_current1 = (TextView)findViewById(R.id.tv_testmodestart_current1);
        tv_testmodestart_current2 = (TextView)findViewById(R.id.tv_testmodestart_current2);
        tv_testmodestart_current3 = (TextView)findViewById(R.id.tv_testmodestart_current3);
        tv_testmodestart_current4 = (TextView)findViewById(R.id.tv_testmodestart_current4);
        tv_testmodestart_current5 = (TextView)findViewById(R.id.tv_testmodestart_current5);
        tv_testmodestart_current6 = (TextView)findViewById(R.id.tv_testmodestart_current6);
        tv_testmodestart_current7 = (TextView)findViewById(R.id.tv_testmodestart_current7);
        tv_testmodestart_current8 = (TextView)findViewById(R.id.tv_testmodestart_current8);
        tv_testmodestart_current9 = (TextView)findViewById(R.id.tv_testmodestart_current9);
        tv_testmodestart_current10 = (TextView)findViewById(R.id.tv_testmodestart_current10);
        tv_testmodestart_all =  (TextView)findViewById(R.id.tv_testmodestart_all);
        tv_testmodestart_ch1red =  (TextView)findViewById(R.id.tv_testmodestart_ch1red);
        tv_testmodestart_ch1green =  (TextView)findViewById(R.id.tv_testmodestart_ch1green);
        tv_testmodestart_ch1blue =  (TextView)findViewById(R.id.tv_testmodestart_ch1blue);
        tv_testmodestart_ch2red =  (TextView)findViewById(R.id.tv_testmodestart_ch2red);
        tv_testmodestart_ch2green =  (TextView)findViewById(R.id.tv_testmodestart_ch2green);
        tv_testmodestart_ch2blue =  (TextView)findViewById(R.id.tv_testmodestart_ch2blue);
        tv_testmodestart_ch3red =  (TextView)findViewById(R.id.tv_testmodestart_ch3red);
        tv_testmodestart_ch3green =  (TextView)findViewById(R.id.tv_testmodestart_ch3green);
        tv_testmodestart_ch3blue =  (TextView)findViewById(R.id.tv_testmodestart_ch3blue);
    }

    /**
     * Loads the saved channel mask, greys out disabled channels, then starts the first test run.
     */
    void InitView()
    {

        // Falls back to 0x07 (all three channels) when nothing is stored under this key.
        testmodech = dataSaveAndGet.GetintData("CiroShock","TestModeChannelSelect",0x07);
        bt_testmode_startretest.setOnClickListener(this);
        bt_testmode_startfinish.setOnClickListener(this);
        SetTestItem(testmodech);
        Retest();
    }

    /**
     * Resets every enabled channel label and the "all" label to opaque black, then colours only
     * the active item teal. Labels of disabled channels keep the translucent grey set by
     * SetTestItem. An item outside 1–10, such as 0, leaves nothing highlighted.
     */
    void DisplayCurrentTestItem(int currenttestwitchitem)
    {
        tv_testmodestart_all.setTextColor(0xff000000);
        if((testmodech & 0x01) == 1)
        {
            tv_testmodestart_ch1red.setTextColor(0xff000000);
            tv_testmodestart_ch1green.setTextColor(0xff000000);
            tv_testmodestart_ch1blue.setTextColor(0xff000000);
        }
        if((testmodech & 0x02) == 2)
        {
            tv_testmodestart_ch2red.setTextColor(0xff000000);
            tv_testmodestart_ch2green.setTextColor(0xff000000);
            tv_testmodestart_ch2blue.setTextColor(0xff000000);
        }
        if((testmodech & 0x04) == 4)
        {
            tv_testmodestart_ch3red.setTextColor(0xff000000);
            tv_testmodestart_ch3green.setTextColor(0xff000000);
            tv_testmodestart_ch3blue.setTextColor(0xff000000);
        }
        // Item numbers map to labels in the same order as allresult: 1 is all, 2–4 are ch1 R/G/B,
        // 5–7 are ch2 and 8–10 are ch3.
        switch (currenttestwitchitem) {
            case 1:
                tv_testmodestart_all.setTextColor(0xff009688);
                break;
            case 2:
                tv_testmodestart_ch1red.setTextColor(0xff009688);
                break;
            case 3:
                tv_testmodestart_ch1green.setTextColor(0xff009688);
                break;
            case 4:
                tv_testmodestart_ch1blue.setTextColor(0xff009688);
                break;
            case 5:
                tv_testmodestart_ch2red.setTextColor(0xff009688);
                break;
            case 6:
                tv_testmodestart_ch2green.setTextColor(0xff009688);
                break;
            case 7:
                tv_testmodestart_ch2blue.setTextColor(0xff009688);
                break;
            case 8:
                tv_testmodestart_ch3red.setTextColor(0xff009688);
                break;
            case 9:
                tv_testmodestart_ch3green.setTextColor(0xff009688);
                break;
            case 10:
                tv_testmodestart_ch3blue.setTextColor(0xff009688);
                break;
        }
    }

    /**
     * Shows each channel's three labels in black when its bit is set in the mask and in
     * translucent grey (alpha 0x50) when it is not. For example, mask 0x05 leaves channel 2 grey.
     */
    void SetTestItem(int testmodech)
    {
        if((testmodech & 0x01) == 1)
        {
            tv_testmodestart_ch1red.setTextColor(0xff000000);
            tv_testmodestart_ch1green.setTextColor(0xff000000);
            tv_testmodestart_ch1blue.setTextColor(0xff000000);
        }
        else
        {
            tv_testmodestart_ch1red.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch1green.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch1blue.setTextColor(0x50a0a0a0);
        }
        if((testmodech & 0x02) == 2)
        {
            tv_testmodestart_ch2red.setTextColor(0xff000000);
            tv_testmodestart_ch2green.setTextColor(0xff000000);
            tv_testmodestart_ch2blue.setTextColor(0xff000000);
        }
        else
        {
            tv_testmodestart_ch2red.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch2green.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch2blue.setTextColor(0x50a0a0a0);
        }
        if((testmodech & 0x04) == 4)
        {
            tv_testmodestart_ch3red.setTextColor(0xff000000);
            tv_testmodestart_ch3green.setTextColor(0xff000000);
            tv_testmodestart_ch3blue.setTextColor(0xff000000);
        }
        else
        {
            tv_testmodestart_ch3red.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch3green.setTextColor(0x50a0a0a0);
            tv_testmodestart_ch3blue.setTextColor(0x50a0a0a0);
        }
    }


    /**
     * Asks the user to confirm what they see for one item. The answer is stored in allresult, and
     * a current read is requested for every answer except quit.
     */
    void OpenTipDialog(int testitem)
    {
        String message = "";
        switch (testitem)
        {
            case 1:
                message = "Are all lights off?";
                break;
            case 2:
                message = "Is the red light on in channel 1?";
                break;
            case 3:
                message = "Is the green light on in channel 1?";
                break;
            case 4:
                message = "Is the blue light on in channel 1?";
                break;
            case 5:
                message = "Is the red light on in channel 2?";
                break;
            case 6:
                message = "Is the green light on in channel 2?";
                break;
            case 7:
                message = "Is the blue light on in channel 2?";
                break;
            case 8:
                message = "Is the red light on in channel 3?";
                break;
            case 9:
                message = "Is the green light on in channel 3?";
                break;
            case 10:
                message = "Is the blue light on in channel 3?";
                break;
        }
        // The NO/YES labels are passed in that order; the callback receives them as buttons 1 and
        // 2.
        final TestModeTipDialog tipdialog = new TestModeTipDialog(this,message,"NO","YES",testitem);
        WindowManager.LayoutParams lp = tipdialog.getWindow().getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.h280dp);
        lp.height = (int) getResources().getDimension(R.dimen.h180dp);
        lp.x = 0;
        // Places the dialog at 80% of the gap between the screen middle and half the dialog
        // height. For example, with a 1920 px screen and a 540 px dialog this gives (960 - 270) *
        // 0.8 = 552.
        lp.y = (int)((mainapp.getScreenheight() / 2f - 1f * lp.height / 2f) * 0.8f);
        lp.dimAmount = 0.1f;

        tipdialog.SetOnDialogBackListenter(new TestModeTipDialog.OnDialogBackListenter() {

            @Override
            public void OnDialogBack(int button, int testitem) {
                // 3: dialog quit, 1: "NO" clicked, 2: "YES" clicked
                if (button == 3) {
                    // Stopping the thread first prevents it from sending another step while the
                    // activity closes.
                    testthreadflag = false;
                    QuitOut();
                    return;

                } else if (button == 1) {

                    // A "NO" shows the error icon at once and stores a user-facing message;
                    // CheckCurent may later overwrite that message with a current fault.
                    SetTestItemResult(testitem, false);
                    allresult.get(testitem - 1).userresult = false;
                    allresult.get(testitem - 1).errormessage = GetUserClickNoMessage(testitem);
                }else if(button == 2)
                {
                    allresult.get(testitem - 1).userresult = true;
                }
                // Both answers lead to a current read; the reply, through CheckCurent, is what
                // advances the test to the next item.
                SendGetCurentCommand();
            }
        });
        // Touching outside is disabled, so the test can only move on through a button.
        tipdialog.setCanceledOnTouchOutside(false);
        tipdialog.getWindow().setAttributes(lp);
        tipdialog.show();

    }

    /**
     * Shows the stored fault text for an item; an empty message means no fault was recorded, and
     * nothing is shown.
     */
    void OpenErrorDialog(int testitem)
    {
        String message = allresult.get(testitem - 1).errormessage;
        if(message.equals(""))
            return;
        final TestModeErrorDialog tipdialog = new TestModeErrorDialog(this,message);
        WindowManager.LayoutParams lp = tipdialog.getWindow().getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.h280dp);
        lp.height = (int) getResources().getDimension(R.dimen.h180dp);
        lp.x = 0;
        lp.y = 0;
        lp.dimAmount = 0.1f;
        tipdialog.SetOnDialogBackListenter(new TestModeErrorDialog.OnDialogBackListenter() {

            @Override
            public void OnDialogBack() {

            }
        });
        tipdialog.getWindow().setAttributes(lp);
        tipdialog.setCanceledOnTouchOutside(true);
        tipdialog.show();
    }

    /**
     * Ends test mode: it clears the global flag, sends the end-of-test command, waits 200 ms so
     * the write can go out, then closes the screen.
     */
    void QuitOut()
    {
        mainapp.isintestmode = false;
        // Wrapped in runOnUiThread because callers include dialog callbacks and the polling
        // thread's timeout path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sendouttestmode();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TestModeStart.this.finish();
            }
        });
    }

    /**
     * Fatal-error dialog for a read timeout or a lost connection; closing it always leaves test
     * mode through QuitOut.
     */
    void OpenNoGetCurrentTipDialog(String message)
    {

        final TestModeErrorDialog tipdialog = new TestModeErrorDialog(this,message);
        WindowManager.LayoutParams lp = tipdialog.getWindow().getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.h280dp);
        lp.height = (int) getResources().getDimension(R.dimen.h180dp);
        lp.x = 0;
        lp.y = 0;
        lp.dimAmount = 0.1f;
        tipdialog.SetOnDialogBackListenter(new TestModeErrorDialog.OnDialogBackListenter() {

            @Override
            public void OnDialogBack() {
                QuitOut();
            }
        });
        tipdialog.getWindow().setAttributes(lp);
        tipdialog.setCanceledOnTouchOutside(true);
        tipdialog.show();
    }

    /**
     * Starts a full run from item 1: it rebuilds all ten results, marks items of disabled channels
     * as skipped, hides every result and readout, then starts the polling thread.
     */
    void Retest()
    {
        // Sets the global test-mode flag again, since a retest follows QuitOut-free completion and
        // the flag must be true for the whole run.
        mainapp.isintestmode = true;
        // Clearing before refilling keeps exactly ten entries, which every index-based lookup
        // relies on.
        allresult.clear();
        for(int i = 0;i < 10;i++)
        {
            TestItemResult testitemresult = new TestItemResult();
            testitemresult.electriccurrent = 0;
            testitemresult.currentresult = 0;
            testitemresult.userresult = false;
            testitemresult.errormessage = "";
            testitemresult.isneedtest = true;
            allresult.add(testitemresult);
        }
        // Index 0, the all-off item, is never skipped. With mask 0x00 only item 1 runs.
        if((testmodech & 0x01) == 0)
        {
            allresult.get(1).isneedtest = false;
            allresult.get(2).isneedtest = false;
            allresult.get(3).isneedtest = false;
        }
        if((testmodech & 0x02) == 0)
        {
            allresult.get(4).isneedtest = false;
            allresult.get(5).isneedtest = false;
            allresult.get(6).isneedtest = false;
        }
        if((testmodech & 0x04) == 0)
        {
            allresult.get(7).isneedtest = false;
            allresult.get(8).isneedtest = false;
            allresult.get(9).isneedtest = false;
        }
        // Result icons, the overall verdict and both buttons stay hidden until SetTestResult shows
        // them at the end.
        iv_result1.setVisibility(View.INVISIBLE);
        iv_result2.setVisibility(View.INVISIBLE);
        iv_result3.setVisibility(View.INVISIBLE);
        iv_result4.setVisibility(View.INVISIBLE);
        iv_result5.setVisibility(View.INVISIBLE);
        iv_result6.setVisibility(View.INVISIBLE);
        iv_result7.setVisibility(View.INVISIBLE);
        iv_result8.setVisibility(View.INVISIBLE);
        iv_result9.setVisibility(View.INVISIBLE);
        iv_result10.setVisibility(View.INVISIBLE);
        iv_testmodestart.setVisibility(View.INVISIBLE);
        tv_testmodestartresult.setVisibility(View.INVISIBLE);
        bt_testmode_startretest.setVisibility(View.INVISIBLE);
        bt_testmode_startfinish.setVisibility(View.INVISIBLE);

        tv_testmodestart_current1.setVisibility(View.INVISIBLE);
        tv_testmodestart_current2.setVisibility(View.INVISIBLE);
        tv_testmodestart_current3.setVisibility(View.INVISIBLE);
        tv_testmodestart_current4.setVisibility(View.INVISIBLE);
        tv_testmodestart_current5.setVisibility(View.INVISIBLE);
        tv_testmodestart_current6.setVisibility(View.INVISIBLE);
        tv_testmodestart_current7.setVisibility(View.INVISIBLE);
        tv_testmodestart_current8.setVisibility(View.INVISIBLE);
        tv_testmodestart_current9.setVisibility(View.INVISIBLE);
        tv_testmodestart_current10.setVisibility(View.INVISIBLE);

        //开始循环发送命令
        StartTestThread();
    }

    /**
     * Sets one item's icon to ok or error and makes it visible; item numbers outside 1–10 do
     * nothing.
     */
    void SetTestItemResult(int item,boolean result)
    {
        switch (item) {
            case 1:
                if (result)
                    iv_result1.setImageResource(R.drawable.ok);
                else
                    iv_result1.setImageResource(R.drawable.error);
                iv_result1.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (result)
                    iv_result2.setImageResource(R.drawable.ok);
                else
                    iv_result2.setImageResource(R.drawable.error);
                iv_result2.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (result)
                    iv_result3.setImageResource(R.drawable.ok);
                else
                    iv_result3.setImageResource(R.drawable.error);
                iv_result3.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (result)
                    iv_result4.setImageResource(R.drawable.ok);
                else
                    iv_result4.setImageResource(R.drawable.error);
                iv_result4.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (result)
                    iv_result5.setImageResource(R.drawable.ok);
                else
                    iv_result5.setImageResource(R.drawable.error);
                iv_result5.setVisibility(View.VISIBLE);
                break;
            case 6:
                if (result)
                    iv_result6.setImageResource(R.drawable.ok);
                else
                    iv_result6.setImageResource(R.drawable.error);
                iv_result6.setVisibility(View.VISIBLE);
                break;
            case 7:
                if (result)
                    iv_result7.setImageResource(R.drawable.ok);
                else
                    iv_result7.setImageResource(R.drawable.error);
                iv_result7.setVisibility(View.VISIBLE);
                break;
            case 8:
                if (result)
                    iv_result8.setImageResource(R.drawable.ok);
                else
                    iv_result8.setImageResource(R.drawable.error);
                iv_result8.setVisibility(View.VISIBLE);
                break;
            case 9:
                if (result)
                    iv_result9.setImageResource(R.drawable.ok);
                else
                    iv_result9.setImageResource(R.drawable.error);
                iv_result9.setVisibility(View.VISIBLE);
                break;
            case 10:
                if (result)
                    iv_result10.setImageResource(R.drawable.ok);
                else
                    iv_result10.setImageResource(R.drawable.error);
                iv_result10.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Overall verdict. Item 1 fails only on a "NO" answer, and its currentresult is not checked
     * here. Items 2–10 fail on "NO" or on any current fault. Skipped items are ignored. With no
     * failure, the summed channel current decides between warning and ok.
     */
    void SetTestResult()
    {
        boolean neederror = false;
        for(int i = 0;i < 10;i ++)
        {
            if(i == 0)
            {
                if(allresult.get(i).isneedtest)
                {
                    if(allresult.get(i).userresult == false)
                    {
                        neederror = true;
                        break;
                    }
                }
            }
            else
            {
                if(allresult.get(i).isneedtest)
                {
                    // currentresult values 1, 2 and 3 (too high, shorted, too low) all count as
                    // failures.
                    if(allresult.get(i).userresult == false || allresult.get(i).currentresult > 0)
                    {
                        neederror = true;
                        break;
                    }
                }
            }
        }
        if(neederror)
        {
            iv_testmodestart.setImageResource(R.drawable.result_error);
            tv_testmodestartresult.setText("Functional Anomaly!");
        }else
        {
            // Reached only when every tested item passed, so the warning is about total load
            // rather than a single light.
            if(CheckAllCurrentIsOver())
            {
                iv_testmodestart.setImageResource(R.drawable.result_warn);
                tv_testmodestartresult.setText("Warning，too many lights!");
            }
            else {
                iv_testmodestart.setImageResource(R.drawable.result_ok);
                tv_testmodestartresult.setText("All functions are normal!");
            }
        }
        iv_testmodestart.setVisibility(View.VISIBLE);
        tv_testmodestartresult.setVisibility(View.VISIBLE);
        bt_testmode_startfinish.setVisibility(View.VISIBLE);
        bt_testmode_startretest.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the step counters before the thread starts, so its first check sees current 0 against
     * next 1 and sends item 1.
     */
    void StartTestThread()
    {
        testthreadflag = true;
        testwitchitem = 1;
        currenttestwitchitem = 0;
        // Ticks every 100 ms and handles two things: sending a new step about every 1.1 s, and
        // counting down the reply timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int c = 0;
                while (testthreadflag) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    c++;
                    // Step changes are checked only when c exceeds 10, that is on every 11th tick,
                    // about 1.1 s apart. This sets the delay between a reply and the next step's
                    // command.
                    if(c > 10) {
                        c = 0;
                        // A step is sent only once per change of testwitchitem; until CheckCurent
                        // advances it, this branch stays idle while the dialog is open.
                        if (currenttestwitchitem != testwitchitem) {
                            currenttestwitchitem = testwitchitem;
                            SendTestItemCommand(currenttestwitchitem);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayCurrentTestItem(currenttestwitchitem);
                                    OpenTipDialog(currenttestwitchitem);
                                }
                            });
                        }
                    }
                    // Counts down from 30 after a read request. Starting at 30, it reaches 1 after
                    // 29 ticks (about 2.9 s), opens the dialog once, then stops at 0.
                    if(getcurrenttimeoutcount > 0)
                    {
                        getcurrenttimeoutcount --;
                        if(getcurrenttimeoutcount == 1)
                        {
                            //超时，弹出窗口
                            Log.d("TestModeStart","超时!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OpenNoGetCurrentTipDialog("Unable to communicate with controller!");
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Finish leaves test mode; Retest only becomes visible after a run ends, and it starts a new
     * one.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bt_testmode_startfinish)
        {
            QuitOut();
        }else if(v.getId() == R.id.bt_testmode_startretest)
        {
            Retest();
        }
    }

    /**
     * Builds the 7-byte test-mode frame: fixed start bytes 0x5A 0xA5, the command at index 2, 0x02
     * at index 3, the step code at index 4, index 5 left at 0, and 0xEF at the end.
     */
    private void SendTestItemCommand(int sel) {
        byte[] data = { 0x5A, (byte) 0xA5, 0x00, 0x02, 0x00, 0x00, (byte) 0xEF };
        // Nothing is written unless the link is in the connected state and the application allows
        // data transfer; the step then has no command on the wire.
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED
                && mainapp.iscantranslatedata()) {
            data[2] = Tool.GetByte(BlueToothDefine.Command_test_mode);
            switch (sel) {
                case 1:
                    data[4] = Tool.GetByte(BlueToothDefine.test_all_off);
                    break;
                case 2:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch1_r_on);
                    break;
                case 3:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch1_g_on);
                    break;
                case 4:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch1_b_on);
                    break;
                case 5:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch2_r_on);
                    break;
                case 6:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch2_g_on);
                    break;
                case 7:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch2_b_on);
                    break;
                case 8:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch3_r_on);
                    break;
                case 9:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch3_g_on);
                    break;
                case 10:
                    data[4] = Tool.GetByte(BlueToothDefine.test_ch3_b_on);
                    break;
                // An unknown item keeps index 4 at 0 but still sends the frame.
                default:
                    break;
            }

            if (mainapp.getmService2() != null)
                mainapp.getmService2().writeRXCharacteristic(data);
        }
    }

    /**
     * Sends the end-of-run result frame: the same layout as the step frame, but with index 4 left
     * at 0 and the per-channel fault flag placed in index 5.
     */
    private void SendOverCommand(int sel) {
        byte[] data = { 0x5A, (byte) 0xA5, 0x00, 0x02, 0x00, 0x00, (byte) 0xEF };
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED
                && mainapp.iscantranslatedata()) {
            data[2] = Tool.GetByte(BlueToothDefine.Command_test_mode);
            data[5] = Tool.GetByte(sel);
            if (mainapp.getmService2() != null)
                mainapp.getmService2().writeRXCharacteristic(data);
        }
    }

    /**
     * Tells the controller test mode is over by putting test_end_def in index 4; it is sent from
     * QuitOut just before the screen closes.
     */
    private void Sendouttestmode() {
        byte[] data = { 0x5A, (byte) 0xA5, 0x00, 0x02, 0x00, 0x00, (byte) 0xEF };
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED
                && mainapp.iscantranslatedata()) {
            data[2] = Tool.GetByte(BlueToothDefine.Command_test_mode);
            data[4] = Tool.GetByte(BlueToothDefine.test_end_def);
            if (mainapp.getmService2() != null)
                mainapp.getmService2().writeRXCharacteristic(data);
        }
    }

    /**
     * Requests a current reading with a 5-byte frame whose index 3 is 0x00.
     */
    private void SendGetCurentCommand() {
        // The timeout is armed before the connection check, so if nothing is written the "unable
        // to communicate" dialog still appears after about 2.9 s.
        getcurrenttimeoutcount = 30;
        byte[] data = { 0x5A, (byte) 0xA5, 0x00, 0x00, (byte) 0xEF };
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED
                && mainapp.iscantranslatedata()) {
            data[2] = Tool.GetByte(BlueToothDefine.Command_readcurent);
            if (mainapp.getmService2() != null)
                mainapp.getmService2().writeRXCharacteristic(data);
        }
    }

    /**
     * Adds up the measured current of the colour items of each enabled channel, leaving item 1
     * out, and reports whether the total exceeds TestModeAllOverCurrent. For example, with mask
     * 0x01 and readings 100, 120 and 90 mA, the total is 310.
     */
    boolean CheckAllCurrentIsOver()
    {
        int allcurrent = 0;
        if((testmodech & 0x01) == 1)
        {
            allcurrent += allresult.get(1).electriccurrent;
            allcurrent += allresult.get(2).electriccurrent;
            allcurrent += allresult.get(3).electriccurrent;
        }
        if((testmodech & 0x02) == 2)
        {
            allcurrent += allresult.get(4).electriccurrent;
            allcurrent += allresult.get(5).electriccurrent;
            allcurrent += allresult.get(6).electriccurrent;
        }
        if((testmodech & 0x04) == 4)
        {
            allcurrent += allresult.get(7).electriccurrent;
            allcurrent += allresult.get(8).electriccurrent;
            allcurrent += allresult.get(9).electriccurrent;
        }
        if(allcurrent > BlueToothDefine.TestModeAllOverCurrent)
            return true;
        else
            return false;
    }

    /**
     * Handles one current reply for currenttestwitchitem: it stores the reading, classifies it,
     * updates the icon and readout, then selects the next enabled item or finishes the run.
     */
    void CheckCurent(int isshort,int current)
    {
        // Cancels the pending timeout so the polling thread does not report a lost link after a
        // reply.
        getcurrenttimeoutcount = 0;
        // Assumes currenttestwitchitem is 1–10. A reply before any step was sent (item 0) would
        // index -1.
        allresult.get(currenttestwitchitem - 1).electriccurrent = current;

        // The short flag takes priority over the current value. The classification codes are 2 for
        // short (red), 1 for over-current (orange) and 3 for too low (orange), while 0 shows the
        // value in grey.
        if(isshort != 0)
        {
            allresult.get(currenttestwitchitem - 1).currentresult = 2;
            allresult.get(currenttestwitchitem - 1).errormessage = GetShortCircuitMessage(currenttestwitchitem);
            DisplayCurrentValue(currenttestwitchitem,current, 0xffff0000);
        }
        else if(current > BlueToothDefine.TestModeOverCurrent)
        {
            // Replaces any message stored by a "NO" answer, so the error dialog shows the current
            // fault instead.
            allresult.get(currenttestwitchitem - 1).currentresult = 1;
            allresult.get(currenttestwitchitem - 1).errormessage = GetCurrentBigMessage(currenttestwitchitem);
            DisplayCurrentValue(currenttestwitchitem, current, 0xffff9800);
        }
        else if(current < 5)
        {
            // Below 5 mA is expected for item 1, when all lights are off, but means a dark light
            // for items 2–10.
            if(currenttestwitchitem > 1)
            {
                allresult.get(currenttestwitchitem - 1).currentresult = 3;
                allresult.get(currenttestwitchitem - 1).errormessage = GetCurrentLittleMessage(currenttestwitchitem);
                DisplayCurrentValue(currenttestwitchitem,current, 0xffff9800);
            }
            else
            {
                allresult.get(currenttestwitchitem - 1).currentresult = 0;
                DisplayCurrentValue(currenttestwitchitem,current, 0x50a0a0a0);
            }
        }
        else
        {
            allresult.get(currenttestwitchitem - 1).currentresult = 0;
            DisplayCurrentValue(currenttestwitchitem,current, 0x50a0a0a0);
        }
        // The item passes only if the user said YES and currentresult is 0.
        if(allresult.get(currenttestwitchitem - 1).userresult == false)
        {
            SetTestItemResult(currenttestwitchitem, false);
        }
        else
        {
            if(allresult.get(currenttestwitchitem - 1).currentresult > 0)
                SetTestItemResult(currenttestwitchitem, false);
            else
                SetTestItemResult(currenttestwitchitem, true);
        }


        //测试开关
        boolean isoverall = false;
        // When item 10 has just run, the loop below does not execute, so the run is marked
        // complete here.
        if(testwitchitem == 10)
            isoverall = true;
        // testwitchitem equals the index of the item after the current one, so the scan starts
        // there. For example, with mask 0x05 after item 4, indexes 4–6 are skipped and index 7
        // sets the next item to 8.
        for(int i = testwitchitem;i < 10;i ++)
        {
            if(allresult.get(i).isneedtest)
            {
                testwitchitem = i + 1;
                isoverall = false;
                break;
            }
            if(i == 9)
            {
                isoverall = true;
            }
        }
        // Stopping the thread before showing the verdict ensures no further step is sent.
        if(isoverall)
        {
            testthreadflag = false;
            SetTestResult();
            SendOverFlag();
        }
    }

    /**
     * Builds a bitmask with one bit per channel that had any current fault and sends it. Disabled
     * channels keep currentresult 0 from Retest, so their bits stay clear.
     */
    void SendOverFlag()
    {
        int flag = 0;
        if(allresult.get(1).currentresult > 0 || allresult.get(2).currentresult > 0 || allresult.get(3).currentresult > 0 )
            flag |= BlueToothDefine.CH1_current_over_fig_set;
        if(allresult.get(4).currentresult > 0 || allresult.get(5).currentresult > 0 || allresult.get(6).currentresult > 0 )
            flag |= BlueToothDefine.CH2_current_over_fig_set;
        if(allresult.get(7).currentresult > 0 || allresult.get(8).currentresult > 0 || allresult.get(9).currentresult > 0 )
            flag |= BlueToothDefine.CH3_current_over_fig_set;

        SendOverCommand(flag);
    }

    /**
     * Collects incoming bytes into databyte until one frame is complete, and shows the fatal
     * dialog on disconnect.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("DISCONNECTED")) {
                OpenNoGetCurrentTipDialog("The Bluetooth is disconnected!");
            }

            if (action.equals("AVAILABLE")) {
                final byte[] txValue = intent
                        .getByteArrayExtra("EXTRA_DATA");
                // Bytes are appended across broadcasts, so a frame split over several
                // notifications is reassembled.
                for (int i = 0; i < txValue.length; i++) {
                    if (datalength >= databyte.length) {
                        datalength = 0;
                    }
                    databyte[datalength++] = Tool.GetInt(txValue[i]);
                }
                // Checks the frame start on every broadcast; anything not starting with 0x5A is
                // dropped by resetting the count.
                if (databyte[0] == 0x5a) {

                    if (databyte[1] == 0xa5) {
                        // Index 3 is read as a byte count, and the frame is handled once more than
                        // that count plus 3 bytes are buffered. The counter is reset before
                        // dispatch so the next frame starts at index 0.
                        if (datalength > 3
                                && datalength > (databyte[3] + 3)) {
                            datalength = 0;
                            if (databyte[2] == BlueToothDefine.Command_readcurent) {
                                // Byte 4 is the short flag, and bytes 6 and 7 form the current,
                                // low byte first. For example, 0x2C and 0x01 give 44 + 256 = 300
                                // mA.
                                CheckCurent(databyte[4],databyte[6] + databyte[7] * 0x100);
                            }
                        }
                    }
                    else {
                        // A lone first byte is kept so the second byte can arrive in a later
                        // broadcast; a wrong second byte after that discards the buffer.
                        if (datalength != 1)
                            datalength = 0;
                    }
                } else {
                    datalength = 0;
                }
            }
        }
    };

    /**
     * The broadcast action names the receiver reacts to.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("AVAILABLE");
        return intentFilter;
    }


    /**
     * Writes a reading as "<value>mA" in the given ARGB colour into the readout for items 1–10 and
     * makes it visible; other item numbers are ignored.
     */
    public void DisplayCurrentValue(int currenttestwitchitem,int current,int color)
    {
        switch (currenttestwitchitem) {
            case 1:
                tv_testmodestart_current1.setText(current + "mA");
                tv_testmodestart_current1.setTextColor(color);
                tv_testmodestart_current1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_testmodestart_current2.setText(current + "mA");
                tv_testmodestart_current2.setTextColor(color);
                tv_testmodestart_current2.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_testmodestart_current3.setText(current + "mA");
                tv_testmodestart_current3.setTextColor(color);
                tv_testmodestart_current3.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_testmodestart_current4.setText(current + "mA");
                tv_testmodestart_current4.setTextColor(color);
                tv_testmodestart_current4.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_testmodestart_current5.setText(current + "mA");
                tv_testmodestart_current5.setTextColor(color);
                tv_testmodestart_current5.setVisibility(View.VISIBLE);
                break;
            case 6:
                tv_testmodestart_current6.setText(current + "mA");
                tv_testmodestart_current6.setTextColor(color);
                tv_testmodestart_current6.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_testmodestart_current7.setText(current + "mA");
                tv_testmodestart_current7.setTextColor(color);
                tv_testmodestart_current7.setVisibility(View.VISIBLE);
                break;
            case 8:
                tv_testmodestart_current8.setText(current + "mA");
                tv_testmodestart_current8.setTextColor(color);
                tv_testmodestart_current8.setVisibility(View.VISIBLE);
                break;
            case 9:
                tv_testmodestart_current9.setText(current + "mA");
                tv_testmodestart_current9.setTextColor(color);
                tv_testmodestart_current9.setVisibility(View.VISIBLE);
                break;
            case 10:
                tv_testmodestart_current10.setText(current + "mA");
                tv_testmodestart_current10.setTextColor(color);
                tv_testmodestart_current10.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps a tapped result row to its item number and shows that item's stored fault, if any.
     */
    public void ErrorCLick(View v)
    {
        if(v.getId() == R.id.rl_testmodestart1)
        {
            OpenErrorDialog(1);
        }
        else if(v.getId() == R.id.rl_testmodestart2)
        {
            OpenErrorDialog(2);
        }
        else if(v.getId() == R.id.rl_testmodestart3)
        {
            OpenErrorDialog(3);
        }
        else if(v.getId() == R.id.rl_testmodestart4)
        {
            OpenErrorDialog(4);
        }
        else if(v.getId() == R.id.rl_testmodestart5)
        {
            OpenErrorDialog(5);
        }
        else if(v.getId() == R.id.rl_testmodestart6)
        {
            OpenErrorDialog(6);
        }
        else if(v.getId() == R.id.rl_testmodestart7)
        {
            OpenErrorDialog(7);
        }
        else if(v.getId() == R.id.rl_testmodestart8)
        {
            OpenErrorDialog(8);
        }
        else if(v.getId() == R.id.rl_testmodestart9)
        {
            OpenErrorDialog(9);
        }
        else if(v.getId() == R.id.rl_testmodestart10)
        {
            OpenErrorDialog(10);
        }
    }

    /**
     * Leaves test mode through QuitOut so the end-of-test command is sent before the screen
     * closes.
     */
    @Override
    public void onBackPressed() {
        QuitOut();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Ends the polling loop so the thread does not keep touching a destroyed activity.
        testthreadflag = false;
        // Exceptions from unregistering are ignored so shutdown always reaches super.onDestroy.
        try {LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);}
        catch(Exception ignore)
        {}
        super.onDestroy();
    }

    /**
     * Over-current text, with a channel prefix for items 2–10; the "" fallback is only reached for
     * numbers outside 1–10.
     */
    String GetCurrentBigMessage(int item)
    {
        switch (item)
        {
            case 1:
                return "Too much current,there may be too many lights, or light is broken!";
            case 2:
            case 3:
            case 4:
                return "Channel 1:Too much current,there may be too many lights, or light is broken!";
            case 5:
            case 6:
            case 7:
                return "Channel 2:Too much current, there may be too many lights, or light is broken!";
            case 8:
            case 9:
            case 10:
                return "Channel 3:Too much current, there may be too many lights, or light is broken!";
        }
        return "";
    }

    /**
     * Same text for every item; the item argument is not used.
     */
    String GetCurrentLittleMessage(int item)
    {
        return "The current is too low, please check whether the light is abnormal?";
    }

    /**
     * Short-circuit text, grouped by channel like GetCurrentBigMessage.
     */
    String GetShortCircuitMessage(int item)
    {
        switch (item)
        {
            case 1:
                return "The light's shorted out!";
            case 2:
            case 3:
            case 4:
                return "Channel 1:The light's shorted out!";
            case 5:
            case 6:
            case 7:
                return "Channel 2:The light's shorted out!";
            case 8:
            case 9:
            case 10:
                return "Channel 3:The light's shorted out!";
        }
        return "";
    }

    /**
     * Text stored when the user answers "NO"; each item names its channel and colour.
     */
    String GetUserClickNoMessage(int item)
    {
        switch (item)
        {
            case 1:
                return "You can't turn off all the lights.There may be a malfunction in the controller!";
            case 2:
                return "Channel 1:The red light is not on! There may be an anomaly in the light!";
            case 3:
                return "Channel 1:The green light is not on! There may be an anomaly in the light!";
            case 4:
                return "Channel 1:The blue light is not on! There may be an anomaly in the light!";
            case 5:
                return "Channel 2:The red light is not on! There may be an anomaly in the light!";
            case 6:
                return "Channel 2:The green light is not on! There may be an anomaly in the light!";
            case 7:
                return "Channel 2:The blue light is not on! There may be an anomaly in the light!";
            case 8:
                return "Channel 3:The red light is not on! There may be an anomaly in the light!";
            case 9:
                return "Channel 3:The green light is not on! There may be an anomaly in the light!";
            case 10:
                return "Channel 3:The blue light is not on! There may be an anomaly in the light!";
        }
        return "";
    }

}
