/*
 * Shows a frameless dialog for entering a new name, with the field prefilled with the given text
 * and the soft keyboard shown. Text sizes are scaled from the base font size held by the
 * myaplication singleton. A TextWatcher limits the text to 12 characters and switches the title
 * between a red warning and a black prompt. OK passes the text with true to the listener and
 * dismisses the dialog. Cancel never calls the listener, and neither button does anything while no
 * listener is set.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RenameDialog extends Dialog {
    private  Button bt_dialog1ok=null;
    private  Button bt_dialog1cancel=null;
    private  EditText editText=null;
    private  TextView tv_dialog1tittle=null;
    private OnRenameDialogBackListenter mListenter;
    myaplication mainapp=myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet=new DataSaveAndGet(getContext());
    public RenameDialog(Context context,  String tittle) {
        super(context);
        init(tittle);
    }
    public void SetOnRenameDialogBackListenter(OnRenameDialogBackListenter Listenter){
        mListenter=Listenter;
    }
    void init( String tittle){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View drawView = inflater.inflate(R.layout.activity_renamedialog, null);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(drawView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bt_dialog1ok=(Button)findViewById(R.id.bt_dialog1ok) ;
        bt_dialog1cancel=(Button) findViewById(R.id.bt_dialog1cancel) ;
        editText=(EditText)findViewById(R.id.et_dialogeditText) ;
        tv_dialog1tittle=(TextView) findViewById(R.id.tv_dialog1tittle);
        // Runs after the findViewById calls because it sets sizes on those views. For example, a
        // base size of 10 gives buttons 12, the field 11 and the title 10.
        SetFont(mainapp.getBasefont());
        // The text is set before the watcher is attached, so a prefilled text longer than 12
        // characters is neither trimmed nor answered with a prompt.
        editText.setText(tittle);
        showSoftInputFromWindow(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing s inside afterTextChanged calls this method again, so text pasted to 15
                // characters is trimmed one character per nested call down to 12. The outer calls
                // finish last, so the red warning is what stays shown.
                if (s.toString().length() > 12) {
                    // Removes the character at index 12 rather than the one just typed. Inserting
                    // at the start of a full 12-character name therefore drops its old last
                    // character.
                    s.delete(12, 13);
                    tv_dialog1tittle.setText("Can only enter 12 characters");
                    tv_dialog1tittle.setTextColor(Color.RED);
                }else {
                    tv_dialog1tittle.setText("Please enter to the new name\n(1-12 characters)");
                    tv_dialog1tittle.setTextColor(Color.BLACK);

                }
            }
        });
        bt_dialog1ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener makes OK do nothing at all, including not dismissing.
                if (mListenter != null) {
                    String value=editText.getText().toString();
                    mListenter.OnRenameDialogBack(true,""+value);
                    RenameDialog.this.dismiss();
                }
            }
        });
        bt_dialog1cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel dismisses only when a listener is registered, yet it never reports to
                // that listener.
                if (mListenter != null) {
                    RenameDialog.this.dismiss();
                }
            }
        });
    }
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks for the keyboard to be shown whenever this dialog's window takes focus, after the
        // field has requested focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }
    void SetFont(float size){
        bt_dialog1ok.setTextSize(size*1.2f);
        bt_dialog1cancel.setTextSize(size*1.2f);
        editText.setTextSize(size*1.1f);
        tv_dialog1tittle.setTextSize(size*1.0f);

    }
    public interface OnRenameDialogBackListenter{
        /**
         * This dialog only ever passes true, together with the current text of the field.
         */
        void OnRenameDialogBack( boolean isChanged,String name);
    }
}
