/*
 * Creates the player subclass matching "bee", "vst" or "yst". Any other type gives null, and a
 * null type throws NullPointerException.
 */
package com.baidu.tvplayer.thirdplayer.player;

import android.content.Context;

public class ThirdPlayerFactory {
    public BasePlayer newPlayer(Context cxt,
                                String data,
                                String type) {
        if (type.equals("bee")) {
            return new BeePlayer(cxt, data);
        } else if (type.equals("vst")) {
            return new VSTPlayer(cxt, data);
        } else if (type.equals("yst")) {
            return new YSTPlayer(cxt, data);
        } else {
            return null;
        }
    }
}
