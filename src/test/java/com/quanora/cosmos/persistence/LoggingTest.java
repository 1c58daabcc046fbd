/*
 * Checks the logging setup done by DatabaseLogging. When the level system properties are unset, it
 * fills them from app-hp.properties. An error from an observation read is written to the log file,
 * and the root logger has both the "Stdout" and "rolling" appenders.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.sql.util.DatabaseLogging;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.Test;

public class LoggingTest {

    @Test
    public void loggingLevelsComeFromTheSettingsWhenUnset() throws Exception {
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/app-hp.properties"));
        String[] levels = { "onset.logging.level", "hibernate.logging.level", "c3p0.logging.level" };
        // Clears the three levels first, so equal values afterwards must have been set from the
        // settings and cannot be values left over from earlier.
        for (String level : levels) {
            System.clearProperty(level);
        }
        DatabaseLogging.getInstance();
        for (String level : levels) {
            assertEquals(settings.getProperty(level), System.getProperty(level));
        }
    }

    @Test
    public void errorsGoToTheLogFileAndStandardOutput() throws Exception {
        File logFile = new File(DatabaseLogging.determineLogFileLocation(), "HOBOware30_log.txt");
        // Records the file length before the request, so the seek below reads only what the
        // failing request writes; a missing file gives 0.
        long before = logFile.length();
        GetObservationRequest req = new GetObservationRequest();
        // A request with no deployment device sensor ids gives DB-003.
        assertEquals("DB-003", PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL).getObservation().getObservation(req)
                .getErrorMessage().getCode());
        try (RandomAccessFile file = new RandomAccessFile(logFile, "r")) {
            file.seek(before);
            String line = file.readLine();
            // The first new line must contain the ERROR level and end with the message. The line
            // itself is the assertion message, so a failure shows it.
            assertTrue(line, line.contains("ERROR") && line.endsWith("At least one deployment device sensor id must be defined."));
        }
        // The cast needs the Log4j 2 core implementation behind LogManager, because only it
        // exposes the configuration and appenders.
        Configuration config = ((LoggerContext) LogManager.getContext(false)).getConfiguration();
        assertTrue(config.getRootLogger().getAppenders().containsKey("Stdout"));
        assertTrue(config.getRootLogger().getAppenders().containsKey("rolling"));
    }
}
