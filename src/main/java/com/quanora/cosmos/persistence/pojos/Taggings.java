package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a tagging and its group tags.
 */
public class Taggings implements Serializable {
    private Integer id;
    private String name;
    private List groupTags;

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
     * Gets the name
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the group tags
     * @return The group tags
     */
    public List getGroupTags() {
        return groupTags;
    }

    /**
     * Sets the group tags
     * @param groupTags the group tags to set
     */
    public void setGroupTags(List groupTags) {
        this.groupTags = groupTags;
    }
}
