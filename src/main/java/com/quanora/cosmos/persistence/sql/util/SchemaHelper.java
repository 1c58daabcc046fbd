package com.quanora.cosmos.persistence.sql.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Checks that the database holds the tables that the session factory maps.
 */
public class SchemaHelper {

    /**
     * Checks through the JDBC metadata that every mapped table exists, once per status. The
     * configuration may be null: the tables are read from the session factory.
     *
     * @throws RuntimeException naming the first table that is missing
     */
    public static synchronized void checkTableExistence(Configuration config, SessionFactory factory, DatabaseStatus status) {
        if (status.isTablesChecked()) {
            return;
        }
        Session session = factory.openSession();
        try {
            session.doWork(conn -> {
                DatabaseMetaData md = conn.getMetaData();
                for (EntityPersister persister : ((SessionFactoryImplementor) factory).getMetamodel().entityPersisters().values()) {
                    String tableName = ((AbstractEntityPersister) persister).getTableName();
                    try (ResultSet rs = md.getTables(null, null, tableName.toUpperCase(), new String[] { "TABLE" })) {
                        if (!rs.next()) {
                            throw new RuntimeException("Database Error: The table " + tableName + " does not exist.");
                        }
                    }
                }
            });
        } finally {
            session.close();
        }
        status.setTablesChecked(true);
    }
}
