package com.baidu.roosdk.thirdplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.roosdk.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.List;

public enum DispToast {
    INSTANCE;

    SuperToast toast;
    ListView all;
    View souceView;

    void show(Context context, List<String> strs) {
        if (toast == null) {
            toast = new SuperToast(context, 5, R.layout.pre_toast);
            toast.setDuration(Integer.MAX_VALUE);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setFrame(1);
            toast.setColor(Color.argb(0, 0, 0, 0));
            souceView = toast.getmView();
            all = (ListView) souceView.findViewById(R.id.downing);
        }
        ArrayAdapter<String> items = new ArrayAdapter<String>(
                context, android.R.layout.simple_list_item_1, strs);
        all.setAdapter(items);
        souceView.setVisibility(View.VISIBLE);

        if (!toast.isShowing()) {
            toast.show();
        }
    }

    void hide() {
        toast.dismiss();
        souceView.setVisibility(View.INVISIBLE);
    }
}
