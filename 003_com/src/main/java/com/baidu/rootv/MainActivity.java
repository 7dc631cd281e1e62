/*
 * Runs the home screen: a gallery of five images kept in step with a row of radio buttons and
 * driven by D-pad left and right. If the stored install timestamp is within five seconds of now,
 * the activity finishes before showing anything. onResume registers the activity as
 * UpdateManager's listener and starts it, and onDestroy unregisters it. The update and
 * download-failure dialogs set flags that isBusy and isSuspended report back. Five MENU presses in
 * quick succession open AboutActivity.
 */
package com.baidu.rootv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.common.Logger;
import com.baidu.common.file.SPUtil;
import com.baidu.report.ReportHelp;
import com.baidu.rootv.utils.StartupHelper;
import com.squareup.picasso.Picasso;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements UpdateListener {

    /**
     * The whole five-press MENU sequence must fit inside this many milliseconds, measured from its
     * first press.
     */
    private static long keyPressWindowMs = 500;

    /**
     * Together with lastMenuPressTime this tracks the current MENU sequence; a time of 0 means no
     * sequence is in progress.
     */
    private int menuPressCount = 0;
    private long lastMenuPressTime = 0;

    /**
     * Each flag is set right after its dialog is shown and cleared by that dialog's dismiss
     * listener.
     */
    public boolean updatePopupShowing = false;
    public boolean downloadPopupShowing = false;

    private RadioGroup buttonGroup;
    /**
     * buttonIds and imageIds are parallel and indexed by currentPosition, so they must keep the
     * same length.
     */
    private int[] buttonIds = new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3,
            R.id.btn_4, R.id.btn_5};
    private int[] imageIds = new int[]{R.mipmap.introduce, R.mipmap.help,
            R.mipmap.meiju, R.mipmap.movie, R.mipmap.local};

    private Gallery gallery;
    /**
     * Starts at 0 and stays in the range 0 to imageIds.length - 1, because dispatchKeyEvent only
     * moves it within those bounds.
     */
    private int currentPosition;

    /**
     * The regex must match the whole string, so "2.1.0" passes while "2.1" and "2.1.0-beta" do
     * not.
     */
    public static boolean isVersionNumber(String version) {
        String regEx = "\\d+\\.\\d+\\.\\d+";
        return version.matches(regEx);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is 0 when nothing is stored, which makes the age check below always pass.
        long firstInstalledTime = SPUtil.get(
                getApplicationContext(),
                "last_installed_third_time",
                0l);

        // For example, a value stored 3000 ms ago fails this check and the activity finishes,
        // while one stored 6000 ms ago lets the screen load.
        if (System.currentTimeMillis() - firstInstalledTime > 5000L) {
            setContentView(R.layout.activity_main);
            setupViews();

            try {
                String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // Only a version name that is not in x.y.z form makes the info line visible,
                // joining version, model, IP and SDK level with spaces.
                if (!isVersionNumber(versionName)) {
                    TextView tv = (TextView) findViewById(R.id.version);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(versionName + " " + android.os.Build.MODEL + " " + getLocalIpAddress() + " " + android.os.Build.VERSION.SDK_INT);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Logger.info("MainActivity", "onCreate finished！ ");

        } else {
            finish();
        }
    }

    /**
     * The break leaves only the inner loop, so a later interface's address overwrites an earlier
     * one. The result is the first qualifying address of the last interface that has one, or "" if
     * none is found or a SocketException is thrown.
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ip = inetAddress.getHostAddress();
                        break;
                    }

                }
            }
        } catch (SocketException e) {
            Log.i("ming", "SocketException");
            e.printStackTrace();
        }
        if (ip == null) ip = "";
        return ip;
    }


    @Override
    protected void onResume() {
        // Any exception from super.onResume is caught so that the listener registration and
        // startup calls below still run.
        try {
            super.onResume();
        } catch (Exception ex) {

        }
        Logger.info("MainActivity", "onResume");

        // The listener is set before start() is called; onDestroy later sets it back to null.
        UpdateManager.instance.setListener(this);
        UpdateManager.instance.start();
        StartupHelper.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateManager.instance.setListener(null);
    }

    private void setupViews() {
        buttonGroup = (RadioGroup) findViewById(R.id.btns);
        // The first button is checked to match the gallery's starting position of 0.
        buttonGroup.check(buttonIds[0]);

        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));

        gallery.setAnimationDuration(500);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showUpdatePrompt(final UpdateManager.UpdateCallback request) {
        // While the activity is finishing, no dialog is shown and updatePopupShowing stays
        // unchanged.
        if (isFinishing()) {
            Log.i("MainActivity", "MainActivity isFinishing");
        } else {
            ReportHelp.INSTANCE.reportUpdatePopup();
            // If a NoSuchMethodError is thrown while building the dialog, nothing is shown and
            // updatePopupShowing stays false.
            try {
                AlertDialog alertDialog = new android.app.AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setTitle("袋鼠遥控")
                        .setMessage("当前版本太低，无法支持新功能，请升级")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ReportHelp.INSTANCE.reportStartUpdate();
                                        // Confirming hands control back to the UpdateCallback;
                                        // dismissing the dialog any other way only clears the
                                        // flag.
                                        request.onConfirm();
                                    }
                                })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updatePopupShowing = false;
                            }
                        }).show();
                updatePopupShowing = true;
            } catch (NoSuchMethodError e) {
                //低版本android没有setOnDismissListener，异常处理
                Logger.error("MainActivity", "NoSuchMethodError setOnDismissListener");
            }
        }
    }

    @Override
    public boolean isBusy() {
        // True for as long as the update prompt is on screen.
        return updatePopupShowing;
    }

    @Override
    public boolean isSuspended() {
        // True for as long as the download-failure dialog is on screen.
        return downloadPopupShowing;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDownloadFailed() {
        if (isFinishing()) {
            Log.i("MainActivity", "MainActivity isFinishing");
        } else {
            AlertDialog alertDialog = new android.app.AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle("袋鼠遥控")
                    .setMessage("下载新版本失败，请重试")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm asks UpdateManager to download again; Cancel has no
                                    // listener and only dismisses, and the dismiss listener clears
                                    // the flag.
                                    UpdateManager.instance.reDownloadNewPkg();
                                }
                            })
                    .setNegativeButton("取消", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            downloadPopupShowing = false;
                        }
                    }).show();
            downloadPopupShowing = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN is handled, so one press moves the gallery once, not once for down and
        // again for up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // A left press at position 0 or a right press at the last position is ignored.
            // Otherwise the position is updated first, then the gallery is moved and the matching
            // button is checked.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && currentPosition > 0) {
                currentPosition--;
                // The gallery is moved with a null KeyEvent; only the key code is passed.
                gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                buttonGroup.check(buttonIds[currentPosition]);
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && currentPosition < imageIds.length - 1) {
                currentPosition++;
                gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                buttonGroup.check(buttonIds[currentPosition]);
            }
        }

        // Pressing the menu key five times in quick succession opens the About screen
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // lastMenuPressTime is set only when a sequence starts, so the gap is measured from
            // the first press. With presses at 1000, 1100, 1200, 1300 and 1400 ms, the count
            // reaches 5 and AboutActivity opens. If the fifth press comes at 1500 ms, the gap is
            // 500 ms and the count restarts at 1.
            if (lastMenuPressTime == 0 || event.getEventTime() - lastMenuPressTime >= keyPressWindowMs) {
                lastMenuPressTime = event.getEventTime();
                menuPressCount = 1;
            } else {
                menuPressCount++;
                if (menuPressCount == 5) {
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));

                    // Resetting both fields means the next MENU press starts a new sequence;
                    // returning true consumes the fifth press.
                    lastMenuPressTime = 0;
                    menuPressCount = 0;
                    return true;
                }
            }
        }


        // All other events, including D-pad presses already handled above, still go through the
        // default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * As an inner class, the adapter reads the outer imageIds array and uses MainActivity.this as
     * the Picasso context.
     */
    public class ImageAdapter extends BaseAdapter {

        Context context;

        ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public Object getItem(int position) {
            // The drawable resource id is returned boxed as the item.
            return imageIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made for every call; convertView is never reused.
            ImageView imageView = new ImageView(context);
            Gallery.LayoutParams params = new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Picasso loads the resource and fit() scales it to the view's measured size.
            Picasso.with(MainActivity.this).load(imageIds[position]).fit()
                    .into(imageView);

            return imageView;
        }

    }


}
