package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a sensor of a deployment device, with its group tags.
 */
public class DeploymentDeviceSensors implements Serializable {
    private Integer id;
    private DeploymentDevices deploymentDeviceId;
    private Element sensorId;
    private Integer isActive;
    private List groupTags;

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
     * Gets the deployment device
     * @return The deployment device
     */
    public DeploymentDevices getDeploymentDeviceId() {
        return deploymentDeviceId;
    }

    /**
     * Sets the deployment device
     * @param deploymentDeviceId the deployment device to set
     */
    public void setDeploymentDeviceId(DeploymentDevices deploymentDeviceId) {
        this.deploymentDeviceId = deploymentDeviceId;
    }

    /**
     * Gets the sensor
     * @return The sensor
     */
    public Element getSensorId() {
        return sensorId;
    }

    /**
     * Sets the sensor
     * @param sensorId the sensor to set
     */
    public void setSensorId(Element sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * Gets the active flag, 1 if active and 0 if not
     * @return The active flag, 1 if active and 0 if not
     */
    public Integer getIsActive() {
        return isActive;
    }

    /**
     * Sets the active flag, 1 if active and 0 if not
     * @param isActive the active flag, 1 if active and 0 if not to set
     */
    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    /**
     * Gets the group tags
     * @return The group tags
     */
    public List getGroupTags() {
        return groupTags;
    }

    /**
     * Sets the group tags
     * @param groupTags the group tags to set
     */
    public void setGroupTags(List groupTags) {
        this.groupTags = groupTags;
    }
}
