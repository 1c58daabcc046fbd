/*
 * Stores a batch of observations in one transaction. Each observation row goes into a per-sensor
 * table named observation_ plus its sanitized device sensor id. The observation_max table keeps
 * one row per device sensor id, measurement type and unit, and that row points at the latest
 * inserted observation. Missing tables are created through SqlMetaDataFacade on the same session,
 * so table creation and inserts share one transaction. Failures are not thrown: they are logged,
 * the transaction is rolled back if still active, and the response carries a DB-002 error message.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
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
import org.hibernate.type.StandardBasicTypes;

/**
 * Class implements the InsertObservationFacade interface methods
 * 
 */

public class SqlInsertObservationFacade implements InsertObservationFacade {

	/**
	 * Shared by every instance and reassigned from SessionFactoryHelper on each insertObservation
	 * call.
	 */
	protected static SessionFactory factory;

	protected static Configuration config;

	/**
	 * Created lazily on the first call, then reused by all instances and passed to SchemaHelper
	 * for the table check.
	 */
	protected static DatabaseStatus databaseStatus;

	private static Logger log = LogManager.getLogger(SqlInsertObservationFacade.class);
	private List deviceSensors;

	/**
	 * This method takes a InsertObservationRequest POJO and inserts the data into
	 * the database
	 */
	@Override
	public InsertObservationResponse insertObservation(InsertObservationRequest req) {

		// Declared outside the try so the catch can roll back and the finally can close whatever
		// was opened.
		Session session = null;
		Transaction transaction = null;

		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		InsertObservationResponse response = new InsertObservationResponse();

		// Only its session-taking overloads are used here, so its table checks and DDL run inside
		// this method's session and transaction.
		SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
		deviceSensors = new ArrayList();

		factory = sessionHelper.getSessionFactory();

		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();

		// The schema check runs before a session is opened; any failure there lands in the same
		// catch and becomes a DB-002 response.
		try {
			// Check that the tables exist
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();

			// Check max table exists
			boolean isMaxTableInDb = mFacade.isTableInDb("observation_max", session);
			// The summary table must exist before the loop queries it for each observation.
			if (!isMaxTableInDb) {
				mFacade.createMaxTable(session);
			}

			// All observations share one transaction, so an exception on any of them rolls back
			// the rows inserted for earlier ones in this call.
			for (Observation observation : req.getObservations()) {

				// Set the createdAt and updatedAt
				observation.setCreatedAt(DateTimeHelper.getUnixTime());
				observation.setUpdatedAt(DateTimeHelper.getUnixTime());

				String deploymentDeviceSensorId = observation.getDeploymentDeviceSensorId();
				// Worked example: an id of dev:12-a becomes dev_12_a. The next step turns any
				// other character that is not a letter, digit or underscore, such as a dot or
				// space, into an underscore, so the value can be spliced into the table name in
				// the SQL text below.
				deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll(":", "_");
				deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll("-", "_");
				// The id becomes part of a table name, so keep only identifier characters
				deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll("[^\\p{L}\\p{N}_]", "_");

				// Check to see if this table exists
				boolean isTableInDb = mFacade.isTableInDb("observation_" + deploymentDeviceSensorId, session);

				// If it does not, create it
				if (!isTableInDb)
					mFacade.createNewTable("observation_" + deploymentDeviceSensorId, session);

				// insert into the sensor data table
				Query sq = session.createSQLQuery("insert into observation_" + deploymentDeviceSensorId
						+ " (timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at) values (:timestamp,:value,:rawValue,:measurementType,:unitOfMeasurement,:createdAt,:updatedAt)");

				// Values are bound as named parameters, unlike the table name, which is
				// concatenated into the statement.
				sq.setLong("timestamp", observation.getTimestamp());
				sq.setString("value", observation.getValue());
				sq.setString("rawValue", observation.getRawValue());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
				sq.setLong("createdAt", observation.getCreatedAt());
				sq.setLong("updatedAt", observation.getUpdatedAt());

				sq.executeUpdate();

				// Get the new row's identity record from the database
				sq = session.createSQLQuery("values IDENTITY_VAL_LOCAL()").addScalar("1", StandardBasicTypes.LONG);

				// IDENTITY_VAL_LOCAL gives the identity generated on this connection by the insert
				// just executed, so it must run right after that insert, on the same session.
				Long identityRecord = (Long) sq.uniqueResult();

				sq = session.createSQLQuery(
						"select id from observation_max where deployment_device_sensor_id = :deploymentDeviceSensorId and measurement_type = :measurementType and unit_of_measurement = :unitOfMeasurement")
						.addScalar("id", StandardBasicTypes.LONG);

				// The lookup uses the unsanitized device sensor id, so observation_max stores
				// dev:12-a where the table name uses dev_12_a.
				sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());

				// Null when no summary row exists yet for this id, type and unit; uniqueResult
				// throws if more than one row matches.
				Long maxRecord = (Long) sq.uniqueResult();

				// If a record exists, update it, otherwise insert a new one
				if (maxRecord != null) {
					// The summary row is overwritten with whichever observation is processed last,
					// without comparing its timestamp to the stored one.
					sq = session.createSQLQuery(
							"update observation_max set observation_id = :observationId, deployment_device_sensor_id = :deploymentDeviceSensorId, timestamp = :timestamp, value = :value,  raw_value = :rawValue, measurement_type = :measurementType, unit_of_measurement = :unitOfMeasurement, created_at = :createdAt, updated_at = :updatedAt where id = :id");
					sq.setLong("observationId", identityRecord);
					sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
					sq.setLong("timestamp", observation.getTimestamp());
					sq.setString("value", observation.getValue());
					sq.setString("rawValue", observation.getRawValue());
					sq.setString("measurementType", observation.getMeasurementType());
					sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
					sq.setLong("createdAt", observation.getCreatedAt());
					sq.setLong("updatedAt", observation.getUpdatedAt());
					sq.setLong("id", maxRecord);

					sq.executeUpdate();
				} else {
					// The first observation for a combination gets a new summary row; later ones
					// take the update branch above.
					sq = session.createSQLQuery(
							"insert into observation_max (observation_id, deployment_device_sensor_id, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at) values (:observationId,:deploymentDeviceSensorId,:timestamp,:value,:rawValue,:measurementType,:unitOfMeasurement,:createdAt,:updatedAt)");
					sq.setLong("observationId", identityRecord);
					sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
					sq.setLong("timestamp", observation.getTimestamp());
					sq.setString("value", observation.getValue());
					sq.setString("rawValue", observation.getRawValue());
					sq.setString("measurementType", observation.getMeasurementType());
					sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
					sq.setLong("createdAt", observation.getCreatedAt());
					sq.setLong("updatedAt", observation.getUpdatedAt());

					sq.executeUpdate();
				}
			}

			// Commits the per-sensor inserts and summary changes together.
			transaction.commit();
		}

		catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				// Rollback is only attempted on an active transaction, and any error from it is
				// ignored so the original error is the one reported.
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			// The error is returned in the response rather than thrown, so callers must check the
			// error message to detect failure.
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));

			return response;
		}

		finally {
			// Runs on both paths, including after the return in the catch.
			if (session != null)
				session.close();
		}

		// On success the response is returned with no fields set by this method.
		return response;
	}
}
