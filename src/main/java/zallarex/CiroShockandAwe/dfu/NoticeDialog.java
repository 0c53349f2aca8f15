/*
 * Builds an ok/cancel dialog with a title, content text and an info text shown in an EditText. The
 * six-argument constructor builds it through init. Ok reports true and cancel reports false to
 * OnSelectBack, and each button then dismisses. Both buttons do nothing without a listener, and
 * the back key is ignored, so a listener must be set for the user to close the dialog.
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

public class NoticeDialog extends Dialog {

    private TextView tv_tipdialog1tip=null;
    private Button bt_tipdialog1ok=null;
    private Button bt_tipdialog1cancel=null;
    private TextView tv_tipdialog1content=null;
    private EditText et_dfuinfo=null;
    private OndialogBackListenter mListenter;


    /**
     * This constructor skips init, so no layout is set and every view field stays null.
     */
    public NoticeDialog(Context context)
    {
        super(context);
    }


    //默认的“确定”，“取消“
    public NoticeDialog(Context context, String title, String Content, String Ok, String Cancel,String info)
    {
        super(context);
        init(title,Content,Ok,Cancel,info);
    }

    public void SetOnDialogListenter(OndialogBackListenter listenter){
           mListenter = listenter;
    }

    /**
     * IsOk is true from the ok button and false from cancel.
     */
    public interface OndialogBackListenter {
        public void OnSelectBack(boolean IsOk);
    }

    void init(String Title,String Content,String Ok,String  Cancel,String info)
    {


        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_tipdialog1,null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//一定要写在setContentView之前，否则会报错
        setContentView(view);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//这句一定要有，否则圆角无效

        bt_tipdialog1ok = (Button)findViewById(R.id.bt_tipdialog1ok);
        bt_tipdialog1cancel= (Button)findViewById(R.id.bt_tipdialog1cancel);
        tv_tipdialog1content = (TextView)findViewById(R.id.tv_tipdialog1content);
        tv_tipdialog1tip = (TextView)findViewById(R.id.tv_tipdialog1tip);
        et_dfuinfo = (EditText)findViewById(R.id.et_dfuinfo);

        tv_tipdialog1content.setText(Content);
        bt_tipdialog1ok.setText(Ok);
        bt_tipdialog1cancel.setText(Cancel);
        // The Title argument is shown in tv_tipdialog1tip, and Content goes to
        // tv_tipdialog1content.
        tv_tipdialog1tip.setText(Title);
        et_dfuinfo.setText(info);

        bt_tipdialog1ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener is called before dismiss. Both calls sit inside the null check, so
               // without a listener the tap changes nothing.
               if(mListenter != null){
                   mListenter.OnSelectBack(true);
                   dismiss();
               }
            }
        });
        bt_tipdialog1cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves the same way but reports false, and it too leaves the dialog open
                // when no listener is set.
                if(mListenter != null){
                    mListenter.OnSelectBack(false);
                    dismiss();
                }
            }
        });

    }
    /**
     * Consuming the back key leaves the two buttons, or a dismiss from code, as the only ways to
     * close the dialog.
     */
    @Override
    public void onBackPressed()
    {
        return;
    }
}
