/*
 * Shows a frameless dialog with a title, an editable text field filled with the given content, and
 * two buttons labelled by the caller. Pressing either button reports the choice to the registered
 * listener, true for OK and false for cancel, and then dismisses the dialog. The back key is
 * ignored, so the buttons are the only way to close it. With no listener set, a button still
 * dismisses the dialog but reports nothing.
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

public class PermissionFailDialog extends Dialog implements View.OnClickListener {
    private Button bt_ok = null;
    private Button bt_cancel = null;
    private EditText et_content = null;
    private TextView tv_tittle = null;
    /**
     * Receives the button result; it may stay null, and onClick checks for that before each call.
     */
    private OnPermitionTipDialogListenter mListenter = null;

    public PermissionFailDialog(Context context, String tittle, String content, String canceltittle, String oktittle) {
        super(context);
        init(tittle, content, canceltittle, oktittle);
    }

    public void SetOnPermitionTipDialogListenter(OnPermitionTipDialogListenter Listenter) {
        mListenter = Listenter;
    }

    void init(String tittle, String content, String canceltittle, String oktittle) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.activity_permitiondialog2, null);
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        // Makes the window background transparent so only the inflated layout's own background
        // shows around the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_tittle = (TextView) findViewById(R.id.tv_tittle);
        et_content = (EditText)findViewById(R.id.et_content);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        tv_tittle.setText(tittle);
        et_content.setText(content);
        bt_cancel.setText(canceltittle);
        bt_ok.setText(oktittle);
        bt_ok.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the view id decides which result is reported; clicks
        // from any other view are ignored.
        if(v.getId()==R.id.bt_ok){
            if(mListenter!=null)mListenter.PermitionTipDialogBack(true);
            PermissionFailDialog.this.dismiss();
        }else if(v.getId()==R.id.bt_cancel){
            if(mListenter!=null)mListenter.PermitionTipDialogBack(false);
            PermissionFailDialog.this.dismiss();
        }
    }
    /**
     * Left empty so the back key cannot close the dialog without a result being reported.
     */
    @Override
    public void onBackPressed() {

    }
    public interface OnPermitionTipDialogListenter {
        void PermitionTipDialogBack(Boolean isOK);
    }
}
