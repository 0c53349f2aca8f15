/*
 * Shows a title, a text body and one button, all built from constructor arguments. Because the
 * back key is disabled, the button is the only way to close it. Pressing the button reports true
 * to the registered listener, if any, and then dismisses.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 自定义弹窗的Dialog
 */
public class PermissionTipDialog extends Dialog implements View.OnClickListener {

    private Button bt_ok = null;
    private EditText et_content = null;
    private TextView tv_tittle = null;

    /**
     * Stays null until SetOnPermitionTipDialogListenter is called; the button still closes the
     * dialog without one.
     */
    private OnPermitionTipDialogListenter mListenter = null;

    //屏蔽返回键，只能通过按钮关闭
    @Override
    public void onBackPressed() {
    }

    public interface OnPermitionTipDialogListenter {
        public void PermitionTipDialogBack(Boolean bproceed);
    }

    public void SetOnPermitionTipDialogListenter(OnPermitionTipDialogListenter listenter) {
        this.mListenter = listenter;
    }

    public PermissionTipDialog(Context context, String tittle, String content, String oktext) {
        super(context);

        init(tittle, content, oktext);
    }

    void init(String tittle, String content, String oktext) {
        getWindow().setFormat(PixelFormat.RGBA_8888);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.activity_permitiondialog, null);
        // Requested before setContentView, since window features have to be set before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(container);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tv_tittle = (TextView) findViewById(R.id.tv_tittle);
        et_content = (EditText) findViewById(R.id.et_content);
        bt_ok = (Button) findViewById(R.id.bt_ok);

        tv_tittle.setText(tittle);
        // The body text goes into an EditText from the layout, not a plain label.
        et_content.setText(content);
        bt_ok.setText(oktext);

        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            if (mListenter != null) {
                // Only true is ever sent; no path in this class reports false.
                mListenter.PermitionTipDialogBack(true);
            }
            // Runs outside the null check, so the dialog closes whether or not a listener is set.
            dismiss();
        }
    }
}
