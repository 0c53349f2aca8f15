/*
 * Lists saved color sets, one per file in the medium directory, and lets the user load, add,
 * rename, delete or edit them. The constructor reads the screen size from the application
 * singleton and resolves the directory. init then fills listLoad from a directory listing and
 * binds it through MyAdapter. A tap hands the set's name to the registered OnColorLoadListenter
 * and closes the dialog. The add button and the long-press menu open other dialogs whose callbacks
 * change files, clear listLoad, rebuild it from a fresh listing and set a new adapter.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义弹窗的Dialog
 */
public class LoadDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener
        , AdapterView.OnItemLongClickListener {

    private ListView the_lvload;

    public int screenwidth = 0;
    public int screenheight = 0;

    private Button the_ivadd = null;

    /**
     * Row last long-pressed. It is kept in a field because the menu and rename callbacks run later
     * and their own position parameter hides it, so they read LoadDialog.this.position.
     */
    private int position = 0;
    String mediumdirpath;

    /**
     * Each map holds one key, "name", which is the file name without its last four characters; row
     * order follows the directory listing.
     */
    public List<Map<String, Object>> listLoad = new ArrayList<>();//使用这个容器来加载用户创建的配色

    myaplication mainapp = myaplication.getInstance();

    Context context;

    //创建一个接口
    public interface OnColorLoadListenter {
        public void OnColorLoad(String name);
    }

    public void setOnColorLoadListenter(OnColorLoadListenter listener) {
        this.mcoLoadListenter = listener;
    }

    /**
     * Null until setOnColorLoadListenter is called; while null, tapping a row does nothing and the
     * dialog stays open.
     */
    private OnColorLoadListenter mcoLoadListenter;

    public LoadDialog(Context context) {
        super(context);

        screenwidth = mainapp.getScreenwidth();
        screenheight = mainapp.getScreenheight();

        this.context = context;

        // Resolved once; every later listing, rename, delete and read builds its paths under this
        // directory.
        mediumdirpath = FileTool.DirPathmediumPath(this.getContext());//获取配色的路径

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.loaddialoglayout, null);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(container);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        the_lvload = (ListView) findViewById(R.id.lvload);
        the_ivadd = (Button) findViewById(R.id.ivadd);

        new ColorView(getContext());
        File[] MediumFiles = new File(mediumdirpath).listFiles();

        // Each file name must be at least four characters long or substring throws; for example
        // "warm.bin" becomes "warm".
        for (int i = 0; i < MediumFiles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            String name = MediumFiles[i].getName();
            map.put("name", name.substring(0, name.length() - 4));
            listLoad.add(map);
        }

        // The from and to arrays map the "name" key onto R.id.tvname, but MyAdapter.getView sets
        // that text from its own file listing.
        MyAdapter adapter = new MyAdapter(getContext(), listLoad, R.layout.loaddialogitem,
                new String[]{"name"},
                new int[]{R.id.tvname});
        the_lvload.setAdapter(adapter);
        the_ivadd.setOnClickListener(this);
        the_lvload.setOnItemClickListener(this);
        the_lvload.setOnItemLongClickListener(this);

        // The list's own params object is changed before the first layout, so no setLayoutParams
        // call follows; for example a 1920 px tall screen gives a 1056 px list.
        ViewGroup.LayoutParams l = the_lvload.getLayoutParams();
        l.height = (int) (screenheight * 0.55);

    }

    //loadDialog的listview
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mcoLoadListenter != null) {
            // position indexes listLoad, which matches the rows because the adapter was built on
            // this same list.
            String name = listLoad.get(position).get("name").toString();
            mcoLoadListenter.OnColorLoad(name);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivadd) {
            // Seven entries give the editor a starting set of seven colors, the same count
            // MyAdapter paints per row.
            int[] originalMedium = {-1, -1, -1, -1, -1, -1, -1};
            AddEditMediumColor aemc = new AddEditMediumColor(getContext(), originalMedium);
            aemc.show();

            // Attributes are changed after show() so the editor opens without dimming what lies
            // behind it.
            WindowManager.LayoutParams lp = aemc.getWindow().getAttributes();
            lp.dimAmount = 0f;
            aemc.getWindow().setAttributes(lp);

            // Cleared here, while a long press writes the pressed set's name into the same
            // application-wide value.
            mainapp.setDefautfilename("");

            //AddEditMediumColor的接口
            aemc.setOnAddEditOkListener(new AddEditMediumColor.OnAddEditOkListener() {
                @Override
                public void OnAddEditOk(boolean isOk) {
                    //listview更新
                    File[] nextMediumFiles = new File(mediumdirpath).listFiles();
                    listLoad.clear();
                    for (int i = 0; i < nextMediumFiles.length; i++) {
                        Map<String, Object> map = new HashMap<>();
                        String name = nextMediumFiles[i].getName();
                        map.put("name", name.substring(0, name.length() - 4));

                        //把该色卡存进去
                        listLoad.add(map);
                    }
                    MyAdapter adapter = new MyAdapter(getContext(), listLoad, R.layout.loaddialogitem,
                            new String[]{"name"},
                            new int[]{R.id.tvname});
                    the_lvload.setAdapter(adapter);

                    //移动部分
                    the_lvload.setSelection(nextMediumFiles.length);//设置在第几个开始
                }
            });
        }
    }

    //长按显示pop的接口
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the menu opens, because the menu callback reads it after this method has
        // returned.
        this.position = position;
        String filename = listLoad.get(position).get("name").toString();
        mainapp.setDefautfilename(filename);

        MyPopDialog mypd = new MyPopDialog(getContext());
        mypd.show();
        WindowManager.LayoutParams lp = mypd.getWindow().getAttributes();
        // On a 1080 px wide screen, for example, the menu is 432 px wide, with no dimming behind
        // it.
        lp.width = (int) (screenwidth * 0.4);
        lp.dimAmount = 0f;
        mypd.getWindow().setAttributes(lp);
        mypd.SetOnSelectItemBackListenter(new MyPopDialog.OnSelectItemBackListenter() {

            @Override
            public void OnSelectItemBack(int position) {
                // Menu positions follow MyPopDialog's list: 0 is rename, 1 is delete and 2 is
                // edit.
                switch (position) {
                    case 0:

                        FileNameDialog filenamedialog = new FileNameDialog(context, "Please enter to the new file name",
                                listLoad.get(LoadDialog.this.position).get("name") + "", "Ok", "Cancel");
                        filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter() {
                            @Override
                            public void OnSelectItemBack(String str) {
                                //修改file的名字
                                File rfile = new File(mediumdirpath + "/" + listLoad.get(LoadDialog.this.position).get("name") + ".bin");
                                // Both paths are rebuilt as name plus ".bin", so they match the
                                // file only when its extension was ".bin". A name another set
                                // already has is refused, so that set's file is not replaced.
                                File nfile = new File(mediumdirpath + "/" + str + ".bin");
                                if (!nfile.exists()) rfile.renameTo(nfile);

                                //listview更新
                                File[] nextMediumFiles = new File(mediumdirpath).listFiles();
                                // The list is rebuilt even when the rename was refused, so it
                                // always mirrors the directory.
                                listLoad.clear();
                                for (int i = 0; i < nextMediumFiles.length; i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    String name = nextMediumFiles[i].getName();
                                    map.put("name", name.substring(0, name.length() - 4));

                                    //把该色卡存进去
                                    listLoad.add(map);
                                }
                                MyAdapter adapter = new MyAdapter(getContext(), listLoad, R.layout.loaddialogitem,
                                        new String[]{"name"},
                                        new int[]{R.id.tvname});
                                the_lvload.setAdapter(adapter);
                            }
                        });
                        WindowManager.LayoutParams lp = filenamedialog.getWindow().getAttributes();
                        // For example, a 1080 x 1920 px screen gives a 756 x 422 px dialog; the
                        // size is set before show().
                        lp.width = (int) (screenwidth * 0.7);
                        lp.height = (int) (screenheight * 0.22);
                        filenamedialog.getWindow().setAttributes(lp);
                        filenamedialog.show();
                        break;
                    case 1:
                        //删除我点击的那个
                        File dfilel = new File(mediumdirpath + "/" + listLoad.get(LoadDialog.this.position).get("name") + ".bin");
                        dfilel.delete();

                        File[] deleteMediumFiles = new File(mediumdirpath).listFiles();
                        listLoad.clear();
                        for (int i = 0; i < deleteMediumFiles.length; i++) {
                            Map<String, Object> map = new HashMap<>();
                            String name = deleteMediumFiles[i].getName();
                            map.put("name", name.substring(0, name.length() - 4));

                            //把该色卡存进去
                            listLoad.add(map);
                        }
                        MyAdapter adapter = new MyAdapter(getContext(), listLoad, R.layout.loaddialogitem,
                                new String[]{"name"},
                                new int[]{R.id.tvname});
                        the_lvload.setAdapter(adapter);
                        break;

                    case 2:
                        //Edit按钮的
                        int[] editColor = new int[]{-1, -1, -1, -1, -1, -1, -1};

                        // Reads through a fresh listing indexed by the pressed row, which matches
                        // only while listFiles returns the same order as when listLoad was built.
                        File[] MediumFiles = new File(mediumdirpath).listFiles();
                        try {
                            byte[] md = FileTool.DataRead(mediumdirpath + "/" + MediumFiles[LoadDialog.this.position].getName(), 0);
                            editColor = FileTool.MediumByteToColorA(md, md.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        AddEditMediumColor aemc = new AddEditMediumColor(getContext(), editColor);
                        aemc.show();

                        WindowManager.LayoutParams aemcLp = aemc.getWindow().getAttributes();
                        aemcLp.dimAmount = 0f;
                        aemc.getWindow().setAttributes(aemcLp);

                        //AddEditMediumColor的接口
                        aemc.setOnAddEditOkListener(new AddEditMediumColor.OnAddEditOkListener() {
                            @Override
                            public void OnAddEditOk(boolean isOk) {
                                //listview更新
                                File[] nextMediumFiles = new File(mediumdirpath).listFiles();
                                // Same refresh as after an add, but without scrolling to the end.
                                listLoad.clear();
                                for (int i = 0; i < nextMediumFiles.length; i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    String name = nextMediumFiles[i].getName();
                                    map.put("name", name.substring(0, name.length() - 4));

                                    //把该色卡存进去
                                    listLoad.add(map);
                                }
                                MyAdapter adapter = new MyAdapter(getContext(), listLoad, R.layout.loaddialogitem,
                                        new String[]{"name"},
                                        new int[]{R.id.tvname});
                                the_lvload.setAdapter(adapter);

                            }
                        });

                        break;
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
