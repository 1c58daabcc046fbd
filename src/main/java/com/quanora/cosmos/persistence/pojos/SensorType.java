package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a sensor type.
 */
public class SensorType implements Serializable {
    /**
     * The known sensor types
     */
    public enum SENSOR_TYPE { ANALOG }

    private Integer id;
    private String description;

    /**
     * Creates an empty SensorType object
     */
    public SensorType() {
        super();
    }

    /**
     * Creates a SensorType whose description is the name of the given type
     * @param type the sensor type
     */
    public SensorType(SENSOR_TYPE type) {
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
