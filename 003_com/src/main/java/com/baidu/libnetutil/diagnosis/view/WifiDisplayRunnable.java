/*
 * Sets the wifi check's text on the UI thread for DiagnosisView.setWifiDisplay, which posts it
 * through runOnUi.
 */
package com.baidu.libnetutil.diagnosis.view;

class WifiDisplayRunnable implements Runnable {

    final DiagnosisView view;
    final String text;

    WifiDisplayRunnable(DiagnosisView view, String text) {
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        view.checkWifiText.setText(text);
    }
}
