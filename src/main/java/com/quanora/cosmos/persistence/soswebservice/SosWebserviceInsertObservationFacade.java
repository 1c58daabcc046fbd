package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;

/**
 * A place-holder for the SOS Web Service implementation of the InsertObservation request.  
 * This class implements the {@link InsertObservationFacade} interface.
 * 
 * THIS CLASS DOES NOT IMPLEMENT A CONCRETE CLASS YET!
 */
public class SosWebserviceInsertObservationFacade implements
        InsertObservationFacade {
	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.InsertObservationFacade#insertObservation(com.quanora.cosmos.persistence.pojos.InsertObservationRequest)
	 */
    @Override
    public InsertObservationResponse insertObservation(InsertObservationRequest req) {
    	// ToDo: Add logic to send request to provider and return response
        return null;
    }
}
