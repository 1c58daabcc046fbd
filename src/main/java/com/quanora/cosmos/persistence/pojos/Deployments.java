package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a deployment and its deployment devices.
 */
public class Deployments implements Serializable {
    private Integer id;
    private List deploymentDevices;

    /**
     * Gets the Id
     * @return The Id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the Id
     * @param id the Id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Gets the deployment devices
     * @return The deployment devices
     */
    public List getDeploymentDevices() {
        return deploymentDevices;
    }

    /**
     * Sets the deployment devices
     * @param deploymentDevices the deployment devices to set
     */
    public void setDeploymentDevices(List deploymentDevices) {
        this.deploymentDevices = deploymentDevices;
    }
}
