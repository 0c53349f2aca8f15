/*
 * Runs the settings screen for a Bluetooth-linked controller. It edits a low-voltage cutoff, a
 * brake switch with a three-channel mask and a brake voltage threshold. Every edit is stored
 * through DataSaveAndGet under "CiroShock" and, when the link allows, sent as a seven-byte frame
 * through the app's service from getmService2(). Local broadcasts bring back voltage, brake,
 * firmware and connection changes, and the handlers repaint the matching views. The right-hand
 * drawer holds channel and function lists plus a Bluetooth device list that scans for up to
 * SCAN_PERIOD and asks another screen to connect by broadcasting "ToMainActivity". Connection
 * state, readings and screen size come from the shared myaplication singleton.
 */
package zallarex.CiroShockandAwe.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.About.AppInfo;
import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.Bluetoothlongpressdialog;
import zallarex.CiroShockandAwe.BlueTooth.DeviceAdapter;
import zallarex.CiroShockandAwe.CeHuaChannelListAdapter;
import zallarex.CiroShockandAwe.CeHuaFuntionListAdapter;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.FCCStatement.FCCStatement;
import zallarex.CiroShockandAwe.FirmwareInformation.FirmwareInfo;
import zallarex.CiroShockandAwe.PrivacyPolicy.PrivacyPlolicy;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.RenameDialog;
import zallarex.CiroShockandAwe.Speed.MessageDialog;
import zallarex.CiroShockandAwe.SystemUtil;
import zallarex.CiroShockandAwe.TestMode.TestMode;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

/**
 * One onClick below serves every view that InitView registers with this activity and picks the
 * action by view id; the switches, seek bar and step buttons get their own listeners instead.
 */
public class Settings extends Activity implements View.OnClickListener {
    /**
     * This flag is set in onDrawerOpened and cleared in onDrawerClosed. The connect wait loop reads
     * it to stop waiting.
     */
    private boolean thread = true;//多线程使用
    /**
     * Runs two kinds of delayed work: the 3000 ms reset of isconnectting and the scan-stop
     * mRunnable. onDrawerClosed cancels only the runnable that mRunnable currently points to.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler2 = new Handler();
    /**
     * Delay in milliseconds that ReLoadDevices gives mRunnable before it stops a scan that is
     * still running.
     */
    private static final long SCAN_PERIOD = 60000; //扫描60秒后中止
    /**
     * Built anew on each ReLoadDevices call, so it always points to the most recently scheduled
     * scan stop.
     */
    private Runnable mRunnable;       //Runnable，用其实现定时器功能
    /**
     * Guard set by ConnectDeivce and cleared 3000 ms later, so taps that come in quick succession
     * start at most one connect request.
     */
    private boolean isconnectting = false; //是否正在连接设备

    /**
     * Kept apart from the other handlers so onDestroy can drop a pending rename confirmation
     * without touching scan or connect timers.
     */
    private Handler RenameHandler = new Handler();


    private CeHuaChannelListAdapter ChannelAdapter;           //自定义的CeHuaChannelListAdapter(自定义的侧滑页的数据填充类)
    private DrawerLayout drawerLayout;           //侧滑页控件
    private ListView CehuacannellistView;           //侧滑页通道列表控件
    private ListView CehuafuntionlistView;           //侧滑页功能列表控件

    /**
     * deviceAdapter holds this same list object, so the rebuild methods change it in place and
     * then call notifyDataSetChanged; when a device is connected it sits at index 0.
     */
    private List<BluetoothDevice> Devices = new ArrayList<>();            //用来保存显示在列表中的蓝牙设备
    private ListView newDevicesListView = null;           //自定义的蓝牙设备列表
    private DeviceAdapter deviceAdapter;           //自定义的DeviceAdapter(自定义的蓝牙设备列表的填充类)


    private ImageButton iv_settingsback = null;
    private TextView tv_settingscurrentvoltage = null;
    private Switch sw_settingsLowvoltageprotection = null;
    private TextView tv_settinglowvoltage = null;
    private TextView tv_settingstext1 = null;
    private TextView tv_settingstext2 = null;

    private RadioButton rb_settingchannel1 = null;
    private RadioButton rb_settingchannel2 = null;
    private RadioButton rb_settingchannel3 = null;

    private Switch sw_settingsbrake = null;
    private TextView tv_settingsWebsite = null;
    private TextView tv_settingsEmail = null;
    private TextView tv_settingsImprovement = null;     //产品问题反馈
    private TextView tv_faq = null;

    private RelativeLayout rl1 = null;
    private RelativeLayout rl2 = null;


    private RelativeLayout rl3 = null;
    private RelativeLayout rl4 = null;
    private RelativeLayout rl5 = null;
    private RelativeLayout rl6 = null;

    private RelativeLayout rl7 = null;
    private RelativeLayout rl8 = null;


    private RelativeLayout rl9 = null;
    private RelativeLayout rl10 = null;
    private RelativeLayout rl11 = null;
    private RelativeLayout rl12 = null;

    private RelativeLayout rl13 = null;

    private TextView tv_model = null;
    private TextView tv_androidversion = null;

    private TextView tv_productversionlable = null;
    private TextView tv_productversion = null;
    private TextView tv_firewareinformationlable = null;
    private TextView tv_appversion = null;

    private RelativeLayout rl_firewareclick = null;

    private TextView tv_hardversion = null;


    /**
     * Held in volts. It loads as 10.0 when nothing is saved and changes only through OpenLowVoltageDialog
     * within 9–11.
     */
    private float CurentLowVoltageValue; // 当前的低压保护值

    private TextView tv_currentbrakevolt = null;
    private TextView tv_currentbrakevoltvalue = null;
    private TextView tv_brakethresholdvolt = null;
    private ImageButton ib_brakethreatholddec = null;
    private ImageButton ib_brakethreatholdadd = null;
    private TextView tv_thresholdvalue = null;
    private SeekBar sb_brakethreathold = null;


    /**
     * Shared app state: connection state, service access, voltage and brake readings, channel
     * number and screen size.
     */
    myaplication mainapp = myaplication.getInstance();
    /**
     * Keys used here are LowVoltageProtection, LowVoltageValue, BrakeFuntion, BrakeChannel,
     * Channel and CurrentBrakeVoltThreshold.
     */
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(Settings.this);

    private Button bt_setting_test=null;
    private EditText the_etrename = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //除去标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        this.setContentView(R.layout.activity_settings); //加载setting界面的布局
        // Every later step uses the view fields, so the lookups have to come first.
        GetID();//界面化变量同控件联系起来。
        InitView(); //初始化控件的点击事件
        // The saved cutoff is loaded before the switches are restored: if restoring flips a
        // switch, its listener fires and sends CurentLowVoltageValue*10, which must already hold
        // the saved value.
        InitLowValtageValue(); //初始化低电压保护电压值
        InitVoltageProtection(); //初始化低压保护小变量
        // Restoring the brake switch can fire its listener, which calls BrakeFunctionSetChannel
        // and sends a frame; the explicit call on the next lines then settles the channel boxes
        // for the restored state.
        InitBrakeFuntion(); //初始化刹车功能控件
        // Must run before BroadcastInit and before the direct receiver calls below, because the
        // receiver uses ChannelAdapter and deviceAdapter.
        InitCeHuaView();//初始化侧滑页控件
        BroadcastInit();//初始化广播接收体
        BrakeFunctionSetChannel();//刹车功能控件
        getPhone();
        DisplayAppVersion();
        // A version above zero is shown cast to int, dropping any fraction; zero or less shows
        // "--" and disables the firmware row.
        if(mainapp.CurrentCodeVersion>0)
        {
            EnableFireInformation(true,""+(int)mainapp.CurrentCodeVersion);
        }else
        {
            EnableFireInformation(false,"--");
        }
        // Cleared again in onDestroy, so the flag stays true only while this screen exists.
        mainapp.setInSettingView(true);
        tv_hardversion.setText(""+mainapp.getChannelnumber());
        // Loads the saved threshold and wires its controls first; SetBrakeVoltAdjust then decides
        // whether those controls are usable.
        InitBrakeVoltAdjust();
        SetBrakeVoltAdjust();
        // The light reports its voltage and brake threshold once, when it connects: show those
        // readings as the receiver does when they arrive.
        if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
        {
            // The receiver reads only the intent's action, so these bare intents run the same code
            // paths that a broadcast would.
            if(Tool.IsCanCheckVoltage(mainapp))
                UARTStatusChangeReceiver.onReceive(this,new Intent("ACTION_Voltage"));
            if(Tool.IsCanBrakeVoltAdjust(mainapp))
                UARTStatusChangeReceiver.onReceive(this,new Intent("ACTION_BrakeVoltage"));
        }
    }




    /*
             变量与控件相结合
    * */
    void GetID(){
        // Each cast must match the view type in activity_settings; a mismatch throws
        // ClassCastException here at startup.
        iv_settingsback = (ImageButton) this.findViewById(R.id.iv_settingsback);
        tv_settingscurrentvoltage=(TextView)this.findViewById(R.id.tv_settingscurrentvoltage);
        sw_settingsLowvoltageprotection=(Switch)this.findViewById(R.id.sw_settingsLowvoltageprotection);
        tv_settinglowvoltage=(TextView)this.findViewById(R.id.tv_settinglowvoltage);
        tv_settingstext1=(TextView)this.findViewById(R.id.tv_settingstext1);
        tv_settingstext2=(TextView)this.findViewById(R.id.tv_settingstext2);
        sw_settingsbrake=(Switch)this.findViewById(R.id.sw_settingsbrake);
        tv_settingsWebsite=(TextView)this.findViewById(R.id.tv_settingsWebsite);
        tv_settingsEmail=(TextView)this.findViewById(R.id.tv_settingsEmail);
        tv_settingsImprovement=(TextView)this.findViewById(R.id.tv_settingsImprovement);
        rl1=(RelativeLayout)this.findViewById(R.id.rl1);
        rl2=(RelativeLayout)this.findViewById(R.id.rl2);

        rl3=(RelativeLayout)this.findViewById(R.id.rl3);
        rl4=(RelativeLayout)this.findViewById(R.id.rl4);
        rl5=(RelativeLayout)this.findViewById(R.id.rl5);
        rl6=(RelativeLayout)this.findViewById(R.id.rl6);

        rl7=(RelativeLayout)this.findViewById(R.id.rl7);
        rl8=(RelativeLayout)this.findViewById(R.id.rl8);


        rl9=(RelativeLayout)this.findViewById(R.id.rl9);
        rl10=(RelativeLayout)this.findViewById(R.id.rl10);
        rl11=(RelativeLayout)this.findViewById(R.id.rl11);
        rl12=(RelativeLayout)this.findViewById(R.id.rl12);

        rl13=(RelativeLayout)this.findViewById(R.id.rl13);
        tv_faq= (TextView)this.findViewById(R.id.tv_faq);

        tv_productversionlable=(TextView)this.findViewById(R.id.tv_productversionlable);
        tv_productversion=(TextView)this.findViewById(R.id.tv_productversion);
        tv_firewareinformationlable=(TextView)this.findViewById(R.id.tv_firewareinformationlable);
        tv_appversion=(TextView)this.findViewById(R.id.tv_appversion);

        rl_firewareclick=(RelativeLayout)this.findViewById(R.id.rl_firewareclick);

        rb_settingchannel1=(RadioButton)this.findViewById(R.id.rb_settingchannel1);
        rb_settingchannel2=(RadioButton)this.findViewById(R.id.rb_settingchannel2);
        rb_settingchannel3=(RadioButton)this.findViewById(R.id.rb_settingchannel3);


        tv_model=(TextView)this.findViewById(R.id.tv_model);
        tv_androidversion=(TextView)this.findViewById(R.id.tv_androidversion);

        bt_setting_test=(Button)this.findViewById(R.id.bt_setting_test);

        tv_hardversion=(TextView)this.findViewById(R.id.tv_hardversion);

        tv_currentbrakevolt=(TextView)this.findViewById(R.id.tv_currentbrakevolt);
        tv_currentbrakevoltvalue=(TextView)this.findViewById(R.id.tv_currentbrakevoltvalue);
        tv_brakethresholdvolt=(TextView)this.findViewById(R.id.tv_brakethresholdvolt);
        ib_brakethreatholddec=(ImageButton)this.findViewById(R.id.ib_brakethreatholddec);
        ib_brakethreatholdadd=(ImageButton)this.findViewById(R.id.ib_brakethreatholdadd);
        tv_thresholdvalue=(TextView)this.findViewById(R.id.tv_thresholdvalue);
        sb_brakethreathold=(SeekBar) this.findViewById(R.id.sb_brakethreathold);

    }




    /**
     * Fills the phone model and Android version rows and colors both by the version code
     * SystemUtil reports.
     */
    private void getPhone()
    {
        //获取手机型号
        tv_model.setText("Model:     "+ SystemUtil.getSystemModel());
        //获取安卓系统版本
        tv_androidversion.setText("System:   Android "+ SystemUtil.getSystemVersion());
        int v = SystemUtil.getSystemVersionCode();
        // Three bands: above 34, below 18, and 18 through 34 inclusive, each with its own color
        // for both rows.
        if (v > 34)
        {
            tv_model.setTextColor(0xffa0a000);
            tv_androidversion.setTextColor(0xffa0a000);

        }else if(v < 18)
        {
            tv_model.setTextColor(0xffff0000);
            tv_androidversion.setTextColor(0xffff0000);
        }else
        {
            tv_model.setTextColor(0xff00c000);
            tv_androidversion.setTextColor(0xff00c000);
        }
    }


    /*
     初始化相关设置控件信息
    */
    void InitView(){
        // Views that send clicks to this class's onClick; a view not listed here never reaches
        // that dispatcher.
        iv_settingsback.setOnClickListener(this);
        tv_settinglowvoltage.setOnClickListener(this);
        tv_settingsWebsite.setOnClickListener(this);
        tv_settingsEmail.setOnClickListener(this);
        tv_settingsImprovement.setOnClickListener(this);
        tv_faq.setOnClickListener(this);

        rb_settingchannel1.setOnClickListener(this);
        rb_settingchannel2.setOnClickListener(this);
        rb_settingchannel3.setOnClickListener(this);

        bt_setting_test.setOnClickListener(this);

        // Checked sends the cutoff in tenths of a volt, unchecked sends 0; either way the current
        // brake data goes in the same frame.
        sw_settingsLowvoltageprotection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, a cutoff of 10.5 V goes out as 105. VoltageProtectionOpen calls
                // setChecked(true) on a switch that is already on, which does not fire this
                // listener again.
                if(isChecked)
                {
                    VoltageProtectionOpen();
                    if(sw_settingsbrake.isChecked())
                    {
                        SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                    }else
                    {
                        SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                    }
                }else
                {
                    VoltageProtectionClose();
                    if(sw_settingsbrake.isChecked())
                    {
                        SendLowVoltageValue(0,GetBrakeData());
                    }else
                    {
                        SendLowVoltageValue(0,GetBrakeData());
                    }
                }
            }
        });

        // Each branch sends the cutoff only when low-voltage protection is on and 0 otherwise, so
        // one frame always carries both settings.
        sw_settingsbrake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs before the saved flag is updated, but the switch already holds its new
                // state, so the channel boxes are enabled or disabled correctly.
                BrakeFunctionSetChannel();
                if(isChecked)
                {
                    BrakeFuntionOpen();
                    if(sw_settingsLowvoltageprotection.isChecked())
                    {
                        SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                    }else
                    {
                        SendLowVoltageValue(0,GetBrakeData());
                    }

                }else
                {
                    BrakeFuntionClose();
                    if(sw_settingsLowvoltageprotection.isChecked())
                    {
                        SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                    }else
                    {
                        SendLowVoltageValue(0,GetBrakeData());
                    }
                }

            }
        });



    }




    /*
       设置界面相关设置控件的点击事件响应
    */
    @Override
    public void onClick(View v) {
        // Clicks on views not listed here do nothing; the tv_faq branch is empty.
        if(v.getId()==R.id.iv_settingsback)
        {
            finish();
        }else if(v.getId()==R.id.tv_settinglowvoltage)
        {
            // The saved value seeds the dialog, and CurentLowVoltageValue is the fallback when
            // nothing has been saved.
            OpenLowVoltageDialog(dataSaveAndGet.GetfloatData("CiroShock","LowVoltageValue",CurentLowVoltageValue));
        }else if(v.getId()==R.id.tv_settingsWebsite)   //网址
        {
            Uri uri = Uri.parse("http://vendor.example");            // 创建一个Uri实例
            startActivity(new Intent(Intent.ACTION_VIEW, uri));  // 创建使用系统默认的浏览器并加载一个网页的Intent
        }else if(v.getId()==R.id.tv_settingsEmail)  //发邮件
        {
            // The email and improvement rows open the same empty message to one fixed recipient.
            SendEmail();
        }else if(v.getId()==R.id.tv_settingsImprovement)//改进意见
        {
            SendEmail();
        }else if(v.getId()==R.id.tv_faq)
        {



        }else if(v.getId()==R.id.rb_settingchannel1)//三个复选框
        {


            // BrakeChannel is a bitmask: 0x01 is channel 1, 0x02 channel 2 and 0x04 channel 3; the
            // default 7 selects all three.
            int i = dataSaveAndGet.GetintData("CiroShock","BrakeChannel",7);

            // When channel 1 is the only bit set, the click changes nothing, so at least one
            // channel always stays selected.
            if(i==0x01)
            {

            }else {
                // Toggles bit 0x01 and keeps the box in step. For example, mask 7 becomes 7 & 0xFE
                // = 6 and the box is unchecked; mask 6 becomes 6 | 0x01 = 7 and it is checked
                // again.
                if ((i & 0x01) == 0x01) {
                    rb_settingchannel1.setChecked(false);
                    i = i & 0xFE;

                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                } else {
                    rb_settingchannel1.setChecked(true);

                    i = i | 0x01;
                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                }
            }
            // The frame is sent even when the mask did not change, which repeats the current
            // settings to the device.
            if(sw_settingsLowvoltageprotection.isChecked())
            {

                SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
            }else {

                SendLowVoltageValue(0,GetBrakeData());
            }

        }else if(v.getId()==R.id.rb_settingchannel2)
        {
            // Same toggle as channel 1 on bit 0x02. For example, 7 & 0xFD = 5 and 5 | 0x02 = 7; a
            // mask of exactly 2 stays as it is.
            int i = dataSaveAndGet.GetintData("CiroShock","BrakeChannel",7);

            if(i==0x02)
            {

            }else {
                if ((i & 0x02) == 0x02) {
                    rb_settingchannel2.setChecked(false);
                    i = i & 0xFD;

                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                } else {
                    rb_settingchannel2.setChecked(true);

                    i = i | 0x02;
                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                }
            }
            if(sw_settingsLowvoltageprotection.isChecked())
            {

                SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
            }else {

                SendLowVoltageValue(0,GetBrakeData());
            }
        }else if(v.getId()==R.id.rb_settingchannel3)
        {
            // Same toggle on bit 0x04. For example, 7 & 0xFB = 3 and 3 | 0x04 = 7; a mask of
            // exactly 4 stays as it is.
            int i = dataSaveAndGet.GetintData("CiroShock","BrakeChannel",7);

            if(i==0x04)
            {

            }else {
                if ((i & 0x04) == 0x04) {
                    rb_settingchannel3.setChecked(false);
                    i = i & 0xFB;

                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                } else {
                    rb_settingchannel3.setChecked(true);

                    i = i | 0x04;
                    dataSaveAndGet.SaveintData("CiroShock", "BrakeChannel", i);
                }
            }
            if(sw_settingsLowvoltageprotection.isChecked())
            {

                SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
            }else {

                SendLowVoltageValue(0,GetBrakeData());
            }
        }else if (v.getId()==R.id.bt_setting_test)
        {

            // Opens the test mode screen without changing any settings.
            startActivity(new Intent(this,TestMode.class));


        }




    }




    /*
      上传低电压保护值和刹车功能开关
      Voltage：低电压保护电压值的十倍
      Brakefuntion：刹车通道数据，0为刹车功能关闭
     */
    void SendLowVoltageValue(int Voltage,int Brakefuntion)
    {
        // Seven-byte frame: bytes 0 and 1 are the header, byte 6 is the tail, and bytes 2, 4 and 5
        // are filled in only when the frame is actually sent.
        byte buffer[] = new byte[7];
        buffer[0]=0x5a;           //帧头
        buffer[1]=(byte)0xa5;           //帧头
        buffer[2]=0x00;
        buffer[3]=0x02;
        buffer[4]=0x00;
        buffer[5]=0x00;
        buffer[6]=(byte)0xef;           //帧尾
        // When not connected, when iscantranslatedata() is false, or when the service is null,
        // nothing is written and the value is not queued; only the stored preferences keep it.
        if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
        {
            if(mainapp.iscantranslatedata())
            {
                buffer[2]=Tool.GetByte(BlueToothDefine.Command_lowvoltage);
                // Voltage arrives already scaled by ten (10.5 V gives 105) and Brakefuntion is the
                // mask from GetBrakeData or 0; each is passed through Tool.GetByte.
                buffer[4]=Tool.GetByte(Voltage);
                buffer[5]=Tool.GetByte(Brakefuntion);
                if(mainapp.getmService2()!=null)
                    mainapp.getmService2().writeRXCharacteristic(buffer);
            }
        }
    }


    void SendEmail()
    {
        // The message/rfc822 type narrows the chooser to apps that handle mail; subject and body
        // start empty.
        Intent data=new Intent(Intent.ACTION_SEND);
        data.setType("message/rfc822");
        data.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
        data.putExtra(Intent.EXTRA_SUBJECT, "");  //标题
        data.putExtra(Intent.EXTRA_TEXT, "");     //内容
        startActivity(Intent.createChooser(data,"Select email application"));
    }


    /*
        低电压保护为开的设置选项信息
     */
    void VoltageProtectionOpen()
    {
        // Brightens the label and value and lets the value be tapped to open OpenLowVoltageDialog;
        // the state is saved before the switch is set.
        tv_settingstext1.setTextColor(0xffffffff);
        tv_settinglowvoltage.setTextColor(0xffffffff);
        tv_settinglowvoltage.setEnabled(true);
        dataSaveAndGet.SavebooleanData("CiroShock","LowVoltageProtection",true);
        sw_settingsLowvoltageprotection.setChecked(true);
    }


    /*
       低电压保护为关的设置选项信息
    */

    void VoltageProtectionClose()
    {
        // Greys the label and value with a translucent color and disables the tap, so the cutoff
        // cannot be edited while protection is off.
        tv_settingstext1.setTextColor(0x50A0A0A0);
        tv_settinglowvoltage.setTextColor(0x50A0A0A0);
        tv_settinglowvoltage.setEnabled(false);
        dataSaveAndGet.SavebooleanData("CiroShock","LowVoltageProtection",false);
        sw_settingsLowvoltageprotection.setChecked(false);
    }


    /*
    初始化低压保护的开关设置信息
    * */
    void InitVoltageProtection(){
        // With nothing saved, protection defaults to on.
        if(dataSaveAndGet.GetbooleanData("CiroShock","LowVoltageProtection",true))
        {
            VoltageProtectionOpen();
        }else
        {
            VoltageProtectionClose();
        }
    }



    /*
      刹车功能开启
    */

    void BrakeFuntionOpen()
    {
        // Saves the flag, sets the switch, then refreshes the threshold controls, which depend on
        // this switch.
        dataSaveAndGet.SavebooleanData("CiroShock","BrakeFuntion",true);
        sw_settingsbrake.setChecked(true);
        SetBrakeVoltAdjust();
    }

    /*
       刹车功能关闭
    */

    void BrakeFuntionClose()
    {
        // Like BrakeFuntionOpen but turned off; SetBrakeVoltAdjust then greys out the threshold
        // controls.
        dataSaveAndGet.SavebooleanData("CiroShock","BrakeFuntion",false);
        sw_settingsbrake.setChecked(false);
        SetBrakeVoltAdjust();
    }

    /*
        初始化刹车功能信息
    */
    void InitBrakeFuntion(){
        // With nothing saved, the brake function defaults to on.
        if(dataSaveAndGet.GetbooleanData("CiroShock","BrakeFuntion",true))
        {
            BrakeFuntionOpen();
        }else
        {
            BrakeFuntionClose();
        }
    }


    void OpenErrorDialog(String title,String message,String butontext)
    {
        // Error dialog with a single button; its result callback does nothing, so closing it has
        // no further effect.
        MessageDialog dataSelection = new MessageDialog(this,title,message,butontext);
        // 得到当前窗体
        final Window window = dataSelection.getWindow();
        dataSelection.setCanceledOnTouchOutside(true);
        dataSelection.show();

        //设置窗体大小需在show方法后，否则不生效
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (mainapp.getScreenwidth() * 0.7f);
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.65f);
        lp.x = 0;
        lp.y = 0; //设置预计位置

        dataSelection.getWindow().setAttributes(lp);

        dataSelection.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean select) {

            }
        });
    }



    /*
      设置低电压保护的电压值
    */

    void OpenLowVoltageDialog(float currentVoltage)
    {
        // Opens the cutoff editor seeded with currentVoltage; on confirm the value is checked,
        // stored, shown and sent.
        LowVoltageDialog dataSelection = new LowVoltageDialog(Settings.this,currentVoltage);
        // 得到当前窗体
        final Window window = dataSelection.getWindow();
        dataSelection.setCanceledOnTouchOutside(true);
        dataSelection.show();

        //设置窗体大小需在show方法后，否则不生效
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (mainapp.getScreenwidth() * 0.7f);
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.6f);
        lp.x = 0;
        lp.y = 0; //设置预计位置

        dataSelection.getWindow().setAttributes(lp);

        dataSelection.SetOnLowVoltageDialogBackListenter(new LowVoltageDialog.OnLowVoltageDialogBackListenter() {
            @Override
            public void OnSelectItemBack(boolean isselect, float value) {
                if(isselect)
                {
                    // Only 9.0 to 11.0 inclusive is accepted; any other value leaves the stored
                    // cutoff alone and shows the error dialog.
                    if(value>=9.0f&&value<=11.0f)
                    {
                        CurentLowVoltageValue=value;
                        SaveLowValtageValue(CurentLowVoltageValue);

                        // Float concatenation gives text such as "10.5V"; the frame that follows
                        // sends 105.
                        tv_settinglowvoltage.setText(CurentLowVoltageValue+"V");
                        if(sw_settingsbrake.isChecked())
                        {
                            SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                        }else
                        {
                            SendLowVoltageValue((int)(CurentLowVoltageValue*10.f),GetBrakeData());
                        }

                    }else
                    {

                        OpenErrorDialog("Error","\nPlease enter the number of 9-11 ranges\n","Ok");
                    }
                }
            }
        });
    }





    /*
    存储低电压保护值
    * */

    void SaveLowValtageValue(float valvalue)
    {
        // Writes only to storage; callers update the field, the label and the device themselves.
        dataSaveAndGet.SavefloatData("CiroShock","LowVoltageValue",valvalue);

    }

    /*
    读取低电压保护值
    * */
    void InitLowValtageValue()
    {
        // The default of 10.0 is used when nothing has been saved, and the label shows it as
        // "10.0V".
        CurentLowVoltageValue = dataSaveAndGet.GetfloatData("CiroShock","LowVoltageValue",10.0f);
        tv_settinglowvoltage.setText(CurentLowVoltageValue+"V");

    }


    /*
      退出界面记得要注销广播
    */
    @Override
    protected void onDestroy() {
        // Unregisters first so no broadcast reaches views after teardown, then drops any rename
        // confirmation still waiting on RenameHandler.
        UnregisterReceiverBroadcast();
        mainapp.setInSettingView(false);
        RenameHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /*
      注册蓝牙扫描到设备和连接设备以及断开设备的广播
*/
    void BroadcastInit(){
        // Local broadcasts stay inside this app; the actions heard are the ones listed in
        // makeGattUpdateIntentFilter.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /*
        注销广播信息
    */
    void UnregisterReceiverBroadcast(){
        // Any exception from unregistering is ignored, so teardown goes on even if the receiver
        // was never registered.
        try
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch(Exception ignore) {}
    }


    /*
    广播内容接收体
    */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("CONNECTED")) {
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("DISCONNECTED")) {
                // On disconnect the channel number is reset to 0, the firmware row reads "--", and
                // the channel boxes and threshold controls are recomputed for the new state.
                mainapp.setChannelnumber(0);
                ChannelAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
                EnableFireInformation(false,"--");
                BrakeFunctionSetChannel();
                SetBrakeVoltAdjust();
            } else if (action.equals("FINDDEVICE")) {
                GetDisplayDevices2();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("ACTION_Voltage")) {
                // When protection is on, the reading turns red if it is below the cutoff. For
                // example, 9.6 V against a 10.0 V cutoff is red and 10.2 V is white; with
                // protection off it is always white.
                tv_settingscurrentvoltage.setText(Tool.baoliuyiweixiaoshu1(mainapp.getVoltage())+"V");
                if(sw_settingsLowvoltageprotection.isChecked())
                {
                    if(mainapp.getVoltage()<CurentLowVoltageValue)
                    {
                        tv_settingscurrentvoltage.setTextColor(0xffff0000);
                    }else
                    {
                        tv_settingscurrentvoltage.setTextColor(0xffffffff);
                    }
                }else
                {
                    tv_settingscurrentvoltage.setTextColor(0xffffffff);
                }
            } else if (action.equals("RefreshChannel"))
            {
                // The stored channel passes through Tool.ChangeChannelValue, the channel boxes are
                // refreshed, and the result is written back before the drawer list repaints.
                int ch = dataSaveAndGet.GetintData("CiroShock","Channel");
                ch=Tool.ChangeChannelValue(mainapp,dataSaveAndGet,ch);
                BrakeFunctionSetChannel();
                dataSaveAndGet.SaveintData("CiroShock","Channel",ch);

                ChannelAdapter.notifyDataSetChanged();
            }else if(action.equals("HadGetFirmwareVersion"))
            {

                // Firmware version arrived: the row is enabled, and the threshold controls are
                // recomputed because their availability is decided by Tool.IsCanBrakeVoltAdjust.
                EnableFireInformation(true,""+(int)mainapp.CurrentCodeVersion);
                SetBrakeVoltAdjust();
            }else if(action.equals("DisplayHardwareVersion"))
            {
                tv_hardversion.setText(""+mainapp.getChannelnumber());
            }else if(action.equals("ACTION_BrakeVoltage"))
            {
                // The device's threshold wins: if it differs from the stored one it is saved and
                // shown, and the seek bar listener repaints the text as well. The live brake-line
                // voltage is always shown.
                int saveValue = dataSaveAndGet.GetintData("CiroShock","CurrentBrakeVoltThreshold",BlueToothDefine.brakethresholddefaultvalue);
                if(mainapp.CurrentSetBrakeThresholdValue!=saveValue)
                {
                    dataSaveAndGet.SaveintData("CiroShock","CurrentBrakeVoltThreshold",mainapp.CurrentSetBrakeThresholdValue);
                    sb_brakethreathold.setProgress(mainapp.CurrentSetBrakeThresholdValue);
                    SetTextThreasholdValue(mainapp.CurrentSetBrakeThresholdValue);
                }
                SetTextBrakeVoltValue(mainapp.CurrentBrakeLineVolt);
            }
        }
    };

    /*
    广播发送体
    */
    private void broadcastUpdate(final String action,String parameter) {
        // The payload travels as the "stringname" extra; the disconnect request passes null.
        final Intent intent = new Intent(action);
        intent.putExtra("stringname", parameter);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
    广播过滤器
    */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Each action the receiver handles must be added here, or that branch never runs.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FINDDEVICE");
        intentFilter.addAction("CONNECTED");
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("ACTION_Voltage");
        intentFilter.addAction("RefreshChannel");
        intentFilter.addAction("HadGetFirmwareVersion");
        intentFilter.addAction("DisplayHardwareVersion");
        intentFilter.addAction("ACTION_BrakeVoltage");

        return intentFilter;
    }


    /*
     以下为侧滑页的相关代码
     */


    /*
    初始化侧滑页控件
    */
    private void InitCeHuaView() {
        // The three lists must be set up before the drawer listener can reload devices into them.
        CehuacannellistView = (ListView)this.findViewById(R.id.v4_listview);
        CehuafuntionlistView = (ListView)this.findViewById(R.id.lv_funtion);
        drawerLayout = (DrawerLayout) this.findViewById(R.id.v4_drawerlayout);

        InitChannelDate();//初始化通道数据
        InitFuntionDate();//初始化功能数据
        InitBlueToothDeviceList();//初始化蓝牙列表

        //设置scrimColor为透明，不设置的话其余区域为灰色不透明，遮挡UI
        drawerLayout.setScrimColor(0xffffff);

        //添加侧滑页的开关监听事件
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            // Opening the drawer marks the app as in the Bluetooth view and starts a device reload
            // and scan.
            @Override
            public void onDrawerOpened(View arg0)
            {
                // The flags stay true while the drawer is open; onDrawerClosed clears them.
                thread = true;
                mainapp.setInBluetoothActivity(true);
                ReLoadDevices();
            }

            @Override
            public void onDrawerClosed(View arg0)
            {
                // Clearing the flag also ends the wait loop in ConnectDeivce; cancelling mRunnable
                // leaves any running scan going until something else stops it.
                thread = false;                                   //关闭多线程
                mHandler.removeCallbacks(mRunnable);
                mainapp.setInBluetoothActivity(false);
            }
        });

    }

    /*
      初始化通道数据
    */
    private void InitChannelDate() {
        // Four fixed rows; clicking a row does nothing here, so any per-row behavior lives in
        // CeHuaChannelListAdapter.
        List<String> datalist1 = new ArrayList<>();                 //侧滑页的通道列表数据
        datalist1.add("  CHANNEL 1");
        datalist1.add("  CHANNEL 2");
        datalist1.add("  CHANNEL 3");
        datalist1.add("  CHANNEL ALL");
        ChannelAdapter=new CeHuaChannelListAdapter(Settings.this, datalist1,R.layout.activity_cehuachannellistitem);
        CehuacannellistView.setAdapter(ChannelAdapter);
        CehuacannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }

        });
    }

    /*
      初始化功能数据
    */
    private void InitFuntionDate() {
        // Positions 0 to 4 broadcast "WitchFuntion" with the position as text and close this
        // screen; position 5 is this screen, so it only closes the drawer.
        String[] funtionNames={"Home","Music Play","Microphone","Camera Color","Race","Settings"};
        CeHuaFuntionListAdapter adapter=new CeHuaFuntionListAdapter(Settings.this, funtionNames,R.layout.activity_cehuafuntionlistitem);
        CehuafuntionlistView.setAdapter(adapter);
        CehuafuntionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position)
                {
                    case 0:
                    {
                        // The broadcast goes out before finish() so the receiving screen learns
                        // which function to show.
                        broadcastUpdate("WitchFuntion","0");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    }
                    case 1:
                    {
                        broadcastUpdate("WitchFuntion","1");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    }
                    case 2:
                    {
                        broadcastUpdate("WitchFuntion","2");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        finish();
                        break;
                    }
                    case 3:
                    {
                        broadcastUpdate("WitchFuntion","3");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    }
                    case 4:
                    {
                        broadcastUpdate("WitchFuntion","4");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    }
                    case 5:
                    {
                        // No broadcast and no finish: the user stays on this screen.
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        break;
                    }
                }


            }

        });
    }



    /**
     * Tap connects, long press opens the options for the connected device; both index into
     * Devices, which the adapter also shows.
     */
    private void InitBlueToothDeviceList() {
        newDevicesListView =(ListView)this.findViewById(R.id.lv_bluetoothdevices);
        deviceAdapter=new DeviceAdapter(this, Devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //已连接时第0项为当前连接的设备，不再重复连接
                if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
                {
                    // While connected, row 0 is the current device, so tapping it does not
                    // reconnect.
                    if(position!=0)
                    {
                        ConnectDeivce(Devices.get(position));
                    }
                }else
                {
                    ConnectDeivce(Devices.get(position));
                }
            }
        });
        newDevicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the row's tap action does not also
                // fire.
                LongPressConnectedDevice(position);
                return true;
            }
        });
    }



    /*
       提示对话框，确认后重新加载蓝牙设备
    */

    void OpenMessageDialog(String title,String message,String butontext)
    {
        // Confirming this dialog reloads and rescans the device list; cancelling leaves the list
        // as it is.
        MessageDialog dataSelection = new MessageDialog(Settings.this,title,message,butontext);
        // 得到当前窗体
        final Window window = dataSelection.getWindow();
        dataSelection.setCanceledOnTouchOutside(true);
        dataSelection.show();

        //设置窗体大小需在show方法后，否则不生效
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, width 1080 gives 756 by (int)(756*0.55) = 415.
        lp.width = (int) (mainapp.getScreenwidth() * 0.7f);
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f);
        lp.x = 0;
        lp.y = 0; //设置预计位置

        dataSelection.getWindow().setAttributes(lp);

        dataSelection.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean select) {
                if(select)
                {
                    ReLoadDevices();
                }
            }
        });
    }



    /*
    打开Dialog修改名字
    *
    */

    void OpenRenameDialog(String BlOName)
    {
        // Opens with the current device name; a non-empty result is broadcast as "Rename".
        RenameDialog renamedialog = new RenameDialog(Settings.this,BlOName);


        // 得到当前窗体
        final Window window = renamedialog.getWindow();
        renamedialog.setCanceledOnTouchOutside(true);
        renamedialog.show();

        //设置窗体大小需在show方法后，否则不生效
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (mainapp.getScreenwidth() * 0.7f);
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f);
        lp.x = 0;
        lp.y = 0; //设置预计位置

        renamedialog.getWindow().setAttributes(lp);
        // Checked once when the dialog opens, so the message shown later matches the device as it
        // was at that time.
        final boolean isneedrestart = Tool.IsNeedTipRestartForRename(mainapp);
        renamedialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {
            @Override
            public void OnRenameDialogBack(boolean isok, String str) {
                if(isok)
                {
                    // An empty name is refused with a toast and no broadcast goes out.
                    if(str.equals(""))
                    {
                        Toast.makeText(Settings.this,"Name can not be empty!", Toast.LENGTH_SHORT).show();
                    }else
                    {

                        broadcastUpdate("Rename",str);
                        // The confirmation dialog appears 1000 ms after the Rename broadcast.
                        // Pressing OK in it reloads the device list through OpenMessageDialog.
                        RenameHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                String str = "Rename successful!";
                                if(isneedrestart)
                                {
                                    str="Rename successful, please restart the controller and click \"OK\".";
                                }
                                OpenMessageDialog("\n",str, "OK");

                            }
                        }, 1000);
                    }


                }
            }
        });
    }


    /* 点击长按连接的设备后打开的Dialog
     *
     * */

    void LongPressConnectedDevice(final int position)
    {
        // Only row 0 while connected gets the options dialog; long presses on other rows do
        // nothing.
        if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
        {
            if(position==0) {
                Bluetoothlongpressdialog longpressdiaog = new Bluetoothlongpressdialog(Settings.this);
                longpressdiaog.setCanceledOnTouchOutside(true);
                longpressdiaog.show();
                WindowManager.LayoutParams lp = longpressdiaog.getWindow().getAttributes();
                // Width is 40% of the screen; x and y shift the dialog from the centre toward the
                // top right by fixed offsets scaled by getScale().
                lp.width = (int) (mainapp.getScreenwidth() * 0.4);
                lp.x = (int) (mainapp.getScreenwidth() / 2.0f - 100 * mainapp.getScale());
                lp.y = -(int) (mainapp.getScreenheight() / 2.0f - 68 * mainapp.getScale() - 35 * mainapp.getScale());
                longpressdiaog.getWindow().setAttributes(lp);

                longpressdiaog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
                    @Override
                    public void OnSelectItemBack(int witchitem) {
                        // Item 0 renames the device, item 1 broadcasts a disconnect request with
                        // no payload, and any other value is ignored.
                        if (witchitem == 0)
                        {
                            if(Devices.get(0).getName()!=null) {
                                OpenRenameDialog("" + Devices.get(position).getName());
                            }else
                            {
                                OpenRenameDialog("");
                            }
                        }else if(witchitem==1)
                        {
                            broadcastUpdate("BlueToothDisConnect",null);
                        }

                    }
                });
            }
        }

    }


    /*
    用来将已连接的设备和未连接的设备保存到显示列表
    */

    private void GetDisplayDevices() {
        // Empties the app's disconnected-device list before rebuilding the display list; devices
        // found after that arrive through FINDDEVICE and GetDisplayDevices2.
        mainapp.getDisconnectedDevices().clear();
        Devices.clear();
        if (mainapp.getConnectedDevice().size() > 0) {
            Devices.add(mainapp.getConnectedDevice().get(0));
        }
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {

            Devices.add(mainapp.getDisconnectedDevices().get(0));
        }
    }

    /*
    用来将已连接的设备和未连接的设备保存到显示列表
    */

    private void GetDisplayDevices2() {
        // Rebuilds the shown list in place, with the connected device first (if any) followed by
        // each disconnected device in stored order.
        Devices.clear();
        if (mainapp.getConnectedDevice().size() > 0) {
            Devices.add(mainapp.getConnectedDevice().get(0));
        }
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {

            Devices.add(mainapp.getDisconnectedDevices().get(i));
        }

    }


    /*
    重新加载以及扫描蓝牙设备
    */
    private void ReLoadDevices() {

        // Any exception during setup is swallowed, which can leave the list or scan untouched
        // without notice.
        try {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if(mainapp.getmService2().IsScanningDevices())
                    {
                        mainapp.getmService2().StopScanDevices();
                    }
                }
            };
            // Schedules the scan stop before the scan starts, so a scan begun here ends after
            // SCAN_PERIOD unless the drawer closes first.
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            GetDisplayDevices();
            deviceAdapter.notifyDataSetChanged();
            if(!mainapp.getmService2().IsScanningDevices())
            {
                mainapp.getmService2().StartScanDevices();
            }

        } catch (Exception e) {
        }

    }

    /*
    连接选中的蓝牙设备
    */
    void ConnectDeivce(final BluetoothDevice device)
    {
        // Sends the selected device's address to another screen by broadcast, which handles the
        // connect.
        try
        {
            if(!isconnectting) {

                isconnectting=true;
                // Frees the guard after 3000 ms whether or not the connect succeeded.
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        isconnectting=false;
                    }
                }, 3000);

                // With an auto-connect address stored and no link, the request waits for the
                // service's auto-connect count to reach 10 before it is sent; otherwise it goes
                // out at once.
                if (!(mainapp.getmService2().GetAutoConnectDeviceAdress()).equals("")&&mainapp.getMstate()==BlueToothDefine.UART_PROFILE_DISCONNECTED) {

                    //等待自动重连计数到达10后再发起连接
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Polls every 10 ms on a background thread; closing the drawer clears
                            // thread and ends the wait early.
                            while (true && mainapp.getmService2().autoconnectcount != 10) {
                                if (thread) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                            // Runs after the loop in both cases: the count is set to -50 and the
                            // address is broadcast even if the wait ended because the drawer
                            // closed.
                            mainapp.getmService2().autoconnectcount = -50;
                            broadcastUpdate("ToMainActivity", device.getAddress());

                        }
                    }).start();
                }

                else {

                    broadcastUpdate("ToMainActivity", device.getAddress());
                }
            }
        }catch (Exception err)
        {

        }


    }


    /*
       获取版本名字
    */
    public static String getVersionName(Context context) {
        // Returns the package's version name, or null if the package lookup throws
        // NameNotFoundException.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }



    /*
       刹车通道功能多选框设置
    */
    void BrakeFunctionSetChannel(){

        // Without channel support the boxes become INVISIBLE, which keeps their layout space,
        // while their checked and enabled states are still updated below.
        if(Tool.IsCanCheckBrakeChannel(mainapp))
        {
            rb_settingchannel1.setVisibility(View.VISIBLE);
            rb_settingchannel2.setVisibility(View.VISIBLE);
            rb_settingchannel3.setVisibility(View.VISIBLE);
        }else
        {
            rb_settingchannel1.setVisibility(View.INVISIBLE);
            rb_settingchannel2.setVisibility(View.INVISIBLE);
            rb_settingchannel3.setVisibility(View.INVISIBLE);
        }


        // Each bit sets one box: for example, mask 5 checks channels 1 and 3 and unchecks channel
        // 2.
        int i = dataSaveAndGet.GetintData("CiroShock","BrakeChannel",7);

        if((i&0x01) == 0x01)
        {
            rb_settingchannel1.setChecked(true);
        }else
        {
            rb_settingchannel1.setChecked(false);
        }

        if((i&0x02) == 0x02)
        {
            rb_settingchannel2.setChecked(true);
        }else
        {
            rb_settingchannel2.setChecked(false);
        }

        if((i&0x04) == 0x04)
        {
            rb_settingchannel3.setChecked(true);
        }else
        {
            rb_settingchannel3.setChecked(false);
        }

        // The boxes can be changed only while the brake switch is on.
        if(sw_settingsbrake.isChecked())
        {
            rb_settingchannel1.setEnabled(true);
            rb_settingchannel2.setEnabled(true);
            rb_settingchannel3.setEnabled(true);
        }else
        {
            rb_settingchannel1.setEnabled(false);
            rb_settingchannel2.setEnabled(false);
            rb_settingchannel3.setEnabled(false);
        }
    }


    /**
     * Gives the brake byte for outgoing frames: 0 when the brake is off, the stored mask when the
     * device supports channel choice, and 1 otherwise.
     */
    int GetBrakeData()
    {
        if(sw_settingsbrake.isChecked())
        {
            if(Tool.IsCanCheckBrakeChannel(mainapp))
            {
                return dataSaveAndGet.GetintData("CiroShock","BrakeChannel",7);
            }else
            {
                // Without channel support only the 0x01 bit is sent, whatever mask is stored.
                return 1;
            }

        }else
        {
            return 0;
        }
    }


    /**
     * Takes a View so it fits the click-handler signature; it only opens the statement screen.
     */
    public void FCCStatementOnclick(View view)
    {
        startActivity(new Intent(this,FCCStatement.class));
    }

    public void PrivacyPolicyOnclick(View view)
    {
        startActivity(new Intent(this, PrivacyPlolicy.class));
    }

    /**
     * Colors the firmware labels, enables or disables the firmware row, and sets the version text
     * in both cases.
     */
    void EnableFireInformation(boolean isenable,String versioninfo)
    {
        if(isenable)
        {
            tv_productversionlable.setTextColor(getColor(R.color.whitelabelcolor));
            tv_productversion.setTextColor(getColor(R.color.whitelabelcolor));
            tv_firewareinformationlable.setTextColor(getColor(R.color.whitelabelcolor));
            rl_firewareclick.setEnabled(true);
        }else
        {
            tv_productversionlable.setTextColor(getColor(R.color.disablecolor));
            tv_productversion.setTextColor(getColor(R.color.disablecolor));
            tv_firewareinformationlable.setTextColor(getColor(R.color.disablecolor));
            rl_firewareclick.setEnabled(false);
        }

        tv_productversion.setText(versioninfo);

    }


    void DisplayAppVersion()
    {
        // Prefixes "V" to whatever Tool.getVersionName returns.
        tv_appversion.setText("V"+ Tool.getVersionName(this));
    }

    public void FirmwareInformationOnclick(View v)
    {
        // Builds the firmware XML path from the channel number, used as both folder and file name;
        // Tool.ServerAddress may rewrite it before it is passed on as "xmlpath".
        String path = "https://updates.example/ShockandAwe/"+mainapp.getChannelnumber()+"/"+mainapp.getChannelnumber()+".xml";
        Intent intent = new Intent(this,FirmwareInfo.class);
        intent.putExtra("xmlpath",Tool.ServerAddress(this,path));
        startActivity(intent);
    }

    public void AppInformationOnclick(View v)
    {
        Intent intent = new Intent(this,AppInfo.class);
        // Same pattern as the firmware row, with a fixed app-info XML path passed as "xmlpath".
        intent.putExtra("xmlpath",Tool.ServerAddress(this,"https://updates.example/ShockandAwe/androidappinfo.xml"));
        startActivity(intent);
    }

    /**
     * Threshold values are whole tenths of a volt, shown divided by ten; the live brake voltage
     * shows "- -" until a reading arrives.
     */
    void InitBrakeVoltAdjust()
    {
        tv_currentbrakevoltvalue.setText("- -");
        int presetBrakeVoltAdjustValue = dataSaveAndGet.GetintData("CiroShock","CurrentBrakeVoltThreshold",BlueToothDefine.brakethresholddefaultvalue);

        sb_brakethreathold.setProgress(presetBrakeVoltAdjustValue);
        // For example, a stored 125 shows as 12.5 before Tool.baoliuliangweixiaoshu1 formats it.
        tv_thresholdvalue.setText(Tool.baoliuliangweixiaoshu1(presetBrakeVoltAdjustValue/10.f)+"V");

        ib_brakethreatholddec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads storage on each click, so the step starts from the latest saved value
                // even when the seek bar or a device report changed it.
                int presetBrakeVoltAdjustValue = dataSaveAndGet.GetintData("CiroShock","CurrentBrakeVoltThreshold",BlueToothDefine.brakethresholddefaultvalue);

                // Stops at brakethresholdminvalue: the step saves, shows and sends only while the
                // value is above the minimum.
                if(presetBrakeVoltAdjustValue>BlueToothDefine.brakethresholdminvalue)
                {
                    presetBrakeVoltAdjustValue--;

                    dataSaveAndGet.SaveintData("CiroShock","CurrentBrakeVoltThreshold",presetBrakeVoltAdjustValue);
                    SetTextThreasholdValue(presetBrakeVoltAdjustValue);
                    sb_brakethreathold.setProgress(presetBrakeVoltAdjustValue);

                    if(Tool.IsCanBrakeVoltAdjust(mainapp))
                    {
                        SendBrakeThreshold(presetBrakeVoltAdjustValue);
                    }

                }
            }
        });

        ib_brakethreatholdadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int presetBrakeVoltAdjustValue = dataSaveAndGet.GetintData("CiroShock","CurrentBrakeVoltThreshold",BlueToothDefine.brakethresholddefaultvalue);

                // Mirrors the decrement, stopping at brakethresholdmaxvalue.
                if(presetBrakeVoltAdjustValue<BlueToothDefine.brakethresholdmaxvalue)
                {
                    presetBrakeVoltAdjustValue++;

                    dataSaveAndGet.SaveintData("CiroShock","CurrentBrakeVoltThreshold",presetBrakeVoltAdjustValue);
                    SetTextThreasholdValue(presetBrakeVoltAdjustValue);
                    sb_brakethreathold.setProgress(presetBrakeVoltAdjustValue);

                    if(Tool.IsCanBrakeVoltAdjust(mainapp))
                    {
                        SendBrakeThreshold(presetBrakeVoltAdjustValue);
                    }
                }
            }
        });

        sb_brakethreathold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress calls too, so the text follows every change
                // while dragging or stepping.
                SetTextThreasholdValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Storage and the device are updated only when the drag ends, not on each
                // intermediate step.
                dataSaveAndGet.SaveintData("CiroShock","CurrentBrakeVoltThreshold",seekBar.getProgress());

                if(Tool.IsCanBrakeVoltAdjust(mainapp))
                {
                    SendBrakeThreshold(seekBar.getProgress());
                }
            }
        });

    }

    void SetTextThreasholdValue(int threasholdvalue)
    {
        // The value is in tenths of a volt: 118 gives 11.8 before formatting.
        tv_thresholdvalue.setText(Tool.baoliuliangweixiaoshu1(threasholdvalue/10.f)+"V");
    }

    void SetTextBrakeVoltValue(int brakevoltvalue)
    {
        // Same tenths-of-a-volt scale as the threshold: 132 gives 13.2.
        tv_currentbrakevoltvalue.setText(Tool.baoliuliangweixiaoshu1(brakevoltvalue/10.f)+"V");
    }

    void SetBrakeVoltAdjust()
    {

        // The controls are enabled only when the device supports adjustment, the state is anything
        // other than UART_PROFILE_DISCONNECTED, and the brake switch is on.
        if(Tool.IsCanBrakeVoltAdjust(mainapp))
        {
            if(mainapp.getMstate()!=BlueToothDefine.UART_PROFILE_DISCONNECTED)
            {
                if(sw_settingsbrake.isChecked())
                {
                    tv_currentbrakevolt.setTextColor(getColor(R.color.whitelabelcolor));
                    tv_currentbrakevoltvalue.setTextColor(getColor(R.color.whitelabelcolor));
                    tv_brakethresholdvolt.setTextColor(getColor(R.color.whitelabelcolor));
                    tv_thresholdvalue.setTextColor(getColor(R.color.whitelabelcolor));
                    ib_brakethreatholddec.setImageDrawable(getDrawable(R.drawable.dec3white));
                    ib_brakethreatholdadd.setImageDrawable(getDrawable(R.drawable.add3white));
                    ib_brakethreatholddec.setEnabled(true);
                    ib_brakethreatholdadd.setEnabled(true);
                    sb_brakethreathold.setEnabled(true);
                }else
                {
                    tv_currentbrakevolt.setTextColor(getColor(R.color.disablecolor));
                    tv_currentbrakevoltvalue.setTextColor(getColor(R.color.disablecolor));
                    tv_brakethresholdvolt.setTextColor(getColor(R.color.disablecolor));
                    tv_thresholdvalue.setTextColor(getColor(R.color.disablecolor));
                    ib_brakethreatholddec.setImageDrawable(getDrawable(R.drawable.dec3gray));
                    ib_brakethreatholdadd.setImageDrawable(getDrawable(R.drawable.add3gray));
                    ib_brakethreatholddec.setEnabled(false);
                    ib_brakethreatholdadd.setEnabled(false);
                    sb_brakethreathold.setEnabled(false);
                }
                // Returning here skips the greyed-out block below, which covers every case that
                // fails the two outer checks.
                return;
            }
        }


        // No adjustment support, or disconnected: all controls greyed out and disabled.
        tv_currentbrakevolt.setTextColor(getColor(R.color.disablecolor));
        tv_currentbrakevoltvalue.setTextColor(getColor(R.color.disablecolor));
        tv_brakethresholdvolt.setTextColor(getColor(R.color.disablecolor));
        tv_thresholdvalue.setTextColor(getColor(R.color.disablecolor));
        ib_brakethreatholddec.setImageDrawable(getDrawable(R.drawable.dec3gray));
        ib_brakethreatholdadd.setImageDrawable(getDrawable(R.drawable.add3gray));
        ib_brakethreatholddec.setEnabled(false);
        ib_brakethreatholdadd.setEnabled(false);
        sb_brakethreathold.setEnabled(false);
    }

    void SendBrakeThreshold(int value)
    {
        // Seven-byte frame with the same header as SendLowVoltageValue, the threshold command, and
        // the value split across bytes 4 and 5.
        byte buffer[] = new byte[7];
        buffer[0]=Tool.GetByte(0X5A);         //帧头
        buffer[1]=Tool.GetByte(0XA5);         //帧头
        buffer[2]=Tool.GetByte(BlueToothDefine.Command_SetBrakeVoltThreshold);
        buffer[3]=Tool.GetByte(0X02);
        // High byte then low byte. For example, 300 gives 300/256 = 1 and 300%256 = 44.
        buffer[4]=Tool.GetByte(value/256);
        buffer[5]=Tool.GetByte(value%256);
        buffer[6]=Tool.GetByte(0XEA);         //帧尾
        // Only iscantranslatedata() is checked here; callers check Tool.IsCanBrakeVoltAdjust, and
        // the controls are enabled only while not disconnected.
        if(mainapp.iscantranslatedata())
        {
            mainapp.getmService2().writeRXCharacteristic(buffer);
        }

    }

}
