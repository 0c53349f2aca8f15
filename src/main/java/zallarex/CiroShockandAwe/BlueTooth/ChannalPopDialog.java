/*
 * Shows a title-less dialog listing four channel choices and reports the picked one to a
 * registered listener. Rows appear as CHANNEL 1, 2, 3 and ALL, but onItemClick swaps indices 2 and
 * 3 before reporting, so the value sent is 2 for ALL and 3 for CHANNEL 3. Both the click handler
 * and the adapter read the channel count from the shared myaplication instance. When that count is
 * 0, CHANNEL 3 is drawn grey and tapping it is ignored without closing the dialog.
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
import zallarex.CiroShockandAwe.myaplication;

//改變通道 下來式選單
public class ChannalPopDialog extends Dialog  implements AdapterView.OnItemClickListener
{
    //************************************************************************
    //define variables.
    //************************************************************************
    private ListView the_lvmypop;
    public MyAdapter adapter;
    /**
     * Fetched once when the dialog is built; getChannelnumber is read again on each click and each
     * row draw, so the current count is used each time.
     */
    public final myaplication mainapp = myaplication.getInstance();
    /**
     * Null until SetOnChannalItemBackListenter is called; while it is null, every tap is ignored
     * and the dialog stays open.
     */
    private SetOnChannalItemBackListenter mListenter;

    //************************************************************************
    //Constructor.
    //************************************************************************
    public ChannalPopDialog(Context context)
    {
        super(context);
        init();
    }

    //************************************************************************
    //定義介面。
    //************************************************************************
    public interface SetOnChannalItemBackListenter
    {
        /**
         * Receives the swapped index: 0 is CHANNEL 1, 1 is CHANNEL 2, 2 is CHANNEL ALL and 3 is
         * CHANNEL 3.
         */
        void OnchannalSelectItemBack(int SelectIndex);
    }

    public void SetOnChannalItemBackListenter(SetOnChannalItemBackListenter monListenter)
    {
        mListenter = monListenter;
    }

    //************************************************************************
    //Initialize.
    //************************************************************************
    void init()
    {
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        // 引入窗口配置
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mypopdialogactivity, null);

        // 不顯示標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above must come before this call, since Android refuses window
        // features once content is set.
        setContentView(view);

        //get ListView
        the_lvmypop = (ListView) findViewById(R.id.lvmypop);

        //綁定內容
        String[] content_lang = { "CHANNEL 1   ", "CHANNEL 2   ", "CHANNEL 3   ", "CHANNEL ALL"};
        //指定顯示layout
        adapter = new MyAdapter(this.getContext(), R.layout.channaldialogitem, content_lang);
        // The adapter shows rows in array order; the index reported to the listener is remapped in
        // onItemClick.
        the_lvmypop.setAdapter(adapter);//顯示
        the_lvmypop.setOnItemClickListener(this);//listener
    }

    //************************************************************************
    //選單項目被按
    //************************************************************************
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // A tap without a listener neither reports nor dismisses.
        if(mListenter!=null)
        {
            //topview訊息顯示，位置有些不同，要調整
            if(position==2) position=3;
            else if(position==3) position=2;

            // Example: tapping the third row (CHANNEL 3) gives position 2, which is swapped to 3.
            // With a channel count of 0 this returns early, so the listener is not called and the
            // dialog stays open. Tapping the fourth row (ALL) reports 2.
            if(mainapp.getChannelnumber()==0 && position == 3)
                return;

            //通知有改變選項
            mListenter.OnchannalSelectItemBack(position);
            //結束視窗
            dismiss();
        }
    }

    //************************************************************************
    //自定義MyAdapter適配器。
    //************************************************************************
    public class MyAdapter extends ArrayAdapter<String>
    {
        //define variables.

        private int resource;// item的ID
        private String[] thestring;
        private TextView textView;

        //建構子。
        public MyAdapter(Context context, int textViewResourceId, String[] objects)
        {
            // The array is passed to the superclass, which supplies the row count, so
            // thestring[position] stays in range.
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;
            thestring = objects;
        }

        //取得項目畫面。
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // position here is the display index, not swapped, so the grey test below uses 2 for
            // CHANNEL 3.
            final String name = thestring[position];
            LinearLayout MyView;// 布局
            // A recycled row is reused; only a new row inflates the item layout inside a fresh
            // LinearLayout, which is why the cast below holds.
            if (convertView == null) {
                MyView = new LinearLayout(getContext());
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(resource, MyView, true);
            } else {
                MyView = (LinearLayout) convertView;
            }

            // The item layout must contain a TextView with id textname2.
            textView = (TextView) MyView.findViewById(R.id.textname2);

            // Colour is set on every call, reused rows included, so a recycled grey row turns
            // green again when it shows another entry or the channel count changes.
            textView.setText(name);
            //通道數為0時，CHANNEL 3 顯示為灰色
            if(mainapp.getChannelnumber() == 0 && position == 2)
                textView.setTextColor(0xff505050);
            else
                textView.setTextColor(0xff00ff00);
            return MyView;
        }
    }
}
