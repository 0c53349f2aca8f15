/*
 * Runs a music player screen that plays scanned local tracks through a bound MusicService, draws a
 * pulsing circle from the player's audio, and sends matching color commands to a connected
 * Bluetooth controller. A side drawer holds channel, function and device lists. On creation it
 * inflates a two-page flipper (playlist and player), restores saved colors and modes, then binds
 * the service. The connection callback starts the track scan, attaches a Visualizer to the
 * player's audio session and starts a one-second thread that feeds seek-bar updates through a
 * main-thread Handler and steps the auto color index. Each waveform capture becomes a level, a
 * circle radius and one command built by sendmusicdata. The playlist is the scan filtered by a
 * saved "§"-joined ID string, kept both in a file and in AlreadyData; LocalBroadcastManager
 * carries status in and navigation, rename and connect requests out.
 */
package zallarex.CiroShockandAwe.Music;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.Bluetoothlongpressdialog;
import zallarex.CiroShockandAwe.BlueTooth.DeviceAdapter;
import zallarex.CiroShockandAwe.CeHuaChannelListAdapter;
import zallarex.CiroShockandAwe.CeHuaFuntionListAdapter;
import zallarex.CiroShockandAwe.ColorPickerDialog;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.RenameDialog;
import zallarex.CiroShockandAwe.Speed.MessageDialog;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;
import zallarex.CiroShockandAwe.settings.Settings;

public class MusicList extends Activity implements View.OnClickListener {

    /**
     * Shared state read and written here: the current track index (setPlaywitchmusic), channel
     * count, connection state and the Bluetooth service returned by getmService2.
     */
    myaplication mainapp = myaplication.getInstance();
    /**
     * Inflated in this order into the_vfmusic by InitView, so flipper child 0 is the playlist page
     * and child 1 the player page; onClick and the two display methods rely on those indices.
     */
    private int[] layoutid = {R.layout.activity_musicplaylist, R.layout.activity_musicplay};
    /**
     * Null until onServiceConnected runs and reset by onServiceDisconnected, so every handler that
     * calls it assumes the binding is live.
     */
    private MusicService musicService = null;
    private ViewFlipper the_vfmusic = null;
    private ListView the_lvmusicplaylist = null;
    /**
     * Tracks shown in the playlist; the same list object goes to PlayListAdapter and
     * MusicService.SetMusicInfo, and positions in it are the indices stored through
     * mainapp.setPlaywitchmusic.
     */
    private List<MusicInfo> music_message = new ArrayList<MusicInfo>();
    private ImageButton the_iv_back_music = null;
    private ImageView ib_add_music = null;
    private TextView the_tv_titile_music = null;
    private TextView the_tv_mode_music = null;
    private ImageButton the_iv_play_music = null;
    private ImageButton the_iv_lastsong_music = null;
    private ImageButton the_iv_nextsong_music = null;
    private ImageButton the_iv_playmode_music = null;
    private ImageButton the_iv_list_music = null;
    private TextView the_tvtimechange_music = null;
    private TextView the_tv_duration = null;
    private SeekBar the_skprogess_music = null;
    private LinearLayout the_llview = null;
    private TextView the_tv_maincolor_music = null;
    private TextView the_tv_thresholdcolor_music = null;
    private TextView the_tv_music_interval = null;
    private SeekBar the_sk_music_interval = null;
    private PlayListAdapter playListAdapter;
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(this);
    /**
     * Keeps the counting thread from StartCount looping; cleared on back, finish and destroy so
     * the thread ends within about a second.
     */
    private boolean timebackflag = true;
    /**
     * True while the user drags the progress bar, so the counting thread stops pushing positions
     * that would fight the drag.
     */
    private Boolean wanttochangepress = false;
    /**
     * Once set, the counting thread stops reading the player position.
     */
    private boolean isfinish = false;

    /**
     * Set after the first scan finishes; scroll tracking starts only then, and the restore message
     * is sent only on the first scan.
     */
    boolean scanmusicfinish = false;
    //创建AudioManager对象
    AudioManager mAudioManager;  //声音设置
    /**
     * Saved playlist scroll state: listPos is the first visible row and offSetY its top offset in
     * pixels, reapplied with setSelectionFromTop after each scan.
     */
    int offSetY = 0;
    int listPos = 0;
    /**
     * Gate for the Bluetooth write in sendmusicdata; cleared when leaving the screen so late
     * captures send nothing.
     */
    boolean Musicing = true;
    private DrawView2 the_dvview = null;
    //当前圆形部分的高度到哪。
    private float DrawViewHeight = 0;
    private float displayscale = 1;//矩形的高度 映射给圆形的比例。
    private GradientDrawable myGrad;   //实例化背景图的对象：颜色部分
    /**
     * Frame counter for SetCircleUI, which redraws only on every second waveform capture.
     */
    private int n = 0;
    Visualizer mVisualizer;
    /**
     * Waveform capture size in samples; FFTinit replaces it with the Visualizer maximum capped at
     * 1024, and onWaveFormDataCapture uses it as its loop bound.
     */
    private int rate = 1024;
    //FFT数据
    byte[] fftbyte = new byte[24];
    //条形高度
    byte[] ffttop = new byte[24];
    //条形最高点上次高度
    byte[] ffttopback = new byte[24];
    //高度保持时间
    int[] ffttopstoptime = new int[24];


    //矩形坐标数组。
    public float[][][] rectdata = new float[24][40][4];
    //最大音量
    float max;
    /**
     * Read once when FFTinit registers the capture listener, deciding which streams are enabled,
     * and again in each callback; as set, only waveform data drives the circle and the commands.
     */
    public boolean displaywave = true;
    public boolean displayfft = false;

    /**
     * curentmaincolor is the user-picked main color; maincolor is what the circle is drawn with,
     * set by sendmusicdata to the picked color in modes 0 and 1 or the current auto color in modes
     * 2 and 3.
     */
    int curentmaincolor = Color.RED;
    int maincolor = Color.RED;
    int curentthresholdcolor = Color.WHITE;
    /**
     * Hues are kept as 360 minus the HSV hue, as onColorChanged2 stores them, and sendmusicdata
     * turns them back with 360 - mainmHue; saturation is kept unchanged.
     */
    private float mainmHue = 0;
    private float mainmsat = 0;
    private float thresholdmHue = 0;
    private float thresholdmsat = 0;

    //每次发送数据时部分常量数据。
    private byte[] constantcommand = {90, (byte) 165, 0x08, 0x04, 16, 15, 0, (byte) 255, (byte) 239};
    float[] mPoints = new float[rate * 4];
    /**
     * Brightness (HSV value times 255, range 0 to 255) of the picked colors; the main one caps the
     * level-scaled brightness in sendmusicdata.
     */
    int Curentmainbrightness = 255;
    int Curentthresholdbrightness = 255;
    /**
     * Set to 2 - brightness/255 whenever the main color changes: 1.0 at full brightness, 2.0 at
     * zero.
     */
    float decay = 1.0f;

    /**
     * Display mode 0 to 3, shown as Mode 1 to 4: modes 0 and 1 use the picked main color, 2 and 3
     * cycle wavecolor, and 1 and 3 add the threshold color.
     */
    int music_displaymode = 0; //默认模式1
    /**
     * Seconds between auto color steps; the interval slider stores interval - 1, so progress 0
     * means 1 second, and intervalcount counts ticks since the last step.
     */
    private int interval = 1;
    private int intervalcount = 0;
    /**
     * Palette stepped through by the counting thread in modes 2 and 3; its length of 7 matches the
     * modulus used there.
     */
    int[] wavecolor = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    int colornumber = 0;

    private Handler mHandler = new Handler();
    /**
     * 整个view高度
     */
    private float viewheight = 0;
    /**
     * Fallback threshold radius in pixels, used by sendmusicdata when the drawing view reports 0.
     */
    int thresholdcircleRadiu;

    private EditText the_etrename = null;
    /**
     * Backing list of DeviceAdapter; a connected device is put at index 0, which the click and
     * long-press handlers depend on.
     */
    private List<BluetoothDevice> Devices = new ArrayList<>();
    private ListView newDevicesListView = null;
    /**
     * Debounce flag: ConnectDeivce ignores taps for 3 seconds after one is accepted.
     */
    private boolean isconnectting = false;

    /**
     * True while the drawer is open; the waiting loop in ConnectDeivce gives up when closing the
     * drawer clears it.
     */
    private boolean thread = true;
    /**
     * Compared with mainapp.getMstate() to tell the connected and disconnected states apart.
     */
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private static final int UART_PROFILE_CONNECTED = 20;
    /**
     * Scan time in milliseconds after which the runnable from ReLoadDevices stops a running scan.
     */
    private static final long SCAN_PERIOD = 60000;
    private Runnable mRunnable;
    /**
     * Saved playlist as track IDs joined by "§", mirrored from the file at FileTool.MusicListPath;
     * empty when no list is saved.
     */
    String AlreadyData = "";

    private RelativeLayout relativeLayout3 = null;
    private ImageButton bt_listmusiccancel = null;
    private ImageButton bt_listmusicremove = null;
    private CheckBox cb_listmusiccheckbox = null;


    /**
     * 是否从扫描本地音乐回来的。
     */
    private boolean isaddedmusic = false;
    private Handler mHandler2 = new Handler();
    private Handler RenameHandler = new Handler();
    /**
     * True while the playlist is in multi-select edit mode; the play, previous, next and
     * list-toggle buttons do nothing then.
     */
    private boolean MusicListEditMode = false;
    /**
     * Makes the first tap on the already current track start it with playMusic instead of
     * continueMusic.
     */
    private boolean firstin = true;

    // 限定一个基本的亮度，超过此亮度时按比例允许部分加成亮度。
    int BasicAllowBrightness = 255;
    /**
     * Brightness limit for channels 1 and 3: a color whose R+G+B exceeds 255 keeps only
     * Basicaddscale of the excess, and Basicaddscale = 190 / (765 - 255) = 190 / 510, about
     * 0.3725, so even full white is cut to about 445 in total.
     */
    int BasicAllowAddBrightness = 190;
    float Basicaddscale = (float) BasicAllowAddBrightness / (255 * 3 - BasicAllowBrightness);
    /**
     * Order matters: InitView must find the widgets before InitData fills them, initplaylist
     * creates the adapter the scan callbacks refresh, and isaddedmusic and AlreadyData must be
     * read before MusicServiceInit, because the service connection starts the scan that consults
     * them. InitCeHuaView creates ChannelAdapter and deviceAdapter, which the already registered
     * receiver uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_musiclist);
        BroadcastInit();
        InitView();
        InitData();
        initplaylist();
        isaddedmusic = FileTool.FileExists(FileTool.MusicListPath(this));
        AlreadyData = GetAlreadyAddMusic();
        MusicServiceInit();
        InitCeHuaView();
        // mAudioManager and max feed the volume scaling in onWaveFormDataCapture; capture
        // callbacks only begin after the service connects, which happens after onCreate returns.
        mAudioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //获取最大音量
        max= mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
    }

    //当前音量
    float GetYinLiang(){
        // Current music stream volume in the same steps as max; read on every waveform capture at
        // API level 28 and below.
        return mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
    }

    /**
     * Registers with the app-local broadcaster only, so only broadcasts sent through
     * LocalBroadcastManager reach UARTStatusChangeReceiver.
     */
    void BroadcastInit() {
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    void UnregisterReceiverBroadcast()
    {
        // Any exception from unregistering is ignored, so calling this when not registered has no
        // effect.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        }
        catch (Exception e)
        {

        }
    }
    //蓝牙服务发来的广播。
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each action listed in makeGattUpdateIntentFilter and updates
        // the matching part of the screen.
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("StartPlay")) {// 开始播放
                the_iv_play_music.setImageResource(R.drawable.music_pause);
                // StartPlay expects the index in mainapp to already point into music_message. The
                // duration is shown as minutes and seconds without padding (185000 ms gives 3:5)
                // and is saved as MusicMaxTime for RestorePlayMusicPostion.
                the_tv_titile_music.setText(music_message.get(mainapp.getPlaywitchmusic()).getTitle());
                SetListViewPostion();
                the_tvtimechange_music.setText("0:0");
                the_skprogess_music.setProgress(0);
                the_skprogess_music.setMax(musicService.GetCurentMediaPlayer().getDuration());
                the_tv_duration.setText(musicService.GetCurentMediaPlayer().getDuration() / 1000 / 60 + ":" + musicService.GetCurentMediaPlayer().getDuration() / 1000 % 60);
                dataSaveAndGet.SaveintData("musicdata", "MusicMaxTime", musicService.GetCurentMediaPlayer().getDuration());
            } else if (action.equals("PlayCurentFinish"))// 播放完毕
            {
                the_skprogess_music.setProgress(0);
                the_iv_play_music.setImageResource(R.drawable.music_play);
            } else if (action.equals("VisualizersetEnabledfalse")) {
                // Both Visualizer toggles rely on mVisualizer having been created in
                // onServiceConnected.
                mVisualizer.setEnabled(false);
            } else if (action.equals("VisualizersetEnabledture")) {
                mVisualizer.setEnabled(true);
            } else if (action.equals("CONNECTED")) {
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("DISCONNECTED")) {
                // Setting the channel count to 0 stops sendmusicdata from writing, because it
                // requires getChannelnumber() > 0.
                mainapp.setChannelnumber(0);
                ChannelAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("FINDDEVICE")) {
                GetDisplayDevices2();
                deviceAdapter.notifyDataSetChanged();
            } else if (action.equals("RefreshChannel"))// 刷新通道
            {
                // Reads the stored channel, lets Tool.ChangeChannelValue derive a new value from
                // it and the app state, and stores that back before redrawing the channel list.
                int channel = dataSaveAndGet.GetintData("CiroShock", "Channel");
                int newchannel = Tool.ChangeChannelValue(mainapp, dataSaveAndGet, channel);
                dataSaveAndGet.SaveintData("CiroShock", "Channel", newchannel);
                ChannelAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every action UARTStatusChangeReceiver handles must be added here, or it is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("StartPlay");
        intentFilter.addAction("PlayCurentFinish");
        intentFilter.addAction("VisualizersetEnabledfalse");
        intentFilter.addAction("VisualizersetEnabledture");
        intentFilter.addAction("FINDDEVICE");
        intentFilter.addAction("CONNECTED");
        intentFilter.addAction("DISCONNECTED");
        intentFilter.addAction("RefreshChannel");
        return intentFilter;
    }

    /**
     * Sends the action with the value under the extra key "stringname"; callers use it for
     * navigation, rename, disconnect and connect requests.
     */
    private void broadcastUpdate(final String action, String name) {
        Intent intent = new Intent(action);
        intent.putExtra("stringname", name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //当前播放的音乐在listview中的 上下位置。保证被选中项显示出来。
    void SetListViewPostion() {
        // Scrolls the playlist so the current track is visible. Example: rows 3 to 10 visible and
        // track 12 current gives setSelection(3 + 12 - 10 + 1) = 6, putting row 6 on top so rows 6
        // to 13 show. A track above the view becomes the top row; one already in view moves only
        // when it is row 0. The adapter is always notified so the current row is redrawn.
        int last = the_lvmusicplaylist.getLastVisiblePosition();
        int first = the_lvmusicplaylist.getFirstVisiblePosition();
        if (mainapp.getPlaywitchmusic() >= last) {
            ListViewDisplayCurentLine(the_lvmusicplaylist, first + mainapp.getPlaywitchmusic() - last + 1);
        } else if (mainapp.getPlaywitchmusic() < first) {
            ListViewDisplayCurentLine(the_lvmusicplaylist, mainapp.getPlaywitchmusic());
        } else if (mainapp.getPlaywitchmusic() == 0) {
            ListViewDisplayCurentLine(the_lvmusicplaylist, 0);
        }
        playListAdapter.notifyDataSetChanged();
    }

    //在listview中显示某项。
    void ListViewDisplayCurentLine(final ListView listview, final int witchline)
    {
        // Posting defers setSelection until after the ListView's pending layout, so the selection
        // applies to the laid-out list.
        listview.post(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(witchline);
            }
        });
    }
    /**
     * 进度条计时线程。
     */
    void StartCount() {
        /**
         *进度条当前播放位置
         * 计时
         */
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ticks once a second until timebackflag is cleared. Positions go to the main
                // thread through handler because widgets may only be touched there; the color step
                // counter advances on every tick whether or not music is playing.
                while (timebackflag) {
                    try {
                        Thread.sleep(1000);
                        if (!isfinish && musicService.GetPlayState() && !wanttochangepress) {
                            int currentPosition = musicService.GetCurentMediaPlayer().getCurrentPosition();
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.arg1 = currentPosition;
                            handler.sendMessage(msg);
                        }
                        // Example with interval 3: ticks 1 and 2 only count, and tick 3 resets the
                        // count and advances colornumber.
                        intervalcount++;
                        //自动模式下颜色切换。
                        if (intervalcount >= interval) {
                            intervalcount = 0;
                            // Steps and wraps in one write, so a capture never reads index 7.
                            colornumber = (colornumber + 1) % 7;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Created on the main thread while the activity is constructed, so messages run there: what 0
     * carries a position in ms in arg1, and what 1 is sent once after the first scan.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    the_skprogess_music.setProgress(msg.arg1);
                    // 65000 ms shows as 1:5; the position is also saved as PlayMusicTime so
                    // RestorePlayMusicPostion can resume from it on a later start.
                    the_tvtimechange_music.setText((msg.arg1 / 1000 / 60) + ":" + (msg.arg1 / 1000 % 60));
                    dataSaveAndGet.SaveintData("musicdata", "PlayMusicTime", msg.arg1);
                    break;
                case 1: //曲目列表获取完毕
                    RestorePlayMusicPostion();
                    break;
            }
        }
    };

    /**
     * Loads saved colors, mode and interval and applies them to views from InitView, so it must
     * run after it. The current index starts at 9999 until RefreshPlayMusicState sets the real one
     * after the scan.
     */
    void InitData() {
        mainapp.setPlaywitchmusic(9999);
        curentmaincolor = dataSaveAndGet.GetData("musicdata", "curentmaincolor", Color.RED);
        mainmHue = dataSaveAndGet.GetfloatData("musicdata", "mainmHue", 360);
        mainmsat = dataSaveAndGet.GetfloatData("musicdata", "mainmsat", 1);
        curentthresholdcolor = dataSaveAndGet.GetData("musicdata", "curentthresholdcolor", Color.WHITE);
        thresholdmHue = dataSaveAndGet.GetfloatData("musicdata", "thresholdmHue", 0);
        thresholdmsat = dataSaveAndGet.GetfloatData("musicdata", "thresholdmsat", 0);
        music_displaymode = dataSaveAndGet.GetData("musicdata", "musicdisplaymode", 1);
        interval = dataSaveAndGet.GetData("musicdata", "interval", 1);

        offSetY = dataSaveAndGet.GetintData("musicdata", "offSetY", 0);
        listPos = dataSaveAndGet.GetintData("musicdata", "listPos", 0);

        // Slider progress is interval - 1; a stored value of 0 or less shows as progress 0.
        if (interval > 0) {
            the_sk_music_interval.setProgress(interval - 1);
        } else {
            the_sk_music_interval.setProgress(0);
        }
        the_tv_music_interval.setText("Interval " + interval);
        displaymusicmode(music_displaymode);
        float[] hsv = new float[3];
        Color.colorToHSV(curentmaincolor, hsv);
        // Brightness is HSV value times 255: a color at value 0.5 gives 127 and decay 2 - 127/255,
        // about 1.5.
        Curentmainbrightness = (int) (hsv[2] * 255);
        decay = 2 - ((float) Curentmainbrightness / 255);

        float[] hsv2 = new float[3];
        Color.colorToHSV(curentthresholdcolor, hsv2);
        Curentthresholdbrightness = (int) (hsv2[2] * 255);

        // Only modes 1 and 3 use a threshold, so only they pass true to the drawing view.
        if (music_displaymode == 1 || music_displaymode == 3) {
            the_dvview.setThreshold(curentthresholdcolor, true);
        } else {
            the_dvview.setThreshold(curentthresholdcolor, false);
        }
        the_dvview.invalidate();
    }

    /**
     * Finds and wires all widgets, inflates both flipper pages, restores the play-mode icon and
     * sizes the drawing area from the screen width. The page widgets are found through
     * findViewById only after their layouts are added to the flipper, so the inflate loop must
     * come first.
     */
    void InitView() {
        the_vfmusic = (ViewFlipper) findViewById(R.id.vfmusic);
        relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
        bt_listmusiccancel=(ImageButton) findViewById(R.id.bt_listmusiccancel);
        bt_listmusicremove=(ImageButton) findViewById(R.id.bt_listmusicremove);
        cb_listmusiccheckbox=(CheckBox)findViewById(R.id.cb_listmusiccheckbox);
        cb_listmusiccheckbox.setOnClickListener(this);
        bt_listmusicremove.setOnClickListener(this);
        for (int i = 0; i < 2; i++) {
            View view = View.inflate(this, layoutid[i], null);
            the_vfmusic.addView(view);
        }
        the_iv_back_music = (ImageButton) findViewById(R.id.iv_back_music);
        ib_add_music = (ImageButton) findViewById(R.id.ib_add_music);
        the_tv_titile_music = (TextView) findViewById(R.id.tv_titile_music);
        the_tv_mode_music = (TextView) findViewById(R.id.tv_mode_music);
        the_iv_play_music = (ImageButton) findViewById(R.id.iv_play_music);
        the_iv_lastsong_music = (ImageButton) findViewById(R.id.iv_lastsong_music);
        the_iv_nextsong_music = (ImageButton) findViewById(R.id.iv_nextsong_music);
        the_iv_playmode_music = (ImageButton) findViewById(R.id.iv_playmode_music);
        the_iv_list_music = (ImageButton) findViewById(R.id.iv_list_music);
        the_tvtimechange_music = (TextView) findViewById(R.id.tvtimechange_music);
        the_tv_duration = (TextView) findViewById(R.id.tv_duration);
        the_skprogess_music = (SeekBar) findViewById(R.id.skprogess_music);
        the_llview = (LinearLayout) findViewById(R.id.llview);
        the_tv_maincolor_music = (TextView) findViewById(R.id.tv_maincolor_music);
        the_tv_thresholdcolor_music = (TextView) findViewById(R.id.tv_thresholdcolor_music);
        the_tv_music_interval = (TextView) findViewById(R.id.tv_music_interval);
        the_sk_music_interval = (SeekBar) findViewById(R.id.sk_music_interval);
        the_dvview = (DrawView2) findViewById(R.id.drawview2);
        the_iv_back_music.setOnClickListener(this);
        ib_add_music.setOnClickListener(this);
        the_tv_mode_music.setOnClickListener(this);
        the_iv_play_music.setOnClickListener(this);
        the_iv_lastsong_music.setOnClickListener(this);
        the_iv_nextsong_music.setOnClickListener(this);
        the_iv_playmode_music.setOnClickListener(this);
        the_iv_list_music.setOnClickListener(this);
        the_tv_maincolor_music.setOnClickListener(this);
        the_tv_thresholdcolor_music.setOnClickListener(this);
        displaymusiclistview();
        // While dragging, the counting thread pauses its updates and the label follows the thumb;
        // the player seeks only on release, and only when a player exists.
        the_skprogess_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                the_tvtimechange_music.setText((progress / 1000 / 60) + ":" + (progress / 1000 % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                wanttochangepress = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wanttochangepress = false;
                if (musicService.GetCurentMediaPlayer() != null)
                    musicService.GetCurentMediaPlayer().seekTo(seekBar.getProgress());
            }
        });
        // The label updates live, but interval changes and is saved only on release, so the
        // counting thread sees one new value per drag.
        the_sk_music_interval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                the_tv_music_interval.setText("Interval " + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                interval = seekBar.getProgress() + 1;
                dataSaveAndGet.SaveData("musicdata", "interval", interval);
            }
        });
        // Play mode values 0, 1 and 2 map to the list loop, order play and single loop icons;
        // onClick cycles the same values.
        if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 0) {
            the_iv_playmode_music.setImageResource(R.drawable.music_listloop);
        } else if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 1) {
            the_iv_playmode_music.setImageResource(R.drawable.music_orderplay);
        } else if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 2) {
            the_iv_playmode_music.setImageResource(R.drawable.music_singleloop);
        }
        // The drawing area is 0.55 of the screen width tall. With width 1080 the height is 594,
        // displayscale is 594 / 255 * 0.5, about 1.165, so a level of 255 maps to radius 297 (half
        // the height), and the default threshold radius is 594 / 2 * 0.99 * 0.9 = 264 after
        // truncation.
        int height = (int) (mainapp.getScreenwidth() * 0.55f);
        ViewGroup.LayoutParams para1;
        para1 = the_llview.getLayoutParams();
        para1.height = height;
        para1.width = mainapp.getScreenwidth();
        viewheight = para1.height;
        DrawViewHeight = mainapp.getScreenwidth() * 0.55f;
        displayscale = DrawViewHeight / 255 * 0.5f;
        thresholdcircleRadiu = dataSaveAndGet.GetintData("musicdata","thresholdcircleRadiu",(int) ((double) viewheight / 2 * 0.99f * 0.9f));
        // Showing page 1 and then page 0 leaves the playlist on screen after both pages have been
        // displayed once.
        the_vfmusic.setDisplayedChild(1);
        the_vfmusic.setDisplayedChild(0);
    }

    //控制列表
    private void initplaylist() {
        // Binds the shared music_message list to PlayListAdapter and installs the click,
        // long-click and scroll handlers; the list starts empty and the scan callbacks fill it.
        the_lvmusicplaylist = (ListView) findViewById(R.id.lvmusicplaylist);
        music_message.clear();
        playListAdapter = new PlayListAdapter(this, music_message, R.layout.activity_playlist_item, new PlayListAdapter.SelectChangeListenter() {
            @Override
            public void OnSelectChange() {
                // Called by the adapter when a check box changes: delete is enabled only when at
                // least one row is checked, and select-all is ticked only when every row is
                // checked, which includes an empty list.
                int num=GetSelectedNumber();
                if(num>0)
                {
                    bt_listmusicremove.setEnabled(true);
                    bt_listmusicremove.setImageResource(R.drawable.delete2);
                }
                else
                {
                    bt_listmusicremove.setEnabled(false);
                    bt_listmusicremove.setImageResource(R.drawable.delete2gray);
                }
                if(num!=music_message.size())
                {
                    cb_listmusiccheckbox.setChecked(false);
                }
                else
                {
                    cb_listmusiccheckbox.setChecked(true);
                }
            }
        });
        //为列表加载适配器
        the_lvmusicplaylist.setAdapter(playListAdapter);
        the_lvmusicplaylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode and passes the pressed row to Edit.
                Edit(position);
                return true;
            }
        });
        the_lvmusicplaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //列表点击事件，播放哪首音乐。列表 播放按钮 控制。
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current track toggles pause and resume, except that the first such
                // tap after start plays it from 0 with playMusic. Tapping another track makes it
                // current, switches to the player page and plays it.
                if(position==mainapp.getPlaywitchmusic())
                {
                    if(musicService.isplaying())
                    {
                        musicService.pauseMusic();
                        the_iv_play_music.setImageResource(R.drawable.music_play);
                    }
                    else
                    {
                        if(firstin)
                        {
                            firstin=false;
                            musicService.playMusic(music_message.get(position).getUrl(), 0);
                        }
                        else
                        {
                            musicService.continueMusic();
                            the_iv_play_music.setImageResource(R.drawable.music_pause);
                        }
                    }
                }
                else
                {
                    mainapp.setPlaywitchmusic(position);
                    displaymusicplayview();
                    the_iv_list_music.setImageResource(R.drawable.music_list);
                    musicService.playMusic(music_message.get(position).getUrl(), 0);
                }
            }
        });
        the_lvmusicplaylist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Scroll state is saved only when scrolling stops and only after the first scan,
                // so filling the list cannot overwrite the saved position before it is restored.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (scanmusicfinish) {
                        ViewGroup firstViewGroup = (ViewGroup) the_lvmusicplaylist.getChildAt(0);
                        offSetY = firstViewGroup.getTop();
                        dataSaveAndGet.SaveintData("musicdata", "offSetY", offSetY);
                        dataSaveAndGet.SaveintData("musicdata", "listPos", listPos);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scanmusicfinish) {
                    listPos = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Creates the MusicLoader that later rescans in onActivityResult and OpenYesNoDialog reuse, so
     * it must run before them; onServiceConnected calls it.
     */
    private void refreshplaylist() {
        musicLoader = new MusicLoader(this);
        musicLoader.setCallback(mediaCallback);
        musicLoader.GetMusic();
    }

    //获得音乐列表，添加进入列表。
    MusicLoader musicLoader;
    private MusicLoader.IMediaCallback mediaCallback = new MusicLoader.IMediaCallback() {
        @Override
        public void onBackMusicListsFinish(boolean b) {
            // isaddedmusic starts from FileTool.FileExists on the list path. While it is
            // false, every scanned track is accepted and the result becomes the saved list;
            // afterwards the list is filtered and put in saved order.
            if (!isaddedmusic) {
                SaveSelectedMusic();
                AlreadyData = GetAlreadyAddMusic();
                isaddedmusic = true;
            } else {
                RearrangeList();
            }
            // After filtering, the service gets the list, the current index is looked up again
            // from the saved track ID, and the adapter is refreshed in the matching mode, with -1
            // as the row argument in edit mode.
            musicService.SetMusicInfo(music_message);
            RefreshPlayMusicState();
            if(MusicListEditMode==false)
            {
                playListAdapter.refresh(music_message, false,0);
            }
            else
            {
                playListAdapter.refresh(music_message, true,-1);
            }
            playListAdapter.notifyDataSetChanged();
            // Position restore runs only after the first scan; later rescans leave the current
            // playback alone.
            if (!scanmusicfinish)
                handler.sendEmptyMessage(1);
            scanmusicfinish = true;
            // Reapplies the saved scroll position after every scan.
            the_lvmusicplaylist.setSelectionFromTop(listPos, offSetY);
        }

        @Override
        public void onBackMusicLists(MusicInfo info) {
            // IDs are compared as decimal strings, the same form SaveSelectedMusic writes.
            if (IsAlreadyAdd("" + info.getId()) || (!isaddedmusic)) {
                music_message.add(info);
            }
        }

        @Override
        public void onCheckSDCard(boolean mounted) {
            if (!mounted) {
                Toast.makeText(MusicList.this, "未找到存储卡", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * One handler for all wired widgets, chosen by view ID. The play, previous and next buttons do
     * nothing in edit mode or on an empty playlist; when the current index is -1, set when the
     * saved track was not found, they start track 0.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back_music) {
            // On the playlist page back leaves the screen, first stopping the counting thread,
            // Bluetooth writes and capture; on the player page it returns to the playlist.
            if (the_vfmusic.getDisplayedChild() == 0)//列表
            {
                isfinish = true;
                Musicing=false;
                timebackflag=false;
                if(mVisualizer!=null)
                    mVisualizer.setEnabled(false);
                finish();
            } else {
                displaymusiclistview();
            }
        } else if (view.getId() == R.id.iv_play_music) {
            if(MusicListEditMode==false) {
                if (music_message.size() == 0)
                    return;
                if (mainapp.getPlaywitchmusic() != -1) {
                    if (musicService.isplaying()) {
                        musicService.pauseMusic();
                        the_iv_play_music.setImageResource(R.drawable.music_play);
                        playListAdapter.notifyDataSetChanged();
                    } else {
                        if (mainapp.getPlaywitchmusic() != -1) {
                            // The service's isplayed flag decides between resuming the loaded
                            // track and starting the current one with playMusic.
                            if (musicService.isplayed) {
                                musicService.continueMusic();
                            } else {
                                musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                            }
                        } else {
                            musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                        }
                        the_iv_play_music.setImageResource(R.drawable.music_pause);
                        playListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (music_message.size() > 0) {
                        mainapp.setPlaywitchmusic(0);
                        musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                        the_iv_play_music.setImageResource(R.drawable.music_pause);
                        playListAdapter.notifyDataSetChanged();
                    } else {
                        NoMusicTip();
                    }
                }
            }
        } else if (view.getId() == R.id.iv_lastsong_music) {
            if(MusicListEditMode==false) {
                if (music_message.size() == 0)
                    return;
                if (mainapp.getPlaywitchmusic() != -1) {
                    int wit = mainapp.getPlaywitchmusic();
                    // The start value 9999 from InitData counts as track 0. Previous wraps from
                    // the first track to the last, so with 5 tracks index 0 goes to 4.
                    if (wit == 9999)
                        wit = 0;
                    musicService.stopMusic();
                    if (wit == 0) {
                        mainapp.setPlaywitchmusic(music_message.size() - 1);
                    } else {
                        mainapp.setPlaywitchmusic(wit - 1);
                    }
                    musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                } else {
                    if (music_message.size() > 0) {
                        mainapp.setPlaywitchmusic(0);
                        musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                        the_iv_play_music.setImageResource(R.drawable.music_pause);
                        playListAdapter.notifyDataSetChanged();
                    } else {
                        NoMusicTip();
                    }
                }
            }
        } else if (view.getId() == R.id.iv_nextsong_music) {
            if(MusicListEditMode==false) {
                if (music_message.size() == 0)
                    return;
                if (mainapp.getPlaywitchmusic() != -1) {
                    int wit = mainapp.getPlaywitchmusic();
                    if (wit == 9999)
                        wit = 0;
                    // Next wraps at the end, so with 5 tracks index 4 goes to 0; the extra bound
                    // check also resets an index already past the end.
                    musicService.stopMusic();
                    if (wit == music_message.size() - 1) {
                        mainapp.setPlaywitchmusic(0);
                    } else {
                        mainapp.setPlaywitchmusic(wit + 1);
                        if (mainapp.getPlaywitchmusic() >= music_message.size()) {
                            mainapp.setPlaywitchmusic(0);
                        }
                    }
                    musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                } else {
                    if (music_message.size() > 0) {
                        mainapp.setPlaywitchmusic(0);
                        musicService.playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                        the_iv_play_music.setImageResource(R.drawable.music_pause);
                        playListAdapter.notifyDataSetChanged();
                    } else {
                        NoMusicTip();
                    }
                }
            }
        } else if (view.getId() == R.id.iv_list_music) {
            if(MusicListEditMode==false) {
                if (the_vfmusic.getDisplayedChild() == 0)//列表
                {
                    the_iv_list_music.setImageResource(R.drawable.music_list);
                    displaymusicplayview();

                } else {
                    the_iv_list_music.setImageResource(R.drawable.music_playview);
                    displaymusiclistview();
                }
            }
        } else if (view.getId() == R.id.iv_playmode_music) {
            // Cycles 0 to 1 to 2 and back to 0, saving the new value and updating the icon and
            // toast.
            int mode = dataSaveAndGet.GetData("musicdata", "playmode", 0);
            if (mode == 0)//循环播放
            {
                dataSaveAndGet.SaveData("musicdata", "playmode", 1);
                the_iv_playmode_music.setImageResource(R.drawable.music_orderplay);
                Toast.makeText(this, "Sequential play", Toast.LENGTH_SHORT).show();
            } else if (mode == 1)//顺序播放
            {
                dataSaveAndGet.SaveData("musicdata", "playmode", 2);
                the_iv_playmode_music.setImageResource(R.drawable.music_singleloop);
                Toast.makeText(this, "Single tune circulation", Toast.LENGTH_SHORT).show();
            } else if (mode == 2)//单曲循环
            {
                dataSaveAndGet.SaveData("musicdata", "playmode", 0);
                the_iv_playmode_music.setImageResource(R.drawable.music_listloop);
                Toast.makeText(this, "List loop", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.tv_mode_music) {
            // Window width and offset are set as fractions of the screen after show(). The chosen
            // mode is saved, relabels the controls and switches the threshold on or off in the
            // drawing view.
            final MusicModeSettingDialog dialog = new MusicModeSettingDialog(this);    //创建Dialog并设置样式主题
            final android.view.Window win = dialog.getWindow();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();   //显示对话框
            //设置尺寸,这步必须要在dialog.show()之后才有效
            android.view.WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = (int) (mainapp.getScreenwidth() * 0.35);
            lp.x = (int) (mainapp.getScreenwidth() * 0.3);
            lp.y = -(int) (mainapp.getScreenheight() * 0.28);
            dialog.getWindow().setAttributes(lp);
            dialog.SetOnListSettingItemBackListenter(new MusicModeSettingDialog.OnListSettingItemBackListenter() {
                @Override
                public void OnListSettingItemBack(int select) {
                    music_displaymode = select;
                    dataSaveAndGet.SaveData("musicdata", "musicdisplaymode", music_displaymode);
                    displaymusicmode(music_displaymode);
                    if (music_displaymode == 1 || music_displaymode == 3) {
                        the_dvview.setThreshold(curentthresholdcolor, true);
                    } else {
                        the_dvview.setThreshold(curentthresholdcolor, false);
                    }
                    the_dvview.invalidate();
                }
            });
        } else if (view.getId() == R.id.ib_add_music) {
            Intent intent = new Intent(this, MusicAdd.class);
            startActivityForResult(intent, BlueToothDefine.AddMusicRequestCode);
        } else if (view.getId() == R.id.tv_maincolor_music) {
            // The main color can be picked only in modes 0 and 1; modes 2 and 3 cycle wavecolor
            // instead.
            if (music_displaymode == 0 || music_displaymode == 1) {
                final ColorPickerDialog mDialog = new ColorPickerDialog(this, curentmaincolor, false, 0);
                android.view.WindowManager.LayoutParams lp2 = mDialog.getWindow().getAttributes();
                lp2.width = (int) (mainapp.getScreenwidth() * 0.88);
                lp2.height = (int) (mainapp.getScreenheight() * 0.75);
                mDialog.getWindow().setAttributes(lp2);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();   //显示对话框
                mDialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
                    @Override
                    public void onColorChanged2(int color, int brightness) {
                        // onColorChanged2 commits the pick: it stores 360 minus the hue and the
                        // saturation, saves all three values and repaints the swatch. Picking pure
                        // green (hue 120) stores 240, and sendmusicdata gets 360 - 240 = 120 back.
                        curentmaincolor = color;
                        float[] hsv = new float[3];
                        Color.colorToHSV(curentmaincolor, hsv);
                        mainmHue = 360 - hsv[0];
                        mainmsat = hsv[1];
                        dataSaveAndGet.SaveData("musicdata", "curentmaincolor", curentmaincolor);
                        dataSaveAndGet.SavefloatData("musicdata", "mainmHue", mainmHue);
                        dataSaveAndGet.SavefloatData("musicdata", "mainmsat", mainmsat);
                        Curentmainbrightness = (int) (hsv[2] * 255);
                        decay = 2 - ((float) Curentmainbrightness / 255);
                        myGrad = (GradientDrawable) the_tv_maincolor_music.getBackground();
                        myGrad.setColor(curentmaincolor);
                    }

                    @Override
                    public void onColorChanged3(int newcolor) {
                        // onColorChanged3 updates the values in memory only, with no saving or
                        // swatch repaint; hue and saturation come straight from the dialog.
                        curentmaincolor = newcolor;
                        mainmHue = mDialog.getmHue();
                        mainmsat = mDialog.getmSat();
                        float[] hsv = new float[3];
                        Color.colorToHSV(curentmaincolor, hsv);
                        Curentmainbrightness = (int) (hsv[2] * 255);
                        decay = 2 - ((float) Curentmainbrightness / 255);
                    }
                });
            }
        } else if (view.getId() == R.id.tv_thresholdcolor_music) {
            // The threshold color is editable only in modes 1 and 3, which draw the threshold;
            // both callbacks push it to the drawing view at once.
            if (music_displaymode == 1 || music_displaymode == 3) {
                final ColorPickerDialog mDialog = new ColorPickerDialog(this, curentthresholdcolor, false, 0);
                android.view.WindowManager.LayoutParams lp2 = mDialog.getWindow().getAttributes();
                lp2.width = (int) (mainapp.getScreenwidth() * 0.88);
                lp2.height = (int) (mainapp.getScreenheight() * 0.75);
                mDialog.getWindow().setAttributes(lp2);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();   //显示对话框
                mDialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
                    @Override
                    public void onColorChanged2(int color, int brightness) {
                        curentthresholdcolor = color;
                        float[] hsv = new float[3];
                        Color.colorToHSV(curentthresholdcolor, hsv);
                        thresholdmHue = 360 - hsv[0];
                        thresholdmsat = hsv[1];
                        dataSaveAndGet.SaveData("musicdata", "curentthresholdcolor", curentthresholdcolor);
                        dataSaveAndGet.SavefloatData("musicdata", "thresholdmHue", thresholdmHue);
                        dataSaveAndGet.SavefloatData("musicdata", "thresholdmsat", thresholdmsat);
                        Curentthresholdbrightness = (int) (hsv[2] * 255);
                        myGrad = (GradientDrawable) the_tv_thresholdcolor_music.getBackground();
                        myGrad.setColor(curentthresholdcolor);
                        if (music_displaymode == 1 || music_displaymode == 3) {
                            the_dvview.setThreshold(curentthresholdcolor, true);
                        } else {
                            the_dvview.setThreshold(curentthresholdcolor, false);
                        }
                        the_dvview.invalidate();
                    }

                    @Override
                    public void onColorChanged3(int newcolor) {
                        curentthresholdcolor = newcolor;
                        thresholdmHue = mDialog.getmHue();
                        thresholdmsat = mDialog.getmSat();
                        float[] hsv = new float[3];
                        Color.colorToHSV(curentthresholdcolor, hsv);
                        Curentthresholdbrightness = (int) (hsv[2] * 255);
                        if (music_displaymode == 1 || music_displaymode == 3) {
                            the_dvview.setThreshold(curentthresholdcolor, true);
                        } else {
                            the_dvview.setThreshold(curentthresholdcolor, false);
                        }
                        the_dvview.invalidate();
                    }
                });
            }
        }
        else if (view.getId() == R.id.cb_listmusiccheckbox)
        {
                // Select-all marks or clears every track, sets the delete button to match, then
                // redraws the rows.
                if(cb_listmusiccheckbox.isChecked()==true) {
                    for (int i = 0; i < music_message.size(); i++) {
                        music_message.get(i).setChecked(true);
                    }
                    bt_listmusicremove.setEnabled(true);
                    bt_listmusicremove.setImageResource(R.drawable.delete2);
                }
                else
                {
                    for (int i = 0; i < music_message.size(); i++) {
                        music_message.get(i).setChecked(false);
                    }
                    bt_listmusicremove.setEnabled(false);
                    bt_listmusicremove.setImageResource(R.drawable.delete2gray);
                }
            playListAdapter.notifyDataSetChanged();
        }
        else if (view.getId() == R.id.bt_listmusicremove)
        {
            // Removal happens only after the dialog confirms.
            OpenYesNoDialog("Delete", "Do you want to delete it?", "YES", "NO");
        }
    }

    /**
     * Shows a confirmation sized from the screen width. On YES the checked IDs are dropped from
     * AlreadyData and the file, and the list is cleared and rescanned through musicLoader, so only
     * the remaining IDs come back; edit mode stays on.
     */
    void OpenYesNoDialog(String title, String tip, String yes, String no) {
        final YesNoDialog dialog = new YesNoDialog(this, title, tip, yes, no);    //创建Dialog并设置样式主题
        final android.view.Window win = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();   //显示对话框
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (0.7f * mainapp.getScreenwidth());
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f);
        lp.x = 0;
        lp.y = 0;
        dialog.getWindow().setAttributes(lp);
        //设置尺寸,这步必须要在dialog.show()之后才有效
        dialog.SetOnYesNoDialogSelectResultBackListenter(new YesNoDialog.OnYesNoDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean isok) {
                if(isok==true) {
                    cb_listmusiccheckbox.setChecked(false);
                    RemoveSelected();
                    music_message.clear();
                    musicLoader.GetMusic();
                    bt_listmusicremove.setEnabled(false);
                    bt_listmusicremove.setImageResource(R.drawable.delete2gray);
                }
            }
        });
    }

    /**
     * Builds one color command from the current audio level and circle radius
     * and writes it to the Bluetooth service. Called once per waveform capture.
     */
    void sendmusicdata(int level, int radius) {
        // The level is clamped to 255 first. In modes 2 and 3 the color comes from wavecolor at
        // full strength, and only the brightness byte follows the level.
        int maincolorR = 0;
        int maincolorG = 0;
        int maincolorB = 0;
        if (level > 255)
            level = 255;
        int mainbrightness = level;
        if (music_displaymode == 0 || music_displaymode == 1) {
            // The level is scaled by the chosen color's own brightness. Example: level 200 with
            // brightness 128 gives 100, and the result is capped at that brightness.
            mainbrightness = (int) (level * ((float) Curentmainbrightness / 255));
            if (mainbrightness > Curentmainbrightness)
                mainbrightness = Curentmainbrightness;
            // The color is rebuilt from the stored hue and saturation with the scaled brightness
            // as HSV value, so quieter audio gives a darker shade of the same hue.
            int curentmaincolor2 = Color.HSVToColor(255, new float[]{360 - mainmHue, mainmsat, (float) mainbrightness / 255});  //背景色。
            maincolorR = (curentmaincolor2 & 0xff0000) >> 16;
            maincolorG = (curentmaincolor2 & 0x00ff00) >> 8;
            maincolorB = (curentmaincolor2 & 0x0000ff);
            maincolor = curentmaincolor;
        } else if (music_displaymode == 2 || music_displaymode == 3) {
            // colornumber is advanced by the counting thread every interval seconds.
            maincolor = wavecolor[colornumber];

            maincolorR = (maincolor & 0xff0000) >> 16;
            maincolorG = (maincolor & 0x00ff00) >> 8;
            maincolorB = (maincolor & 0x0000ff);
        }
        // In modes 1 and 3, a radius at or beyond the threshold replaces the color with the
        // threshold color at its own brightness: with threshold 264, radius 270 sends the
        // threshold color and radius 200 keeps the main color.
        if (music_displaymode == 1 || music_displaymode == 3) {
            int tr = the_dvview.getThresholdradiu();
            if (tr == 0)
                tr = thresholdcircleRadiu;
            if (radius >= tr) {
                maincolorR = (curentthresholdcolor & 0x00FF0000) >> 16;
                maincolorG = (curentthresholdcolor & 0x0000FF00) >> 8;
                maincolorB = (curentthresholdcolor & 0x000000FF);
                float[] hsv = new float[3];
                Color.colorToHSV(curentthresholdcolor, hsv);
                mainbrightness = (int) (hsv[2] * 255);
            }
        }

        //限制总亮度
        if(mainapp.getChannelnumber() == 1 || mainapp.getChannelnumber() == 3) {
            int allowanddeall=BasicAllowBrightness;
            int allbrightness = maincolorR + maincolorG + maincolorB;
            if (allbrightness > allowanddeall)
            {
                allowanddeall= (int) (allowanddeall+((allbrightness - allowanddeall)*Basicaddscale));
            }
            if (allbrightness > allowanddeall)
            {
                int overbrightness = (allbrightness - allowanddeall);
                maincolorR = maincolorR - ((maincolorR) * overbrightness / allbrightness);
                maincolorG = maincolorG - ((maincolorG) * overbrightness / allbrightness);
                maincolorB = maincolorB - ((maincolorB) * overbrightness / allbrightness);
                float[] hsv2 = new float[3];
                Color.colorToHSV(0xff000000 | maincolorR << 16 | maincolorG << 8 | maincolorB, hsv2);
                mainbrightness = (int) (hsv2[2] * 255);
            }
        }

        // Each color part is cut to 4 bits by dividing by 16. Red goes alone into index 6; green
        // and blue share index 5 as high and low nibble, so R 200, G 160, B 48 give 12 and (10 <<
        // 4) + 3 = 163. Index 4 carries the brightness and index 1 the channel from
        // Tool.GetChannel.
        constantcommand[7] = GetByte(0x10);
        constantcommand[6] = GetByte((0x00 + (maincolorR / 16)));
        constantcommand[5] = GetByte(((maincolorG / 16) << 4) + (maincolorB / 16));
        constantcommand[4] = GetByte((mainbrightness));
        constantcommand[1] = Tool.GetChannel(mainapp, dataSaveAndGet);
        // Writes only when mainapp allows sending, the screen is active, at least one channel is
        // set and the Bluetooth service exists; otherwise the command is built and dropped.
        if (mainapp.iscantranslatedata() && Musicing && mainapp.getChannelnumber() > 0 && mainapp.getmService2() != null)
            mainapp.getmService2().writeRXCharacteristic(constantcommand);
    }

    @Override
    protected void onDestroy() {
        // Clearing the flags ends the counting thread and Bluetooth writes. Pending rename
        // messages are removed so no dialog opens after destruction, and the Visualizer is
        // released before the service is unbound.
        Musicing = false;
        timebackflag = false;
        RenameHandler.removeCallbacksAndMessages(null);
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        }
        UnregisterReceiverBroadcast();
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets the same stop flags as the back button before finishing, so the counting thread and
        // captures stop.
        isfinish = true;
        Musicing = false;
        timebackflag = false;
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
        }
        finish();
    }

    /**
     * Configures an mVisualizer already created for the player's audio session: capture size is
     * the largest supported, capped at 1024 samples, and the rate the maximum, capped at 20000
     * millihertz. Which streams are delivered is fixed by displaywave and displayfft at this call.
     */
    private void FFTinit() {
        // 捕获数据的大小
        int[] range = Visualizer.getCaptureSizeRange();
        rate = range[1];
        if (rate > 1024) rate = 1024;
        mVisualizer.setCaptureSize(rate);

        int maxCR = Visualizer.getMaxCaptureRate();
        if (maxCR > 20000) maxCR = 20000;

        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                if (displaywave) {
                    float v = 0;
                    // Waveform bytes are unsigned 8-bit samples centered on 128; adding 128 and
                    // casting turns them into signed values around 0, so v sums absolute
                    // amplitude. A raw 200 (Java byte -56) gives 72, and silence (128) gives 0.
                    for (int j = 0; j < rate; j++) {
                        byte sample = (byte) (bytes[j] + 128);
                        v += Math.abs(sample);
                    }
                    int q = 0;
                    float tfftvalue = 200;
                    // At API level 28 and below the sum is divided by a volume-dependent factor.
                    // Example with max 15: half is 7, beilv 160/7 = 22 and beilv2 40/7 = 5. Volume
                    // 1 divides by 20, volume 5 by 22 * 5 + 10 = 120, volume 12 by 5 * (12 - 10) +
                    // 170 = 180, and results above 200 keep the default 200.
                    if (Build.VERSION.SDK_INT <= 28) {
                        //音量
                        float yinliang=GetYinLiang();
                        //中音量
                        int zhongyinliang=(int)(max / 2);
                        //比例
                        int beilv=160/zhongyinliang;
                        int beilv2=40/zhongyinliang;

                        // 音量小于中音量时 进行加倍调控。
                        if(yinliang<=zhongyinliang)
                        {
                            if(yinliang==1)
                                tfftvalue=20;
                            else
                                tfftvalue=beilv*yinliang+10;
                        }
                        else
                        {
                            float tvalue=beilv2*(yinliang-10)+170;
                            if(!(tvalue>200))
                                tfftvalue=tvalue;
                        }
                        q = (int) (v / tfftvalue);
                    } else {
                        // Newer versions use a fixed divisor and offset: a sum of 30000 gives 150
                        // - 80 = 70, and any sum below 16000 gives 0.
                        q = (int) (v / 200) - 80;
                        if (q < 0)
                            q = 0;
                    }
                    // The level becomes a radius through displayscale; that level and radius drive
                    // both the drawing and the command.
                    int d = (int) (q * displayscale);
                    SetCircleUI(d);
                    sendmusicdata(q,d);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                if (displayfft) {
                    byte rfk, ifk;
                    int dbValue;
                    int j = 0;
                    // Reads 24 complex bins from bytes 2 to 49, skipping bytes 0 and 1. The
                    // magnitude is cast to a byte, so any value above 127 wraps negative and is
                    // set to 127; dividing by 3.175 then maps 0..127 to 0..40.
                    for (int f = 2; f < 50; f += 2) {
                        rfk = bytes[f];
                        ifk = bytes[f + 1];
                        dbValue = (int) Math.hypot(rfk, ifk);
                        fftbyte[j] = (byte) dbValue;
                        if (fftbyte[j] < 0)
                            fftbyte[j] = (byte) 127;  //超出127 点赋值127.  max=127
                        fftbyte[j] = (byte) (fftbyte[j] / 3.175);
                        ffttop[j] = (byte) (fftbyte[j] - 1);  //降落点高度。  比数据高度低1.
                        if (ffttop[j] < 0)
                            ffttop[j] = 0;
                        // Peak hold: a bar falling below its last peak keeps that peak for one
                        // capture, then drops 5 per capture. Peak 30 with new value 10 shows 30,
                        // then 25, 20 and so on; once the value reaches the peak, the counter
                        // resets.
                        if (ffttop[j] < ffttopback[j]) {
                            ffttopstoptime[j]++;  //保存时间计数+1
                            if (ffttopstoptime[j] > 1) {
                                ffttop[j] = (byte) (ffttopback[j] - 5);  //降落点高度。  比上次高度低5.
                                if (ffttop[j] < 0)
                                    ffttop[j] = 0;
                                ffttopstoptime[j] = 1;
                            } else {
                                ffttop[j] = ffttopback[j];
                            }
                        } else {
                            ffttopstoptime[j] = 0;  //重新计时了高度 拉平了。
                        }
                        ffttopback[j] = ffttop[j];
                        j += 1;
                    }
                }
            }
        }, maxCR, displaywave, displayfft);
        //纵向缩放模式
        mVisualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
    }

    /**
     * Redraws only on every second call (n goes to 1, then to 2 and resets) and clamps the radius
     * to 98% of half the drawing height, which gives 291 for a height of 594.
     */
    void SetCircleUI(int radius) {
        n++;
        if (n > 1)
        {
            n = 0;
            if (radius > DrawViewHeight / 2 * 0.98f)
            {
                radius = (int) (DrawViewHeight / 2 * 0.98f);
            }
            drawrefresh(radius);
        }
    }


    /**
     * Maps 0..255 to a signed byte: 200 becomes -56, and values below 128 stay unchanged.
     */
    byte GetByte(final int value) {
        final byte b = (value >= 128) ? (byte) (value - 256) : (byte) value;
        return b;
    }

    /**
     * Reverse of GetByte: -56 gives 200.
     */
    int GetInt(byte buf) {
        return (buf < 0) ? buf + 256 : buf;
    }

    /**
     * Takes the root mean square of the signed samples, divides it by 32768 and converts it to
     * decibels offset by 100; all-zero input returns 0. Every sample 64 gives rms 64, 64 / 32768
     * is about 0.00195, 20 * log10 of that is about -54.2, so the result is about 45.8.
     */
    public double countDb(byte[] buf) {
        float tempDb = 0f;
        for (int i = 0; i < buf.length; i++) {
            //得到声压级 byte转换为int 负值为声压级负数 正值为声压级正数
            tempDb += (float) (buf[i] * buf[i]);
        }
        float rms = (float) Math.sqrt(tempDb / buf.length);
        float db;
        //音频振幅值 MAX是32768  SHRT_MAX 在ndk中定义为32767
        db = rms / 32768.0f;
        //基础分贝 这里100 是可调节值 使其显示在正值方向
        // 最终分贝=基础分贝+ 音频振幅分贝
        if (db > 0) {
            db = 100 + (float) (20 * Math.log10(db));
        } else {
            db = 0f;
        }
        return db;
    }

    /**
     * Relabels the mode button and the color swatches. A swatch color of 0 makes it transparent
     * where that color does not apply, and the interval controls show only in the auto modes 2 and
     * 3. A mode outside 0..3 changes nothing.
     */
    void displaymusicmode(int mode) {
        if (mode == 0) {
            the_tv_mode_music.setText("Mode 1");
            the_tv_maincolor_music.setText("");
            the_tv_thresholdcolor_music.setText("Null");
            myGrad = (GradientDrawable) the_tv_maincolor_music.getBackground();
            myGrad.setColor(curentmaincolor);
            myGrad = (GradientDrawable) the_tv_thresholdcolor_music.getBackground();
            myGrad.setColor(0);
            the_sk_music_interval.setVisibility(View.INVISIBLE);
            the_tv_music_interval.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            the_tv_mode_music.setText("Mode 2");
            the_tv_maincolor_music.setText("");
            the_tv_thresholdcolor_music.setText("");
            myGrad = (GradientDrawable) the_tv_maincolor_music.getBackground();
            myGrad.setColor(curentmaincolor);
            myGrad = (GradientDrawable) the_tv_thresholdcolor_music.getBackground();
            myGrad.setColor(curentthresholdcolor);
            the_sk_music_interval.setVisibility(View.INVISIBLE);
            the_tv_music_interval.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            the_tv_mode_music.setText("Mode 3");
            the_tv_maincolor_music.setText("Auto");
            the_tv_thresholdcolor_music.setText("Null");
            myGrad = (GradientDrawable) the_tv_maincolor_music.getBackground();
            myGrad.setColor(0);
            myGrad = (GradientDrawable) the_tv_thresholdcolor_music.getBackground();
            myGrad.setColor(0);
            the_sk_music_interval.setVisibility(View.VISIBLE);
            the_tv_music_interval.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            the_tv_mode_music.setText("Mode 4");
            the_tv_maincolor_music.setText("Auto");
            the_tv_thresholdcolor_music.setText("");
            myGrad = (GradientDrawable) the_tv_maincolor_music.getBackground();
            myGrad.setColor(0);
            myGrad = (GradientDrawable) the_tv_thresholdcolor_music.getBackground();
            myGrad.setColor(curentthresholdcolor);
            the_sk_music_interval.setVisibility(View.VISIBLE);
            the_tv_music_interval.setVisibility(View.VISIBLE);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; everything that needs it waits for
     * onServiceConnected.
     */
    private void MusicServiceInit() {
        Intent bindIntent = new Intent(this, MusicService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Stores the service, starts the track scan, attaches a new Visualizer to the current
        // player's audio session (releasing any earlier one) and configures it, then starts the
        // counting thread. An exception while setting up the Visualizer is ignored and the rest
        // still runs; if initialize() fails, the screen closes.
        public void onServiceConnected(ComponentName classname, IBinder rawBinder) {
            musicService = ((MusicService.LocalBinder) rawBinder).getService();
            refreshplaylist();
            try {
                //使用系统方法 关联Visualizer
                int id = musicService.GetCurentMediaPlayer().getAudioSessionId();
                if (mVisualizer != null) {
                    mVisualizer.release();
                }
                mVisualizer = new Visualizer(id);
                FFTinit();
            } catch (Exception exception) {
            }
            StartCount();
            if (!musicService.initialize()) {
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            musicService = null;
        }

    };


    private CeHuaChannelListAdapter ChannelAdapter;

    private ListView CehuacannellistView;
    private ListView CehuafuntionlistView;
    private DrawerLayout drawerLayout;
    private DeviceAdapter deviceAdapter;

    /**
     * Builds the drawer's three lists. setScrimColor(0xffffff) has alpha 0, so the content behind
     * the open drawer is not dimmed. Opening reloads devices and marks the app as in the Bluetooth
     * screen; closing cancels the pending scan stop and ends the connect wait loop.
     */
    private void InitCeHuaView() {
        CehuacannellistView = (ListView) findViewById(R.id.v4_listview);
        CehuafuntionlistView = (ListView) findViewById(R.id.lv_funtion);
        drawerLayout = (DrawerLayout) findViewById(R.id.v4_drawerlayout);
        InitChannelDate();
        InitFuntionDate();
        InitBlueToothDeviceList();
        drawerLayout.setScrimColor(0xffffff);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                thread = true;
                mainapp.setInBluetoothActivity(true);
                ReLoadDevices();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                thread = false;
                mHandler.removeCallbacks(mRunnable);
                mainapp.setInBluetoothActivity(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    //操作通道
    private void InitChannelDate() {
        // Four fixed rows; the receiver notifies ChannelAdapter whenever the channel changes.
        List<String> title = new ArrayList<>();
        title.add("  CHANNEL 1");
        title.add("  CHANNEL 2");
        title.add("  CHANNEL 3");
        title.add("  CHANNEL ALL");
        ChannelAdapter = new CeHuaChannelListAdapter(this, title, R.layout.activity_cehuachannellistitem);
        CehuacannellistView.setAdapter(ChannelAdapter);
        CehuacannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    //打开 道具功能。
    private void InitFuntionDate() {
        // Row positions match the titles. Other functions are requested by broadcasting
        // WitchFuntion with the position and then finishing; Music Play only closes the drawer,
        // and Settings opens over this screen while the drawer closes a second later.
        String[] titles = {"Home", "Music Play", "Microphone", "Camera Color", "Race", "Settings"};
        CeHuaFuntionListAdapter funtionListAdapter = new CeHuaFuntionListAdapter(this, titles, R.layout.activity_cehuafuntionlistitem);
        CehuafuntionlistView.setAdapter(funtionListAdapter);
        CehuafuntionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        broadcastUpdate("WitchFuntion", "0");
                        mainapp.setInBluetoothActivity(false);
                        isfinish = true;
                        finish();
                        break;
                    case 1:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        break;
                    case 2:
                        broadcastUpdate("WitchFuntion", "2");
                        mainapp.setInBluetoothActivity(false);
                        isfinish = true;
                        finish();
                        break;
                    case 3:
                        broadcastUpdate("WitchFuntion", "3");
                        mainapp.setInBluetoothActivity(false);
                        isfinish = true;
                        finish();
                        break;
                    case 4:
                        broadcastUpdate("WitchFuntion", "4");
                        mainapp.setInBluetoothActivity(false);
                        isfinish = true;
                        finish();
                        break;
                    case 5:
                        mainapp.setInBluetoothActivity(false);
                        Intent intent = new Intent(MusicList.this, Settings.class);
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

    private void InitBlueToothDeviceList() {
        newDevicesListView = (ListView) findViewById(R.id.lv_bluetoothdevices);
        deviceAdapter = new DeviceAdapter(this, Devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When connected, row 0 is the connected device, because GetDisplayDevices puts it
                // first, so tapping it does nothing; any other row, or any row while not
                // connected, goes to ConnectDeivce.
                if (mainapp.getMstate() == UART_PROFILE_CONNECTED) {
                    if (position != 0)
                        ConnectDeivce(Devices.get(position));
                } else {
                    ConnectDeivce(Devices.get(position));
                }
            }
        });
        newDevicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LongPressConnectedDevice(position);
                return true;
            }
        });
    }

    /**
     * Shows a one-button message at 70% of the screen width; confirming reloads the device list
     * and rescans.
     */
    void OpenMessageDialog(String title, String message, String button) {
        final MessageDialog dialog = new MessageDialog(this, title, message, button);    //创建Dialog并设置样式主题
        final android.view.Window win = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();   //显示对话框
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (0.7f * mainapp.getScreenwidth());
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f);
        lp.x = 0;
        lp.y = 0;
        dialog.getWindow().setAttributes(lp);
        dialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
            @Override
            public void OnSelectItemBack(boolean isok) {
                if (isok == true) {
                    ReLoadDevices();
                }
            }
        });
    }

    /**
     * The restart-tip flag is read before the dialog returns. Empty names are refused; otherwise
     * the name is broadcast as Rename, and a second later a result message opens with text chosen
     * by that flag.
     */
    void OpenRenameDialog(String currenename) {
        final RenameDialog dialog = new RenameDialog(this, currenename);    //创建Dialog并设置样式主题
        final android.view.Window win = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();   //显示对话框
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (0.7f * mainapp.getScreenwidth());
        lp.height = (int) (mainapp.getScreenwidth() * 0.7f * 0.55f);
        lp.x = 0;
        lp.y = 0;
        dialog.getWindow().setAttributes(lp);
        //设置尺寸,这步必须要在dialog.show()之后才有效
        final boolean isneedrestart = Tool.IsNeedTipRestartForRename(mainapp);
        dialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {
            @Override
            public void OnRenameDialogBack(boolean isok, String newname) {
                if (isok == true) {
                    if (newname.equals("")) {
                        Toast.makeText(MusicList.this, "Name can not be empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        broadcastUpdate("Rename", newname);
                        RenameHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String tip = "";
                                if (!isneedrestart) {
                                    tip = "Rename successful!";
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
     * Only the connected device in row 0 gets the long-press menu: option 0 renames it, prefilled
     * with its name or empty when the name is null, and option 1 broadcasts a disconnect request.
     */
    void LongPressConnectedDevice(final int witchitem) {
        if (mainapp.getMstate() == UART_PROFILE_CONNECTED && witchitem == 0) {
            Bluetoothlongpressdialog dialog = new Bluetoothlongpressdialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();   //显示对话框
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (mainapp.getScreenwidth() * 0.4);
            lp.x = (int) (mainapp.getScreenwidth() / 2.0f - 100 * mainapp.getScale());
            lp.y = -(int) (mainapp.getScreenheight() / 2.0f - 68 * mainapp.getScale() - 35 * mainapp.getScale());
            dialog.getWindow().setAttributes(lp);
            //设置尺寸,这步必须要在dialog.show()之后才有效
            dialog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
                @Override
                public void OnSelectItemBack(int select) {
                    if (select == 0) {
                        //重命名
                        if (Devices.get(0).getName() != null)
                            OpenRenameDialog("" + Devices.get(witchitem).getName());
                        else
                            OpenRenameDialog("");
                    } else if (select == 1) {
                        //断开连接
                        broadcastUpdate("BlueToothDisConnect", null);
                    }
                }
            });
        }
    }

    /**
     * Clears the app's disconnected-device list and rebuilds Devices, starting with the connected
     * device if there is one.
     */
    private void GetDisplayDevices() {
        mainapp.getDisconnectedDevices().clear();
        Devices.clear();
        if (mainapp.getConnectedDevice().size() > 0)
            Devices.add(mainapp.getConnectedDevice().get(0));
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {
            Devices.add(mainapp.getDisconnectedDevices().get(0));
        }
    }

    /**
     * Refreshes Devices after FINDDEVICE: the connected device first, then every disconnected
     * device in the app's order.
     */
    private void GetDisplayDevices2() {
        Devices.clear();
        if (mainapp.getConnectedDevice().size() > 0)
            Devices.add(mainapp.getConnectedDevice().get(0));
        for (int i = 0; i < mainapp.getDisconnectedDevices().size(); i++) {
            Devices.add(mainapp.getDisconnectedDevices().get(i));
        }
    }

    /**
     * Schedules a scan stop after SCAN_PERIOD (60 s), redraws the list, then starts scanning. A
     * scan already running is stopped and restarted on a background thread with a one-second
     * pause, so the main thread does not sleep. Any exception, including a null from getmService2,
     * is ignored.
     */
    private void ReLoadDevices() {
        try {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mainapp.getmService2().IsScanningDevices())
                        mainapp.getmService2().StopScanDevices();
                }
            };
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            GetDisplayDevices();
            deviceAdapter.notifyDataSetChanged();
            if (mainapp.getmService2().IsScanningDevices()) {
                Thread th = new Thread(new Runnable() {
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
                });
                th.start();
            } else {
                mainapp.getmService2().StartScanDevices();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts one tap per 3 seconds. With no auto-connect address, or a state other than
     * disconnected, the address is broadcast to ToMainActivity at once. Otherwise a background
     * thread polls every 10 ms until the service's autoconnectcount equals 25 or the drawer
     * closes, then sets it to -50 and broadcasts.
     */
    void ConnectDeivce(final BluetoothDevice selectDevice) {
        try {
            if (isconnectting == false) {
                isconnectting = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isconnectting = false;
                    }
                }, 3000);
                if (mainapp.getmService2().GetAutoConnectDeviceAdress().equals("") || !(mainapp.getMstate() == UART_PROFILE_DISCONNECTED)) {
                    broadcastUpdate("ToMainActivity", selectDevice.getAddress());
                } else {
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (mainapp.getmService2().autoconnectcount != 25 && thread)
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            mainapp.getmService2().autoconnectcount = -50;
                            broadcastUpdate("ToMainActivity", selectDevice.getAddress());
                        }
                    });
                    th.start();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Centers the circle horizontally on the screen and vertically in the drawing area, in the
     * maincolor left by the previous sendmusicdata call.
     */
    private void drawrefresh(float radius) {
        the_dvview.setradia(radius, mainapp.getScreenwidth() / 2, DrawViewHeight / 2, maincolor);
        the_dvview.invalidate();
    }

    /**
     * Linear search comparing IDs as strings; an empty ID or no match returns -1.
     */
    private int GetPostionByMusicID(String MusicID) {
        if (MusicID.equals(""))
            return -1;
        for (int i = 0; i < music_message.size(); i++) {
            if (MusicID.equals("" + music_message.get(i).getId()))
                return i;
        }
        return -1;
    }

    /**
     * Re-points the current index at the saved track after each scan, since filtering and
     * reordering can move it; when the track is gone, playback stops and the title clears.
     */
    private void RefreshPlayMusicState() {
        Log.d("MusicTag", "ddddd");
        int playwitchmusic = GetPostionByMusicID(dataSaveAndGet.GetStringData("musicdata", "CurentPlayMusicID"));
        mainapp.setPlaywitchmusic(playwitchmusic);
        if (playwitchmusic == -1) {
            musicService.stopMusic();
            the_iv_play_music.setImageResource(R.drawable.music_play);
            the_tv_titile_music.setText("");
        } else {
            if (mainapp.getPlaywitchmusic() < music_message.size())
                the_tv_titile_music.setText(music_message.get(mainapp.getPlaywitchmusic()).getTitle());
        }
    }

    /**
     * Runs once after the first scan. It loads the saved track, seeks to the saved position and
     * pauses, then fills title, duration and progress from the saved values rather than from the
     * player. Nothing happens when the saved track is not in the list.
     */
    private void RestorePlayMusicPostion() {
        int playwitchmusic = GetPostionByMusicID(dataSaveAndGet.GetStringData("musicdata", "CurentPlayMusicID"));
        if (playwitchmusic != -1) {
            mainapp.setPlaywitchmusic(playwitchmusic);
            int playtime = dataSaveAndGet.GetintData("musicdata", "PlayMusicTime", 0);
            int Musictotaltime = dataSaveAndGet.GetintData("musicdata", "MusicMaxTime", 0);
            musicService.playMusic(music_message.get(playwitchmusic).getUrl(), 1);
            musicService.GetCurentMediaPlayer().seekTo(playtime);
            musicService.pauseMusic();
            the_tv_titile_music.setText(music_message.get(mainapp.getPlaywitchmusic()).getTitle());
            the_skprogess_music.setMax(Musictotaltime);
            the_tv_duration.setText(Musictotaltime / 1000 / 60 + ":" + Musictotaltime / 1000 % 60);
            the_skprogess_music.setProgress(playtime);
            the_tvtimechange_music.setText((playtime / 1000 / 60) + ":" + (playtime / 1000 % 60));
            playListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For the add-music request, any result reloads the saved ID list and rescans with the loader
     * created by refreshplaylist.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case BlueToothDefine.AddMusicRequestCode:
                //添加本地歌曲
                music_message.clear();
                AlreadyData = GetAlreadyAddMusic();
                musicLoader.GetMusic();
                break;
        }
    }

    /**
     * Returns the saved ID string, or empty when the file is missing or cannot be read.
     */
    String GetAlreadyAddMusic() {
        String AlreadyData = "";
        String path = FileTool.MusicListPath(this);
        if (FileTool.FileExists(path))
            try {
                AlreadyData = FileTool.DataReadString(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        return AlreadyData;
    }

    /**
     * Exact match against each "§"-separated entry, so 12 does not match 123; empty data matches
     * nothing.
     */
    boolean IsAlreadyAdd(String s) {
        boolean al = false;
        if (!AlreadyData.equals("")) {
            String[] ss = AlreadyData.split("§");
            for (int i = 0; i < ss.length; i++) {
                if (s.equals(ss[i])) {
                    al = true;
                    break;
                }
            }
        }
        return al;
    }

    void NoMusicTip() {
        Toast.makeText(this, "There is no music in the playlist, please add.", Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds music_message in saved-ID order, dropping scanned tracks not in the list and saved
     * IDs with no scanned track: saved 7§3 with scanned 3, 5, 7 gives 7, 3.
     */
    List<MusicInfo> RearrangeList() {
        List<MusicInfo> reorganizeditems = new ArrayList<MusicInfo>();
        reorganizeditems.clear();
        if (!AlreadyData.equals("")) {
            String[] ss = AlreadyData.split("§");
            for (int i = 0; i < ss.length; i++) {
                for (int j = 0; j < music_message.size(); j++) {
                    if (ss[i].equals("" + music_message.get(j).getId())) {
                        reorganizeditems.add(music_message.get(j));
                        break;
                    }
                }
            }
        }
        music_message.clear();
        for (int i = 0; i < reorganizeditems.size(); i++) {
            music_message.add(reorganizeditems.get(i));
        }
        return reorganizeditems;
    }

    /**
     * Enters edit mode: unchecks all rows, shows the edit bar and passes the long-pressed position
     * to PlayListAdapter. The cancel listener, set again on each call, leaves edit mode and clears
     * the select-all box.
     */
    void Edit(int witch)
    {
        MusicListEditMode=true;
        for(int i=0;i<music_message.size();i++)
        {
            music_message.get(i).setChecked(false);
        }
        relativeLayout3.setVisibility(View.VISIBLE);
        bt_listmusiccancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListEditMode=false;
                relativeLayout3.setVisibility(View.INVISIBLE);
                playListAdapter.refresh(music_message, false, 0);
                playListAdapter.notifyDataSetChanged();
                cb_listmusiccheckbox.setChecked(false);
            }
        });
        playListAdapter.refresh(music_message,true,witch);
        playListAdapter.notifyDataSetChanged();
        bt_listmusicremove.setEnabled(true);
        bt_listmusicremove.setImageResource(R.drawable.delete2);
    }

    int GetSelectedNumber()
    {
        int num=0;
        for(int i=0;i<music_message.size();i++)
        {
            if(music_message.get(i).getChecked())
                num++;
        }
        return num;
    }

    /**
     * Removes each checked ID from AlreadyData, then overwrites the file with the result, even
     * when it is empty; music_message itself is not changed here.
     */
    void RemoveSelected()
    {
        for(int i=0;i<music_message.size();i++)
        {
            if(music_message.get(i).getChecked())
            {
                RemoveSelectedFromFile(""+music_message.get(i).getId());
            }
        }
        try {
            FileTool.DataWriteString_overwrite(FileTool.MusicListPath(this),AlreadyData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AlreadyData without id: "4§9§12" minus "9" gives "4§12", and every copy of the id
     * is dropped.
     */
    void RemoveSelectedFromFile(String id)
    {
        String AlreadyData1="";
        if(!AlreadyData.equals("")) {
            String[] ss = AlreadyData.split("§");
            for (int i = 0; i < ss.length; i++) {
                if(id.equals(ss[i]))
                {

                }
                else
                {
                    if(AlreadyData1.equals(""))
                    {
                        AlreadyData1=AlreadyData1+ss[i];
                    }
                    else
                    {
                        AlreadyData1=AlreadyData1+"§"+ss[i];
                    }
                }
            }
        }
        AlreadyData=AlreadyData1;
    }
    /**
     * The mode button shows only on the player page and the add button only on the playlist page.
     */
    void displaymusicplayview()
    {
        the_vfmusic.setDisplayedChild(1);
        the_tv_mode_music.setVisibility(View.VISIBLE);
        ib_add_music.setVisibility(View.INVISIBLE);
    }

    void displaymusiclistview()
    {
        the_vfmusic.setDisplayedChild(0);
        the_tv_mode_music.setVisibility(View.INVISIBLE);
        ib_add_music.setVisibility(View.VISIBLE);
    }

    /**
     * Writes all listed IDs joined by "§" as the saved playlist; with an empty list this call
     * writes nothing and leaves the file untouched.
     */
    void SaveSelectedMusic()
    {
        String music_id_save="";
        for(int i=0;i<music_message.size();i++)
        {
            if(music_id_save.equals(""))
            {
                music_id_save=music_id_save+music_message.get(i).getId();
            }
            else {
                music_id_save = music_id_save+ "§" + music_message.get(i).getId();
            }
        }
        if(!music_id_save.equals("")) {
            try {
                FileTool.DataWriteString_overwrite(FileTool.MusicListPath(this), music_id_save);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
