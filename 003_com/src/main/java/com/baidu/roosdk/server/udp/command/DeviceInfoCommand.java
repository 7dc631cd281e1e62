/*
 * Handles command 7: it reads manufacturer, brand and version from the JSON msg, records the brand
 * for reporting and shows a toast naming the manufacturer. A missing key throws before the brand
 * is recorded, so nothing happens, and no reply is sent.
 */
package com.baidu.roosdk.server.udp.command;

import android.widget.Toast;

import com.baidu.report.ReportHelp;
import com.baidu.roosdk.utils.ToastUtil;

import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCommand extends Command{

    public DeviceInfoCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getId() {
        return 7;
    }

    @Override
    public void execute(String msg, SocketAddress address) {
        try {
            JSONObject json = new JSONObject(msg);
            String manufacturer = json.getString("manufacturer");//获取制造商
            String brand = json.getString("brand");//获取品牌
            String version = json.getString("version");//系统版本号
            ReportHelp.INSTANCE.setCurrentType(brand);//设定当前手机品牌
            //展示连接成功手机类型
            ToastUtil.show("已成功连接到" + manufacturer + "手机", Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
