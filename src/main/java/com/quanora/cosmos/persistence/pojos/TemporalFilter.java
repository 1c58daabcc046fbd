package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents a time period with an operator: During, After or Before.
 */
public class TemporalFilter {
    private String operator;
    private TimePeriod time;

    /**
     * Gets the operator
     * @return The operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the operator
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Gets the time period
     * @return The time period
     */
    public TimePeriod getTime() {
        return time;
    }

    /**
     * Sets the time period
     * @param time the time period to set
     */
    public void setTime(TimePeriod time) {
        this.time = time;
    }
}
