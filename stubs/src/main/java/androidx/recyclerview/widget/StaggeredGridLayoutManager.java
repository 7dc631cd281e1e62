/*
 * Stand-in for androidx RecyclerView's StaggeredGridLayoutManager (see RecyclerView).
 */
package androidx.recyclerview.widget;

/** Places the items in spanCount columns, row by row. */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(orientation, orientation == VERTICAL ? spanCount : 1);
    }
}
