/*
 * Lets the user pick which of three test channels to run and then opens TestModeStart. The choice
 * is kept in testmodech as a bit mask and saved under the "TestModeChannelSelect" key. onCreate
 * sets up the window, then GetID binds the views and InitView loads the mask, syncs the checkboxes
 * and attaches the listeners. Each checkbox click sets or clears its own bit, saves the mask and
 * rechecks whether Start may be enabled. Start opens the test screen only while mainapp reports
 * that data can be sent; otherwise it shows TestModeErrorDialog. onDestroy clears
 * mainapp.isintestmode.
 */
package zallarex.CiroShockandAwe.TestMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

public class TestMode extends Activity implements View.OnClickListener {
    myaplication mainapp= myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet=new DataSaveAndGet(this);
    private ImageButton iv_testmode_back=null;
    private Button bt_testmode_starttest=null;
    private CheckBox cb_testmode1=null;
    private CheckBox cb_testmode2=null;
    private CheckBox cb_testmode3=null;
    /**
     * Bits 0, 1 and 2 stand for checkboxes 1, 2 and 3, so the default 7 (binary 111) selects all
     * three.
     */
    int testmodech=7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because Android throws if
        // features are requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉窗口标题
        setContentView(R.layout.activity_testmode);
        Tool.InitStatus(TestMode.this);
        // GetID must run before InitView, which dereferences the view fields it fills.
        GetID();
        InitView();
    }
    void GetID(){
        iv_testmode_back=(ImageButton)findViewById(R.id.iv_testmode_back);
        bt_testmode_starttest=(Button)findViewById(R.id.bt_testmode_starttest);
        cb_testmode1=(CheckBox)findViewById(R.id.cb_testmode1);
        cb_testmode2=(CheckBox)findViewById(R.id.cb_testmode2);
        cb_testmode3=(CheckBox)findViewById(R.id.cb_testmode3);
    }
    void InitView(){
        iv_testmode_back.setOnClickListener(this);
        bt_testmode_starttest.setOnClickListener(this);
        testmodech=dataSaveAndGet.GetintData("CiroShock","TestModeChannelSelect",7);
        // A stored mask of 0 is replaced by 7 and written back. Unchecking every box still saves
        // 0, but the next time the screen opens all three boxes come back checked.
        if(testmodech==0){testmodech=7;dataSaveAndGet.SaveintData("CiroShock","TestModeChannelSelect",7);}
        // Example: a mask of 5 (binary 101) checks boxes 1 and 3 and leaves box 2 unchecked.
        if((testmodech & 1)==1)cb_testmode1.setChecked(true);else cb_testmode1.setChecked(false);
        if((testmodech & 2)==2)cb_testmode2.setChecked(true);else cb_testmode2.setChecked(false);
        if((testmodech & 4)==4)cb_testmode3.setChecked(true);else cb_testmode3.setChecked(false);
        SetButtonState();
        cb_testmode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             if(cb_testmode1.isChecked()==false) {
                // 0xfe clears bit 0 and keeps bits 1 and 2, so 7 becomes 6.
                testmodech &= 0xfe;
            }
            else {
                testmodech|=0x01;
            }
                // The mask is saved on every click so the selection survives to the next visit,
                // and SetButtonState disables Start once the last box is unchecked.
                dataSaveAndGet.SaveintData("CiroShock","TestModeChannelSelect",testmodech);
                SetButtonState();
            }
        });
        cb_testmode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             if(cb_testmode2.isChecked()==false) {
                testmodech &= 0xfd;
            }
            else {
                testmodech|=0x02;
            }
                dataSaveAndGet.SaveintData("CiroShock","TestModeChannelSelect",testmodech);
                SetButtonState();
            }
        });
        cb_testmode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if(cb_testmode3.isChecked()==false) {
                testmodech &= 0xfb;
            }
            else {
                testmodech|=0x04;
            }
                dataSaveAndGet.SaveintData("CiroShock","TestModeChannelSelect",testmodech);
                SetButtonState();
            }
        });
    }
    void SetButtonState(){
        // Start is enabled only when mainapp reports a channel number of 4 and at least one
        // channel bit is set.
        if(mainapp.getChannelnumber()==4&&testmodech!=0){
            bt_testmode_starttest.setEnabled(true);
        }
        else bt_testmode_starttest.setEnabled(false);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_testmode_back){
            TestMode.this.finish();
        }
        else if(v.getId()==R.id.bt_testmode_starttest){
            // The connection is checked again at click time, because an enabled Start button does
            // not mean data can still be sent.
            if(mainapp.iscantranslatedata()){
                Intent intentstart = new Intent(TestMode.this, TestModeStart.class);
                TestMode.this.startActivity(intentstart);
                }
            else {
                OpenTipDialog("Bluetooth is disconnected");
            }
        }
    }
    /**
     * The dialog is sized from dimension resources, its x and y offsets are set to 0 and the
     * background is dimmed only slightly. The empty back listener means the dialog just dismisses
     * itself.
     */
    void OpenTipDialog(String info)    {
        final TestModeErrorDialog tipdialog=new TestModeErrorDialog(this, info);
        WindowManager.LayoutParams dialogParams = tipdialog.getWindow().getAttributes();
        dialogParams.width = (int) getResources().getDimension(R.dimen.h280dp);
        dialogParams.height = (int) getResources().getDimension(R.dimen.h180dp);
        dialogParams.x = 0;
        dialogParams.y = 0;
        dialogParams.dimAmount = 0.1f;
        tipdialog.SetOnDialogBackListenter(new TestModeErrorDialog.OnDialogBackListenter() {
            @Override
            public void OnDialogBack() {
            }
        });
        // The edited layout params take effect only once they are set back on the dialog's window.
        tipdialog.getWindow().setAttributes(dialogParams);
        tipdialog.setCanceledOnTouchOutside(true);
        tipdialog.show();
    }
    @Override
    protected void onDestroy() {
        // The app-wide test-mode flag is cleared however the screen ends, whether through the back
        // icon or when the system destroys it.
        mainapp.isintestmode=false;
        super.onDestroy();
    }
}
