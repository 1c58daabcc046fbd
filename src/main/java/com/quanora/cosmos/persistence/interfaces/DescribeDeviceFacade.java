package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;

/**
 * Handles describeDevice() requests for a persistence provider.
 */
public interface DescribeDeviceFacade {
    DescribeDeviceResponse describeDevice(DescribeDeviceRequest req);
}
