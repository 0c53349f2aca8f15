/*
 * Shows a dialog with a title, a tip, a progress bar, a count text and one button. The
 * four-argument constructor builds the layout through init and starts the bar at 0. The views are
 * public fields, so the caller can change progress and texts while the dialog is shown. The back
 * key is ignored, and the button closes the dialog only after calling a listener, so one must be
 * set for the user to close it.
 */
package zallarex.CiroShockandAwe.dfu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;

public class DownloadDialog extends Dialog {
    /**
     * These fields stay null unless the four-argument constructor ran init.
     */
    public TextView tv_tipdialog2title=null;
    public Button bt_tipdialog2=null;
    public ProgressBar pb_tipdialog2 = null;
    public TextView tv_tipdialog2tip=null;
    public TextView tv_timeoutcount = null;
    private OndialogBackListenter mListenter;


    /**
     * This constructor skips init, so no layout is set and every view field stays null.
     */
    public DownloadDialog(Context context)
    {
        super(context);
    }


    //标题、提示和按钮文本
    public DownloadDialog(Context context, String title, String Tip, String Ok)
    {
        super(context);
        init(title,Tip,Ok);
    }

    public void SetOnDialogListenter(OndialogBackListenter listenter){
           mListenter = listenter;
    }

    public interface OndialogBackListenter {
        public void OnSelectBack();
    }

    void init(String Title,String Tip,String Ok)
    {


        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_tipdialog2,null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//一定要写在setContentView之前，否则会报错
        setContentView(view);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//这句一定要有，否则圆角无效

        bt_tipdialog2 = (Button)findViewById(R.id.bt_tipdialog2);
        tv_tipdialog2title= (TextView)findViewById(R.id.tv_tipdialog2title);
        pb_tipdialog2 =(ProgressBar) findViewById(R.id.pb_tipdialog2);
        tv_tipdialog2tip = (TextView)findViewById(R.id.tv_tipdialog2tip);
        tv_timeoutcount = (TextView)findViewById(R.id.tv_timeoutcount);

        bt_tipdialog2.setText(Ok);
        tv_tipdialog2title.setText(Title);
        // The bar starts empty, and the caller advances it through pb_tipdialog2.
        pb_tipdialog2.setProgress(0);
        tv_tipdialog2tip.setText(Tip);


        bt_tipdialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // dismiss runs only inside this check, so the button does nothing until
               // SetOnDialogListenter is called.
               if(mListenter != null){
                   mListenter.OnSelectBack();
                   dismiss();
               }
            }
        });

    }
    /**
     * This empty override consumes the back key, so only the button or a dismiss from code can
     * close the dialog.
     */
    @Override
    public void onBackPressed()
    {
        return;
    }
}
