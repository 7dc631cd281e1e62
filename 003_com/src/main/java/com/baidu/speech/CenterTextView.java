/*
 * Draws its text through its own StaticLayout, centred across the full view width, in place of
 * TextView's normal drawing.
 */
package com.baidu.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {
    private StaticLayout layout;
    private TextPaint paint;

    public CenterTextView(Context ctx , AttributeSet attrs){
        super(ctx , attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    /**
     * Copies the current text size and colour into a new paint and lays the text out with spacing
     * multiplier 1, extra spacing 0 and no font padding.
     */
    private void updateLayout(){
         paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
         layout = new StaticLayout(getText(),paint , getWidth(), Layout.Alignment.ALIGN_CENTER , 1,0 , false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is an identity comparison: the layout is rebuilt only when getText returns a
        // different object from the one it was built from.
        if (layout.getText() != getText()) {
            updateLayout();
        }
        layout.draw(canvas);
    }
}
