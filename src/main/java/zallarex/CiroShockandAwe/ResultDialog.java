/*
 * Shows a frameless notice with one message and one button, both labelled by the caller. Pressing
 * the button reports true to the listener, if one is set, and dismisses the dialog. The back key
 * is ignored, so the button is the only way to close it.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ResultDialog extends Dialog implements View.OnClickListener {
    private TextView ResultDialogTip = null;
    private Button ResultDialogok = null;
    private ResultDialogListenter mResultDialogListenter = null;

    public ResultDialog(Context context, String tips, String oktittle) {
        super(context);
        init(tips, oktittle);
    }

    public void SetResultDialogListenter(ResultDialogListenter Listenter) {
        mResultDialogListenter = Listenter;
    }


    void init(String tips, String oktittle) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.activity_resultdialog, null);
        // Must be requested before setContentView, or Android rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ResultDialogTip = (TextView) findViewById(R.id.ResultDialogTip);
        ResultDialogok = (Button) findViewById(R.id.ResultDialogok);
        ResultDialogTip.setText(tips);
        ResultDialogok.setText(oktittle);
        ResultDialogok.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the OK button is registered, but the id check keeps other views from triggering a
        // result.
        if(v.getId()==R.id.ResultDialogok){
            if(mResultDialogListenter!=null)mResultDialogListenter.ResultDialogBack(true);
            ResultDialog.this.dismiss();
        }
    }
    /**
     * Empty so the back key cannot dismiss the notice.
     */
    @Override
    public void onBackPressed() {

    }
    public interface ResultDialogListenter {
        void ResultDialogBack(Boolean isOK);
    }
}
