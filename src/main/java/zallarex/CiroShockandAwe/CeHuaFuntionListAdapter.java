/*
 * Feeds an array of names into list rows inflated from the layout passed in, which must contain a
 * TextView with id textView.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The drawer's function list: one text row per name.
 */
public class CeHuaFuntionListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final int resource;

    public CeHuaFuntionListAdapter(Context context, String[] names, int resource) {
        this.context = context;
        this.names = names;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false so the list adds the row itself; recycled rows only
        // have their text replaced, so every row uses the same layout.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        ((TextView) convertView.findViewById(R.id.textView)).setText(names[position]);
        return convertView;
    }
}
