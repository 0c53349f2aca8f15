/*
 * Shows a three-button prompt that reports which button was pressed together with the caller's
 * witch value, so one listener can tell apart several prompts. Button codes are 1 for the "no"
 * button (labelled with noremind), 2 for "yes" (labelled with continu) and 3 for cancel-test. Each
 * press calls the listener if one is set and then dismisses the dialog. The back key is ignored,
 * so only the buttons close the dialog through this path.
 */
package zallarex.CiroShockandAwe.TestMode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;

public class TestModeTipDialog extends Dialog implements View.OnClickListener {
    private TextView tv_dialog9tip = null;
    private Button bt_dialog9yes = null;
    private Button bt_dialog9no = null;
    private Button bt_dialog9canceltest = null;
    private OnDialogBackListenter mDialogBackListenter = null;
    /**
     * witch is stored unchanged and passed back as the second callback argument.
     */
    private int witch;

    public interface OnDialogBackListenter {
        void OnDialogBack(int button,int witch);
    }

    public void SetOnDialogBackListenter(OnDialogBackListenter listenter) {
        this.mDialogBackListenter = listenter;
    }

    /**
     * string becomes the message, noremind labels the "no" button and continu labels the "yes"
     * button. The cancel-test button keeps the text from its layout.
     */
    public TestModeTipDialog(Context context, String string, String noremind, String continu,int witch) {
        super(context);
        this.witch=witch;
        init(string, noremind, continu);
    }

    void init(String string, String noremind, String continu) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_dialog9, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_dialog9tip = (TextView) findViewById(R.id.tv_dialog9tip);
        bt_dialog9yes = (Button) findViewById(R.id.bt_dialog9yes);
        bt_dialog9no = (Button) findViewById(R.id.bt_dialog9no);
        bt_dialog9canceltest = (Button) findViewById(R.id.bt_dialog9canceltest);
        tv_dialog9tip.setText(string);
        bt_dialog9yes.setText(continu);
        bt_dialog9no.setText(noremind);
        bt_dialog9yes.setOnClickListener(this);
        bt_dialog9no.setOnClickListener(this);
        bt_dialog9canceltest.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Example: pressing "no" on a dialog built with witch 2 calls OnDialogBack(1, 2) and then
        // dismisses.
        if (view.getId() == R.id.bt_dialog9no) {
            if (mDialogBackListenter != null) {
                mDialogBackListenter.OnDialogBack(1,witch);
            }
            TestModeTipDialog.this.dismiss();
        }else if (view.getId() == R.id.bt_dialog9yes) {
            if (mDialogBackListenter != null) {
                mDialogBackListenter.OnDialogBack(2,witch);
            }
            TestModeTipDialog.this.dismiss();
        }else if (view.getId() == R.id.bt_dialog9canceltest) {
            if (mDialogBackListenter != null) {
                mDialogBackListenter.OnDialogBack(3,witch);
            }
            TestModeTipDialog.this.dismiss();
        }

    }

    /**
     * Because super is not called, the back key never cancels this dialog.
     */
    @Override
    public void onBackPressed() {
        // 不允许返回
    }
}
