/*
 * Supplies spinner rows whose text is centred at a fixed size, for both the closed spinner and its
 * dropdown. Dropdown rows get top and bottom padding from R.dimen.h10dp. The closed view switches
 * between the label and disabled colours depending on the flag set through SetEnabel, which also
 * triggers a redraw.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {
    /**
     * The same array given to the superclass, read here by position to fill each row.
     */
    String[] items;
    Context context;
    float textsize;
    private boolean Enabel=true;

    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects, float textsize) {
        super(context, textViewResourceId, objects);
        items=objects;
        this.context=context;
        this.textsize=textsize;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so only a new row needs inflating; every row is then fully
        // re-bound below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(textsize);
        // getDimension returns pixels as a float, which the cast truncates.
        tv.setPadding(0,
                (int)context.getResources().getDimension(R.dimen.h10dp),
                0,
                (int)context.getResources().getDimension(R.dimen.h10dp));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
         TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);

        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(textsize);
        // The colour applies only to the closed view; dropdown rows keep the layout's default
        // colour.
        if(Enabel){
            tv.setTextColor( context.getColor( R.color.labelcolor));
        }else {
            tv.setTextColor( context.getColor( R.color.disablecolor));
        }

        return convertView;
    }

    public void SetEnabel(boolean enabel){
        Enabel=enabel;
        // Redraws the views so the new colour appears right away.
        notifyDataSetChanged();
    }
}
