/*
 * Runnable that marks one item view as finished. It stops the indicator's animation, sets a
 * completion message for the three protection items, and shows the finish image.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.view.View;

import com.baidu.roo.liboptmize.R;

class FinishIndicatorTask implements  Runnable{
    final  OptimizeItemView itemView;

    FinishIndicatorTask(OptimizeItemView view) {
        this.itemView = view;
    }
    @Override
    public void run() {
        View indicator = itemView.findViewById(R.id.opt_indicator);
        if(indicator.getAnimation()!=null){
            indicator.clearAnimation();
        }
        // Items other than these three keep their current text; only their indicator image
        // changes.
        if(itemView.getId() == R.id.virus_defend) {
            itemView.changeText("恶意应用实时防护已开启");
        }else if(itemView.getId() == R.id.dns_defend) {
            itemView.changeText("网络传输防护已开启");
        }else if(itemView.getId() == R.id.wifi_defend) {
            itemView.changeText("WIFI安全防护已开启");
        }
        indicator.setBackgroundResource(R.mipmap.finish);
    }
}
