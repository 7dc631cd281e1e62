/*
 * Owns one SuperToast built from R.layout.autoclean_view and fills its title and two size lines
 * before showing it. init builds the toast and looks up the three text views once, so it must run
 * before show, and a repeat call does nothing. show does nothing while the toast is already
 * showing. It hides any size line whose text is empty, so the blank strings the service uses for
 * small sizes collapse out of the layout.
 */
package com.baidu.clean.autoclean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.ned.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

public class AutoCleanView {
    private SuperToast toast = null;
    private View toastView = null;
    private TextView mainTitleView = null;
    private TextView memSizeView = null;
    private TextView trashSizeView = null;

    public void init(Context context) {
        if (toast == null) {
            toast = new SuperToast(context, 5, R.layout.autoclean_view);
            // Shown for 3.5 s, which ends before the service stops itself 5 s after showing.
            toast.setDuration(3500);
            toast.setGravity(85, 50, 20);
            toast.setFrame(1);
            toast.setColor(Color.argb(255, 72, 93, 171));
            toast.setOnDismissListener(new ToastDismissListener(this));
            toastView = toast.getmView();
            mainTitleView = toastView.findViewById(R.id.mainTitle);
            memSizeView = toastView.findViewById(R.id.memSize);
            trashSizeView = toastView.findViewById(R.id.trashSize);
        }
    }

    public void show(String memSize, String trashSize, String mainTitle) {
        Log.i("AutoCleanView", "show toast " + memSize + " " + trashSize + " " + mainTitle);
        if (!toast.isShowing()) {
            mainTitleView.setText(mainTitle);
            // An empty string hides the line with GONE rather than showing a label with no value.
            if (TextUtils.isEmpty(memSize)) {
                memSizeView.setVisibility(View.GONE);
            } else {
                memSizeView.setVisibility(View.VISIBLE);
                memSizeView.setText("已释放内存：" + memSize);
            }

            if (TextUtils.isEmpty(trashSize)) {
                trashSizeView.setVisibility(View.GONE);
            } else {
                trashSizeView.setVisibility(View.VISIBLE);
                trashSizeView.setText("已清理垃圾：" + trashSize);
            }
            toast.show();
            toastView.setVisibility(View.VISIBLE);
        }
    }
}
