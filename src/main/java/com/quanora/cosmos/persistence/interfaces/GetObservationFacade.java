package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;

/**
 * Handles getObservation() requests for a persistence provider.
 */
public interface GetObservationFacade {
    GetObservationResponse getObservation(GetObservationRequest req);
}
