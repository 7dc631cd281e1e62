/*
 * A LinearLayout that fills its title and description when it is attached to the window, and uses
 * its own view id to pick the scanner. The dns_remind id reads the DNS check task and wifi_remind
 * reads the Wi-Fi one, both from TaskContainer by class name. A risky result sets the texts and a
 * click listener, and a non-risky result hides the card. Any other id is left as inflated.
 */
package com.baidu.roo.liboptmize.optimizecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.WifiCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;

public class InformCard extends LinearLayout {

    public InformCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so reattaching queries the scanner again and replaces the click
        // listener.
        setContent();
    }

    public void setContent() {
        int id = getId();

        TextView title = (TextView) findViewById(R.id.recommend_title);
        TextView detail = (TextView) findViewById(R.id.recommend_des);

        if (id == R.id.dns_remind) {
            ScanTask scanner = TaskContainer.instance.getScanner(DnsCheckEntry.class.getName());

            // With no registered scanner the card keeps the layout's own text and visibility.
            if (scanner == null) {
                return;
            }

            // The DNS texts are fixed strings, while the Wi-Fi branch takes both texts from the
            // scanner.
            if (scanner.isRisk()) {
                String titleStr = "当前网络DNS被劫持，请避免使用电视支付并关闭摄像头麦克风";
                String detailStr = "可能造成个人信息泄漏和支付风险";

                title.setText(titleStr);
                detail.setText(detailStr);

                this.setOnClickListener(new DnsRemindClickListener(this));

            } else {
                this.setVisibility(View.GONE);
            }
        } else if (id == R.id.wifi_remind){
            ScanTask scanner = TaskContainer.instance.getScanner(WifiCheckEntry.class.getName());

            if (scanner == null) {
                return;
            }

            if (scanner.isRisk()) {
                // The title and detail come from the scanner's own risk description.
                String titleStr = scanner.getRiskTitle();
                String detailStr = scanner.getRiskDetail();

                title.setText(titleStr);
                detail.setText(detailStr);

                this.setOnClickListener(new WifiRemindClickListener(this));

            } else {
                this.setVisibility(View.GONE);
            }
        }
    }

}
