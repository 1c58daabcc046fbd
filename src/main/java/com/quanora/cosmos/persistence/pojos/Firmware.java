package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * This class represents a firmware version of a product.
 */
public class Firmware implements Serializable {
    private Integer id;
    private Products productId;
    private String firmwareVersion;
    private String commentary;
    private String filePath;
    private String signature;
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
     * Gets the product
     * @return The product
     */
    public Products getProductId() {
        return productId;
    }

    /**
     * Sets the product
     * @param productId the product to set
     */
    public void setProductId(Products productId) {
        this.productId = productId;
    }

    /**
     * Gets the firmware version
     * @return The firmware version
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Sets the firmware version
     * @param firmwareVersion the firmware version to set
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Gets the commentary
     * @return The commentary
     */
    public String getCommentary() {
        return commentary;
    }

    /**
     * Sets the commentary
     * @param commentary the commentary to set
     */
    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    /**
     * Gets the file path
     * @return The file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the file path
     * @param filePath the file path to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Gets the signature
     * @return The signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Sets the signature
     * @param signature the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Gets the time the firmware was created at
     * @return The time the firmware was created at
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the time the firmware was created at
     * @param createdAt the time the firmware was created at to set
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the time the firmware was updated at
     * @return The time the firmware was updated at
     */
    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the time the firmware was updated at
     * @param updatedAt the time the firmware was updated at to set
     */
    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
