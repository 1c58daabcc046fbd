package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents the response to a DescribeDeviceRequest.
 */
public class DescribeDeviceResponse {
    private DeploymentDevices deploymentDevice;
    private ErrorMessage errorMessage;

    /**
     * Gets the active deployment device
     * @return The active deployment device
     */
    public DeploymentDevices getDeploymentDevice() {
        return deploymentDevice;
    }

    /**
     * Sets the active deployment device
     * @param deploymentDevice the active deployment device to set
     */
    public void setDeploymentDevice(DeploymentDevices deploymentDevice) {
        this.deploymentDevice = deploymentDevice;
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
