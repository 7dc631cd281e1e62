/*
 * Routes each message on OtaManagerService's handler to the service method for that code, so the
 * agent listeners only need to post codes. Codes 0 to 5 follow the update cycle: check success
 * with a task (0), check failure through the static dispatchCheckFailure (1), download done (2) or
 * failed (3), and upgrade done (4) or failed (5). Codes 6, 7 and 8 go to onServiceStart,
 * onCheckUpdates and onAgentState.
 */
package com.baidu.otasdk.ota;

import android.os.Handler;
import android.os.Message;

/**
 * decide how we handle message
 *  receive action and judge which
 */
class OtaMessageHandler implements Handler.Callback {
    final OtaManagerService service;

    OtaMessageHandler(final OtaManagerService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch(message.what) {
            case 0:
                service.onDownload(message);
                break;
            case 3:
                service.onDownloadFailure(message);
                break;
            case 2:
                service.onUpgrade(message);
                break;
            case 4:
                service.onUpdateFileReady(message);
                break;
            case 5:
                service.onVerifyFailed(message);
                break;
            case 1:
                OtaManagerService.dispatchCheckFailure(service, message);
                break;
            case 6:
                service.onServiceStart(message);
                break;
            case 7:
                service.onCheckUpdates(message);
                    break;
            case 8:
                service.onAgentState(message);
                    break;
        }
        // Returning true marks every message as handled, unknown codes included, so the Handler's
        // own handleMessage is never called.
        return true;
    }
}
