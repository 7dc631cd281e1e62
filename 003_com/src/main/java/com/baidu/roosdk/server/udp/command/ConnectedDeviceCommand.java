/*
 * Handles the connected-device command: msg must be a JSON object with manufacturer, brand and
 * version strings, and a toast naming the manufacturer is shown.
 */
package com.baidu.roosdk.server.udp.command;

import com.baidu.roosdk.utils.ToastUtils;

import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedDeviceCommand extends BaseCommand {

    ConnectedDeviceCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void handle(String msg, SocketAddress remoteAddress) {
        try {
            JSONObject obj = new JSONObject(msg);
            // If msg is not JSON or any of the three fields is missing, getString throws and no
            // toast is shown.
            String manufacturer = obj.getString("manufacturer");
            // required fields, values not used
            obj.getString("brand");
            obj.getString("version");

            ToastUtils.show("已成功连接到" + manufacturer + "手机", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    int getCommandId() {
        return CommandDispatcher.CONNECTED_DEVICE;
    }
}
