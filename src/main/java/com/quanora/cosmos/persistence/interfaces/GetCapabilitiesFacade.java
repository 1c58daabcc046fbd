package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;

/**
 * Handles getCapabilities() requests for a persistence provider.
 */
public interface GetCapabilitiesFacade {
    GetCapabilitiesResponse getCapabilities();
}
