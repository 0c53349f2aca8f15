/*
 * An adapter for choosing tracks to add. Every row shows a checkbox in place of its number, and
 * rows whose id already appears in AlreadyData are drawn in a highlight colour instead of black.
 * AlreadyData is set at construction as a string of ids separated by "§", and refresh replaces
 * only the track list. Checkbox changes are written into each MusicInfo and reported through
 * SelectChangeListenter.
 */
package zallarex.CiroShockandAwe.Music;

import android.content.Context;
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

public class PlayListAddAdapter extends BaseAdapter {
    private Context context;
    private List<MusicInfo> mData;
    private int mResource;
    private LayoutInflater minflater;
    myaplication mainapp = myaplication.getInstance();
    SelectChangeListenter listenter = null;
    String AlreadyData = "";
    public PlayListAddAdapter(Context context, List<MusicInfo> data, int resouce, String AlreadyMessage, SelectChangeListenter mlistenter) {
        super();
        this.context = context;
        mData = data;
        mResource = resouce;
        minflater = LayoutInflater.from(context);
        listenter = mlistenter;
        AlreadyData=AlreadyMessage;
    }


    /**
     * Only the list is replaced and no redraw is triggered; rows update only once
     * notifyDataSetChanged is called.
     */
    public void refresh(List<MusicInfo> data ) {
        mData=data;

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
        // Each call inflates a new row without reusing convertView, so every colour and listener
        // is set fresh.
        convertView = minflater.inflate(mResource, parent, false);//这个主要是将XML布局文件转换成View对象
        ImageView iv = convertView.findViewById(R.id.ivtubiao_music);//通过转换获得的View中获取ImageView和TextView
        TextView tvname = convertView.findViewById(R.id.tvname_music);
        TextView tvtime = convertView.findViewById(R.id.tvtime_music);
        TextView tvcount = convertView.findViewById(R.id.tvcount_music);
        CheckBox the_checkbox = convertView.findViewById(R.id.checkBox);

        // The icon comes from the URL's last three characters; other endings keep the layout's
        // default image.
        if (mData.get(position).getUrl().substring(mData.get(position).getUrl().length() - 3).equals("mp3")) {
            iv.setImageResource(R.drawable.music_mp3);
        } else if (mData.get(position).getUrl().substring(mData.get(position).getUrl().length() - 3).equals("wma")) {
            iv.setImageResource(R.drawable.music_wma);
        }
        tvname.setText(mData.get(position).getTitle());
        tvtime.setText("" + gettime(mData.get(position).getDuration()));
        tvcount.setText("" + (position + 1));


        tvcount.setVisibility(View.INVISIBLE);
        the_checkbox.setVisibility(View.VISIBLE);

        // The state is restored before the listener is attached, so drawing a row does not report
        // a selection change.
        the_checkbox.setChecked(mData.get(position).getChecked());
        the_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mData.get(position).setChecked(isChecked);
                listenter.OnSelectChange();
            }
        });

        // The numeric id is turned into a string so it can be compared with the text pieces of
        // AlreadyData.
        if(IsAlreadyAdd(""+mData.get(position).getId()))
        {
            tvname.setTextColor(0xFF06AF00);
            tvtime.setTextColor(0xFF06AF00);
        }
        else
        {
            tvname.setTextColor(0xFF000000);
            tvtime.setTextColor(0xFF000000);
        }


        return convertView;
    }

    /**
     * Milliseconds become "m:s" in whole seconds with no padding: 61000 becomes 61 seconds, giving
     * "1:1".
     */
    private String gettime(long time) {
        long time2 = time / 1000;
        long m = 0;
        long s = 0;
        m = time2 / 60;
        s = time2 % 60;
        return m + ":" + s;
    }


    /**
     * Matches exactly against each "§"-separated piece: with AlreadyData "12§40", "40" matches and
     * "4" does not. An empty AlreadyData returns false without splitting.
     */
    boolean IsAlreadyAdd(String message) {
        if (!AlreadyData.equals("")) {
            String[] items = AlreadyData.split("§");
            for (int i = 0; i < items.length; i++) {
                if (message.equals(items[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    public interface SelectChangeListenter {
        void OnSelectChange();
    }


}
