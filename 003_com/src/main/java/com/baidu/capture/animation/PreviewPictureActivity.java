/*
 * Shows a captured image file on screen, plays a capture animation over it with a white flash
 * overlay, and then closes itself. The static start method launches the activity with the file
 * path as an extra. onCreate reads that path and, if the file exists, has Picasso decode it into
 * picassoTarget. The target's callbacks drive the rest of the flow: on success the bitmap is shown
 * and animated, and the activity finishes 300 ms after the animation ends; on failure it finishes
 * at once.
 */
package com.baidu.capture.animation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.capture.R;
import com.baidu.common.ActivityHelper;
import com.baidu.common.LogUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * 截屏预览Activity，显示截屏动画
 */
public class PreviewPictureActivity extends Activity {

    private ImageView previewImage;
    private View flashView;

    /**
     * Starts the activity itself and also returns the Intent it used. FLAG_ACTIVITY_NEW_TASK lets
     * ctx be a non-Activity context, such as a service or the application context.
     */
    public static Intent start(Context ctx, String filePath) {
        Intent intent = new Intent(ctx, PreviewPictureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.baidu.capture.extra.CAPTURE_PATH", filePath);
        ctx.startActivity(intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_preview_layout);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        flashView = findViewById(R.id.flash);
        String path = "";
        Intent intent = getIntent();
        if (intent != null) {
            // May yield null when the extra is absent; a null path is treated as an empty one
            // before it reaches the File constructor.
            path = intent.getStringExtra("com.baidu.capture.extra.CAPTURE_PATH");
            LogUtil.i("PreviewPictureActivity", "path " + path);
        }
        File file = new File(path == null ? "" : path);
        // A missing file logs and finishes the activity.
        if (file.exists()) {
            // RGB_565 stores two bytes per pixel with no alpha channel, which halves the memory of
            // the decoded bitmap compared with ARGB_8888.
            Picasso
                    .with(this)
                    .load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(picassoTarget);
        } else {
            LogUtil.d("PreviewPictureActivity", "file not exists : " + file.getAbsolutePath());
            finish();
        }
    }

    /**
     * The Handler is bound to the calling thread's looper; here that is the main thread, because
     * the caller is an animation callback. The delay t is in milliseconds.
     */
    private void finishAfterDelay(long t) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreviewPictureActivity.this.finish();
            }
        }, t);
    }

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A target held
     * nowhere else could be garbage-collected before the load completes, and then no callback
     * would fire.
     */
    final Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            LogUtil.d("PreviewPictureActivity", "onBitmapLoaded");
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bitmap);
            // capture_anim drives the preview image, while flash_ainm drives the separate overlay
            // view.
            Animation animation = AnimationUtils.loadAnimation(PreviewPictureActivity.this,
                    R.anim.capture_anim);
            Animation flash = AnimationUtils.loadAnimation(PreviewPictureActivity.this,
                    R.anim.flash_ainm);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // finish this activity by posting delay task, then it disappears quickly
                    PreviewPictureActivity.this.finishAfterDelay(300L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The overlay is painted opaque white so that its animation reads as a camera flash.
            flashView.setBackgroundColor(Color.parseColor("#ffffffff"));
            flashView.setAnimation(flash);
            // Both animations are attached with setAnimation rather than started directly. The
            // listener on the image animation is what eventually closes the activity.
            previewImage.setAnimation(animation);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            LogUtil.d("PreviewPictureActivity", "onBitmapFailed");
            PreviewPictureActivity.this.finish();
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            LogUtil.d("PreviewPictureActivity", "onPrepareLoad");
        }
    };

}
