/*
 * Shows either GPS speed or accelerometer readings on a gauge view and turns the gauge's colour
 * callbacks into a nine-byte command for the Bluetooth service. It also hosts a right-side drawer
 * with channel, function and Bluetooth device lists. onCreate finds the views, restores the stored
 * mode and unit from the "Speed" store, wires the gauge, GPS and Acc listeners, builds the drawer,
 * then registers a local broadcast receiver. That receiver refreshes the drawer adapters on
 * connection, discovery and channel events. Drawer open and close drive device scanning and a flag
 * read by the background connect thread. onDestroy stops the sensors, cancels pending rename
 * callbacks and unregisters the receiver.
 */
package zallarex.CiroShockandAwe.Speed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.BlueTooth.Bluetoothlongpressdialog;
import zallarex.CiroShockandAwe.BlueTooth.DeviceAdapter;
import zallarex.CiroShockandAwe.CeHuaChannelListAdapter;
import zallarex.CiroShockandAwe.CeHuaFuntionListAdapter;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.MyTheme.MyTheme;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.RenameDialog;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;
import zallarex.CiroShockandAwe.settings.Settings;

/**
 * Handles clicks for the back button, the mode button and the speed readout itself.
 */
public class Speed extends Activity  implements View.OnClickListener{

	private ListView CehuacannellistView;
	private ListView CehuafuntionlistView;
	/**
	 * Application singleton that supplies the channel number, Bluetooth service, connection state
	 * and screen metrics used throughout.
	 */
	public final myaplication mainapp=myaplication.getInstance();
	private DrawerLayout drawerLayout;
	Board mboard=null;
	int test=0;
	TextView tv_speedvalue=null;
	ImageButton bt_speedback=null;
	ImageButton bt_speedstyle=null;
	TextView tv_speedstateittle=null;
	GPS mGPS;
	TextView tv_speedstyle=null;
	Acc mAcc;
	/**
	 * 0 means GPS speed mode and 1 means acceleration mode; each sensor callback checks it, so
	 * only the active mode writes to the readout and gauge.
	 */
	int SpeedStyle=0;
	private CeHuaChannelListAdapter ChannelAdapter;
	private DataSaveAndGet dataSaveAndGet=new DataSaveAndGet(this);
	/**
	 * Reused for every colour send: sendcolordata overwrites indices 1 and 4 to 7 each time, and
	 * the remaining bytes keep these initial values.
	 */
	private byte[] constantcommand=new byte[]{(byte)0x5a,(byte)0xa5,(byte)0x08,(byte)0x04,(byte)0x10,(byte)0x0f,(byte)0x00,(byte)0xff,(byte)0xef};
	private Handler mHandler=new Handler();
	private EditText the_etrename=null;
	private DeviceAdapter deviceAdapter;
	/**
	 * Backs deviceAdapter; when a device is connected it sits at index 0, which the click and
	 * long-click handlers depend on.
	 */
	private List<BluetoothDevice> Devices=new ArrayList<BluetoothDevice>();
	private ListView newDevicesListView=null;
	/**
	 * Scan-stop task from the latest ReLoadDevices call, removed from mHandler when the drawer
	 * closes.
	 */
	private Runnable mRunnable;
	/**
	 * Debounce flag for ConnectDeivce, cleared 3 seconds after it is set.
	 */
	private boolean isconnectting=false;
	/**
	 * Volatile because the background wait loop in ConnectDeivce reads it; closing the drawer sets
	 * it false to end that loop.
	 */
	private volatile boolean thread=true;
	private Handler mHandler2=new Handler();
	private Handler RenameHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_speed);
		mboard=(Board)findViewById(R.id.speedsignal);
		tv_speedvalue=(TextView)findViewById(R.id.tv_speedvalue);
		bt_speedback=(ImageButton)findViewById(R.id.bt_speedback);
		bt_speedstyle=(ImageButton)findViewById(R.id.bt_speedstyle);
		tv_speedstateittle=(TextView)findViewById(R.id.tv_speedstateittle);
		tv_speedstyle=(TextView)findViewById(R.id.tv_speedstyle);
		bt_speedback.setOnClickListener(this);
		bt_speedstyle.setOnClickListener(this);
		tv_speedvalue.setOnClickListener(this);
		// SetFont and SetSpeedStyle touch the views found above, so they must run after the
		// findViewById calls.
		SetFont(mainapp.getBasefont());
		SetSpeedStyle(dataSaveAndGet.GetintData("Speed", "SpeedStyle", 0));
		
		// The readout always keeps the "number space unit" form, because GetCurentDisplaySpeed
		// parses the text before the first space.
		if(dataSaveAndGet.GetintData("Speed", "SpeedUnit", 0)==0)//km/h
		{
			tv_speedvalue.setText("0 km/h");
		}else{
			tv_speedvalue.setText("0 mile/h");
		}
		// The drawer must be built before BroadcastInit, since the receiver calls
		// notifyDataSetChanged on ChannelAdapter and deviceAdapter created there.
		InitBorad();
		InitGps();
		InitAcc();
		InitCeHuaView();
		BroadcastInit();
	}

	
	/**
	 * Routes the gauge's colour changes to sendcolordata and its add-colour request to the theme
	 * screen.
	 */
	void InitBorad()
	{
		mboard.SetOnBackListenter(new Board.OnackListenter() {
			
			@Override
			public void OnColorBack(int color) {
				Speed.this.sendcolordata(color);
			}

			@Override
			public void OnAddColorBack() {
				Speed.this.OpenMyTheme();
			}
		});
	}
	
	
	//设置时速单位
	void SetSpeedUnit(int val)
	{
		// Converts the number already on screen instead of waiting for a new fix, truncating each
		// time: 50 km/h becomes (int)(50*0.621)=31 mile/h, and switching back gives
		// (int)(31*1.609)=49 km/h.
		int currentspeed=GetCurentDisplaySpeed();
		//km/h 1.609      mile/h  0.621
		if(val==0)//km/h
		{
			tv_speedvalue.setText((int)(currentspeed*1.609f)+" km/h");
		}else{
			tv_speedvalue.setText((int)(currentspeed*0.621f)+" mile/h");
		}
	}
	
	//获取当前屏幕上的时速
	int GetCurentDisplaySpeed()
	{
		// Only reached in speed mode, where the readout is an integer followed by a unit, so the
		// first token parses as an int.
		String val=tv_speedvalue.getText().toString();
		String[] ss=val.split(" ");
		return Integer.parseInt(ss[0]);
	}
	
	
	void InitAcc()
	{
		mAcc=new Acc(this);
		mAcc.SetOnAccackListenter(new Acc.OnAccackListenter() {
			
			@Override
			public void OnAccBack(float value) {
				if(SpeedStyle==1)
				{
					// The acceleration value is shown as-is with a " g" suffix and passed
					// unchanged to the gauge.
					tv_speedvalue.setText(value+" g");
					mboard.SetSpeed(value);
				}
			}
		});
		mAcc.InitAcc();
	}
	
	void InitGps()
	{
		mGPS=new GPS(this);
		mGPS.SetOnGPSackListenter(new GPS.OnGPSackListenter() {
			
			@Override
			public void OnSpeedBack(float speed) {
				//如果是时速
				if(SpeedStyle==0)
				{
					// The unit is read from storage on every fix, so a unit toggle takes effect on
					// the next callback.
					int speedunit=dataSaveAndGet.GetintData("Speed", "SpeedUnit", 0);
					if(speedunit==0)//km/h
					{
						// The 3.6 factor turns metres per second into km/h: 10 becomes 36 km/h, or
						// (int)(10*3.6*0.621)=22 mile/h in the branch below.
						speed=speed*3.6f;
						tv_speedvalue.setText((int)speed+" km/h");
						mboard.SetSpeed(speed);
					}else{
						speed=speed*3.6f*0.621f;
						tv_speedvalue.setText((int)speed+" mile/h");
						mboard.SetSpeed(speed);
					}
				}
			}
			
			@Override
			public void GPSSignalIsGoode(boolean val) {
				if(val)
				{
					tv_speedstateittle.setText("GPS signal is Good");
					tv_speedstateittle.setTextColor(0xff0ff000);
				}else{
					tv_speedstateittle.setText("GPS signal is Bad");
					tv_speedstateittle.setTextColor(Color.RED);
				}
			}
			
			@Override
			public void GPSIsOpen(boolean val) {
				if(!val)
				{
					tv_speedstateittle.setText("GPS unopened");
					tv_speedstateittle.setTextColor(Color.RED);
				}else{
					tv_speedstateittle.setText("Waiting for GPS Signal");
					tv_speedstateittle.setTextColor(Color.WHITE);
				}
				
			}
		});
		mGPS.InitGps();
	}
	
	/**
	 * Resets the readout to zero in the current mode and unit and shows the GPS status line only
	 * in speed mode; it does not persist the mode, which onClick does.
	 */
	void SetSpeedStyle(int style)
	{
		SpeedStyle=style;
		if(style==0)//时速
		{
			tv_speedstateittle.setVisibility(View.VISIBLE);
			bt_speedstyle.setImageResource(R.drawable.spd);
			tv_speedstyle.setText("Speed");
			int speedunit=dataSaveAndGet.GetintData("Speed", "SpeedUnit", 0);
			if(speedunit==0)//km/h
			{
				tv_speedvalue.setText("0 km/h");
			}else{
				tv_speedvalue.setText("0 mile/h");
			}
		}else{//加速度
			tv_speedstateittle.setVisibility(View.INVISIBLE);
			tv_speedstyle.setText("Acceleration");
			bt_speedstyle.setImageResource(R.drawable.acc);
			tv_speedvalue.setText("0 g");
		}
	}
	
	public static String saveBitmapToSDCard(Bitmap bitmap,String savename) {
		String name = "/sdcard/img-"+savename+".jpg";
		// try-with-resources closes the stream on success or failure; the method returns the path
		// on success and null if anything throws.
		try (FileOutputStream out = new FileOutputStream(name)) {
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    	return name;
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		return null;
	}
	
	void OpenMyTheme()
	{
		// The gauge's Integer list is copied into an int[] for the "colorgroub" extra; the chosen
		// colours come back through onActivityResult.
		Intent intent=new Intent(this,MyTheme.class);
		List<Integer> list=mboard.GetColorGroup();
		int[] colorgroup=new int[list.size()];
		for(int i=0;i<list.size();i++)
			colorgroup[i]=list.get(i);
		intent.putExtra("colorgroub", colorgroup);
		startActivityForResult(intent, BlueToothDefine.REQUEST_My_Theme);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.bt_speedback)
		{
			Speed.this.finish();
		}else if(v.getId()==R.id.bt_speedstyle)
		{
			// The new mode is derived from the stored value, saved, then pushed to both this
			// activity and the gauge so they stay in step.
			int speedstyle=dataSaveAndGet.GetintData("Speed", "SpeedStyle", 0);
			speedstyle=speedstyle==0?1:0;
			dataSaveAndGet.SaveintData("Speed", "SpeedStyle", speedstyle);
			SetSpeedStyle(speedstyle);
			mboard.SetSpeedStyle(speedstyle);
		}else if(v.getId()==R.id.tv_speedvalue)
		{
			// The unit toggle applies only in speed mode; tapping the readout in acceleration mode
			// does nothing.
			if(SpeedStyle==0)
			{
				int speedunit=dataSaveAndGet.GetintData("Speed", "SpeedUnit", 0);
				if(speedunit==0)//km/h
				{
					dataSaveAndGet.SaveintData("Speed", "SpeedUnit", 1);
					speedunit=1;
				}else{
					dataSaveAndGet.SaveintData("Speed", "SpeedUnit", 0);
					speedunit=0;
				}
				SetSpeedUnit(speedunit);
				// Makes the gauge redraw after the unit change.
				mboard.invalidate();
			}
		}

	}
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data can be null when the theme screen closes without setting a result, so the bundle is
		// null-checked before the request and result codes are tested.
		Bundle bundle=data==null?null:data.getExtras();
		 if(requestCode==BlueToothDefine.REQUEST_My_Theme&&resultCode==1&&bundle!=null)
		 {
			 int[] GroupColor=bundle.getIntArray("ThemeBackResult");
			 mboard.SetHuanXingColor(GroupColor);
		 }
	}
	
	void SetFont(float x)
	{
		// The readout text size is four times the app's base font value.
		tv_speedvalue.setTextSize(4*x);
	}
	
	
	@Override
	protected void onDestroy() {
		if(mGPS!=null)
			mGPS.Destroy();
		if(mAcc!=null)
			mAcc.Destroy();
		// Cancels a pending rename message so it cannot open a dialog after the activity is gone.
		RenameHandler.removeCallbacksAndMessages(null);
		UnregisterReceiverBroadcast();
		super.onDestroy();
	}
	
	//当时速或者Acc变化之后，更改颜色
	void sendcolordata(int colorunit)
	{
		int colorR=(colorunit&0xff0000)>>16;
		int colorG=(colorunit&0xff00)>>8;
		int colorB=(colorunit&0xff);
		int allowbrightness=255;
		
		if(mainapp.getChannelnumber()==1||mainapp.getChannelnumber()==3)//单颜色
		{
			if(colorR+colorG+colorB>BasicAllowBrightness)
				allowbrightness=(int)(BasicAllowBrightness+Basicaddscale*(colorR+colorG+colorB-BasicAllowBrightness));
			
			if(colorR+colorG+colorB>allowbrightness)
			{
				int total=colorR+colorG+colorB;
				int overbrightness=total-allowbrightness;
				colorR-=colorR*overbrightness/total;
				colorG-=colorG*overbrightness/total;
				colorB-=overbrightness*colorB/total;
				float[] hsvValues = new float[3];
				int rgbcolor=(0xff<<24)|(colorR<<16)|(colorG<<8)|(colorB<<0);
				Color.colorToHSV(rgbcolor, hsvValues);
				allowbrightness=(int)(hsvValues[2]*255);
			}
		}
		constantcommand[7] =Tool.GetByte(0x10);
		// R is reduced to its top four bits, 0 to 15; 181 gives 11.
		constantcommand[6] = Tool.GetByte(0 + colorR / 16);
		// G/16 goes into the high nibble and B/16 into the low nibble: G=91 and B=0 give 5<<4 =
		// 0x50.
		constantcommand[5] = Tool.GetByte(((colorG/ 16)<< 4) + colorB / 16);//将ColorG和ColorB分为4个高位的二进制和低四位的二进制来进行运算。
		constantcommand[4] = Tool.GetByte(allowbrightness);
    	constantcommand[1]=Tool.GetChannel(mainapp,dataSaveAndGet);
    	// The buffer is always rewritten, but it is only sent when the app allows transmission, a
    	// channel is selected and the service exists.
    	if(mainapp.iscantranslatedata()&&mainapp.getChannelnumber()>0&&mainapp.getmService2()!=null)
    		mainapp.getmService2().writeRXCharacteristic(constantcommand);
	}
	
	byte GetByte(int chanel)
	{
		// Maps 0 to 255 onto a signed byte: 200 becomes -56; GetInt below reverses it, so -56
		// becomes 200.
		return (byte)(chanel>=128?chanel-256:chanel);
	}
	
	int GetInt(byte channel)
	{
		return channel<0?channel+256:channel;
	}

	int BasicAllowBrightness=0xff;
	int BasicAllowAddBrightness=190;
	/**
	 * 190/(765-255) ≈ 0.3725, so at full white (sum 765) the cap reaches 255+0.3725*510 = 445.
	 */
	float Basicaddscale=(float)BasicAllowAddBrightness/(float)(0xff*3-BasicAllowBrightness);
	
	/***
	 * 蓝牙相关
	 */

	void BroadcastInit()
	{
        // Local broadcasts stay inside this app's process; the filter's four actions match the
        // branches in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}
	
	void UnregisterReceiverBroadcast()
	{
		// Any exception from unregistering, such as a receiver that was never registered, is
		// swallowed.
		try{
			  LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
		}catch(Exception e)
		{
		}

	}
	
	  private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (action.equals("CONNECTED")) {
	            	deviceAdapter.notifyDataSetChanged();
	            }else if (action.equals("DISCONNECTED")) {
	            	// Resetting the channel number to 0 also stops sendcolordata from writing
	            	// until a channel is chosen again.
	            	mainapp.setChannelnumber(0);
	            	ChannelAdapter.notifyDataSetChanged();
	            	deviceAdapter.notifyDataSetChanged();
	            }else if(action.equals("FINDDEVICE"))
            	{
	            	GetDisplayDevices2();
	            	deviceAdapter.notifyDataSetChanged();
            	}else if(action.equals("RefreshChannel"))
            	{
        			// Re-derives the stored channel through Tool.ChangeChannelValue and saves it
        			// back before the channel list redraws.
        			int channel=dataSaveAndGet.GetintData("CiroShock", "Channel");
        			channel=Tool.ChangeChannelValue(mainapp,dataSaveAndGet, channel);
        			dataSaveAndGet.SaveintData("CiroShock", "Channel", channel);
        			ChannelAdapter.notifyDataSetChanged();
            	}
	        }
	    };

	    /**
	     * Sends a local broadcast carrying the value under "stringname"; it is used here for the
	     * WitchFuntion, Rename, BlueToothDisConnect and ToMainActivity actions.
	     */
	    private void broadcastUpdate(String action,String name) {
	        final Intent intent = new Intent(action);
	        intent.putExtra("stringname", name);
	         LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    }
	    
	    private static IntentFilter makeGattUpdateIntentFilter() {
	        final IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("FINDDEVICE");
	        intentFilter.addAction("CONNECTED");
	        intentFilter.addAction("DISCONNECTED");
	        intentFilter.addAction("RefreshChannel");
	        return intentFilter;
	    }

		/***
		 * 初始化侧滑菜单
		 */
		private void InitCeHuaView()
		{
			CehuacannellistView=(ListView)findViewById(R.id.v4_listview);
			CehuafuntionlistView=(ListView)findViewById(R.id.lv_funtion);
			drawerLayout=(DrawerLayout)findViewById(R.id.v4_drawerlayout);
			InitChannelDate();
			InitFuntionDate();
			InitBlueToothDeviceList();
			//去除侧滑时的底色
			drawerLayout.setScrimColor(0x00ffffff);
			drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
				
				@Override
				public void onDrawerStateChanged(int arg0) {

				}
				
				@Override
				public void onDrawerSlide(View arg0, float arg1) {
				}
				
				@Override
				public void onDrawerOpened(View arg0) {
					// Opening the drawer marks the app as in the Bluetooth screen and rescans;
					// closing reverses this, cancels the pending scan stop and ends any connect
					// wait loop.
					thread=true;
					mainapp.setInBluetoothActivity(true);
					ReLoadDevices();
				}
				
				@Override
				public void onDrawerClosed(View arg0) {
					thread=false;
					mHandler.removeCallbacks(mRunnable);
					mainapp.setInBluetoothActivity(false);
				}
			});
		}
		/***
		 * 初始化通道列表
		 */
		private void InitChannelDate()
		{
			// Four fixed entries; clicks do nothing here, and the list only redraws through
			// notifyDataSetChanged calls from the receiver.
			List<String> list=new ArrayList<String>();
			list.add("  CHANNEL 1");
			list.add("  CHANNEL 2");
			list.add("  CHANNEL 3");
			list.add("  CHANNEL ALL");
			ChannelAdapter=new CeHuaChannelListAdapter(this, list,R.layout.activity_cehuachannellistitem);
			CehuacannellistView.setAdapter(ChannelAdapter);
			CehuacannellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				}
			});
		}
		
		/***
		 * 初始化功能列表
		 */
		private void InitFuntionDate()
		{
			String[] FuntionList=new String[]{"Home","Music Play","Microphone","Camera Color","Race","Speed","Settings"};
			CeHuaFuntionListAdapter adapter=new CeHuaFuntionListAdapter(this, FuntionList, R.layout.activity_cehuafuntionlistitem);
			CehuafuntionlistView.setAdapter(adapter);
			CehuafuntionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					// The list position matches the FuntionList index. Positions 0 to 4 broadcast
					// that index; all of them except Camera Color also finish this screen. Speed
					// only closes the drawer, and Settings opens its screen and closes the drawer
					// a second later.
					switch(arg2)
					{
					case 0://HOME
						broadcastUpdate("WitchFuntion", "0");
						mainapp.setInBluetoothActivity(false);
						Speed.this.finish();
						break;
					case 1://MUSIC
						broadcastUpdate("WitchFuntion", "1");
						mainapp.setInBluetoothActivity(false);
						Speed.this.finish();
						break;
					case 2://MIC
						broadcastUpdate("WitchFuntion", "2");
						mainapp.setInBluetoothActivity(false);
						Speed.this.finish();
						break;
					case 3://Camera Color
						broadcastUpdate("WitchFuntion", "3");
						mainapp.setInBluetoothActivity(false);
						break;
					case 4://Race
						broadcastUpdate("WitchFuntion", "4");
						mainapp.setInBluetoothActivity(false);
						Speed.this.finish();
						break;
					case 5://Speed
						drawerLayout.closeDrawer(Gravity.RIGHT);
						break;
					case 6://Settings
						mainapp.setInBluetoothActivity(false);
						Intent intent=new Intent(Speed.this,Settings.class);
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
		
		private void InitBlueToothDeviceList()
		{
			newDevicesListView=(ListView)findViewById(R.id.lv_bluetoothdevices);
			deviceAdapter=new DeviceAdapter(this, Devices);
			newDevicesListView.setAdapter(deviceAdapter);
			newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// While connected, position 0 is the connected device, so clicking it does
	            	// nothing and only other rows start a connection.
	            	if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED)
	            	{
	            		if(position!=0)
	            			ConnectDeivce(Devices.get(position));
	            	}else
	            	{
	            		ConnectDeivce(Devices.get(position));
	            	}
	            }                 
	        });  
			newDevicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Returning true consumes the long press so no click is delivered after it.
					LongPressConnectedDevice(arg2);
					return true;  
				}
			});
		}

		/***
		 * 弹出对话框5
		 * @param Tittle 标题
		 * @param Message 提示消息
		 * @param Button 按钮文字
		 */
		void OpenMessageDialog(String Tittle,String Message,String Button)
		{
			// Attributes are set after show(); size is 70% of screen width by 0.55 of that, so a
			// 1080-wide screen gives 756 by 415. Only an OK result triggers a rescan.
			MessageDialog dialog=new MessageDialog(this,Tittle,Message,Button);
			Window window=dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			//设置窗口长宽
			WindowManager.LayoutParams params=window.getAttributes();
			params.width=(int)(0.7f*mainapp.getScreenwidth());
			params.height=(int)(0.7f*mainapp.getScreenwidth()*0.55f);
			params.x=0;
			params.y=0;
			dialog.getWindow().setAttributes(params);
			dialog.SetOnMessageDialogSelectResultBackListenter(new MessageDialog.OnMessageDialogSelectResultBackListenter() {
				
				@Override
				public void OnSelectItemBack(boolean ok) {
					if(ok)
					{
						ReLoadDevices();
					}
				}
			});
		}
		

		/***打开重命名选择框***/
		void OpenRenameDialog(String devicename)
		{
			RenameDialog dialog=new RenameDialog(this,devicename);
			Window window=dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			//设置窗口长宽
			WindowManager.LayoutParams params=window.getAttributes();
			params.width=(int)(0.7f*mainapp.getScreenwidth());
			params.height=(int)(0.7f*mainapp.getScreenwidth()*0.55f);
			params.x=0;
			params.y=0;
			dialog.getWindow().setAttributes(params);
			dialog.SetOnRenameDialogBackListenter(new RenameDialog.OnRenameDialogBackListenter() {
				
				@Override
				public void OnRenameDialogBack(boolean isChanged, String newname) {
					if(isChanged)
					{
						// An empty name only shows a toast; otherwise the rename is broadcast and
						// a confirmation follows one second later.
						if(newname.equals(""))
						{
							Toast.makeText(Speed.this, "Name can not be empty!", Toast.LENGTH_SHORT).show();
						}else{
							broadcastUpdate("Rename", newname);
							// Posted on RenameHandler so onDestroy can cancel it; the message text
							// depends on Tool.IsNeedTipRestartForRename.
							RenameHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									String ss="Rename successful, please restart the controller and click \"OK\".";
									if(!Tool.IsNeedTipRestartForRename(mainapp))
										ss="Rename successful";
									OpenMessageDialog("\n",ss , "OK");
								}
							}, 1000);
						}
					}
				}
			});
		}
		
		
		/***
		 * 长按已连接的设备
		 * @param witchitem 长按位置0->n
		 */
		void LongPressConnectedDevice(final int witchitem)
		{
			// The menu opens only for row 0 while connected and is placed from screen size and
			// scale; choice 0 opens rename, and choice 1 broadcasts a disconnect.
			if(mainapp.getMstate()==BlueToothDefine.UART_PROFILE_CONNECTED&&witchitem==0)
			{
				Bluetoothlongpressdialog mBluetoothlongpressdialog=new Bluetoothlongpressdialog(this);
				mBluetoothlongpressdialog.setCanceledOnTouchOutside(true);
				mBluetoothlongpressdialog.show();
				//设置窗口长宽
				WindowManager.LayoutParams params=mBluetoothlongpressdialog.getWindow().getAttributes();
				params.width=(int)(0.4d*mainapp.getScreenwidth());
				params.x=(int) ((mainapp.getScreenwidth()/2f-100*mainapp.getScale()));
				params.y=-(int)((mainapp.getScreenheight()/2f-68*mainapp.getScale()-35*mainapp.getScale()));//dialog位置和list当前view位置
				mBluetoothlongpressdialog.getWindow().setAttributes(params);
				mBluetoothlongpressdialog.SetOnSelectItemBackListenter(new Bluetoothlongpressdialog.OnSelectItemBackListenter() {
					
					@Override
					public void OnSelectItemBack(int selectitem) {
						if(selectitem==0)
						{
							// A null device name pre-fills the rename box with an empty string.
							if(Devices.get(0).getName()!=null)
								OpenRenameDialog(""+Devices.get(witchitem).getName());
							else
								OpenRenameDialog("");
						}else if(selectitem==1)
						{
							broadcastUpdate("BlueToothDisConnect", null);
						}
					}
				});
			}
		}
		
		/***
		 * 打开导航栏时，刷新设备列表
		 */
		private void GetDisplayDevices()
		{
			// The shared disconnected list is cleared first, so this rebuild shows at most the
			// connected device until a FINDDEVICE broadcast runs GetDisplayDevices2.
			mainapp.getDisconnectedDevices().clear();
			Devices.clear();
			if(mainapp.getConnectedDevice().size()>0)
				Devices.add(mainapp.getConnectedDevice().get(0));
			for(int i=0;i<mainapp.getDisconnectedDevices().size();i++)
				Devices.add(mainapp.getDisconnectedDevices().get(0));
		}
		
		private void GetDisplayDevices2()
		{
			// Rebuilds the list with the first connected device, if any, followed by every
			// disconnected device in order.
			Devices.clear();
			if(mainapp.getConnectedDevice().size()>0)
				Devices.add(mainapp.getConnectedDevice().get(0));
			for(int i=0;i<mainapp.getDisconnectedDevices().size();i++)
				Devices.add(mainapp.getDisconnectedDevices().get(i));
		}
		
		/***重新加载设备***/
		private final static long SCAN_PERIOD =60000; //1 minute
		private void ReLoadDevices()
		{
			// Any exception while stopping the scan is ignored.
			mRunnable =new Runnable() {
				@Override
				public void run() {
					try{
						if(mainapp.getmService2().IsScanningDevices())
							mainapp.getmService2().StopScanDevices();
					}catch(Exception e){
						
					}
				}
			};
			mHandler.postDelayed(mRunnable, SCAN_PERIOD);
			GetDisplayDevices();
			deviceAdapter.notifyDataSetChanged();
			// A running scan is stopped and restarted after a one-second pause on a background
			// thread, so the sleep does not block the UI thread.
			if(mainapp.getmService2().IsScanningDevices())//如果正在扫描，则先停止扫描，再重新搜索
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
			}else//直接开始搜索
			{
				mainapp.getmService2().StartScanDevices();
			}
		}
		
		void ConnectDeivce(final BluetoothDevice device)
		{
			try{
				//防止一直按
				if(!isconnectting)
				{
					isconnectting=true;
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isconnectting=false;
						}
					}, 3000);
					//当前有自动连接设备时，等待自动连接结束后再换设备连接
					if(!mainapp.getmService2().GetAutoConnectDeviceAdress().equals("")&&mainapp.getMstate()==BlueToothDefine.UART_PROFILE_DISCONNECTED)
					{
						new Thread(new Runnable() {
							@Override
							public void run() {
								while(mainapp.getmService2().autoconnectcount!=10)
								{
									if(!thread)
										break;
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Set to -50 however the loop ended, before the address is
								// broadcast.
								mainapp.getmService2().autoconnectcount=-50;
								broadcastUpdate("ToMainActivity", device.getAddress());
							}
						}).start();
					}else{
						broadcastUpdate("ToMainActivity", device.getAddress());
					}
				}
			}catch(Exception e){}
		}
		
}
