/*
 * Concurrent map from instance id to PlayerInstance, filled on construction with numberOfPlayers
 * players and holding the two LastChange objects it is given; onPlay and onStop are empty hooks
 * for subclasses.
 */
package com.baidu.roosdk.dlna;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;

public class MediaPlayers extends ConcurrentHashMap<UnsignedIntegerFourBytes, PlayerInstance> {
    final private static Logger log = Logger.getLogger(MediaPlayers.class.getName());
    protected final LastChange avTransportLastChange;
    protected final LastChange renderingControlLastChange;

    public MediaPlayers(Context context,int numberOfPlayers,
                        LastChange avTransportLastChange,
                         LastChange renderingControlLastChange
		) {
        // Initial capacity hint; the map still grows if more players are added.
        super(numberOfPlayers);
        this.avTransportLastChange = avTransportLastChange;
        this.renderingControlLastChange = renderingControlLastChange;
        
        // Runs before any PlayerInstance is built, and runs again each time a MediaPlayers is
        // constructed.
        PlayerManager.instance.init(context);

        for (int i = 0; i < numberOfPlayers; i++) {
            PlayerInstance pc = new PlayerInstance(i);
            // Keys come from each player's getInstanceId(); a duplicate id would make the later
            // put replace the earlier player.
            put(pc.getInstanceId(), pc);
        }
    }

    protected void onPlay(PlayerInstance playerController) {
    }

    protected void onStop(PlayerInstance playerController) {
    }
}
