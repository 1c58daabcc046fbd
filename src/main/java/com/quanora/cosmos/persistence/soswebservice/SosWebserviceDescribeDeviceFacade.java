package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;

/**
 * A place-holder for the SOS Web Service implementation of the DescribeDevice request.  
 * This class implements the {@link DescribeDeviceFacade} interface.
 * 
 * THIS CLASS DOES NOT IMPLEMENT A CONCRETE CLASS YET!
 */
public class SosWebserviceDescribeDeviceFacade implements DescribeDeviceFacade {
	/*
	 * (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade#describeDevice(com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest)
	 */
    @Override
    public DescribeDeviceResponse describeDevice(DescribeDeviceRequest req) {
    	// ToDo: Add logic to send request to provider and return response
        return null;
    }

}
