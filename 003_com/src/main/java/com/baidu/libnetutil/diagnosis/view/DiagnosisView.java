/*
 * Shows a network diagnosis as a row of link icons between TV, router and internet, plus one check
 * row per State. For each step a caller uses setStartAnim, which reveals the row and spins its
 * icon; for the two connection steps it also plays the link frame animation. 1000 ms later
 * AnimEndRunnable notifies the registered AnimCallback. A result goes through setImageViewState,
 * which stops the spin and sets icon and text. Views are bound in onFinishInflate, so the view
 * must come from layout XML, and runOnUi needs an Activity context.
 */
package com.baidu.libnetutil.diagnosis.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.common.log.BDLog;
import com.baidu.libnetutil.R;

import java.lang.ref.WeakReference;
import java.util.Set;

public class DiagnosisView extends RelativeLayout {

    private ImageView tvConnRouterIcon;
    private ImageView netIcon;
    private ImageView routerConnNetIcon;

    private ImageView wifiSafetyIcon;

    private ImageView checkConnRouterIcon;
    private TextView checkConnRouterText;

    private LinearLayout checkConnInternetLayout;
    private ImageView checkConnInternetIcon;
    private TextView checkConnInternetText;

    private LinearLayout checkRouterPingLayout;
    private ImageView checkRouterPingIcon;
    private TextView checkRouterPingText;

    private LinearLayout checkDnsLayout;
    private ImageView checkDnsIcon;
    private TextView checkDnsText;

    private LinearLayout checkResLayout;
    private ImageView checkResIcon;
    private TextView checkResText;

    private LinearLayout checkWifiLayout;
    private ImageView checkWifiIcon;
    /**
     * Package-private view fields are read directly by the listener and runnable classes in this
     * package.
     */
    TextView checkWifiText;

    Button optimizeAdviceButton;
    private LinearLayout allRightLayout;
    FrameLayout advicesLayout;
    TextView advicesText;
    Button finishButton;

    private ImageView routerIcon;
    TextView checkingText;

    /**
     * Set by setBtnVisible and read by AdvicesClickListener. When it is null or empty, clicking
     * the advice button shows nothing.
     */
    Set<String> advices;

    /**
     * Created on the constructing thread's looper. It only carries the delayed AnimEndRunnable
     * posts and is cleared on detach.
     */
    private Handler handler = new Handler();

    /**
     * Weak so the view does not keep the caller alive; once the callback is collected, animation
     * ends go unreported.
     */
    private WeakReference<AnimCallback> animCallbackRef;

    /**
     * The constructors only call super; the child view fields stay unset until onFinishInflate
     * runs.
     */
    public DiagnosisView(Context context) {
        super(context);
    }

    public DiagnosisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnosisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiagnosisView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both halves switch on the same State, but only the router and internet steps also animate a
     * link icon.
     */
    public void setStartAnim(State logicalState) {
        setCheckItemAnim(logicalState);
        setTvRouterNetIvAnim(logicalState);
    }

    /**
     * Picks the link line for the two connection steps; later steps leave the link icons as they
     * are.
     */
    private void setTvRouterNetIvAnim(State logicalState) {
        ImageView iv = null;
        switch (logicalState) {
            case CHECK_CONN_ROUTER:
                iv = tvConnRouterIcon;
                break;

            case CHECK_CONN_INTERNET:
                iv = routerConnNetIcon;
                break;

            case CHECK_DNS:
            case CHECK_ROUTER_PING:
            case CHECK_RES:
            case CHECK_WIFI:
                // These steps have no link line of their own; their link failures are drawn in
                // setTvRouterNetIvState.
                BDLog.i("DiagnosisView", "do noting");
                return;

            default:
                BDLog.w("DiagnosisView", "setTvRouterNetIvAnim is get wrong logicalState!!!Pls checkout it!!!");
                return;
        }

        if (iv != null) {
            iv.setImageResource(R.drawable.link_frame_anim);
            // The cast holds only while link_frame_anim is an animation-list drawable; any other
            // drawable type would throw ClassCastException.
            AnimationDrawable ad = (AnimationDrawable)iv.getDrawable();
            ad.start();
        }

    }

    /**
     * CHECK_CONN_ROUTER has no row layout here, so only its icon spins. Every other step also
     * makes its row visible.
     */
    private void setCheckItemAnim(State logicalState) {
        ImageView iv = null;
        LinearLayout ll = null;

        switch (logicalState) {
            case CHECK_CONN_ROUTER:
                iv = checkConnRouterIcon;
                break;

            case CHECK_CONN_INTERNET:
                iv = checkConnInternetIcon;
                ll = checkConnInternetLayout;
                break;

            case CHECK_DNS:
                iv = checkDnsIcon;
                ll = checkDnsLayout;
                break;

            case CHECK_ROUTER_PING:
                iv = checkRouterPingIcon;
                ll = checkRouterPingLayout;
                break;

            case CHECK_RES:
                iv = checkResIcon;
                ll = checkResLayout;
                break;

            case CHECK_WIFI:
                iv = checkWifiIcon;
                ll = checkWifiLayout;
                break;

            default:
                BDLog.w("DiagnosisView", "setCheckItemAnim is get wrong logicalState!!!Pls checkout it!!!");
                return;
        }

        if (ll != null) {
            ll.setVisibility(VISIBLE);
        }

        // Each call posts its own AnimEndRunnable after a fixed 1000 ms, whatever the rotate
        // animation's length, so two starts within one second produce two callbacks.
        if (iv != null) {
            Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            iv.startAnimation(rotateAnim);
            //set anim finish call back
            handler.postDelayed(new AnimEndRunnable(this), 1000);
        }
    }

    /**
     * Runs on the handler's thread. A missing or collected callback makes it do nothing.
     */
    void notifyAnimEnd() {
        if (animCallbackRef != null) {
            AnimCallback animCallback = animCallbackRef.get();
            if (animCallback != null) {
                animCallback.animEnd();
            }
        }
    }

    /**
     * True once either end-of-check element, the advice button or the all-right layout, has been
     * made visible.
     */
    public boolean isFinishCheck() {
        return optimizeAdviceButton.getVisibility() == VISIBLE
                || allRightLayout.getVisibility() == VISIBLE;
    }

    /**
     * The link icons are updated before the check row, and the check row update also stops that
     * row's spin.
     */
    public void setImageViewState(State logicalState, boolean isCorrect) {

        setTvRouterNetIvState(logicalState, isCorrect);

        setCheckItemState(logicalState, isCorrect);
    }

    /**
     * A router failure marks both the router icon and the TV link. An internet failure marks only
     * the router-to-net link and leaves the net icon as it is. DNS, ping and resource failures
     * paint that same link as an abnormal line, and their successes change nothing. CHECK_WIFI
     * reaches the default branch and only logs.
     */
    private void setTvRouterNetIvState(State logicalState, boolean isCorrect) {

        switch (logicalState) {

            case CHECK_CONN_ROUTER:
                if (isCorrect) {
                    routerIcon.setImageResource(R.mipmap.icon_menu_router_hover);
                    tvConnRouterIcon.setImageResource(R.mipmap.bg_menu_line);
                } else {
                    routerIcon.setImageResource(R.mipmap.icon_menu_router_abnormity);
                    tvConnRouterIcon.setImageResource(R.mipmap.bg_menu_circular_abnormal);
                }
                break;

            case CHECK_CONN_INTERNET:
                if (isCorrect) {
                    netIcon.setImageResource(R.mipmap.icon_menu_network_hover);
                    routerConnNetIcon.setImageResource(R.mipmap.bg_menu_line);
                } else {
                    routerConnNetIcon.setImageResource(R.mipmap.bg_menu_circular_abnormal);
                }
                break;

            case CHECK_DNS:
            case CHECK_ROUTER_PING:
            case CHECK_RES:
                if (!isCorrect) {
                    routerConnNetIcon.setImageResource(R.mipmap.bg_menu_line_abnormal);
                }
                break;

            default:
                BDLog.w("DiagnosisView", "setTvRouterNetIvState is get wrong logicalState!!!Pls checkout it!!!");
                break;
        }
    }

    private void setCheckItemState(State logicalState, boolean isCorrect) {

        ImageView iv = null;

        switch (logicalState) {
            case CHECK_CONN_ROUTER:
                iv = checkConnRouterIcon;
                break;

            case CHECK_CONN_INTERNET:
                iv = checkConnInternetIcon;
                break;

            case CHECK_DNS:
                iv = checkDnsIcon;
                break;

            case CHECK_ROUTER_PING:
                iv = checkRouterPingIcon;
                break;

            case CHECK_RES:
                iv = checkResIcon;
                break;

            case CHECK_WIFI:
                iv = checkWifiIcon;
                break;

            default:
                BDLog.w("DiagnosisView", "setCheckItemState is get wrong logicalState!!!Pls checkout it!!!");
                return;
        }

        // Stops the rotation started by setCheckItemAnim before the result icon replaces the
        // spinning one.
        iv.clearAnimation();

        if (isCorrect) {
            iv.setImageResource(R.mipmap.icon_correct);
            switch (logicalState) {
                case CHECK_CONN_ROUTER:
                    checkConnRouterText.setText("电视已连接到路由器");
                    break;

                case CHECK_CONN_INTERNET:
                    checkConnInternetText.setText("路由器能正常访问因特网");
                    break;

                case CHECK_ROUTER_PING:
                    checkRouterPingText.setText("网络稳定");
                    break;

                case CHECK_DNS:
                    checkDnsText.setText("DNS配置正常");
                    break;

                case CHECK_RES:
                    checkResText.setText("能正常访问网络资源");
                    break;

                case CHECK_WIFI:
                    checkWifiText.setText("当前网络未检测到风险");
                    wifiSafetyIcon.setVisibility(INVISIBLE);
                    break;
            }
        } else {
            // Failure icons differ by step: the two connection steps get icon_error and the others
            // get icon_abnormal.
            switch (logicalState) {
                case CHECK_CONN_ROUTER:
                    iv.setImageResource(R.mipmap.icon_error);
                    checkConnRouterText.setText("电视未连接到路由器");
                    break;

                case CHECK_CONN_INTERNET:
                    iv.setImageResource(R.mipmap.icon_error);
                    checkConnInternetText.setText("路由器不能正常访问因特网");
                    break;

                case CHECK_ROUTER_PING:
                    iv.setImageResource(R.mipmap.icon_abnormal);
                    checkRouterPingText.setText("网络不稳定");
                    break;

                case CHECK_DNS:
                    iv.setImageResource(R.mipmap.icon_abnormal);
                    checkDnsText.setText("DNS配置异常");
                    break;

                case CHECK_RES:
                    iv.setImageResource(R.mipmap.icon_abnormal);
                    checkResText.setText("不能正常访问网络资源");
                    break;

                case CHECK_WIFI:
                    iv.setImageResource(R.mipmap.icon_abnormal);
                    // Unlike the other failures, no text is set here; the wifi row's text comes
                    // from setWifiDisplay.
                    wifiSafetyIcon.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Safe to call from any thread because the change is posted through runOnUi.
     */
    public void showCheckingText(int visibility) {
        runOnUi(new CheckingTextRunnable(this, visibility));
    }

    /**
     * Only VISIBLE, INVISIBLE and GONE are accepted. Any other value, such as 5, changes nothing
     * and does not store advices. Unlike showCheckingText, this touches views directly and so must
     * run on the UI thread.
     */
    public void setBtnVisible(int visibility, Set<String> advices) {
        if (visibility == View.VISIBLE ||
                visibility == View.INVISIBLE ||
                visibility == View.GONE) {
            // Focus is requested only for VISIBLE, so keyboard or D-pad focus lands on the button
            // when the check ends.
            optimizeAdviceButton.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                optimizeAdviceButton.requestFocus();
            }

            // Keeps the caller's set itself, so later changes to it appear when the advice button
            // is clicked.
            this.advices = advices;
        }
    }

    /**
     * Filters values the same way as setBtnVisible, ignoring anything else, and must also be
     * called on the UI thread.
     */
    public void setAllRightVisible(int visibility) {
        if (visibility == View.VISIBLE ||
                visibility == View.INVISIBLE ||
                visibility == View.GONE) {
            allRightLayout.setVisibility(visibility);
        }
    }

    /**
     * Posts through runOnUi, so any thread may call it.
     */
    public void setWifiDisplay(String wifiRed) {
        runOnUi(new WifiDisplayRunnable(this, wifiRed));
    }

    /**
     * A null argument is ignored, keeping any callback registered earlier.
     */
    public void setAnimCallBack(AnimCallback animCallback) {
        if (animCallback == null) {
            return;
        }

        animCallbackRef = new WeakReference<>(animCallback);
    }

    /**
     * INVISIBLE keeps the panel's layout space. Making the button focusable again undoes
     * AdvicesClickListener's change, so the focus request can succeed.
     */
    public void closeAdvicesWindow() {
        advicesLayout.setVisibility(INVISIBLE);
        optimizeAdviceButton.setFocusable(true);
        optimizeAdviceButton.requestFocus();
    }

    public boolean getAdvicesWindowShow() {
        return advicesLayout.getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops pending AnimEndRunnables so no callback fires for a detached view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Child views exist only once inflation has finished, so the fields are bound here and the
     * listeners attached after them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();

        bindListeners();
    }

    /**
     * findViewById returns null for any id missing from the inflated layout, which would surface
     * later as a NullPointerException in the setters.
     */
    private void bindViews() {

        // view for check connect to router
        tvConnRouterIcon = (ImageView) findViewById(R.id.iv_tv_conn_router);
        routerIcon = (ImageView) findViewById(R.id.iv_router);
        routerConnNetIcon = (ImageView) findViewById(R.id.iv_router_conn_net);
        netIcon = (ImageView) findViewById(R.id.iv_net);

        checkingText = (TextView) findViewById(R.id.tv_checking);

        wifiSafetyIcon = (ImageView) findViewById(R.id.iv_wifi_safety);

        //check connect to router
        checkConnRouterIcon = (ImageView) findViewById(R.id.iv_check_conn_router);
        checkConnRouterText = (TextView) findViewById(R.id.tv_check_conn_router);

        //check connect to internet
        checkConnInternetLayout = (LinearLayout) findViewById(R.id.ll_check_conn_internet);
        checkConnInternetIcon = (ImageView) findViewById(R.id.iv_check_conn_internet);
        checkConnInternetText = (TextView) findViewById(R.id.tv_check_conn_internet);

        //check router ping
        checkRouterPingLayout = (LinearLayout) findViewById(R.id.ll_check_router_ping);
        checkRouterPingIcon = (ImageView) findViewById(R.id.iv_check_router_ping);
        checkRouterPingText = (TextView) findViewById(R.id.tv_check_router_ping);

        //check dns
        checkDnsLayout = (LinearLayout) findViewById(R.id.ll_check_dns);
        checkDnsIcon = (ImageView) findViewById(R.id.iv_check_dns);
        checkDnsText = (TextView) findViewById(R.id.tv_check_dns);

        // check dns resource
        checkResLayout = (LinearLayout) findViewById(R.id.ll_check_res);
        checkResIcon = (ImageView) findViewById(R.id.iv_check_res);
        checkResText = (TextView) findViewById(R.id.tv_check_res);

        // check wifi safety
        checkWifiLayout = (LinearLayout) findViewById(R.id.ll_check_wifi_safety);
        checkWifiIcon = (ImageView) findViewById(R.id.iv_check_wifi_safety);
        checkWifiText = (TextView) findViewById(R.id.tv_check_wifi_safety);

        optimizeAdviceButton = (Button) findViewById(R.id.btn_optimize_advice);
        allRightLayout = (LinearLayout) findViewById(R.id.ll_all_right);

        advicesLayout = (FrameLayout) findViewById(R.id.ll_advices_layout);
        advicesText = (TextView) findViewById(R.id.tv_advices);
        finishButton = (Button) findViewById(R.id.btn_advices_finish);
    }

    private void bindListeners() {

        // Both listeners hold this view and read its package-private fields when clicked.
        optimizeAdviceButton.setOnClickListener(new AdvicesClickListener(this));

        finishButton.setOnClickListener(new CloseAdvicesClickListener(this));
    }

    /**
     * The cast needs the view's Context to be an Activity; any other Context, such as the
     * application context, throws ClassCastException.
     */
    void runOnUi(Runnable run) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(run);
    }

    public interface AnimCallback {
        void animEnd();
    }

    /**
     * The check steps. Each value selects an icon and a text, and every value except
     * CHECK_CONN_ROUTER also selects a row layout. Link icons change only for the two connection
     * steps, and for CHECK_DNS, CHECK_ROUTER_PING and CHECK_RES on failure.
     */
    public enum State {
        CHECK_CONN_ROUTER,
        CHECK_ROUTER_PING,
        CHECK_CONN_INTERNET,
        CHECK_DNS,
        CHECK_RES,
        CHECK_WIFI
    }
}
