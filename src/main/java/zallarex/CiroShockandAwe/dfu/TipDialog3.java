/*
 * Shows a title-less confirmation dialog on a transparent window, filling a tip text, the OK and
 * cancel button labels and a permission text field from the four-argument constructor. A caller
 * registers an OndialogBackListenter through SetOnDialogListenter. OK reports true and cancel
 * reports false, and the dialog closes only after the listener has been called. The back key is
 * ignored.
 */
package zallarex.CiroShockandAwe.dfu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;

public class TipDialog3 extends Dialog {
    /**
     * This constructor does not call init, so every view field stays null and no click handlers
     * are attached; only the four-argument constructor builds the content.
     */
    public TipDialog3(Context context) {
        super(context);
    }

    public TipDialog3(Context context, String tip, String okstr, String cancelstr, String permissioninfo ){
        super(context);
        init(tip, okstr, cancelstr, permissioninfo);
    }
    private TextView tv_tipdialog3tip = null;
    private Button bt_tipdialog3ok = null;
    private Button bt_tipdialog3cancel = null;
    private EditText et_permissioninfo = null;
    private EditText et_solutioninfo = null;
    //设置提示框的按钮监听器接口
    public interface OndialogBackListenter {
        /**
         * ChoseState is true when the OK button was pressed and false for the cancel button.
         */
        void OnSelectBack(boolean ChoseState);
    }

    private OndialogBackListenter mListenter;
    public void SetOnDialogListenter(OndialogBackListenter mlister) {
        mListenter = mlister;
    }

    void init(String tip, String okstr, String cancelstr, String permissioninfo ){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.activity_tipdialog3, null);
        // The no-title feature must be requested before setContentView adds content, otherwise
        // Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        // Clears the default window background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_tipdialog3tip = (TextView) findViewById(R.id.tv_tipdialog3tip);
        bt_tipdialog3ok = (Button) findViewById(R.id.bt_tipdialog3ok);
        bt_tipdialog3cancel = (Button) findViewById(R.id.bt_tipdialog3cancel);
        et_permissioninfo = (EditText) findViewById(R.id.et_permissioninfo);
        et_solutioninfo = (EditText) findViewById(R.id.et_solutioninfo);

        et_permissioninfo.setText(permissioninfo);
        bt_tipdialog3ok.setText(okstr);
        bt_tipdialog3cancel.setText(cancelstr);
        tv_tipdialog3tip.setText(tip);
        bt_tipdialog3ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the click does nothing and the dialog stays open, so
                // register one before showing.
                if (mListenter != null) {
                    mListenter.OnSelectBack(true);
                    dismiss();
                }
            }
        });

        bt_tipdialog3cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenter != null) {
                    mListenter.OnSelectBack(false);
                    dismiss();
                }
            }
        });


    }

    /**
     * Empty override: the back key neither cancels nor dismisses the dialog.
     */
    public void onBackPressed() {
    }
}
