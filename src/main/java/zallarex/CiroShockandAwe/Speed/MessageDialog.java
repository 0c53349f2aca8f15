/*
 * Builds a one-button notice inside its constructor. init inflates activity_dialog5, fills the
 * title, message and button, sizes the text from the application's base font and wires the button,
 * so the dialog is ready to show once construction returns.
 */
package zallarex.CiroShockandAwe.Speed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

/**
 * One-button notice: a title, a message and a button that reports true and dismisses.
 */
public class MessageDialog extends Dialog {
    private Button button = null;
    private TextView tittle = null, message = null;
    private OnMessageDialogSelectResultBackListenter mListenter;
    /**
     * A field initializer runs after super(context) and before init, so SetFont can read the base
     * font from it.
     */
    myaplication mainapp = myaplication.getInstance();

    public MessageDialog(Context context, String tittle, String message, String button) {
        super(context);
        init(tittle, message, button);
    }

    public void SetOnMessageDialogSelectResultBackListenter(OnMessageDialogSelectResultBackListenter listenter) {
        this.mListenter = listenter;
    }

    void init(String tittletext, String messagetext, String buttontext) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_dialog5, null);
        // This must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // A transparent window background lets only the inflated layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tittle = findViewById(R.id.textView);
        message = findViewById(R.id.textView2);
        button = findViewById(R.id.button);
        tittle.setText(tittletext);
        message.setText(messagetext);
        button.setText(buttontext);
        SetFont(mainapp.getBasefont());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits outside this check, so the button closes the dialog even when no
                // listener is set.
                if (mListenter != null)
                    mListenter.OnSelectItemBack(true);
                dismiss();
            }
        });
    }

    public interface OnMessageDialogSelectResultBackListenter {
        void OnSelectItemBack(boolean ok);
    }

    /**
     * Sizes scale from the base. For example, base 10 gives the button 12, the title 14 and the
     * message 11.
     */
    void SetFont(float basefont) {
        button.setTextSize(basefont * 1.2f);
        tittle.setTextSize(basefont * 1.4f);
        message.setTextSize(basefont * 1.1f);
    }
}
