/*
 * Application subclass that holds process-wide state shared by activities and services. onCreate
 * stores the instance in a static field, so getInstance returns null until the application has
 * been created. The fields are screen size and density, the Bluetooth service reference and
 * connection state, device lists, view flags, voltage and brake values, and the channel number
 * that Tool's channel helpers branch on. Access is plain getters, setters and public fields with
 * no synchronization.
 */
package zallarex.CiroShockandAwe;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.BlueToothService2;
import zallarex.CiroShockandAwe.Microphone.MicService;

public class myaplication extends Application {

    private int screenwidth = 0;
    private int screenheight = 0;
    private float scale = 0.0f;
    private String defautfilename = "";
    /**
     * Read and written only through getChannal and setChannal; separate from channelnumber.
     */
    private int channal = 0;
    private int channaltemp = 0;
    private boolean BlueToothIsOn = true;
    public BlueToothService2 getmService2() {
        return mService;
    }

    public void setmService(BlueToothService2 mService) {
        this.mService = mService;
    }

    /**
     * Null until setmService is called; getmService2 returns this same field.
     */
    private BlueToothService2 mService = null;

    /**
     * Starts disconnected, so code reading it before any connection attempt sees the disconnected
     * state.
     */
    private int mstate = BlueToothDefine.UART_PROFILE_DISCONNECTED;
    public void setMstate(int mstate) {
        this.mstate = mstate;
    }
    public int getMstate() {
        return mstate;
    }

    /**
     * The getters hand out the live list, not a copy, so changes made by one caller are seen by
     * all. The setters replace the list object itself.
     */
    private List<BluetoothDevice> DisconnectedDevices= new ArrayList<>();
    public void setDisconnectedDevices(List<BluetoothDevice> disconnectedDevices) {
        DisconnectedDevices = disconnectedDevices;
    }
    public List<BluetoothDevice> getDisconnectedDevices() {
        return DisconnectedDevices;
    }
    private List<BluetoothDevice> ConnectedDevice = new ArrayList<>();
    public void setConnectedDevice(List<BluetoothDevice> connectedDevice) {
        ConnectedDevice = connectedDevice;
    }
    public List<BluetoothDevice> getConnectedDevice() {
        return ConnectedDevice;
    }

    private boolean IsInBluetoothActivity = false;
    private int playwitchmusic = 0;
    public boolean isInBluetoothActivity() {
        return IsInBluetoothActivity;
    }
    public void setInBluetoothActivity(boolean inBluetoothActivity) {
        IsInBluetoothActivity = inBluetoothActivity;
    }

    private boolean iscantranslatedata = false;

    private float voltage = 0.0f;
    public float getBasefont() {
        return basefont;
    }

    public void setBasefont(float basefont) {
        this.basefont = basefont;
    }

    private float basefont;

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public boolean iscantranslatedata() {
        return iscantranslatedata;
    }
    public void setIscantranslatedata(boolean iscantranslatedata) {
        this.iscantranslatedata = iscantranslatedata;
    }

    public boolean isBlueToothIsOn() {
        return BlueToothIsOn;
    }

    public void setBlueToothIsOn(boolean blueToothIsOn) {
        BlueToothIsOn = blueToothIsOn;
    }

    /**
     * isinsettingview is a separate public field from IsInSettingView: setInSettingView changes
     * only the private one.
     */
    public  boolean isintestmode = false;
    public boolean isinsettingview = false;
    private boolean IsInSettingView = false;
    public boolean isInSettingView() {
        return IsInSettingView;
    }
    public void setInSettingView(boolean inSettingView) {
        IsInSettingView = inSettingView;
    }

    public  float CurrentCodeVersion = 0.0f;
    public int CurrentBrakeLineVolt = 0;
    public int CurrentSetBrakeThresholdValue = 0;
    public int micsensitivity = 0;
    /**
     * One instance is created with the application object and shared for the life of the process.
     */
    public MicService mMicService = new MicService();

    /**
     * Starts at 0, which Tool.GetChannel handles with its own case 0 mapping until a real number
     * is set.
     */
    private int channelnumber = 0;
    public void setChannelnumber(int channelnumber) {
        this.channelnumber = channelnumber;
    }
    public int getChannelnumber() {
        return channelnumber;
    }
    public int getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(int screenwidth) {
        this.screenwidth = screenwidth;
    }

    public int getScreenheight() {
        return screenheight;
    }

    public void setScreenheight(int screenheight) {
        this.screenheight = screenheight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public static myaplication getInstance() {
        return instance;
    }

    private static myaplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so those
        // components see a non-null instance.
        instance = this;

    }

    public String getDefautfilename() {
        return defautfilename;
    }

    public void setDefautfilename(String defautfilename) {
        this.defautfilename = defautfilename;
    }


    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public int getChannaltemp() {
        return channaltemp;
    }

    public void setChannaltemp(int channaltemp) {
        this.channaltemp = channaltemp;
    }

    public int getPlaywitchmusic() {
        return playwitchmusic;
    }

    public void setPlaywitchmusic(int playwitchmusic) {
        this.playwitchmusic = playwitchmusic;
    }
}
