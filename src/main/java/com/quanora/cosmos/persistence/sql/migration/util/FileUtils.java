package com.quanora.cosmos.persistence.sql.migration.util;

import java.io.File;

/**
 * Locates the files of a migration.
 */
public class FileUtils {

    /**
     * @return the folder from which the per-sensor files are imported: <java.io.tmpdir>/cosmos/migration
     */
    public static File determineMigrationSensorTempLocation() {
        return new File(System.getProperty("java.io.tmpdir") + File.separator + "cosmos" + File.separator + "migration");
    }
}
