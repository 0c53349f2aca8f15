/*
 * Small dialog with a two-item list, Edit and ReMove, that reports the tapped item's position to a
 * listener and then closes. MyTheme reads position 0 as edit and 1 as delete, so the order of the
 * strings is part of that contract.
 */
package zallarex.CiroShockandAwe.MyTheme;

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

public class MyThemePopDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView the_lvmypop;
    private ArrayAdapter<String> adapter;

    private OnSelectItemBackListenter mListenter;

    //调用接口
    void SetOnSelectItemBackListenteradvanced(OnSelectItemBackListenter listenter) {
        this.mListenter = listenter;
    }

    public interface OnSelectItemBackListenter {

        void OnSelectItemBack(int pos);
    }

    public MyThemePopDialog(Context context) {
        super(context);
        init();

    }

    void init() {
        Window window=this.getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.mypopdialogactivity, null);

        // The title feature is requested before setContentView, because Android needs window
        // features set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title

        setContentView(root);

        the_lvmypop = (ListView) findViewById(R.id.lvmypop);
        String[] tl = {"Edit","ReMove"};
        adapter = new ArrayAdapter<String>(getContext(), R.layout.activity_popitemtext, tl);
        the_lvmypop.setAdapter(adapter);

        the_lvmypop.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {

        //触发效果
        if (mListenter!=null) {
            mListenter.OnSelectItemBack(position);
            dismiss();//关闭对话框
        }

    }
}
