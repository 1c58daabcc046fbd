/*
 * Checks that when the first start of the SQL provider fails because of a bad port setting, a
 * later call starts it and serves an observation read without an error. The settings from
 * app-hp.properties are copied into the system properties, and only db.port is changed between the
 * two attempts.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Runs in a JVM of its own (see pom.xml), so that its first call is the first start of the SQL provider.
 */
public class FirstStartTest {

    @Test
    public void aFailedFirstStartIsTriedAgainAndCreatesTheSchema() throws Exception {
        // Appending a suffix to the configured location points this test at a database directory
        // separate from the one the other tests use.
        System.setProperty("junitDatabaseLocation", System.getProperty("junitDatabaseLocation") + "-first-start");
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/app-hp.properties"));
        System.getProperties().putAll(settings);
        // This overrides the loaded port after the settings are copied, so that the start throws a
        // RuntimeException.
        System.setProperty("db.port", "not a port");
        try {
            SessionFactoryHelper.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
        // Restores the real port. The following call has to start the provider again rather than
        // keep the earlier failure.
        System.setProperty("db.port", settings.getProperty("db.port"));
        GetObservationRequest req = new GetObservationRequest();
        req.setDeploymentDeviceSensorIds(List.of("1234567:1-1"));
        assertNull(PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL).getObservation().getObservation(req).getErrorMessage());
    }
}
