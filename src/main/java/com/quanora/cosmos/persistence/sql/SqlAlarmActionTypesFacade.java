/*
 * Loads the active alarm action types, in sort order, through Hibernate. The method takes the
 * session factory from SessionFactoryHelper and caches the DatabaseStatus singleton in a static
 * field on first use. It then checks that the tables exist and queries inside a session and
 * transaction of its own, and the session is always closed. Failures are logged, rolled back and
 * rethrown as HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.resource.transaction.spi.TransactionStatus;

public class SqlAlarmActionTypesFacade {
    protected static SessionFactory factory;
    protected static Configuration config;
    protected static DatabaseStatus databaseStatus;

    private static Logger log = LogManager.getLogger(SqlAlarmActionTypesFacade.class);
    
    @SuppressWarnings("unchecked")
    public List getAlarmActionTypesOrderSort() {
        Session session = null;
        Transaction transaction = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        List alarmActionTypes = new ArrayList();
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) { 
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();
            // HQL against the mapped entity rather than the table; only rows whose isActive equals
            // 1 come back, ordered by sortOrder.
            Query q = session.createQuery("from AlarmActionTypes as a where a.isActive = 1 order by a.sortOrder");
            alarmActionTypes = q.list();
            transaction.commit();
        } catch(Exception e) {
            log.error("Database Error: " +  e.getMessage());
            try {
                // Rolls back only while the transaction is still ACTIVE, because a rollback after
                // a commit has already run would itself fail. Any rollback error is swallowed, so
                // the original cause is what reaches the caller.
                if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
                    transaction.rollback();
                }
            } catch (Exception ex) {}
            throw new HOBOSQLException("DB-002", "Database Error: " +  e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        log.debug("Alarm Action Types Size: " + alarmActionTypes.size());        
        
        return alarmActionTypes;
    }

}
