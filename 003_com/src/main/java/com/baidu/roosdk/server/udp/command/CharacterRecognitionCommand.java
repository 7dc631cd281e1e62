/*
 * Handles command 8: keywords in the spoken message become a SpecialInfo filter (position, gender,
 * glasses, race), and person recognition then runs on the current screen. When CaptureManager is
 * not attached, it only shows a toast and reports failure through sendStatus. If the ijkplayer is
 * not in the foreground, it captures the screen and opens ExAppResultActivity with the image path.
 * Otherwise it pauses the player and leaves capture and recognition to RecImageManager. execute
 * sends nothing to the address it is given.
 */
package com.baidu.roosdk.server.udp.command;

import android.widget.Toast;

import com.baidu.capture.CaptureManager;
import com.baidu.capture.CaptureResult;
import com.baidu.common.Logger2;
import com.baidu.recimage.RecImageManager;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.ai.ExAppResultActivity;
import com.baidu.roosdk.dlna.PlayerManager;
import com.baidu.roosdk.utils.ToastUtil;

import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterRecognitionCommand extends Command {

    public CharacterRecognitionCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getId() {
        return 8;
    }

    /**
     * Static and independent of the caller's address: it sends command 8 to
     * CommandSender.clientAddress over CommandSender.socket, both of which
     * ScreenCaptureCommand.execute sets. Until a screen capture command has arrived, both are null
     * and nothing is sent. A reply looks like {"isSuc":false,"errMsg":"..."}.
     */
    public static void sendStatus(boolean isSuccess, String errMsg) {
        if (CommandSender.clientAddress != null && CommandSender.socket != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("isSuc", isSuccess);
                json.put("errMsg", errMsg == null ? "" : errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommandSender.send(CommandSender.socket, new CommandMessage(8, json.toString(),true), CommandSender.clientAddress);
        }
    }

    @Override
    public void execute(String msg, final SocketAddress clientAddress) {
        //智能模式才可体验该功能。详情见手机帮助文档
        if (!CaptureManager.instance.isAttached()) {
            ToastUtil.show("智能模式才可体验该功能，详情见手机帮助文档", Toast.LENGTH_SHORT);
            sendStatus(false, "智能模式才可体验该功能，详情见手机帮助文档");
            return;
        }

        // Each attribute group is an if/else chain, so only the first matching keyword in a group
        // counts. A group with no match leaves that attribute unset on the builder.
        final SpecialInfo.Builder builder = new SpecialInfo.Builder();
        ReportHelp.INSTANCE.reportRecTvGet();
        Logger2.debug("CharacterRecognitionCommand", "msg");
        //位置：0 左，1 右，2 中间
        if (msg.contains("左")) {
            builder.setTarget(0);
            Logger2.debug("CharacterRecognitionCommand", "target 左边");
        } else if (msg.contains("右")) {
            builder.setTarget(1);
            Logger2.debug("CharacterRecognitionCommand", "target 右边");
        } else if (msg.contains("中间")) {
            builder.setTarget(2);
            Logger2.debug("CharacterRecognitionCommand", "target 中间");
        }

        //性别：0 男，1 女
        if (msg.contains("男") || msg.contains("哥") || msg.contains("汉子") || msg.contains("靓仔")) {
            // Male words are tested first, so a message with both male and female words gets
            // gender 0.
            builder.setGender(0);
            Logger2.debug("CharacterRecognitionCommand", "target 男");
        } else if (msg.contains("女") || msg.contains("妹") || msg.contains("姑娘") || msg.contains("姐") || msg.contains("靓女")) {
            builder.setGender(1);
            Logger2.debug("CharacterRecognitionCommand", "target 女");
        }
        //人脸特征，眼镜
        if (msg.contains("没戴眼镜")) {
            // "没戴眼镜" contains "眼镜", so it must be tested first. For "没戴眼镜的女生", glasses becomes 1
            // and gender becomes 1.
            builder.setGlasses(1);
            Logger2.debug("CharacterRecognitionCommand", "target 没眼镜");
        } else if (msg.contains("眼镜") || msg.contains("墨镜")) {
            builder.setGlasses(0);
            Logger2.debug("CharacterRecognitionCommand", "target 眼镜");
        }

        //种族黄种，白人，黑人
        if (msg.contains("黄种")) {
            builder.setRace(0);
            Logger2.debug("CharacterRecognitionCommand", "target 黄种人");
        } else if (msg.contains("黑人")) {
            builder.setRace(2);
            Logger2.debug("CharacterRecognitionCommand", "target 黑人");
        } else if (msg.contains("白人")||msg.contains("白种人")) {
            builder.setRace(1);
            Logger2.debug("CharacterRecognitionCommand", "target 白人");
        } else if (msg.contains("阿拉伯")) {
            builder.setRace(3);
            Logger2.debug("CharacterRecognitionCommand", "target 阿拉伯人");
        }
        final SpecialInfo info = builder.build();

        // When the player is not in front, the screen is grabbed first. A failed capture or an
        // empty path still opens the result activity, with an empty path.
        if (!CaptureManager.instance.isIjkPlayerForground()) {
            Logger2.debug("CharacterRecognitionCommand", "ijkplayer is not in froground");
            CaptureManager.instance.capture(dispatcher.getContext(), new CaptureManager.CaptureCallback() {
                @Override
                public void onStart(int type) {
                }

                @Override
                public void onResult(CaptureResult result) {
                    if (!result.isSuccess) {
                        Logger2.debug("CharacterRecognitionCommand", "onCaptured failed");
                        ExAppResultActivity.start(dispatcher.getContext(), info, "", result.type,0);
                    } else if (result.rawCaptureFilePath == null || result.rawCaptureFilePath.isEmpty()) {
                        Logger2.debug("CharacterRecognitionCommand", "rawCaptureFilePath is null or empty");
                        ExAppResultActivity.start(dispatcher.getContext(), info, "", result.type,0);
                    } else {
                        ReportHelp.INSTANCE.reportRecSrcSuccess(ReportHelp.int2CaptureType(result.type));
                        ExAppResultActivity.start(dispatcher.getContext(), info, result.rawCaptureFilePath, result.type,0);
                    }
                }
            }, false);
        } else {
            // Inside the player, playback is paused before RecImageManager takes over.
            PlayerManager.instance.pauseIjkPlayer();
            RecImageManager.instance.captureAndrecognize(dispatcher.getContext(), info);
        }
    }

}
