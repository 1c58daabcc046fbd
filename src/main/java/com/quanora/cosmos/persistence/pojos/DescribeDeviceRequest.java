package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents a request to describe a device.
 */
public class DescribeDeviceRequest {
    private String serialNumber;

    /**
     * Gets the serial number of the device
     * @return The serial number of the device
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the serial number of the device
     * @param serialNumber the serial number of the device to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
