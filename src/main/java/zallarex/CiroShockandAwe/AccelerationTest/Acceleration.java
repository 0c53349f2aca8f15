/*
 * Runs a GPS-timed acceleration test screen. A background ticker posts a message every 100 ms to
 * MyHandler, which drives the start countdown (lights and sounds in mode 0), the elapsed-time
 * display, the false-start blink and, every 3 s, a GPS signal check. GPS fixes go to updateView,
 * which measures straight-line distance from the position held when the run began and takes speed
 * from the fix, recording the elapsed time at which the chosen speed and distance targets are
 * first reached; once both are reached the run stops and SpeedResult opens. The accelerometer
 * listener splits filtered acceleration into left/right/up/down values, which move the Signal
 * view's small circle, detect movement through ismove and add a smoothed term to the displayed
 * speed. Each phase also sends a color to the light controller through sendcolordata, and a side
 * drawer lists channels, app functions and Bluetooth devices, talking to the rest of the app
 * through local broadcasts and the shared myaplication instance.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.Bluetoothlongpressdialog;
import zallarex.CiroShockandAwe.BlueTooth.DeviceAdapter;
import zallarex.CiroShockandAwe.CeHuaChannelListAdapter;
import zallarex.CiroShockandAwe.CeHuaFuntionListAdapter;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.RenameDialog;
import zallarex.CiroShockandAwe.Speed.MessageDialog;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

/**
 * Activity that is also the click and touch listener for its own controls; view updates happen on
 * the main thread, and helper threads sleep and then post handler messages, send light packets or
 * broadcast.
 */
public class Acceleration extends Activity implements View.OnClickListener,View.OnTouchListener{

    myaplication mainapp = myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(Acceleration.this);
    private ImageView iv_speedteststart = null;
    private ImageView iv_speedtestreset = null;
    private Signal speedsignal = null;
    private TextView tv_speedvalue = null;
    private TextView tv_speedtimevalue = null;
    private TextView tv_speed060value = null;
    private TextView tv_speedtopvalue = null;
    private TextView tv_speeddistancevalue = null;
    private TextView tv_speed14milevalue = null;
    private TextView tv_gpsstate = null;
    private ImageButton bt_speedtestsettings = null;
    private ImageButton bt_speedtestback = null;
    private ImageView iv_speedtestlogo = null;
    private Button buttonspeed = null;
    private Button buttontime = null;
    private Button buttontopspeed = null;
    private Button buttondistance = null;
    private Button bt_speed060 = null;
    private Button bt_speed14mile = null;

    /**
     * True from start() until stop(); while true, fixes update the run, the sound-mode countdown
     * advances and ismove checks for movement.
     */
    private boolean start = false;

    /**
     * Loop flag for the 100 ms ticker started by StartThread; onDestroy clears it so the thread
     * exits after its current sleep.
     */
    boolean thread2 = true; //线程
    private MyHandler handler = new MyHandler(); //Handler

    /**
     * Sound-mode countdown position in 100 ms ticks since start(), compared in MyHandler against
     * running sums of singal1 to singal5.
     */
    private int timecount = 0;  //放行将声音播放间隔计数值
    /**
     * Zero means timing has not begun; it is set to Tool.GetTimeCount() when the start signal
     * fires (sound mode) or when movement is first seen (image mode). updateView,
     * CalculateAccelertion and the elapsed-time display all wait for it to be above zero.
     */
    private long starttesttime = 0; //开始声音播放瞬间的时间
    private float BigAcceleration = 2.0f;  //最大加速度值
    private float AccelerationScale; //转换比例，从速度值到像素的转换比例
    private float bigcircleradius;//外圈半径，像素值
    private float littlecirclecenterx;   //内小圈圆心X坐标
    private float littlecirclecentery;   //内小圆圆心Y坐标
    private float littlecirclex;//X坐标值
    private float littlecircley;//Y坐标值
    /**
     * Low-pass gravity estimate kept between sensor events. It starts at zero, so early events
     * count mostly as motion: a steady 9.8 on one axis gives gravity 1.96 and linear 7.84 on the
     * first event, and the estimate then climbs toward 9.8.
     */
    private float[] gravity = new float[3];
    private float[] linear_acceleration = new float[3];
    private TestSensorListener mSensorListener;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    /**
     * left/right and up/down are magnitudes of the scaled linear acceleration; onSensorChanged
     * sets one of each pair and zeroes the other, so none of the four is ever negative.
     */
    private float left; //当前左的加速度值
    private float right;   //当前右的加速度值
    private float up;   //当前上的加速度值
    private float down;   //当前下的加速度值
    private boolean firstin = true; //是否是第一次进入界面
    private SoundPool soundPool; //声音池 可以管理多个音效
    private int loadId; //加载 ID
    private HashMap soundPoolMap = new HashMap(); //管理多个音效

    LocationManager locationManager; //定位服务
    /**
     * Origin of the run. Each fix that arrives while no run is active overwrites it, so it holds
     * the last fix before start() was pressed; fixes that arrive during the countdown leave it
     * unchanged.
     */
    private Location startlocation; //开始测试时的位置
    private int gpslocatoncount = 0;//仅GPS加点计数
    private int gpslocatoncountback = 0;//仅GPS加点计数上一次的备份
    private int speed = 0; //显示的速度
    private int speedmps = 0; //米每秒  本次取值
    private int topseedmps = 0; //当前米每秒  最高值
    private int topspeed = 0; //速度最高值
    private int distancem = 0; //米  级别
    private float distance = 0; //显示的行程
    /**
     * Smoothed extra speed, in the same metres-per-second terms as speedmps, that
     * CalculateAccelertion adds to the last GPS speed between fixes.
     */
    private float AccelerationSpeed = 0; //根据加速度得到的速度
    private double lastjingdu = 0; //最后记录的精度值
    private double lastweidu = 0;//最后记录的维度值
    /**
     * Written only by message 3 in MyHandler; onClick refuses to start a run while it is false.
     */
    private boolean GPSSignslisgood = false; //GPS信号是否是可用的
    private boolean GpsOpen = false;  //定位是否打开
    /**
     * Counts ticker cycles; at 30 (3 s) it wraps to zero and triggers the GPS signal check instead
     * of a normal tick.
     */
    private int GPSSignalcount = 0;  //GPS信号循环计时
    private int curentmode = 0;//当前使用的模式，默认为声音模式   1为图像模式
    int speedmode = 0; //速度级别  1-4    1为0-30   2为0-60  3为0-100  4为0-120
    int distancemode = 0; //距离级别   1-4    1为1/8mile   2为1/4mile  3为1/2mile  4为1mile

    boolean distanceok = false; //已经达到1/4mile的级别
    boolean speedok= false; //已经达到0-60的级别
    /**
     * Elapsed run time in seconds, copied from the displayed value on each tick; updateView stores
     * it as the reach time, so reach times have tick resolution.
     */
    float time = 0;  //开始计数时间
    float tospeedtime = 0; //开始到达速度时间
    float todistancetime = 0;  //开始到达距离时间

    /**
     * Countdown timings in 100 ms ticks; SpeedSettingData replaces these starting values with
     * stored settings.
     */
    private int singal1 = 10; //演示动画灯闪烁第一个灯持续时间  N*100毫秒
    private int singal2 = 1; //第一个灯到第二灯的间隔 N*100毫秒
    private int singal3 = 1; //第二个灯到第三灯的间隔 N*100毫秒
    private int singal4 = 1; //第三个灯到第四灯的间隔 N*100毫秒
    private int singal5 = 1; //第四个灯到第五灯的间隔 N*100毫秒

    /**
     * Set by ismove on a false start in sound mode; while it is true MyHandler blinks red. start()
     * and Reset() clear it.
     */
    Boolean Error = false;
    int Errorcount = 0;

    /**
     * Stored sensitivity setting, turned into the threshold autostartsensitivtyvalue by
     * SpeedSettingData.
     */
    int autostartsensitivty = 50;//自动启动敏感度
    int speedunits = 0; //速度单位 默认为英里，0，1 为km
    int time1 = 1; //演示动画灯闪烁第一个灯持续时间   正式使用为该值*10
    int time2 = 1; //第一个灯到第二灯的间隔           正式使用为该值
    int time3 = 1; //第二个灯到第三灯的间隔           正式使用为该值
    int time4 = 1; //第三个灯到第四灯的间隔           正式使用为该值
    int time5 = 1; //第四个灯到第五灯的间隔           正式使用为该值


    float maxvalue = 0.3f;  //自动启动敏感度最小值 最大值
    float minvalue = 0.1f;  //自动启动敏感度最小值 最小值
    float autostartsensitivtyvalue = 0.2f;  //自动启动敏感度值
    /**
     * 0.002 per sensitivity step, so a setting of 0 gives a 0.3 threshold, 50 gives 0.2 and 100
     * gives 0.1; a higher setting reacts to smaller movements.
     */
    float sensitivtyscale = (maxvalue -minvalue)/100;

    /**
     * Runs the delayed scan stop posted by ReLoadDevices and the 3 s reset of the connect guard in
     * ConnectDeivce; closing the drawer removes only the scan-stop runnable.
     */
    private Handler mHandler = new Handler();
    private EditText the_etrename = null;

    private List<BluetoothDevice> Devices = new ArrayList<BluetoothDevice>();
    private ListView newDevicesListView = null;
    private DeviceAdapter deviceAdapter;
    /**
     * Guard that makes device taps within 3 s of a connect attempt do nothing.
     */
    private boolean isconnectting = false;
    /**
     * Volatile because the auto-connect wait thread in ConnectDeivce reads it; closing the drawer
     * and onDestroy clear it to end that wait.
     */
    private volatile boolean thread = true;

    private Handler mHandler2 = new Handler();
    private Handler RenameHandler = new Handler();

    /**
     * True from the start of PlayMySound until its completion callback runs.
     */
    private boolean isplaying = false; //音频是否在播放
    private PlaySound c2PlaySound = new PlaySound(Acceleration.this);
    AudioFocusManager c2AudioFocusManager = new AudioFocusManager(Acceleration.this);  //声音管理器

    /**
     * Reused light packet: sendcolordata overwrites positions 1, 4, 5, 6 and 7 before each write,
     * and the other positions stay as initialised here.
     */
    private byte[] constantcommand = {90, (byte) 165, 0x01, 0x04, 0x10, 0x0f, 0x00, (byte) 0xff, (byte) 0xef}; //要发送的恒定命令

    int BasicAllowBrightness = 255; //普通功能允许的颜色可使用的最大亮度 0-765
    int BasicAllowAddBrightness = 190; //普通功能允许的颜色一个灯在最终基础上允许再添加的亮度
    /**
     * 190 / (765 - 255) ≈ 0.3725 is the share of the brightness above the basic limit that is
     * still let through; sendcolordata applies it.
     */
    float Basicaddscale = (float) BasicAllowAddBrightness/(765-BasicAllowBrightness); //增量的比例

    //广播接收者
    private final BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Handles the local actions registered in makeGattUpdateIntentFilter;
            // LocalBroadcastManager delivers on the main thread, so views are updated directly.
            final String action = intent.getAction();
            // The settings screen has changed values: reload them, and if the unit flipped, redraw
            // every value from the metre-based fields.
            if(action.equals("FromSpeedSetting")){
                int preunit = speedunits;
                SpeedSettingData();
                // Conversion restarts from distancem, speedmps and topseedmps, which stay in
                // metres and metres per second whatever unit is shown.
                if(preunit!=speedunits)  //当前的单位和上一次的单位不一样
                {
                    if(speedunits ==0)  //当前单位为MPH
                    {
                        distance =(float) distancem / (float) 1609.344;
                        // E.g. 27 m/s gives 27 * 3600 / 1609.344 ≈ 60.4, shown as 60 MPH; the KPH
                        // branch gives 27 * 3.6 = 97.2, shown as 97.
                        speed = (int)((float)speedmps * 60 * 60 / (float)1609.344);
                        tv_speedvalue.setText(speed+" MPH");
                        tv_speeddistancevalue.setText(Tool.baoliuliangweixiaoshu1(distance)+" MILE");
                        topspeed = (int)((float)topseedmps* 60 * 60 / (float)1609.344);
                        tv_speedtopvalue.setText(topspeed+" MPH");
                    }else
                    {
                        distance = (float)distancem / (float)1000;
                        speed = (int)((float)speedmps * 60 * 60 / (float)1000);
                        tv_speedvalue.setText(speed+" KPH");
                        tv_speeddistancevalue.setText(Tool.baoliuliangweixiaoshu1(distance)+" KM");
                        topspeed = (int)((float)topseedmps* 60 * 60 / (float)1000);
                        tv_speedtopvalue.setText(topspeed+" KPH");
                    }
                    // Relabels the speed and distance target buttons for the new unit; both calls
                    // also save the unchanged modes again.
                    setspeed(speedmode);
                    setdistance(distancemode);

                }
            }
            else if (action.equals("CONNECTED")) {
                // Connection state changed; redraw the device list from Devices as it stands.
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("DISCONNECTED")) {
                // Channel 0 also switches off the brightness cap in sendcolordata.
                mainapp.setChannelnumber(0);
                ChannelAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("FINDDEVICE")) {
                // A scan found a device: rebuild Devices with the connected device first, then
                // redraw.
                GetDisplayDevices2();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("RefreshChannel")) {
                // The stored channel is read, mapped through Tool.ChangeChannelValue and saved
                // back before the channel list redraws.
                int channel = dataSaveAndGet.GetintData("CiroShock","Channel");
                int newchannel = Tool.ChangeChannelValue(mainapp,dataSaveAndGet,channel);
                dataSaveAndGet.SaveintData("CiroShock","Channel",newchannel);
                ChannelAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Watches the location-providers setting. With no Handler given, onChange is not tied to the
     * main thread, so it flips GpsOpen and leaves the view and listener work to MyHandler: message
     * 4 re-runs InitGps after GPS is switched on, message 5 shows the off state and unregisters.
     */
    private final ContentObserver mGPSMonitor = new ContentObserver(null){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d("AccelerationTest", "onChange: enabled = "+enabled);
            if (enabled){
                GpsOpen = true;
                //开始定位
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Message 4 follows the change by 3 s; the off path below waits 2 s
                            // before message 5.
                            Thread.sleep(3000);
                            handler.sendEmptyMessage(4);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }else {
                GpsOpen = false;
                //停止定位
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(5);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Receives the fixes requested in registerGpsListener; each fix raises the counter that the 3
     * s signal check compares, then updateView applies it.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Counted even when updateView ignores the fix, so the signal check reflects arrivals
            // rather than use.
            gpslocatoncount++;
            updateView(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            // 位置状态发生改变

            switch (status) {
                case LocationProvider.AVAILABLE:
                    // 当前GPS状态为可见状态
                    Log.d("AccelerationTest", "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    // 当前GPS状态为服务区外状态
                    Log.d("AccelerationTest", "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    // 当前GPS状态为暂停服务状态
                    Log.d("AccelerationTest", "当前GPS状态为暂停服务状态");
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Does nothing when neither location permission is granted; otherwise asks for the
            // provider's last known location.
            if (ActivityCompat.checkSelfPermission(Acceleration.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Acceleration.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.getLastKnownLocation(provider);

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    };

    /**
     * Logs GPS engine start, stop and first-fix events.
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                //第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d("AccelerationTest", "第一次定位");
                    break;
                //卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    //获取当前状态
                    if (ActivityCompat.checkSelfPermission(Acceleration.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                        return;
                    }
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    //获取最大的卫星数（这个只是一个初始值）
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        count++;
                        GpsSatellite s = iters.next();
                    }

                    break;
                //定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d("AccelerationTest", "定位启动");
                    break;
                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d("AccelerationTest", "定位结束");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏电池
        setContentView(R.layout.activity_accelerationtest);
        // Order matters: GetID fills the view fields used by every later step, and
        // SpeedSettingData loads the unit before Init labels the target buttons and Reset writes
        // zeroes in that unit.
        GetID();
        SpeedSettingData();
        Init();
        // The ticker starts now, but speed work waits for starttesttime, and the accelerometer is
        // registered only later in AccelerationInit.
        StartThread();
        Reset();
        InitGps();
        InitCeHuaView(); //初始化侧划功能
        BroadcastInit();
        // Turning GPS on or off in system settings reaches mGPSMonitor while this screen exists;
        // onDestroy unregisters it.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),false,mGPSMonitor);
        // Sounds load here; the countdown first plays one no sooner than singal1 ticks after a run
        // starts.
        CreateSoundPool();
    }


    //广播初始化

    void BroadcastInit() {
        // Receives local broadcasts from this app only; UnregisterReceiverBroadcast removes it in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothBroadcastReceiver,
                makeGattUpdateIntentFilter());
    }

    /**
     * Sends the action with the text in the stringname extra; callers use it for function
     * switching, renaming, disconnecting and device selection.
     */
    private void broadcastUpdate(final String action, final String str) {
        final Intent intent = new Intent(action);
        intent.putExtra("stringname", str);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * 解除广播接收器
     */
    void UnregisterReceiverBroadcast() {
        // Any exception from unregistering is ignored so onDestroy carries on.
        try
        {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothBroadcastReceiver);
        } catch (Exception ignored)
        {

        }
    }

    /**
     * Each action here has a branch in bluetoothBroadcastReceiver; a new action must be added in
     * both places to be handled.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("FromSpeedSetting");
        intentFilter.addAction("FINDDEVICE");
        intentFilter.addAction("CONNECTED");
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("RefreshChannel");
        return intentFilter;
    }

    /**
     * 返回从速度设置界面返回的值
     */
    void SpeedSettingData() {
        // Defaults apply when nothing is stored: sensitivity 50, unit 0 (MPH), time1 1 and the
        // four gaps 10.
        autostartsensitivty = dataSaveAndGet.GetintData("CiroShock", "autostartsensitivity", 50); //默认为50
        speedunits = dataSaveAndGet.GetintData("CiroShock", "SpeedUnits", 0); //默认为0
        time1 = dataSaveAndGet.GetintData("CiroShock", "time1", 1); //默认1
        time2 = dataSaveAndGet.GetintData("CiroShock", "time2", 10); //默认10
        time3 = dataSaveAndGet.GetintData("CiroShock", "time3", 10); //默认10
        time4 = dataSaveAndGet.GetintData("CiroShock", "time4", 10); //默认10
        time5 = dataSaveAndGet.GetintData("CiroShock", "time5", 10); //默认10

        // time1 is multiplied by 10, so its default 1 becomes 10 ticks of 100 ms, one second; the
        // gaps are used as stored, so their default 10 is also one second.
        singal1=time1*10;
        singal2 = time2;
        singal3 = time3;
        singal4 = time4;
        singal5 = time5;

        // Default sensitivity 50: 0.3 - 0.002 * 50 = 0.2.
        autostartsensitivtyvalue = maxvalue -sensitivtyscale*autostartsensitivty;


        Log.d("AccelerationTest", "autostartsensitivtyvalue=" + autostartsensitivtyvalue);


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    //符合页面主体内容初始化完成
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("AccelerationTest", "onWindowFocusChanged");
        // By the first focus the layout has run, so the Signal view can report its circle radius
        // and centre; later focus changes do nothing.
        if (firstin) {
            firstin = false;
            AccelerationInit();
        }
    }

    /**
     * Sets up the accelerometer display: pixel scale from the outer radius, centre of the small
     * circle, then registers TestSensorListener and applies the stored display mode.
     */
    void AccelerationInit() {
        bigcircleradius = speedsignal.GetBitCircleRadius();
        // Pixels per acceleration unit, so a value of BigAcceleration (2.0) reaches the outer
        // circle: a 300 px radius gives a scale of 150, and a value of 0.5 moves the small circle
        // 75 px.
        AccelerationScale = bigcircleradius / BigAcceleration;
        Point point = speedsignal.GetLittleCirclePoint();
        littlecirclecenterx = point.x;
        littlecirclecentery = point.y;
        mSensorListener = new TestSensorListener();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_UI sets the event rate; every event runs onSensorChanged, which also calls
        // ismove.
        mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        curentmode = dataSaveAndGet.GetintData("CiroShock", "AccelerationDisplayMode", 0); //默认为声音模式
        // Mode 0 (sound) runs the timed countdown; mode 1 (image) starts timing on movement and
        // redraws the circle on each sensor event.
        speedsignal.SetMode(curentmode);

    }

    /**
     * Binds view fields; everything else in onCreate that touches these views depends on this
     * running first.
     */
    void GetID() {
        iv_speedteststart = (ImageView) findViewById(R.id.iv_speedteststart);
        iv_speedtestreset = (ImageView) findViewById(R.id.iv_speedtestreset);
        speedsignal = (Signal) findViewById(R.id.speedsignal);
        tv_speedvalue = (TextView) findViewById(R.id.tv_speedvalue);
        tv_speedtimevalue = (TextView) findViewById(R.id.tv_speedtimevalue);
        tv_speed060value = (TextView) findViewById(R.id.tv_speed060value);
        tv_speedtopvalue = (TextView) findViewById(R.id.tv_speedtopvalue);
        tv_speeddistancevalue = (TextView) findViewById(R.id.tv_speeddistancevalue);
        tv_speed14milevalue = (TextView) findViewById(R.id.tv_speed14milevalue);
        tv_gpsstate = (TextView) findViewById(R.id.tv_gpsstate);
        bt_speed060 = (Button) findViewById(R.id.bt_speed060);
        bt_speed14mile = (Button) findViewById(R.id.bt_speed14mile);
        bt_speedtestsettings = (ImageButton) findViewById(R.id.bt_speedtestsettings);
        bt_speedtestback = (ImageButton) findViewById(R.id.bt_speedtestback);
        buttonspeed = (Button) findViewById(R.id.buttonspeed);
        buttontime = (Button) findViewById(R.id.buttontime);
        buttontopspeed = (Button) findViewById(R.id.buttontopspeed);
        buttondistance = (Button) findViewById(R.id.buttondistance);
        iv_speedtestlogo = (ImageView) findViewById(R.id.iv_speedtestlogo);
    }

    /**
     * Wires the listeners, restores the saved target modes and gives the six target and value
     * buttons a common width and height.
     */
    void Init() {
        iv_speedteststart.setOnClickListener(this);
        iv_speedteststart.setOnTouchListener(this);
        iv_speedtestreset.setOnClickListener(this);
        iv_speedtestreset.setOnTouchListener(this);
        bt_speed060.setOnClickListener(this);
        bt_speed14mile.setOnClickListener(this);
        bt_speedtestsettings.setOnClickListener(this);
        bt_speedtestback.setOnClickListener(this);
        iv_speedtestlogo.setOnClickListener(this);

        // setspeed and setdistance accept 1 to 4; a stored value outside that range stays in the
        // mode field, leaves the button label as laid out, and the matching check in Speedisok or
        // Distanceisok never passes.
        speedmode =dataSaveAndGet.GetintData("CiroShock", "speedmode", 1); //默认为1
        distancemode = dataSaveAndGet.GetintData("CiroShock", "distancemode", 1); //默认为1
        setspeed(speedmode);
        setdistance(distancemode);

        int screenwith = mainapp.getScreenwidth();
        // screenwith / 3 is integer division before the 0.8 factor: a 1080 px screen gives 360 *
        // 0.8 = 288 px wide and 288 * 0.28 = 80.64, so 80 px high.
        int buttonswith = (int)(screenwith/3*0.8f);  //按钮宽
        int buttonsheight = (int)(buttonswith*0.28f);  //按钮高
        ViewGroup.LayoutParams ll = buttonspeed.getLayoutParams();
        ll.width = buttonswith;
        ll.height = buttonsheight;

        ViewGroup.LayoutParams ll2 = buttontime.getLayoutParams();
        ll2.width = buttonswith;
        ll2.height = buttonsheight;

        ViewGroup.LayoutParams ll3 = buttontopspeed.getLayoutParams();
        ll3.width = buttonswith;
        ll3.height = buttonsheight;

        ViewGroup.LayoutParams ll4 = buttondistance.getLayoutParams();
        ll4.width = buttonswith;
        ll4.height = buttonsheight;

        ViewGroup.LayoutParams ll5 = bt_speed060.getLayoutParams();
        ll5.width = buttonswith;
        ll5.height = buttonsheight;

        ViewGroup.LayoutParams ll6 = bt_speed14mile.getLayoutParams();
        ll6.width = buttonswith;
        ll6.height = buttonsheight;

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_speedteststart)
        {
            // Running: stop, then send black so the lights go off, since stop() itself leaves the
            // lights alone.
            if (start)
            {
               stop();

                sendcolordata(Color.BLACK); //关闭灯光
            } else
            {
               // A run can begin only while the last 3 s GPS check saw at least one fix; otherwise
               // a waiting dialog is shown.
               if(GPSSignslisgood)
               {
                   start();
               }
               else
               {
                   OpenWaitingGPSDialog("\n","Waiting for GPS Signal.","OK");
               }

            }

        } else if (v.getId() == R.id.iv_speedtestreset)
        {
            // Ignored during a run, so results cannot be cleared mid-test.
            if (!start)
            {
                Reset();
            }
        } else if (v.getId() == R.id.bt_speed060)
        {
            // Labels follow the unit; the chosen index 1 to 4 maps to the same thresholds that
            // Speedisok checks.
            if (speedunits ==0)
            {
                OpenDialogspeed("0-30 MPH","0-60 MPH","0-100 MPH","0-120 MPH");
            } else
            {
                OpenDialogspeed("0-50 KPH","0-100 KPH","0-160 KPH","0-200 KPH");
            }

        } else if (v.getId() == R.id.bt_speed14mile)
        {
            if (speedunits ==0)
            {
                OpenDialogmile("1/8 MILE","1/4 MILE","1/2 MILE","1 MILE");
            } else
            {
                // KM choices are 0.2, 0.4, 0.8 and 1.6 km, the values Distanceisok uses.
                OpenDialogmile("1/5 KM","2/5 KM","4/5 KM","8/5 KM");
            }

        } else if (v.getId() == R.id.bt_speedtestsettings)
        {
            // Reads the stored display mode so the dialog opens with it; this local hides the
            // field of the same name.
            int curentmode = dataSaveAndGet.GetintData("CiroShock", "AccelerationDisplayMode", 0); //默认为声音模式
            OpenSettingDialog(curentmode);
        } else if (v.getId() == R.id.bt_speedtestback)
        {
            finish();
        } else if (v.getId() == R.id.iv_speedtestlogo)
        {
            OpenWeb();
        }

    }

    /**
     * Hands a finished run to SpeedResult; this screen passes false for ishistory.
     */
    void OpenResults(int speedmode,int distancemode,float tospeedtime,float todistancetime,int topspeed,boolean ishistory,int speedunits) {
        Intent intent = new Intent(Acceleration.this, SpeedResult.class);
        intent.putExtra("speedmode", speedmode);
        intent.putExtra("distancemode", distancemode);
        intent.putExtra("tospeedtime", tospeedtime);
        intent.putExtra("todistancetime", todistancetime);
        intent.putExtra("topspeed", topspeed);
        intent.putExtra("ishistory", ishistory);
        intent.putExtra("speedunits", speedunits);
        startActivity(intent);

    }

    /**
     * Results and the reached flags from the last run are cleared first, as Reset does.
     */
    void start() {
        Reset();
        iv_speedteststart.setImageResource(R.drawable.speedstop);

        // Countdown and timing restart from zero; in sound mode the first light comes singal1
        // ticks later.
        timecount = 0;
        starttesttime = 0;

        start = true;
        Error = false;
    }

    /**
     * Ends a run: start icon back, countdown cleared and the signal view reset through
     * SetWitchHigh(0). Result values and reached flags stay, so the screen keeps showing the last
     * run until Reset.
     */
    void stop() {
        iv_speedteststart.setImageResource(R.drawable.speedstart);

        timecount = 0;
        starttesttime = 0;
        start = false;

        speedsignal.SetWitchHigh(0);
        speedsignal.invalidate();


    }

    /**
     * Adds pressed feedback only; returning false lets the touch go on to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.iv_speedteststart)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // A fully transparent filter removes the tint, and the 0xc0505050 filter on press
                // darkens the image.
                iv_speedteststart.setColorFilter(0x00ffffff);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                iv_speedteststart.setColorFilter(0xc0505050);
            }
        } else if (v.getId() == R.id.iv_speedtestreset)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                iv_speedtestreset.setColorFilter(0x00ffffff);
                iv_speedtestreset.setImageResource(R.drawable.speedreset);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                iv_speedtestreset.setImageResource(R.drawable.speedresetpress);
            }
        }
        return false;
    }


    /**
     * Between GPS fixes, adds a smoothed estimate from forward/back acceleration to the last GPS
     * speed and refreshes the speed and top-speed labels.
     */
    void CalculateAccelertion() {
        float deltaspeed = 0;
        float max = 0;
        // Only one of up and down is non-zero, so this takes the current magnitude along that
        // axis.
        if(up>down)
        {
            max =  up;
        }
        else
        {
             max = down;
        }
        // deltaspeed is a tenth of that magnitude: up = 0.3 gives 0.03.
        deltaspeed = max * 0.1f;
        // Each call keeps 5 % of the previous value: from 0, a steady 0.03 gives 0.0285, then
        // 0.029925, approaching 0.03.
        AccelerationSpeed = 0.05f*AccelerationSpeed +0.95f*deltaspeed;
        if(speedunits ==0)  //MPH
        {
            // E.g. speedmps 20 and AccelerationSpeed 0.2: 20.2 * 3600 / 1609.344 ≈ 45.2, shown as
            // 45 MPH.
            speed = (int)((speedmps+AccelerationSpeed) * 3600f / 1609.344f);
            tv_speedvalue.setText(speed+" MPH");
            if(speed>topspeed)
            {
                topspeed = speed;
            }
            tv_speedtopvalue.setText(topspeed+" MPH");
        }
        else //KPH
        {
            // The same sum in KPH: 20.2 * 3.6 = 72.72, shown as 72 KPH.
            speed = (int)((speedmps+AccelerationSpeed) * 3600f / 1000f);
            tv_speedvalue.setText(speed+" KPH");
            if(speed>topspeed)
            {
                topspeed = speed;
            }
            tv_speedtopvalue.setText(topspeed+" KPH");
        }

    }

    /**
     * Background ticker: it posts message 1 every 100 ms, except on every 30th cycle, which posts
     * message 3 instead. That cycle has no countdown step, so when it falls inside a sound-mode
     * countdown the lights come one tick later.
     */
    void StartThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (thread2) {
                    try {
                        Thread.sleep(100);
                        GPSSignalcount++;
                        if (GPSSignalcount == 30) //3S后检测此时间内GPS信号数量
                        {
                            GPSSignalcount = 0;
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Clears results and reached flags, writes zeroes in the current unit into the value labels,
     * resets the signal view and turns the lights off.
     */
    void Reset() {

        if(speedunits==0)  //MPH
        {
            tv_speedvalue.setText("0 MPH");
            tv_speedtopvalue.setText("0 MPH");
            tv_speeddistancevalue.setText("0.00 MILE");
        }
        else  //KPH
        {
            tv_speedvalue.setText("0 KPH");
            tv_speedtopvalue.setText("0 KPH");
            tv_speeddistancevalue.setText("0.00 KM");
        }
        tv_speedtimevalue.setText("0.0 S");
        tv_speed060value.setText("- -");
        tv_speed14milevalue.setText("- -");

        topspeed = 0;
        speed =0;
        speedmps = 0;
        topseedmps = 0;
        distancem = 0;
        distanceok = false; //已经达到1/4mile的级别
        speedok= false; //已经达到0-60的级别
        time = 0;  //开始计数时间
        Error = false;
        topspeed = 0;
        tospeedtime = 0; //开始到达速度时间
        todistancetime = 0;  //开始到达距离时间

        speedsignal.SetWitchHigh(0);
        speedsignal.invalidate();

        sendcolordata(Color.BLACK); //关闭灯光


    }

    //判断是否开始移动用于提示用户开始加速
    void ismove() {
        // Called on every accelerometer event; during a run, movement above the threshold before
        // timing begins is handled by mode, and once starttesttime is set nothing happens here.
        if(start)
        {
            // autostartsensitivtyvalue is in the same scaled units as left, right, up and down,
            // 0.2 by default.
            if (left > autostartsensitivtyvalue || right > autostartsensitivtyvalue || up > autostartsensitivtyvalue || down > autostartsensitivtyvalue)
            {
                if( curentmode ==0) //为声音模式
                {
                    // Sound mode: moving before the start signal is a false start, so Error drives
                    // the red blink and stop() ends the run.
                    if (starttesttime == 0)
                    {
                        Error = true;
                        stop();
                    }
                }
                else  //为图像模式
                {
                    // Image mode: the first movement starts timing and turns the lights green,
                    // with no countdown.
                    if (starttesttime == 0)
                    {
                        sendcolordata(Color.GREEN);
                        Error = false;
                        starttesttime = Tool.GetTimeCount();
                    }
                }
            }
        }


    }


    /**
     * Shows the GPS setting in the label and registers for fixes when GPS is on; message 4 runs it
     * again after GPS is switched on.
     */
    void InitGps() {
        if (locationManager == null)
        {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        boolean def_isopen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (!def_isopen)
        {
            tv_gpsstate.setText("GPS unopened");
            tv_gpsstate.setTextColor(0xFFFF0000);
            GpsOpen = false;
        } else
        {
            tv_gpsstate.setText("Waiting for GPS Signal");
            tv_gpsstate.setTextColor(0xFFFFFFFF);
            // When GPS is off nothing is registered here; mGPSMonitor leads back to this method
            // once it is turned on.
            registerGpsListener();
            GpsOpen = true;
        }
    }

    /**
     * Asks for GPS fixes with no minimum time or distance, so each fix reaches locationListener;
     * returns silently when neither location permission is granted.
     */
    private void registerGpsListener()
    {
        //获取可用的位置提供器，基于设置的条件
        locationManager.getBestProvider(getCriteria(), true);
        if (ActivityCompat.checkSelfPermission(Acceleration.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Acceleration.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener);

    }

    /**
     * 返回查询条件
     */
    private Criteria getCriteria()
    {
        // Fine accuracy, high speed accuracy, speed required, no cost, low power, and no bearing
        // or altitude.
        Criteria criteria = new Criteria();
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        //设置是否要求速度
        criteria.setSpeedRequired(true);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要获取方位方向
        criteria.setBearingRequired(false);
        // 设置是否需要获取海拔方向
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }


    /**
     * Applies a GPS fix; a null location is ignored. With no run active it moves the origin, and
     * during a run it acts only once timing has begun, computing straight-line distance from the
     * origin and speed from the fix, then updating top speed and the reach times.
     */
    private void updateView(Location location)
    {
        if (location != null) {
            if(!start)
            {
                this.startlocation = location;
            }
            else
            {
                if(starttesttime>0)
                {
                    distancem = (int) getDistance(this.startlocation.getLatitude(), this.startlocation.getLongitude(), location.getLatitude(), location.getLongitude());
                    // Location.getSpeed is in metres per second; the int cast drops the fraction,
                    // so 26.9 m/s counts as 26.
                    speedmps = (int)location.getSpeed();
                    if(speedunits ==0)  //MPH
                    {
                        distance =(float) distancem / (float) 1609.344;
                        // E.g. 403 m gives 0.2504 MILE, and 27 m/s gives 60 MPH.
                        speed = (int)((float)speedmps * 60 * 60 / (float)1609.344);
                        tv_speedvalue.setText(speed+" MPH");
                        tv_speeddistancevalue.setText(Tool.baoliuliangweixiaoshu1(distance)+" MILE");
                    }
                    else   //KM
                    {
                        distance = (float)distancem / (float)1000;
                        speed = (int)((float)speedmps * 60 * 60 / (float)1000);
                        tv_speedvalue.setText(speed+" KPH");
                        tv_speeddistancevalue.setText(Tool.baoliuliangweixiaoshu1(distance)+" KM");
                    }

                    // topseedmps is stored together with a new top speed from GPS so that a unit
                    // switch in the receiver can recompute the top value.
                    if(speed>topspeed)  //当前为最高速度
                    {
                        topspeed = speed;
                        topseedmps = speedmps;
                        if(speedunits ==0) //MPH
                        {
                            tv_speedtopvalue.setText(topspeed+" MPH");
                        }
                        else //KPH
                        {
                            tv_speedtopvalue.setText(topspeed+" KPH");
                        }

                    }

                    //判断是否已经达到0-60 或 1/4mile的级别
                    if (!distanceok)  //距离没达到级别
                    {
                        // Each target is checked until first reached; its time then stays fixed
                        // until Reset or start().
                        distanceok = Distanceisok(distance);
                        if (distanceok)
                        {
                            // time is the elapsed value from the last tick, not the time of the
                            // fix.
                            todistancetime = time;
                            tv_speed14milevalue.setText(todistancetime + " S");
                        }
                    }

                    if (!speedok)
                    {
                        speedok = Speedisok(speed);
                        if (speedok)
                        {
                            tospeedtime = time;
                            tv_speed060value.setText(tospeedtime + " S");
                        }
                    }

                }
            }

        }

    }

    /**
     * True once distance, in the current unit, reaches the target for distancemode. For a quarter
     * mile, 402 m gives 0.2498 and fails while 403 m gives 0.2504 and passes. Any non-zero unit
     * uses the km table, and an unknown mode never passes.
     */
    boolean Distanceisok(float distance)
    {
        boolean ok = true;
        if(speedunits ==0)  //MPH
        {
            switch (distancemode)
            {
                case 1:
                    if(distance < 0.125)
                    {
                        ok = false;
                    }
                    break;
                case 2:
                    if(distance < 0.25)
                    {
                        ok = false;
                    }
                    break;
                case 3:
                    if(distance < 0.5)
                    {
                        ok = false;
                    }
                    break;
                case 4:
                    if(distance < 1)
                    {
                        ok = false;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
        }
        else  //KPH
        {
            switch (distancemode)
            {
                case 1:
                    if(distance < 0.2)
                    {
                        ok = false;
                    }
                    break;
                case 2:
                    if(distance < 0.4)
                    {
                        ok = false;
                    }
                    break;
                case 3:
                    if(distance < 0.8)
                    {
                        ok = false;
                    }
                    break;
                case 4:
                    if(distance < 1.6)
                    {
                        ok = false;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
        }
        return ok ;
    }

    /**
     * True once speed, in the current unit, reaches the target for speedmode; an unknown mode, or
     * a unit other than 0 or 1, never passes. For 0-60 MPH the GPS path needs 27 m/s, since 26 m/s
     * gives only 58 MPH.
     */
    boolean Speedisok(float speed)
    {
        boolean ok = true;
        if(speedunits ==0)  //MPH
        {
            switch (speedmode)
            {
                case 1:
                    if(speed < 30)
                    {
                        ok = false;
                    }
                    break;
                case 2:
                    if(speed < 60)
                    {
                        ok = false;
                    }
                    break;
                case 3:
                    if(speed < 100)
                    {
                        ok = false;
                    }
                    break;
                case 4:
                    if(speed < 120)
                    {
                        ok = false;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
        }
        else if(speedunits ==1)  //KPH
        {
            switch (speedmode)
            {
                case 1:
                    if(speed < 50)
                    {
                        ok = false;
                    }
                    break;
                case 2:
                    if(speed < 100)
                    {
                        ok = false;
                    }
                    break;
                case 3:
                    if(speed < 160)
                    {
                        ok = false;
                    }
                    break;
                case 4:
                    if(speed < 200)
                    {
                        ok = false;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
        }
        else
        {
            ok = false;
        }
        return ok ;
    }



    /**
     * Straight-line distance in metres from Location.distanceBetween; if the call throws,
     * results[0] stays 0 and 0 is returned.
     */
    public double getDistance(double lat_a, double lng_a, double lat_b, double lng_b)
    {
        float[] results = new float[1];
        try {
            Location.distanceBetween(lat_a , lng_a , lat_b , lng_b, results);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results[0];
    }

    /**
     * 注销定位事件监听
     */
    private void unregisterGpsListener()
    {
        // 判断是否为空
        if (locationManager != null)
        {
            // 注销监听function

            locationManager.removeUpdates(locationListener);
        }
    }



    /**
     * Distance-target chooser sized to 70 % of screen width and about half the screen height; the
     * chosen index goes to setdistance.
     */
    void OpenDialogmile(String text1,String text2,String text3,String text4)
    {
        ChoiceDialog myChoiceDialog = new ChoiceDialog(this,text1,text2,text3,text4);
        Window dialogWindow = myChoiceDialog.getWindow();
        myChoiceDialog.setCanceledOnTouchOutside(true);
        myChoiceDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.width = (int) (mainapp.getScreenwidth() * 0.7f); // 宽度
        // 0.7 * 0.714 ≈ 0.5 of the height: a 1080 px tall screen gives 539 px.
        p.height = (int) (mainapp.getScreenheight() * 0.7f * 0.714f); // 高度
        p.x = 0;
        p.y = 0;

        // 0 leaves the screen behind the dialog undimmed.
        p.dimAmount = 0f;

        myChoiceDialog.getWindow().setAttributes(p);

        myChoiceDialog.SetOnChoiceDialogSelectResultBackListenter(new ChoiceDialog.OnChoiceDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(int selectitem) {
                setdistance(selectitem);
            }
        });
    }


    /**
     * Speed-target chooser with the same sizing; the chosen index goes to setspeed.
     */
    void OpenDialogspeed(String text1,String text2,String text3,String text4)
    {
        ChoiceDialog myChoiceDialog = new ChoiceDialog(this,text1,text2,text3,text4);
        Window dialogWindow = myChoiceDialog.getWindow();
        myChoiceDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            p.width = (int) (mainapp.getScreenwidth() * 0.7f); // 宽度
        p.height = (int) (mainapp.getScreenheight() * 0.7f * 0.714f); // 高度
        p.x = 0;
        p.y = 0;
        p.dimAmount = 0f;
        myChoiceDialog.getWindow().setAttributes(p);
        myChoiceDialog.SetOnChoiceDialogSelectResultBackListenter(new ChoiceDialog.OnChoiceDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(int selectitem) {
                setspeed(selectitem);
            }
        });
    }

    /**
     * Relabels the speed target button in the current unit and saves the mode both in storage and
     * in speedmode; values outside 1 to 4 change nothing.
     */
    void setspeed(int selectitem)
    {
        switch (selectitem){
            case 1:
                if(speedunits ==0)
                {
                    bt_speed060.setText("0-30");
                }
                else
                {
                    bt_speed060.setText("0-50");
                }
                dataSaveAndGet.SaveintData("CiroShock", "speedmode", 1);
                speedmode = 1;
                break;
            case 2:
                if(speedunits ==0)
                {
                    bt_speed060.setText("0-60");
                }
                else
                {
                    bt_speed060.setText("0-100");
                }
                dataSaveAndGet.SaveintData("CiroShock", "speedmode", 2);
                speedmode = 2;
                break;
            case 3:
                if(speedunits ==0)
                {
                    bt_speed060.setText("0-100");
                }
                else
                {
                    bt_speed060.setText("0-160");
                }
                dataSaveAndGet.SaveintData("CiroShock", "speedmode", 3);
                speedmode = 3;
                break;
            case 4:
                if(speedunits ==0)
                {
                    bt_speed060.setText("0-120");
                }
                else
                {
                    bt_speed060.setText("0-200");
                }
                dataSaveAndGet.SaveintData("CiroShock", "speedmode", 4);
                speedmode = 4;
                break;
        }
    }

    /**
     * Relabels the distance target button in the current unit and saves the mode both in storage
     * and in distancemode; values outside 1 to 4 change nothing.
     */
    void setdistance(int selectitem)
    {
        switch (selectitem){
            case 1:
                if(speedunits ==0)
                {
                    bt_speed14mile.setText("1/8 MILE");
                }
                else
                {
                    bt_speed14mile.setText("1/5 KM");
                }
                dataSaveAndGet.SaveintData("CiroShock", "distancemode", 1);
                distancemode = 1;
                break;
            case 2:
                if(speedunits ==0)
                {
                    bt_speed14mile.setText("1/4 MILE");
                }
                else
                {
                    bt_speed14mile.setText("2/5 KM");
                }
                dataSaveAndGet.SaveintData("CiroShock", "distancemode", 2);
                distancemode = 2;
                break;
            case 3:
                if(speedunits ==0)
                {
                    bt_speed14mile.setText("1/2 MILE");
                }
                else
                {
                    bt_speed14mile.setText("4/5 KM");
                }
                dataSaveAndGet.SaveintData("CiroShock", "distancemode", 3);
                distancemode = 3;
                break;
            case 4:
                if(speedunits ==0)
                {
                    bt_speed14mile.setText("1 MILE");
                }
                else
                {
                    bt_speed14mile.setText("8/5 KM");
                }
                dataSaveAndGet.SaveintData("CiroShock", "distancemode", 4);
                distancemode = 4;
                break;

        }
    }

    /**
     * Small settings menu: 0 and 1 switch and save the display mode, 2 opens History and 3 opens
     * AccelerationSettings.
     */
    void OpenSettingDialog(int curentmode)
    {
        AccelerationSettingDialog mAccelerationSettingDialog = new AccelerationSettingDialog(this,curentmode);
        Window dialogWindow = mAccelerationSettingDialog.getWindow();
        mAccelerationSettingDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // 35 % of the screen width wide, shifted right by 35 % of the width and up by a quarter of
        // the height from the centre.
        p.width = (int) (mainapp.getScreenwidth() * 0.35); // 宽度
        p.x = (int) (mainapp.getScreenwidth() * 0.35);
        p.y = -(int)(mainapp.getScreenheight()*0.25);
        p.dimAmount = 0f;
        mAccelerationSettingDialog.getWindow().setAttributes(p);
        mAccelerationSettingDialog.SetOnListSettingItemBackListenter(new AccelerationSettingDialog.OnListSettingItemBackListenter() {
            @Override
            public void OnListSettingItemBack(int index) {
                if(index ==0)
                {
                    dataSaveAndGet.SaveintData("CiroShock", "AccelerationDisplayMode", 0); //声音模式
                    speedsignal.SetMode(0);
                    speedsignal.invalidate();
                    // The field must follow the saved mode, because MyHandler, ismove and
                    // onSensorChanged all read curentmode.
                    Acceleration.this.curentmode =0;
                }
                else if(index ==1)
                {
                    dataSaveAndGet.SaveintData("CiroShock", "AccelerationDisplayMode", 1); //图像模式
                    speedsignal.SetMode(1);
                    speedsignal.invalidate();
                    Acceleration.this.curentmode =1;
                }
                else if(index ==2)
                {
                    Intent intent2 = new Intent(Acceleration.this, History.class);
                    startActivity(intent2);
                }
                else if(index ==3)
                {
                    Intent intent = new Intent(Acceleration.this, AccelerationSettings.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Main-thread dispatcher: 1 is the 100 ms tick, 2 redraws the acceleration circle, 3 is the 3
     * s GPS check, and 4 and 5 follow GPS being switched on or off.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // No smoothed speed before timing begins.
                if (starttesttime > 0)  //必须已经开始才计算速度
                {
                    CalculateAccelertion();
                }
                // Blink cycle of 11 ticks: red at count 0, off at 5, and at 10 the count goes to
                // -1 then 0, so red shows for 500 ms and dark for 600 ms. The blink continues
                // after stop() while Error stays set; once Error clears the count resets, so the
                // next false start begins with red.
                if (Error) {
                    if (Errorcount == 0) {
                        speedsignal.SetWitchHigh(6);
                        speedsignal.invalidate();
                        sendcolordata(Color.RED); //播放灯光
                    } else if (Errorcount == 5) {
                        speedsignal.SetWitchHigh(0);
                        speedsignal.invalidate();
                        sendcolordata(Color.BLACK); //播放灯光
                    } else if (Errorcount == 10) {
                        Errorcount = -1;
                    }
                    Errorcount++;
                } else {
                    Errorcount = 0;
                }

                if (start) {
                    // The countdown runs only in sound mode; in image mode ismove sets
                    // starttesttime instead.
                    if (curentmode == 0) //为声音模式
                    {
                        // With the defaults (singal1 10, gaps 10), lights 1 to 5 come at ticks 10,
                        // 20, 30, 40 and 50, i.e. 1 s to 5 s after start.
                        if (timecount == singal1) {
                            speedsignal.SetWitchHigh(1);
                            speedsignal.invalidate();
                            // Each warning flash lasts half the gap to the next light: a 10-tick
                            // gap gives 10 * 100 / 2 = 500 ms of yellow.
                            PlayYubei(singal2 * 100 / 2);
                        } else if (timecount == singal1 + singal2) {
                            speedsignal.SetWitchHigh(2);
                            speedsignal.invalidate();
                            PlayYubei(singal3 * 100 / 2);
                        } else if (timecount == singal1 + singal2 + singal3) {
                            speedsignal.SetWitchHigh(3);
                            speedsignal.invalidate();
                            PlayYubei(singal4 * 100 / 2);
                        } else if (timecount == singal1 + singal2 + singal3 + singal4) {
                            speedsignal.SetWitchHigh(4);
                            speedsignal.invalidate();
                            PlayYubei(singal5 * 100 / 2);
                        } else if (timecount == singal1 + singal2 + singal3 + singal4 + singal5) {
                            speedsignal.SetWitchHigh(5);
                            speedsignal.invalidate();
                            PlayStart();
                            // Timing begins at the fifth light; from here on ismove no longer
                            // flags movement.
                            starttesttime = Tool.GetTimeCount();
                        } else if (timecount > singal1 + singal2 + singal3 + singal4 + singal5) {
                            timecount = singal1 + singal2 + singal3 + singal4 + singal5 + 10;
                        }
                        timecount++;
                    }
                    if (starttesttime > 0) {
                        // The difference is divided by 1000, passed through
                        // Tool.baoliuyiweixiaoshu1 and shown with an S suffix.
                        float time2 = Tool.GetTimeCount() - starttesttime;
                        time2 = time2 / 1000;
                        time2 = Tool.baoliuyiweixiaoshu1(time2);
                        tv_speedtimevalue.setText(time2 + " S");
                        time = time2;

                        //是否达到需要的速度距离
                        if (speedok && distanceok) {
                            stop();
                            OpenResults(speedmode, distancemode, tospeedtime, todistancetime, topspeed, false, speedunits);
                        }
                    }
                }
            } else if (msg.what == 2) {
                // Runs only in image mode, since onSensorChanged sends message 2 only then.
                speedsignal.SetAccelerationData(left, right, up, down);
                speedsignal.SetlittlecircleXY(littlecirclex, littlecircley);
                speedsignal.invalidate();
            } else if (msg.what == 3) {
                if (GpsOpen) //定位是否已经打开
                {
                    //已经打开  每个检测周期内至少有1个信号
                    if (gpslocatoncount - gpslocatoncountback < 1) {
                        // No fix in the last 3 s window also blocks new runs; a run already going
                        // carries on.
                        GPSSignslisgood = false;
                        if (gpslocatoncount > 3) //防止一开始就出现GPS信号不好字样
                        {
                            tv_gpsstate.setText("GPS signal is Bad");
                            tv_gpsstate.setTextColor(0xFFFF0000);
                        }
                    } else {
                        GPSSignslisgood = true;
                        tv_gpsstate.setText("GPS signal is Good");
                        tv_gpsstate.setTextColor(0xFF00FF00);
                    }
                    // The snapshot is taken only while GPS is on; the next check compares against
                    // it.
                    gpslocatoncountback = gpslocatoncount;
                }
            }
            else if(msg.what ==4)  //定位服务打开
            {
                InitGps();
            }
            else if(msg.what ==5)
            {
                // GPS was switched off: show the off state and stop receiving fixes.
                tv_gpsstate.setText("GPS unopened");
                tv_gpsstate.setTextColor(0xFFFF0000);
                unregisterGpsListener();
            }
        }
    }


    /**
     * Turns raw accelerometer readings into the four direction values and the circle position,
     * then requests a redraw (image mode only) and checks for movement.
     */
    class TestSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Low-pass filter with factor 0.8: gravity keeps 80 % of its old value and takes 20 %
            // of the new reading.
            gravity[0] = 0.8f * gravity[0] + (1 - 0.8f) * event.values[0];
            gravity[1] = 0.8f * gravity[1] + (1 - 0.8f) * event.values[1];
            gravity[2] = 0.8f * gravity[2] + (1 - 0.8f) * event.values[2];

            // Subtracting the gravity estimate leaves the quickly changing part of the reading.
            linear_acceleration[0] = event.values[0] - gravity[0];
            linear_acceleration[1] = event.values[1] - gravity[1];
            linear_acceleration[2] = event.values[2] - gravity[2];

            // Values are scaled by 1/10 and passed through Tool.baoliuliangweixiaoshu1 before use.
            float right2 = Tool.baoliuliangweixiaoshu1(linear_acceleration[0] / 10);
            if (right2 >= 0) {
                right = Math.abs(right2);
                left = 0;
                // Positive x moves the small circle left of centre and negative x moves it right,
                // by value * AccelerationScale pixels.
                littlecirclex = littlecirclecenterx - right * AccelerationScale;
            } else {
                left = Math.abs(right2);
                right = 0;
                littlecirclex = littlecirclecenterx + left * AccelerationScale;
            }
            float up2 = Tool.baoliuliangweixiaoshu1(linear_acceleration[1] / 10);
            if (up2 >= 0) {
                up = Math.abs(up2);
                down = 0;
                // Positive y moves the circle down the screen (larger y) and negative y moves it
                // up.
                littlecircley = littlecirclecentery + up * AccelerationScale;
            } else {
                down = Math.abs(up2);
                up = 0;
                littlecircley = littlecirclecentery - down * AccelerationScale;
            }

            if(curentmode ==1)
            {
                handler.sendEmptyMessage(2);
            }

            // Runs on every event in both modes; ismove itself returns early unless a run is
            // active.
            ismove();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {


        }

    }


    /**
     * Sends one color to the light controller over the app's Bluetooth service. Channels 1 and 3
     * get a brightness cap; the packet goes out only when mainapp.iscantranslatedata() is true,
     * and write errors are ignored.
     */
    void sendcolordata(int color)
    {
        // Alpha is dropped; red, green and blue are each taken as 0 to 255.
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int brightness = 255;
        int blue = (color & 0x000000ff);

        // Only channels 1 and 3 are capped; other channels send the color unchanged with
        // brightness 255.
        if(mainapp.getChannelnumber()==1 || mainapp.getChannelnumber()==3)  //通道1或通道3
        {
            int maxallowvalue = BasicAllowBrightness;
            int total = red + green + blue;

            //超出基础亮度时允许按比例增加部分亮度
            if (total > maxallowvalue) {
                // E.g. yellow: total 510, so the limit grows from 255 by (510 - 255) * 0.3725 ≈
                // 95, to 350.
                maxallowvalue = (int) (maxallowvalue + (total - maxallowvalue) * Basicaddscale);
            }

            if (total > maxallowvalue) {
                int over = total - maxallowvalue;
                // Each component gives up its share of the excess: for yellow, over = 160, so red
                // and green each lose 255 * 160 / 510 = 80 and become 175.
                red -= red * over / total;
                green -= green * over / total;
                blue -= over * blue / total;

                float[] rgbtohsv = new float[3];
                // The brightness byte becomes the HSV value of the reduced color, about 175 for
                // the yellow example; uncapped colors keep 255.
                Color.colorToHSV(red << 16 | 0xff000000 | green << 8 | blue, rgbtohsv);
                brightness = (int) (rgbtohsv[2] * 255.0f);
            }
        }

        //构建完成 准备发送数据
        constantcommand[7] = Tool.GetByte(16);
        // Red goes in as its top 4 bits (255 gives 15, 175 gives 10); green and blue share the
        // next byte as two 4-bit halves, so capped yellow gives 10 << 4 = 160.
        constantcommand[6] = Tool.GetByte(red / 16 + 0);
        constantcommand[5] = Tool.GetByte((green / 16 << 4) + blue / 16);
        constantcommand[4] = Tool.GetByte(brightness);
        // The channel byte comes from Tool.GetChannel on every send.
        constantcommand[1] =Tool.GetChannel(mainapp,dataSaveAndGet);
        if(mainapp.iscantranslatedata())
        {
            try
            {
                mainapp.getmService2().writeRXCharacteristic(constantcommand);
            } catch (Exception ignored)
            {

            }
        }
    }

    /**
     * SoundPool that plays at most two streams at once; load works asynchronously, and PlayYubei
     * and PlayStart play IDs 1 and 2.
     */
    void CreateSoundPool() {
        Log.d("AccelerationTest", "PlayYuBei2");
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap.put(1, soundPool.load(Acceleration.this, R.raw.yubei, 1));
        soundPoolMap.put(2, soundPool.load(Acceleration.this, R.raw.start, 2));
    }

    /**
     * Plays a file through PlaySound; isplaying stays true until the completion callback, which
     * also gives up audio focus.
     */
    private void PlayMySound(final String Filename) {
        isplaying = true;
        //开始播放音频，在播放结束中调用了AudioFocusManager的资源释放方法
        c2PlaySound.startPlaySound(Filename, new PlaySound.PlaySoundListener() {
            @Override
            public void PlayCompletion() {
                //释放监听
                c2AudioFocusManager.releaseTheAudioFocus();
                isplaying = false;
            }
        });
    }

    /**
     * Plays only when audio focus is granted; the focus listener's start and stop do nothing.
     */
    private void RequestaudioFocusAndPlaySound(final String Filename) {
        new DataSaveAndGet(Acceleration.this);
        if (c2AudioFocusManager != null && c2AudioFocusManager.requestTheAudioFocus(new AudioFocusManager.AudioListener() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            PlayMySound(Filename);
        }
    }


    /**
     * Plays the warning sound, then flashes yellow for time ms on a helper thread so that the
     * sleep does not hold up the tick handler.
     */
    void PlayYubei(int time)
    {
        Log.d("AccelerationTest", "time=" + time);
        soundPool.play(1, 1, 1, 0, 0, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    sendcolordata(Color.YELLOW); //播放灯光
                    Thread.sleep(time);
                    sendcolordata(Color.BLACK); //播放灯光
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Plays the start sound and turns the lights green on the calling thread.
     */
    void PlayStart() {
        soundPool.play(2, 1, 1, 0, 0, 1);
        sendcolordata(Color.GREEN); //播放灯光
    }



    /**
     * 处理侧滑的内部内容
     */
    private DrawerLayout drawerLayout;
    private ListView CehuacannellistView;//侧滑 通道 列表
    private ListView CehuafuntionlistView;//侧滑 功能 列表
    private CeHuaChannelListAdapter ChannelAdapter;

    /**
     * 初始化侧划功能
     */
    private void InitCeHuaView() {
        // Sets up the three drawer lists; opening the drawer starts a device scan, and closing it
        // ends the auto-connect wait and cancels the scheduled scan stop.
        CehuacannellistView = (ListView) findViewById(R.id.v4_listview);
        CehuafuntionlistView = (ListView) findViewById(R.id.lv_funtion);
        drawerLayout = (DrawerLayout) findViewById(R.id.v4_drawerlayout);
        //通道数据配置
        InitChannelDate();
        //功能数据配置
        InitFuntionDate();
        //设备数据配置
        InitBlueToothDeviceList();
        // Transparent scrim, so the screen is not darkened behind the open drawer.
        drawerLayout.setScrimColor(0x00ffffff);// 去除侧划阴影
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //侧划菜单打开
                thread = true;
                // Marks the Bluetooth list as on screen while the drawer is open; closing the
                // drawer and leaving through the function list clear it.
                mainapp.setInBluetoothActivity(true);
                ReLoadDevices();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                //线程停止
                thread = false;
                mHandler.removeCallbacks(mRunnable);
                //侧划菜单关闭
                mainapp.setInBluetoothActivity(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    /**
     * 侧划通道显示内容
     */
    private void InitChannelDate() {
        List<String> datas = new ArrayList<>();
        datas.add("  CHANNEL 1");
        datas.add("  CHANNEL 2");
        datas.add("  CHANNEL 3");
        datas.add("  CHANNEL ALL");
        ChannelAdapter= new CeHuaChannelListAdapter(this,datas,R.layout.activity_cehuachannellistitem);
        CehuacannellistView.setAdapter(ChannelAdapter);
        // 设置点击事件
        CehuacannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    /**
     * 功能列表内容
     */
    private void InitFuntionDate() {
        // Positions here match the switch in the click listener below.
        String[] datas = new String[]{"Home","Music Play","Microphone","Camera Color","Race","Settings"};
        CeHuaFuntionListAdapter adapterarray = new CeHuaFuntionListAdapter(this, datas,R.layout.activity_cehuafuntionlistitem);
        CehuafuntionlistView.setAdapter(adapterarray);
        // 设置点击事件
        CehuafuntionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 3 broadcast WitchFuntion with the position as text and close this
                // screen; 4 only closes the drawer; 5 opens Settings and closes the drawer a
                // second later.
                switch (position) {
                    case 0://
                        broadcastUpdate("WitchFuntion", "0");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    case 1://声音
                        broadcastUpdate("WitchFuntion", "1");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    case 2:
                        broadcastUpdate("WitchFuntion", "2");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    case 3:
                        broadcastUpdate("WitchFuntion", "3");
                        mainapp.setInBluetoothActivity(false);
                        finish();
                        break;
                    case 4://返回
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        break;

                    case 5://设置
                        mainapp.setInBluetoothActivity(false);
                        Intent intent = new Intent(Acceleration.this, zallarex.CiroShockandAwe.settings.Settings.class);
                        startActivity(intent);
                        mHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                        }, 1000);
                        break;

                }
            }
        });
    }


    /**
     * 初始化蓝牙设备列表
     * DeviceAdapter
     */
    private void InitBlueToothDeviceList() {
        // Device list backed by Devices, which holds the connected device first when there is one.
        newDevicesListView = (ListView) findViewById(R.id.lv_bluetoothdevices);
        deviceAdapter = new DeviceAdapter(this, Devices);
        newDevicesListView.setAdapter(deviceAdapter);//给listview添加适配器
        // 设置点击事件
        newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While connected, position 0 is the connected device, so tapping it does not
                // connect again.
                if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED) {
                    //如果已经连接上了 除了第一个 其他的都可以进行蓝牙连接
                    if (position != 0) {
                        ConnectDeivce(Devices.get(position));
                    }
                } else {
                    ConnectDeivce(Devices.get(position));
                }
            }
        });
        //长按重新命名
        newDevicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so no click follows.
                LongPressConnectedDevice(position);
                return true;
            }
        });
    }

    /**
     * Message dialog whose OK reloads the device list and restarts scanning.
     */
    void OpenMessageDialog(String tittle, String message, String button) {
        MessageDialog myMessageDialog = new MessageDialog(this, tittle, message, button);
        Window dialogWindow = myMessageDialog.getWindow();
        myMessageDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.width = (int) (mainapp.getScreenwidth() * 0.7f); // 宽度
        // Height comes from the screen width: 1080 px wide gives 0.7 * 0.55 * 1080 ≈ 415 px.
        p.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f); // 高度
        p.x = 0;
        p.y = 0;

        myMessageDialog.getWindow().setAttributes(p);

        myMessageDialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean ok) {
                if (ok) {
                    ReLoadDevices();
                }
            }
        });
    }

    /**
     * Rename dialog: an empty name shows a toast; otherwise the Rename broadcast goes out and a
     * confirmation appears a second later.
     */
    void OpenRenameDialog(String name) {
        RenameDialog myRenameDialog = new RenameDialog(this, name);
        Window dialogWindow = myRenameDialog.getWindow();
        myRenameDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.width = (int) (mainapp.getScreenwidth() * 0.7f); // 宽度
        p.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f); // 高度
        p.x = 0;
        p.y = 0;

        myRenameDialog.getWindow().setAttributes(p);
        // Decided before the dialog opens, so the tip reflects the state at that moment.
        final boolean isneedrestart = Tool.IsNeedTipRestartForRename(mainapp); //是否需要提示重启控制器
        myRenameDialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {
            @Override
            public void OnRenameDialogBack(boolean AllOK, String edittext) {
                if (AllOK) {
                    if (edittext.equals("")) {
                        Toast.makeText(Acceleration.this, "Name can not be empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        broadcastUpdate("Rename", edittext);
                        RenameHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String tip;
                                if (!isneedrestart) //不需要重启
                                {
                                    tip = "Rename successful";
                                } else {
                                    tip = "Rename successful, please restart the controller and click \"OK\".";
                                }

                                OpenMessageDialog("\n", tip, "OK");
                            }
                        }, 1000);

                    }
                }
            }
        });

    }

    /**
     * 长按已经连接的蓝牙  弹出（重命名 和 断开连接）
     */
    void LongPressConnectedDevice(final int  position) {
        // Acts only while connected and only for row 0, placing the menu from screen size and
        // mainapp.getScale().
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED) {
            if (position == 0) {
                Bluetoothlongpressdialog dialog = new Bluetoothlongpressdialog(this);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (mainapp.getScreenwidth() * 0.4); // 宽度
                // Offset from the centre: half the screen width minus 100 scaled units to the
                // right, and upward by half the height minus 103 scaled units.
                p.x = (int) ((mainapp.getScreenwidth()/2f) - (100*mainapp.getScale()));
                p.y = -(int)((mainapp.getScreenheight()/2f) - (68*mainapp.getScale()) - 35*mainapp.getScale());
                dialog.getWindow().setAttributes(p);
                dialog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
                    @Override
                    public void OnSelectItemBack(int selectitem) {
                        if (selectitem ==0)//Rename
                        {
                            if(Devices.get(0).getName()!=null)  //不为空 有名字
                            {
                                OpenRenameDialog(""+Devices.get(position).getName());
                            }
                            else  //列表中设备要为空
                            {
                                OpenRenameDialog("");
                            }
                        }
                        else if (selectitem ==1)   //Disconnect
                        {
                            // Disconnect is requested by broadcast with no text.
                            broadcastUpdate("BlueToothDisConnect", null);
                        }

                    }
                });
            }
        }

    }


    /**
     * Empties the app's disconnected list and Devices, then adds the connected device if there is
     * one; the FINDDEVICE broadcast later rebuilds the list through GetDisplayDevices2.
     */
    private void GetDisplayDevices() {

        mainapp.getDisconnectedDevices().clear();
        Devices.clear();

        if (mainapp.getConnectedDevice().size() > 0) {
            Devices.add(mainapp.getConnectedDevice().get(0));  //最多只允许连接一个 所有只需要取一个
        }
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {
            Devices.add(mainapp.getDisconnectedDevices().get(0));
        }
    }


    /**
     * Rebuilds Devices with at most one connected device first, then each disconnected device in
     * the app's order.
     */
    private void GetDisplayDevices2() {

        Devices.clear();

        if (mainapp.getConnectedDevice().size() > 0) {
            Devices.add(mainapp.getConnectedDevice().get(0));
        }
        //已连接的设备显示在首位
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {
            Devices.add(mainapp.getDisconnectedDevices().get(i));
        }
    }


    /**
     * Latest scheduled scan stop; closing the drawer removes it from mHandler.
     */
    private Runnable mRunnable;

    /**
     * Starts a fresh scan, schedules its stop after SCAN_PERIOD and redraws the list from
     * GetDisplayDevices.
     */
    private void ReLoadDevices() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    if (mainapp.getmService2().IsScanningDevices())
                    {
                        mainapp.getmService2().StopScanDevices();
                    }
                } catch (Exception ignored)
                {

                }
            }
        };

        mHandler.postDelayed(mRunnable, SCAN_PERIOD);

        GetDisplayDevices();
        deviceAdapter.notifyDataSetChanged();
        // If a scan is already running, the restart happens on a helper thread: stop, wait 1 s,
        // start again.
        if (mainapp.getmService2().IsScanningDevices()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mainapp.getmService2().StopScanDevices();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mainapp.getmService2().StartScanDevices();
                }
            }).start();


        } else {
            mainapp.getmService2().StartScanDevices();
        }
    }


    private static final long SCAN_PERIOD = 60000; // 扫描一分钟不断开则停止扫描

    /**
     * 连接蓝牙设备
     */
    void ConnectDeivce(final BluetoothDevice device) {
        // New connects are ignored for 3 s after one begins.
        if (!isconnectting) {
            isconnectting = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isconnectting = false;

                }
            }, 3000);

            try {
                // With a stored auto-connect address and no connection, the selection is held back
                // until auto-connect has counted 25 tries or the drawer closes.
                if(!mainapp.getmService2().GetAutoConnectDeviceAdress().equals(""))  //有自动连接的历史设备
                {
                    if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_DISCONNECTED) { //为扫描状态才有自动回连功会
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 10 ms; thread turning false (drawer closed or screen
                                // destroyed) ends the wait early, and the chosen device is still
                                // sent.
                                while(mainapp.getmService2().autoconnectcount!=25 && thread) //连接失败25次停止否则
                                {
                                    try
                                    {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                mainapp.getmService2().autoconnectcount = -50; //設置為負值 禁止自動回連功能
                                broadcastUpdate("ToMainActivity",device.getAddress());
                            }
                        }).start();

                    }
                    else // 不是扫描状态  （可能为连接状态也可能是其他状态）
                    {
                        broadcastUpdate("ToMainActivity",device.getAddress());
                    }
                }
                else
                {
                    // No stored address: the choice is sent at once.
                    broadcastUpdate("ToMainActivity",device.getAddress());
                }

            } catch (Exception ignored)
            {

            }


        }

    }

    /**
     * Same layout as OpenMessageDialog, but its OK does nothing.
     */
    void OpenWaitingGPSDialog(String tittle, String message, String button) {
        MessageDialog myMessageDialog = new MessageDialog(this, tittle, message, button);
        Window dialogWindow = myMessageDialog.getWindow();
        myMessageDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.width = (int) (mainapp.getScreenwidth() * 0.7f); // 宽度
        p.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f); // 高度
        p.x = 0;
        p.y = 0;

        myMessageDialog.getWindow().setAttributes(p);

        myMessageDialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean ok) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Flags come first so the ticker and the auto-connect wait end; then the sensor, GPS
        // listener, settings observer, sound pool, pending rename callbacks and broadcast receiver
        // are released.
        thread = false;
        thread2 = false;
        mSensorManager.unregisterListener(mSensorListener);
        unregisterGpsListener();
        getContentResolver().unregisterContentObserver(mGPSMonitor);
        soundPool.release();
        RenameHandler.removeCallbacksAndMessages(null);
        UnregisterReceiverBroadcast();
        super.onDestroy();
    }

    /**
     * Opens the fixed web address in whichever app handles ACTION_VIEW.
     */
    void OpenWeb(){
        Uri uri = Uri.parse("http://vendor.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
}
