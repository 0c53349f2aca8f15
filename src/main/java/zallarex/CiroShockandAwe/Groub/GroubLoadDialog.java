/*
 * Lists the saved group files and lets the user pick, rename or delete one. Each file in the group
 * directory is shown by its name without the last four characters, which the code treats as the
 * .bin extension when it rebuilds paths. A tap reports the chosen name to the listener and closes;
 * a long press opens MyAdvancedPopDialog, whose answer comes back to OnSelectItemBack. That method
 * renames or deletes the item whose index the long press stored in position, then rebuilds the
 * list from disk.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallarex.CiroShockandAwe.FileNameDialog;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.MyAdvancedPopDialog;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

/*载入数据对话框*/
public class GroubLoadDialog extends Dialog implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,MyAdvancedPopDialog.OnSelectItemBackListenter{

	private OnGroubLoadListenter mOnGroubLoadListenter;
    private EditText the_etrename2;	
    private ArrayAdapter<String> adapter;
    private ListView the_lvload;
    
    
    /**
     * Backs the adapter; each entry maps "icon" and "name" to the row's image and text views, and
     * the list is cleared and refilled after every rename or delete.
     */
    List<Map<String, Object>> listLoad=new ArrayList<Map<String, Object>>();
    
    
    Context context;
    myaplication mainapp;
	 //分辨率
    
    public  int screenwidth=0;
    public  int screenheight=0;
    /**
     * Index of the last long-pressed item, written in onItemLongClick and read later in
     * OnSelectItemBack.
     */
    private int position=0;
	 
	public interface OnGroubLoadListenter {
		
		/*返回选中的文件名*/
		void OnGroubColorLoad(String filename);
	 }
	 
	 public void setOnColorLoadListenter(OnGroubLoadListenter Listenter){
			mOnGroubLoadListenter=Listenter; 
		}
 
 
	   
         public GroubLoadDialog(Context context) {
         super(context);
         mainapp=myaplication.getInstance();
         // Screen size is read once here and reused to size the pop-up and the name dialog.
         screenwidth=mainapp.getScreenwidth();
         screenheight=mainapp.getScreenheight();
         this.context=context;
         init();
    }
    
         private void init() {
    	   //启用自定义布局
     	 getWindow().setFormat(PixelFormat.RGBA_8888);
     	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate一个View
        View view=inflater.inflate(R.layout.advancedloaddialoglayout, null);
        //设置对话框显示
        this.setContentView(view);
        this.setTitle("Groub Files");
        
       
        
        
        /*一下是小页面内部控件的具体操作*/
        the_lvload=(ListView) findViewById(R.id.lvload);
        
      //把所有项目放到List里面
      	File file=new File(FileTool.DirPathGroubPath(getContext()));
      	File[] tempList = file.listFiles();
      	// listFiles gives null when the directory cannot be read, and then no adapter is set and
      	// the list stays empty; entries appear in whatever order listFiles returns.
      	if(tempList!=null) {
      	for(File f:tempList) {
      			//把项目都添加到列表里面去
      			Map<String, Object> listItem=new HashMap<String, Object>();
      			listItem.put("icon", R.drawable.long2);
      			// E.g. "party.bin" is shown as "party".
      			String name=f.getName().substring(0, f.getName().length()-4);
      			listItem.put("name", name);
      			listLoad.add(listItem);
      		}
      		
      	SimpleAdapter adapterLoad=new SimpleAdapter(getContext(),listLoad,R.layout.savedialogitem,
      				new String[]{"icon","name"}, new int[]{R.id.ivitem,R.id.tvitem});
      		the_lvload.setAdapter(adapterLoad);
      	}
      		
      
        the_lvload.setOnItemLongClickListener(this);
        the_lvload.setOnItemClickListener(this);

    }

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		
		MyAdvancedPopDialog advancedpopDialog=new MyAdvancedPopDialog(getContext());
		advancedpopDialog.show();
		WindowManager.LayoutParams lp = advancedpopDialog.getWindow().getAttributes();
         // Half the screen width with no dimming behind, e.g. 540 on a 1080-wide screen.
         lp.width=(int) (screenwidth*0.5);
         lp.dimAmount = 0;
         advancedpopDialog.getWindow().setAttributes(lp);	        
         advancedpopDialog.SetOnSelectItemBackListenteradvanced(this);
         // Stored after the pop-up is shown; its answer arrives only after a later user choice, so
         // the index is in place by then.
         position=arg2;
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Without a listener a tap does nothing and the dialog stays open.
		if(mOnGroubLoadListenter!=null){
			mOnGroubLoadListenter.OnGroubColorLoad(listLoad.get(arg2).get("name").toString());
			this.dismiss();
		}
		
	}

	@Override
	public void OnSelectItemBack(int who) {
		// who 0 means rename; any other value deletes the item at position.
		if(who == 0)//重命名
        {
			String filename="Please enter to the new file name";
			String data=""+listLoad.get(position).get("name");
			FileNameDialog filenamedialog=new FileNameDialog(context,filename,data,"Ok","Cancel");
			filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter() {
				@Override
				public void OnSelectItemBack(String data) {
					// Both paths append .bin to the shown name, e.g. renaming "party" to "show"
					// moves party.bin to show.bin in the same directory.
					String oldfilename=FileTool.DirPathGroubPath(getContext())+"/"+listLoad.get(position).get("name")+".bin";
					File dir_file=new File(oldfilename);
					String newfilename=FileTool.DirPathGroubPath(getContext())+"/"+data+".bin";
					File dir_new=new File(newfilename);
					// An existing file of that name is not replaced. The renameTo result is
					// ignored; the list below is re-read from disk, so it shows what actually
					// happened.
					if(!dir_new.exists())dir_file.renameTo(dir_new);
					
					
					//刷新
					//把所有项目放到List里面
					listLoad.clear();
					
		      		File file=new File(FileTool.DirPathGroubPath(getContext()));
		      		File[] tempList = file.listFiles();
		      		if(tempList!=null) {
		      		for(File f:tempList) {
		      				//把项目都添加到列表里面去
		      				Map<String, Object> listItem=new HashMap<String, Object>();
		      				listItem.put("icon", R.drawable.long2);
		      				String name=f.getName().substring(0, f.getName().length()-4);
		      				listItem.put("name", name);
		      				listLoad.add(listItem);
		      			}
		      		}
		      		SimpleAdapter adapterLoad=new SimpleAdapter(getContext(),listLoad,R.layout.savedialogitem,
		      				new String[]{"icon","name"}, new int[]{R.id.ivitem,R.id.tvitem});
		      		the_lvload.setAdapter(adapterLoad);
				}
			});
			// The size is set before show, at 70% of screen width and 22% of height, e.g. 756 by
			// 422 on a 1080 by 1920 screen.
			WindowManager.LayoutParams lp = filenamedialog.getWindow().getAttributes();
	        //如果设置宽度不能超过屏幕宽度
	        lp.width = (int) (screenwidth*0.7);
	        lp.height=(int) (screenheight*0.22);
	        filenamedialog.getWindow().setAttributes(lp);
            
        	filenamedialog.show();
        }else//删除
        {
        	
        	File file=new File(FileTool.DirPathGroubPath(getContext())+"/"+listLoad.get(position).get("name")+".bin");	
        	// The boolean result of delete is not checked; the list rebuilt below shows whether
        	// the file is gone.
        	file.delete();
           //刷新
        	//把所有项目放到List里面
			listLoad.clear();
			
      		File file2=new File(FileTool.DirPathGroubPath(getContext()));
      		File[] tempList = file2.listFiles();
      		if(tempList!=null) {
      		for(File f:tempList) {
      				//把项目都添加到列表里面去
      				Map<String, Object> listItem=new HashMap<String, Object>();
      				listItem.put("icon", R.drawable.long2);
      				String name=f.getName().substring(0, f.getName().length()-4);
      				listItem.put("name", name);
      				listLoad.add(listItem);
      			}
      		}
      		SimpleAdapter adapterLoad=new SimpleAdapter(getContext(),listLoad,R.layout.savedialogitem,
      				new String[]{"icon","name"}, new int[]{R.id.ivitem,R.id.tvitem});
      		the_lvload.setAdapter(adapterLoad);

        }
	}
	
	
	
}
