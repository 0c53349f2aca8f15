/*
 * Shows a list of Groub steps (id, colour, brightness, time, action) for one stored Groub file and
 * lets the user edit, reorder, save and load them. onCreate builds the views and calls initData,
 * which fills the shared `data` list from the file whose name is kept in DataSaveAndGet.
 * MyDragSortListViewAdapter draws that same list and opens a dialog per cell, but only while
 * EditState is true. Every change sets isneedsave, and leaving edit mode with it set asks whether
 * to save first. GetDataFromString and GetStringDataFromListview convert between the list and the
 * '#'/'&' text stored in the .bin file.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.ActionSelectDialog;
import zallarex.CiroShockandAwe.ColorPickerDialog;
import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.ConfirmDialog;
import zallarex.CiroShockandAwe.DialogForSeekBar;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class MasterAdvanced extends Activity implements View.OnClickListener
{

    /**
     * App-wide instance; used here only for screen width and height when sizing dialogs.
     */
    myaplication mainapp = myaplication.getInstance();
    /**
     * Keeps the name of the current Groub file under group "Groub", key "GroubFile"; initData,
     * Load and both save callbacks read or write it.
     */
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(MasterAdvanced.this);

    //DragDrop=================================================================================
    DragSortListView listView = null;//实例化控件
    MyDragSortListViewAdapter adapter;//实例化适配器
    /**
     * Single list shared with the adapter, which reads this outer field directly, so every change
     * must be followed by adapter.Refresh() or notifyDataSetChanged().
     */
    List<GroubAdvancedData> data = new ArrayList<>();
    private ImageButton bt_groubadvanced_setting=null;
    private Button bt_groubadvanced_add=null;
    private Button bt_groubquitedit=null;
    private ImageButton iv_groubsettingsback=null;

    /**
     * True between Edit() and QuitEdit(); the adapter's cell click handlers do nothing while it is
     * false.
     */
    private boolean EditState=false;
    /**
     * Set by every add or cell edit and cleared by Newbuilt and by the save callbacks; quitting
     * edit mode with it set shows ShowSaveTip instead.
     */
    private boolean isneedsave=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_groubadvanced);
        bt_groubadvanced_setting=(ImageButton)findViewById(R.id.bt_groubadvanced_setting);
        bt_groubadvanced_add=(Button)findViewById(R.id.bt_groubadvanced_add);
        bt_groubquitedit=(Button)findViewById(R.id.bt_groubquitedit);
        iv_groubsettingsback=(ImageButton)findViewById(R.id.iv_groubsettingsback);

        bt_groubadvanced_setting.setOnClickListener(this);
        bt_groubadvanced_add.setOnClickListener(this);
        bt_groubquitedit.setOnClickListener(this);
        iv_groubsettingsback.setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.dslvList);
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        // Runs before the adapter exists, so the loaded rows need no refresh; the adapter sees
        // them on first draw.
        initData();//加载数据
        adapter = new MyDragSortListViewAdapter(this);
        listView.setAdapter(adapter);
        // Called last because it touches the buttons and listView found above; the screen always
        // opens in view mode.
        QuitEdit();
    }
    private void initData()
    {
        String GroubFileName = dataSaveAndGet.GetStringData("Groub","GroubFile");
        String filepath = FileTool.DirPathGroubPath(MasterAdvanced.this)+"/"+GroubFileName+".bin";
        // The file is read only when FileTool.FileExists returns true. Otherwise the list
        // stays empty.
        if(FileTool.FileExists(filepath))
        {
            try {
                // If the read throws, GetDataFromString is never reached and the list keeps
                // whatever it held, which is empty on first load.
                GetDataFromString(FileTool.DataReadString(filepath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    void Edit()
    {
        // Edit mode shows the quit and add buttons, hides back, and enables dragging; QuitEdit
        // undoes exactly these four steps.
        EditState=true;
        bt_groubquitedit.setVisibility(View.VISIBLE);
        iv_groubsettingsback.setVisibility(View.INVISIBLE);
        bt_groubadvanced_add.setVisibility(View.VISIBLE);
        listView.setDragEnabled(true);
    }
    void QuitEdit()
    {
        EditState=false;
        bt_groubquitedit.setVisibility(View.INVISIBLE);
        iv_groubsettingsback.setVisibility(View.VISIBLE);
        bt_groubadvanced_add.setVisibility(View.INVISIBLE);
        listView.setDragEnabled(false);
    }
    void Newbuilt()
    {
        // Starts an empty, unsaved list and goes straight into edit mode; the stored file name is
        // left unchanged, so the next save dialog decides the name.
        isneedsave=false;
        data.clear();
        adapter.Refresh();
        Edit();
    }
    void AddOneItem()
    {
        isneedsave=true;
        // New rows get id "000000", opaque white, brightness 255, time 50 and action 1, which the
        // adapter shows as "Switch".
        GroubAdvancedData item=new GroubAdvancedData();
        item.setId("000000");
        item.setColor(0xffffffff);
        item.setBrightness(255);
        item.setTime(50);
        item.setAtion(1);
        data.add(item);
        adapter.Refresh();
    }
    void Load()
    {
        GroubLoadDialog dialog = new GroubLoadDialog(MasterAdvanced.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        // Both width and height are derived from screen width: on a 1080-pixel-wide screen the
        // dialog is 918 by 1026.
        localLayoutParams.width = (int) ( (mainapp.getScreenwidth()) * 0.85);
        localLayoutParams.height = (int) ( (mainapp.getScreenwidth()) * 0.95);
        localLayoutParams.dimAmount = 0.00F;
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setOnColorLoadListenter(new GroubLoadDialog.OnGroubLoadListenter() {
            @Override
            public void OnGroubColorLoad(String groubname) {
                // The chosen name is stored before reading, so it becomes the current file even
                // when the file is missing or the read fails.
                dataSaveAndGet.SaveStringData("Groub","GroubFile",groubname);//保存到本地
                try {
                    String filepath = FileTool.DirPathGroubPath(MasterAdvanced.this)+"/"+groubname+".bin";
                    if(FileTool.FileExists(filepath))
                    {
                        String strdata=FileTool.DataReadString(filepath);
                        GetDataFromString(strdata);
                        adapter.Refresh();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // Records are separated by '#', fields by '&': id&color&brightness&time&action
    void GetDataFromString(String str)
    {
        // Clears first, so the text fully replaces the list; an empty string yields one empty
        // record, which is skipped, leaving the list empty.
        data.clear();
        String[] DataMo=str.split("#");
        if(DataMo.length>0)
        {
            for(int i=0;i<DataMo.length;i++)
            {
                GroubAdvancedData itemdata=new GroubAdvancedData();
                String[] DataSe=DataMo[i].split("&");
                // Records with fewer than five fields are skipped; extra fields are ignored. A
                // non-numeric field throws NumberFormatException out of this method.
                if(DataSe.length>4)
                {
                    itemdata.setId(DataSe[0]);
                    // Colour is stored as an unsigned decimal of the ARGB value; parsing as long
                    // and narrowing to int restores it, e.g. "4279413509" becomes 0xff12ab05.
                    itemdata.setColor((int)Long.parseLong(DataSe[1]));
                    itemdata.setBrightness(Integer.parseInt(DataSe[2]));
                    itemdata.setTime(Integer.parseInt(DataSe[3]));
                    itemdata.setAtion(Integer.parseInt(DataSe[4]));
                    data.add(itemdata);
                }
            }
        }
    }
    void Save()
    {
        // The text is built once when the dialog opens, so edits made while it is open are not in
        // it.
        GroubSaveDialog dialog = new GroubSaveDialog(MasterAdvanced.this,GetStringDataFromListview());//这里是自己的 界面内容
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = (int) ( (mainapp.getScreenwidth()) * 0.85);
        localLayoutParams.height = (int) ( (mainapp.getScreenwidth()) * 0.95);
        localLayoutParams.dimAmount = 0.00F;
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setOnSaveDialogBackLiListenter(new GroubSaveDialog.OnSaveDialogBackLiListenter() {
            @Override
            public void OnSaveDialogBack(String name) {
                // Unlike Save2, this callback stays in edit mode.
                isneedsave = false;
                dataSaveAndGet.SaveStringData("Groub","GroubFile",name);//保存到本地
            }
        });
    }
    void Save2()
    {
        GroubSaveDialog dialog = new GroubSaveDialog(MasterAdvanced.this,GetStringDataFromListview());//这里是自己的 界面内容
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.width = (int) ( (mainapp.getScreenwidth()) * 0.85);
        localLayoutParams.height = (int) ( (mainapp.getScreenwidth()) * 0.95);
        localLayoutParams.dimAmount = 0.00F;
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.setOnSaveDialogBackLiListenter(new GroubSaveDialog.OnSaveDialogBackLiListenter() {
            @Override
            public void OnSaveDialogBack(String name) {
                // Used from ShowSaveTip: after the save callback it also leaves edit mode, ending
                // the quit that triggered the prompt.
                isneedsave = false;
                QuitEdit();
                dataSaveAndGet.SaveStringData("Groub","GroubFile",name);//保存到本地
            }
        });
    }
    String GetStringDataFromListview()
    {
        String str="";
        for(int i=0;i<data.size();i++)
        {
            // Re-reads the colour as a hex string without "0x" and parses it base 16; 0xff12ab05
            // gives "ff12ab05", which is 4279413509. Alpha always becomes ff here.
            long colorlong=Long.parseLong(ColorChangeToString(data.get(i).getColor()).replace("0x",""),16);
            // The first record has no leading '#', so a default row alone serializes to
            // "000000&4294967295&255&50&1".
            if(i==0)
            {
                str=str+data.get(i).getID()+"&"+colorlong+"&"+data.get(i).getBrightness()+"&"+data.get(i).getTime()+"&"+data.get(i).getAtion();
            }
            else
            {
                str=str+"#"+data.get(i).getID()+"&"+colorlong+"&"+data.get(i).getBrightness()+"&"+data.get(i).getTime()+"&"+data.get(i).getAtion();
            }
        }
        return str;
    }
    String ColorChangeToString(int color)
    {
        // Splits out the RGB bytes and pads each to two hex digits: 0xff12ab05 gives "12", "ab"
        // and "05" (padded from "5"), returning "0xff12ab05". The input alpha byte is dropped and
        // ff is written instead.
        int green=(color & 0x0000ff00) >> 8;
        int blue=color & 0x000000ff;
        int red=(color & 0x00ff0000) >> 16;
        String strred=Integer.toHexString(red);
        if(strred.length()==1)
        {
            strred="0"+strred;
        }
        String strgreen=Integer.toHexString(green);
        if(strgreen.length()==1)
        {
            strgreen="0"+strgreen;
        }
        String strblue=Integer.toHexString(blue);
        if(strblue.length()==1)
        {
            strblue="0"+strblue;
        }
        String strcolor="0xff"+strred+strgreen+strblue;
        return strcolor;
    }
    void OpenSettingDialog()
    {
        //这一段是弹出dialog的弹窗设置相关属性。
        GroubSettingDialog dialog = new GroubSettingDialog(this);//这里是自己的 界面内容
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // Narrow dialog shifted from its default position by 35% of screen width across and 25% of
        // screen height upward.
        localLayoutParams.width = (int) ( (mainapp.getScreenwidth()) * 0.35);

        localLayoutParams.x = (int) ( (mainapp.getScreenwidth()) * 0.35)  ;
        localLayoutParams.y = -(int) ( (mainapp.getScreenheight()) * 0.25);
        localLayoutParams.dimAmount = 0.00F;
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.SetOnListSettingItemBackListenter(new GroubSettingDialog.OnListSettingItemBackListenter() {
            @Override
            public void OnListSettingItemBack(int index) {
                // Menu items 0 to 3 map to new, save, load and edit; any other index does nothing.
                if(index==0)
                {
                    Newbuilt();
                }
                else if(index==1)
                {
                    Save();
                }
                else if(index==2)
                {
                    Load();
                }
                else if(index==3)
                {
                    Edit();
                }
            }
        });
    }
    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.bt_groubadvanced_setting)
        {
            OpenSettingDialog();
        }
        else if(v.getId()==R.id.bt_groubadvanced_add)
        {
            AddOneItem();
        }
        else if(v.getId()==R.id.bt_groubquitedit)
        {
            // Quitting edit mode with unsaved changes goes through the prompt; otherwise edit mode
            // ends at once.
            if(isneedsave)
            {
                ShowSaveTip();
            }
            else
            {
                QuitEdit();
            }
        }
        else if(v.getId()==R.id.iv_groubsettingsback)
        {
            finish();
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back acts like the quit-edit button while editing and closes the screen only in view
        // mode.
        if(EditState)
        {
            if(isneedsave)
            {
                ShowSaveTip();
            }
            else
            {
                QuitEdit();
            }
        }
        else
        {
            finish();
        }
    }
    void ShowSaveTip()
    {
        ConfirmDialog confirmdialog = new ConfirmDialog(MasterAdvanced.this, "Tips", "Do you need to save it?", "No","Yes");
        confirmdialog.SetOnConfirmDialogBackListenter(new ConfirmDialog.OnConfirmDialogBackListenter() {
            @Override
            public void OnConfirmDialogBack(Boolean isYes)
            {
                // "Yes" opens the save dialog, which leaves edit mode once it reports a save. "No"
                // discards the changes by closing the screen, not just edit mode.
                if (isYes)
                {
                    Save2();
                }
                else
                {
                    QuitEdit();
                    finish();
                }
            }
        });
        // Size is set before show(); on a 1080 by 1920 screen this dialog is 756 by 422.
        WindowManager.LayoutParams localLayoutParams = confirmdialog.getWindow().getAttributes();
        localLayoutParams.width =(int) ((mainapp.getScreenwidth())* 0.70);
        localLayoutParams.height =(int) ((mainapp.getScreenheight())* 0.22);

        localLayoutParams.dimAmount = 0.00F;
        confirmdialog.getWindow().setAttributes(localLayoutParams);

        confirmdialog.setCanceledOnTouchOutside(true);
        confirmdialog.show();
    }
    class MyDragSortListViewAdapter extends BaseAdapter
    {
        myaplication mainapp = myaplication.getInstance();
        private Context context;
        private LayoutInflater mInflater;

        MyDragSortListViewAdapter(Context context)
        {
            this.context=context;
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public GroubAdvancedData getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when rows are dragged.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled, so every text and listener below is set again on each bind to
            // match the current position.
            if (view == null) {
                view = mInflater.inflate(R.layout.activity_groubadvanceditem,null);
            }

            TextView tvno= (TextView)view.findViewById(R.id.groubadvanceditem_no);
            TextView tvid= (TextView)view.findViewById(R.id.groubadvanceditem_id);
            TextView tvcolor= (TextView)view.findViewById(R.id.groubadvanceditem_color);
            TextView tvbrightness= (TextView)view.findViewById(R.id.groubadvanceditem_brightness);
            TextView tvtime= (TextView)view.findViewById(R.id.groubadvanceditem_time);
            TextView tvaction= (TextView)view.findViewById(R.id.groubadvanceditem_action);

            tvno.setText(""+(position+1));
            tvid.setText(data.get(position).getID());
            // The background of groubadvanceditem_color must be a GradientDrawable, or this cast
            // throws. Mutated, so the rows' swatches do not share one colour.
            GradientDrawable myGrad = (GradientDrawable)tvcolor.getBackground().mutate();
            myGrad.setColor(data.get(position).getColor());
            tvbrightness.setText(""+data.get(position).getBrightness());
            tvtime.setText(""+data.get(position).getTime());
            // Only values 1 to 3 set a label; any other value leaves the text unchanged.
            switch (data.get(position).getAtion())
            {
                case 1:
                    tvaction.setText("Switch");
                    break;
                case 2:
                    tvaction.setText("Flash");
                    break;
                case 3:
                    tvaction.setText("Breathe");
                    break;
            }
            // Each handler reads the row's current value at click time and passes the position on
            // so the dialog callback writes back to the same row.
            tvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EditState)
                    {
                        OpenGroubKeyDialog(data.get(position).getID(),position );
                    }
                }
            });
            tvcolor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EditState)
                    {
                        OpenColorDialog(data.get(position).getColor(),position );
                    }
                }
            });
            tvbrightness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EditState)
                    {
                        OpenGroubBrightnessDialog(data.get(position).getBrightness(),position );
                    }
                }
            });
            tvtime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EditState)
                    {
                        OpenGroubtimeDialog(data.get(position).getTime(),position );
                    }
                }
            });
            tvaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EditState)
                    {
                        OpenGroubActionDialog(data.get(position).getAtion(),position );
                    }
                }
            });
            return view;
        }
        void Refresh()
        {
            notifyDataSetChanged();
        }

        void remove(int position) {
            // The activity's list is changed directly, since it is the adapter's only data source.
            data.remove(position);
            notifyDataSetChanged();
        }

        void insert(GroubAdvancedData program, int position) {
            data.add(position, program);
            notifyDataSetChanged();
        }
        void OpenColorDialog(int color, final int postion)
        {
            ColorPickerDialog dialog = new ColorPickerDialog(context, color, false,0);
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.width =(int)((mainapp.getScreenwidth())*0.88);
            localLayoutParams.height =(int)((mainapp.getScreenheight())*0.75);
            localLayoutParams.dimAmount = 0.00F;
            dialog.getWindow().setAttributes(localLayoutParams);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
                @Override
                public void onColorChanged2(int color, int which) {
                    // Writes the picked colour into the row and redraws; onColorChanged3 is left
                    // empty, so only this callback changes data.
                    data.get(postion).setColor(color);
                    Refresh();
                    isneedsave=true;
                }

                @Override
                public void onColorChanged3(int color) {

                }
            });
        }
        void OpenGroubKeyDialog(String data, final int position)
        {
            // The String parameter named data hides the outer list field, so the callback below
            // reaches the list through MasterAdvanced.this.data.
            GroubDialog groubdialog = new GroubDialog(context,data);//这里是自己的 界面内容
            Window window = groubdialog.getWindow();
            groubdialog.setCanceledOnTouchOutside(true);
            groubdialog.show();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();

            localLayoutParams.width = (int) ((mainapp.getScreenwidth()) * 0.7f);
            // Height is 60% of the width: on a 1080-pixel-wide screen, 756 by 453.
            localLayoutParams.height = (int) ((mainapp.getScreenwidth()) * 0.7f * 0.6f);
            localLayoutParams.x = 0;
            localLayoutParams.y = 0;
            groubdialog.getWindow().setAttributes(localLayoutParams);
            groubdialog.SetOnDialogSelectResultBackListenter(new GroubDialog.OnDialogSelectResultBackListenter() {
                @Override
                public void OnSelectItemBack(boolean result, String data) {
                    if(result)
                    {
                        // A confirmed empty id is rejected with a toast and the row is kept; a
                        // result of false is ignored.
                        if(!data.equals(""))
                        {
                            MasterAdvanced.this.data.get(position).setId(data);
                            Refresh();
                            isneedsave=true;
                        }
                        else
                        {
                            Toast.makeText(context,"Can not be empty!",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        void OpenGroubBrightnessDialog(int data, final int position)
        {
            // Brightness and time share the same seek-bar dialog class; only the setter in the
            // callback differs.
            DialogForSeekBar dialog = new DialogForSeekBar(MasterAdvanced.this,data);
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.width =(int)((mainapp.getScreenwidth())* 0.70);
            localLayoutParams.height =(int)((mainapp.getScreenheight())* 0.22);

            localLayoutParams.dimAmount = 0.00F;
            dialog.getWindow().setAttributes(localLayoutParams);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.SetOnDialogSeekBarBackListenter(new DialogForSeekBar.OnDialogSeekBarBackListenter() {
                @Override
                public void OnDialogSeekBarBack(int value) {
                    MasterAdvanced.this.data.get(position).setBrightness(value);
                    Refresh();
                    isneedsave=true;
                }
            });
        }
        void OpenGroubtimeDialog(int data, final int position)
        {
            DialogForSeekBar dialog = new DialogForSeekBar(MasterAdvanced.this,data);
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.width =(int)((mainapp.getScreenwidth())* 0.70);
            localLayoutParams.height =(int)((mainapp.getScreenheight())* 0.22);

            localLayoutParams.dimAmount = 0.00F;
            dialog.getWindow().setAttributes(localLayoutParams);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.SetOnDialogSeekBarBackListenter(new DialogForSeekBar.OnDialogSeekBarBackListenter() {
                @Override
                public void OnDialogSeekBarBack(int value) {
                    MasterAdvanced.this.data.get(position).setTime(value);
                    Refresh();
                    isneedsave=true;
                }
            });
        }
        void OpenGroubActionDialog(int data, final int position)
        {
            ActionSelectDialog dialog = new ActionSelectDialog(MasterAdvanced.this);//这里是自己的 界面内容
            // The listener is attached before show(), unlike the seek-bar dialogs above.
            dialog.SetOnActionSelectDialogListenter(new ActionSelectDialog.OnActionSelectDialogListenter() {
                @Override
                public void OnActionSelectDialogBack(int id) {
                    MasterAdvanced.this.data.get(position).setAtion(id);
                    Refresh();
                    isneedsave=true;
                }
            });
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.width =(int)((mainapp.getScreenwidth())* 0.70);
            localLayoutParams.height =(int)((mainapp.getScreenheight())* 0.22);

            localLayoutParams.dimAmount = 0.00F;
            dialog.getWindow().setAttributes(localLayoutParams);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to) {
            // Dropping a row where it started changes nothing and keeps isneedsave as it was.
            if (from != to) {
                GroubAdvancedData item = adapter.getItem(from);//得到listview的adapter中对应项的数据源
                // Remove then insert: moving row 0 to 2 in [a,b,c,d] gives [b,c,a,d], because `to`
                // indexes the list after the removal.
                adapter.remove(from);//删除
                adapter.insert(item, to);//在目的位置插入n
            }
        }
    };


    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which) {
            // Removes the row from the shared list and redraws; this listener does not set
            // isneedsave.
            adapter.remove(which);
        }
    };

}
