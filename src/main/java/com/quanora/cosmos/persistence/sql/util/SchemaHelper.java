package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.sql.SqlMetaDataFacade;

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
        SqlMetaDataFacade metaData = new SqlMetaDataFacade();
        Session session = factory.openSession();
        try {
            for (EntityPersister persister : ((SessionFactoryImplementor) factory).getMetamodel().entityPersisters().values()) {
                String tableName = ((AbstractEntityPersister) persister).getTableName();
                if (!metaData.isTableInDb(tableName, session)) {
                    throw new RuntimeException("Database Error: The table " + tableName + " does not exist.");
                }
            }
        } finally {
            session.close();
        }
        status.setTablesChecked(true);
    }
}
