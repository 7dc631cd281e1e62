package com.baidu.roosdk.speech;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

public enum SpeechView {
    INSTANCE;

    SuperToast toast;
    CenterTextView cont, title;
    WaterWaveView water;
    View souceView;
    long lastOpTime;

    void commonShow(Context context, final String titleText, final String content) {
        if (toast == null) {
            toast = new SuperToast(context, 5, R.layout.speech_toast);
            toast.setDuration(Integer.MAX_VALUE);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setFrame(1);
            toast.setColor(Color.argb(0, 0, 0, 0));
            souceView = toast.getmView();
            cont = (CenterTextView) souceView.findViewById(R.id.inform_content);
            title = (CenterTextView) souceView.findViewById(R.id.inform_title);
            water = (WaterWaveView) souceView.findViewById(R.id.waver);
        }
        souceView.setVisibility(View.VISIBLE);
        if (content != null) {
            cont.setVisibility(View.VISIBLE);
            cont.setText(content);
        } else {
            cont.setVisibility(View.GONE);
        }
        if (titleText != null) {
            LogUtil.log("panbo", "set title " + titleText);
            title.setVisibility(View.VISIBLE);
            title.setText(Html.fromHtml(titleText));
        } else {
            title.setVisibility(View.INVISIBLE);
        }

        if (!toast.isShowing()) {
            toast.show();
        }
        lastOpTime = System.currentTimeMillis();
    }

    public void showHearing(Context context, final String title, final String content) {
        commonShow(context, title, content);

        View wparent = (View) water.getParent();
        wparent.setVisibility(View.VISIBLE);
        if (wparent.getWidth() != 0) {
            water.setColor(Color.WHITE);
            water.setCenter(wparent.getWidth() / 2, wparent.getHeight() / 2);
            water.start();
        }
        asureHide(lastOpTime, 20000);
    }

    public void showResulting(Context context, final String title, final String content) {
        commonShow(context, title, content);

        View wparent = (View) water.getParent();
        wparent.setVisibility(View.INVISIBLE);
        if (content != null && content.length() > 0) {
            asureHide(lastOpTime, 4000);
        } else {
            asureHide(lastOpTime, 2000);
        }
    }

    // hides after the delay unless something was shown again in the meantime
    void asureHide(Long time, int delay) {
        final Long finalTime = time;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalTime == lastOpTime) {
                    hide();
                }
            }
        }, delay);
    }

    public void hide() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doHide();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doHide();
                }
            });
        }
    }

    private void doHide() {
        if (toast != null) {
            toast.dismiss();
        }
        if (water != null) {
            water.stop();
        }
        if (title != null) {
            title.setVisibility(View.INVISIBLE);
        }
        if (souceView != null) {
            souceView.setVisibility(View.INVISIBLE);
        }
    }

}
