/*
 * Declares a UPnP service with the service ID and type "Discovery", version 1, and no actions or
 * state variables.
 */
package com.baidu.roosdk.dlna;

import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;

@UpnpService(
        serviceId = @UpnpServiceId("Discovery"),
        serviceType = @UpnpServiceType(value = "Discovery", version = 1)
)
class DiscoveryService {}
