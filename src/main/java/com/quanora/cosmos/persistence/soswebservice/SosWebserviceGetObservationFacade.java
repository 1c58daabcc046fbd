package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;

/**
 * A place-holder for the SOS Web Service implementation of the GetObservation request.  
 * This class implements the {@link GetObservationFacade} interface.
 * 
 * THIS CLASS DOES NOT IMPLEMENT A CONCRETE CLASS YET!
 */
public class SosWebserviceGetObservationFacade implements GetObservationFacade {
	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.GetObservationFacade#getObservation(com.quanora.cosmos.persistence.pojos.GetObservationRequest)
	 */
    @Override
    public GetObservationResponse getObservation(GetObservationRequest req) {
    	// ToDo: Add logic to send request to provider and return response
        return null;
    }

}
