/*
 * Keeps one shared floating panel, built on a SuperToast whose duration is Integer.MAX_VALUE, that
 * shows download progress, a main title, a sub title and an icon. Each setter lazily builds the
 * toast through init and caches its child views. Only setMainTitleText shows the toast, so the
 * main title must be set before progress becomes visible. addTask and removeTask keep a count of
 * pending downloads that drives the sub title and the final hide. hideProgressView drops the
 * dismissed toast, so the next call builds a fresh one. The fields are shared across calls with no
 * locking.
 */
package com.baidu.roo.liboptmize.update;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.roo.liboptmize.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

/**
 * Must call setProgress, setSubTitleText, setMainTitleText, setImg from mainthread
 */
public enum ProgressFloatView {

    instance;

    private static final String TAG = "PlayerLaunchManager";
    private SuperToast superToast;
    private View downloadView;
    private ProgressBar progress;
    private TextView mainTitle;
    private TextView subTitle;
    private ImageView imgView;
    /**
     * Counts downloads announced by addTask and not yet removed; removeTask never takes it below
     * zero.
     */
    private int waitCount = 0;

    /**
     * Builds the toast only when none exists, so the context of the first call after creation or
     * after a hide is the one used. The cached views are taken from each new toast's layout.
     */
    private void init(Context context) {
        if (superToast == null) {
            superToast = new SuperToast(context, 5, R.layout.download_view);
            superToast.setDuration(Integer.MAX_VALUE);
            superToast.setGravity(85, 20, 20);
            superToast.setFrame(1);
            superToast.setColor(Color.argb(0x8a, 0x00, 0x00, 0x00));
            superToast.setOnDismissListener(new SuperToast.OnDismissListener() {
                @Override
                public void onDismiss(View view, Parcelable token) {
                    Log.i(TAG, "superToast dismiss!");
                }
            });
            downloadView = superToast.getmView();
            progress = (ProgressBar) downloadView.findViewById(R.id.progressBar);
            mainTitle = (TextView) downloadView.findViewById(R.id.mainTitle);
            subTitle = (TextView) downloadView.findViewById(R.id.subTitle);
            imgView = (ImageView) downloadView.findViewById(R.id.icon_imageview);
        }
    }

    public void setProgress(Context context, int percent) {
        Log.i(TAG, "setProgress " + String.valueOf(percent));
        init(context);
        if (progress != null) {
            progress.setProgress(percent);
        }
    }

    /**
     * This is the one setter that shows the panel. If the toast is not showing, it is shown and
     * its view made visible again.
     */
    public void setMainTitleText(Context context, String content) {
        Log.i(TAG, "setMainTitleText " + content);
        init(context);
        if (mainTitle != null) {
            mainTitle.setText(content);
            if (superToast.isShowing() == false) {
                superToast.show();
                downloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSubTitleText(Context context, String content) {
        Log.i(TAG, "setSubTitleText " + content);
        init(context);
        if (subTitle != null) {
            subTitle.setText(content);
        }
    }

    public void setImg(Context context, int resourceID) {
        Log.i(TAG, "setImg");
        init(context);
        if (imgView != null) {
            imgView.setImageResource(resourceID);
        }
    }

    public void hideProgressView(Context context) {
        // Nothing to hide before any init or after a previous hide cleared superToast.
        if (superToast == null) {
            return;
        }
        Log.i(TAG, "hideProgressView toast is show ? " + superToast.isShowing());
        // A toast that exists but is not showing is kept for reuse; only a dismissed toast is
        // cleared to null.
        if (superToast.isShowing()) {
            downloadView.setVisibility(View.INVISIBLE);
            superToast.dismiss();
            superToast = null;
        }
    }

    /**
     * Counts one more download. From the second one on, while the panel shows, the sub title
     * reports the number waiting behind the current one: a count of 3 reports 2.
     */
    public void addTask(Context context) {
        init(context);
        waitCount++;
        Log.i(TAG, "addTask current task " + String.valueOf(waitCount));
        if (waitCount >= 2 && superToast.isShowing() == true) {
            subTitle.setVisibility(View.VISIBLE);
            setSubTitleText(context, "待下载" + String.valueOf(waitCount - 1) + "个");
        }
    }

    /**
     * Does nothing when no task is counted.
     */
    public void removeTask(Context context) {
        init(context);
        if (waitCount > 0) {
            waitCount--;
            Log.i(TAG, "removeTask current task " + String.valueOf(waitCount));

            // With two or more tasks left, it shows waitCount - 1 waiting. With exactly one left,
            // it hides the sub title and keeps the panel up. With zero left, or when the panel is
            // not showing, it hides the panel.
            if (waitCount >= 2 && superToast.isShowing() == true) {
                subTitle.setVisibility(View.VISIBLE);
                setSubTitleText(context, "待下载" + String.valueOf(waitCount - 1) + "个");
            } else if (waitCount == 1 && superToast.isShowing() == true) {
                subTitle.setVisibility(View.GONE);
                if (superToast.isShowing() == false) {
                    superToast.show();
                }
                downloadView.setVisibility(View.VISIBLE);
            } else {
                hideProgressView(context);
            }
        }
    }
}
