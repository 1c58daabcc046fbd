/*
 * Declares the one operation a persistence provider implements to register a deployment from a
 * RegisterDeploymentRequest, returning its response.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;

/**
 * Handles registerDeployment() requests for a persistence provider.
 */
public interface RegisterDeploymentFacade {
    RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest req);
}
