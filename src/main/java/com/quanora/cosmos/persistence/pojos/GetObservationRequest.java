package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * This class represents a request for the observations of one or more deployment device sensors.
 */
public class GetObservationRequest {
    private List<String> deploymentDeviceSensorIds;
    private Boolean lastRecordOnly;
    private Boolean lastRecordOnlyGroup;
    private Boolean countOnly;
    private ComparisonFilter filter;
    private TemporalFilter timePeriod;

    /**
     * Gets the deployment device sensor ids, each <deviceSerialNumber>:<sensorSerialNumber>
     * @return The deployment device sensor ids, each <deviceSerialNumber>:<sensorSerialNumber>
     */
    public List<String> getDeploymentDeviceSensorIds() {
        return deploymentDeviceSensorIds;
    }

    /**
     * Sets the deployment device sensor ids, each <deviceSerialNumber>:<sensorSerialNumber>
     * @param deploymentDeviceSensorIds the deployment device sensor ids, each <deviceSerialNumber>:<sensorSerialNumber> to set
     */
    public void setDeploymentDeviceSensorIds(List<String> deploymentDeviceSensorIds) {
        this.deploymentDeviceSensorIds = deploymentDeviceSensorIds;
    }

    /**
     * Gets the flag that asks for the last record only
     * @return The flag that asks for the last record only
     */
    public Boolean getLastRecordOnly() {
        return lastRecordOnly;
    }

    /**
     * Sets the flag that asks for the last record only
     * @param lastRecordOnly the flag that asks for the last record only to set
     */
    public void setLastRecordOnly(Boolean lastRecordOnly) {
        this.lastRecordOnly = lastRecordOnly;
    }

    /**
     * Gets the flag that asks for the last record of each sensor
     * @return The flag that asks for the last record of each sensor
     */
    public Boolean getLastRecordOnlyGroup() {
        return lastRecordOnlyGroup;
    }

    /**
     * Sets the flag that asks for the last record of each sensor
     * @param lastRecordOnlyGroup the flag that asks for the last record of each sensor to set
     */
    public void setLastRecordOnlyGroup(Boolean lastRecordOnlyGroup) {
        this.lastRecordOnlyGroup = lastRecordOnlyGroup;
    }

    /**
     * Gets the flag that asks for the count of the observations only
     * @return The flag that asks for the count of the observations only
     */
    public Boolean getCountOnly() {
        return countOnly;
    }

    /**
     * Sets the flag that asks for the count of the observations only
     * @param countOnly the flag that asks for the count of the observations only to set
     */
    public void setCountOnly(Boolean countOnly) {
        this.countOnly = countOnly;
    }

    /**
     * Gets the comparison filter
     * @return The comparison filter
     */
    public ComparisonFilter getFilter() {
        return filter;
    }

    /**
     * Sets the comparison filter
     * @param filter the comparison filter to set
     */
    public void setFilter(ComparisonFilter filter) {
        this.filter = filter;
    }

    /**
     * Gets the temporal filter
     * @return The temporal filter
     */
    public TemporalFilter getTimePeriod() {
        return timePeriod;
    }

    /**
     * Sets the temporal filter
     * @param timePeriod the temporal filter to set
     */
    public void setTimePeriod(TemporalFilter timePeriod) {
        this.timePeriod = timePeriod;
    }
}
