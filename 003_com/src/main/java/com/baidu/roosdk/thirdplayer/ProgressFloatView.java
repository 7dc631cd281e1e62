package com.baidu.roosdk.thirdplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.roosdk.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

public enum ProgressFloatView {
    instance;
    private static final String TAG = "PlayerLaunchManager";
    private TextView mainTitle;
    private ProgressBar progress;
    private TextView subTitle;
    private ImageView imgView;
    private SuperToast superToast;
    private View downloadView;
    private int waitCount = 0;

    private void init(Context con) {
        if (superToast == null) {
            superToast = new SuperToast(con, 5, R.layout.download_view);
            superToast.setDuration(Integer.MAX_VALUE);
            superToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 20, 20);
            superToast.setFrame(1);
            superToast.setColor(Color.argb(138, 0, 0, 0));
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

    public void setProgress(Context con,final int pro){
        Log.i(TAG, "setProgress " + String.valueOf(pro));
        init(con);

        if(progress != null){
            progress.setProgress(pro);
        }
    }

    public void setMainTitleText(Context con,final String text){
        Log.i(TAG, "setMainTitleText " + text);
        init(con);
        if(mainTitle != null) {
            mainTitle.setText(text);
            if (!superToast.isShowing()) {
                superToast.show();
                downloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSubTitleText(Context con,final String text){
        Log.i(TAG, "setSubTitleText " + text);
        init(con);
        if(subTitle != null) {
            subTitle.setText(text);
        }
    }

    public void setImg(Context con,final int resId){
        Log.i(TAG, "setImg");
        init(con);
        if(imgView != null) {
            imgView.setImageResource(resId);
        }
    }

    public void hideProgressView(Context con) {
        Log.i(TAG, "hideProgressView toast is show ? " + superToast.isShowing());
        if (superToast.isShowing()) {
            downloadView.setVisibility(View.INVISIBLE);
            superToast.dismiss();
            superToast = null;
        }
    }

    public void addTask(Context con) {
        init(con);
        waitCount++;
        Log.i(TAG, "addTask current task " + String.valueOf(waitCount));
        if (waitCount >= 2 && superToast.isShowing()) {
            subTitle.setVisibility(View.VISIBLE);
            setSubTitleText(con, "待下载" + String.valueOf(waitCount - 1) + "个");
        }
    }

    public void removeTask(Context con) {
        init(con);
        if (waitCount > 0) {
            waitCount--;
            Log.i(TAG, "removeTask current task " + String.valueOf(waitCount));
            if (waitCount >= 2 && superToast.isShowing()) {
                subTitle.setVisibility(View.VISIBLE);
                setSubTitleText(con, "待下载" + String.valueOf(waitCount - 1) + "个");
            } else if (waitCount == 1 && superToast.isShowing()) {
                subTitle.setVisibility(View.GONE);
                if (!superToast.isShowing()) {
                    superToast.show();
                }
                downloadView.setVisibility(View.VISIBLE);
            } else {
                hideProgressView(con);
            }
        }
    }
}
