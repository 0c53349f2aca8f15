/*
 * A list adapter that draws one row per MusicInfo, showing a format icon, the title, the duration
 * in minutes and seconds, and the one-based row number. The row at the shared current-track index
 * is drawn in white. In edit mode the number gives way to a checkbox, whose state is written back
 * into the MusicInfo and reported through SelectChangeListenter. refresh swaps in new data and a
 * new edit state.
 */
package zallarex.CiroShockandAwe.Music;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class PlayListAdapter extends BaseAdapter {
    private Context context;
    private List<MusicInfo> mData;
    private int mResource;
    private LayoutInflater minflater;
    myaplication mainapp = myaplication.getInstance();
    SelectChangeListenter listenter = null;
    private boolean iseditmode = false;
    private int selectednumber = 0;
    String AlreadyData = "";
    private int selectedone = 0;
    public PlayListAdapter(Context context, List<MusicInfo> data, int resouce, SelectChangeListenter mlistenter) {
        super();
        this.context = context;
        mData = data;
        mResource = resouce;
        minflater = LayoutInflater.from(context);
        listenter = mlistenter;
    }

    public void RefreshAlreadyData(String data)
    {
        AlreadyData=data;
    }


    /**
     * In edit mode a non-negative index also pre-checks that item. Nothing here calls
     * notifyDataSetChanged, so the list redraws only when that is called separately.
     */
    public void refresh(List<MusicInfo> data , boolean editmode, int index) {
        mData=data;
        iseditmode=editmode;
        selectedone =index;
        if(iseditmode==true)
        {
            if(index>=0)
            {
                mData.get(index).setChecked(true);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no text
        // colour, visibility or listener from an earlier row carries over.
        convertView = minflater.inflate(mResource, parent, false);//这个主要是将XML布局文件转换成View对象
        ImageView iv = convertView.findViewById(R.id.ivtubiao_music);//通过转换获得的View中获取ImageView和TextView
        TextView tvname = convertView.findViewById(R.id.tvname_music);
        TextView tvtime = convertView.findViewById(R.id.tvtime_music);
        TextView tvcount = convertView.findViewById(R.id.tvcount_music);
        CheckBox the_checkbox = convertView.findViewById(R.id.checkBox);

        // The icon is chosen from the URL's last three characters; paths ending in anything other
        // than mp3 or wma keep the layout's own image.
        if (mData.get(position).getUrl().substring(mData.get(position).getUrl().length() - 3).equals("mp3")) {
            iv.setImageResource(R.drawable.music_mp3);
        } else if (mData.get(position).getUrl().substring(mData.get(position).getUrl().length() - 3).equals("wma")) {
            iv.setImageResource(R.drawable.music_wma);
        }
        tvname.setText(mData.get(position).getTitle());
        tvtime.setText("" + gettime(mData.get(position).getDuration()));
        tvcount.setText("" + (position + 1));


        if (position == mainapp.getPlaywitchmusic()) {
            tvname.setTextColor(Color.WHITE);
            tvtime.setTextColor(Color.WHITE);
            tvcount.setTextColor(Color.WHITE);
        } else {
            tvname.setTextColor(0xFF000000);
            tvtime.setTextColor(0xFF000000);
            tvcount.setTextColor(0x50E0E0E0);
        }
        if (iseditmode == true) {
            tvcount.setVisibility(View.INVISIBLE);
            the_checkbox.setVisibility(View.VISIBLE);
        }

        // The checked state is restored before the listener is attached, so restoring it does not
        // fire OnSelectChange; after that, each toggle is stored in the MusicInfo so it survives
        // the row being redrawn.
        the_checkbox.setChecked(mData.get(position).getChecked());
        the_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mData.get(position).setChecked(isChecked);
                listenter.OnSelectChange();
            }
        });


        return convertView;
    }

    /**
     * Converts milliseconds to "m:s" in whole seconds with no zero padding: 185000 becomes 185
     * seconds, which splits into 3 and 5 and gives "3:5".
     */
    private String gettime(long time) {
        long time2 = time / 1000;
        long m = 0;
        long s = 0;
        m = time2 / 60;
        s = time2 % 60;
        return m + ":" + s;
    }


    public interface SelectChangeListenter {
        void OnSelectChange();
    }


}
