package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents the response to an InsertObservationRequest.
 */
public class InsertObservationResponse {
    private ErrorMessage errorMessage;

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
