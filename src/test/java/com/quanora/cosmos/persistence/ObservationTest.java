/*
 * Tests reading observations through the SQL factory: by sensor id, by time period and by
 * comparison filter, and also counts, last-record modes, request errors and the metadata facade.
 * Five observations are inserted once before the class, and every test reads that same data.
 * Sensor A has temp at offsets 10, 20 (value 5) and 30 (value null, raw 13), and rh at 20. Sensor
 * B has one temp at 15. Timestamps are compared as offsets from T.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanora.cosmos.persistence.pojos.ComparisonFilter;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.pojos.TemporalFilter;
import com.quanora.cosmos.persistence.pojos.TimePeriod;
import com.quanora.cosmos.persistence.sql.SqlMetaDataFacade;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObservationTest {

    /**
     * Rows for these two ids land in observation_1234567_1_1 and observation_1234567_1_2.
     */
    static final String A = "1234567:1-1";
    static final String B = "1234567:1-2";
    /**
     * T is in seconds and at() turns an offset into a Date in milliseconds. T itself is
     * 2020-09-13T12:26:40Z.
     */
    static final long T = 1600000000L;
    static final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

    static Observation observation(String id, long timestamp, String type, String value, String rawValue) {
        Observation o = new Observation();
        o.setDeploymentDeviceSensorId(id);
        o.setTimestamp(timestamp);
        o.setMeasurementType(type);
        o.setUnitOfMeasurement("C");
        o.setValue(value);
        o.setRawValue(rawValue);
        return o;
    }

    @BeforeClass
    public static void insertObservations() {
        // Drops any max table already in the database, so that observation_max holds only the
        // three rows made by this insert.
        if (new SqlMetaDataFacade().isTableInDb("observation_max")) {
            TestSql.execute("drop table observation_max");
        }
        InsertObservationRequest req = new InsertObservationRequest();
        req.setObservations(Arrays.asList(
                observation(A, T + 10, "temp", "1", "11"),
                observation(A, T + 20, "temp", "5", "15"),
                observation(A, T + 20, "rh", "7", "17"),
                observation(A, T + 30, "temp", null, "13"),
                observation(B, T + 15, "temp", "3", "23")));
        assertNull(factory.insertObservation().insertObservation(req).getErrorMessage());
    }

    static GetObservationRequest request(String... ids) {
        GetObservationRequest req = new GetObservationRequest();
        req.setDeploymentDeviceSensorIds(new ArrayList<String>(Arrays.asList(ids)));
        return req;
    }

    /**
     * Fails on any error message and treats a null observation list as empty. Each timestamp is
     * turned into its offset, so T + 20 becomes 20.
     */
    static List<Long> timestamps(GetObservationRequest req) {
        GetObservationResponse response = factory.getObservation().getObservation(req);
        assertNull(response.getErrorMessage());
        List<Long> result = new ArrayList<Long>();
        if (response.getObservations() != null) {
            for (Observation o : response.getObservations()) {
                result.add(o.getTimestamp() - T);
            }
        }
        return result;
    }

    static TemporalFilter period(String operator, Date start, Date end) {
        TemporalFilter filter = new TemporalFilter();
        filter.setOperator(operator);
        filter.setTime(new TimePeriod(start, end));
        return filter;
    }

    static Date at(long offset) {
        return new Date((T + offset) * 1000L);
    }

    @Test
    public void insertFillsTheSensorTablesAndTheMaxTable() {
        assertEquals(4, TestSql.count("select count(*) from observation_1234567_1_1"));
        assertEquals(1, TestSql.count("select count(*) from observation_1234567_1_2"));
        // The max table has one row for each id, measurement type and unit: A temp, A rh and B
        // temp. A's temp row holds T + 30, the latest, even though that row's value is null.
        assertEquals(3, TestSql.count("select count(*) from observation_max"));
        assertEquals(T + 30, TestSql.count("select timestamp from observation_max where deployment_device_sensor_id = '" + A
                + "' and measurement_type = 'temp' and unit_of_measurement = 'C'"));
    }

    @Test
    public void readsTheRowsOfEachIdInTimestampOrderDeduplicated() {
        // Results come one id after another in request order, each in timestamp order: A gives 10,
        // 20, 30 and B gives 15. A's temp and rh rows at 20 come back as one, so five rows give
        // four. The returned id takes the table form "1234567_1_1".
        GetObservationResponse response = factory.getObservation().getObservation(request(A, B));
        assertEquals(4, response.getObservations().size());
        Observation first = response.getObservations().get(0);
        assertEquals("1234567_1_1", first.getDeploymentDeviceSensorId());
        assertEquals("11", first.getRawValue());
        assertEquals(Arrays.asList(10L, 20L, 30L, 15L), timestamps(request(A, B)));
        assertEquals(Arrays.asList(), timestamps(request("7654321:1-1")));
    }

    @Test
    public void timePeriods() {
        GetObservationRequest req = request(A);
        // During keeps both ends, 10 and 20. After at(10) drops 10 and Before at(30) drops 30.
        req.setTimePeriod(period("During", at(10), at(20)));
        assertEquals(Arrays.asList(10L, 20L), timestamps(req));
        req.setTimePeriod(period("After", at(10), null));
        assertEquals(Arrays.asList(20L, 30L), timestamps(req));
        req.setTimePeriod(period("Before", null, at(30)));
        assertEquals(Arrays.asList(10L, 20L), timestamps(req));
        TemporalFilter during = new TemporalFilter();
        during.setOperator("during");
        // The times are strings: 12:26:50 is T + 10 and 12:27:00 is T + 20. The lowercase "during"
        // gives the same result as "During".
        during.setTime(new TimePeriod("2020-09-13T12:26:50+0000", null, "2020-09-13T12:27:00+0000", null));
        req.setTimePeriod(during);
        assertEquals(Arrays.asList(10L, 20L), timestamps(req));
    }

    /**
     * Filters A's temp rows only, so the rh row at 20 (value 7) never matches. The After at(0)
     * period lets every row through. A useRaw of true compares raw values, while null or false
     * compares values.
     */
    static List<Long> compare(String operator, String value, String valueUpper, Boolean useRaw) {
        GetObservationRequest req = request(A);
        ComparisonFilter filter = new ComparisonFilter();
        filter.setOperator(operator);
        filter.setMeasurementType("temp");
        filter.setValue(value);
        filter.setValueUpper(valueUpper);
        filter.setUseRaw(useRaw);
        req.setFilter(filter);
        req.setTimePeriod(period("After", at(0), null));
        return timestamps(req);
    }

    @Test
    public void comparisonFilters() {
        // For example, NotEqualTo 5 gives only 10, because the null value at 30 does not match.
        // Between 13 and 15 on raw values gives 20 (raw 15) and 30 (raw 13) but not 10 (raw 11).
        // PropertyIsNull on raw values finds nothing, because every raw value is set.
        assertEquals(Arrays.asList(20L), compare("PropertyIsEqualTo", "5", null, null));
        assertEquals(Arrays.asList(10L), compare("PropertyIsNotEqualTo", "5", null, false));
        assertEquals(Arrays.asList(10L), compare("PropertyIsLessThan", "5", null, null));
        assertEquals(Arrays.asList(20L), compare("PropertyIsGreaterThan", "1", null, null));
        assertEquals(Arrays.asList(10L, 20L), compare("PropertyIsLessThanOrEqualTo", "5", null, null));
        assertEquals(Arrays.asList(20L), compare("PropertyIsGreaterThanOrEqualTo", "2", null, null));
        assertEquals(Arrays.asList(30L), compare("PropertyIsNull", null, null, null));
        assertEquals(Arrays.asList(), compare("PropertyIsNull", null, null, true));
        assertEquals(Arrays.asList(10L, 20L), compare("PropertyIsBetween", "1", "5", null));
        assertEquals(Arrays.asList(20L, 30L), compare("PropertyIsBetween", "13", "15", true));
        assertEquals(Arrays.asList(10L), compare("PropertyIsLessThan", "13", null, true));
    }

    @Test
    public void countOnlyCountsTheRows() {
        // Counts are of rows, so A gives 4 even though a read of A returns three timestamps. A and
        // B together give 5, and no observation list is returned.
        GetObservationRequest req = request(A);
        req.setCountOnly(true);
        GetObservationResponse response = factory.getObservation().getObservation(req);
        assertEquals(Integer.valueOf(4), response.getObservationCount());
        assertNull(response.getObservations());
        req = request(A, B);
        req.setCountOnly(true);
        assertEquals(Integer.valueOf(5), factory.getObservation().getObservation(req).getObservationCount());
    }

    @Test
    public void lastRecordModesReadTheMaxTable() {
        GetObservationRequest req = new GetObservationRequest();
        req.setLastRecordOnly(true);
        req.setFilter(new ComparisonFilter());
        List<Observation> last = factory.getObservation().getObservation(req).getObservations();
        assertEquals(1, last.size());
        assertEquals(A, last.get(0).getDeploymentDeviceSensorId());
        assertEquals(Long.valueOf(T + 30), last.get(0).getTimestamp());
        req = request();
        req.setLastRecordOnlyGroup(true);
        List<Observation> group = factory.getObservation().getObservation(req).getObservations();
        assertEquals(3, group.size());
        assertEquals(Long.valueOf(T + 30), group.get(0).getTimestamp());
        assertEquals(A, group.get(0).getDeploymentDeviceSensorId());
    }

    static String errorCode(GetObservationRequest req) {
        return factory.getObservation().getObservation(req).getErrorMessage().getCode();
    }

    @Test
    public void requestErrors() {
        // No ids gives DB-003, a filter with two ids gives DB-004, and an id without the ":1-1"
        // part or with extra text after it gives DB-005.
        assertEquals("DB-003", errorCode(request()));
        GetObservationRequest req = request(A, B);
        req.setFilter(new ComparisonFilter());
        assertEquals("DB-004", errorCode(req));
        assertEquals("DB-005", errorCode(request("1234567")));
        assertEquals("DB-005", errorCode(request("1234567:1-1' or '1'='1")));
        ResourceBundle errors = ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors");
        // Each row pairs a temporal operator with its code and the key of its message in
        // PersistenceErrors. Both a missing TimePeriod and an empty one give that code.
        String[][] cases = { { "During", "DB-006", "start_time_end_time_required" }, { "After", "DB-007", "start_time_required" },
                { "Before", "DB-008", "end_time_required" } };
        for (String[] c : cases) {
            req = request(A);
            TemporalFilter filter = new TemporalFilter();
            filter.setOperator(c[0]);
            req.setTimePeriod(filter);
            GetObservationResponse response = factory.getObservation().getObservation(req);
            assertEquals(c[1], response.getErrorMessage().getCode());
            assertEquals(errors.getString(c[2]), response.getErrorMessage().getMessage());
            filter.setTime(new TimePeriod());
            assertEquals(c[1], errorCode(req));
        }
    }

    @Test
    public void metaDataTablesOnTheirOwnSessionAndOnACallers() {
        SqlMetaDataFacade meta = new SqlMetaDataFacade();
        assertTrue(meta.isTableInDb("observation_1234567_1_1"));
        assertFalse(meta.isTableInDb("observation_meta_1"));
        // Creating a table that already exists throws, and so does creating the max table while
        // observation_max is present.
        meta.createNewTable("observation_meta_1");
        assertTrue(meta.isTableInDb("observation_meta_1"));
        try {
            meta.createNewTable("observation_meta_1");
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            meta.createMaxTable();
            fail();
        } catch (RuntimeException expected) {
        }
        // The calls that take a session work inside the caller's transaction. The rollback undoes
        // the new table and the drop and re-creation of observation_max, so afterwards
        // observation_meta_2 is gone and the max table still holds its three rows.
        Session session = SessionFactoryHelper.getInstance().getSessionFactory().openSession();
        try {
            Transaction transaction = session.beginTransaction();
            meta.createNewTable("observation_meta_2", session);
            assertTrue(meta.isTableInDb("observation_meta_2", session));
            session.createSQLQuery("drop table observation_max").executeUpdate();
            assertFalse(meta.isTableInDb("observation_max", session));
            meta.createMaxTable(session);
            assertTrue(meta.isTableInDb("observation_max", session));
            transaction.rollback();
        } finally {
            session.close();
        }
        assertFalse(meta.isTableInDb("observation_meta_2"));
        assertEquals(3, TestSql.count("select count(*) from observation_max"));
    }
}
