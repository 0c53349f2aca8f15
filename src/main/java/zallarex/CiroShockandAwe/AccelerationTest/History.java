/*
 * Shows the saved acceleration-test history as a list read from a text file, and lets the user
 * open one record's results or delete several records. onCreate must run GetID before Init and
 * inithistorylist before DisplayHistoryInfo, because the later steps use the views and the adapter
 * the earlier ones set up. HistoryData is the same list object the adapter draws from, and the
 * isChecked flag on each HistoryInfo is the whole selection state. A long press enters edit mode.
 * A confirmed delete rewrites the file with only the unchecked records, then a background thread
 * posts message 1 so MyHandler reloads the list on the main thread.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.Music.YesNoDialog;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class History extends Activity implements View.OnClickListener{
	myaplication mainapp=myaplication.getInstance();
	private ImageButton bt_speedhistorycancel=null;
	private ImageButton bt_speedhistoryremove=null;
	private CheckBox cb_speedhistorycheckbox=null;
	private ListView lv_speedhistorylist=null;
	private TextView tv_nohistory=null;
	/**
	 * Handed to the adapter by reference, so GetHistoryInfo refills this same instance instead of
	 * replacing it.
	 */
	public List<HistoryInfo> HistoryData=new ArrayList<HistoryInfo>();
	private HistoryListAdapter c2HistoryListAdapter;
	/**
	 * Decides what the cancel button does: leave the screen when false, or end selection when
	 * true.
	 */
	private boolean EditMode=false;
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * runs its messages there.
	 */
	private MyHandler handler=new MyHandler();

	private class MyHandler extends Handler{
		public void handleMessage(Message msg){
			if(msg.what==1){
				// Stays in edit mode after a delete; only the "1" message is handled. The list is
				// reloaded here, on the main thread, where the adapter reads it.
				GetHistoryInfo();
				c2HistoryListAdapter.refresh(HistoryData, true);
				bt_speedhistoryremove.setImageResource(R.drawable.delete2gray);
				cb_speedhistorycheckbox.setChecked(false);
				if(HistoryData.size()>0){
					tv_nohistory.setVisibility(View.INVISIBLE);
				}
				else{
					tv_nohistory.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_speed_history);
		GetID();
		Init();
		inithistorylist();
		DisplayHistoryInfo();
	}
	
	void GetID()
	{
		bt_speedhistorycancel=(ImageButton) findViewById(R.id.bt_speedhistorycancel);
		bt_speedhistoryremove=(ImageButton) findViewById(R.id.bt_speedhistoryremove);
		cb_speedhistorycheckbox=(CheckBox) findViewById(R.id.cb_speedhistorycheckbox);
		lv_speedhistorylist=(ListView) findViewById(R.id.lv_speedhistorylist);
		tv_nohistory=(TextView) findViewById(R.id.tv_nohistory);
	}
	
	void Init()
	{
		bt_speedhistorycancel.setOnClickListener(this);
		bt_speedhistoryremove.setOnClickListener(this);
		cb_speedhistorycheckbox.setOnClickListener(this);
	}

	/**
	 * Loads the file and shows the rows without checkboxes; the empty-history label is shown only
	 * when no valid record was parsed.
	 */
	void DisplayHistoryInfo()
	{
		GetHistoryInfo();
		c2HistoryListAdapter.refresh(HistoryData, false);
		if(HistoryData.size()>0){
			tv_nohistory.setVisibility(View.INVISIBLE);
		}
		else{
			tv_nohistory.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the list before binding it to a new adapter, so the ListView starts empty until
	 * DisplayHistoryInfo fills it.
	 */
	private void inithistorylist()
	{
		HistoryData.clear();
		c2HistoryListAdapter=new HistoryListAdapter(this, HistoryData, R.layout.activity_speedhistorylist_item, new HistoryListAdapter.SelectChangeListenter()
		{
			// Runs after every row checkbox toggle, keeping the delete button and the header
			// checkbox in step with the flags. With 3 records and 2 checked, delete is enabled and
			// the header is unchecked; when all 3 are checked, the header is checked.
			public void OnSelectChange() {
				int n=GetSelectedNumber();
				if(n>0){
					bt_speedhistoryremove.setEnabled(true);
					bt_speedhistoryremove.setImageResource(R.drawable.delete2);
				}
				else{
					bt_speedhistoryremove.setEnabled(false);
					bt_speedhistoryremove.setImageResource(R.drawable.delete2gray);
				}
				if(n!=HistoryData.size()){
					cb_speedhistorycheckbox.setChecked(false);
				}
				else{
					cb_speedhistorycheckbox.setChecked(true);
				}
			}
		});
		
		lv_speedhistorylist.setAdapter(c2HistoryListAdapter);
		
		lv_speedhistorylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click that opens results
				// does not also fire.
				Edit(position);
				return true;
			}
		});
		
		lv_speedhistorylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the stored values of the tapped record with ishistory set to true, so the
				// result screen gets them as extras instead of a new measurement.
				OpenResults(HistoryData.get(position).getspeedmode(),
						HistoryData.get(position).getdistancemode(),
						HistoryData.get(position).gettospeedtime(),
						HistoryData.get(position).gettodistancetime(),
						HistoryData.get(position).getthetopspeed(),
						true,HistoryData.get(position).getspeedunits());
			}
		});
	}
	
	void OpenResults(int speedmode,int distancemode,float tospeedtime,float todistancetime,int topspeed,
			boolean ishistory,int speedunits)
	{
		Intent intent=new Intent(this,SpeedResult.class);
		intent.putExtra("speedmode", speedmode);
		intent.putExtra("distancemode", distancemode);		
		intent.putExtra("tospeedtime", tospeedtime);		
		intent.putExtra("todistancetime", todistancetime);
		intent.putExtra("topspeed", topspeed);
		intent.putExtra("ishistory", ishistory);
		intent.putExtra("speedunits", speedunits);
		startActivity(intent);
	}
	
	int GetSelectedNumber()
	{
		int count=0;
		for(int i=0;i<HistoryData.size();i++){
			if(HistoryData.get(i).getisChecked()){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Enters edit mode with only the long-pressed row checked, so the delete button starts
	 * enabled.
	 */
	void Edit(int index)
	{
		for(int i=0;i<HistoryData.size();i++){
			if(i==index){
				HistoryData.get(i).setisChecked(true);
			}
			else{
				HistoryData.get(i).setisChecked(false);
			}
		}
		c2HistoryListAdapter.refresh(HistoryData, true);
		bt_speedhistoryremove.setVisibility(View.VISIBLE);
		cb_speedhistorycheckbox.setVisibility(View.VISIBLE);
		bt_speedhistoryremove.setImageResource(R.drawable.delete2);
		EditMode=true;
	}
	
	/**
	 * Clears every flag before redrawing, so entering edit mode again does not bring back an old
	 * selection.
	 */
	void EndEdit()
	{
		bt_speedhistoryremove.setVisibility(View.INVISIBLE);
		cb_speedhistorycheckbox.setVisibility(View.INVISIBLE);
		bt_speedhistoryremove.setImageResource(R.drawable.delete2gray);
		for(int i=0;i<HistoryData.size();i++){
			HistoryData.get(i).setisChecked(false);
		}
		c2HistoryListAdapter.refresh(HistoryData, false);
		EditMode=false;
	}
	
	void SelectAll()
	{
		for(int i=0;i<HistoryData.size();i++){
			HistoryData.get(i).setisChecked(true);
		}
		c2HistoryListAdapter.refresh(HistoryData, true);
	}
	
	void CancelSelectAll()
	{
		for(int i=0;i<HistoryData.size();i++){
			HistoryData.get(i).setisChecked(false);
		}
		c2HistoryListAdapter.refresh(HistoryData, true);
	}
	
	/**
	 * Sizes the dialog from the screen width after show(): on a 1080-pixel-wide screen, width is
	 * (int)(1080*0.7)=756 and height is (int)(756*0.55)=415. Only a "yes" answer (flag true) calls
	 * RemoveSelected.
	 */
	void OpenYesNoDialog(String text,String info,String button1text,String button2text)
	{
		YesNoDialog c2YesNoDialog=new YesNoDialog(History.this,text,info,button1text,button2text);		
	    Window window=c2YesNoDialog.getWindow();
	    c2YesNoDialog.show();
	    WindowManager.LayoutParams params=window.getAttributes();      
	    params.width=(int) (mainapp.getScreenwidth()*0.7f);
	    params.height=(int) (mainapp.getScreenwidth()*0.7f*0.55f);     
	    params.x=0;
	    params.y=0;
	    c2YesNoDialog.getWindow().setAttributes(params);
	    c2YesNoDialog.SetOnYesNoDialogSelectResultBackListenter(new YesNoDialog.OnYesNoDialogSelectResultBackListenter()
	    {
			public void OnSelectItemBack(boolean flag) {
				if(flag)
				  RemoveSelected();
			}
	    });
	}

	/**
	 * Rebuilds the file text from the records that are not checked, in the same "&" and "§" layout
	 * GetHistoryInfo parses. If A and C are kept out of A, B, C, the text is "A&...§C&...", with
	 * no separator before the first record. If every record is checked, the file is overwritten
	 * with an empty string, and the reload then shows the no-history label. If the write fails,
	 * the error is only printed, and the reload shows whatever the file still holds.
	 */
	void RemoveSelected()
	{
		String s="";
		for(int i=0;i<HistoryData.size();i++){
			if(!HistoryData.get(i).getisChecked()){
				String record=HistoryData.get(i).getname()+"&"+HistoryData.get(i).getspeedmode()
						+"&"+HistoryData.get(i).getdistancemode()+"&"+HistoryData.get(i).gettospeedtime()
						+"&"+HistoryData.get(i).gettodistancetime()+"&"+HistoryData.get(i).getthetopspeed()
						+"&"+HistoryData.get(i).getspeedunits();
				if(s.equals("")){
					s=s+record;
				}
				else{
					s=s+"§"+record;
				}
			}
		}
		try {
			FileTool.DataWriteString_overwrite(FileTool.SpeedHistoryPath(this), s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable()
		{
			public void run() {
				try {
					// Waits 200 ms after the write, then asks the handler to reload and redraw on
					// the main thread.
					Thread.sleep(200);
					handler.sendEmptyMessage(1);//refresh list
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Rebuilds HistoryData from scratch. A record that does not split into exactly seven fields is
	 * skipped, and every loaded record starts unchecked.
	 */
	void GetHistoryInfo()
	{
		String s=GetHistoryString();//"name&speedmode&distancemode&tospeedtime&todistancetime&topspeed&speedunits§..."
		HistoryData.clear();
		if(!s.equals("")){
			String[] records=s.split("§");
			for(int i=0;i<records.length;i++){
				String[] fields=records[i].split("&");
				if(fields.length==7){
					HistoryInfo c2HistoryInfo=new HistoryInfo();
					c2HistoryInfo.setname(fields[0]);
					c2HistoryInfo.setspeedmode(Integer.parseInt(fields[1]));
					c2HistoryInfo.setdistancemode(Integer.parseInt(fields[2]));
					c2HistoryInfo.settospeedtime(Float.parseFloat(fields[3]));
					c2HistoryInfo.settodistancetime(Float.parseFloat(fields[4]));
					c2HistoryInfo.setthetopspeed(Integer.parseInt(fields[5]));
					c2HistoryInfo.setisChecked(false);
					c2HistoryInfo.setspeedunits(Integer.parseInt(fields[6]));
					HistoryData.add(c2HistoryInfo);
				}
			}
		}
	}
	
	/**
	 * Returns an empty string when the file does not exist or cannot be read, which GetHistoryInfo
	 * treats as no history.
	 */
	String GetHistoryString()
	{
		String s="";
		String path=FileTool.SpeedHistoryPath(this);
		if(FileTool.FileExists(path)){
			try {
				s=FileTool.DataReadString(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}

	@Override
	public void onClick(View v) {
		// In edit mode the cancel button only leaves selection; a second press then closes the
		// screen.
		if(v.getId()==R.id.bt_speedhistorycancel){
			if(!EditMode){
				finish();
			}
			else{
				EndEdit();
			}
		}
		else if(v.getId()==R.id.bt_speedhistoryremove){
			OpenYesNoDialog("Delete", "Do you want to delete it?", "YES", "NO");
		}
		else if(v.getId()==R.id.cb_speedhistorycheckbox){
			// By the time onClick fires, the checkbox has already toggled, so isChecked reads the
			// new state the user chose.
			if(cb_speedhistorycheckbox.isChecked()){
				SelectAll();
			}
			else{
				CancelSelectAll();
			}
		}
	}
}
