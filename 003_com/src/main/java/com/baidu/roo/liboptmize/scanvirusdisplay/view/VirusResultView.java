/*
 * Shows scan results: a total, a risk count and a list of rows built from results at level 2 or
 * above. Updates from worker threads go through runOnUi, which needs an Activity context. Each row
 * is tagged with its package and label. After an uninstall, removeRiskView finds the row by
 * package, lowers the count, reports the removal and tells the listener once the list is empty.
 * Prev and next buttons, shown only for more than four rows, move focus around the list and share
 * currentIndex with RiskItemClickListener.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.AvpThreatInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.List;

@Instrumented
public class VirusResultView extends LinearLayout implements View.OnClickListener {

    LinearLayout riskList;
    TextView totalCountView, riskCountView;
    private ImageButton prevButton, nextButton;
    /**
     * Set by ResultCountUpdater and lowered on each row removal.
     */
    int riskCount = 0;
    /**
     * Position of the focused row; set by row taps and by the prev and next buttons.
     */
    int currentIndex;

    /**
     * Set back to 9 for each risk item; 18 applies only to a detail that splits on an ASCII
     * comma.
     */
    private static int textChunkSize = 9;
    private IUninstallAllRiskAppListener uninstallListener;

    public VirusResultView(Context context) {
        super(context);
    }

    /**
     * Returns null for a null package name or when the lookup throws, for example when the app is
     * no longer installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if(null != packageName) {
            try {
                PackageManager pm = context.getPackageManager();
                return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        .loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Can be called off the UI thread; a totalCount of -1 keeps the shown total.
     */
    public void showResult(int totalCount, int riskCount) {
        runOnUi(new ResultCountUpdater(this, riskCount, totalCount));
    }

    public void showResultList(List<AvpScanResult> scanResults) {
        runOnUi(new ResultListUpdater(this, scanResults));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.totalCountView = (TextView) this
                .findViewById(R.id.tv_scan_total);
        this.riskCountView = (TextView) this
                .findViewById(R.id.tv_risk_num);
        this.riskList = (LinearLayout) findViewById(R.id.lv_risks);
        prevButton = (ImageButton) findViewById(R.id.ib_pre_item);
        nextButton = (ImageButton) findViewById(R.id.ib_next_item);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    /**
     * Casts the context, so this view must be inflated in an Activity.
     */
    void runOnUi(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    public VirusResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VirusResultView(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 1.监听卸载事件回调
     * 2.卸载之后从列表中移除
     * @param packageName
     */
    public void removeRiskView(String packageName) {
        int childrenCount = riskList.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View riskView = riskList.getChildAt(i);
            Object pkg = riskView.getTag(R.id.APP_PKG_KEY);
            // Only the first row with a matching package is removed.
            if(pkg.equals(packageName)) {
                riskList.removeViewAt(i);
                riskCount--;
                // Passing -1 leaves the total text as it was.
                showResult(-1,riskCount);

                ReportHelp.INSTANCE.reportUninstallSuccessfully(
                        (String) riskView.getTag(R.id.APP_LABEL_KEY));

                refreshNavButtons();
                break;
            }
        }

        // Checked even when no row matched, so the listener also fires for a list that was already
        // empty.
        if(riskList.getChildCount()==0){
            if (uninstallListener != null) uninstallListener.onNotify();
        }
    }


    void addRiskItems(List<AvpScanResult> scanResults) {
        for (int index = 0; index < scanResults.size(); index++) {
            // Lower levels get no row. Level 2 shows low risk, level 3 high risk and anything
            // higher malicious; only level 2 sets the line image.
            if (scanResults.get(index).getLevel() >= 2) {
                AvpScanResult riskItem = scanResults.get(index);
                final View riskView = LayoutInflater.from(getContext()).inflate(R.layout.risk_item_view, null);
                ImageView icon = (ImageView) riskView.findViewById(R.id.iv_risk_icon);
                icon.setImageDrawable(getAppIcon(getContext(),riskItem.getPkgName()));
                TextView label = (TextView) riskView.findViewById(R.id.tv_risk_label);
                String appLabel = riskItem.getLabel();
                // Labels longer than five characters keep their first six followed by an ellipsis.
                if(appLabel.length()>5) {
                    appLabel = appLabel.substring(0,6)+"...";
                }
                label.setText(appLabel);
                ImageView riskLine = (ImageView) riskView.findViewById(R.id.iv_risk_line);
                TextView riskType = (TextView) riskView.findViewById(R.id.tv_risk_type);
                if(riskItem.getLevel()==2) {
                    riskType.setText("低风险");
                    riskLine.setImageResource(R.mipmap.low_risk_line);
                }else if(riskItem.getLevel()==3){
                    riskType.setText("高风险");
                } else {
                    riskType.setText("恶意应用");
                }
                TextView riskDetail = (TextView) riskView.findViewById(R.id.tv_risk_detail);

                // Only the first threat's description is shown.
                String detail = ((AvpThreatInfo) riskItem.getThreatInfos().get(0)).getDescription();

                String displayDetail = detail;
                textChunkSize = 9;
                try{
                    // When the full-width comma is absent, indexOf returns -1 and substring(0, -1)
                    // throws. Control then moves on to the ASCII comma, and after that to a fixed
                    // text.
                    displayDetail = detail.substring(0, detail.indexOf("，"));
                }catch (RuntimeException e){
                    try{
                        displayDetail = detail.substring(0, detail.indexOf(","));
                        textChunkSize = 18;
                    }catch (RuntimeException inner){
                        displayDetail = "该应用具有流氓行为风险";
                    }
                }

                int length = displayDetail.length();
                // lines is the number of line breaks. With chunk 9, length 20 gives 2 (0-9, 9-18,
                // then 18-20), while length 18 gives 1, so no empty last line follows.
                int lines = (length % textChunkSize == 0) ? (length / textChunkSize - 1) : (length / textChunkSize);
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < lines; j++) {
                    sb.append(displayDetail.substring(j * textChunkSize, (j + 1) * textChunkSize) + "\n");
                }
                sb.append(displayDetail.substring(lines * textChunkSize, length));

                riskDetail.setText(sb.toString());
                Button uninstallButton = (Button) riskView.findViewById(R.id.bt_risk_uninstall);
                uninstallButton.setOnClickListener(new UninstallClickListener(this,riskItem));
                riskView.setOnClickListener(new RiskItemClickListener(this,riskItem));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels.
                params.setMargins(25, 0, 25, 0);
                riskView.setLayoutParams(params);
                // These tags let removeRiskView find this row by package and report its label.
                riskView.setTag(R.id.APP_PKG_KEY,riskItem.getPkgName());
                riskView.setTag(R.id.APP_LABEL_KEY,riskItem.getLabel());
                riskList.addView(riskView);
            }
        }
        //获取焦点
        if (riskList.getChildCount() > 0) riskList.getChildAt(0).requestFocus();
        refreshNavButtons();
    }

    private void refreshNavButtons() {
        int childCount = riskList.getChildCount();
        // More than four rows shows both buttons; otherwise they are invisible but still take up
        // space.
        boolean scroll = childCount > 4;
        nextButton.setVisibility(scroll ? View.VISIBLE : View.INVISIBLE);
        prevButton.setVisibility(scroll ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        int next = currentIndex;
        if(v.getId()==R.id.ib_next_item) {
            // Wraps around: with 5 rows, next from 4 gives 0 and previous from 0 gives 4.
            next = (currentIndex+1)%riskList.getChildCount();
        }else if (v.getId()==R.id.ib_pre_item){
            next = currentIndex ==0 ? riskList.getChildCount()-1:
                    (currentIndex -1)%riskList.getChildCount();

        }
        // Null when next is out of range, which leaves focus and currentIndex unchanged.
        if(riskList.getChildAt(next)!= null) {
            riskList.getChildAt(next).requestFocus();
            currentIndex = next;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    final void uninstallApp(String packageName, String displayName) {
        // Only starts the uninstall; the row stays until removeRiskView is called.
        PackageManagerUtils.uninstallApk(getContext(),packageName);
        ReportHelp.INSTANCE.reportClickUninstall(displayName);
    }


    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addListener(IUninstallAllRiskAppListener listener) {
        uninstallListener = listener;
    }

    /**
     * Called after a removal attempt when no risk rows remain.
     */
    public interface IUninstallAllRiskAppListener {
        void onNotify();
    }
}
