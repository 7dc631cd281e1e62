/*
 * Handles command 5 by sending an HTTP GET to an update endpoint. The base address comes from the
 * roo.update.server system property, with a fixed default, and the query is fixed. The response is
 * closed unread, failures are ignored, and nothing is sent back to the phone.
 */
package com.baidu.roosdk.server.udp.command;

import com.baidu.common.network.HttpClient;

import java.io.IOException;
import java.net.SocketAddress;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class UpdateCheckCommand extends Command {

    public UpdateCheckCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getId() {
        return 5;
    }

    @Override
    public void execute(String msg, SocketAddress address) {
        String url = System.getProperty("roo.update.server", "https://update.example") + "/bin/phoenix.fcgi?" +
                "product_name=SampleIme&product_version=5.0.3900.0" +
                "&sign_algorithm=rsa&type=auto&comp_names=videocooperationpkg" +
                "&comp_versions=1.0.0.0";
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
}
