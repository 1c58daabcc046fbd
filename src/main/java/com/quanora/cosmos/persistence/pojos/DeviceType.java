package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a device type.
 */
public class DeviceType implements Serializable {
    /**
     * The known device types
     */
    public enum DEVICE_TYPE { ENDPOINT }

    private Integer id;
    private String description;

    /**
     * Creates an empty DeviceType object
     */
    public DeviceType() {
        super();
    }

    /**
     * Creates a DeviceType whose description is the name of the given type
     * @param type the device type
     */
    public DeviceType(DEVICE_TYPE type) {
        this.description = type.name();
    }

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
     * Gets the description
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
