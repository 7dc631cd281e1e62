/*
 * Supplies stream server settings whose listen port is fixed at 33333.
 */
package org.fourthline.cling.transport.impl.nano;

import org.jupnp.transport.spi.StreamServerConfiguration;

public class NanoStreamServerConfigurationImpl implements StreamServerConfiguration {

    @Override
    public int getListenPort() {
        // Hard-coded, so every call returns the same port.
        return 33333;
    }
}
