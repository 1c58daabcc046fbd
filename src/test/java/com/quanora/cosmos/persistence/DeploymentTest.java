/*
 * Runs the SQL facades against a database. Two deployments of device 20001234 are registered once
 * before all tests: the first inactive with one sensor, the second active with three sensors, one
 * of them inactive. The tests check the ids set by registration, that a failing registration
 * leaves no rows, that describe device returns the active deployment device and its active
 * sensors, and that get capabilities lists both deployments. The counted rows add up only if the
 * database holds nothing but these registrations.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeploymentTest {

    /**
     * Shared by all tests; each call below gets a fresh facade from it.
     */
    static final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);
    /**
     * Response of the second, active registration, against whose ids the tests compare.
     */
    static RegisterDeploymentResponse registered;

    /**
     * Used both as a device, with a serial number only, and as a sensor, with serial and sub
     * serial number.
     */
    static Element element(String serialNumber, String subSerialNumber) {
        Element element = new Element();
        element.setSerialNumber(serialNumber);
        element.setSubSerialNumber(subSerialNumber);
        return element;
    }

    static DeploymentDeviceSensors sensor(String subSerialNumber, int isActive) {
        DeploymentDeviceSensors sensor = new DeploymentDeviceSensors();
        // Every sensor gets serial 20001234, so only the sub serial number tells sensors apart.
        sensor.setSensorId(element("20001234", subSerialNumber));
        sensor.setIsActive(isActive);
        return sensor;
    }

    /**
     * Builds a deployment with exactly one deployment device holding the given sensors in the
     * given order.
     */
    static Deployments deployment(String serialNumber, int isActive, DeploymentDeviceSensors... sensors) {
        DeploymentDevices device = new DeploymentDevices();
        device.setDeviceId(element(serialNumber, null));
        device.setLabel("logger " + serialNumber);
        device.setIsActive(isActive);
        // Copied because Arrays.asList returns a fixed-size list.
        device.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>(Arrays.asList(sensors)));
        Deployments deployment = new Deployments();
        deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>(Arrays.asList(device)));
        return deployment;
    }

    static RegisterDeploymentResponse register(Deployments deployment) {
        RegisterDeploymentRequest req = new RegisterDeploymentRequest();
        req.setDeployment(deployment);
        return factory.registerDeployment().registerDeployment(req);
    }

    @BeforeClass
    public static void registerDeployments() {
        // Its response is not kept; it only adds an inactive deployment device for the same
        // serial.
        register(deployment("20001234", 0, sensor("1", 1)));
        // Sensors go in as 3, 1 (inactive), 2; the describe test expects the active ones back as 2
        // then 3.
        registered = register(deployment("20001234", 1, sensor("3", 1), sensor("1", 0), sensor("2", 1)));
    }

    @Test
    public void registerStoresTheDeploymentWithIds() {
        assertNull(registered.getErrorMessage());
        Deployments deployment = registered.getDeployment();
        assertNotNull(deployment.getId());
        DeploymentDevices device = (DeploymentDevices) deployment.getDeploymentDevices().get(0);
        assertNotNull(device.getId());
        assertNotNull(device.getDeviceId().getId());
        assertSame(deployment, device.getDeploymentId());
        for (Object sensor : device.getDeploymentDeviceSensors()) {
            assertNotNull(((DeploymentDeviceSensors) sensor).getId());
            assertNotNull(((DeploymentDeviceSensors) sensor).getSensorId().getId());
        }
        // One sensor row from the first registration plus three from the second gives 4.
        assertEquals(4, TestSql.count("select count(*) from deployment_device_sensors where deployment_device_id is not null"));
        // A null sensor list makes registration throw after the device and deployment device rows
        // were saved in the transaction.
        Deployments broken = deployment("20009999", 1, sensor("1", 1));
        ((DeploymentDevices) broken.getDeploymentDevices().get(0)).setDeploymentDeviceSensors(null);
        assertEquals("DB-002", register(broken).getErrorMessage().getCode());
        // Zero rows for 20009999 shows the rollback also removed the device saved before the
        // failure.
        assertEquals(0, TestSql.count("select count(*) from devices where serial_number = '20009999'"));
    }

    @Test
    public void describeDeviceGivesTheActiveDeploymentDevice() {
        DescribeDeviceRequest req = new DescribeDeviceRequest();
        req.setSerialNumber("20001234");
        DescribeDeviceResponse response = factory.describeDevice().describeDevice(req);
        assertNull(response.getErrorMessage());
        DeploymentDevices device = response.getDeploymentDevice();
        // Of the two deployment devices with serial 20001234, only the active one comes back.
        assertEquals(Integer.valueOf(1), device.getIsActive());
        assertEquals("20001234", device.getDeviceId().getSerialNumber());
        // All three sensors are kept, the inactive one included; only the active list leaves it
        // out.
        assertEquals(3, device.getDeploymentDeviceSensors().size());
        List active = device.getActiveDeploymentDeviceSensors();
        assertEquals(2, active.size());
        assertEquals("2", ((DeploymentDeviceSensors) active.get(0)).getSensorId().getSubSerialNumber());
        assertEquals("3", ((DeploymentDeviceSensors) active.get(1)).getSensorId().getSubSerialNumber());
        // The lookup returns the very object in the active list for sub serial 3, and null for the
        // unknown sub serial 9.
        assertSame(active.get(1), device.findSensorSerial("20001234", "3"));
        assertNull(device.findSensorSerial("20001234", "9"));
        // An unknown serial is not an error: the response has neither device nor error message.
        req.setSerialNumber("unknown");
        response = factory.describeDevice().describeDevice(req);
        assertNull(response.getDeploymentDevice());
        assertNull(response.getErrorMessage());
    }

    @Test
    public void getCapabilitiesListsTheStoredDeployments() {
        GetCapabilitiesResponse response = factory.getCapabilities().getCapabilities();
        assertNull(response.getErrorMessage());
        // Two whether or not the broken registration has run yet, since it rolls back.
        assertEquals(2, response.getDeployments().size());
        // Index 1 is expected to hold the second registration, so the list comes back in
        // registration order.
        Deployments deployment = (Deployments) response.getDeployments().get(1);
        assertEquals(registered.getDeployment().getId(), deployment.getId());
        DeploymentDevices device = (DeploymentDevices) deployment.getDeploymentDevices().get(0);
        // Label set by the deployment helper as "logger " plus the serial number.
        assertEquals("logger 20001234", device.getLabel());
        assertEquals(3, device.getDeploymentDeviceSensors().size());
    }
}
