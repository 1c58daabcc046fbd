package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;

/**
 * A place-holder for the SOS Web Service implementation of the GetCapabilities request.  
 * This class implements the {@link GetCapabilitiesFacade} interface.
 * 
 * THIS CLASS DOES NOT IMPLEMENT A CONCRETE CLASS YET!
 */
public class SosWebserviceGetCapabilitiesFacade implements GetCapabilitiesFacade {
	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade#getCapabilities()
	 */
	@Override
	public GetCapabilitiesResponse getCapabilities() {
		// ToDo: Send request and return response.
		return null;
	}
}
