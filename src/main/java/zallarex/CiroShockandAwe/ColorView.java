package zallarex.CiroShockandAwe;

import android.content.Context;
import android.view.View;

/**
 * A plain view; LoadDialog constructs one and uses nothing else of it.
 */
public class ColorView extends View {
    public ColorView(Context context) {
        super(context);
    }
}
