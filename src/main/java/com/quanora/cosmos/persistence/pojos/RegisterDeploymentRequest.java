package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents a request to register a deployment.
 */
public class RegisterDeploymentRequest {
    private Deployments deployment;

    /**
     * Gets the deployment
     * @return The deployment
     */
    public Deployments getDeployment() {
        return deployment;
    }

    /**
     * Sets the deployment
     * @param deployment the deployment to set
     */
    public void setDeployment(Deployments deployment) {
        this.deployment = deployment;
    }
}
