/*
 * Asks for a decimal number in a title-less dialog. The number field starts at the given float,
 * opens with the keyboard showing and is limited to one decimal digit while typing, and text sizes
 * scale from the application's base font. The OK button parses the field, passes true and the
 * value to the listener set through SetOnLowVoltageDialogBackListenter, then closes. Cancel closes
 * without calling the listener. Neither button does anything until a listener is set.
 */
package zallarex.CiroShockandAwe.settings;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class LowVoltageDialog extends Dialog {
    /**
     * Field initializers run after super(context) and before the constructor calls init, so
     * mainapp is ready when init reads the base font.
     */
    myaplication mainapp = myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(getContext());

    private Button bt_dialog1ok = null;
    private Button bt_dialog1cancel = null;
    private EditText editText = null;
    private TextView tv_dialog1tittle = null;

    public LowVoltageDialog(Context context, float initcount) {
        super(context);
        init(initcount);
    }

    //设置提示框的按钮监听器接口
    public interface OnLowVoltageDialogBackListenter {
        /**
         * select is always true here, since only the OK button calls this; selectvalue is the
         * parsed field, or 0 when the field is empty or holds just a dot.
         */
        void OnSelectItemBack(boolean select, float selectvalue);
    }

    private OnLowVoltageDialogBackListenter mListenter;

    /**
     * Package-private, so the listener can be set only from this package; until it is set, neither
     * button closes the dialog.
     */
    void SetOnLowVoltageDialogBackListenter(OnLowVoltageDialogBackListenter mlister) {
        mListenter = mlister;
    }

    void init(float initcount) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.activity_dialog1, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bt_dialog1ok = (Button) findViewById(R.id.bt_dialog1ok);
        bt_dialog1cancel = (Button) findViewById(R.id.bt_dialog1cancel);
        editText = (EditText) findViewById(R.id.et_dialogeditText);
        tv_dialog1tittle = (TextView) findViewById(R.id.tv_dialog1tittle);
        // Must run after the findViewById calls, because SetFont sizes those views.
        SetFont(mainapp.getBasefont());

        // A float concatenates to its Java text form, e.g. 3.5f gives "3.5" and 12f gives "12.0".
        // This text is set before the watcher below is attached, so an initial value such as 3.25f
        // keeps both decimals.
        editText.setText(initcount + "");
        showSoftInputFromWindow(editText);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //只允许输入1位小数
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Example: typing 5 into "1.2" gives "1.25", so dotPos is 1, len is 4 and place is 2,
            // and delete(3, 4) removes the 5 and leaves "1.2". The delete edits the Editable,
            // which fires this watcher again, so it repeats until at most one digit follows the
            // dot. A leading dot (dotPos 0) or no dot (dotPos -1) is left alone, so ".25" is not
            // trimmed.
            @Override
            public void afterTextChanged(Editable s) {
                //得到输入框中的值
                String speNumber = s.toString();
                //查找是不是包括.字符
                int dotPos = speNumber.indexOf(".");
                //看看.后面有多少位了
                int len = speNumber.length();
                //点以后的位数
                int place = len - dotPos - 1;
                //如果找到且不在开头
                if (dotPos > 0) {
                    //如果点以后大于一位
                    if (place > 1) {
                        //删除小数点后第二位
                        s.delete(dotPos + 2, dotPos + 3);
                    }
                }
            }
        });


        bt_dialog1ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListenter != null) {
                    String valueStr = editText.getText().toString();
                    float value = 0;
                    // An empty field, or one holding only the dot, is reported as 0.
                    if (!valueStr.equals("") && !valueStr.equals(".")) {
                        // Float.parseFloat also accepts a trailing dot, so "5." is reported as
                        // 5.0.
                        value = Float.parseFloat(valueStr);
                    }
                    mListenter.OnSelectItemBack(true, value);
                    dismiss();
                }
            }
        });

        bt_dialog1cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses. The listener is checked but never called, so a caller
                // gets no callback at all when the user cancels.
                if (mListenter != null) {
                    dismiss();
                }
            }
        });


    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is requested first, and the always-visible soft input mode makes the keyboard
        // appear when the dialog window is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    void SetFont(float baseinfoft) {
        // setTextSize(float) uses sp units; with a base of 10, the buttons get 12, the field 11
        // and the title 14.
        bt_dialog1ok.setTextSize(baseinfoft * 1.2f);
        bt_dialog1cancel.setTextSize(baseinfoft * 1.2f);
        editText.setTextSize(baseinfoft * 1.1f);
        tv_dialog1tittle.setTextSize(baseinfoft * 1.4f);
    }


}
