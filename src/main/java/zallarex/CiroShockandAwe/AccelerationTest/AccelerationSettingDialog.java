/*
 * Shows a title-less dialog listing four acceleration-test options and reports the tapped position
 * to a listener. The caller passes the index of the current mode, which the adapter paints green
 * while the other rows are black. A listener must be set through SetOnListSettingItemBackListenter
 * for a tap to do anything; with no listener, taps are ignored and the dialog stays open.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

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

public class AccelerationSettingDialog extends Dialog implements AdapterView.OnItemClickListener {


    private ListView lv_acc_list = null;

    public interface OnListSettingItemBackListenter {
        void OnListSettingItemBack(int itemindex);
    }

    ;

    private OnListSettingItemBackListenter mListenter;

    public void SetOnListSettingItemBackListenter(OnListSettingItemBackListenter Listenter) {
        this.mListenter = Listenter;
    }


    /**
     * witchmode is the row index to highlight; a value outside 0 to 3 highlights no row.
     */
    public AccelerationSettingDialog(Context context,int witchmode) {
        super(context);
        init(witchmode);
    }


    void init(int witchmode) {

        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.activity_accelerationsettingdialog, null);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消自带标题
        setContentView(mView);


        lv_acc_list = findViewById(R.id.lv_acc_list);

        // The listener receives these positions: 0 Signal Start, 1 Auto Start, 2 History, 3 Setup.
        String[] tipstr = new String[]{"Signal Start","Auto Start", "History", "Setup"};

        MyAdapter mAdapter=new MyAdapter(this.getContext(),tipstr,R.layout.activity_accelerationmode_item,witchmode);

        lv_acc_list.setAdapter(mAdapter);
        lv_acc_list.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The dialog is dismissed only after the listener has been told which row was tapped.
        if (mListenter != null) {
            mListenter.OnListSettingItemBack(position);
            dismiss();
        }
    }




    private class MyAdapter extends BaseAdapter {

        private LayoutInflater minflater;
        private Context context;
        private String[] mData;
        private int mResource;
        private int witchmode;


        public MyAdapter(Context context, String[] data, int resource, int witchmode) {//构造函数
            super();
            this.context = context;
            mData=data;
            mResource=resource;
            minflater = LayoutInflater.from(context);
            this.witchmode=witchmode;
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

            // A fresh row is inflated on every call instead of reusing convertView, so each row's
            // text and color are set from scratch.
            convertView = minflater.inflate(mResource,parent,false);
            TextView tvname=convertView.findViewById(R.id.tvname);
            tvname.setText(mData[position]);
            // With witchmode 1, only the "Auto Start" row is drawn in 0xff00930f.
            if(position==witchmode)
                tvname.setTextColor(0xff00930f);
            else
                tvname.setTextColor(0xff000000);

            return convertView;
        }
    }



}
