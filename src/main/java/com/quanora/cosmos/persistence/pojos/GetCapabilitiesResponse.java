package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * This class represents the response to a getCapabilities request.
 */
public class GetCapabilitiesResponse {
    private List deployments;
    private ErrorMessage errorMessage;

    /**
     * Gets the deployments
     * @return The deployments
     */
    public List getDeployments() {
        return deployments;
    }

    /**
     * Sets the deployments
     * @param deployments the deployments to set
     */
    public void setDeployments(List deployments) {
        this.deployments = deployments;
    }

    /**
     * Gets the error message, or null when the request succeeded
     * @return The error message, or null when the request succeeded
     */
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the error message, or null when the request succeeded
     * @param errorMessage the error message, or null when the request succeeded to set
     */
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
