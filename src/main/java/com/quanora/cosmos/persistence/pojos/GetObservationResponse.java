package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * This class represents the response to a GetObservationRequest.
 */
public class GetObservationResponse {
    private List<Observation> observations;
    private Integer observationCount;
    private ErrorMessage errorMessage;

    /**
     * Gets the observations
     * @return The observations
     */
    public List<Observation> getObservations() {
        return observations;
    }

    /**
     * Sets the observations
     * @param observations the observations to set
     */
    public void setObservations(List<Observation> observations) {
        this.observations = observations;
    }

    /**
     * Gets the count of the observations
     * @return The count of the observations
     */
    public Integer getObservationCount() {
        return observationCount;
    }

    /**
     * Sets the count of the observations
     * @param observationCount the count of the observations to set
     */
    public void setObservationCount(Integer observationCount) {
        this.observationCount = observationCount;
    }

    /**
     * Gets the error message, or null when the request succeeded
     * @return The error message, or null when the request succeeded
     */
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the error message, or null when the request succeeded
     * @param errorMessage the error message, or null when the request succeeded to set
     */
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
