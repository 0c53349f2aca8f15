/*
 * Shows a dialog listing four fixed action labels and reports which one is tapped. init builds the
 * view, fills the list through the inner adapter and makes the dialog its own click handler.
 * onItemClick then passes the row position to the listener set through
 * SetOnListSettingItemBackListenter. Register a listener before showing the dialog, since taps are
 * reported, and the dialog closes, only when one is present.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;

public class GroubSettingDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * Receives the tapped row index: 0 for "New-built" through 3 for "Edit", following the order
     * of the modes array.
     */
    public interface OnListSettingItemBackListenter{
        void OnListSettingItemBack(int index);
    }
    private OnListSettingItemBackListenter mListenter;
    private ListView lv_acc_list=null;
    private class MyAdapter extends BaseAdapter {
        private Context context;//运行上下文
        private String[] mData;
        private int mResource;//列表项资源文件
        private LayoutInflater minflater=null;
        /**
         * Row position drawn in green; any value outside 0 to length-1 leaves every row black.
         */
        private int witchmode;
        public MyAdapter(Context context, String[] mData, int resources,int witchmode){
            this.context=context;
            this.mData=mData;
            this.mResource=resources;
            this.witchmode=witchmode;
            minflater= LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row's text and colour are set from
            // scratch rather than carried over from a reused view.
            convertView=minflater.inflate(mResource, parent,false);
            TextView modename=(TextView)convertView.findViewById(R.id.tvname);
            modename.setText(mData[position]);
            // highlight the selected mode
            if(position==witchmode) {
                modename.setTextColor(0xff00930F);
            }
            else {
                modename.setTextColor(0xff000000);
            }
            return convertView;
        }


    }
    public GroubSettingDialog(Context context) {
        super(context);
        init();
    }
    public void SetOnListSettingItemBackListenter(OnListSettingItemBackListenter listenter){
        mListenter =listenter;
    }
    void init(){
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.activity_accelerationsettingdialog,null);
        // Must run before setContentView, because a window feature can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        lv_acc_list=findViewById(R.id.lv_acc_list);
        String[] modes={"New-built","Save as","Load","Edit"};
        // Passing -1 matches no position, so all four rows are drawn in black.
        MyAdapter myAdapter=new MyAdapter(getContext(),modes,R.layout.activity_accelerationmode_item,-1);
        lv_acc_list.setAdapter(myAdapter);
        lv_acc_list.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap is ignored and the dialog stays open.
        if(mListenter!=null) {
            mListenter.OnListSettingItemBack(position);
            dismiss();
        }
    }
}
