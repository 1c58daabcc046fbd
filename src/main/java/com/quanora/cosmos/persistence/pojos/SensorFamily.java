package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a sensor family.
 */
public class SensorFamily implements Serializable {
    private Integer id;
    private String description;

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
