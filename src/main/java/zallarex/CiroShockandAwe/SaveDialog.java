/*
 * Lets the user save the byte array given at construction, either into a new file or over an
 * existing one. The directory comes from FileTool.DirPathadvancedPath. The list shows one row per
 * file in that directory, followed by a final "New" row. "New" opens a FileNameDialog, writes
 * <dir>/<name>.bin, rebuilds the list from disk, and then reports true and dismisses. Any other
 * row asks for confirmation and then overwrites that file. A failed write is only logged and
 * leaves this dialog open. The report and dismissal happen only when a listener is set.
 */
package zallarex.CiroShockandAwe;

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

public class SaveDialog extends Dialog implements AdapterView.OnItemClickListener {
    myaplication mainapp=myaplication.getInstance();
    /**
     * Each entry maps "icon" and "name", the keys the SimpleAdapter binds to the row's image and
     * text views.
     */
    List<Map<String,Object>> listsave = new ArrayList<Map<String,Object>>();
    Context context;
    private ListView the_lvsave;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the caller's array; it is written out as it is at the moment of saving.
     */
    private byte[] ColorData;
 OnSaveDialogBackLiListenter mListenter;
    public SaveDialog(Context context, byte[] colordata) {
        super(context);
       this.context=context;
        ColorData=colordata;
        init();
    }
    public  void setOnSaveDialogBackLiListenter(OnSaveDialogBackLiListenter Listenter){
        mListenter=Listenter;
    }
    private void init() {
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View drawView = inflater.inflate(R.layout.savedialoglayout, null);
        setContentView(drawView);
        this.setTitle("Save Color");
        the_lvsave = (ListView) findViewById(R.id.lvsave);
        // listFiles returns null when the directory is missing or cannot be read, and then only
        // the "New" row is listed.
        File[] files = new File(FileTool.DirPathadvancedPath(getContext())).listFiles();

        if(files!=null){
            for (File f : files) {
                Map<String,Object> listItem=new HashMap<String, Object>();
                listItem.put("icon",R.drawable.long2);
                // Drops the last four characters, so "red.bin" is listed as "red". Every file in
                // the directory is listed, whatever its extension.
                listItem.put("name",f.getName().substring(0, f.getName().length() - 4));
                listsave.add(listItem);
            }
        }

        // Appended after the files, so "New" is always the last row.
        Map<String,Object> listItem=new HashMap<String, Object>();
        listItem.put("icon",R.drawable.long3);
        listItem.put("name","New");
        listsave.add(listItem);
        SimpleAdapter mSimpleAdapter=new SimpleAdapter(getContext(),listsave, R.layout.savedialogitem, new String[]{"icon","name"}, new int[]{R.id.ivitem, R.id.tvitem});
        the_lvsave.setAdapter(mSimpleAdapter);
        the_lvsave.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The new-file row is recognised by its name alone, so a file listed as "New" also takes
        // this branch.
        if(listsave.get(position).get("name").equals("New")){
            FileNameDialog filenamedialog = new FileNameDialog(context, "Please enter to save the file name","", "Ok", "Cancel");
            filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter(){
                @Override
                public void OnSelectItemBack(String name) {
                    // For example, the name "blue" gives <dir>/blue.bin.
                    String str = FileTool.DirPathadvancedPath(getContext()) + "/" + name + ".bin";
                    try {
                        // A failed write is logged and this dialog stays open; the list rebuild
                        // and the true callback below run only after a write.
                        FileTool.DataWrite(str, ColorData, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    //修改列表
                    listsave.clear();
                    File[] files = new File(FileTool.DirPathadvancedPath(getContext())).listFiles();
                    if(files!=null){
                        for (File f : files) {
                            Map<String,Object> listItem=new HashMap<String, Object>();
                            listItem.put("icon",R.drawable.long2);
                            listItem.put("name",f.getName().substring(0, f.getName().length() - 4));
                            listsave.add(listItem);
                        }
                    }
                    Map<String,Object> listItem=new HashMap<String, Object>();
                    listItem.put("icon",R.drawable.long3);
                    listItem.put("name","New");
                    listsave.add(listItem);
                    SimpleAdapter   mSimpleAdapter=new SimpleAdapter(getContext(),listsave, R.layout.savedialogitem, new String[]{"icon","name"}, new int[]{R.id.ivitem, R.id.tvitem});
                    the_lvsave.setAdapter(mSimpleAdapter);
                    // Without a listener the file is still written and the list refreshed, but the
                    // dialog stays open.
                    if(mListenter!=null){
                        mListenter.OnSaveDialogBack(true);
                        SaveDialog.this.dismiss();
                    }
                }
            });
            // The name dialog is sized to 70% of the stored screen width and 22% of the stored
            // screen height before it is shown.
            WindowManager.LayoutParams params = filenamedialog.getWindow().getAttributes();
            params.width=(int)(mainapp.getScreenwidth()*0.7);
            params.height=(int)(mainapp.getScreenheight()*0.22);
            filenamedialog.getWindow().setAttributes(params);
          filenamedialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle("Warning");
            builder.setMessage("Do you want to cover?");
            //设置图标，图标id即可
            builder.setIcon(R.drawable.ic_launcher);
            // AlertDialog closes itself on any button press, so "NO" just returns to this list
            // without writing.
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilds the path from the row's listed name plus ".bin", so "red" writes to
                    // <dir>/red.bin.
                    String str = FileTool.DirPathadvancedPath(getContext()) + "/" + listsave.get(position).get("name") + ".bin";
                    try {
                        FileTool.DataWrite(str, ColorData, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    if(mListenter!=null){
                        mListenter.OnSaveDialogBack(true);
                        SaveDialog.this.dismiss();
                    }
                }
            });

            builder.show();
        }
    }
    public interface OnSaveDialogBackLiListenter{
        void OnSaveDialogBack(Boolean isSave);
    }
}
