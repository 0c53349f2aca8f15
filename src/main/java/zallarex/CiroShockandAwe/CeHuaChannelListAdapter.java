package zallarex.CiroShockandAwe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The drawer's channel list: CHANNEL 1, 2, 3 and ALL, each marked when the saved mask
 * ("CiroShock"/"Channel") holds it. Bits 1, 2 and 4 are channels 1 to 3; ALL is bit 8, or 7 on
 * models that select several channels. CHANNEL 3 is greyed while channelnumber is 0.
 */
public class CeHuaChannelListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;
    private final int resource;
    private final myaplication mainapp = myaplication.getInstance();
    private final DataSaveAndGet dataSaveAndGet;

    public CeHuaChannelListAdapter(Context context, List<String> names, int resource) {
        this.context = context;
        this.names = names;
        this.resource = resource;
        dataSaveAndGet = new DataSaveAndGet(context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row position 0, 1, 2 is channel 1, 2, 3; 3 is ALL.
     */
    boolean IsMarked(int position) {
        int mask = dataSaveAndGet.GetintData("CiroShock", "Channel");
        if (position == 3)
            return (mask & 8) != 0 || (mask == 7 && Tool.LightChannelIsCanMultipleCheck(mainapp));
        return (mask & (1 << position)) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        TextView text = convertView.findViewById(R.id.textView);
        text.setText(names.get(position));
        if (mainapp.getChannelnumber() == 0 && position == 2)
            text.setTextColor(0xff505050);
        else
            text.setTextColor(0xff00ff00);
        convertView.findViewById(R.id.imageView).setVisibility(IsMarked(position) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
