/*
 * A dialog of four buttons whose labels come from the constructor; a click reports the chosen
 * position, 1 to 4, to a listener and then dismisses the dialog. The whole view is built in the
 * constructor, and the listener is attached afterwards through
 * SetOnChoiceDialogSelectResultBackListenter. Until a listener is set, clicks do nothing and the
 * dialog stays open.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class ChoiceDialog extends Dialog {

    /**
     * Supplies the base font size that SetFont scales.
     */
    myaplication mainapp = myaplication.getInstance();

    private Button bt_1 =null;
    private Button bt_2 =null;
    private Button bt_3 =null;
    private Button bt_4 =null;

    /**
     * Null until set, and every button checks it before reporting.
     */
    private OnChoiceDialogSelectResultBackListenter mListenter;

    public ChoiceDialog(Context context,String text1,String text2, String text3, String text4) {
        super(context);
        init(text1,text2,text3, text4);
    }

    void SetOnChoiceDialogSelectResultBackListenter(OnChoiceDialogSelectResultBackListenter listener)
    {
        mListenter = listener;
    }

    void init(String text1,String text2, String text3, String text4) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_dialog4, null);
        // The title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        // Makes the window background transparent, so only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        bt_1 = (Button)view.findViewById(R.id.bt_1);
        bt_2 = (Button)view.findViewById(R.id.bt_2);
        bt_3 = (Button)view.findViewById(R.id.bt_3);
        bt_4 = (Button)view.findViewById(R.id.bt_4);
        bt_1.setText(text1);
        bt_2.setText(text2);
        bt_3.setText(text3);
        bt_4.setText(text4);
        // Runs after the buttons are found, because SetFont writes to all four.
        SetFont(mainapp.getBasefont());

        bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, the click is ignored and the dialog is not dismissed.
                if (mListenter != null)
                {
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    mListenter.OnSelectItemBack(1);
                    dismiss();
                }
            }
        });
        bt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenter != null)
                {
                    mListenter.OnSelectItemBack(2);
                    dismiss();
                }
            }
        });
        bt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenter != null)
                {
                    mListenter.OnSelectItemBack(3);
                    dismiss();
                }
            }
        });
        bt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenter != null)
                {
                    mListenter.OnSelectItemBack(4);
                    dismiss();
                }
            }
        });
    }

    /**
     * Text is 1.2 times the base size in the default sp unit; for example, a base of 15 gives 18.
     */
    void SetFont(float basefonsize)
    {
        bt_1.setTextSize(1.2f*basefonsize );
        bt_2.setTextSize(1.2f*basefonsize );
        bt_3.setTextSize(1.2f*basefonsize );
        bt_4.setTextSize(1.2f*basefonsize );
    }


    /**
     * res is 1, 2, 3 or 4, matching bt_1 to bt_4 in order.
     */
    public interface OnChoiceDialogSelectResultBackListenter{
        public void OnSelectItemBack(int res);
    }
}
