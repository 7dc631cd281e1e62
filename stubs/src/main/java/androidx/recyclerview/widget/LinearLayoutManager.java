/*
 * Stand-in for androidx RecyclerView's LinearLayoutManager (see RecyclerView).
 */
package androidx.recyclerview.widget;

import android.content.Context;

/** Places the items in one row or one column. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(orientation, 1);
    }
}
