/*
 * Settings screen view holding the auto-clean switch and rows that open the feedback, privacy,
 * services and about screens. Once inflated, it reads the stored auto-clean flag, draws its icon
 * and attaches a listener to each row present. The autoClean field is shared with
 * AutoCleanClickListener, which flips it, calls setAutoClean and saves it.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.common.file.SPUtil;
import com.baidu.roo.liboptmize.R;

public class SettingToCActivityView extends FrameLayout {
    public SettingToCActivityView(@NonNull Context context) {
        super(context);
    }

    /*自动清理*/
    private ImageView autoCleanIcon = null;
    /**
     * Starts as true, then initViews overwrites it from the "auto_clean" preference, whose default
     * is also true.
     */
    boolean autoClean = true;


    /**
     * Requires initViews to have looked up autoCleanIcon; before that the field is null.
     */
    final void setAutoClean(boolean isOpen) {
        if (isOpen) {
            autoCleanIcon.setImageResource(R.mipmap.btwcard1);
        } else {
            autoCleanIcon.setImageResource(R.mipmap.btwcard2);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs before the listeners are bound, so a click always sees the stored flag
        // rather than the field default.
        initViews();
        bindClickListeners();
    }

    /**
     * The privacy and services rows are optional in the layout and get listeners only when
     * present. The auto-clean, feedback and about rows are used without a null check, so the
     * layout must contain them.
     */
    private void bindClickListeners() {
        findViewById(R.id.ll_autoclean).setOnClickListener(new AutoCleanClickListener(this));
        findViewById(R.id.ll_user_feedback).setOnClickListener(new FeedbackClickListener(this));
        View privacy = findViewById(R.id.ll_privacy);
        if (privacy != null) {
            privacy.setOnClickListener(new PrivacyClickListener(this));
        }
        View services = findViewById(R.id.ll_service);
        if (services != null) {
            services.setOnClickListener(new ServicesClickListener(this));
        }
        findViewById(R.id.ll_about).setOnClickListener(new AboutClickListener(this));
    }

    private void initViews() {
        autoCleanIcon = findViewById(R.id.iv_auto_clean_status);
        // The stored value is cast to boolean, so the "auto_clean" preference must hold a boolean.
        autoClean = (boolean)SPUtil.get(getContext(), "auto_clean", true);
        setAutoClean(autoClean);
    }


    public SettingToCActivityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingToCActivityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingToCActivityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
