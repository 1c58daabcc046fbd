/*
 * Moves observation rows out of the shared observation table and into per-sensor tables, and keeps
 * a summary table with one row per sensor, measurement type and unit. The export method writes
 * OBSERVATION to a file through the database's SYSCS_UTIL procedures. createNewTable and
 * createMaxTable then build empty target tables under the hoboware schema, and the import method
 * loads a sensor file into its table and copies each group's highest-id row into observation_max.
 * For the import to work, both tables must exist first. The static factory and databaseStatus
 * fields are shared by every instance and filled lazily by whichever method runs first.
 */
package com.quanora.cosmos.persistence.sql.migration;

import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.internal.SessionImpl;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * This class contains functions that are needed to migrate observation data from the old per-sensor tables
 * into the current database layout.
 */
public class SqlMigrationFacade {

	/**
	 * The session factory used by the Hibernate ORM
	 */
	protected static SessionFactory factory = null;

	/**
	 * The configuration used by the Hibernate ORM
	 */
	protected static Configuration config = null;

	/**
	 * Filled from DatabaseStatus.getInstance() the first time any method runs; only the export and
	 * import methods pass it on, to SchemaHelper.checkTableExistence.
	 */
	protected static DatabaseStatus databaseStatus = null;

	private static Logger log = LogManager.getLogger(SqlMigrationFacade.class);

	/**
	 * Runs two queries in one read transaction: max(id), then the full row with that id mapped
	 * onto Observation. It returns null when the table is empty, because max(id) then yields null.
	 * Any failure is rethrown as a RuntimeException that carries the original message.
	 */
	public Observation getMaxObservation() {
		Session session = null;
		Transaction transaction = null;
		Observation maxObservation = null;
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			// This local variable hides the static field; only the export and import methods
			// assign the shared one.
			SessionFactory factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			session = factory.openSession();
			transaction = session.beginTransaction();

			// addScalar types the aggregate so that uniqueResult returns a Long that can be cast
			// directly.
			Query sq = session.createSQLQuery("select max(id) as maxid from observation")
					.addScalar("maxid", StandardBasicTypes.LONG);
			Long maxRecord = (Long) sq.uniqueResult();
			if (maxRecord != null) {
				// aliasToBean uses each scalar's alias as the name of the Observation property it
				// sets, so renaming a column alias changes which property is filled.
				sq = session.createSQLQuery(
						"select id, version, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at from observation  where id = :id")
						.addScalar("id", StandardBasicTypes.LONG)
						.addScalar("version", StandardBasicTypes.LONG)
						.addScalar("timestamp", StandardBasicTypes.LONG)
						.addScalar("value", StandardBasicTypes.STRING)
						.addScalar("raw_value", StandardBasicTypes.STRING)
						.addScalar("measurement_type", StandardBasicTypes.STRING)
						.addScalar("unit_of_measurement", StandardBasicTypes.STRING)
						.addScalar("created_at", StandardBasicTypes.LONG)
						.addScalar("updated_at", StandardBasicTypes.LONG)
						.setResultTransformer(Transformers.aliasToBean(Observation.class));
				sq.setLong("id", maxRecord);
				maxObservation = (Observation) sq.uniqueResult();
			}

			transaction.commit();
		} catch (Exception e) {
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return maxObservation;

	}

	/**
	 * Checks the schema first, then calls the export procedure on the raw JDBC connection with a
	 * null schema and table OBSERVATION. The target path is bound as a parameter, and the
	 * remaining arguments are passed as null.
	 */
	public void exportObservationTable(String exportPath) {
		Session session = null;
		Statement s = null;
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			// Only SessionImpl exposes the underlying JDBC Connection; the stored procedure is
			// called on it rather than through Hibernate.
			SessionImpl sessionImpl = (SessionImpl) session;
			Connection conn = sessionImpl.connection();

			PreparedStatement exportCall = conn
					.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (null,'OBSERVATION',?,null,null,null)");
			s = exportCall;
			exportCall.setString(1, exportPath);
			exportCall.executeUpdate();
			// No Hibernate transaction is open here, so the call is committed on the connection
			// itself.
			conn.commit();
		} catch (Exception e) {
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			// s is still null if a failure happened before prepareStatement; the empty catch
			// absorbs that NullPointerException as well as any close error.
			try {
				s.close();
			} catch (Exception e2) {
			}
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Reads the table list in its own session, then drops observation_max if it exists and
	 * recreates it with its index in one transaction. Running it again therefore empties the
	 * summary table.
	 */
	public void createMaxTable() {
		Session session = null;
		Transaction transaction = null;
		List<String> tables = new ArrayList();
		try {
			tables = this.getTableList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			session = factory.openSession();
			transaction = session.beginTransaction();

			SQLQuery sq = null;
			// Unquoted identifiers come back from the metadata in uppercase, so the name is
			// uppercased before comparing.
			if (tables.contains("observation_max".toUpperCase())) {
				sq = session.createSQLQuery("drop table hoboware.observation_max");
				sq.executeUpdate();
			}
			String createMaxTableSql = "create table hoboware.observation_max ( "
					+ "id bigint not null generated always as identity, "
					+ "observation_id bigint, "
					+ "version bigint not null default 0, "
					+ "deployment_device_sensor_id varchar(255), "
					+ "timestamp bigint, "
					+ "value varchar(255), "
					+ "raw_value varchar(255), "
					+ "measurement_type varchar(100), "
					+ "unit_of_measurement varchar(50), "
					+ "created_at bigint, "
					+ "updated_at bigint, " + "primary key(id))";
			sq = session.createSQLQuery(createMaxTableSql);
			sq.executeUpdate();
			String createMaxIndexSql = "create index idx_observation_max_ddsid_time on hoboware.observation_max "
					+ "(deployment_device_sensor_id, timestamp)";
			sq = session.createSQLQuery(createMaxIndexSql);
			sq.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			// A rollback is attempted only while the transaction is still ACTIVE, and any rollback
			// error is swallowed so the original message is the one rethrown.
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception e2) {
			}
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Replaces a sensor table with a fresh, empty one whose columns match the import's target
	 * column list. Any existing table of that name is dropped first, so earlier data is lost.
	 */
	public void createNewTable(String sensorFile) {
		Session session = null;
		Transaction transaction = null;
		// In the regex "_.txt", the dot matches any character, and every match is removed: for
		// example, "observation_12_34_.txt" becomes the table name "observation_12_34".
		String newTableName = sensorFile.replaceAll("_.txt", "");
		List<String> tables = new ArrayList();
		try {
			tables = this.getTableList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			session = factory.openSession();
			transaction = session.beginTransaction();

			SQLQuery sq = null;
			if (tables.contains(newTableName.toUpperCase())) {
				sq = session.createSQLQuery("drop table hoboware." + newTableName);
				sq.executeUpdate();
			}
			String createTableSql = "create table hoboware."
					+ newTableName
					+ " ( "
					+ "id bigint not null generated always as identity, "
					+ "version bigint not null default 0, "
					+ "timestamp bigint, "
					+ "value varchar(255), "
					+ "raw_value varchar(255), "
					+ "measurement_type varchar(100), "
					+ "unit_of_measurement varchar(50), "
					+ "created_at bigint, "
					+ "updated_at bigint, " + "primary key(id))";
			sq = session.createSQLQuery(createTableSql);
			sq.executeUpdate();
			// The index name is built from the table name, for example idx_observation_12_34_time,
			// so it stays unique per sensor table.
			String createIndexSql = "create index idx_" + newTableName + "_time on hoboware." + newTableName
					+ " (timestamp)";
			sq = session.createSQLQuery(createIndexSql);
			sq.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception e2) {
			}
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Imports the old sensor file and tracks the max observation record per measurement type and unit in the
	 * observation_max table
	 * 
	 * @param sensorFile name of the exported sensor file
	 */
	public void importObservationTable(String sensorFile) {
		Session session = null;
		Statement s = null;
		Transaction transaction = null;
		// The sensor file is expected in this temporary folder under the name sensorFile +
		// "_.txt".
		File migrationSensorFilePath = FileUtils.determineMigrationSensorTempLocation();
		// The same regex as createNewTable, so the import targets the table that method created.
		sensorFile = sensorFile.replaceAll("_.txt", "");
		// This turns the file name into the stored deployment_device_sensor_id. For example,
		// "observation_12_34_56" becomes "12_34_56", then "12:34_56" (first underscore replaced),
		// then "12:34-56" (next underscore replaced).
		String databaseSensorFile = sensorFile.replaceFirst("observation_", "");
		databaseSensorFile = databaseSensorFile.replaceFirst("_", ":");
		databaseSensorFile = databaseSensorFile.replaceFirst("_", "-");

		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			SessionImpl sessionImpl = (SessionImpl) session;
			Connection conn = sessionImpl.connection();

			// The target column list is paired position by position with file columns
			// 2,4,5,6,7,8,9,10: VERSION comes from column 2, TIMESTAMP from 4, through to
			// UPDATED_AT from 10. File columns 1 and 3 are skipped, and ID is left to the table's
			// generated identity.
			String importSql = "CALL SYSCS_UTIL.SYSCS_IMPORT_DATA (null,?"
					+ ",'VERSION,TIMESTAMP,VALUE,RAW_VALUE,MEASUREMENT_TYPE,UNIT_OF_MEASUREMENT,CREATED_AT,UPDATED_AT','2,4,5,6,7,8,9,10',"
					+ "?,null,null,null,0)";
			PreparedStatement importCall = conn.prepareStatement(importSql);
			s = importCall;
			// The uppercase form matches how the unquoted name given in createNewTable is stored.
			importCall.setString(1, sensorFile.toUpperCase());
			importCall.setString(2, migrationSensorFilePath + File.separator + sensorFile + "_.txt");
			importCall.executeUpdate();
			// The import is committed before the Hibernate transaction starts, so a later failure
			// rolls back only the observation_max inserts and leaves the loaded rows in place.
			conn.commit();
			transaction = session.beginTransaction();

			// This query returns one id per measurement_type and unit pair, namely the highest.
			// For example, groups A{1,3}, B{2,5} and C{4} yield 3, 5 and 4, in no guaranteed
			// order.
			Query sq = session.createSQLQuery(
					"select max(id) as maxid from " + sensorFile
							+ " group by measurement_type, unit_of_measurement").addScalar("maxid",
					StandardBasicTypes.LONG);
			List<Long> maxRecords = sq.list();
			for (Long maxRecord : maxRecords) {
				// Each selected id is read back as a full Observation so its values can be copied.
				sq = session.createSQLQuery(
						"select id, version, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at from "
								+ sensorFile + " where id = :id").addScalar("id", StandardBasicTypes.LONG)
						.addScalar("version", StandardBasicTypes.LONG)
						.addScalar("timestamp", StandardBasicTypes.LONG)
						.addScalar("value", StandardBasicTypes.STRING)
						.addScalar("raw_value", StandardBasicTypes.STRING)
						.addScalar("measurement_type", StandardBasicTypes.STRING)
						.addScalar("unit_of_measurement", StandardBasicTypes.STRING)
						.addScalar("created_at", StandardBasicTypes.LONG)
						.addScalar("updated_at", StandardBasicTypes.LONG)
						.setResultTransformer(Transformers.aliasToBean(Observation.class));
				sq.setLong("id", maxRecord);
				Observation observation = (Observation) sq.uniqueResult();

				// observation_id receives the row's id in the per-sensor table, and the sensor id
				// is the name derived at the top of the method.
				sq = session
						.createSQLQuery("insert into observation_max "
								+ "(observation_id, version, deployment_device_sensor_id, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at) "
								+ "values (:observationId,:version,:deploymentDeviceSensorId,:timestamp,:value,:rawValue,:measurementType,:unitOfMeasurement,:createdAt,:updatedAt)");
				sq.setLong("observationId", observation.getId());
				sq.setLong("version", observation.getVersion());
				sq.setString("deploymentDeviceSensorId", databaseSensorFile);
				sq.setLong("timestamp", observation.getTimestamp());
				sq.setString("value", observation.getValue());
				sq.setString("rawValue", observation.getRawValue());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
				sq.setLong("createdAt", observation.getCreatedAt());
				sq.setLong("updatedAt", observation.getUpdatedAt());
				sq.executeUpdate();
			}
			// One commit covers every group, so a file's summary rows are stored all together or
			// not at all.
			transaction.commit();
		} catch (Exception e) {
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception e2) {
			}
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			// The same null-tolerant close as in the export method.
			try {
				s.close();
			} catch (Exception e2) {
			}
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Lists the names of ordinary tables in every schema, read through JDBC metadata, and returns
	 * an empty list when there are none. Failures are rethrown with the original message.
	 */
	public List<String> getTableList() {
		Session session = null;
		List<String> tables = new ArrayList();
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			session = factory.openSession();
			SessionImpl sessionImpl = (SessionImpl) session;
			Connection conn = sessionImpl.connection();
			DatabaseMetaData md = conn.getMetaData();
			// All four filters are null, so tables from every catalog and schema are returned.
			try (ResultSet rs = md.getTables(null, null, null, null)) {

				while (rs.next()) {
					String tableName = rs.getString("TABLE_NAME");
					// Views and other table types are skipped; only entries whose TABLE_TYPE is
					// TABLE are kept.
					if (rs.getString("TABLE_TYPE").equalsIgnoreCase("TABLE")) {
						tables.add(tableName);
					}
				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return tables;
	}

	/**
	 * Permanently drops hoboware.observation in its own transaction; only the export method's file
	 * keeps a copy of its rows.
	 */
	public void dropObservationTable() {
		Session session = null;
		Transaction transaction = null;
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
			if (databaseStatus == null) {
				databaseStatus = DatabaseStatus.getInstance();
			}
			session = factory.openSession();
			transaction = session.beginTransaction();
			SQLQuery sq = session.createSQLQuery("drop table hoboware.observation");
			sq.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception e2) {
			}
			throw new RuntimeException("Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

}
