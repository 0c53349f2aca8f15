/*
 * Shows the group settings screen, where the user picks no group, master or slave and edits a
 * 4-digit key, and sends each choice to the connected Bluetooth device as a 14-byte frame. A radio
 * click first redraws the screen through SetGroubMode, then builds and writes the frame in
 * SendGroubCommand, reading the group id and key straight from the two text views. The key changes
 * only through GroubDialog, whose callback writes it back into et_groubkey, so the next radio
 * click sends the new key.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

/*群组*/
public class Groub extends Activity implements View.OnClickListener{
	
	
	private ImageButton iv_groubsettingsback;
	
	myaplication mainapp=myaplication.getInstance();
	/**
	 * Built when the activity object is created and handed to Tool.GetChannel each time a frame is
	 * built, to fill the channel byte.
	 */
	private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(Groub.this);
	private RadioButton rb_groubnone;
	private RadioButton rb_groubmaster;
	private RadioButton rb_groubslave;
	private Button bt_groubadvanced;
	private TextView et_groubid;
	private TextView et_groubkey;
	private TextView tv_groubmodetip;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must run before setContentView, since Android rejects window features requested after
    	// content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_groub);
		
		iv_groubsettingsback=(ImageButton)findViewById(R.id.iv_groubsettingsback);
		rb_groubnone=(RadioButton)findViewById(R.id.rb_groubnone);
		rb_groubmaster=(RadioButton)findViewById(R.id.rb_groubmaster);
		rb_groubslave=(RadioButton)findViewById(R.id.rb_groubslave);
		bt_groubadvanced=(Button)findViewById(R.id.bt_groubadvanced);
		et_groubid=(TextView)findViewById(R.id.et_groubid);
		et_groubkey=(TextView)findViewById(R.id.et_groubkey);
		tv_groubmodetip=(TextView)findViewById(R.id.tv_groubmodetip);
		
		rb_groubnone.setOnClickListener(this);
		rb_groubmaster.setOnClickListener(this);
		rb_groubslave.setOnClickListener(this);
		bt_groubadvanced.setOnClickListener(this);
		et_groubkey.setOnClickListener(this);
		iv_groubsettingsback.setOnClickListener(this);
		
		
		// Sets the starting screen to no-group mode without sending a frame; nothing goes to the
		// device until a radio button is tapped.
		SetGroubMode(0);
		
	}
	
	/**
	 * Maps 0, 1 and 2 to no group, master and slave: exactly one radio is checked, the advanced
	 * button is visible only for master, and the tip text changes; any other value leaves the
	 * screen as it was.
	 */
	void SetGroubMode(int mode){
		switch (mode) {
		case 0:
			rb_groubnone.setChecked(true);
			rb_groubmaster.setChecked(false);
			rb_groubslave.setChecked(false);
			bt_groubadvanced.setVisibility(View.INVISIBLE);
			tv_groubmodetip.setText("In this mode, you can control your lights.");
			break;

		case 1:
			rb_groubnone.setChecked(false);
			rb_groubmaster.setChecked(true);
			rb_groubslave.setChecked(false);
			bt_groubadvanced.setVisibility(View.VISIBLE);
			tv_groubmodetip.setText("In this mode, you can control all the lights in the group.");
			break;
		case 2:
			rb_groubnone.setChecked(false);
			rb_groubmaster.setChecked(false);
			rb_groubslave.setChecked(true);
			bt_groubadvanced.setVisibility(View.INVISIBLE);
			tv_groubmodetip.setText("In this mode, you can't control your lights, and the master can control your lights.");
			break;

		}
	}
	

	void OpenGroubKeyDialog(String data){
		GroubDialog groubdialog=new GroubDialog(Groub.this,data);
		Window dialogWindow = groubdialog.getWindow();
		groubdialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		// Shown first; the layout parameters below are then applied to the already visible window.
		groubdialog.show();
		WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
   	    // Both sizes come from the screen width: on a 1080-pixel-wide screen this gives 756 wide
   	    // and (int)(1080*0.7*0.6)=453 tall.
   	    lp2.width = (int)(mainapp.getScreenwidth() * 0.7F);
   	    lp2.height = (int)(mainapp.getScreenwidth() * 0.7F * 0.6F);
   	    lp2.x=0;
   	    lp2.y=0;
   	    groubdialog.getWindow().setAttributes(lp2);
   	    
   	    
   	    groubdialog.SetOnDialogSelectResultBackListenter(new GroubDialog.OnDialogSelectResultBackListenter() {
			@Override
			public void OnSelectItemBack(boolean isok, String data) {
				// Only a save is handled; the key view keeps its old text on cancel, on an empty
				// entry and on any length other than 4, e.g. 123 or 12345 is rejected with a
				// toast.
				if(isok)//如果是保存
				{
					if(!data.equals("")){
						if(data.length()==4){
							et_groubkey.setText(data);							
						}else{
							Toast.makeText(Groub.this, "Please enter the correct 4-digit password!", Toast.LENGTH_LONG).show();                 
						}						
					}else {
						Toast.makeText(Groub.this, "Groub key can not be empty!", Toast.LENGTH_LONG).show();                 
					}					
				}
			}
		});
   	    
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.rb_groubnone) {
			SetGroubMode(0);
			// SendGroubCommand reads the first four bytes of each text; an id shorter than that is
			// not sent. Any further bytes are ignored.
			SendGroubCommand(0,et_groubid.getText().toString().getBytes(),et_groubkey.getText().toString().getBytes());
		}else if (v.getId() == R.id.rb_groubmaster) {
			// The screen mode and the command code differ here: master is screen mode 1 but sends
			// 2, and slave below is screen mode 2 but sends 1.
			SetGroubMode(1);
			SendGroubCommand(2,et_groubid.getText().toString().getBytes(),et_groubkey.getText().toString().getBytes());
		}else if (v.getId() == R.id.rb_groubslave) {
			SetGroubMode(2);
			SendGroubCommand(1,et_groubid.getText().toString().getBytes(),et_groubkey.getText().toString().getBytes());
		}else if(v.getId()==R.id.bt_groubadvanced){
			Intent intent = new Intent(Groub.this, MasterAdvanced.class);
            startActivity(intent);
		}else if(v.getId()==R.id.et_groubkey){
			String data=et_groubkey.getText().toString();
			OpenGroubKeyDialog(data);
		}else if(v.getId()==R.id.iv_groubsettingsback){
			Groub.this.finish();
		}
		
	}

	
	
	//设置组别
	void SendGroubCommand(int data,byte[] id,byte[] key){
		// Frame layout by index: 0 header 0x5A, 1 channel, 2 command 14, 3 fixed 0x09, 4 mode
		// code, 5 to 8 group id bytes, 9 to 12 key bytes, 13 trailer 0xEF.
		byte[] DataBuffer = new byte[] {0x5A, (byte)0xA5, (byte)0x00, (byte)0x09, (byte)0x00, (byte)0x00, (byte)0x00,(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,(byte)0x00, (byte)0x00, (byte)0xEF};
		// only send while connected (state 20) and transfer is allowed
		if(!(mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED) || !mainapp.iscantranslatedata()){
			return;
		}
	    DataBuffer[1]= Tool.GetChannel(mainapp,dataSaveAndGet);
	    DataBuffer[2]= Tool.GetByte(14);
	    DataBuffer[4]= Tool.GetByte(data);
	    // The id is checked only after the connection test, so this toast appears only while
	    // connected.
	    if(id.length<4){
	    	Toast.makeText(Groub.this, "Please enter the correct 4-character group ID!", Toast.LENGTH_LONG).show();
	    	return;
	    }
	    DataBuffer[5]= id[0];
	    DataBuffer[6]= id[1];
	    DataBuffer[7]= id[2];
	    DataBuffer[8]= id[3];
	    DataBuffer[9]= key[0];
	    DataBuffer[10]= key[1];
	    DataBuffer[11]= key[2];
	    DataBuffer[12]= key[3];
	    try {
		    // Any exception from the write is swallowed, so a failed send shows nothing on screen.
		    mainapp.getmService2().writeRXCharacteristic(DataBuffer);
		} catch (Exception e) {
		}
	 }

	
}
