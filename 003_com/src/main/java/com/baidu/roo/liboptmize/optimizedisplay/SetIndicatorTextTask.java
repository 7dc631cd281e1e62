/*
 * Runnable that sets the text of the indicator view inside an item view; the cast requires the
 * view with id indicator to be a TextView.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.widget.TextView;

import com.baidu.roo.liboptmize.R;

class SetIndicatorTextTask implements  Runnable{
    final  String text;
    final OptimizeItemView itemView;

    SetIndicatorTextTask(OptimizeItemView view, String txt) {
        this.itemView = view;
        this.text=txt;
    }

    @Override
    public void run() {
        TextView tv = (TextView) itemView.findViewById(R.id.indicator);
        tv.setText(this.text);
    }
}
