/*
 * Builds a check row of an icon followed by a label, styled from XML attributes, and moves it
 * through before-check, checking and safe or risk looks. Each public state method posts a runnable
 * that edits the shared imageView and textView on the activity's UI thread, so callers may use any
 * thread. reset restores the starting look, startChecking swaps to the checking icon and colour
 * and spins it, finishCheck shows the safe or risk icon and text, and exit only stops the spin.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.roo.liboptmize.R;

public class CheckItemView extends LinearLayout {
    /**
     * Fallback label colour before a check, used when beforeCheckTextColor is not set.
     */
    private final static int translucentColor = Color.parseColor("#4DF1F1F1");
    /**
     * Fallback label colour while checking, used when checkingTextColor is not set.
     */
    private final static int opaqueColor = Color.parseColor("#FFF1F1F1");
    ImageView imageView;
    TextView textView;
    String checkingText;
    String safeText;
    String riskText;
    int safeImgRes;
    int riskImgRes;
    int checkingImgRes;
    int beforeCheckingImgRes;
    int beforeCheckTextColor;
    int checkingTextColor;

    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CheckItemView);
        checkingText = array.getString(R.styleable.CheckItemView_checkingText);
        safeText = array.getString(R.styleable.CheckItemView_safeText);
        riskText = array.getString(R.styleable.CheckItemView_riskText);
        safeImgRes = array.getResourceId(R.styleable.CheckItemView_safeImgRes, R.mipmap.monitor_safe);
        riskImgRes = array.getResourceId(R.styleable.CheckItemView_riskImgRes, R.mipmap.monitor_risk);
        checkingImgRes = array.getResourceId(R.styleable.CheckItemView_checkingImgRes, R.mipmap.round_checking);
        beforeCheckingImgRes = array.getResourceId(R.styleable.CheckItemView_beforeCheckingImgRes, R.mipmap.round_before_check);
        // getDimension returns pixels, so these fallbacks are raw pixels, not dp: a 50 px margin
        // and icon size, and 10 px text.
        float margin = array.getDimension(R.styleable.CheckItemView_margin, 50.0F);
        float imgRaduis = array.getDimension(R.styleable.CheckItemView_imgRadius, 50.0F);
        float textSize = array.getDimension(R.styleable.CheckItemView_textSize, 10.0F);
        beforeCheckTextColor = (array.getColor(R.styleable.CheckItemView_beforeCheckTextColor, translucentColor));
        checkingTextColor = array.getColor(R.styleable.CheckItemView_checkingTextColor, opaqueColor);
        imageView = new ImageView(context);
        // The icon is square, imgRadius pixels on each side.
        LinearLayout.LayoutParams iMgparams = new LinearLayout.LayoutParams((int) imgRaduis, (int) imgRaduis);
        imageView.setLayoutParams(iMgparams);
        imageView.setImageResource(beforeCheckingImgRes);
        textView = new TextView(context);
        // -2 is WRAP_CONTENT, so the label sizes to its text, and the left margin sets the gap
        // after the icon.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.setMargins((int) margin, 0, 0, 0);
        textView.setLayoutParams(textParams);
        textView.setText(checkingText);
        // The pixel unit matches the pixel value from getDimension, which the default unit would
        // scale a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(beforeCheckTextColor);
        this.addView(imageView);
        this.addView(textView);
        // Recycled only after every attribute has been read from the array.
        array.recycle();
    }

    /**
     * The view's context must be an Activity, or this cast throws ClassCastException.
     */
    void runOnUiThread3(Runnable r) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(r);
    }

    public void exit() {
        runOnUiThread3(new ExitRunnable(this));
    }

    /**
     * Leaves the text colour as startChecking set it; a null safeText or riskText shows an empty
     * label.
     */
    public void finishCheck(boolean safe) {
        runOnUiThread3(new FinishCheckRunnable(this, safe));
    }

    public void reset() {
        runOnUiThread3(new ResetRunnable(this));
    }

    public void startChecking() {
        runOnUiThread3(new StartCheckRunnable(this));
    }
}
