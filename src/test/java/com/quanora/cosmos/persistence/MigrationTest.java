/*
 * Exercises the migration from one shared observation table to one table per sensor plus
 * observation_max, and also the database backup. The first test's steps depend on their order. It
 * creates and fills the old table, reads its max row and exports it, then writes a per-sensor file
 * into the migration temp folder. Next it creates the max table, creates and imports the sensor
 * table, and drops the old table. Finally it reads the migrated rows back through the SQL factory.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.migration.SqlMigrationFacade;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;
import com.quanora.cosmos.persistence.sql.util.DatabaseBackup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class MigrationTest {

    static final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

    @Test
    public void oldObservationTableIsMigratedPerSensor() throws Exception {
        TestSql.execute("create table observation (id bigint, version bigint, deployment_device_sensor_id varchar(255), timestamp bigint,"
                + " value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50),"
                + " created_at bigint, updated_at bigint)",
                "insert into observation values (1, 0, '111:1-1', 100, '1', '11', 'temp', 'C', 5, 6),"
                        + " (2, 0, '111:1-1', 200, '2', '12', 'temp', 'C', 5, 6), (3, 0, '111:1-1', 300, '60', '160', 'rh', '%', 5, 6),"
                        + " (4, 0, '222:1-2', 150, '3', '13', 'temp', 'F', 7, 8)");
        SqlMigrationFacade migration = new SqlMigrationFacade();
        // The max observation is the row with id 4, not the one with the largest timestamp (300),
        // and all its columns are filled in.
        Observation max = migration.getMaxObservation();
        assertEquals(Long.valueOf(4), max.getId());
        assertEquals("13", max.getRawValue());
        assertEquals("F", max.getUnitOfMeasurement());
        assertEquals(Long.valueOf(8), max.getUpdatedAt());

        File export = new File(Files.createTempDirectory("export").toFile(), "observation.txt");
        migration.exportObservationTable(export.getPath());
        // The export writes one line per row, four in all.
        assertEquals(4, Files.readAllLines(export.toPath()).size());

        File folder = FileUtils.determineMigrationSensorTempLocation();
        folder.mkdirs();
        String sensorFile = "observation_111_1_1_.txt";
        // The file name replaces the colon and dash of "111:1-1" with underscores. Its three lines
        // are that sensor's rows as comma-separated values with quoted strings.
        Files.write(new File(folder, sensorFile).toPath(), List.of("1,0,\"111:1-1\",100,\"1\",\"11\",\"temp\",\"C\",5,6",
                "2,0,\"111:1-1\",200,\"2\",\"12\",\"temp\",\"C\",5,6", "3,0,\"111:1-1\",300,\"60\",\"160\",\"rh\",\"%\",5,6"));
        migration.createMaxTable();
        GetObservationRequest lastRecord = new GetObservationRequest();
        lastRecord.setLastRecordOnly(true);
        // Right after the max table is created, a last-record request returns an empty list and no
        // error.
        GetObservationResponse noRecord = factory.getObservation().getObservation(lastRecord);
        assertNull(noRecord.getErrorMessage());
        assertEquals(List.of(), noRecord.getObservations());
        // Given the file name, these calls create and fill observation_111_1_1, which is the name
        // without the trailing underscore and ".txt".
        migration.createNewTable(sensorFile);
        migration.importObservationTable(sensorFile);
        assertEquals(3, TestSql.count("select count(*) from observation_111_1_1"));
        // The import also fills observation_max with one row per measurement type, temp and rh
        // here. The temp row keeps the later timestamp, 200, which count reads back because it
        // returns the first column as a long.
        assertEquals(2, TestSql.count("select count(*) from observation_max where deployment_device_sensor_id = '111:1-1'"));
        assertEquals(200, TestSql.count("select timestamp from observation_max where measurement_type = 'temp'"));
        // The table list holds upper-case names.
        assertTrue(migration.getTableList().contains("OBSERVATION_111_1_1"));
        migration.dropObservationTable();
        assertFalse(migration.getTableList().contains("OBSERVATION"));

        // After the old table is dropped, a read by id goes to the per-sensor table. Its rows come
        // back by timestamp, so the third is the rh row with raw value "160".
        GetObservationRequest req = new GetObservationRequest();
        req.setDeploymentDeviceSensorIds(List.of("111:1-1"));
        List<Observation> observations = factory.getObservation().getObservation(req).getObservations();
        assertEquals(3, observations.size());
        assertEquals("160", observations.get(2).getRawValue());
    }

    @Test
    public void backupLeavesACopyOfTheDatabase() throws Exception {
        File dir = Files.createTempDirectory("backup").toFile();
        DatabaseBackup.backupDatabase(dir.getPath());
        // service.properties is the file Apache Derby keeps in a database directory, so its
        // presence shows the copy was made under "cosmosDerby".
        assertTrue(new File(dir, "cosmosDerby/service.properties").exists());
    }
}
