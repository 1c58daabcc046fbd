/*
 * Supplies the SOS Web Service set of request facades to callers that got it from
 * PersistenceFactory.getPersistenceFactory with the SOSWEBSERVICE code. Each accessor builds a new
 * facade on every call. The factory therefore keeps no state, callers never share a facade
 * instance, and no call order is required.
 */
package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;

/**
 * A concrete implementation of the {@link PersistenceFactory} that is used to interact with a SOS Web Service implementation.
 * 
 *
 */
public class SosWebserviceFactory extends PersistenceFactory {

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#getObservation()
	 */
    @Override
    public GetObservationFacade getObservation() {
        // Creates a new instance on each call rather than caching one. This is harmless because
        // the facades shown carry no fields of their own.
        return new SosWebserviceGetObservationFacade();
    }

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#insertObservation()
	 */
    @Override
    public InsertObservationFacade insertObservation() {
        return new SosWebserviceInsertObservationFacade();
    }

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#registerDeployment()
	 */
    @Override
    public RegisterDeploymentFacade registerDeployment() {
        return new SosWebserviceRegisterDeploymentFacade();
    }

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#describeDevice()
	 */
    @Override
    public DescribeDeviceFacade describeDevice() {
        return new SosWebserviceDescribeDeviceFacade();
    }

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#getCapabilities()
	 */
    @Override
    public GetCapabilitiesFacade getCapabilities() {
        return new SosWebserviceGetCapabilitiesFacade();
    }

	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#getBuildString()
	 */
	@Override
	public String getBuildString() {
	    // Returns the constant declared on the abstract base, so changing
	    // PersistenceFactory.buildString is the way to change what this factory reports.
	    return PersistenceFactory.buildString;
	}

}
