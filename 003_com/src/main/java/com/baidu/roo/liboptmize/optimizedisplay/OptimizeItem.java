/*
 * Shows one optimization or protection row. On attach, it fills its indicator text from
 * OptimizeTexts, keyed by its own view id, and registers itself with OptimizeController, which
 * later drives it through the public methods. Every UI change goes through postToUi, so those
 * methods can be called from any thread as long as the view's context is an Activity.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roo.liboptmize.R;

public class OptimizeItem extends LinearLayout {

    public OptimizeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text lookup uses getId(), so the item needs an id that indicatorTexts maps. Registration
     * with the controller repeats each time the view attaches.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((TextView)findViewById(R.id.indicator)).setText(OptimizeTexts.indicatorTexts.get(getId()));
        OptimizeController.instance.register(this);
    }

    /**
     * This casts the view's context to Activity, so this view must be inflated with an Activity
     * context. runOnUiThread runs the task at once when already on the UI thread and queues it
     * otherwise.
     */
    void postToUi(Runnable runnable) {
        ((Activity)getContext()).runOnUiThread(runnable);
    }

    /**
     * Runs the scan animation on the opt_indicator child until showDefendEnabled clears it.
     */
    public void startScanAnimation() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scan_anim);
                OptimizeItem.this.findViewById(R.id.opt_indicator).startAnimation(operatingAnim);
            }
        });
    }

    /**
     * Stops any running scan animation, replaces the indicator text with a fixed message chosen by
     * this item's id, and sets the finished image.
     */
    public void showDefendEnabled() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                View imageView = OptimizeItem.this.findViewById(R.id.opt_indicator);
                if (imageView.getAnimation() != null) {
                    imageView.clearAnimation();
                }

                // An id other than the four defend ids keeps its current text but still gets the
                // finished image.
                if (getId() == R.id.vuln_defend) {
                    setIndicatorText("漏洞自动防御已开启");
                } else if (getId() == R.id.virus_defend) {
                    setIndicatorText("恶意应用实时防护已开启");
                } else if (getId() == R.id.dns_defend) {
                    setIndicatorText("网络传输防护已开启");
                } else if (getId() == R.id.wifi_defend) {
                    setIndicatorText("WIFI安全防护已开启");
                }
                imageView.setBackgroundResource(R.mipmap.finish);
            }
        });
    }

    /**
     * A null text is ignored and leaves the current text unchanged.
     */
    public void setIndicatorText(final String text) {
        if (text != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.indicator)).setText(text);
                }
            });
        }
    }
}
