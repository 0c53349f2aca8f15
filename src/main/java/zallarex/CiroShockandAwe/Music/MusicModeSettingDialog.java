/*
 * Shows a dialog without a title that lists four fixed mode entries, and reports the position of
 * the tapped row to a registered listener. init builds the layout at construction. onItemClick
 * passes the position on, 0 for "Mode 1" through 3 for "Mode 4", and then closes the dialog.
 */
package zallarex.CiroShockandAwe.Music;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import zallarex.CiroShockandAwe.R;

public class MusicModeSettingDialog extends Dialog implements AdapterView.OnItemClickListener{

    //音乐设置列表
    private ListView the_lvsetting = null;
    private  OnListSettingItemBackListenter mListenter;

    public void SetOnListSettingItemBackListenter(OnListSettingItemBackListenter listenter)
    {
        mListenter=listenter;
    }


    public interface OnListSettingItemBackListenter
    {
        void OnListSettingItemBack(int position);
    }

    public MusicModeSettingDialog(Context context) {
        super(context);
        init();
    }

    void init(){
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //载入对话框布局
        LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.activity_listsetting,null);
        //去掉对话框的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置对话框的布局
        setContentView(view);


        //音乐模式设置列表控件
        the_lvsetting = (ListView) findViewById(R.id.lvlisetseting);
        //音乐设置列表数据
        String[] setmode = {"Mode 1","Mode 2","Mode 3","Mode 4"};

        the_lvsetting.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.activity_musicmodesetting_item, setmode));
        the_lvsetting.setOnItemClickListener(this);

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener registered, a tap does nothing and the dialog stays open; it is
        // dismissed only after the listener has been told.
        if(mListenter!=null)
        {
            mListenter.OnListSettingItemBack(position);
            this.dismiss();
        }
    }


}
