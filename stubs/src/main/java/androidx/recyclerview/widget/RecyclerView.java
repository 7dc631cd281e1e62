/*
 * Stand-in for androidx RecyclerView (Google's repository only), with the members that the
 * project calls: a list view that makes one child per adapter item and lays the children out as
 * its layout manager says. It binds every item at once and recycles nothing.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Shows an Adapter's items in rows or columns, as the LayoutManager says. */
public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(null));
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
        }
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.owner = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The adapter position of a child view, or -1 when it is not a child. */
    public int getChildAdapterPosition(View child) {
        return child == null ? -1 : indexOfChild(child);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Adapter a = adapter;
        for (int position = 0; position < a.getItemCount(); position++) {
            ViewHolder holder = a.onCreateViewHolder(this, a.getItemViewType(position));
            a.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = layoutManager.orientation == VERTICAL;
        int spans = layoutManager.spanCount;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = vertical && spans > 1 ? width / spans : 0;
        int lineExtent = 0;
        int totalMain = 0;
        int cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec = cellWidth > 0 ? MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (vertical) {
                lineExtent = Math.max(lineExtent, child.getMeasuredHeight());
                cross = Math.max(cross, child.getMeasuredWidth() * Math.min(spans, getChildCount()));
                if (i % spans == spans - 1 || i == getChildCount() - 1) {
                    totalMain += lineExtent;
                    lineExtent = 0;
                }
            } else {
                totalMain += child.getMeasuredWidth();
                cross = Math.max(cross, child.getMeasuredHeight());
            }
        }
        int w = vertical ? cross : totalMain;
        int h = vertical ? totalMain : cross;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = layoutManager.orientation == VERTICAL;
        int spans = vertical ? layoutManager.spanCount : 1;
        int x = 0;
        int y = 0;
        int lineExtent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            if (vertical) {
                lineExtent = Math.max(lineExtent, child.getMeasuredHeight());
                if (i % spans == spans - 1) {
                    x = 0;
                    y += lineExtent;
                    lineExtent = 0;
                } else {
                    x += child.getMeasuredWidth();
                }
            } else {
                x += child.getMeasuredWidth();
            }
        }
    }

    /** Makes and binds the views of a data set. */
    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Makes the list's children again from the data set. */
        public final void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuild();
            }
        }
    }

    /** Holds an item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Says how the children are placed: orientation and number of columns. */
    public abstract static class LayoutManager {
        final int orientation;
        final int spanCount;
        RecyclerView owner;

        LayoutManager(int orientation, int spanCount) {
            this.orientation = orientation;
            this.spanCount = Math.max(1, spanCount);
        }

        /** The adapter position of a child view. */
        public int getPosition(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            return parent == null ? -1 : parent.indexOfChild(view);
        }

        /** The child view that shows the item at an adapter position, or null. */
        public View findViewByPosition(int position) {
            return owner == null ? null : owner.getChildAt(position);
        }
    }
}
