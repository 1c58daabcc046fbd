package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a preference, stored under its code.
 */
public class Preferences implements Serializable {
    private Integer id;
    private String code;
    private String value;
    private Long createdAt;
    private Long updatedAt;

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
     * Gets the code
     * @return The code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the code
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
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
     * Gets the time the preference was created at
     * @return The time the preference was created at
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the time the preference was created at
     * @param createdAt the time the preference was created at to set
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the time the preference was updated at
     * @return The time the preference was updated at
     */
    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the time the preference was updated at
     * @param updatedAt the time the preference was updated at to set
     */
    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
