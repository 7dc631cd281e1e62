/*
 * InformCard attaches this click handler when the Wi-Fi scanner reports a risk. A click disables
 * the card's recommend_btn child, and the XrayTraceInstrument enter and exit calls bracket that
 * step.
 */
package com.baidu.roo.liboptmize.optimizecard;

import android.view.View;

import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class WifiRemindClickListener implements View.OnClickListener {

    final InformCard card;

    WifiRemindClickListener(InformCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        View btn = card.findViewById(R.id.recommend_btn);
        btn.setEnabled(false);
        XrayTraceInstrument.exitViewOnClick();
    }
}
