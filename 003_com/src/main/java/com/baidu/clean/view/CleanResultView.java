/*
 * Shows the result of a clean. Callers store two wording strings and switch the disk and memory
 * rows on or off. They then call showResult, which picks a smile or cry image and a headline from
 * the free-storage ratio, and copies the stored wordings into their text views. Wordings set after
 * showResult appear only when showResult is called again.
 */
package com.baidu.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.common.sys.SysUtil;
import com.baidu.ned.R;

public class CleanResultView extends LinearLayout {
    private String processWording;
    private String trashWording;

    public CleanResultView(Context context) {
        super(context);
        this.trashWording = "";
        this.processWording = "";
    }

    public CleanResultView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.trashWording = "";
        this.processWording = "";
    }

    public CleanResultView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.trashWording = "";
        this.processWording = "";
    }

    public void setProcessWoding(String str) {
        this.processWording = str;
    }

    /**
     * Hides with INVISIBLE (4) rather than GONE, so the memory row keeps its space in the layout;
     * the disk row below works the same way.
     */
    public void setProcessWordingVisible(boolean z) {
        TextView textView = (TextView) findViewById(R.id.memWording);
        ImageView imageView = (ImageView) findViewById(R.id.memTextImage);
        if (z) {
            imageView.setVisibility(0);
            textView.setVisibility(0);
            return;
        }
        imageView.setVisibility(4);
        textView.setVisibility(4);
    }

    public void setTrashWording(String str) {
        this.trashWording = str;
    }

    public void setTrashWordingVisible(boolean z) {
        TextView textView = (TextView) findViewById(R.id.diskWording);
        ImageView imageView = (ImageView) findViewById(R.id.diskTextImage);
        if (z) {
            imageView.setVisibility(0);
            textView.setVisibility(0);
            return;
        }
        imageView.setVisibility(4);
        textView.setVisibility(4);
    }

    public void showResult() {
        TextView textView = (TextView) findViewById(R.id.mainWording);
        TextView textView2 = (TextView) findViewById(R.id.diskWording);
        TextView textView3 = (TextView) findViewById(R.id.memWording);
        ImageView imageView = (ImageView) findViewById(R.id.mainImage);
        // This is the ratio of free to total internal storage, and anything above 5% counts as
        // enough space. For example, 2 GB free of 16 GB gives 0.125, so the smile branch is taken.
        double romAvailableSize = (double) SysUtil.getRomAvailableSize();
        double romTotalSize = (double) SysUtil.getRomTotalSize();
        Double.isNaN(romAvailableSize);
        Double.isNaN(romTotalSize);
        // When both sizes are 0 the ratio is NaN, so this test is false and the cry branch is
        // taken.
        if (romAvailableSize / romTotalSize > 0.05d) {
            imageView.setImageResource(R.mipmap.cleanup_icon_smile);
            textView.setText("恭喜，您的电视当前剩余空间及内存充足");
        } else {
            imageView.setImageResource(R.mipmap.cleanup_icon_cry);
            textView.setText("电视剩余空间不足，建议卸载部分应用");
        }
        textView2.setText(this.trashWording);
        textView3.setText(this.processWording);
    }
}
