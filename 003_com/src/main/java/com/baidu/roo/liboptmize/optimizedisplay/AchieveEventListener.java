/*
 * Routes achievement messages from the check layer to the display. Each of the three recognized
 * types updates the text of its item view, looked up in the controller's seqShow map by view id.
 * If a callback is still reachable through the weak reference, the same message is then forwarded
 * to it; other types are ignored.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.AchieveCallback;

class AchieveEventListener implements AchieveCallback {
    final OptimizeController controller;

    AchieveEventListener(OptimizeController controller) {
        this.controller = controller;
    }

    @Override
    public void message(achieveType type, String msg) {
        if (type==achieveType.trashac){
            controller.seqShow.get(R.id.trash_clean).updateText(msg);
            // Both checks are needed: the reference field may be null, and the object it points to
            // may already have been collected.
            if(controller.weakCallback!=null&&controller.weakCallback.get()!=null){
                controller.weakCallback.get().onTrashAchieve(msg);
            }
        }else if (type==achieveType.memoryac){
            controller.seqShow.get(R.id.process_clean).updateText(msg);
            if(controller.weakCallback!=null&&controller.weakCallback.get()!=null){
                controller.weakCallback.get().onMemoryAchieve(msg);
            }
        }else if (type==achieveType.vulnac){
            controller.seqShow.get(R.id.vuln_defend).updateText(msg);
            if(controller.weakCallback!=null&&controller.weakCallback.get()!=null){
                controller.weakCallback.get().onVulnAchieve(msg);
            }
        }
    }
}
