package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;

/**
 * A place-holder for the SOS Web Service implementation of the RegisterDeployment request.  
 * This class implements the {@link RegisterDeploymentFacade} interface.
 * 
 * THIS CLASS DOES NOT IMPLEMENT A CONCRETE CLASS YET!
 */
public class SosWebserviceRegisterDeploymentFacade implements
        RegisterDeploymentFacade {

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade#registerDeployment(com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest)
	 */
    @Override
    public RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest req) {
    	// ToDo: Add logic to send request to provider and return response
        return null;
    }

}
