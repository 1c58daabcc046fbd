/*
 * Creates and detects the observation tables in the hoboware schema. Per-sensor tables hold
 * readings with an identity id and a timestamp index, and a single observation_max table has an
 * index on device sensor id and timestamp. Each operation comes in two forms. One runs
 * SchemaHelper's table check, opens its own session (and a transaction for DDL) and closes it; the
 * other works on a caller's session and leaves commit, rollback and closing to that caller. Every
 * failure is rethrown as a RuntimeException carrying only the original message.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.internal.SessionImpl;
import org.hibernate.resource.transaction.spi.TransactionStatus;

/**
 * Class handles the database meta data and the observation tables
 * 
 */

public class SqlMetaDataFacade {

	protected static SessionFactory factory;

	protected static Configuration config;

	/**
	 * Set lazily by the self-contained methods and shared by all instances.
	 */
	protected static DatabaseStatus databaseStatus;

	private static Logger log = LogManager.getLogger(SqlMetaDataFacade.class);

	/**
	 * The self-contained form: the table and its index are created in one transaction that is
	 * committed together, or rolled back if still active on failure.
	 */
	public void createNewTable(String tableName) {
		Session session = null;
		Transaction transaction = null;

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();

			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();

			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();

			// Create new observation table
			String createTableSql = "create table hoboware." + tableName
					+ " ( id bigint not null generated always as identity, version bigint not null default 0, timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";

			// tableName is concatenated into the DDL unquoted, so it must already be a plain
			// identifier; the insert facade sanitizes it first. The id is generated always, so
			// inserts must not supply it.
			SQLQuery sq = session.createSQLQuery(createTableSql);
			sq.executeUpdate();

			// Create index on the timestamp column
			String createIndexSql = "create index idx_" + tableName + "_time on hoboware." + tableName
					+ " (timestamp)";

			// The index name is derived from the table name: observation_dev_12_a gets
			// idx_observation_dev_12_a_time.
			sq = session.createSQLQuery(createIndexSql);
			sq.executeUpdate();

			transaction.commit();
		}

		catch (Exception e) {

			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			throw new RuntimeException(e.getMessage());
		}

		finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * The caller-session form runs both statements on the caller's session without committing, so
	 * later statements in that transaction can use the new table.
	 */
	public void createNewTable(String tableName, Session session) {
		try {
			// Create new observation table
			String createTableSql = "create table hoboware." + tableName
					+ " ( id bigint not null generated always as identity, version bigint not null default 0, timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";

			SQLQuery sq = session.createSQLQuery(createTableSql);
			sq.executeUpdate();

			// Create index on the timestamp column
			String createIndexSql = "create index idx_" + tableName + "_time on hoboware." + tableName
					+ " (timestamp)";

			sq = session.createSQLQuery(createIndexSql);
			sq.executeUpdate();
		}

		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Opens a session only to borrow its JDBC connection for metadata; no transaction is started.
	 */
	public boolean isTableInDb(String tableName) {
		Session session = null;

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();

			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();

			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();

			// The cast relies on the session being Hibernate's SessionImpl, which exposes the
			// underlying connection.
			SessionImpl sessionImpl = (SessionImpl) session;
			java.sql.Connection conn = sessionImpl.connection();

			DatabaseMetaData md = conn.getMetaData();
			// The name is upper-cased to match how unquoted identifiers are stored in metadata, so
			// observation_max is looked up as OBSERVATION_MAX. Catalog and schema are passed as
			// null, so a same-named table in any schema counts.
			try (ResultSet rs = md.getTables(null, null, tableName.toUpperCase(), new String[] { "TABLE" })) {

				// Any matching row means the table exists; try-with-resources closes the result
				// set before the value is returned.
				if (!rs.next()) {
					return false;
				} else
					return true;
			}
		}

		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		finally {
			// Closes the session even when the method returns from inside the try.
			if (session != null)
				session.close();
		}
	}

	/**
	 * Same lookup on the caller's session; the session and its connection are left open.
	 */
	public boolean isTableInDb(String tableName, Session session) {
		try {
			SessionImpl sessionImpl = (SessionImpl) session;
			java.sql.Connection conn = sessionImpl.connection();

			DatabaseMetaData md = conn.getMetaData();
			try (ResultSet rs = md.getTables(null, null, tableName.toUpperCase(), new String[] { "TABLE" })) {

				if (!rs.next()) {
					return false;
				} else
					return true;
			}
		}

		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Creating an existing table fails, which surfaces here as a RuntimeException, so callers
	 * check isTableInDb first.
	 */
	public void createMaxTable() {
		Session session = null;
		Transaction transaction = null;

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();

			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();

			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();

			// Create the observation max table
			String createMaxTableSql = "create table hoboware.observation_max ( id bigint not null generated always as identity, observation_id bigint, version bigint not null default 0, deployment_device_sensor_id varchar(255), timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";

			// observation_id holds the identity of a row in a per-sensor table, set by the insert
			// facade.
			SQLQuery sq = session.createSQLQuery(createMaxTableSql);
			sq.executeUpdate();

			// Create index on the device sensor id and timestamp columns
			String createMaxIndexSql = "create index idx_observation_max_ddsid_time on hoboware.observation_max (deployment_device_sensor_id, timestamp)";

			sq = session.createSQLQuery(createMaxIndexSql);
			sq.executeUpdate();

			transaction.commit();
		}

		catch (Exception e) {

			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			throw new RuntimeException(e.getMessage());
		}

		finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * The caller-session form, used by the insert facade before its per-observation loop;
	 * committing is the caller's job.
	 */
	public void createMaxTable(Session session) {
		try {
			// Create the observation max table
			String createMaxTableSql = "create table hoboware.observation_max ( id bigint not null generated always as identity, observation_id bigint, version bigint not null default 0, deployment_device_sensor_id varchar(255), timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";

			SQLQuery sq = session.createSQLQuery(createMaxTableSql);
			sq.executeUpdate();

			// Create index on the device sensor id and timestamp columns
			String createMaxIndexSql = "create index idx_observation_max_ddsid_time on hoboware.observation_max (deployment_device_sensor_id, timestamp)";

			sq = session.createSQLQuery(createMaxIndexSql);
			sq.executeUpdate();
		}

		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
