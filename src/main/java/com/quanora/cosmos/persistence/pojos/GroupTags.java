package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class links a tagging to a deployment device sensor.
 */
public class GroupTags implements Serializable {
    private Integer id;
    private Taggings taggingId;
    private DeploymentDeviceSensors deploymentDeviceSensorId;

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
     * Gets the tagging
     * @return The tagging
     */
    public Taggings getTaggingId() {
        return taggingId;
    }

    /**
     * Sets the tagging
     * @param taggingId the tagging to set
     */
    public void setTaggingId(Taggings taggingId) {
        this.taggingId = taggingId;
    }

    /**
     * Gets the deployment device sensor
     * @return The deployment device sensor
     */
    public DeploymentDeviceSensors getDeploymentDeviceSensorId() {
        return deploymentDeviceSensorId;
    }

    /**
     * Sets the deployment device sensor
     * @param deploymentDeviceSensorId the deployment device sensor to set
     */
    public void setDeploymentDeviceSensorId(DeploymentDeviceSensors deploymentDeviceSensorId) {
        this.deploymentDeviceSensorId = deploymentDeviceSensorId;
    }
}
