/*
 * Manages one floating download-progress panel, built on a SuperToast pinned to the bottom-right
 * corner, together with a task counter. Every method except hideProgressView first calls init,
 * which creates the toast and looks up its child views only when no toast exists. So any of those
 * methods can be called first, and a new toast is built after hideProgressView has dropped the old
 * one. setMainTitleText is the only setter that shows the panel. addTask and removeTask keep
 * waitCount, the number of tasks including the one in progress, and display waitCount − 1 as the
 * pending count in the subtitle.
 */
package com.baidu.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.common.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

public enum ProgressFloatView {

    /**
     * The single enum constant makes this a process-wide singleton. The context passed on the
     * first init is the one the toast is built with; later contexts are ignored until the toast is
     * rebuilt.
     */
    instance;

    private SuperToast superToast;
    private View downloadView;
    private ProgressBar progress;
    private TextView mainTitle;
    private TextView subTitle;
    private ImageView imgView;
    /**
     * Tasks added minus tasks removed. It never goes below zero, because removeTask only
     * decrements when the count is positive. Unlike the views, it is kept across hideProgressView.
     */
    private int waitCount = 0;

    private static final String TAG = "PlayerLaunchManager";

    private void init(Context context) {
        if (superToast == null) {
            superToast = new SuperToast(context, 5, R.layout.download_view);
            // With a duration of Integer.MAX_VALUE, the toast stays up until it is dismissed
            // explicitly.
            superToast.setDuration(Integer.MAX_VALUE);
            superToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 20, 20);
            superToast.setFrame(1);
            superToast.setColor(Color.argb(0x8a, 0, 0, 0));
            superToast.setOnDismissListener(new SuperToast.OnDismissListener() {

                @Override
                public void onDismiss(View view, Parcelable token) {
                    Log.i(TAG, "superToast dismiss!");

                }
            });
            // getmView returns the inflated download_view layout; the lookups below depend on its
            // view ids.
            downloadView = superToast.getmView();
            progress = (ProgressBar) downloadView.findViewById(R.id.progressBar);
            mainTitle = (TextView) downloadView.findViewById(R.id.mainTitle);
            subTitle = (TextView) downloadView.findViewById(R.id.subTitle);
            imgView = (ImageView) downloadView.findViewById(R.id.icon_imageview);
        }
    }

    public void setProgress(Context context, int progress) {
        Log.i(TAG, "setProgress " + String.valueOf(progress));
        init(context);
        if (this.progress != null) {
            this.progress.setProgress(progress);
        }
    }

    public void setMainTitleText(Context context, String titleText) {

        Log.i(TAG, "setMainTitleText " + (titleText));
        init(context);
        if (this.mainTitle != null) {
            this.mainTitle.setText(titleText);
            // The panel first appears when a title is set; later calls only change the text.
            if (!superToast.isShowing()) {
                superToast.show();
                downloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSubTitleText(Context context, String subText) {
        Log.i(TAG, "setSubTitleText " + (subText));
        init(context);
        if (this.subTitle != null) {
            this.subTitle.setText(subText);
        }
    }

    public void setImg(Context context, int imgRes) {
        Log.i(TAG, "setImg");
        init(context);
        if (this.imgView != null) {
            this.imgView.setImageResource(imgRes);
        }
    }

    public void hideProgressView(Context context) {
        // Does nothing when no toast exists, e.g. before any setter or after a previous hide.
        if (superToast == null) {
            return;
        }
        Log.i(TAG, "hideProgressView toast is show ? " + (superToast.isShowing()));
        if (superToast.isShowing()) {
            downloadView.setVisibility(View.INVISIBLE);
            superToast.dismiss();
            // Dropping the toast makes the next init build a fresh one and fetch its views again.
            // A toast that is not showing is kept as it is.
            superToast = null;

        }

    }

    public void addTask(Context context) {
        init(context);
        waitCount++;
        Log.i(TAG, "addTask current task " + String.valueOf(waitCount));
        // Example: the first addTask makes waitCount 1 and shows no subtitle. The second makes it
        // 2 and shows "待下载1个". This requires the toast to be showing already, which means a title
        // has been set.
        if (waitCount >= 2 && superToast.isShowing()) {// 增加待下载条目控件显示
            subTitle.setVisibility(View.VISIBLE);
            setSubTitleText(context, "待下载" + String.valueOf(waitCount - 1) + "个");
        }
    }

    public void removeTask(Context context) {
        init(context);
        if (waitCount > 0) {
            waitCount--;
            Log.i(TAG, "removeTask current task " + String.valueOf(waitCount));
            // Example: going from 3 to 2 shows one pending task. Going to 1 hides the subtitle but
            // keeps the panel for the remaining task. Going to 0, or any case where the toast is
            // not showing, goes to hideProgressView.
            if (waitCount >= 2 && superToast.isShowing()) {// 更新待下载条目数
                subTitle.setVisibility(View.VISIBLE);
                setSubTitleText(context, "待下载" + String.valueOf(waitCount - 1) + "个");
            } else if (waitCount == 1 && superToast.isShowing()) {
                subTitle.setVisibility(View.GONE);
                if (!superToast.isShowing()) {
                    superToast.show();
                }
                downloadView.setVisibility(View.VISIBLE);
            } else {
                hideProgressView(context);
            }
        }
    }

}
