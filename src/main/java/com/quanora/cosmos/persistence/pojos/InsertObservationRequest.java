package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * This class represents a request to insert observations.
 */
public class InsertObservationRequest {
    private List<Observation> observations;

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
}
