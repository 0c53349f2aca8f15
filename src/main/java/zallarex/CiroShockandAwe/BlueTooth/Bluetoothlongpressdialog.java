/*
 * Shows a title-less dialog listing two rows, "ReName" and "Disconnect", and reports which row the
 * user tapped. The caller registers a listener through SetOnSelectItemBackListenter and then shows
 * the dialog. A tap passes the row index (0 for ReName, 1 for Disconnect) to that listener and
 * closes the dialog. The inner adapter draws each row by putting its string into the item layout's
 * text view.
 */
package zallarex.CiroShockandAwe.BlueTooth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;

//長按藍牙列表vlick彈跳視窗  搜尋藍牙程式
public class Bluetoothlongpressdialog extends Dialog implements AdapterView.OnItemClickListener
{
    private ListView the_lvmypop;
    public MyAdapter adapter;
    /**
     * Null until SetOnSelectItemBackListenter is called; while it is null, taps are ignored and
     * the dialog stays open.
     */
    private OnSelectItemBackListenter mListenter;

    //************************************************************************
    //Constructor.
    //************************************************************************
    public Bluetoothlongpressdialog(Context context)
    {
        super(context);
        init();
    }

    public interface OnSelectItemBackListenter
    {
        void OnSelectItemBack(int SelectIndex);
    }

    public void SetOnSelectItemBackListenter(OnSelectItemBackListenter monListenter)
    {
        mListenter = monListenter;
    }

    //************************************************************************
    //Initialize.
    //************************************************************************
    void init()
    {
        // Requests a 32-bit RGBA surface for the dialog window before any content is set.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        // 引入窗口配置
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The no-title request below must run before setContentView, since Android rejects window
        // feature requests once content has been added.
        View view = inflater.inflate(R.layout.mypopdialogactivity,null);
        // 不顯示標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 顯示自定義佈局
        setContentView(view);

        // findViewById only finds the list after setContentView, so this lookup must stay after
        // it; the layout must hold a ListView with id lvmypop.
        the_lvmypop = (ListView) findViewById(R.id.lvmypop);

        // Row order fixes the index handed to the listener: 0 is ReName, 1 is Disconnect.
        String[] content_lang = { "ReName", "Disconnect" };// 資料與layout繫結

        adapter = new MyAdapter(this.getContext(), R.layout.bluetoothdialogitem, content_lang);// 畫面與layout繫結
        the_lvmypop.setAdapter(adapter);//顯示
        the_lvmypop.setOnItemClickListener(this);
    }

    //************************************************************************
    //Item click.
    //************************************************************************
    //選單項目被按
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // With no listener registered, a tap does nothing, not even dismiss.
        if(mListenter!=null)
        {
            mListenter.OnSelectItemBack(position);
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
        }
    }

    //************************************************************************
    //自定義MyAdapter適配器。
    //************************************************************************
    public class MyAdapter extends ArrayAdapter<String>
    {
        private int resource;// item的ID
        private String[] thestring;
        private TextView textView;

        public MyAdapter(Context context, int textViewResourceId, String[] objects)
        {
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;
            thestring = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The same array was given to the superclass, which supplies the row count, so
            // position always indexes within thestring.
            final String name = thestring[position];
            LinearLayout MyView;
            // A recycled row is reused as it is; only a new row inflates the item layout, attached
            // inside a fresh LinearLayout wrapper.
            if (convertView == null)
            {
                MyView = new LinearLayout(getContext());
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(resource, MyView, true);
            }
            else
            {
                // The cast holds because every row this adapter creates is a LinearLayout.
                MyView = (LinearLayout) convertView;
            }

            // The item layout must provide a TextView with id textname; the field is overwritten
            // on every call and holds only the last drawn row's view.
            textView = (TextView) MyView.findViewById(R.id.textname);
            textView.setText(name);
            return MyView;
        }
    }// end of MyAdapter
}
