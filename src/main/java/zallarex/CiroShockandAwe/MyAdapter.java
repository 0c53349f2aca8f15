/*
 * Builds each row of the saved-set list: the set's name plus seven color swatches read from its
 * file. The constructor takes one directory listing, and getView indexes that listing by row,
 * reads the file through FileTool and paints one swatch per decoded color. The row count and items
 * come from the data list passed in, so that list and the directory listing must stay in step.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MyAdapter extends SimpleAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;

    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    myaplication mainapp = myaplication.getInstance();

    ViewGroup.LayoutParams lp;

    private int screenwidth = 0;//得到屏幕宽度
    private int screenheight = 0;//得到屏幕高度
    private int count = 0;

    static public int PROGRESS = 0;

    /**
     * Starts with seven default colors, and each getView call overwrites it with the colors
     * decoded from that row's file.
     */
    public int[] mediumcolor = new int[]{Color.YELLOW, Color.RED, Color.WHITE, Color.CYAN, Color.BLUE,
            Color.MAGENTA, -16711935};

    File[] MediumFiles;


    public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                     String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.context = context;
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        screenwidth = mainapp.getScreenwidth();
        screenheight = mainapp.getScreenheight();

        // Taken once, so files added or removed later show only through a new adapter, which is
        // how LoadDialog refreshes.
        MediumFiles = new File(FileTool.DirPathmediumPath(context)).listFiles();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row; convertView is not reused.
        View v = mLayoutInflater.inflate(mResource, parent, false);
        TextView tvname = v.findViewById(R.id.tvname);
        TextView tv1 = v.findViewById(R.id.tv1);
        TextView tv2 = v.findViewById(R.id.tv2);
        TextView tv3 = v.findViewById(R.id.tv3);
        TextView tv4 = v.findViewById(R.id.tv4);
        TextView tv5 = v.findViewById(R.id.tv5);
        TextView tv6 = v.findViewById(R.id.tv6);
        TextView tv7 = v.findViewById(R.id.tv7);

        // Rows use 85% of the screen width split into eight equal slots, seven of them for
        // swatches; for example 1080 px gives 918 px and 114 px per swatch.
        int rowwidth = (int) (screenwidth * 0.85);
        float singlewidth = (float) rowwidth / 8;
        tv1.getLayoutParams().width = (int) singlewidth;
        tv2.getLayoutParams().width = (int) singlewidth;
        tv3.getLayoutParams().width = (int) singlewidth;
        tv4.getLayoutParams().width = (int) singlewidth;
        tv5.getLayoutParams().width = (int) singlewidth;
        tv6.getLayoutParams().width = (int) singlewidth;
        tv7.getLayoutParams().width = (int) singlewidth;

        String itemname = MediumFiles[position].getName();
        // Drops the last four characters, the extension, so "warm.bin" shows as "warm".
        String name = itemname.substring(0, itemname.length() - 4);
        tvname.setText(name);

        try {
            byte[] md = FileTool.DataRead(FileTool.DirPathmediumPath(context) + "/" + itemname, 0);
            // The decoded array must hold at least seven colors, one per swatch. The mutate()
            // calls give each swatch its own drawable state, so setting its color does not change
            // other views that share that background.
            mediumcolor = FileTool.MediumByteToColorA(md, md.length);

            ((GradientDrawable) tv1.getBackground().mutate()).setColor(mediumcolor[0]);
            ((GradientDrawable) tv2.getBackground().mutate()).setColor(mediumcolor[1]);
            ((GradientDrawable) tv3.getBackground().mutate()).setColor(mediumcolor[2]);
            ((GradientDrawable) tv4.getBackground().mutate()).setColor(mediumcolor[3]);
            ((GradientDrawable) tv5.getBackground().mutate()).setColor(mediumcolor[4]);
            ((GradientDrawable) tv6.getBackground().mutate()).setColor(mediumcolor[5]);
            ((GradientDrawable) tv7.getBackground().mutate()).setColor(mediumcolor[6]);

        } catch (IOException e) {
            // On a read failure the name still shows and the swatches keep the layout's colors.
            e.printStackTrace();
        }

        return v;
    }
}
