/*
 * Lets the user save the ColorData string given at construction into the group directory, either
 * as a new file or over an existing one. The list shows every file there by name, minus its last
 * four characters, followed by a final "New" entry. Choosing New asks for a name through
 * FileNameDialog and writes name.bin; choosing an existing name asks for confirmation and writes
 * to that file. After a successful write the chosen name goes to the listener and the dialog
 * closes.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallarex.CiroShockandAwe.FileNameDialog;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

/*保存数据对话框*/
public class GroubSaveDialog extends Dialog implements AdapterView.OnItemClickListener{

	private ArrayAdapter<String> adapter;
	private ListView the_lvsave;
    
	/**
	 * Set through setOnSaveDialogBackLiListenter; while it is null a write still happens but the
	 * dialog is not closed.
	 */
	OnSaveDialogBackLiListenter mListenter;
	
    //String 点了的是那一项目名字
    public interface OnSaveDialogBackLiListenter {
		
		void OnSaveDialogBack(String name);
	 }
    
    public void setOnSaveDialogBackLiListenter(OnSaveDialogBackLiListenter Listenter){
		mListenter=Listenter; 
	}
	
    myaplication mainapp=myaplication.getInstance();
    
    /**
     * Backs the adapter; the "New" entry is added last, after the file entries, both here and
     * after a save.
     */
    List<Map<String, Object>> listsave=new ArrayList<Map<String, Object>>();
    
    
    Context context;
    /**
     * Data written to the file; fixed for the life of this dialog.
     */
    private String ColorData;
    public GroubSaveDialog(Context context,String ColorData) {
         super(context);
         this.context=context;
         this.ColorData=ColorData;
         init();
    }
    
    private void init() {
    	   //启用自定义布局
     	getWindow().setFormat(PixelFormat.RGBA_8888);
     	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate一个View
        View view=inflater.inflate(R.layout.savedialoglayout, null);
        //设置对话框显示
        this.setContentView(view);
        this.setTitle("Save");
        
       
        
        
        /*一下是小页面内部控件的具体操作*/
        the_lvsave=(ListView) findViewById(R.id.lvsave);
        
      //把所有项目放到List里面
  		File file=new File(FileTool.DirPathGroubPath(getContext()));
  		File[] tempList = file.listFiles();
  		// When listFiles returns null, only the New entry is shown.
  		if(tempList!=null) {
  		for(File f:tempList) {
  				//把项目都添加到列表里面去
  				Map<String, Object> listItem=new HashMap<String, Object>();
  				listItem.put("icon", R.drawable.long2);
  				String name=f.getName().substring(0, f.getName().length()-4);
  				listItem.put("name", name);
  				listsave.add(listItem);
  			}
  		}
  		
  		//最后添加一个 new 添加按钮
	    Map<String, Object> listItemsave=new HashMap<String, Object>();
   		listItemsave.put("icon", R.drawable.long3);
   		listItemsave.put("name", "New");
   		listsave.add(listItemsave);
   		SimpleAdapter adaptersave=new SimpleAdapter(getContext(),listsave,R.layout.savedialogitem,
   				new String[]{"icon","name"}, new int[]{R.id.ivitem,R.id.tvitem});
   		the_lvsave.setAdapter(adaptersave);
    
    	
        the_lvsave.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position2, long arg3) {
		
    	// Rows are told apart by their shown name rather than by index.
    	if(listsave.get(position2).get("name").equals("New"))
    	{
    		
    		String filename="Please enter to save the file name";
			String data="";
			FileNameDialog filenamedialog=new FileNameDialog(context,filename,data,"Ok","Cancel");
			filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter() {
				
				@Override
				public void OnSelectItemBack(final String data) {
					//把内容存入
					String filename=FileTool.DirPathGroubPath(getContext())+"/"+data+".bin";
					
					try {
						// A failed write is logged and this dialog stays open; the refresh and the
						// callback below run only after a write.
						FileTool.DataWriteString_overwrite(filename,ColorData);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					
					//刷新
					//把所有项目放到List里面
					listsave.clear();
					
		      		// The list is rebuilt before the callback, so the new file is listed if the
		      		// dialog stays open for lack of a listener.
		      		File file=new File(FileTool.DirPathGroubPath(getContext()));
		      		File[] tempList = file.listFiles();
		      		if(tempList!=null) {
		      		for(File f:tempList) {
		      				//把项目都添加到列表里面去
		      				Map<String, Object> listItem=new HashMap<String, Object>();
		      				listItem.put("icon", R.drawable.long2);
		      				String name=f.getName().substring(0, f.getName().length()-4);
		      				listItem.put("name", name);
		      				listsave.add(listItem);
		      			}
		      		}
		      		
		      		//最后添加一个 new 添加按钮
		      		Map<String, Object> listItemsave=new HashMap<String, Object>();
			   		listItemsave.put("icon", R.drawable.long3);
			   		listItemsave.put("name", "New");
			   		listsave.add(listItemsave);
			   		SimpleAdapter adaptersave=new SimpleAdapter(getContext(),listsave,R.layout.savedialogitem,
			   				new String[]{"icon","name"}, new int[]{R.id.ivitem,R.id.tvitem});
			   		the_lvsave.setAdapter(adaptersave);
			   		
			   	//关闭对话框
			        if(mListenter!=null){
			        	// The listener gets the name as typed, without .bin.
			        	mListenter.OnSaveDialogBack(data);
						GroubSaveDialog.this.dismiss();
					}	
				}
			});
			WindowManager.LayoutParams lp = filenamedialog.getWindow().getAttributes();
	        //如果设置宽度不能超过屏幕宽度
	        lp.width = (int) (mainapp.getScreenwidth()*0.7);
	        lp.height=(int) (mainapp.getScreenheight()*0.22);
	        filenamedialog.getWindow().setAttributes(lp);
            
        	filenamedialog.show();
        	
    		
        }else//提示覆盖
        {
        	
        	
        	AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        	builder.setTitle("Warning");
        	builder.setMessage("Do you want to cover?");
    	 	builder.setIcon(R.drawable.ic_launcher);
    	 	// NO has no action; the alert closes and this dialog stays open with nothing written.
    	 	builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    			}
    		});
    	 	builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    			//覆盖
    				
    				String filename=FileTool.DirPathGroubPath(getContext())+"/"+listsave.get(position2).get("name")+".bin";
    				
					// Writes ColorData to the confirmed row's file, whose path is built from its
					// shown name plus .bin.
					try {
						FileTool.DataWriteString_overwrite(filename,ColorData);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					
					//关闭对话框
			        if(mListenter!=null){
			        	// Unlike the New path, the list is not rebuilt here, since the set of
			        	// names has not changed.
			        	mListenter.OnSaveDialogBack(listsave.get(position2).get("name").toString());
						GroubSaveDialog.this.dismiss();
					}	
    			}
    		});
    	 	
    	 	builder.show();
        	
        }
    }
	
	
	
}
