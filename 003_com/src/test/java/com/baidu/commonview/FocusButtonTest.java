package com.baidu.commonview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV screens' buttons grow by a tenth while focused and shrink back when focus leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FocusButtonTest {

    @Test
    public void focusScalesTheButtonUpAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FocusButton button = new FocusButton(activity);
        button.setFocusable(true);
        FocusButton other = new FocusButton(activity);
        other.setFocusable(true);
        root.addView(button);
        root.addView(other);
        activity.setContentView(root);

        button.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.1f, button.getScaleX(), 0.001f);
        assertEquals(1.1f, button.getScaleY(), 0.001f);

        other.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.0f, button.getScaleX(), 0.001f);
        assertEquals(1.1f, other.getScaleX(), 0.001f);
    }
}
