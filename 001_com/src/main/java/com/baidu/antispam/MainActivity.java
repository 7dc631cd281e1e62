/*
 * Starts AntispamService each time the activity is created; once a start succeeds, the service
 * only logs later starts.
 */
package com.baidu.antispam;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.loader.a.PluginActivity;

public class MainActivity extends PluginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, AntispamService.class));
    }
}
