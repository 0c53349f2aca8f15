/*
 * Shows a one-button message dialog. The constructor fills in the message text, and pressing the
 * button notifies an optional listener and then dismisses the dialog. The back key keeps the
 * default Dialog behaviour, which closes the dialog without calling the listener.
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

public class TestModeErrorDialog extends Dialog implements View.OnClickListener {
    private TextView tv_testmodeerrordialog = null;
    private Button bt_testmodeerrordialog = null;
    private OnDialogBackListenter mDialogBackListenter = null;

    public interface OnDialogBackListenter {
        void OnDialogBack();
    }

    /**
     * The listener is optional and can be set at any time before the button is pressed. If it is
     * null, pressing the button only dismisses the dialog.
     */
    public void SetOnDialogBackListenter(OnDialogBackListenter listenter) {
        this.mDialogBackListenter = listenter;
    }

    public TestModeErrorDialog(Context context, String string) {
        super(context);
        init(string);
    }

    void init(String string) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_testmodeerrordialog, null);
        // The title feature is removed before setContentView, since features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // A transparent window background lets only the inflated layout's own background show.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_testmodeerrordialog = (TextView) findViewById(R.id.tv_testmodeerrordialog);
        bt_testmodeerrordialog = (Button) findViewById(R.id.bt_testmodeerrordialog);
        tv_testmodeerrordialog.setText(string);
        bt_testmodeerrordialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_testmodeerrordialog) {
            // The listener runs before dismiss, so the caller reacts while the dialog is still
            // showing.
            if (mDialogBackListenter != null) {
                mDialogBackListenter.OnDialogBack();
            }
            TestModeErrorDialog.this.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
