/*
 * Checks which factory getPersistenceFactory returns for a given number. SQL, and also 0, -1 and
 * 7, give the SQL factory, whose five accessors return the SQL facades. SOSWEBSERVICE gives a
 * factory whose observation and capabilities calls return null. Every factory returned reports the
 * shared build string.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanora.cosmos.persistence.soswebservice.SosWebserviceFactory;
import com.quanora.cosmos.persistence.sql.SqlDescribeDeviceFacade;
import com.quanora.cosmos.persistence.sql.SqlFactory;
import com.quanora.cosmos.persistence.sql.SqlGetCapabilitiesFacade;
import com.quanora.cosmos.persistence.sql.SqlGetObservationFacade;
import com.quanora.cosmos.persistence.sql.SqlInsertObservationFacade;
import com.quanora.cosmos.persistence.sql.SqlRegisterDeploymentFacade;

import org.junit.Test;

public class PersistenceFactoryTest {

    @Test
    public void sqlAndAnyUnknownNumberGiveTheSqlFactory() {
        // Only these four numbers are tried. Each one must produce the same SQL factory types as
        // SQL itself.
        for (int which : new int[] { PersistenceFactory.SQL, 0, -1, 7 }) {
            PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(which);
            assertTrue(factory instanceof SqlFactory);
            assertTrue(factory.getObservation() instanceof SqlGetObservationFacade);
            assertTrue(factory.insertObservation() instanceof SqlInsertObservationFacade);
            assertTrue(factory.registerDeployment() instanceof SqlRegisterDeploymentFacade);
            assertTrue(factory.describeDevice() instanceof SqlDescribeDeviceFacade);
            assertTrue(factory.getCapabilities() instanceof SqlGetCapabilitiesFacade);
            assertEquals(PersistenceFactory.buildString, factory.getBuildString());
        }
    }

    @Test
    public void sosWebserviceGivesItsPlaceHolders() {
        PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SOSWEBSERVICE);
        assertTrue(factory instanceof SosWebserviceFactory);
        // A null request here gives a null response rather than an error.
        assertNull(factory.getObservation().getObservation(null));
        assertNull(factory.getCapabilities().getCapabilities());
        assertEquals(PersistenceFactory.buildString, factory.getBuildString());
    }
}
