/*
 * Shows an untitled popup with three actions, "ReName", "ReMove" and "Edit". The tapped position,
 * 0 to 2, goes to the listener and the popup closes. LoadDialog's long-press handler switches on
 * these same numbers, so the order of the data array must match it.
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
public class MyPopDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView the_lvmypop;

    //定义数据
    private ArrayAdapter<String> adapter;

    public interface OnSelectItemBackListenter {
        public void OnSelectItemBack(int position);
    }

    /**
     * Package-private, so only classes in this package can register a listener.
     */
    void SetOnSelectItemBackListenter(OnSelectItemBackListenter listenter) {
        this.mListenter = listenter;
    }

    private OnSelectItemBackListenter mListenter;

    public MyPopDialog(Context context) {
        super(context);
        init();
    }

    void init() {

        getWindow().setFormat(PixelFormat.RGBA_8888);//存在更多颜色选项的窗口，更美观

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.mypopdialogactivity, null);
        // Must come before setContentView, since window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        this.setContentView(container);

        the_lvmypop = (ListView) findViewById(R.id.lvmypop);

        //定义数据
        String[] data = {"ReName", "ReMove", "Edit"};
        adapter = new ArrayAdapter<String>(getContext(), R.layout.activity_popitemtext, data);
        the_lvmypop.setAdapter(adapter);

        the_lvmypop.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener the tap is ignored and the popup stays open.
        if (mListenter != null) {
            mListenter.OnSelectItemBack(position);
            dismiss();
        }
    }
}
