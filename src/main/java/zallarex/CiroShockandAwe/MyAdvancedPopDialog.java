/*
 * Shows a small untitled popup listing two actions, "ReName" and "ReMove". Tapping one passes its
 * position, 0 or 1, to the listener registered by SetOnSelectItemBackListenteradvanced and then
 * closes the popup.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 自定义弹窗的Dialog
 */
public class MyAdvancedPopDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView the_lvmypop;

    //定义数据
    private ArrayAdapter<String> adapter;

    public interface OnSelectItemBackListenter {
        public void OnSelectItemBack(int position);
    }

    public void SetOnSelectItemBackListenteradvanced(OnSelectItemBackListenter listenter) {
        this.mListenter = listenter;
    }

    private OnSelectItemBackListenter mListenter;

    public MyAdvancedPopDialog(Context context) {
        super(context);
        init();
    }

    void init() {
        // The pixel format is set on the window before any content is added.
        getWindow().setFormat(PixelFormat.RGBA_8888);//存在更多颜色选项的窗口，更美观

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.mypopdialogactivity, null);
        // Must come before setContentView, since window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        this.setContentView(container);

        the_lvmypop = (ListView) findViewById(R.id.lvmypop);

        //定义数据
        String[] data = {"ReName", "ReMove"};
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1, data);
        the_lvmypop.setAdapter(adapter);

        the_lvmypop.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener a tap does nothing and the popup stays open.
        if (mListenter != null) {
            mListenter.OnSelectItemBack(position);
            dismiss();
        }
    }
}
