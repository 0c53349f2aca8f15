/*
 * Builds a title-less dialog from a fixed layout, wires its three buttons to one click handler,
 * and maps the clicked button to a number for the registered listener before closing.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Chooses a group row's action: 1 Switch, 2 Flash or 3 Breathe.
 */
public class ActionSelectDialog extends Dialog implements View.OnClickListener {
    private OnActionSelectDialogListenter mListenter;

    public interface OnActionSelectDialogListenter {
        void OnActionSelectDialogBack(int id);
    }

    public ActionSelectDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.actionselectdialogactivity, null);
        // Must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.thebtSwitch).setOnClickListener(this);
        findViewById(R.id.thebtFlash).setOnClickListener(this);
        findViewById(R.id.thebtBreathe).setOnClickListener(this);
    }

    public void SetOnActionSelectDialogListenter(OnActionSelectDialogListenter listenter) {
        mListenter = listenter;
    }

    @Override
    public void onClick(View v) {
        // Ids other than Switch and Flash fall through to 3, so Flash gives 2 and Breathe gives 3.
        int id = v.getId() == R.id.thebtSwitch ? 1 : v.getId() == R.id.thebtFlash ? 2 : 3;
        if (mListenter != null)
            mListenter.OnActionSelectDialogBack(id);
        // Dismisses whether or not a listener is set, unlike ChoiceDialog, which stays open
        // without one.
        dismiss();
    }
}
