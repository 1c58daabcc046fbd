package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a device or a sensor, stored under the entity names Devices and Sensors.
 */
public class Element implements Serializable {
    private Integer id;
    private String serialNumber;
    private String subSerialNumber;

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
     * Gets the serial number
     * @return The serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the serial number
     * @param serialNumber the serial number to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Gets the sub serial number
     * @return The sub serial number
     */
    public String getSubSerialNumber() {
        return subSerialNumber;
    }

    /**
     * Sets the sub serial number
     * @param subSerialNumber the sub serial number to set
     */
    public void setSubSerialNumber(String subSerialNumber) {
        this.subSerialNumber = subSerialNumber;
    }
}
