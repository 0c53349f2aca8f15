/*
 * Turns microphone loudness into a pulsing ball on a DrawView and into light commands sent over
 * Bluetooth. onCreate finds the views, loads saved settings, registers a local broadcast receiver
 * and binds MicService. Each "MusicWaveData" broadcast then goes to drawrefresh, which sizes the
 * ball, and to sendmusicdata, which builds a colour and brightness frame and writes it through the
 * app singleton's service. A background thread steps through a seven-colour palette for the
 * automatic modes. A side drawer lists channels, app functions and Bluetooth devices; its taps
 * start scans, renames and connect requests, which go out as further broadcasts.
 */
package zallarex.CiroShockandAwe.Microphone;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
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
import zallarex.CiroShockandAwe.Music.MusicModeSettingDialog;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.RenameDialog;
import zallarex.CiroShockandAwe.Speed.MessageDialog;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;
import zallarex.CiroShockandAwe.settings.Settings;

/**
 * Implements View.OnClickListener so the mode, colour and back controls share one onClick that
 * dispatches on view id.
 */
public class Microphone extends Activity implements  View.OnClickListener {
	
	/**
	 * Application singleton shared with other screens: it carries the mic sensitivity, the channel
	 * number, the Bluetooth service used for writes and scans, and the bound MicService.
	 */
	myaplication mainapp=myaplication.getInstance();
	
	
	private TextView tv_maincolor=null;
	private DrawView the_dvview=null;
	private LinearLayout the_llview=null;
	
	int curentmaincolor=Color.RED;//当前主颜色
	int curentthresholdcolor=Color.WHITE;//当前门限颜色
	
	/**
	 * Colour handed to the draw view for the ball: copied from curentmaincolor in modes 0 and 1,
	 * taken from the palette in modes 2 and 3.
	 */
	int maincolor=Color.RED;
	
	/**
	 * Stored as 360 minus the HSV hue; sendmusicdata undoes this with 360f-mainmHue, so a red hue
	 * of 0 is kept as 360 and restored as 0.
	 */
	private float mainmHue=0.0f;
	
	private float mainmsat=0.0f;	
	
	
	private float thresholdmHue=0.0f;
	
	private float thresholdmsat=0.0f;
	
	/**
	 * HSV value of the main colour scaled to 0..255; sendmusicdata caps the sent brightness at it
	 * in modes 0 and 1.
	 */
	int Curentmainbrightness=255;
	/**
	 * HSV value of the threshold colour scaled to 0..255, refreshed whenever that colour changes.
	 */
	int Curentthresholdbrightness=255;
	
	/**
	 * Recomputed as 2 minus brightness/255 wherever the main colour changes: 255 gives 1.0, 0
	 * gives 2.0, 128 gives about 1.5.
	 */
	float decay=1.0f;
	
	/**
	 * Reused nine-byte output frame; sendmusicdata overwrites indexes 1, 4, 5, 6 and 7 before
	 * every write and leaves the other bytes as initialised.
	 */
	private byte[] constantcommand={(byte) 0x5A,(byte) 0xA5,0x08,0x04,0x10,0x0F,0x00,(byte) 0xFF,(byte) 0xEF};
	
	private float viewheight;
	
	private DataSaveAndGet dataSaveAndGet=new DataSaveAndGet(this);
	
	private TextView tv_sensitivity=null;
	private SeekBar sk_sensitivity=null;
	
	private ImageButton iv_back=null;
	
	private File file;
	
	private int clearcount=0;
	
	private ImageView MicrophoneimageView=null;
	
	/**
	 * Pixel height of the drawing area, 0.55 times the screen width; the ball is centred at half
	 * this height.
	 */
	private float DrawViewHeight=0;
	
	/**
	 * Pixels per unit of loudness: half the drawing height times 0.99, divided by 255, so a
	 * strength of 255 draws a ball just inside the area.
	 */
	private float displayscale=1.0f;
	
    /**
     * Loaded from storage in InitView, defaulting to about 0.9 of the largest ball radius.
     */
    int thresholdcircleRadiu;
    /**
     * Last ball radius in pixels, set from each loudness sample and compared with the draw view's
     * threshold radius in sendmusicdata.
     */
    int ballradius;
    /**
     * Display mode 0..3, shown as Mode 1..Mode 4: 0 and 1 use the chosen main colour, 2 and 3
     * cycle the palette, and 1 and 3 add a threshold colour.
     */
    int displaymode=0;
    
    /**
     * Seconds between palette steps; at least 1 whenever it is set from the seek bar, which stores
     * progress+1.
     */
    private int interval=1;
    
    /**
     * Palette for modes 2 and 3, indexed by colornumber, which the StartCount thread advances.
     */
    int[] wavecolor={Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.BLUE,Color.MAGENTA,Color.WHITE};
    int colornumber=0;
    
    
    /**
     * Keeps the StartCount thread looping; onDestroy clears it, so the thread exits within about
     * one second.
     */
    private boolean timebackflag=true;
    private int  intervalcount=0;
    
    private TextView tv_mode=null;
    private TextView tv_thresholdcolor=null;
    
    private TextView tv_interval=null;
    private SeekBar sk_interval=null;
    
    /**
     * Main-thread handler for the one-minute scan stop and for the three-second reset of the
     * connect lock.
     */
    private Handler mHandler = new Handler();
    /**
     * Latest scan-stop task; ReLoadDevices replaces it and closing the drawer cancels it.
     */
    private Runnable mRunnable;
    
    
    private ListView CehuacannellistView;//通道选择列表
	private ListView CehuafuntionlistView;//功能选择列表
	
	private DrawerLayout drawerLayout;//侧滑菜单
	
	private CeHuaChannelListAdapter ChannelAdapter;
	
	private EditText the_etrename=null;
	
	
	//蓝牙相关
	private DeviceAdapter deviceAdapter;
	/**
	 * Backing list of deviceAdapter. It is cleared and refilled in place, so each change must be
	 * followed by notifyDataSetChanged; when a device is connected, it sits at index 0.
	 */
	private List<BluetoothDevice> Devices=new ArrayList<BluetoothDevice>();
	
	private ListView newDevicesListView=null;
	
	/**
	 * Blocks repeated connect requests for three seconds after one is sent.
	 */
	private boolean isconnectting=false;
	
	/**
	 * True while the drawer is open; a pending auto-connect wait in ConnectDeivce gives up when it
	 * turns false.
	 */
	private boolean thread=true;
	
	/**
	 * Used only to close the drawer one second after Settings is opened.
	 */
	private Handler mHandler2 = new Handler();
	
    /**
     * Delays the post-rename message; onDestroy drops its pending callbacks.
     */
    private Handler RenameHandler = new Handler();
	
	public GradientDrawable myGrad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because the no-title feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_micophone);
		
		
		the_dvview=(DrawView)findViewById(R.id.drawview);
		tv_sensitivity=(TextView)findViewById(R.id.tv_sensitivity);
		sk_sensitivity=(SeekBar)findViewById(R.id.sk_sensitivity);
		
		tv_maincolor=(TextView)findViewById(R.id.tv_maincolor);
		iv_back=(ImageButton)findViewById(R.id.iv_back);
		
		MicrophoneimageView=(ImageView)findViewById(R.id.imageView2);
		
		the_llview=(LinearLayout)findViewById(R.id.llview);
		
		
		tv_mode=(TextView)findViewById(R.id.tv_mode);
		tv_thresholdcolor=(TextView)findViewById(R.id.tv_thresholdcolor);
		
		tv_interval=(TextView)findViewById(R.id.tv_interval);
		sk_interval=(SeekBar)findViewById(R.id.sk_interval);
		
		
		tv_mode.setOnClickListener(this);
		tv_thresholdcolor.setOnClickListener(this);
		iv_back.setOnClickListener(this);
        tv_maincolor.setOnClickListener(this);// 主颜色选颜色监听
		
		// The path comes from FileTool; the thread at the end of onCreate deletes this file two
		// seconds later.
		file=new File(FileTool.RecordFilePath(this));
		
		// Order matters: InitView sets DrawViewHeight and displayscale before any sample is drawn,
		// InitData needs the views found above, and BroadcastInit registers the receiver before
		// RecorderInit binds MicService.
		InitView();
		InitData();
		InitCeHuaView();
		BroadcastInit();
		RecorderInit();
		
		// These listeners are attached after InitData and RecorderInit, so the setProgress calls
		// in those methods never reach them; that is why those methods set the labels themselves.
		sk_interval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar v) {
				// Saved only when the drag ends; during the drag only the label changes. Progress
				// 0 gives an interval of 1 second.
				interval=v.getProgress()+1;
				dataSaveAndGet.SaveData("microphonedata", "interval", interval);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_interval.setText("Interval "+(progress+1));
			}
		});
		
		sk_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar v) {
				// Sensitivity goes into the app singleton, so any code reading
				// mainapp.micsensitivity sees the new value at once, and is also persisted.
				mainapp.micsensitivity=v.getProgress();
				dataSaveAndGet.SaveData("microphonedata", "sensitivity", mainapp.micsensitivity);
				tv_sensitivity.setText(""+v.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_sensitivity.setText(""+progress);
			}
		});
		
		// Starts the palette timer, which runs for the life of the activity even in modes that do
		// not use it.
		StartCount();
		
		// Deletion runs off the main thread after a two-second sleep; if the sleep is interrupted,
		// the file is left in place.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					file.delete();
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed, and mServiceConnection then stores and
	 * initialises it. onDestroy unbinds with the same connection object.
	 */
	private void MicServiceInit() {
		Intent bindIntent = new Intent(this, MicService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * Ticks once per second on a plain thread: intervalcount counts seconds and, when it reaches
	 * interval, resets and moves colornumber on. With interval 3 the palette goes red, yellow,
	 * green and onward, one step every three seconds, back to red after white.
	 */
	void StartCount()
	{

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					while(timebackflag)
					{
						try {
							Thread.sleep(1000);
							intervalcount++;
							// Uses >= so that lowering interval below the current count still
							// gives a step on the next tick.
							if(intervalcount>=interval)
							{
								intervalcount=0;
								// Steps and wraps after 6 in one write, so the UI thread never
								// reads 7 from the 7-entry wavecolor array.
								colornumber=(colornumber+1)%7;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
			}
		}).start();
	}
	
	/**
	 * With a 1080-pixel screen width the area is 594 pixels tall, displayscale is 297*0.99/255 ≈
	 * 1.153, and the default threshold radius is (int)(297*0.99*0.9) = 264.
	 */
	void InitView()
	{
		ViewGroup.LayoutParams params = the_llview.getLayoutParams();
		
		int viewheight=(int)(mainapp.getScreenwidth()*0.55f);
		this.viewheight=viewheight;		
		
		// Edits the returned LayoutParams object in place, before the first layout pass.
		params.height = viewheight;		
		params.width = mainapp.getScreenwidth();
		
		DrawViewHeight=mainapp.getScreenwidth()*0.55f;
		
		displayscale=(DrawViewHeight/2f)*0.99f/255f;
		
		
		thresholdcircleRadiu=dataSaveAndGet.GetintData("microphonedata", "thresholdcircleRadiu", (int)(viewheight/2.0*0.99f*0.9f));
		
	}
	
	/**
	 * Reads every stored setting and pushes it into the labels, seek bar and draw view; the views
	 * must already be found.
	 */
	void InitData()
	{
		//主颜色
		curentmaincolor=dataSaveAndGet.GetData("microphonedata", "curentmaincolor", Color.RED);
		mainmHue=dataSaveAndGet.GetfloatData("microphonedata", "mainmHue", 360f);
		mainmsat=dataSaveAndGet.GetfloatData("microphonedata", "mainmsat", 1.0f);	
		
		mainapp.micsensitivity=dataSaveAndGet.GetData("microphonedata", "sensitivity", 0);
		
		
		//门限颜色
		curentthresholdcolor=dataSaveAndGet.GetData("microphonedata", "curentthresholdcolor", Color.WHITE);
		thresholdmHue=dataSaveAndGet.GetfloatData("microphonedata", "thresholdmHue", 0.0f);
		thresholdmsat=dataSaveAndGet.GetfloatData("microphonedata", "thresholdmsat", 0.0f);
		
		displaymode=dataSaveAndGet.GetData("microphonedata", "musicdisplaymode", 1);
		
		
		interval=dataSaveAndGet.GetData("microphonedata", "interval", 1);
		
		// Guards against a stored value of 0 or less, which would give a negative progress.
		if(interval>0)
		{
			sk_interval.setProgress(interval-1);
		}else
		{
			sk_interval.setProgress(0);
		}
		
		tv_interval.setText("Interval "+interval);
		
		Log.d("tanrulong", "displaymode="+displaymode);
		// Sets the mode label, the colour swatches and the interval visibility before the
		// brightness values below are derived.
		displaymusicmode(displaymode);
		
		float[] hsv = new float[3];
		Color.colorToHSV(curentmaincolor, hsv);//RGB转HSV
		// Brightness is the HSV value times 255: a stored pure red gives 255, a half-dark red
		// about 127.
		Curentmainbrightness=(int)(hsv[2]*255f);
		decay=2f-(Curentmainbrightness/255f);
		
		//门限颜色亮度获取
		float[] hsv2 = new float[3];
		Color.colorToHSV(curentthresholdcolor, hsv2);	
		Curentthresholdbrightness=(int)(hsv2[2]*255f);
		
		
		// Only modes 1 and 3 show the threshold circle; this check is repeated wherever the mode
		// or the threshold colour changes.
		if(displaymode==1||displaymode==3)
		{
			the_dvview.setThreshold(curentthresholdcolor,true);
		}else
		{
			the_dvview.setThreshold(curentthresholdcolor,false);
		}
		
		the_dvview.invalidate();
		
	}
	
	
	/**
	 * Shows the loaded sensitivity, repeats the brightness derivation from InitData, and binds
	 * MicService as its last step.
	 */
	private void RecorderInit()
	{
		
		sk_sensitivity.setProgress(mainapp.micsensitivity);

		tv_sensitivity.setText(""+mainapp.micsensitivity);

		float[] hsv = new float[3];
		
		Color.colorToHSV(curentmaincolor, hsv);//RGB转HSV				
		Curentmainbrightness=(int)(hsv[2]*255f);	
		decay=2f-(Curentmainbrightness/255f);

		MicServiceInit();
		
	}
	
	//绘制圆球
	private void drawrefresh(float radius)//根据声音大小调整View中圆球的大小
	{
		// Centres the ball at half the screen width and half the drawing height. It uses maincolor
		// as left by the previous sendmusicdata call, because the receiver draws before it sends.
		the_dvview.setradia(radius,mainapp.getScreenwidth()/2, DrawViewHeight/2,maincolor);
		the_dvview.invalidate();	
	}
	
	@Override
	public void onClick(View v) {
		// The window is sized and moved after show(), using screen fractions: 35% of the width
		// wide, shifted by 30% of the width and by minus 28% of the height.
		if(v.getId()==R.id.tv_mode)
		{
			MusicModeSettingDialog MusicSetDialog =new MusicModeSettingDialog(this);//自定义样式
			Window window = MusicSetDialog .getWindow();//得到你弹出的Dialog的窗口
			
			//自动设置窗口的显示
			MusicSetDialog.setCanceledOnTouchOutside(true);//这个是在Dialog外面是否可以消掉
			MusicSetDialog.show();
			
			WindowManager.LayoutParams parms = window.getAttributes();
			parms.width=(int) (mainapp.getScreenwidth()*0.35);
			
			parms.x=(int) (mainapp.getScreenwidth()*0.3);
			parms.y=-(int) (mainapp.getScreenheight()*0.28);
			
			MusicSetDialog.getWindow().setAttributes(parms);
			
			// When a mode is picked, it is saved, the labels are refreshed and the threshold
			// circle is shown or hidden, mirroring InitData.
			MusicSetDialog.SetOnListSettingItemBackListenter(new MusicModeSettingDialog.OnListSettingItemBackListenter()//选定模式后回调
			{

				@Override
				public void OnListSettingItemBack(int witchitem) {
					displaymode=witchitem;
					dataSaveAndGet.SaveData("microphonedata", "musicdisplaymode", displaymode);
					displaymusicmode(displaymode);

					if(displaymode==1||displaymode==3)
					{
						the_dvview.setThreshold(curentthresholdcolor,true);
					}else
					{
						the_dvview.setThreshold(curentthresholdcolor,false);
					}
					
					the_dvview.invalidate();
					
				}
				
			});
			
		}else if(v.getId()==R.id.tv_maincolor)//主颜色
		{
			
			// The main colour can be edited only in modes 0 and 1; in modes 2 and 3 the palette
			// supplies it and a tap does nothing.
			if(displaymode==0||displaymode==1)
			{			
				final ColorPickerDialog mDialog =new ColorPickerDialog(this,curentmaincolor,false,0);//自定义颜色选择框样式
				
				WindowManager.LayoutParams parms = mDialog.getWindow().getAttributes();
				parms.width=(int) (mainapp.getScreenwidth()*0.88);
				parms.height=(int) (mainapp.getScreenheight()*0.75);
				mDialog.getWindow().setAttributes(parms);		
					
				mDialog.setCanceledOnTouchOutside(true);//这个是在Dialog外面是否可以消掉
				mDialog.show();		
				
				mDialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {//监听器
					
					// Fires continuously while the slider moves: it updates the live colour and
					// brightness that sendmusicdata uses, without saving. Hue and saturation come
					// straight from the dialog, not from the RGB value.
					@Override
					public void onColorChanged3(int color) {//滑块值改变监听，选择颜色时会一直触发这个
						curentmaincolor=color;
						
						mainmHue=mDialog.getmHue();
						
						mainmsat=mDialog.getmSat();
			
				        float[] hsv = new float[3];
				        Color.colorToHSV(curentmaincolor, hsv);//RGB转HSV
				        Curentmainbrightness=(int)(hsv[2]*255f);
				        decay=2f-(Curentmainbrightness/255f);				      
						
					}
					
					@Override
					public void onColorChanged2(int color,int whichcan) {//弹出框取消键、确定键监听
						curentmaincolor=color;
						float[] hsv = new float[3];				
				        Color.colorToHSV(curentmaincolor, hsv);//RGB转HSV
				        mainmHue=360f-hsv[0];				      
				        mainmsat=hsv[1];
			
						
						dataSaveAndGet.SaveData("microphonedata", "curentmaincolor", curentmaincolor);
						dataSaveAndGet.SavefloatData("microphonedata", "mainmHue", mainmHue);				
						dataSaveAndGet.SavefloatData("microphonedata", "mainmsat", mainmsat);
				       
				        Curentmainbrightness=(int)(hsv[2]*255f);				        
				        decay=2f-(Curentmainbrightness/255f);
				        
				        // The cast requires the swatch background to be a GradientDrawable.
				        myGrad=(GradientDrawable)tv_maincolor.getBackground();//获取背景
				        myGrad.setColor(curentmaincolor);
				        
					}
				});
					
			}
		}
		else if(v.getId()==R.id.tv_thresholdcolor)//门限颜色
		{
			// The threshold colour can be edited only in modes 1 and 3.
			if(displaymode==1||displaymode==3)
			{
				final ColorPickerDialog mDialog2 =new ColorPickerDialog(this,curentthresholdcolor,false,0);//自定义样式
				
				WindowManager.LayoutParams parms = mDialog2.getWindow().getAttributes();
				parms.width=(int) (mainapp.getScreenwidth()*0.88);
				parms.height=(int) (mainapp.getScreenheight()*0.75);
				mDialog2.getWindow().setAttributes(parms);		
					
				mDialog2.setCanceledOnTouchOutside(true);//这个是在Dialog外面是否可以消掉
				mDialog2.show();		
				
				mDialog2.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {//监听器
					
					// Live preview: the threshold circle is redrawn on every slider move, but
					// nothing is saved until the dialog closes.
					@Override
					public void onColorChanged3(int color) {//滑块值改变监听，选择颜色时会一直触发这个
						curentthresholdcolor=color;
						
						thresholdmHue=mDialog2.getmHue();
						
						thresholdmsat=mDialog2.getmSat();
			
				        float[] hsv = new float[3];	       
				        Color.colorToHSV(curentthresholdcolor, hsv);//RGB转HSV				        
				        Curentthresholdbrightness=(int)(hsv[2]*255f);//门限颜色亮度
				        if(displaymode==1||displaymode==3)
						{
							the_dvview.setThreshold(curentthresholdcolor,true);
						}else
						{
							the_dvview.setThreshold(curentthresholdcolor,false);
						}					
						
						the_dvview.invalidate();						
						
					}
					
					// Saves the threshold colour in the same inverted-hue form as the main colour
					// and recolours its swatch.
					@Override
					public void onColorChanged2(int color,int whichcan) {//弹出框取消键、确定键监听	
						curentthresholdcolor=color;
						float[] hsv2 = new float[3];				
				        Color.colorToHSV(curentthresholdcolor, hsv2);//RGB转HSV
				        thresholdmHue=360f-hsv2[0];				      
				        thresholdmsat=hsv2[1];
			
						
						dataSaveAndGet.SaveData("microphonedata", "curentthresholdcolor", curentthresholdcolor);
						dataSaveAndGet.SavefloatData("microphonedata", "thresholdmHue", thresholdmHue);				
						dataSaveAndGet.SavefloatData("microphonedata", "thresholdmsat", thresholdmsat);
				       
				        Curentthresholdbrightness=(int)(hsv2[2]*255f);				        
				        
				        myGrad=(GradientDrawable)tv_thresholdcolor.getBackground();
				        myGrad.setColor(curentthresholdcolor);
				        
				        if(displaymode==1||displaymode==3)
						{
							the_dvview.setThreshold(curentthresholdcolor,true);
						}else
						{
							the_dvview.setThreshold(curentthresholdcolor,false);
						}					
						
						the_dvview.invalidate();
					}
				});
				
			}
			
		}
		else if(v.getId()==R.id.iv_back)
		{
			finish();
		}
	}
	
	
	
	/**
	 * Mode 0 shows the main swatch only, mode 1 both swatches, mode 2 "Auto" with no swatches, and
	 * mode 3 "Auto" plus the threshold swatch. Only modes 2 and 3 show the interval controls;
	 * values outside 0..3 leave the UI unchanged.
	 */
	void displaymusicmode(int displaymode)
	{
		switch(displaymode)
		{
		case 0:
			tv_mode.setText("Mode 1");
			tv_maincolor.setText("");
			tv_thresholdcolor.setText("Null");
			myGrad=(GradientDrawable)tv_maincolor.getBackground();
	        myGrad.setColor(curentmaincolor);
	        myGrad=(GradientDrawable)tv_thresholdcolor.getBackground();
	        myGrad.setColor(Color.TRANSPARENT);
	        
	        sk_interval.setVisibility(View.INVISIBLE);
			tv_interval.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tv_mode.setText("Mode 2");
			tv_maincolor.setText("");
			tv_thresholdcolor.setText("");
			myGrad=(GradientDrawable)tv_maincolor.getBackground();
	        myGrad.setColor(curentmaincolor);
	        myGrad=(GradientDrawable)tv_thresholdcolor.getBackground();
	        myGrad.setColor(curentthresholdcolor);
	        
	        sk_interval.setVisibility(View.INVISIBLE);
	        tv_interval.setVisibility(View.INVISIBLE);
	        
			break;
		case 2:
			tv_mode.setText("Mode 3");
			tv_maincolor.setText("Auto");
			tv_thresholdcolor.setText("Null");
			myGrad=(GradientDrawable)tv_maincolor.getBackground();
	        myGrad.setColor(Color.TRANSPARENT);
	        myGrad=(GradientDrawable)tv_thresholdcolor.getBackground();
	        myGrad.setColor(Color.TRANSPARENT);
	        
	        sk_interval.setVisibility(View.VISIBLE);
			tv_interval.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_mode.setText("Mode 4");
			tv_maincolor.setText("Auto");
			tv_thresholdcolor.setText("");
			myGrad=(GradientDrawable)tv_maincolor.getBackground();
	        myGrad.setColor(Color.TRANSPARENT);
	        myGrad=(GradientDrawable)tv_thresholdcolor.getBackground();
	        myGrad.setColor(curentthresholdcolor);
	        
	        sk_interval.setVisibility(View.VISIBLE);
			tv_interval.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Sum of r+g+b that channels 1 and 3 allow before any reduction.
	 */
	int BasicAllowBrightness=255;	//信道总亮度限制
	
	int BasicAllowAddBrightness=190;    //信道可增加的量
	
	/**
	 * 190/(765-255) ≈ 0.3725: each unit of r+g+b above 255 raises the limit by about 0.37, so the
	 * largest sum, 765, gets a limit near 445.
	 */
	float Basicaddscale=(float)BasicAllowAddBrightness/((BasicAllowBrightness*3)-BasicAllowBrightness);  // 增加量缩小比例
	
	/**
	 * Turns one loudness sample into a colour and brightness, swaps in the threshold colour when
	 * needed, limits the total for channels 1 and 3, packs the result into constantcommand and
	 * writes it. In modes 0 and 1 the colour's own value follows loudness; in modes 2 and 3 the
	 * palette colour is sent unchanged and loudness goes out only as the brightness byte.
	 */
	void sendmusicdata(int brightness)
	{
		int ve=brightness;	
		
		int new_color = 0;
		
		switch(displaymode)
		{
		case 0:
		case 1:
			// Caps brightness at the main colour's value: with a main brightness of 200, a sample
			// of 255 is sent as 200.
			if(ve>(Curentmainbrightness))
			{
				ve=Curentmainbrightness;
			}
		
			float[] hsv = new float[3];
			// Rebuilds the colour from the stored hue and saturation with the sample as value, so
			// loud samples give a brighter version of the main colour.
			hsv[0]=360f-mainmHue;
			hsv[1]=mainmsat;
			hsv[2]=(float)ve/255f;
					
			new_color = Color.HSVToColor(hsv);
			maincolor=curentmaincolor;	
			break;
		case 2:
		case 3:
			new_color = wavecolor[colornumber];
			maincolor=new_color;
			break;
		}

		// Extracts the 8-bit channels from the ARGB int, ignoring alpha.
		int r = (new_color & 0x00FF0000 ) >> 16;
		int g = (new_color & 0x0000FF00 ) >> 8;
		int b = new_color & 0x000000FF;		
		
		if(displaymode==1||displaymode==3)
		{
			// Once the ball reaches the threshold ring, the threshold colour replaces the sample
			// colour entirely, and brightness becomes that colour's own value.
			int radis=the_dvview.getThresholdradiu();
			if(this.ballradius>=radis)
			{
				new_color=curentthresholdcolor;
				r = (new_color & 0x00FF0000 ) >> 16;
				g = (new_color & 0x0000FF00 ) >> 8;
				b = new_color & 0x000000FF;
			
				float[] hsv2 = new float[3];
				Color.colorToHSV(new_color, hsv2);//RGB转HSV
				
				ve=(int)(hsv2[2]*255);
				
			}	
		}
		
		
		// Only channels 1 and 3 get the total limit. Example: white 255,255,255 sums to 765, the
		// limit rises to about 445, each part drops by about 255*320/765 to about 149, and ve
		// becomes about 149.
		if(mainapp.getChannelnumber()==1||mainapp.getChannelnumber()==3)
		{
			int bchannelR=BasicAllowBrightness;//可申请的值
			
			int bchannelRtotal=r+g+b;// 总合				
			
			if(bchannelRtotal>bchannelR)//总合大于限制值，扩大处可增加值
			{
				bchannelR+=((bchannelRtotal-bchannelR)*Basicaddscale);
			}
			
			if(bchannelRtotal>bchannelR)//总合大于限制值
			{
				int overbrightness=bchannelRtotal-bchannelR;
				
				// Each part loses the same share of itself, so the hue is kept while the sum comes
				// down to the limit; integer division rounds down.
				r=r-(r*overbrightness/(bchannelRtotal));
				g=g-(g*overbrightness/(bchannelRtotal));
				b=b-(b*overbrightness/(bchannelRtotal));	
				
				int new_color2=0xFF000000|(r<<16)|(g<<8)|b; 
						
				float[] hsv2 = new float[3];
				Color.colorToHSV(new_color2, hsv2);//RGB转HSV
				// Brightness is re-read from the reduced colour, so the brightness byte matches
				// it.
				ve=(int)(hsv2[2]*255);
			}
		}
		
		constantcommand[7]=Tool.GetByte(16);
		// Only the top four bits of each channel are sent: r alone in one byte, g and b packed as
		// high and low nibble. For r=255, g=128, b=64 this gives 15 and 0x84.
		constantcommand[6]=Tool.GetByte((0/16)+r/16);
		constantcommand[5]=Tool.GetByte((g/16<<4)+b/16);
		constantcommand[4]=Tool.GetByte(ve);
		// The channel byte comes from Tool.GetChannel, using the saved settings.
		constantcommand[1]=Tool.GetChannel(mainapp, dataSaveAndGet);
		
		// The frame is written only when the app allows sending, a channel is set and the
		// Bluetooth service exists; otherwise it is built and dropped.
		if(mainapp.iscantranslatedata())
		{
			if(mainapp.getChannelnumber()>0)
			{
				if(mainapp.getmService2()!=null)
				{
					mainapp.getmService2().writeRXCharacteristic(constantcommand);
				}
			}
		}		
	}
	
	
	//监听蓝牙状态、通道及绘制圆球大小的广播
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		// Runs on the main thread for the five actions in makeGattUpdateIntentFilter; each branch
		// refreshes the adapters that depend on that change.
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();						
			
			if (action.equals("CONNECTED")) {//蓝牙连接成功
				deviceAdapter.notifyDataSetChanged();

			} else if (action.equals("DISCONNECTED")) {//蓝牙断开

				// Resetting the channel to 0 makes sendmusicdata skip writes until a channel is
				// set again.
				mainapp.setChannelnumber(0);

				ChannelAdapter.notifyDataSetChanged();
				deviceAdapter.notifyDataSetChanged();

			} else if(action.equals("FINDDEVICE"))
			{
				// Rebuilds the device list without clearing the app's disconnected-device list,
				// unlike GetDisplayDevices.
				GetDisplayDevices2();
				deviceAdapter.notifyDataSetChanged();
			
			} else if (action.equals("RefreshChannel")) {//更改连接通道
				
				// Reads the saved channel, passes it through Tool.ChangeChannelValue and saves the
				// result before the channel list is redrawn.
				int channel=dataSaveAndGet.GetintData("CiroShock", "Channel");				
				channel=Tool.ChangeChannelValue(mainapp, dataSaveAndGet, channel);				
				dataSaveAndGet.SaveintData("CiroShock", "Channel", channel);
				ChannelAdapter.notifyDataSetChanged();
						
			}
			else if (action.equals("MusicWaveData"))
			{
				// Order matters here: ballradius must be set before sendmusicdata, which compares
				// it with the threshold radius. The raw value, not the scaled radius, is what gets
				// sent as brightness.
				int strength=intent.getIntExtra("stringname", 0);				
				// With the 1080-pixel example, a strength of 100 draws a ball of radius about 115
				// pixels.
				drawrefresh(strength* displayscale);
				ballradius=(int)(strength* displayscale);
				sendmusicdata(strength);//发送亮度数据
			}
		}
	};
	
	
	
    //挂载麦克风，启动服务
    private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder rawBinder) {		
			
			// Stores the bound service in the app singleton so other screens can reach it, and
			// initialises it once per connection.
			myaplication.getInstance().mMicService = ((MicService.LocalBinder) rawBinder).getService();
            myaplication.getInstance().mMicService.initialize();
			
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// Android calls this when the connection to the service is lost, not on unbindService;
			// it clears the shared reference.
			myaplication.getInstance().mMicService = null;
		}
    };
	
	@Override
	protected void onDestroy() {
		// Stops the palette thread and drops pending rename messages so no dialog opens on a
		// finished activity; only then does it unregister the receiver and unbind.
		timebackflag=false;
		RenameHandler.removeCallbacksAndMessages(null);
		UnregisterReceiverBroadcast();
		unbindService(mServiceConnection);		
		super.onDestroy();
	}
	
	void BroadcastInit()
	{
		LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());//广播初始化
	}
	
	void UnregisterReceiverBroadcast()
	{ 
		// Exceptions are ignored, so a call made when the receiver is not registered does nothing.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
		} catch (Exception ignore) {			
		}		
	}
	
	
	//发送广播
	private void broadcastUpdate(final String action,String value){
		// The value goes under the extra key "stringname", the same key this screen reads loudness
		// from; the disconnect request passes null here.
		final Intent intent = new Intent(action);
		intent.putExtra("stringname", value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * These five actions are all that this receiver handles; the actions this activity sends
	 * itself (WitchFuntion, Rename, ToMainActivity, BlueToothDisConnect) are not among them.
	 */
	private static IntentFilter makeGattUpdateIntentFilter(){
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FINDDEVICE");		
		intentFilter.addAction("CONNECTED");
		intentFilter.addAction("DISCONNECTED");
		intentFilter.addAction("RefreshChannel");
		intentFilter.addAction("MusicWaveData");
		
		
		return intentFilter;
	}
	
	/******************************侧滑菜单******************************************************************************************/
	
	private void InitCeHuaView()
	{
		// Fills the three drawer lists, makes the scrim transparent, and ties scanning to drawer
		// state. Opening the drawer starts a scan cycle; closing it cancels the pending scan stop
		// and ends any auto-connect wait.
		CehuacannellistView=(ListView)findViewById(R.id.v4_listview);
		CehuafuntionlistView=(ListView)findViewById(R.id.lv_funtion);
		drawerLayout=(DrawerLayout)findViewById(R.id.v4_drawerlayout);
		
		InitChannelDate();//侧滑菜单通道项目
		InitFuntionDate();//侧滑菜单功能项目
		InitBlueToothDeviceList();//侧滑菜单蓝牙设备列表
		
		drawerLayout.setScrimColor(0x00ffffff);//背景颜色     
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {}
			
			@Override
			public void onDrawerOpened(View arg0) {
				thread=true;
				mainapp.setInBluetoothActivity(true);
				ReLoadDevices();
			}
			
			@Override
			public void onDrawerClosed(View arg0) 
			{
				thread=false;
				mHandler.removeCallbacks(mRunnable);
				mainapp.setInBluetoothActivity(false);
			}
		});
		
	}
	
	/**
	 * 侧滑菜单通道项目
	 */
	private void InitChannelDate()
	{
		// Four fixed labels; the adapter is redrawn on DISCONNECTED and RefreshChannel broadcasts.
		List<String> data=new ArrayList<String>();		
		
		data.add("  CHANNEL 1");
		data.add("  CHANNEL 2");
		data.add("  CHANNEL 3");
		data.add("  CHANNEL ALL");
		ChannelAdapter=new CeHuaChannelListAdapter(this,data,R.layout.activity_cehuachannellistitem);
		CehuacannellistView.setAdapter(ChannelAdapter);
		CehuacannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			}		
		});
	}
	
	
	private void InitFuntionDate()
	{
		// Click positions follow the order of this array.
		String[] funtionname={"Home","Music Play","Microphone","Camera Color","Race","Settings"};		
		
		CeHuaFuntionListAdapter FuntionAdapter=new CeHuaFuntionListAdapter(this,funtionname,R.layout.activity_cehuafuntionlistitem);
		CehuafuntionlistView.setAdapter(FuntionAdapter);
		CehuafuntionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions 0, 1, 3 and 4 broadcast their own index as a string and finish this
				// screen. Position 2 is this screen, so it only closes the drawer.
				switch(position)
				{
				case 0://Home
					broadcastUpdate("WitchFuntion","0");
					mainapp.setInBluetoothActivity(false);
					finish();
					break;
				case 1://Music Play
					broadcastUpdate("WitchFuntion","1");
					mainapp.setInBluetoothActivity(false);
					finish();
					break;
				case 2://Microphone
					drawerLayout.closeDrawer(Gravity.RIGHT);
					break;
				case 3://Camera Color
					broadcastUpdate("WitchFuntion","3");
					mainapp.setInBluetoothActivity(false);
					finish();
					break;
				case 4://Race
					broadcastUpdate("WitchFuntion","4");
					mainapp.setInBluetoothActivity(false);
					finish();
					break;
				case 5://Settings
					mainapp.setInBluetoothActivity(false);
					Intent intent=new Intent(Microphone.this,Settings.class);
					startActivity(intent);
					
					// The drawer is closed a second later, after Settings has been started on top.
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
	
	
	private void InitBlueToothDeviceList()
	{
		newDevicesListView=(ListView)findViewById(R.id.lv_bluetoothdevices);
		deviceAdapter=new DeviceAdapter(this,Devices);
		newDevicesListView.setAdapter(deviceAdapter);
		
		newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				//点击搜索列表某一项时，连接相对应蓝牙设备
				if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
				{
					// When connected, row 0 is the connected device, so tapping it does nothing;
					// other rows connect.
					if(position>0)
					{
						ConnectDeivce(Devices.get(position));//链接设备
						
					}
				}else
				{
					ConnectDeivce(Devices.get(position));//链接设备
				}		
			}


		});
		//长按设备重命名蓝牙设备
		newDevicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Returning true consumes the long press, so no click follows it.
				LongPressConnectedDevice(position);	
				
				return true;
			}
		});
	}
	
	/**
	 * 打开提示弹窗，确定后重新加载设备列表
	 */
	void OpenMessageDialog(String title,String message,String button)
	{
		// The size is set after show(): 70% of the screen width wide and 0.55 of that tall, e.g.
		// 756 by 415 on a 1080-pixel width. Only an OK result reloads the devices.
		MessageDialog dialog =new MessageDialog(this,title,message,button);//自定义样式		

    	    Window window = dialog.getWindow();//得到你弹出的Dialog的窗口
    	    
    	   
    		//自动设置窗口的显示
    		dialog.setCanceledOnTouchOutside(true);//这个是在Dialog外面是否可以消掉
    		dialog.show();
    		
    		WindowManager.LayoutParams parms = window.getAttributes();
    		parms.width=(int) (mainapp.getScreenwidth()*0.7f);  	
    		parms.height=(int) (mainapp.getScreenwidth()*0.7f*0.55f);  	
    		parms.x=0;
    		parms.y=0;
    		
    		dialog.getWindow().setAttributes(parms);
    	
    		
    		dialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {			
				@Override
				public void OnSelectItemBack(boolean isok) {
					if(isok)
					{
						ReLoadDevices();							
					}					
				}
			});
			
	}
	
	/**
	 * 打开重命名弹窗
	 */
	void OpenRenameDialog(String messgage)
	{
		final RenameDialog renamedialog =new RenameDialog(this,messgage);//自定义样式		

    	    Window window = renamedialog.getWindow();//得到你弹出的Dialog的窗口
    	    
    	   
    		//自动设置窗口的显示
    		renamedialog.setCanceledOnTouchOutside(true);//这个是在Dialog外面是否可以消掉
    		renamedialog.show();
    		
    		WindowManager.LayoutParams parms = window.getAttributes();
    		parms.width=(int) (mainapp.getScreenwidth()*0.7f);  	
    		parms.height=(int) (mainapp.getScreenwidth()*0.7f*0.55f);  	
    		parms.x=0;
    		parms.y=0;
    		
    		renamedialog.getWindow().setAttributes(parms);
    		// Computed once, before the callback, which captures it as a final value.
    		final boolean isneedrestart=Tool.IsNeedTipRestartForRename(mainapp);
    		
			renamedialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {			
				@Override
				public void OnRenameDialogBack( boolean isok,String newname) {
					if(isok)
					{
						// An empty name is rejected with a toast, and nothing is sent.
						if(newname.equals(""))
						{
							Toast.makeText(Microphone.this, "Name can not be empty!", Toast.LENGTH_SHORT).show();
						}else
						{
							// The rename goes out as a broadcast; the success message follows
							// after a fixed one-second delay, and its OK restarts the device scan.
							broadcastUpdate("Rename", newname);
							
							RenameHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() 
								{
									String tip="";
									if(!isneedrestart)//不需重启
									{
										tip="Rename successful!";
									}else
									{
										tip="Rename successful, please restart the controller and click \"OK\".";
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
	 * 长按连接成功的蓝牙设备，并重命名该蓝牙设备
	 */
	void LongPressConnectedDevice(final int witchitem)
	{
		// Acts only on row 0 while connected, which GetDisplayDevices fills with the connected
		// device. The dialog position is derived from screen size and the app scale factor.
		if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED&&witchitem==0)//长按连接设备项
		{
			Bluetoothlongpressdialog bluetoothlongpressdialog=new Bluetoothlongpressdialog(this);
	        bluetoothlongpressdialog.setCanceledOnTouchOutside(true);
	        bluetoothlongpressdialog.show();      
	        WindowManager.LayoutParams parms = bluetoothlongpressdialog.getWindow().getAttributes();
			parms.width=(int) (mainapp.getScreenwidth()*0.4);
			parms.x=(int) ((mainapp.getScreenwidth()/2f)-100*mainapp.getScale());//坐标偏移距离
    		parms.y=-(int) ((mainapp.getScreenheight()/2f)-68*mainapp.getScale()-35*mainapp.getScale());
			bluetoothlongpressdialog.getWindow().setAttributes(parms);
			
			bluetoothlongpressdialog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
				
				@Override
				public void OnSelectItemBack(int witchposition) {
					if(witchposition==0)//重命名
					{
						if(Devices.get(0).getName()!=null)
						{
							// The null check keeps the text "null" out of the rename field;
							// witchitem is 0 here, so both calls refer to the same device.
							OpenRenameDialog(Devices.get(witchitem).getName()+"");
						}else
						{
							OpenRenameDialog("");
						}						
					}
					else if(witchposition==1)//断开连接
					{
						// Sends a null value, so receivers get a null "stringname" extra.
						broadcastUpdate("BlueToothDisConnect", null);	
						
					}
				}
			});
	        
		}		
	}
	
	
	/**
	 * Clears the app's disconnected-device list first, so results from an earlier scan are
	 * dropped; the connected device, if any, stays at index 0.
	 */
	private void GetDisplayDevices()
	{
		mainapp.getDisconnectedDevices().clear();//清空非连接成功的蓝牙设备
		
		Devices.clear();
		if(mainapp.getConnectedDevice().size()>0)
		{
				
			Devices.add(mainapp.getConnectedDevice().get(0));
		}
		
		for(int i=0;i<mainapp.getDisconnectedDevices().size();i++)
		{
			Devices.add(mainapp.getDisconnectedDevices().get(0));
		}
	}
	
	/**
	 * Copies the first connected device, then every disconnected device, without clearing the
	 * app's lists.
	 */
	private void GetDisplayDevices2()
	{
		Devices.clear();
		if(mainapp.getConnectedDevice().size()>0)
		{
				
			Devices.add(mainapp.getConnectedDevice().get(0));
		}
		
		for(int i=0;i<mainapp.getDisconnectedDevices().size();i++)
		{
			Devices.add(mainapp.getDisconnectedDevices().get(i));
		}
	}
	
	/**
	 * 将设备数组重新赋值并重新开始扫描设备
	 */
	private void ReLoadDevices()
	{
		// Schedules a scan stop one minute later, refreshes the list, then starts a scan. A scan
		// already running is stopped and restarted one second later on a background thread, so the
		// sleep does not block the main thread.
		mRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Any exception here is swallowed, so the delayed stop cannot crash the main
					// thread.
					if (mainapp.getmService2().IsScanningDevices()) {
						mainapp.getmService2().StopScanDevices();                // 1分钟 停止扫描设备
					}
				} catch (Exception ignore) {

				}
			}
		};

		// Each call posts a new stop task; only the latest is kept in mRunnable for removal when
		// the drawer closes.
		mHandler.postDelayed(mRunnable, 60000);
		
		GetDisplayDevices();
		deviceAdapter.notifyDataSetChanged();
		
		if(mainapp.getmService2().IsScanningDevices())
		{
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
		}else
		{
			mainapp.getmService2().StartScanDevices();
		}
	}
	
	
	/**
	 * 选中蓝牙设备，连接上相应的蓝牙设备
	 * @param device 点击的蓝牙设备
	 */
	void ConnectDeivce(final BluetoothDevice device)
	{
		// Hands the chosen address to another screen as a ToMainActivity broadcast, at most once
		// per three seconds. If an auto-connect address is set and nothing is connected, it first
		// waits on a background thread, polling every 10 ms, until autoconnectcount reaches 25 or
		// the drawer closes. It then sets the count to -50 and sends.
		try{
			if(!isconnectting)
			{
				isconnectting=true;

				// Posted before anything that can throw, so the lock clears after three seconds
				// even when the outer catch swallows an error.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isconnectting=false;
					}
				}, 3000);

				if(!mainapp.getmService2().GetAutoConnectDeviceAdress().equals("")&&mainapp.getMstate()==BlueToothDefine.UART_PROFILE_DISCONNECTED)
				{
					new Thread(new Runnable() {

						@Override
						public void run() {


							while(mainapp.getmService2().autoconnectcount!=25&&thread)
							{
								try {
									Thread.sleep(10);
								} catch (InterruptedException e1) {

									e1.printStackTrace();
								}
							}

							mainapp.getmService2().autoconnectcount=-50;

							// Sent even when the wait ended because the drawer closed.
							broadcastUpdate("ToMainActivity", device.getAddress());

						}
					}).start();

				}else
				{
					broadcastUpdate("ToMainActivity", device.getAddress());
				}

			}

		}catch(Exception ignore)
		{

		}
	}	
}
