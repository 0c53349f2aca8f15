package zallarex.CiroShockandAwe.DragSortListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-and-drop list of the DragSortListView library, under the name the layouts use.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
