/*
 * Thread-safe map from UPnP instance ID to RenderPlayer, filled at construction with one player
 * per index from 0 to size-1, and holding the two LastChange logs given for the transport and
 * rendering-control services.
 */
package com.baidu.dlna;

import android.content.Context;

import com.baidu.playermanager.PlayerManager;

import java.util.concurrent.ConcurrentHashMap;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.lastchange.LastChange;

public class MediaPlayers extends ConcurrentHashMap<UnsignedIntegerFourBytes, RenderPlayer> {

  final protected LastChange avTransportLastChange;
  final protected LastChange renderingControlLastChange;

  public MediaPlayers(Context context, int size, LastChange avTransportLastChange, LastChange renderingControlLastChange) {
    super(size);
    this.avTransportLastChange = avTransportLastChange;
    this.renderingControlLastChange = renderingControlLastChange;

    // The player manager is set up before the loop below builds any player.
    PlayerManager.instance.init(context);

    for (int i = 0; i <size; ++i ) {                        // Assign unique "instance IDs"
      RenderPlayer p = new RenderPlayer(i);
      put(p.getInstanceId(), p);
    }
  }

  /**
   * Empty hooks; OpenDlnaService's anonymous subclass overrides them to play or stop the given
   * player.
   */
  protected void onPlay(RenderPlayer pl){}
  protected void onStop(RenderPlayer pl){}

}
