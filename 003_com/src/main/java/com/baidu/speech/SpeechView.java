/*
 * Singleton that shows speech feedback in one overlay, whose title, optional content line and wave
 * view are found in the speech_toast layout. showHearing and showResulting both go through
 * commonShow and then schedule a delayed hide keyed to that show's timestamp. hide can be called
 * from any thread and always does its work on the main thread.
 */
package com.baidu.speech;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.baidu.common.LogUtil;
import com.github.johnpersano.supertoasts.library.b;

public enum SpeechView {
    INSTANCE;

    b toast;
    CenterTextView title;
    CenterTextView cont;
    WaterWaveView water;
    View souceView;
    long lastOpTime;

    /**
     * The views are built on the first call and reused afterwards. A null chunk removes the
     * content line from the layout (GONE), while a null word only makes the title invisible so its
     * space stays reserved. The word is rendered as HTML.
     */
    void commonShow(Context context , String word , String chunck){

        if(toast == null){
            toast = new b(context, 5 ,R.layout.speech_toast);
            toast.a(Integer.MAX_VALUE);
            toast.a(Gravity.BOTTOM| Gravity.CENTER , 0,0);
            toast.c(1);
            toast.b(Color.argb(0, 0, 0, 0));
            souceView = toast.f();
            cont = (CenterTextView)souceView.findViewById(R.id.inform_content);
            title = (CenterTextView)souceView.findViewById(R.id.inform_title);
            water = (WaterWaveView)souceView.findViewById(R.id.waver);

        }

        souceView.setVisibility(View.VISIBLE);

        if(chunck != null){
            cont.setVisibility(View.VISIBLE);
            cont.setText(chunck);
        }else{
            cont.setVisibility(View.GONE);
        }

        if(word != null){
            LogUtil.debug("jdoe","set title "+word);
            title.setVisibility(View.VISIBLE);
            title.setText(Html.fromHtml(word));
        }else{
            title.setVisibility(View.INVISIBLE);
        }

        if (!toast.m()) {
            toast.o();
        }

        // Stamped after every show. asureHide compares against this value to decide whether a
        // delayed hide still applies.
        lastOpTime = System.currentTimeMillis();
    }

    public void showHearing(Context context, String word, String chunck) {
        commonShow(context, word, chunck);
        View waver = (View)water.getParent();
        waver.setVisibility(View.VISIBLE);
        // The wave starts only once its container has a measured width, because its centre is
        // taken as half the container's width and height.
        if(waver.getWidth() != 0) {
            water.setColor(Color.WHITE);
            water.setCenter(waver.getWidth()/2, waver.getHeight()/2);
            water.start();
        }

        final Long opTime = lastOpTime;
        asureHide(opTime ,20000);
    }


    public void showResulting(Context context, String word, String chunck) {
        commonShow(context, word, chunck);
        View waver = (View)water.getParent();
        waver.setVisibility(View.INVISIBLE);

        // Results with content stay 4 seconds and bare results 2 seconds; the hearing view waits
        // 20 seconds.
        if(chunck != null && chunck.length() > 0){
            final Long opTime = lastOpTime;
            asureHide(opTime ,4000);
        }else{
            final Long opTime = lastOpTime;
            asureHide(opTime ,2000);
        }
    }

    // hides only if nothing was shown since opTime
    void asureHide(Long opTime ,  int delay){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(opTime == lastOpTime)
                    hide();

            }
        },delay);
    }

    public void hide(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            doHide();
        }else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doHide();
                }
            });
        }
    }

    /**
     * Each field is null-checked because hide may run before any show has built the views.
     */
    private void doHide(){

        if(toast != null)
            toast.p();
        if(water != null)
            water.stop();

        if(title != null) {
            title.setVisibility(View.INVISIBLE);
        }
        if(souceView != null)
            souceView.setVisibility(View.INVISIBLE);
    }
}
