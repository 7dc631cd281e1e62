/*
 * Implements UPnP audio rendering control for the instances in a caller-supplied map, supporting
 * only the Master channel. Every mute and volume action checks the channel first, so any other
 * channel is rejected with ARGUMENT_VALUE_INVALID. Reads return fixed values, not mute unset and
 * volume 50, and writes are only logged, so no player state is read or changed. Instance IDs are
 * reported from the same map in its key-iteration order.
 */
package com.baidu.roosdk.dlna;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;

public class DlnaRenderingControlService extends AbstractAudioRenderingControl {

    final private static Logger LOG = Logger.getLogger(DlnaRenderingControlService.class.getName());

    private final Map<UnsignedIntegerFourBytes, PlayerInstance> instances;

    public DlnaRenderingControlService(LastChange lastChange, Map<UnsignedIntegerFourBytes, PlayerInstance> instances) {
        super(lastChange);
        this.instances = instances;
    }

    protected Map<UnsignedIntegerFourBytes, PlayerInstance> getInstances() {
        return this.instances;
    }

    /**
     * Shared guard for every mute and volume action; the channel name is parsed by the base class,
     * and anything other than Master causes a RenderingControlException.
     */
    protected void checkChannel(String channelName) throws RenderingControlException {
        if (!getChannel(channelName).equals(Channel.Master)) {
            throw new RenderingControlException(
                    ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName
            );
        }
    }

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
        checkChannel(channelName);
        // After the channel check passes, the answer is false for every instance ID.
        boolean mute = false;
        return mute;
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
            throws RenderingControlException {
        checkChannel(channelName);
        LOG.fine("Setting backend mute to: " + desiredMute);
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
            throws RenderingControlException {
        checkChannel(channelName);

        // A fixed value of 50 is reported for any instance once the channel is accepted.
        UnsignedIntegerTwoBytes volume = new UnsignedIntegerTwoBytes(50);
        LOG.fine("Getting backend volume: " + volume.getValue());
        return volume;
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
            throws RenderingControlException {

        checkChannel(channelName);

        // % -> double
        double volume = desiredVolume.getValue() / 100.0;
        LOG.fine("Setting backend volume to: " + volume);
    }

    @Override
    protected Channel[] getCurrentChannels() {
        // No mixer support, we can only do master.
        return new Channel[]{Channel.Master};
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // Copies the map's keys into an array of equal size, one slot per instance, in the map's
        // iteration order.
        UnsignedIntegerFourBytes[] ids = new UnsignedIntegerFourBytes[getInstances().size()];
        Iterator<UnsignedIntegerFourBytes> it = getInstances().keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            ids[i] = it.next();
            i++;
        }
        return ids;
    }
}
