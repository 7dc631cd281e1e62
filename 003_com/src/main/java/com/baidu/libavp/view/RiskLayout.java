/*
 * Shows scan results as a horizontal list of risky apps, with the scanned count, the risk count,
 * and left and right arrow images. After inflation it binds the views, sets a horizontal
 * LinearLayoutManager and attaches a RiskAppAdapter, which reports arrow states back through
 * onArrowStateChanged. showRisks and updateArrows post their work to the main looper, so callers
 * on any thread may use them. showRisks saves the focused item's position, and restoreFocus later
 * puts focus back on that position.
 */
package com.baidu.libavp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.libavp.R;
import com.baidu.libavp.adapter.RiskAppAdapter;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.List;

public class RiskLayout extends FrameLayout implements RiskAppAdapter.ArrowStateListener {

    public RiskLayout(Context context) {
        super(context);
    }

    public RiskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RiskLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setupLayoutManager();
        setupAdapter();
    }

    private RecyclerView appList;
    /**
     * The adapter position last focused. showRisks writes it and restoreFocus reads it; it starts
     * at 0.
     */
    private int focusIndex = 0;

    public void restoreFocus() {
        // When the last item was removed, the saved index equals the item count and would point
        // past the end, so it steps back one.
        if (focusIndex > 0 && focusIndex == adapter.getItemCount()) {
            --focusIndex;
        }
        // findViewByPosition returns null when the position is not laid out, for example when the
        // list is empty, and then no item gets focus.
        final View child = appList.getLayoutManager().findViewByPosition(focusIndex);
        if (child != null) {
            // Focus is requested 50 ms later through the child's message queue, not right away.
            child.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.requestFocus();
                }
            }, 50);
        }
    }

    private TextView scanNumView;
    private TextView riskNumView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private void bindViews() {
        appList = (RecyclerView)findViewById(R.id.risk_app_rv);
        scanNumView = (TextView)findViewById(R.id.scan_num);
        riskNumView = (TextView)findViewById(R.id.risk_num);
        leftArrow = (ImageView)findViewById(R.id.left_has_im);
        rightArrow = (ImageView)findViewById(R.id.right_has_im);
    }

    private void setupLayoutManager() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        appList.setLayoutManager(lm);
    }

    private RiskAppAdapter adapter;
    private void setupAdapter() {

        adapter = new RiskAppAdapter();
        appList.setAdapter(adapter);


        adapter.setArrowStateListener(this);
    }

    /**
     * State 1 shows the left arrow pressed, state 2 shows both arrows pressed, and state 3 shows
     * the right arrow pressed. Any other value leaves both images unchanged.
     */
    private void updateArrows(final int arrowState) {
        // A new main-looper Handler is made on each call, so the images change after this method
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (arrowState) {
                    case 1:
                        leftArrow.setImageResource(R.mipmap.icon_arrow_left_pressed);
                        rightArrow.setImageResource(R.mipmap.icon_arrow_right);
                        break;
                    case 2:
                        leftArrow.setImageResource(R.mipmap.icon_arrow_left_pressed);
                        rightArrow.setImageResource(R.mipmap.icon_arrow_right_pressed);
                        break;
                    case 3:
                        leftArrow.setImageResource(R.mipmap.icon_arrow_left);
                        rightArrow.setImageResource(R.mipmap.icon_arrow_right_pressed);
                        break;
                }
            }
        });

    }

    /**
     * num fills the scanned count separately from risks.size(). For three risks the risk text
     * reads "风险项3个".
     */
    public void showRisks(final List<AvpScanResult> risks, final int num) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(risks);
                adapter.notifyDataSetChanged();
                scanNumView.setText(String.valueOf(num));
                String riskNumText = "风险项" + risks.size() + "个";
                riskNumView.setText(riskNumText);

                // Saves the position of the focused item for restoreFocus. If no item has focus,
                // the earlier index is kept.
                final View child = appList.getFocusedChild();
                if (child != null) {
                    focusIndex = appList.getLayoutManager().getPosition(child);
                }
            }
        });

    }

    @Override
    public void onArrowStateChanged(int arrowState) {
        updateArrows(arrowState);
    }
}
