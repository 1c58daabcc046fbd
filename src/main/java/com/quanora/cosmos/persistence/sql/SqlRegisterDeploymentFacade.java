/*
 * Saves a deployment and everything under it in one transaction: the deployment, then for each
 * deployment device its device and the deployment device row, then for each of that device's
 * deployment device sensors its sensor and that row. Each child is linked to its parent, and the
 * referenced device or sensor is saved, before the child itself is saved. Either everything
 * commits and the response carries the deployment with its generated ids, or the transaction is
 * rolled back and the response carries only a DB-002 error.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.resource.transaction.spi.TransactionStatus;

/**
 * Stores a deployment, with its deployment devices, their deployment device sensors and the
 * devices and sensors they name, in one transaction.
 */
public class SqlRegisterDeploymentFacade implements RegisterDeploymentFacade {
	protected static SessionFactory factory;
	protected static Configuration config;
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlRegisterDeploymentFacade.class);

	@Override
	public RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest req) {
		Session session = null;
		Transaction transaction = null;
		RegisterDeploymentResponse response = new RegisterDeploymentResponse();
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			Deployments deployment = req.getDeployment();
			// Saved first so it has an id before the deployment devices that refer to it are
			// saved.
			session.save(deployment);
			// A null device list throws here; the catch below rolls back the deployment saved just
			// above.
			for (Object deviceObj : deployment.getDeploymentDevices()) {
				DeploymentDevices deploymentDevice = (DeploymentDevices) deviceObj;
				deploymentDevice.setDeploymentId(deployment);
				// Creation and update times are set here in Unix seconds rather than taken from
				// the request.
				deploymentDevice.setCreatedAt(DateTimeHelper.getUnixTime());
				deploymentDevice.setUpdatedAt(DateTimeHelper.getUnixTime());
				// Devices and sensors are both Element objects in the test, so the entity name
				// picks the mapping; saveOrUpdate inserts a new device or updates a known one, and
				// it must precede the save of the deployment device that refers to it.
				session.saveOrUpdate("Devices", deploymentDevice.getDeviceId());
				session.save(deploymentDevice);
				// A null sensor list throws here, after the device rows were saved; the test
				// relies on the rollback removing them.
				for (Object sensorObj : deploymentDevice.getDeploymentDeviceSensors()) {
					DeploymentDeviceSensors deploymentDeviceSensor = (DeploymentDeviceSensors) sensorObj;
					deploymentDeviceSensor.setDeploymentDeviceId(deploymentDevice);
					// Same Element class as the device, saved under the "Sensors" mapping.
					session.saveOrUpdate("Sensors", deploymentDeviceSensor.getSensorId());
					session.save(deploymentDeviceSensor);
				}
			}
			transaction.commit();
			// Set only after a successful commit, so a failed request never returns a deployment.
			response.setDeployment(deployment);
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			try {
				// The transaction may already be inactive after a failed commit; errors from the
				// rollback are ignored so the first error is reported.
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception ex) {
				// Do Nothing
			}
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return response;
	}
}
