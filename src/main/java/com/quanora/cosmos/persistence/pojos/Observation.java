package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents an observation of a deployment device sensor. The accessors named after the columns serve the
 * queries that map columns to it by their names.
 */
public class Observation {
    private Long id;
    private Long version;
    private String deploymentDeviceSensorId;
    private Long timestamp;
    private String value;
    private String rawValue;
    private String measurementType;
    private String unitOfMeasurement;
    private Long createdAt;
    private Long updatedAt;

    /**
     * Gets the Id
     * @return The Id
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the Id
     * @param id the Id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Gets the version
     * @return The version
     */
    public Long getVersion() {
        return version;
    }

    /**
     * Sets the version
     * @param version the version to set
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Gets the deployment device sensor id
     * @return The deployment device sensor id
     */
    public String getDeploymentDeviceSensorId() {
        return deploymentDeviceSensorId;
    }

    /**
     * Sets the deployment device sensor id
     * @param deploymentDeviceSensorId the deployment device sensor id to set
     */
    public void setDeploymentDeviceSensorId(String deploymentDeviceSensorId) {
        this.deploymentDeviceSensorId = deploymentDeviceSensorId;
    }

    /**
     * Gets the timestamp, in seconds
     * @return The timestamp, in seconds
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp, in seconds
     * @param timestamp the timestamp, in seconds to set
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets the value
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the raw value
     * @return The raw value
     */
    public String getRawValue() {
        return rawValue;
    }

    /**
     * Sets the raw value
     * @param rawValue the raw value to set
     */
    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Gets the measurement type
     * @return The measurement type
     */
    public String getMeasurementType() {
        return measurementType;
    }

    /**
     * Sets the measurement type
     * @param measurementType the measurement type to set
     */
    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    /**
     * Gets the unit of measurement
     * @return The unit of measurement
     */
    public String getUnitOfMeasurement() {
        return unitOfMeasurement;
    }

    /**
     * Sets the unit of measurement
     * @param unitOfMeasurement the unit of measurement to set
     */
    public void setUnitOfMeasurement(String unitOfMeasurement) {
        this.unitOfMeasurement = unitOfMeasurement;
    }

    /**
     * Gets the time the observation was created at
     * @return The time the observation was created at
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the time the observation was created at
     * @param createdAt the time the observation was created at to set
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the time the observation was updated at
     * @return The time the observation was updated at
     */
    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the time the observation was updated at
     * @param updatedAt the time the observation was updated at to set
     */
    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Gets the rawValue under its column name
     * @return The rawValue
     */
    public String getRaw_value() {
        return rawValue;
    }

    /**
     * Sets the rawValue under its column name
     * @param rawValue the rawValue to set
     */
    public void setRaw_value(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Gets the measurementType under its column name
     * @return The measurementType
     */
    public String getMeasurement_type() {
        return measurementType;
    }

    /**
     * Sets the measurementType under its column name
     * @param measurementType the measurementType to set
     */
    public void setMeasurement_type(String measurementType) {
        this.measurementType = measurementType;
    }

    /**
     * Gets the unitOfMeasurement under its column name
     * @return The unitOfMeasurement
     */
    public String getUnit_of_measurement() {
        return unitOfMeasurement;
    }

    /**
     * Sets the unitOfMeasurement under its column name
     * @param unitOfMeasurement the unitOfMeasurement to set
     */
    public void setUnit_of_measurement(String unitOfMeasurement) {
        this.unitOfMeasurement = unitOfMeasurement;
    }

    /**
     * Gets the createdAt under its column name
     * @return The createdAt
     */
    public Long getCreated_at() {
        return createdAt;
    }

    /**
     * Sets the createdAt under its column name
     * @param createdAt the createdAt to set
     */
    public void setCreated_at(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the updatedAt under its column name
     * @return The updatedAt
     */
    public Long getUpdated_at() {
        return updatedAt;
    }

    /**
     * Sets the updatedAt under its column name
     * @param updatedAt the updatedAt to set
     */
    public void setUpdated_at(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
