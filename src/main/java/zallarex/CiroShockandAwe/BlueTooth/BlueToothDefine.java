/*
 * Holds constants shared across the app, with no methods or state: Intent and Bundle key strings,
 * action names, request and state codes, one-byte commands and test-mode codes, channel bit masks,
 * Bluetooth GATT UUIDs and server addresses. A sender and a receiver must use the same constant
 * for a value to reach the other side; SpeedResult, for example, reads its extras under speedmode
 * and distancemode. Changing a key's text breaks any pairing that still uses the old text.
 */
package zallarex.CiroShockandAwe.BlueTooth;

import android.os.ParcelUuid;

import java.util.UUID;

public class BlueToothDefine {
    public static final String BrakeChannel="BrakeChannel";  //刹车亮哪几个通道，（123一起亮或1开2、3关）等等
    public static final String BrakeFuntion="BrakeFuntion";
    public static final String Speed="Speed";  //来自main界面speedtextview的值
    public static final String Groub="Groub";   // 做主页面亮什么样的效果传参
    public static final String SpeedStyle="SpeedStyle"; //设置页面拖动value每个点cm
    public static final String Rename="Rename";//设置页面重命名意图传递值
    public static final String WitchFuntion="WitchFuntion"; //判断主题设置是从设置页面进入还是主页进入
    public static final String FromSpeedSetting="FromSpeedSetting"; //判断速度分级是从哪里进入
    public static final String AccelerationDisplayMode="AccelerationDisplayMode";
    public static final String ToMainActivity="ToMainActivity";//加速度测试页面传递速度给主页面
    public static final String WitchChannel="WitchChannel";//是哪个名称的通道
    public static final String TestModeChannelSelect="TestModeChannelSelect";//是哪个名称的通道进测试模式
    public static final String HadGetFirmwareVersion="HadGetFirmwareVersion";//是否已经获取到了蓝牙板的固件版本
    public static final String LowVoltageProtection="LowVoltageProtection";//低压报警开关
    public static final String RefreshChannel="RefreshChannel";  //查看哪个通道的曲线，或者看曲线是否要求刷新
    public static final String LowVoltageValue="LowVoltageValue";//低压值
    public static final String AutoConnectedDevice="AutoConnectedDevice";//自动连接的设备
    public static final String Channel="Channel";
    /**
     * SpeedUnit and SpeedUnits differ by one letter and have different text, so a value stored
     * under one cannot be read under the other.
     */
    public static final String SpeedUnit="SpeedUnit";
    public static final String GroubFile="GroubFile";
    public static final String KeduAngle="KeduAngle";//角度
    public static final String MusicWaveData="MusicWaveData";//音频波形数据
    public static final String CurrentBrakeVoltThreshold="CurrentBrakeVoltThreshold";//当前使用的刹车灵敏度

    //两个bluetoothactivity之间传值
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "NOT_SUPPORT_UART";
    public static final String DisplayHardwareVersion="DisplayHardwareVersion";
    public static final String BlueToothDisConnect="BlueToothDisConnect";//断开连接蓝牙
    public static final String BlueToothConnect="BlueToothConnect";//连接蓝牙
    public static final String BlueToothEnableTXNotification="BlueToothEnableTXNotification";
    public static final String BlueToothClose="BlueToothClose";
    public static final String BlueToothWrite="BlueToothWrite";
    public static final String BlueToothDefaultName="Ciro_LED";
    /**
     * Each clr mask is its set mask with all eight bits inverted, for example 0X08 against 0XF7;
     * ANDing with clr clears only that bit, and ORing with set sets it.
     */
    public static final int all_current_over_fig_set = 0X08;
    public static final int all_current_over_fig_clr = 0XF7;
    public static final int CH1_current_over_fig_set = 0X01;
    public static final int CH1_current_over_fig_clr = 0XFE;
    public static final int CH2_current_over_fig_set = 0X02;
    public static final int CH2_current_over_fig_clr = 0XFD;
    public static final int CH3_current_over_fig_set = 0X04;
    public static final int CH3_current_over_fig_clr = 0XFB;

    /**
     * UUID.fromString parses these when the class loads; malformed text would throw there and make
     * every constant in the class unusable.
     */
    public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The three values share one 128-bit pattern and differ only in the first group (…01, …03,
     * …02), so an edit to the shared part must be made in all three.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Kept as plain 32-character hex strings without dashes, not as UUID objects.
     */
    public static final String uuid1 = "50eada308883b89f604f15f30100c98e";
    public static final String uuid2 = "9ecadc240ee5a9e093f3a3b50100406e";

    /**
     * Wraps the same service UUID as RX_SERVICE_UUID in Android's Parcelable form, so the two
     * always agree.
     */
    public static final ParcelUuid P_UUID = new ParcelUuid(RX_SERVICE_UUID);
    /**
     * Request codes 1 to 6 are all different, so a result handler comparing against them can tell
     * each request apart.
     */
    public static final int REQUEST_SELECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_SETTING=3;
    public static final int REQUEST_Edit_Theme=4;
    public static final int AddMusicRequestCode=5;
    public static final int REQUEST_My_Theme = 6;
    public static final String TAG = "jdoe";
    public static final int UART_PROFILE_READY = 10;
    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * STATE_OFF has the value 10, the same as UART_PROFILE_READY, so the two groups can only be
     * told apart when they are kept in separate variables.
     */
    public static final int STATE_OFF = 10;
    public static final int STATE_DISCONNECTED = 0;
    public static  final int STATE_CONNECTING=1;
    public static  final int STATE_CONNECTED=2;
    public static final int FileFlag=8;

    public static final String CiroShock = "CiroShock";
    public static final String ColorGroup = "ColorGroup";
    /**
     * SpeedResult reads its mode extras with these keys, so the sending screen must put them in
     * under the same constants.
     */
    public static final String speedmode = "speedmode";
    public static final String distancemode = "distancemode";
    public static final String time1 = "time1";
    public static final String time2 = "time2";
    public static final String time3 = "time3";
    public static final String time4 = "time4";
    public static final String time5 = "time5";


    public static final String stringname = "stringname";
    public static final String valuename = "valuename";
    public static final String isnomoreremind = "isnomoreremind";//是否不再提示标志
    public static final String autostartsensitivity="autostartsensitivity";
    // uart service connected/disconnected
     public static final String ACTION_GATT_CONNECTED       = "CONNECTED";
     public static final String ACTION_GATT_DISCONNECTED    = "DISCONNECTED";
     public static final String ACTION_GATT_SERVICES_DISCOVERED = "DISCOVERED";
     public static final String ACTION_DATA_AVAILABLE           = "AVAILABLE";
     public static final String EXTRA_DATA                  = "EXTRA_DATA";
     public static final String ACTION_Voltage="ACTION_Voltage";//获取电压
     public static final String ACTION_BrakeVoltage="ACTION_BrakeVoltage";//刹车电源电压自动报告
     public static final String ACTION_GATT_FINDDEVICE="FINDDEVICE";
    public static final String ACTION_GATT_CANSEND="CANSEND";//蓝牙可发送
    public static final String ACTION_BLUETOOTHACTIVITY="actionbluetoothactivity";
    public static final String ACTION_BLUETOOTHACTIVITY_DISCONECTED="ACTION_BLUETOOTHACTIVITY_DISCONECTED";
    public static final String ACTION_BLUETOOTHACTIVITY_CONECTED="ACTION_BLUETOOTHACTIVITY_CONECTED";

    public static final int AdvanceItemDataByteLen=20;//equalizer渐变时每个时刻的数据和led控制的数据通道相同长度20组
    public static final int AdvanceEveryItemLen=5;//每个时刻的时间5个字节（0x00 XX:XX:XX:XX）

    //安卓与蓝牙的指令
    public static final int Command_readvoltage = 0x0A;//读电压
    public static final int Command_lowvoltage = 0x0C;//低压报警
    public static final int Command_readcurent = 0x0B;//电流
    public static final int Command_handwareversion = 0X09;//获取硬件版本
    public static final int Command_music = 0X08;//音乐
    public static final int Command_groub = 0X0e;//后页面中的灵动模式

    public static final int Command_test_mode=0X10;//测试模式
    public static final int Command_SetBrakeVoltThreshold=0x12;//直接设定刹车开启的灵敏度
    public static final int Command_ReadBrakeVoltThreshold=0x13;//读当前刹车开启的灵敏度

    public static final int test_end_def = 0X00FF;

    /**
     * Written in hex, so test_ch3_g_on's 0X0010 is 16 decimal, not the 10 that would follow 9;
     * only test_end_def uses 0X00FF.
     */
    public static final int test_all_off=0X0001;

    public static final int test_ch1_r_on=0X0002;
    public static final int test_ch1_b_on=0X0003;
    public static final int test_ch1_g_on=0X0004;

    public static final int test_ch2_r_on=0X0005;
    public static final int test_ch2_b_on=0X0006;
    public static final int test_ch2_g_on=0X0007;

    public static final int test_ch3_r_on=0X0008;
    public static final int test_ch3_b_on=0X0009;
    public static final int test_ch3_g_on=0X0010;
    /**
     * The default of 65 lies inside the 50 to 145 range set by the min and max values below; all
     * three must be kept consistent when one is changed.
     */
    public static final int brakethresholddefaultvalue=65;//刹车灵敏度输入默认值
    public static final int brakethresholdmaxvalue=145;//刹车灵敏度输入最大值
    public static final int brakethresholdminvalue=50;//刹车灵敏度输入最小值
    /**
     * The board identifiers use the values 0 to 7, each appearing once, and their declaration
     * order does not follow their numeric order.
     */
    public static final int C176=2;
    public static final int NewC1619 =3;
    public static final int OldC1619 =1;
    public static final int NewC176 =4;//新版本控制板不受充电电流影响
    public static final int C176B =5;
    public static final int C176C =6;
    public static final int C176D =7;
    public static final int C152=0;//两个版本中的C1619

    public static final String firmwarexmlbasicpath = "https://vendor.example/ShockandAwe";
    /**
     * The full address is written out rather than built from firmwarexmlbasicpath, so changing the
     * base does not change this one.
     */
    public static final String appinfoxmlpath = "https://vendor.example/ShockandAwe/androidappinfo.xml";

    public static final String PrivacyPolicyUri="https://vendor.example/privacy_en.html";
    //ftp
    public static final String Ftpip="ftp.vendor.example";
    public static final String Ftpacount="FTP_ACCOUNT";
    public static final String Ftppassword="FTP_PASSWORD";
    /**
     * 21 is the standard FTP control port.
     */
    public static final int Ftpport=21;
    /**
     * Begins and ends with a slash, so a file name can be added directly after it.
     */
    public static final String FtpDir="/VendorRecord/RecordData/";

    public static final int TestModeOverCurrent=1000;//关闭总电源开启继电器过流保护
    public static final int TestModeAllOverCurrent=5000;//关闭所有总电源灯过流保护
    /**
     * This matches SpeedResult, where speedunits 0 shows MPH labels and any other value shows KPH.
     */
    public static final String SpeedUnits="SpeedUnits";//速度单位    0：英里  1：公里

}
