/*
 * Runs as a foreground Android service that keeps one Bluetooth LE GATT link to a peripheral,
 * sharing connection state, device lists and flags with the rest of the app through the mainapp
 * application object. Scan results from mLeScanCallback go through addDevice, which parses
 * advertising data, keeps it by address and publishes matching devices to the shared disconnected
 * list. connect opens GATT; mGattCallback then records the connection, saves the address to a file
 * and starts service discovery, after which EnableRXNotification turns on notifications and allows
 * writes. Status changes and received bytes leave as local broadcasts, and connect, disconnect and
 * rename commands arrive the same way. A polling thread ticks every 100 ms, posting reconnect
 * attempts to the saved address through myhandler and stopping the scan after the Bluetooth screen
 * is left.
 */
package zallarex.CiroShockandAwe.BlueTooth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.MainActivity;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

import org.apache.http.util.EncodingUtils;

/**
 * Clients in the same process bind through LocalBinder and call the public methods directly;
 * onCreate puts the service in the foreground before anything else.
 */
public class BlueToothService2 extends Service {

    /**
     * Application-wide singleton that holds the connection state, the connected and disconnected
     * device lists, the Bluetooth-on flag and the can-send flag that activities also read.
     */
    myaplication mainapp= myaplication.getInstance();

    private BluetoothManager mBluetoothManager;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set by connect and cleared to null by close, so most methods test it for null before use.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Holds the address passed to connect; close resets it to null.
     */
    private String mBluetoothDeviceAddress;

    private BluetoothGattCharacteristic mNotifyCharacteristic;



    private ScanFilter scanFilter;
    private ScanSettings bleScanSettings;
    List<ScanFilter> bleScanFilters = new ArrayList<>();

    /**
     * Remote device of the latest connect call; onConnectionStateChange reads it to fill the
     * connected list and save its address, and myhandler resets it before a reconnect.
     */
    private BluetoothDevice device=null;

    /**
     * Loop flag for the polling thread; onDestroy sets it false so the loop ends on its next 100
     * ms tick.
     */
    private boolean thread=true;
    /**
     * True between StartScanDevices and StopScanDevices; the polling thread checks it so the scan
     * is stopped only while running.
     */
    private Boolean scanning=false;

    public boolean IsScanningDevices(){
        return scanning;
    }

    /**
     * Works only while mainapp reports Bluetooth on; reopens the isfinish gate so the first result
     * is accepted, and passes mLeScanCallback, the same object StopScanDevices later hands to
     * stopLeScan.
     */
    public void  StartScanDevices(){
        if (mainapp.isBlueToothIsOn()){
            isfinish=true;
            Log.d("BleService", "StartScanDevices");
            scanning=true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }
    public void  StopScanDevices(){
        if (mainapp.isBlueToothIsOn()){
            Log.d("BleService", "StopScanDevices");
            scanning=false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    /**
     * Counts 100 ms polling ticks; at 30 it resets to 0 and a reconnect message is posted, so
     * attempts come about every 3 s, and starting at 10 makes the first one about 2 s after start.
     * Rename sets it to 0 to push the next attempt a full period away.
     */
    public int autoconnectcount=10;
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that constructs the service.
     */
    private myhandler handler=new myhandler();



    /**
     * Ticks left before scanning stops after the Bluetooth screen closes; held at 30 while that
     * screen shows, so the scan stops about 3 s after leaving it.
     */
    private int threadcount=0;





    /**
     * Receives the arg1 == 2 messages from the polling thread, so connect is called on the
     * handler's looper rather than on the polling thread.
     */
    class myhandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // periodic auto-reconnect to the last saved device
            if (msg.arg1==2)
            {
                // Tests the adapter itself rather than the mainapp flag before trying to connect.
                if (mBluetoothAdapter.isEnabled()){
                    // Reconnects only while the shared state is disconnected, so an open link is
                    // never replaced.
                    if (mainapp.getMstate()==BlueToothDefine.UART_PROFILE_DISCONNECTED)
                    {
                        // An empty address means no device is saved, which is what ClearAutoName
                        // leaves in the file.
                        if (!GetAutoConnectDeviceAdress().equals("")){
                            // A leftover device from an earlier attempt means a GATT client may
                            // still be open; close releases it before connect opens a new one, so
                            // attempts every 3 s do not pile up clients.
                            if (device!=null)
                            {
                                device=null;
                                close();
                            }

                            connect(GetAutoConnectDeviceAdress());
                        }

                    }
                }
            }
        }}


    /**
     * Version fields stay -1 unless a matching manufacturer-data structure is found, and the name
     * from the device is replaced by an advertised complete local name when one differs.
     */
    private BlueToothInfo GetDeivceInfoFromscanRecord(BluetoothDevice device, int devicerssi, byte[] scanRecord)
    {
        BlueToothInfo info=new BlueToothInfo();
        info.macaddress= device.getAddress();
        info.devicerssi=devicerssi;
        info.hardwareversion=-1;
        info.firmwareversion=-1;
        // The literal "NULL" stands in when the device reports no name.
        if (device.getName()!=null)
        {
            info.devicename=device.getName();
        }
        else{
            info.devicename="NULL";
        }
        int index=0;

        // walk the advertising data structures: [length][type][data...]
        while (index<scanRecord.length && Tool.GetInt(scanRecord[index])!=0){
            // The length byte counts the type byte plus the data, so a structure takes lenth + 1
            // bytes; with lenth 5 at index 0, the type is at 1, data at 2 to 5, and the next
            // structure starts at 6.
            byte lenth=scanRecord[index];
            // lenth is a signed byte, so values above 127 turn negative and stop the walk through
            // lenth < 1; the walk also stops when the structure's last byte, at index + lenth,
            // would lie past the array.
            if (lenth<1 || index+lenth>=scanRecord.length)
            {
                break;
            }
            // complete local name
            if (Tool.GetInt(scanRecord[index+1])==9){
                // The name data is the lenth - 1 bytes after the type byte.
                byte[] bname=new byte[lenth-1];
                System.arraycopy(scanRecord, index+2, bname, 0,lenth-1);
                try {
                    String name=new String(bname,"UTF-8");
                    if (!name.equals(info.devicename)){
                        info.devicename=name;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            // manufacturer specific data carrying hardware and firmware versions
            if (Tool.GetInt(scanRecord[index+1])==0xff && lenth>=5)
            {
                if (Tool.GetInt(scanRecord[index+2])==0x95)
                {
                    if (Tool.GetInt(scanRecord[index+3])==0x13)
                    {
                        // Only when both leading data bytes match are the version bytes taken,
                        // firmware from the third data byte and hardware from the fourth.
                        info.hardwareversion=Tool.GetInt(scanRecord[index+5]);
                        info.firmwareversion=Tool.GetInt(scanRecord[index+4]);
                    }
                }

            }
            // complete list of 128-bit service UUIDs
            if (Tool.GetInt(scanRecord[index+1])==7){
                String uuid="";
                for (int i=0;i<lenth-1;i++)
                {
                    // Each byte is appended as hex in advertised order, and Tool.IsBLEProduct
                    // later tests the resulting string.
                    uuid=uuid+Tool.IntToHexString(Tool.GetInt(scanRecord[index+2+i]));
                }
                info.uuid=uuid;
            }
            // Skips the length byte plus lenth bytes to reach the next structure.
            index+=lenth+1;
            if (index>=scanRecord.length)
            {
                break;
            }
        }

        return info;
    }

    /**
     * Gate that lets through at most one new scan result per 200 ms: addDevice closes it when it
     * takes a result and a helper thread reopens it after the sleep; results arriving while it is
     * closed are not stored and count only when the device advertises again.
     */
    public Boolean isfinish=true;

    /**
     * What each scanned device advertised, by address, for when it connects.
     */
    private final Map<String, BlueToothInfo> DeviceInfos = new ConcurrentHashMap<>();


    /**
     * Addresses already in the shared disconnected list are skipped. Every accepted result is
     * stored in DeviceInfos, even one that fails the product check, so onConnectionStateChange can
     * look up its versions; the list entry and the FINDDEVICE broadcast happen only when the UUID
     * passes Tool.IsBLEProduct and the device has a name.
     */
    private void addDevice(BluetoothDevice mdevice, int rssi,byte[] scanRecord) {

        boolean deviceFound = false;
        for (BluetoothDevice listDev : mainapp.getDisconnectedDevices()) {
            if (listDev.getAddress().equals(mdevice.getAddress())) {
                deviceFound = true;
                break;
            }
        }

        if (deviceFound==false && isfinish)
        {
            isfinish=false;
            BlueToothInfo info=GetDeivceInfoFromscanRecord(mdevice,  rssi, scanRecord);
            DeviceInfos.put(info.macaddress, info);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                        isfinish=true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

            if (Tool.IsBLEProduct(info.uuid)&&mdevice.getName()!=null)
            {

                mainapp.getDisconnectedDevices().add(mdevice);


                broadcastUpdate("FINDDEVICE");
            }
        }


    }

    /**
     * Registered by StartScanDevices and removed by StopScanDevices; the adapter calls it for each
     * advertisement received while scanning.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // Each scan result is handled on its own thread. In state 20 the connected device is
            // skipped; the connected list may already be emptied by a disconnect still under way.
            new Thread(new Runnable() {
                public void run() {
                    if (mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
                    {
                        if (!mainapp.getConnectedDevice().contains(device))
                        {
                            addDevice(device,rssi,scanRecord);
                        }
                    }
                    else
                    {
                        addDevice(device,rssi,scanRecord);
                    }

                }
            }).start();

        }
    };



    /**
     * Called from onServicesDiscovered. A missing GATT, RX service or RX characteristic ends in
     * disconnect, which also clears the saved address so auto-reconnect drops this device, and
     * only the missing characteristic broadcasts NOT_SUPPORT_UART. On success the can-send flag is
     * set and CANSEND is broadcast as soon as the descriptor write is queued, not from a write
     * callback.
     */
    public void EnableRXNotification() {
        if (mBluetoothGatt == null) {
            disconnect();
            Log.d("BleService", "disconnect 1");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(BlueToothDefine.RX_SERVICE_UUID);
        if (RxService == null) {
            disconnect();
            Log.d("BleService", "disconnect 2");
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(BlueToothDefine.RX_CHAR_UUID);
        if (RxChar == null) {

            broadcastUpdate("NOT_SUPPORT_UART");
            Log.d("BleService", "Rx service not found!");
            disconnect();
            return;
        }
        // This only turns on local delivery; writing the CCCD descriptor is what tells the
        // peripheral to start sending notifications.
        mBluetoothGatt.setCharacteristicNotification(RxChar, true);

        BluetoothGattDescriptor cccd = RxChar.getDescriptor(BlueToothDefine.CCCD);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(cccd);



        mainapp.setIscantranslatedata(true);

        broadcastUpdate("CANSEND");

    }

    /**
     * Retries requestMtu up to 5 times until it returns true; true only means the request was
     * queued. Below API 21, where requestMtu does not exist, it does nothing.
     */
    public static void exchangeGattMtu(BluetoothGatt mBluetoothGatt,int mtu){
        if (Build.VERSION.SDK_INT >= 21) {
            boolean requestMtu = false;
            int errCount=5;
            while(requestMtu==false&&errCount>0) {
                requestMtu=mBluetoothGatt.requestMtu(mtu);
                errCount--;
            }



        }
    }


    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery starts first; the connected list is then replaced by this one device, the
            // scan list is emptied, the state is set to connected and the address is written to
            // the file that auto-reconnect reads.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
                mainapp.getConnectedDevice().clear();
                mainapp.getConnectedDevice().add(device);

                mainapp.getDisconnectedDevices().clear();
                mainapp.setMstate(BlueToothDefine.UART_PROFILE_CONNECTED);

                try {
                    FileTool.DataWrite(FileTool.DeviceDataFilePath(BlueToothService2.this),device.getAddress().getBytes(),0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Info exists only if the device was seen in a scan by this service; a connect
                // straight from the saved address finds none and skips the version broadcasts.
                BlueToothInfo info = DeviceInfos.get(device.getAddress());
                if (info != null) {
                    mainapp.setChannelnumber(info.hardwareversion);
                    mainapp.CurrentCodeVersion = info.firmwareversion;
                    broadcastUpdate("DisplayHardwareVersion");
                    broadcastUpdate("HadGetFirmwareVersion");
                }
                broadcastUpdate("CONNECTED");
                Log.d("BleService", "连接成功,准备搜索服务和特征:" + device.getAddress());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnect then close releases the GATT client and sets mBluetoothGatt to null,
                // so the next connect starts from a fresh client.
                mBluetoothGatt.disconnect();
                close();
                // Only a link that had reached the connected state clears the lists and broadcasts
                // DISCONNECTED, so a failed reconnect attempt stays silent.
                if (mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED){
                    mainapp.getConnectedDevice().clear();
                    mainapp.getDisconnectedDevices().clear();
                    mainapp.setMstate(BlueToothDefine.UART_PROFILE_DISCONNECTED);
                    mainapp.setIscantranslatedata(false);
                    broadcastUpdate("DISCONNECTED");
                }



            }
        }



        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Runs whatever the discovery status, and EnableRXNotification itself handles a
            // missing service.
            EnableRXNotification();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Every notification is sent as AVAILABLE; broadcastUpdate attaches the bytes only
            // when it came from the RX characteristic.
            broadcastUpdate("AVAILABLE", characteristic);
        }
    };


    /**
     * Returns early without an adapter or open GATT; otherwise turns on local delivery and writes
     * the CCCD with the enable value.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor cccd = characteristic.getDescriptor(BlueToothDefine.CCCD);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(cccd);
        Log.d("BleService", "使能蓝牙收到数据通知");
    }


    private final IBinder mBinder = new LocalBinder();

    /**
     * getService returns this service instance itself, so only clients in the same process can use
     * it.
     */
    public class LocalBinder extends Binder {
        public BlueToothService2 getService() {
            return BlueToothService2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BleService", "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("BleService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BleService", "onStartCommand");
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Order: foreground notification, both receivers, a reset of the shared state to disconnected
     * with empty lists, then adapter setup; if setup fails Bluetooth is marked off and the service
     * stops, otherwise the polling thread starts.
     */
    @Override
    public void onCreate() {
        Log.d("BleService", "onCreate");
        startForegroundService();
        BroadcastReceiverRegister();
        BluetoothBroadcastReceiverRegister();
        mainapp.setMstate(BlueToothDefine.UART_PROFILE_DISCONNECTED);
        mainapp.getDisconnectedDevices().clear();
        mainapp.getConnectedDevice().clear();
        if (!initialize()) {
            mainapp.setBlueToothIsOn(false);
            this.stopSelf();
        } else {
            StarThread();
        }
        super.onCreate();
    }


    /**
     * The same string serves as the notification channel id and its visible name.
     */
    private String notificationId = "Shock&Awe2.0";
    private String notificationName = "Shock&Awe2.0";
    private void startForegroundService() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The channel must exist before startForeground on API 26 and later, which is why it is
        // created just above.
        startForeground(276, Tool. getNotification(this, MainActivity.class, notificationId, getString(R.string.bluetoothruninbackground)));
    }

    /**
     * Loops every 100 ms until onDestroy clears thread, driving both the reconnect timer and the
     * scan shutdown countdown.
     */
    private void  StarThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(thread)
                {
                    try {
                        Thread.sleep(100);

                        autoconnectcount++;
                        // Example: from 10, twenty ticks reach 30, so the first reconnect message
                        // is posted about 2 s in, and the next ones every 30 ticks.
                        if (autoconnectcount>=30)
                        {
                            autoconnectcount=0;
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 2;
                            handler.sendMessage(msg);
                        }

                        // stop scanning a while after leaving the bluetooth screen
                        if (mainapp.isInBluetoothActivity()){
                            // Reset on every tick while the Bluetooth screen shows, so the
                            // countdown starts only once it closes.
                            threadcount=30;

                        }else{
                            if (threadcount>0){
                                threadcount--;

                                // Acts only at the step that reaches 0, so StopScanDevices runs
                                // once per departure from the screen.
                                if (threadcount==0){
                                    if (scanning){
                                        StopScanDevices();
                                    }
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Keeps a manager obtained earlier but fetches the adapter on every call; it is called from
     * onCreate and again when the adapter reports STATE_ON.
     */
    public boolean initialize() {

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Needs an initialized adapter and a non-null address, and getRemoteDevice throws
     * IllegalArgumentException for a malformed address. autoConnect false makes a direct attempt
     * whose outcome arrives in mGattCallback, so true means the attempt started, not that the link
     * is up.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w("BleService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }


        device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Log.w("BleService", "Device not found.  Unable to connect.");
            return false;
        }

        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }
    /**
     * Writes empty bytes to the device data file, so GetAutoConnectDeviceAdress returns an empty
     * string and myhandler stops reconnecting.
     */
    public void ClearAutoName(){
        try {
            FileTool.DataWrite(FileTool.DeviceDataFilePath(BlueToothService2.this),"".getBytes(),0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the saved address before the null checks, so the auto-reconnect target is dropped
     * even when no GATT is open; the GATT is closed later in the STATE_DISCONNECTED callback.
     */
    public void disconnect() {
        ClearAutoName();

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.disconnect();
    }

    /**
     * Same as disconnect but keeps the saved address, so auto-reconnect can reach the device
     * again.
     */
    public void disconnect2()
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.disconnect();
    }

    /**
     * Does nothing when no GATT is open; otherwise releases the client and clears the field and
     * the stored address.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Guarded by the can-send flag that EnableRXNotification sets and a finished disconnect
     * clears. The value goes to the TX characteristic of the RX service, and if either is missing
     * disconnect also clears the saved address.
     */
    public void writeRXCharacteristic(byte[] value) {
        if (mainapp.iscantranslatedata()==false){
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(BlueToothDefine.RX_SERVICE_UUID);
        if (RxService == null) {
            disconnect();
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(BlueToothDefine.TX_CHAR_UUID);
        if (RxChar == null) {
            disconnect();
            return;
        }

        RxChar.setValue(value);
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * Returns null rather than an empty list when no GATT is open.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app's process.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Sends the action with the given name under the extra key "String".
     */
    private void broadcastUpdate2(final String action,String name) {
        final Intent intent = new Intent(action);
        intent.putExtra("String",name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Only RX characteristic values carry an EXTRA_DATA payload; any other characteristic is
     * broadcast with the action alone.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (BlueToothDefine.RX_CHAR_UUID.equals(characteristic.getUuid())) {
            intent.putExtra("EXTRA_DATA", characteristic.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void BroadcastReceiverRegister(){
        LocalBroadcastManager.getInstance(this).registerReceiver(ToBlueToothService, BlueToothService2.makeGattUpdateIntentFilter());
    }

    private void BroadcastReceiverUnRegister(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ToBlueToothService);
    }

    private final BroadcastReceiver ToBlueToothService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The address comes from the "stringname" extra; a missing extra yields null and
            // connect returns false.
            if (action.equals("BlueToothConnect")) {
                String address=intent.getStringExtra("stringname");
                connect(address);
            }else if (action.equals("BlueToothDisConnect")){
                disconnect();
            }else if (action.equals("Rename")){
                String name=intent.getStringExtra("stringname");
                Rename(name);
            }
        }
    };
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BlueToothConnect");
        intentFilter.addAction("BlueToothDisConnect");
        intentFilter.addAction("BlueToothEnableTXNotification");
        intentFilter.addAction("BlueToothWrite");
        intentFilter.addAction("Rename");
        return intentFilter;
    }

    /**
     * Registered with the context rather than LocalBroadcastManager because adapter state changes
     * are system broadcasts.
     */
    private void BluetoothBroadcastReceiverRegister(){
        registerReceiver(BluetoothStateReceiver, BluetoothmakeGattUpdateIntentFilter());
    }

    private void BluetoothBroadcastReceiverUnRegister(){
        unregisterReceiver(BluetoothStateReceiver);
    }

    private final BroadcastReceiver BluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The literal matches BluetoothAdapter.ACTION_STATE_CHANGED, the action registered in
            // BluetoothmakeGattUpdateIntentFilter.
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                final int mstate = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                switch (mstate) {
                    // Initializes again when the adapter comes back on, so later calls use the
                    // current adapter, and stops the service if that fails.
                    case BluetoothAdapter.STATE_ON:
                        mainapp.setBlueToothIsOn(true);
                        if (!initialize()) {
                            stopSelf();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // The flag drops as soon as the adapter starts turning off, so
                        // StartScanDevices and StopScanDevices become no-ops before it is fully
                        // off.
                        mainapp.setBlueToothIsOn(false);
                        break;
                }
            }
        }};
    private static IntentFilter BluetoothmakeGattUpdateIntentFilter() {
        final IntentFilter BluetoothintentFilter = new IntentFilter();
        BluetoothintentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return BluetoothintentFilter;
    }

    /**
     * Sends only while connected; Tool.IsNeedTipRestartForRename picks between disconnecting after
     * the write and keeping the link while clearing the saved address.
     */
    void Rename(String name){
        boolean IsNeedRestart=Tool.IsNeedTipRestartForRename(mainapp);
        if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED)
        {
            // rename packet: 5A A5 07 <len> <name bytes> EF
            byte[] dataname = name.getBytes();
            // Worked example: name "AB" gives 2 bytes and a 7-byte buffer 5A A5 07 02 41 42 EF;
            // getBytes uses the default charset, UTF-8 on Android.
            byte[] buffer = new byte[dataname.length + 5];
            buffer[0] = 0x5A;
            buffer[1] = (byte) 0xA5;
            buffer[2] = 0x07;
            buffer[3] = Tool.GetByte(dataname.length);
            buffer[dataname.length + 4] = (byte) 0xEF;
            for (int i = 4; i < dataname.length + 4; i++) {
                buffer[i] = dataname[i-4];
            }
            // After one second, disconnects if still connected, which also clears the saved
            // address, and stops scanning.
            if (IsNeedRestart) {
                writeRXCharacteristic(buffer);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED)
                            {
                                disconnect();
                            }
                            StopScanDevices();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // Scanning stops before the write; the helper thread then resets the reconnect
                // counter and clears the saved address so auto-reconnect does not target this
                // device.
                StopScanDevices();
                writeRXCharacteristic(buffer);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            autoconnectcount = 0;
                            ClearAutoName();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    }
    /**
     * Returns an empty string when the file is absent or the read fails; otherwise the UTF-8 text
     * of the file's bytes, which onConnectionStateChange writes and ClearAutoName empties.
     */
    public String GetAutoConnectDeviceAdress(){
        String address="";
        String path=FileTool.DeviceDataFilePath(BlueToothService2.this);
        // The file is read only when FileTool.FileExists returns true; otherwise the address
        // stays empty.
        if (FileTool.FileExists(path)){
            try {
                address= EncodingUtils.getString(FileTool.DataRead(path,0),"UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return address;
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop and the scan, then disconnect2 keeps the saved address for the
        // next start and close releases the GATT before both receivers are unregistered.
        thread = false;
        StopScanDevices();

        disconnect2();
        close();
        BroadcastReceiverUnRegister();
        BluetoothBroadcastReceiverUnRegister();

        Log.d("BleService", "后台服务关闭");

        super.onDestroy();
    }
}
