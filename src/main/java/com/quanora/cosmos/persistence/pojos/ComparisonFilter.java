package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents a comparison of an observation's value, or raw value, of one measurement type.
 */
public class ComparisonFilter {
    private String operator;
    private String measurementType;
    private String value;
    private String valueUpper;
    private Boolean useRaw;

    /**
     * Gets the operator, such as PropertyIsEqualTo
     * @return The operator, such as PropertyIsEqualTo
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the operator, such as PropertyIsEqualTo
     * @param operator the operator, such as PropertyIsEqualTo to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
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
     * Gets the upper value of PropertyIsBetween
     * @return The upper value of PropertyIsBetween
     */
    public String getValueUpper() {
        return valueUpper;
    }

    /**
     * Sets the upper value of PropertyIsBetween
     * @param valueUpper the upper value of PropertyIsBetween to set
     */
    public void setValueUpper(String valueUpper) {
        this.valueUpper = valueUpper;
    }

    /**
     * Gets the flag that compares the raw value instead of the value
     * @return The flag that compares the raw value instead of the value
     */
    public Boolean getUseRaw() {
        return useRaw;
    }

    /**
     * Sets the flag that compares the raw value instead of the value
     * @param useRaw the flag that compares the raw value instead of the value to set
     */
    public void setUseRaw(Boolean useRaw) {
        this.useRaw = useRaw;
    }
}
