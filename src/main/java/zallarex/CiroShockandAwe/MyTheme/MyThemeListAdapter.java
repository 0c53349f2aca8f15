/*
 * List adapter that shows each theme as its title above a ColorItem stripe preview, and highlights
 * one row. MyTheme keeps the highlighted index in step through SetSelected or refresh, then calls
 * notifyDataSetChanged to redraw the rows.
 */
package zallarex.CiroShockandAwe.MyTheme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class MyThemeListAdapter extends BaseAdapter
{
    public final myaplication mainapp = myaplication.getInstance();

    private List<ThemeInfo> mData;
    private int mResource;
    private LayoutInflater minflater;
    private Context context;

    /**
     * Index of the highlighted row; -1, or any index outside the list, highlights none.
     */
    private int selectedwitch=0;
    private int screenheight=mainapp.getScreenheight();
    private int height;

    public MyThemeListAdapter(Context ctx, List<ThemeInfo> data, int resource)
    {
        context = ctx;
        mData = data;
        mResource = resource;
        minflater = LayoutInflater.from(ctx);
    }

    /**
     * Swaps in a new list object, which is needed after the activity rebuilds its theme list.
     */
    public void refresh(List<ThemeInfo> data, int s) {
        mData = data;
        selectedwitch=s;
    }

    public void SetSelected(int s) {
        selectedwitch=s;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        View mView=null;
        // A new row is inflated on every call instead of reusing convertview, so a row never keeps
        // the highlight of an earlier position.
        mView = minflater.inflate(mResource, parent, false);

        TextView mytheme_tittle = (TextView)mView.findViewById(R.id.tv_mytheme_tittle);
        ColorItem mythemecolor = (ColorItem)mView.findViewById(R.id.mythemecolor);


        if (position==selectedwitch){
            mView.setBackgroundColor(0xff909090);
        }
        //设置几个尺寸值
        height=(int)(screenheight*0.035f);
        mythemecolor.getLayoutParams().height=height;

        ThemeInfo info = mData.get(position);




        mytheme_tittle.setText(info.getTitle());
        mythemecolor.SetColor(info.getColorGroup());



        return mView;
    }

}
