/*
 * Extends the base settings view with DNS and ARP protection switches and two alternative privacy
 * rows. After inflation it looks up its rows and reads the stored switch values for the features
 * the system supports. It then sets row visibility and binds listeners, which call back into the
 * toggle methods and the confirmation dialog. The autoFixDns and autoStartArp fields are shared
 * state read by those listeners. The toggle methods keep them in step with the stored preferences
 * and the switch icons.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.common.file.SPUtil;
import com.baidu.libarpfirewall.MethodUtil;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.popupwindow.AlertDialogFragment;
import com.baidu.tvsafe.dnsprotection.DnsProtectionMethod;

/**
 * SettingToBActivityView
 */
public class SettingToBActivityView extends SettingToCActivityView {
    private ImageView dnsFixIcon;
    private ImageView arpFixIcon;
    private View dnsFixRow;
    private View arpFixRow;
    private View privacyOneRow;
    private View privacyTwoRow;
    /**
     * Both flags default to true. A flag stays true when the system check in refreshState fails,
     * since its stored value is then never read.
     */
    boolean autoFixDns = true;
    boolean autoStartArp = true;


    // 点击事件
    private void bindClickListeners2() {
        // Each listener holds this view so it can call the toggle methods and the dialog back.
        findViewById(R.id.ll_autofixdns).setOnClickListener(new DnsFixClickListener(this));
        findViewById(R.id.ll_autofixarp).setOnClickListener(new ArpFixClickListener(this));
        privacyOneRow.setOnClickListener(new PrivacyOneClickListener(this));
        privacyTwoRow.setOnClickListener(new PrivacyTwoClickListener(this));
    }

    /**
     * Reads a stored flag only for a feature the system supports. Both preferences default to true
     * when nothing has been saved.
     */
    private void refreshState() {

        if (DnsProtectionMethod.isSystemDnsFix()) {
            dnsFixRow.setVisibility(View.VISIBLE);
            autoFixDns = (boolean) SPUtil.get(getContext(), "auto_fix_dns", true);
            setSwitchIcon(dnsFixIcon, autoFixDns);
        }

        if (MethodUtil.isSystemFixArp()) {
            arpFixRow.setVisibility(View.VISIBLE);
            autoStartArp = (boolean) SPUtil.get(getContext(), "auto_start_arpfw", true);
            setSwitchIcon(arpFixIcon, autoStartArp);
        }

        // Exactly one of the two privacy rows ends up visible. For example, if DNS is supported
        // but ARP is not, the first row is shown and the second hidden.
        if (DnsProtectionMethod.isSystemDnsFix() && MethodUtil.isSystemFixArp()) {
            privacyOneRow.setVisibility(View.GONE);
            privacyTwoRow.setVisibility(View.VISIBLE);
        }else {
            privacyOneRow.setVisibility(View.VISIBLE);
            privacyTwoRow.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the dialog only when the view's context is an Activity. Otherwise nothing happens and
     * DNS protection stays on.
     */
    final void showShutDownDnsDialog() {
        final Context mContext = getContext();
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            DialogFragment alertDialogFragment = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("shutDownDnsTag");
            // Looks up an existing fragment by the tag "shutDownDnsTag". A new one is built if
            // none exists, and a found but unattached one is shown again. If it is already added,
            // nothing is done, so repeated clicks never stack dialogs.
            if (alertDialogFragment == null) {
                new AlertDialogFragment.Builder().setContentText("关闭该功能，您将可能遇到网络劫持\n"
                        + "导致隐私泄露等风险，确认要关闭吗？").setSureText("确认").setCancelText("取消").setStyle(2).setListener(new DnsOffDialogListener(this))
                        .build().show(activity.getFragmentManager(), "shutDownDnsTag");
            } else if (!alertDialogFragment.isAdded()) {
                alertDialogFragment.show(activity.getFragmentManager(), "shutDownDnsTag");
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // The base call must come first so the auto-clean row and common rows are set up.
        // findViews must run before refreshState and bindClickListeners2, because both use the
        // looked-up fields.
        super.onFinishInflate();
        findViews();
        refreshState();
        bindClickListeners2();
    }


    /**
     * The btwcard1 image means on and btwcard2 means off, matching the base auto-clean switch.
     */
    private void setSwitchIcon(ImageView icon, boolean isOpen) {
        if (isOpen) {
            icon.setImageResource(R.mipmap.btwcard1);
        } else {
            icon.setImageResource(R.mipmap.btwcard2);
        }
    }

    private void findViews() {
        dnsFixIcon = findViewById(R.id.iv_auto_fix_dns);
        arpFixIcon = findViewById(R.id.iv_auto_fix_arp);
        dnsFixRow = findViewById(R.id.ll_autofixdns);
        arpFixRow = findViewById(R.id.ll_autofixarp);
        privacyOneRow = findViewById(R.id.ll_privacy_1);
        privacyTwoRow = findViewById(R.id.ll_privacy_2);
    }


    /**
     * Flips the flag, redraws the icon, saves it under "auto_start_arpfw" and reports it.
     * ArpFixClickListener calls this after it has stopped the firewall for an on-to-off change.
     */
    final void toggleArpFix() {
        autoStartArp = !autoStartArp;
        setSwitchIcon(arpFixIcon, autoStartArp);
        SPUtil.put(getContext(), "auto_start_arpfw", autoStartArp);
        ReportHelp.INSTANCE.reportARPSet(autoStartArp);
    }

    /**
     * Flips the flag, redraws the icon and saves it under "auto_fix_dns", without reporting. The
     * off report is sent by DnsOffDialogListener, and turning on sends none.
     */
    final void toggleDnsFix() {
        autoFixDns = !autoFixDns;
        setSwitchIcon(dnsFixIcon, autoFixDns);
        SPUtil.put(getContext(), "auto_fix_dns", autoFixDns);

    }





    /**
     * All four constructors pass straight to the base view. State is only set up later, in
     * onFinishInflate.
     */
    public SettingToBActivityView(@NonNull Context context) {
        super(context);
    }

    public SettingToBActivityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingToBActivityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingToBActivityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
