/*
 * Implements UPnP AVTransport actions for a renderer. Each action first resolves its instance ID
 * against the instance map given to the constructor, then hands the call to that PlayerInstance,
 * which forwards it to the shared PlayerManager. Device capabilities, transport settings and
 * available transport actions are fixed answers rather than read from a player. The isFromRoo flag
 * set at construction goes along with every new URI, so the player side can tell which kind of
 * controller sent it.
 */
package com.baidu.roosdk.dlna;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.SdkEvents;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

public class DlnaAVTransportService extends AbstractAVTransportService {

    final private static Logger LOG = Logger.getLogger(DlnaAVTransportService.class.getName());

    /**
     * Instance ID to player map supplied by the caller; lookups and the reported instance IDs both
     * come from it.
     */
    private final Map<UnsignedIntegerFourBytes, PlayerInstance> instances;

    /**
     * Whether the casts reaching this service come from the Roo app (the Roo renderer) or from
     * any other controller (the open renderer).
     */
    private final boolean isFromRoo;

    public DlnaAVTransportService(LastChange lastChange, Map<UnsignedIntegerFourBytes, PlayerInstance> instances, boolean isFromRoo) {
        super(lastChange);
        this.instances = instances;
        this.isFromRoo = isFromRoo;
    }

    protected Map<UnsignedIntegerFourBytes, PlayerInstance> getInstances() {
        return this.instances;
    }

    /**
     * Common first step of the actions: an ID missing from the map becomes an AVTransportException
     * with INVALID_INSTANCE_ID instead of a null instance.
     */
    protected PlayerInstance getInstance(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstances().get(instanceId);
        if (instance == null) {
            throw new AVTransportException(AVTransportErrorCode.INVALID_INSTANCE_ID);
        }
        return instance;
    }

    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId,
                                  String currentURI, String currentURIMetaData)
            throws AVTransportException {

        LogUtil.debug("Service", "setAVTransportURI");
        LogUtil.debug("Service", "metadata:" + currentURIMetaData);
        // The event fires before the instance lookup, so it is raised even when the lookup then
        // fails with INVALID_INSTANCE_ID.
        SdkEvents.onSetAVTransportURI();

        PlayerInstance instance = getInstance(instanceId);
        // The URI, its metadata and this service's isFromRoo flag all go to the player in a single
        // call.
        instance.setURI(currentURI, currentURIMetaData, isFromRoo);
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        return instance.getMediaInfo();
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        return instance.getTransportInfo();
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        return instance.getPositionInfo();
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // The lookup result is not used; the call is kept so an unknown ID still fails with
        // INVALID_INSTANCE_ID before a fixed answer listing only network storage is returned.
        PlayerInstance instance = getInstance(instanceId);
        return new DeviceCapabilities(new StorageMedium[]{
                StorageMedium.NETWORK
        });
    }

    @Override
    public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        // Validates the ID the same way, then always reports NORMAL play mode.
        PlayerInstance instance = getInstance(instanceId);
        return new TransportSettings(PlayMode.NORMAL);
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        instance.stop();
    }


    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed)
            throws AVTransportException {
        // The requested speed is not passed on; play takes no rate argument.
        PlayerInstance instance = getInstance(instanceId);
        instance.play();
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        instance.pause();
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) {
        LOG.info("### TODO: Not implemented: Record");
    }

    @Override
    public void seek(UnsignedIntegerFourBytes instanceId,
                     String unit,
                     String target) throws AVTransportException {

        PlayerInstance instance = getInstance(instanceId);
        // An IllegalArgumentException from anywhere in this block, whether from an unknown unit, a
        // mode other than REL_TIME, time parsing or seekTo, is reported as SEEKMODE_NOT_SUPPORTED.
        try {
            SeekMode seekMode = SeekMode.valueOrExceptionOf(unit);
            if (!seekMode.equals(SeekMode.REL_TIME))
                throw new IllegalArgumentException();

            // The target time string is converted to whole seconds and then to milliseconds, so
            // "00:01:30" gives 90 seconds and seekTo receives 90000.
            long mills = ModelUtil.fromTimeString(target) * 1000L;
            instance.seekTo(mills);
        } catch (IllegalArgumentException ex) {
            throw new AVTransportException(
                    AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED,
                    "Unsupported seek mode: " + unit
            );
        }
    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        instance.next();
    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId) {
        LOG.info("### TODO: Not implemented: Previous");
    }

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
            throws AVTransportException {
        PlayerInstance instance = getInstance(instanceId);
        // Only the URI is forwarded; the next-item metadata is dropped here.
        instance.setNextUri(nextURI);
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        LOG.info("### TODO: Not implemented: SetPlayMode");
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        LOG.info("### TODO: Not implemented: SetRecordQualityMode");
    }

    /**
     * Only Play is reported as an available transport action.
     *
     * @param instanceId - The current instance ID
     * @return transportAction - The TransportAction, currently just Play supported
     */
    @Override
    protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId){
        return new TransportAction[]{TransportAction.Play};
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // The array is sized from the map, then filled in the order of the map's key iterator, so
        // the order of IDs depends on the map implementation.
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
