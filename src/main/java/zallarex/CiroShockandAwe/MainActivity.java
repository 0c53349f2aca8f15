/*
 * Sets up the app's shared state and its Bluetooth link, then acts as the hub that the other
 * screens work through. It stores the screen metrics in the myaplication singleton, creates the
 * data folders, checks for BLE and its permissions, and starts and binds BlueToothService2 so that
 * other code can reach the service through mainapp. A right-hand drawer lists the channels, the
 * functions and the devices. Device taps travel as local broadcasts ("ToMainActivity", then
 * "BlueToothConnect"), and MainReceiver reacts to connection changes, reassembles reply frames and
 * refits the saved channel. Function rows and "WitchFuntion" broadcasts both end in OpenFuntion,
 * which opens each screen only after its permission and GPS checks pass.
 */
package zallarex.CiroShockandAwe;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.BlueToothService2;
import zallarex.CiroShockandAwe.BlueTooth.Bluetoothlongpressdialog;
import zallarex.CiroShockandAwe.BlueTooth.ChannalPopDialog;
import zallarex.CiroShockandAwe.BlueTooth.DeviceAdapter;
import zallarex.CiroShockandAwe.CheckUpdate.UpdateManager;
import zallarex.CiroShockandAwe.Groub.Groub;
import zallarex.CiroShockandAwe.Microphone.Microphone;
import zallarex.CiroShockandAwe.Music.MusicList;
import zallarex.CiroShockandAwe.Speed.MessageDialog;
import zallarex.CiroShockandAwe.dfu.DfuUpdateManager;

/**
 * The launcher: sets the shared screen metrics, creates the data folders, starts and binds the
 * Bluetooth service, and opens each function's screen from its drawer or a "WitchFuntion"
 * broadcast.
 */
public class MainActivity extends Activity {

    /**
     * The singleton shared with the other screens: it holds the bound service, the connection
     * state, the found and connected devices, the channel number and the values read back from the
     * device.
     */
    private final myaplication mainapp = myaplication.getInstance();
    /**
     * Preferences are kept under the "CiroShock" group: the channel mask under "Channel" and the
     * GPS no-remind flag.
     */
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(this);
    private DrawerLayout drawerLayout;
    private CeHuaChannelListAdapter ChannelAdapter;
    private DeviceAdapter deviceAdapter;
    /**
     * Backs deviceAdapter and is rebuilt only by GetDisplayDevices; while a device is connected,
     * its entry is at index 0.
     */
    private final List<BluetoothDevice> Devices = new ArrayList<BluetoothDevice>();
    private final Handler mHandler = new Handler();
    /**
     * The pending scan stop, kept so that onDrawerClosed can cancel it.
     */
    private Runnable mRunnable;
    /**
     * In milliseconds: 60000 ms is one minute of scanning.
     */
    private final static long SCAN_PERIOD = 60000;
    private TextView tvchannaltext;
    /**
     * A device chosen while another is connected: it is connected once that one has gone.
     */
    private String PendingAddress = null;
    /**
     * Device replies are gathered here until a whole frame has come, as TestModeStart does.
     */
    private final int[] databyte = new int[100];
    /**
     * The number of bytes of the current frame gathered in databyte; 0 means a new frame starts
     * with the next byte.
     */
    private int datalength = 0;
    private static final int REQUEST_PERMISSIONS = 7;
    /**
     * onRequestPermissionsResult receives only the request code, so RequestPermissions stores the
     * action to run and the texts for a refusal here; a second request made before the first is
     * answered replaces them.
     */
    private Runnable PermissionGranted;
    private int PermissionTittle, PermissionFail;

    /**
     * Puts the bound service into mainapp. Until onServiceConnected runs, the service is not set
     * there.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's own LocalBinder, because the service is bound within
            // this process.
            mainapp.setmService(((BlueToothService2.LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that no code keeps a service that has gone.
            mainapp.setmService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The screen size and density are stored once here for the screens that read them from
        // mainapp.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mainapp.setScreenwidth(metrics.widthPixels);
        mainapp.setScreenheight(metrics.heightPixels);
        mainapp.setScale(metrics.density);
        mainapp.setBasefont(15);
        // The folders and the theme file must exist before any dialog or screen writes into them.
        CreatDataFiles();
        // This may show a dialog that ends the activity on a phone without BLE, or ask for the
        // Bluetooth permissions.
        CheckBluetooth();
        Intent service = new Intent(this, BlueToothService2.class);
        // Starting the service keeps it running apart from the binding; binding returns the
        // instance to mServiceConnection; onDestroy unbinds.
        startService(service);
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        InitCeHuaView();
        findViewById(R.id.ivbluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        tvchannaltext = (TextView) findViewById(R.id.tvchannaltext);
        tvchannaltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenChannalPopDialog();
            }
        });
        // The label starts from the saved channel mask, before any device has connected.
        ShowChannel();
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four ids in the loop below get this listener, so the final else handles
                // ivadvanced.
                if (v.getId() == R.id.ll_group)
                    Open(Groub.class).run();
                else if (v.getId() == R.id.ivload)
                    OpenLoadDialog();
                else if (v.getId() == R.id.ivsave)
                    OpenSaveDialog();
                else
                    OpenAdvancedLoadDialog();
            }
        };
        for (int id : new int[]{R.id.ll_group, R.id.ivload, R.id.ivsave, R.id.ivadvanced})
            findViewById(id).setOnClickListener(buttons);
        ShowMediumColor();
        // Registered after the adapters and tvchannaltext exist, because the handlers use all
        // three.
        LocalBroadcastManager.getInstance(this).registerReceiver(MainReceiver, makeIntentFilter());
        new UpdateManager(this).checkUpdate();
    }

    /**
     * The folders and the theme file that the screens write into but do not create.
     */
    void CreatDataFiles() {
        // The base folder comes first, so that the folders for colour sets, programs and groups
        // can be created inside it.
        FileTool.CreatDir(FileTool.GetBaseDir(this));
        FileTool.CreatDir(FileTool.DirPathmediumPath(this));
        FileTool.CreatDir(FileTool.DirPathadvancedPath(this));
        FileTool.CreatDir(FileTool.DirPathGroubPath(this));
        try {
            // A failure to create the theme file is only printed; onCreate carries on.
            FileTool.CreatFile(FileTool.MyThemePath(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so that no broadcast reaches torn-down views. The pending
        // scan stop is also cancelled so it does not run after this activity has gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(MainReceiver);
        mHandler.removeCallbacksAndMessages(null);
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Opens the screen of a function index: 0 Home, 1 Music Play, 2 Microphone, 3 Camera Color,
     * 4 Race, 5 Speed, 6 Settings (only this drawer's own row sends 6).
     */
    void OpenFuntion(int witch) {
        // The drawer closes for every index, including 0 and 3, which have no case below and so
        // open nothing.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        switch (witch) {
            // From SDK 33 the audio files need READ_MEDIA_AUDIO; below that,
            // READ_EXTERNAL_STORAGE. RECORD_AUDIO is asked for in both cases, and MusicList opens
            // only when both are held.
            case 1:
                // The play list is read from the phone's audio, which needs its own permission.
                RequestPermissions(new String[]{"android.permission.RECORD_AUDIO", Build.VERSION.SDK_INT >= 33
                                ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE"},
                        R.string.recordingpermission, R.string.recordingpermissiontipformusic, R.string.recordingpermissionfail, Open(MusicList.class));
                break;
            case 2:
                RequestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, R.string.recordingpermission,
                        R.string.recordingpermissiontip, R.string.recordingpermissionfail, Open(Microphone.class));
                break;
            case 4:
                // The chain runs in order: the permissions, then the GPS prompt, then the
                // Acceleration screen.
                RequestPermissions(LOCATION, R.string.locationpermission, R.string.locationpermissiontipforrace,
                        R.string.locationpermissionfail, AskGps(Open(zallarex.CiroShockandAwe.AccelerationTest.Acceleration.class)));
                break;
            case 5:
                RequestPermissions(LOCATION, R.string.locationpermission, R.string.locationpermissiontipforspeed,
                        R.string.locationpermissionfail, AskGps(Open(zallarex.CiroShockandAwe.Speed.Speed.class)));
                break;
            case 6:
                // Settings needs no permission, so it opens straight away.
                Open(zallarex.CiroShockandAwe.settings.Settings.class).run();
                break;
        }
    }

    /**
     * Both location permissions must be granted for RequestPermissions to count them as held.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * With location off, GpsTipDialog asks first (unless its "don't remind" box was ticked once);
     * the screen opens either way, and OK puts the location settings over it.
     */
    Runnable AskGps(final Runnable open) {
        return new Runnable() {
            @Override
            public void run() {
                // The prompt is skipped when location is on or when the no-remind flag was saved
                // as true.
                if (Tool.checkGPSIsOpen(MainActivity.this) || dataSaveAndGet.GetbooleanData("CiroShock", BlueToothDefine.isnomoreremind, false)) {
                    open.run();
                    return;
                }
                GpsTipDialog dialog = new GpsTipDialog(MainActivity.this);
                dialog.SetOngpsdialogBackListenter(new GpsTipDialog.OngpsdialogBackListenter() {
                    @Override
                    public void OngpsdialogBack(Boolean ok, Boolean noremind) {
                        // The box's state is saved whatever the answer, so unticking it turns the
                        // prompt back on.
                        dataSaveAndGet.SavebooleanData("CiroShock", BlueToothDefine.isnomoreremind, noremind);
                        // The screen is started before the location settings, so the settings page
                        // appears on top and the user returns to the screen from it.
                        open.run();
                        if (ok)
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                dialog.show();
            }
        };
    }

    /**
     * Wraps the start of a screen in a Runnable so that it can be handed to RequestPermissions and
     * AskGps and run only once their checks pass.
     */
    Runnable Open(final Class<?> screen) {
        return new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, screen));
            }
        };
    }

    private final BroadcastReceiver MainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("WitchFuntion")) {
                // The function index comes as text in "stringname"; text that is not a number
                // makes parseInt throw.
                OpenFuntion(Integer.parseInt(intent.getStringExtra("stringname")));
            } else if (action.equals("CONNECTED")) {
                GetDisplayDevices();
                // The connected device now comes first in the rebuilt list.
                deviceAdapter.notifyDataSetChanged();
                // The saved channel is fitted to the light that connected, as a pick is.
                broadcastUpdate("RefreshChannel", null);
            } else if (action.equals("DISCONNECTED")) {
                // Channel number 0 while nothing is connected; the channel list is redrawn to
                // match.
                mainapp.setChannelnumber(0);
                ChannelAdapter.notifyDataSetChanged();
                GetDisplayDevices();
                deviceAdapter.notifyDataSetChanged();
                // A device chosen during the old connection is connected only now, after the old
                // one has gone.
                if (PendingAddress != null) {
                    broadcastUpdate("BlueToothConnect", PendingAddress);
                    PendingAddress = null;
                }
            } else if (action.equals("ToMainActivity")) {
                String address = intent.getStringExtra("stringname");
                // Only one device is connected at a time: while one is connected, the new address
                // waits in PendingAddress and the DISCONNECTED case sends it.
                if (mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED) {
                    PendingAddress = address;
                    mainapp.getmService2().disconnect();
                } else {
                    broadcastUpdate("BlueToothConnect", address);
                }
            } else if (action.equals("CANSEND")) {
                // Each reading is asked for only when the Tool check passes for the connected
                // device; its reply comes back as AVAILABLE data.
                if (Tool.IsCanCheckVoltage(mainapp))
                    AskDevice(BlueToothDefine.Command_readvoltage);
                if (Tool.IsCanBrakeVoltAdjust(mainapp))
                    AskDevice(BlueToothDefine.Command_ReadBrakeVoltThreshold);
            } else if (action.equals("AVAILABLE")) {
                // The raw bytes of one notification, which may hold only part of a frame.
                ReadDeviceData(intent.getByteArrayExtra("EXTRA_DATA"));
            } else if (action.equals("FINDDEVICE")) {
                GetDisplayDevices();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("HadGetFirmwareVersion")) {
                // The update check uses the first connected device, the channel number as text,
                // and the firmware version stored in mainapp.
                if (Tool.IsNeedDfuCheck(mainapp))
                    new DfuUpdateManager(MainActivity.this, mainapp.getConnectedDevice().get(0), "" + mainapp.getChannelnumber(),
                            mainapp.CurrentCodeVersion).checkUpdate(new DfuUpdateManager.OnDfuUpdateListenter() {
                        @Override
                        public void OnUpdateFinish() {
                            // The dialog closes itself; the service reconnects to the light when it restarts.
                        }
                    });
            } else if (action.equals("RefreshChannel")) {
                // ChangeChannelValue may change the saved mask to suit the device; the result is
                // saved back so that the label and the list agree.
                int channel = Tool.ChangeChannelValue(mainapp, dataSaveAndGet, dataSaveAndGet.GetintData("CiroShock", "Channel"));
                dataSaveAndGet.SaveintData("CiroShock", "Channel", channel);
                ChannelAdapter.notifyDataSetChanged();
                ShowChannel();
            }
        }
    };

    /**
     * The actions MainReceiver handles; any other action sent locally does not reach it.
     */
    private static IntentFilter makeIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WitchFuntion");
        intentFilter.addAction("FINDDEVICE");
        intentFilter.addAction("CONNECTED");
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("RefreshChannel");
        intentFilter.addAction("ToMainActivity");
        intentFilter.addAction("CANSEND");
        intentFilter.addAction("AVAILABLE");
        intentFilter.addAction("HadGetFirmwareVersion");
        return intentFilter;
    }

    /**
     * Every broadcast carries the "stringname" extra, null for actions that need no value;
     * LocalBroadcastManager keeps it inside this app.
     */
    private void broadcastUpdate(String action, String name) {
        Intent intent = new Intent(action);
        intent.putExtra("stringname", name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void AskDevice(int command) {
        // A request frame with length byte 0x00, so the 0xEF end byte follows the command
        // directly.
        mainapp.getmService2().writeRXCharacteristic(new byte[]{0x5A, (byte) 0xA5, (byte) command, 0x00, (byte) 0xEF});
    }

    /**
     * Replies come as 5A A5 cmd len payload EF, possibly split over several notifications: the
     * voltage in tenths of a volt; the brake threshold's high and low byte and the brake line's
     * voltage in tenths.
     */
    void ReadDeviceData(byte[] txValue) {
        // Bytes are appended to any frame already started; at 100 bytes the write position wraps
        // to 0.
        for (byte b : txValue) {
            if (datalength >= databyte.length)
                datalength = 0;
            databyte[datalength++] = Tool.GetInt(b);
        }
        // A frame must start with 0x5A, otherwise everything gathered is dropped.
        if (databyte[0] != 0x5a) {
            datalength = 0;
        } else if (databyte[1] != 0xa5) {
            // With one byte gathered, position 1 does not yet hold a byte of this frame, so the
            // byte is kept; with more, a wrong second byte drops the frame.
            if (datalength != 1)
                datalength = 0;
        } else if (datalength > 3 && datalength > databyte[3] + 3) {
            datalength = 0;
            if (databyte[2] == BlueToothDefine.Command_readvoltage) {
                // For example, a payload of 0x7B (123) is stored as 12.3 V.
                mainapp.setVoltage(databyte[4] / 10f);
                broadcastUpdate("ACTION_Voltage", null);
            } else if (databyte[2] == BlueToothDefine.Command_ReadBrakeVoltThreshold) {
                // The high byte times 256 plus the low byte: 0x01 and 0x2C give 256 + 44 = 300.
                mainapp.CurrentSetBrakeThresholdValue = databyte[4] * 256 + databyte[5];
                mainapp.CurrentBrakeLineVolt = databyte[6];
                broadcastUpdate("ACTION_BrakeVoltage", null);
            }
        }
    }

    /**
     * The chosen seven-colour set becomes the current one: copied over BackMediumFilePath and shown.
     */
    void OpenLoadDialog() {
        // The dialog returns a name, and the file named name plus ".bin" in the colour-set folder
        // is copied.
        LoadDialog dialog = new LoadDialog(this);
        dialog.setOnColorLoadListenter(new LoadDialog.OnColorLoadListenter() {
            @Override
            public void OnColorLoad(String name) {
                CopyFile(FileTool.DirPathmediumPath(MainActivity.this) + "/" + name + ".bin", FileTool.BackMediumFilePath(MainActivity.this));
                ShowMediumColor();
            }
        });
        dialog.show();
    }

    void ShowMediumColor() {
        // Without a current colour set, the swatches keep their layout colours.
        if (!FileTool.FileExists(FileTool.BackMediumFilePath(this)))
            return;
        try {
            byte[] medium = FileTool.DataRead(FileTool.BackMediumFilePath(this), 0);
            // Each of the first seven decoded colours fills one swatch, in order.
            int[] colors = FileTool.MediumByteToColorA(medium, medium.length);
            int[] views = {R.id.tvcolor1, R.id.tvcolor2, R.id.tvcolor3, R.id.tvcolor4, R.id.tvcolor5, R.id.tvcolor6, R.id.tvcolor7};
            for (int i = 0; i < views.length; i++)
                findViewById(views[i]).setBackgroundColor(colors[i]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current program (BackAdvancedFilePath), when there is one, under a name in the program folder.
     */
    void OpenSaveDialog() {
        try {
            // The current program is read before the dialog is built; if the read fails, the trace
            // is printed and no dialog opens.
            SaveDialog dialog = new SaveDialog(this, FileTool.DataRead(FileTool.BackAdvancedFilePath(this), 0));
            dialog.setOnSaveDialogBackLiListenter(new SaveDialog.OnSaveDialogBackLiListenter() {
                @Override
                public void OnSaveDialogBack(Boolean isSave) {
                    // Setting a listener is what lets the dialog close once it has saved.
                }
            });
            dialog.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen program becomes the current one, copied over BackAdvancedFilePath.
     */
    void OpenAdvancedLoadDialog() {
        // No swatches depend on the program, so nothing is redrawn after the copy.
        AdvancedLoadDialog dialog = new AdvancedLoadDialog(this);
        dialog.setOnAdvancedColorLoadListenter(new AdvancedLoadDialog.OnAdvancedLoadListenter() {
            @Override
            public void OnAdvancedColorLoad(String strname) {
                CopyFile(FileTool.DirPathadvancedPath(MainActivity.this) + "/" + strname + ".bin", FileTool.BackAdvancedFilePath(MainActivity.this));
            }
        });
        dialog.show();
    }

    void CopyFile(String from, String to) {
        try {
            // The whole file is read into memory and written out again. A failure is only printed,
            // so OpenLoadDialog still calls ShowMediumColor afterwards.
            FileTool.DataWrite(to, FileTool.DataRead(from, 0), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void ShowChannel() {
        // The saved mask is turned into the text after "CHANNEL".
        tvchannaltext.setText("CHANNEL " + Tool.ChvalueChangeChDisplay(dataSaveAndGet.GetintData("CiroShock", "Channel")));
    }

    /**
     * The dialog returns 0 CH1, 1 CH2, 2 ALL, 3 CH3, saved as the masks 1, 2, 8, 4.
     */
    void OpenChannalPopDialog() {
        ChannalPopDialog dialog = new ChannalPopDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.SetOnChannalItemBackListenter(new ChannalPopDialog.SetOnChannalItemBackListenter() {
            @Override
            public void OnchannalSelectItemBack(int SelectIndex) {
                // The index picks a mask: ALL is index 2, which saves 8.
                dataSaveAndGet.SaveintData("CiroShock", "Channel", new int[]{1, 2, 8, 4}[SelectIndex]);
                // Handled by this activity's own receiver, which fits the mask to the device,
                // saves it and redraws the label and the list.
                broadcastUpdate("RefreshChannel", null);
            }
        });
        dialog.show();
    }

    /**
     * Bluetooth LE, then the permissions its scan and connection need.
     */
    void CheckBluetooth() {
        // Without BLE, the dialog's only way out ends the activity.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ResultDialog dialog = new ResultDialog(this, getString(R.string.ble_not_supported), getString(R.string.ok));
            dialog.SetResultDialogListenter(new ResultDialog.ResultDialogListenter() {
                @Override
                public void ResultDialogBack(Boolean isOK) {
                    finish();
                }
            });
            dialog.show();
        } else if (Build.VERSION.SDK_INT >= 31) {
            RequestPermissions(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"},
                    R.string.bluetoothpermission, R.string.bluetoothpermissiontip, R.string.bluetoothpermissionfail, null);
        } else {
            // Nothing runs after the grant here, so granted is null.
            RequestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    R.string.bluetoothpermission, R.string.locationpermissiontipforbluetooth, R.string.bluetoothpermissionfail, null);
        }
    }

    /**
     * Runs granted once the permissions are held. Before the system asks, PermissionTipDialog
     * says why; after a refusal, PermissionFailDialog offers the app's system settings.
     */
    void RequestPermissions(final String[] permissions, int tittle, int tip, int fail, Runnable granted) {
        // Held only when every permission in the array is granted.
        boolean held = true;
        for (String permission : permissions)
            held &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (held) {
            // A null granted means that only the permissions were wanted.
            if (granted != null)
                granted.run();
            return;
        }
        // Stored for onRequestPermissionsResult, since the system answers later.
        PermissionGranted = granted;
        PermissionTittle = tittle;
        PermissionFail = fail;
        PermissionTipDialog dialog = new PermissionTipDialog(this, getString(tittle), getString(tip), getString(R.string.ok));
        dialog.SetOnPermitionTipDialogListenter(new PermissionTipDialog.OnPermitionTipDialogListenter() {
            @Override
            public void PermitionTipDialogBack(Boolean bproceed) {
                // The system request follows whatever the tip dialog returns.
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (PermissionGranted != null)
                PermissionGranted.run();
            return;
        }
        // The title and the failure text are the ones stored by the last RequestPermissions call.
        PermissionFailDialog dialog = new PermissionFailDialog(this, getString(PermissionTittle), getString(PermissionFail),
                getString(R.string.cancel), getString(R.string.gosetting));
        dialog.SetOnPermitionTipDialogListenter(new PermissionFailDialog.OnPermitionTipDialogListenter() {
            @Override
            public void PermitionTipDialogBack(Boolean isOK) {
                if (isOK)
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
            }
        });
        dialog.show();
    }

    private void InitCeHuaView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.v4_drawerlayout);
        // A fully transparent scrim, so the screen behind the open drawer is not dimmed.
        drawerLayout.setScrimColor(0x00ffffff);
        List<String> channels = new ArrayList<String>();
        channels.add("  CHANNEL 1");
        channels.add("  CHANNEL 2");
        channels.add("  CHANNEL 3");
        channels.add("  CHANNEL ALL");
        ChannelAdapter = new CeHuaChannelListAdapter(this, channels, R.layout.activity_cehuachannellistitem);
        ((ListView) findViewById(R.id.v4_listview)).setAdapter(ChannelAdapter);

        // The positions 0 to 6 are the indexes that OpenFuntion handles.
        String[] FuntionList = new String[]{"Home", "Music Play", "Microphone", "Camera Color", "Race", "Speed", "Settings"};
        ListView funtions = (ListView) findViewById(R.id.lv_funtion);
        funtions.setAdapter(new CeHuaFuntionListAdapter(this, FuntionList, R.layout.activity_cehuafuntionlistitem));
        funtions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before opening, as the function screen replaces the drawer.
                mainapp.setInBluetoothActivity(false);
                OpenFuntion(position);
            }
        });

        ListView devices = (ListView) findViewById(R.id.lv_bluetoothdevices);
        deviceAdapter = new DeviceAdapter(this, Devices);
        devices.setAdapter(deviceAdapter);
        devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the connected device while connected: tapping it does nothing.
                if (mainapp.getMstate() != BlueToothDefine.UART_PROFILE_CONNECTED || position != 0)
                    broadcastUpdate("ToMainActivity", Devices.get(position).getAddress());
            }
        });
        devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows it.
                LongPressConnectedDevice(position);
                return true;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The flag stays true while the drawer is open, and each opening starts a new
                // scan.
                mainapp.setInBluetoothActivity(true);
                ReLoadDevices();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only the timed stop is cancelled; the scan itself is not stopped here.
                mHandler.removeCallbacks(mRunnable);
                mainapp.setInBluetoothActivity(false);
            }
        });
    }

    /**
     * The connected device first, then those found by the scan.
     */
    private void GetDisplayDevices() {
        // The list is rebuilt rather than edited, so its order always follows the two lists in
        // mainapp.
        Devices.clear();
        Devices.addAll(mainapp.getConnectedDevice());
        Devices.addAll(mainapp.getDisconnectedDevices());
    }

    /**
     * Scans afresh while the drawer is open, for at most a minute.
     */
    private void ReLoadDevices() {
        // The timed stop checks first, because the scan may already have ended.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mainapp.getmService2().IsScanningDevices())
                    mainapp.getmService2().StopScanDevices();
            }
        };
        mHandler.postDelayed(mRunnable, SCAN_PERIOD);
        // Earlier results are dropped, so the list shows only the connected device until the scan
        // finds others.
        mainapp.getDisconnectedDevices().clear();
        GetDisplayDevices();
        deviceAdapter.notifyDataSetChanged();
        // A running scan is stopped before starting, so each opening begins a fresh scan.
        if (mainapp.getmService2().IsScanningDevices())
            mainapp.getmService2().StopScanDevices();
        mainapp.getmService2().StartScanDevices();
    }

    /**
     * Rename or disconnect, for the connected device (row 0 in state 20).
     */
    void LongPressConnectedDevice(int witchitem) {
        // The guard repeats the short-click rule: only row 0 while connected gets the dialog.
        if (mainapp.getMstate() != BlueToothDefine.UART_PROFILE_CONNECTED || witchitem != 0)
            return;
        Bluetoothlongpressdialog dialog = new Bluetoothlongpressdialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
            @Override
            public void OnSelectItemBack(int selectitem) {
                if (selectitem == 0) {
                    // A device may report no name; the rename dialog then starts empty.
                    String name = Devices.get(0).getName();
                    OpenRenameDialog(name == null ? "" : name);
                } else if (selectitem == 1) {
                    // Broadcast for the service; the list is updated when DISCONNECTED comes back.
                    broadcastUpdate("BlueToothDisConnect", null);
                }
            }
        });
    }

    void OpenRenameDialog(String devicename) {
        RenameDialog dialog = new RenameDialog(this, devicename);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {
            @Override
            public void OnRenameDialogBack(boolean isChanged, String newname) {
                // A cancelled dialog changes nothing.
                if (!isChanged)
                    return;
                if (newname.equals("")) {
                    Toast.makeText(MainActivity.this, "Name can not be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new name is sent only after the empty-name check.
                broadcastUpdate("Rename", newname);
                // The Tool check decides whether the device needs a restart before the new name
                // shows.
                String tip = Tool.IsNeedTipRestartForRename(mainapp)
                        ? "Rename successful, please restart the controller and click \"OK\"." : "Rename successful";
                MessageDialog messagedialog = new MessageDialog(MainActivity.this, "\n", tip, "OK");
                messagedialog.setCanceledOnTouchOutside(true);
                // The service stopped the scan for the rename: OK scans again, as in Settings.
                messagedialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
                    @Override
                    public void OnSelectItemBack(boolean select) {
                        ReLoadDevices();
                    }
                });
                messagedialog.show();
            }
        });
    }
}
