package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a product.
 */
public class Products implements Serializable {
    private Integer id;
    private String productCode;
    private String modelNumber;
    private DeviceType deviceTypeId;
    private DeviceFamily deviceFamilyId;
    private SensorFamily sensorFamilyId;
    private SensorType sensorTypeId;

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
     * Gets the product code
     * @return The product code
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the product code
     * @param productCode the product code to set
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Gets the model number
     * @return The model number
     */
    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * Sets the model number
     * @param modelNumber the model number to set
     */
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * Gets the device type
     * @return The device type
     */
    public DeviceType getDeviceTypeId() {
        return deviceTypeId;
    }

    /**
     * Sets the device type
     * @param deviceTypeId the device type to set
     */
    public void setDeviceTypeId(DeviceType deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    /**
     * Gets the device family
     * @return The device family
     */
    public DeviceFamily getDeviceFamilyId() {
        return deviceFamilyId;
    }

    /**
     * Sets the device family
     * @param deviceFamilyId the device family to set
     */
    public void setDeviceFamilyId(DeviceFamily deviceFamilyId) {
        this.deviceFamilyId = deviceFamilyId;
    }

    /**
     * Gets the sensor family
     * @return The sensor family
     */
    public SensorFamily getSensorFamilyId() {
        return sensorFamilyId;
    }

    /**
     * Sets the sensor family
     * @param sensorFamilyId the sensor family to set
     */
    public void setSensorFamilyId(SensorFamily sensorFamilyId) {
        this.sensorFamilyId = sensorFamilyId;
    }

    /**
     * Gets the sensor type
     * @return The sensor type
     */
    public SensorType getSensorTypeId() {
        return sensorTypeId;
    }

    /**
     * Sets the sensor type
     * @param sensorTypeId the sensor type to set
     */
    public void setSensorTypeId(SensorType sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }
}
