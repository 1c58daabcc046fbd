/*
 * Declares the one operation a persistence provider implements to store the observations carried
 * in an InsertObservationRequest.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;

/**
 * Handles insertObservation() requests for a persistence provider.
 */
public interface InsertObservationFacade {
    InsertObservationResponse insertObservation(InsertObservationRequest req);
}
