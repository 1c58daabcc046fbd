/*
 * Hands out the SQL-backed facade for each persistence operation, building a new facade object on
 * every call.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;

/**
 * A concrete implementation of the {@link PersistenceFactory} that is used to interact with an SQL database.
 */
public class SqlFactory extends PersistenceFactory {

    @Override
    public GetObservationFacade getObservation() {
        return new SqlGetObservationFacade();
    }

    @Override
    public InsertObservationFacade insertObservation() {
        return new SqlInsertObservationFacade();
    }

    @Override
    public RegisterDeploymentFacade registerDeployment() {
        return new SqlRegisterDeploymentFacade();
    }

    @Override
    public DescribeDeviceFacade describeDevice() {
        return new SqlDescribeDeviceFacade();
    }

    @Override
    public GetCapabilitiesFacade getCapabilities() {
        return new SqlGetCapabilitiesFacade();
    }

    @Override
    public String getBuildString() {
        // Read from the static field of the base class, so every factory reports the same build
        // string.
        return PersistenceFactory.buildString;
    }
}
