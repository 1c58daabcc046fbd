package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents the response to a RegisterDeploymentRequest.
 */
public class RegisterDeploymentResponse {
    private Deployments deployment;
    private ErrorMessage errorMessage;

    /**
     * Gets the stored deployment
     * @return The stored deployment
     */
    public Deployments getDeployment() {
        return deployment;
    }

    /**
     * Sets the stored deployment
     * @param deployment the stored deployment to set
     */
    public void setDeployment(Deployments deployment) {
        this.deployment = deployment;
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
