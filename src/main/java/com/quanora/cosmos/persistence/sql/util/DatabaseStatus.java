package com.quanora.cosmos.persistence.sql.util;

/**
 * Singleton that remembers that the check of the mapped tables has passed, so that it runs once.
 */
public class DatabaseStatus {

    private static DatabaseStatus instance = null;

    private boolean tablesChecked = false;

    private DatabaseStatus() {
    }

    public static synchronized DatabaseStatus getInstance() {
        if (instance == null) {
            instance = new DatabaseStatus();
        }
        return instance;
    }

    /**
     * @return true once every mapped table was found
     */
    public boolean isTablesChecked() {
        return tablesChecked;
    }

    /**
     * @param tablesChecked whether every mapped table was found
     */
    public void setTablesChecked(boolean tablesChecked) {
        this.tablesChecked = tablesChecked;
    }
}
