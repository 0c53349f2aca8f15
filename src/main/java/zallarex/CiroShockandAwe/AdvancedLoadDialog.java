/*
 * Lists the files in the advanced-colors directory and lets the user load, rename or delete one.
 * Each name is shown without its last four characters, the .bin extension that rename and delete
 * add back. A tap hands that name to the listener and closes the dialog. A long press records the
 * row and opens an action menu whose result, delivered to OnSelectItemBack, triggers a rename or a
 * delete, after which the list is rebuilt from disk.
 */
package zallarex.CiroShockandAwe;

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

public class AdvancedLoadDialog extends Dialog implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,MyAdvancedPopDialog.OnSelectItemBackListenter{
	private ListView the_lvload;
	private EditText the_etrename2;
	/**
	 * Holds one map per file with the keys icon and name; ListView positions index straight into
	 * this list.
	 */
	List<Map<String, Object>> listLoad = new ArrayList<Map<String, Object>>();
	private ArrayAdapter<String> adapter;
	public int screenwidth = 0, screenheight = 0;
	private OnAdvancedLoadListenter monAdvancedLoadListenter;
	myaplication mainapp;
	Context context;
	/**
	 * Row of the latest long press, kept so the later menu callback knows which file to act on.
	 */
	private int position = 0;
	public AdvancedLoadDialog(Context context) {
		super(context);
		mainapp=myaplication.getInstance();
		screenwidth = mainapp.getScreenwidth();
		screenheight = mainapp.getScreenheight();
		this.context=context;
		init();
	}
	public void setOnAdvancedColorLoadListenter(OnAdvancedLoadListenter monAdvancedLoadListenter){
		this.monAdvancedLoadListenter = monAdvancedLoadListenter;
	}
	private void init() {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.advancedloaddialoglayout, null);// 为这个dialog设置布局
		setContentView(view);

	    setTitle("Color Files");

		the_lvload=(ListView) findViewById(R.id.lvload);
		// listFiles returns null if the directory cannot be read, and then no adapter is set and
		// the list stays blank; the order of rows is whatever listFiles returns, which is not
		// sorted.
		File[] the_filelist= new File(FileTool.DirPathadvancedPath(getContext())).listFiles();//listFiles()获取该目录下的文件夹及文件
		Map<String, Object> map;
		if(the_filelist!=null){
			for (File e : the_filelist) {
				map = new HashMap<String, Object>();
				map.put("icon", R.drawable.long2);
				// Drops the last four characters, so preset1.bin (11 characters) becomes preset1.
				// A name shorter than four characters throws StringIndexOutOfBoundsException.
				map.put("name", e.getName().substring(0, e.getName().length()-4));
				listLoad.add(map);
			}
			SimpleAdapter adapter=new SimpleAdapter(getContext(), listLoad,R.layout.savedialogitem, new String[] {"icon","name"}, new int[] {R.id.ivitem,R.id.tvitem });
			the_lvload.setAdapter(adapter);
		}
		the_lvload.setOnItemLongClickListener(this);
		the_lvload.setOnItemClickListener(this);

	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
	                               final View view, int position, long id) {
		MyAdvancedPopDialog pop = new MyAdvancedPopDialog(getContext());
		pop.show();
		WindowManager.LayoutParams attributes = pop.getWindow().getAttributes();
		// The menu is half the screen width, and a dimAmount of 0 keeps the list behind it
		// undimmed.
		attributes.width = (int) (screenwidth * 0.5);
		attributes.dimAmount = 0.0F;
		pop.getWindow().setAttributes(attributes);
		pop.SetOnSelectItemBackListenteradvanced(this);
		this.position=position;
		// Returning true consumes the long press, so onItemClick does not also load the file.
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// Without a listener, a tap does nothing and the dialog stays open.
		if(monAdvancedLoadListenter!=null){
			monAdvancedLoadListenter.OnAdvancedColorLoad(listLoad.get(position).get("name").toString());
			this.dismiss();
		}
	}

	public interface OnAdvancedLoadListenter{
		public void OnAdvancedColorLoad(String strname);
	}

	@Override
	public void OnSelectItemBack(int result) {
		// Result 0 starts a rename; any other value deletes the file at the stored position.
		if(result==0){
			FileNameDialog filenamedialog = new FileNameDialog(context,"Please enter to the new file name","" + listLoad.get(position).get("name"),"Ok","Cancel");
			filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter() {
				@Override
				public void OnSelectItemBack(String strname) {
					File file1=new File(FileTool.DirPathadvancedPath(getContext())+"/"+ listLoad.get(position).get("name")+".bin");
					File file2=new File(FileTool.DirPathadvancedPath(getContext())+"/"+strname+".bin");
					// An existing file of that name is not replaced.
					if(!file2.exists())file1.renameTo(file2);
					// The list is reloaded from disk whether or not the rename happened, and a
					// fresh adapter replaces the old one.
					listLoad.clear();
					File[] the_filelist= new File(FileTool.DirPathadvancedPath(getContext())).listFiles();//listFiles()获取该目录下的文件夹及文件
					Map<String, Object> map;
					if(the_filelist!=null){
						for (File e : the_filelist) {
							map = new HashMap<String, Object>();
							map.put("icon", R.drawable.long2);
							map.put("name", e.getName().substring(0, e.getName().length()-4));
							listLoad.add(map);
						}
					}
					SimpleAdapter adapter=new SimpleAdapter(getContext(), listLoad,R.layout.savedialogitem, new String[] {"icon","name"}, new int[] {R.id.ivitem,R.id.tvitem });
					the_lvload.setAdapter(adapter);
				}
			});
			WindowManager.LayoutParams attributes = filenamedialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.7);
			attributes.height = (int) (screenheight * 0.22);
			filenamedialog.getWindow().setAttributes(attributes);
			filenamedialog.show();
		}else{
			File file=new File(FileTool.DirPathadvancedPath(getContext())+"/"+ listLoad.get(position).get("name")+".bin");
			file.delete();
			// Reloading from the directory makes the list show exactly the files that remain.
			listLoad.clear();
			File[] the_filelist= new File(FileTool.DirPathadvancedPath(getContext())).listFiles();//listFiles()获取该目录下的文件夹及文件
			Map<String, Object> map;
			if(the_filelist!=null){
				for (File e : the_filelist) {
					map = new HashMap<String, Object>();
					map.put("icon", R.drawable.long2);
					map.put("name", e.getName().substring(0, e.getName().length()-4));
					listLoad.add(map);
				}
			}
			SimpleAdapter	adapter2=new SimpleAdapter(getContext(), listLoad,R.layout.savedialogitem, new String[] {"icon","name"}, new int[] {R.id.ivitem,R.id.tvitem });
			the_lvload.setAdapter(adapter2);
		}
	}
}
