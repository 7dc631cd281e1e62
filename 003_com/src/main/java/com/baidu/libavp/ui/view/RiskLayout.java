/*
 * Shows scan results as a horizontal RecyclerView of risky apps backed by RiskAppAdapter.
 * Alongside the list it shows the number of scanned apps, the number of risks, and two arrow
 * buttons that move focus one item left or right. onFinishInflate binds the views, installs the
 * layout manager and then the adapter. This layout is registered as the adapter's StateListener,
 * so adapter state changes drive arrow visibility. showResults and updateArrows post their work to
 * the main looper, so callers may use them from any thread.
 */
package com.baidu.libavp.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.libavp.R;
import com.baidu.libavp.ui.adapter.RiskAppAdapter;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.List;

public class RiskLayout extends FrameLayout implements RiskAppAdapter.StateListener {

    private RecyclerView riskAppList;
    private TextView scanNumText;//扫描了多少个应用
    private TextView riskNumText;//风险项个数
    private RiskAppAdapter adapter;
    /**
     * Adapter position of the focused item. It is saved at the end of showResults, read by
     * restoreFocus, and starts at 0.
     */
    private int lastFocusedPosition = 0;
    private ImageButton leftHasButton;
    private ImageButton rightHasButton;

    public RiskLayout(Context context) {
        super(context);
    }

    public RiskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setupLayoutManager();
        setupAdapter();
    }

    private void bindViews() {
        riskAppList = (RecyclerView) findViewById(R.id.risk_app_rv);
        scanNumText = (TextView) findViewById(R.id.scan_num);
        riskNumText = (TextView) findViewById(R.id.risk_num);
        leftHasButton = (ImageButton) findViewById(R.id.left_has_im);
        rightHasButton = (ImageButton) findViewById(R.id.right_has_im);
        leftHasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOfChild gives the index among attached children, which is what getChildAt
                // takes. With no focused child the index is -1 and is clamped to 0.
                int id = riskAppList.indexOfChild(riskAppList.getFocusedChild());
                // Example: focus on child index 2 moves to index 1, and focus on index 0 stays at
                // 0.
                id -= 1;
                if (id < 0) {
                    id = 0;
                }
                View view = riskAppList.getChildAt(id);
                if (view != null) {
                    view.requestFocus();
                }
            }
        });
        rightHasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow. With no focused child, -1 + 1 gives 0, the first
                // attached child. With no children at all, id becomes -1, getChildAt returns null,
                // and nothing takes focus.
                int id = riskAppList.indexOfChild(riskAppList.getFocusedChild());
                id += 1;
                if (id > riskAppList.getChildCount() - 1) {
                    id = riskAppList.getChildCount() - 1;
                }
                View view = riskAppList.getChildAt(id);
                if (view != null) {
                    view.requestFocus();
                }
            }
        });
    }

    public void restoreFocus() {
        // When the last item was removed, the saved position equals the item count and points
        // past the end, so it steps back by one; for example, 3 items and a saved position of 3
        // gives 2.
        if (lastFocusedPosition > 0 && lastFocusedPosition == adapter.getItemCount()) {
            lastFocusedPosition--;
        }
        // findViewByPosition returns null when that item is not laid out, and in that case focus
        // is left unchanged.
        final View child = riskAppList.getLayoutManager().findViewByPosition(lastFocusedPosition);
        if (child != null) {
            child.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.requestFocus();
                }
            }, 50);
        }
    }

    private void setupLayoutManager() {
        // The list is horizontal and not reversed, so the left and right arrows move toward lower
        // and higher positions respectively.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        riskAppList.setLayoutManager(mLayoutManager);
    }

    private void setupAdapter() {
        adapter = new RiskAppAdapter();
        riskAppList.setAdapter(adapter);
        // From here on, state reports from the adapter arrive through onRiskStateChanged.
        adapter.setStateListener(this);
    }

    private void updateArrows(final int state) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // States 1, 2 and 3 all show both arrows, state 4 hides both, and any other value
                // leaves them unchanged.
                switch (state) {
                    case 1:
                        leftHasButton.setVisibility(VISIBLE);
                        rightHasButton.setVisibility(VISIBLE);
                        break;
                    case 2:
                        leftHasButton.setVisibility(VISIBLE);
                        rightHasButton.setVisibility(VISIBLE);
                        break;
                    case 3:
                        leftHasButton.setVisibility(VISIBLE);
                        rightHasButton.setVisibility(VISIBLE);
                        break;
                    case 4:
                        leftHasButton.setVisibility(INVISIBLE);
                        rightHasButton.setVisibility(INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void showResults(final List<AvpScanResult> results, final int count) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(results);
                adapter.notifyDataSetChanged();
                scanNumText.setText(String.valueOf(count));
                // The risk count is results.size(), so results must not be null.
                String riskText = "风险项" + results.size() + "个";
                riskNumText.setText(riskText);
                // With fewer than 4 results the arrows are hidden. With 4 or more, their
                // visibility is left to the adapter's state callbacks. updateArrows posts again,
                // so its change runs after this runnable.
                if (results.size() < 4) {
                    updateArrows(4);
                }
                // Records the adapter position of whichever child holds focus when this runs. If
                // no child has focus, the previous value is kept.
                View view = riskAppList.getFocusedChild();
                if (view != null) {
                    lastFocusedPosition = riskAppList.getLayoutManager().getPosition(view);
                }
            }
        });
    }

    /**
     * Called by the adapter. updateArrows posts to the main thread, so the adapter may report from
     * any thread.
     */
    @Override
    public void onRiskStateChanged(int state) {
        updateArrows(state);
    }
}
