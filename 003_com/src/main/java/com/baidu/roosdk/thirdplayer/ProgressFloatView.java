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
import com.github.johnpersano.supertoasts.library.b;

public enum ProgressFloatView {
    instance;
    private static final String TAG = "PlayerLaunchManager";
    private TextView mainTitle;
    private ProgressBar progress;
    private TextView subTitle;
    private ImageView imgView;
    private com.github.johnpersano.supertoasts.library.b superToast;
    private View downloadView;
    private int waitCount = 0;

    private void init(Context con) {
        if (superToast == null) {
            superToast = new b(con, 5, R.layout.download_view);
            superToast.a(Integer.MAX_VALUE);
            superToast.a(Gravity.BOTTOM | Gravity.RIGHT, 20, 20);
            superToast.c(1);
            superToast.b(Color.argb(138, 0, 0, 0));
            superToast.a(new b.a() {
                @Override
                public void a(View view, Parcelable token) {
                    Log.i(TAG, "superToast dismiss!");
                }
            });
            downloadView = superToast.f();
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
            if (!superToast.m()) {
                superToast.o();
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
        Log.i(TAG, "hideProgressView toast is show ? " + superToast.m());
        if (superToast.m()) {
            downloadView.setVisibility(View.INVISIBLE);
            superToast.p();
            superToast = null;
        }
    }

    public void addTask(Context con) {
        init(con);
        waitCount++;
        Log.i(TAG, "addTask current task " + String.valueOf(waitCount));
        if (waitCount >= 2 && superToast.m()) {
            subTitle.setVisibility(View.VISIBLE);
            setSubTitleText(con, "待下载" + String.valueOf(waitCount - 1) + "个");
        }
    }

    public void removeTask(Context con) {
        init(con);
        if (waitCount > 0) {
            waitCount--;
            Log.i(TAG, "removeTask current task " + String.valueOf(waitCount));
            if (waitCount >= 2 && superToast.m()) {
                subTitle.setVisibility(View.VISIBLE);
                setSubTitleText(con, "待下载" + String.valueOf(waitCount - 1) + "个");
            } else if (waitCount == 1 && superToast.m()) {
                subTitle.setVisibility(View.GONE);
                if (!superToast.m()) {
                    superToast.o();
                }
                downloadView.setVisibility(View.VISIBLE);
            } else {
                hideProgressView(con);
            }
        }
    }
}
