/*
 * Handles the update-check command by sending an HTTP GET to an update endpoint; the response body
 * is closed and failures are ignored, so nothing is ever sent back to the UDP client.
 */
package com.baidu.roosdk.server.udp.command;

import com.baidu.rootv.HttpClient;

import java.io.IOException;
import java.net.SocketAddress;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class CheckUpdateCommand extends BaseCommand {
    CheckUpdateCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getCommandId() {
        return CommandDispatcher.CHECK_UPDATE;
    }

    @Override
    public void handle(String msg, SocketAddress remoteAddress) {
        // The base URL comes from the roo.update.server system property, falling back to the
        // built-in default, and the query string is fixed.
        String url = System.getProperty("roo.update.server", "https://update.example") + "/bin/phoenix.fcgi?product_name=SampleIme&product_version=5.0.3900.0&sign_algorithm=rsa&type=auto&comp_names=videocooperationpkg&comp_versions=1.0.0.0";

        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the body releases the connection held for this response.
                response.body().close();
            }
        });
    }
}
