package com.baidu.roosdk.dlna;

import java.util.logging.Logger;

import org.jupnp.support.connectionmanager.ConnectionManagerService;

/**
 * Connection manager that logs the number of supported sink protocols.
 */
public class DlnaConnectionManagerService extends ConnectionManagerService {

    final private static Logger LOG = Logger.getLogger(DlnaConnectionManagerService.class.getName());

    public DlnaConnectionManagerService() {
        // sinkProtocolInfo comes from the parent class; only its size is logged.
        LOG.info("Supported MIME types: " + sinkProtocolInfo.size());
    }
}
