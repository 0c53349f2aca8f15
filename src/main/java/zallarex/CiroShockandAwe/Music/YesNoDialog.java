/*
 * Builds a confirm dialog entirely inside its constructor. The four texts are stored first and
 * then init inflates activity_dialog2, fills the title, tip and both button labels, sizes the text
 * from the application's base font and wires both buttons. The listener may be attached after
 * construction, because the ok handler reads it only when clicked.
 */
package zallarex.CiroShockandAwe.Music;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

/**
 * Two-button confirm dialog. The listener only ever receives true, because cancel just dismisses.
 */
public class YesNoDialog  extends Dialog {
    private Button bt_dialog2ok=null;
    private Button bt_dialog2cancel=null;
    private TextView tv_dialog2tittle=null,tv_dialog2tip=null;
    private String  tip,tittle,yes,no;
    /**
     * A field initializer runs after super(context) and before the constructor body, so this is
     * already set when init calls SetFont.
     */
    myaplication mainapp =myaplication.getInstance();
    public YesNoDialog(@NonNull Context context,String tittle,String tip,String yes,String no) {
        super(context);
        this.tip=tip;
        this.tittle=tittle;
        this.yes=yes;
        this.no=no;
        // init reads tip, tittle, yes and no, so it must come after they are assigned. Once
        // construction returns, every view exists and holds its text.
        init();
    }
    /**
     * Null until SetOnYesNoDialogSelectResultBackListenter is called; it is checked on each ok
     * click rather than when the dialog is built.
     */
    private OnYesNoDialogSelectResultBackListenter mListenter;
    public void SetOnYesNoDialogSelectResultBackListenter(OnYesNoDialogSelectResultBackListenter listenter) {
        this.mListenter = listenter;
    }
    void init(){
        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.activity_dialog2, null);
        // This must come before setContentView; Android rejects it afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // A transparent window lets the layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bt_dialog2ok=findViewById(R.id.bt_dialog2ok);
        bt_dialog2cancel=findViewById(R.id.bt_dialog2cancel);
        tv_dialog2tittle=findViewById(R.id.tv_dialog2tittle);
         tv_dialog2tip=findViewById(R.id.tv_dialog2tip);
        tv_dialog2tip.setText(tip);
        tv_dialog2tittle.setText(tittle);
        bt_dialog2cancel.setText(no);
        bt_dialog2ok.setText(yes);
        // This must follow the findViewById calls, because SetFont sizes those four views and they
        // are null before then.
        SetFont(mainapp.getBasefont());
        bt_dialog2ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ok button dismisses only inside this check, so with no listener attached a
                // tap on ok leaves the dialog open; cancel closes it either way.
                if (mListenter != null) {
                    mListenter.OnSelectItemBack(true);
                    dismiss();
                }
            }
        });
        bt_dialog2cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public interface  OnYesNoDialogSelectResultBackListenter {
        void OnSelectItemBack(boolean isconfrim);
    }
    /**
     * Text sizes scale from the base size, e.g. base 10 gives buttons 12, title 14 and tip 11.
     */
    void SetFont(float basefont){
        bt_dialog2ok.setTextSize(basefont*1.2f);
        bt_dialog2cancel.setTextSize(basefont*1.2f);
        tv_dialog2tittle.setTextSize(basefont*1.4f);
        tv_dialog2tip.setTextSize(basefont*1.1f);
    }
}
