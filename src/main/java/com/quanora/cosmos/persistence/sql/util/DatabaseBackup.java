/*
 * Runs an online backup of the Derby database into the given directory; any other configured
 * Hibernate dialect does nothing. It takes the session factory from SessionFactoryHelper, fills
 * the shared databaseStatus on first use, has SchemaHelper check the tables, then runs Derby's
 * backup procedure on the session's JDBC connection.
 */
package com.quanora.cosmos.persistence.sql.util;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.internal.SessionImpl;

public class DatabaseBackup {

	protected static SessionFactory factory;
	protected static Configuration config;

	protected static DatabaseStatus databaseStatus;


	private static Logger logger = LogManager.getLogger(DatabaseBackup.class);

	public static void backupDatabase(String backupDirectory) {

		Session session = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();

		factory = sessionHelper.getSessionFactory();
		// Filled once and kept in the static field, so later calls reuse the same status object.
		if(databaseStatus == null) 
			databaseStatus = DatabaseStatus.getInstance();



		String dialect = sessionHelper.getConfig().getProperty("hibernate.dialect");

		logger.debug("Dialect Name:" + dialect);

		// Online backup is only available through Derby's system procedure
		if (dialect.equalsIgnoreCase("org.hibernate.dialect.DerbyTenSixDialect")) {
			logger.debug("Executing the callable for database backup...");

			try {
				SchemaHelper.checkTableExistence(config, factory, databaseStatus);

				session = factory.openSession();
				// The cast reaches the JDBC Connection, which the Session interface does not hand
				// out; the connection belongs to the session, so it is not closed here.
				SessionImpl sessionImpl = (SessionImpl) session;
				Connection conn = sessionImpl.connection();
				try (CallableStatement cs = conn
						.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
					cs.setString(1, backupDirectory);
					cs.execute();
				}

			} catch (Exception e) {
				// Any failure, checked SQL errors included, surfaces as an unchecked exception
				// with the cause's text; the finally block still closes the session.
				throw new RuntimeException("Database Error: " + e);
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
	}

}
