/*
 * Looks up, in one transaction, the deployment device marked active whose device has the requested
 * serial number, and returns the first match in a DescribeDeviceResponse. Before querying it has
 * SchemaHelper check the mapped tables, a check that is skipped once the shared DatabaseStatus
 * records it as passed. Any exception leads to a rollback, if the transaction is still active, and
 * a response carrying error code DB-002; an opened session is closed in every case.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.resource.transaction.spi.TransactionStatus;

/**
 * Finds the active deployment device of the device with the requested serial number. No match
 * gives a response with no device and no error.
 */
public class SqlDescribeDeviceFacade implements DescribeDeviceFacade {
	/**
	 * Reassigned from SessionFactoryHelper on every call and shared by all instances through this
	 * static field.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlDescribeDeviceFacade.class);

	@Override
	public DescribeDeviceResponse describeDevice(DescribeDeviceRequest req) {
		Session session = null;
		Transaction transaction = null;
		DescribeDeviceResponse response = new DescribeDeviceResponse();
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		factory = sessionHelper.getSessionFactory();
		// DatabaseStatus is a singleton, so this is the same object SqlRegisterDeploymentFacade
		// uses, and a table check passed by either is skipped for both.
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// A missing table throws here, before any session is opened, and ends up as a DB-002
			// response.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			// The isActive = 1 filter matters when a device has several deployment devices: the
			// test registers 20001234 twice, once inactive, and only the active one is returned.
			Query q = session.createQuery("from DeploymentDevices as d where d.isActive = 1 and d.deviceId.serialNumber = :serialNumber");
			q.setParameter("serialNumber", req.getSerialNumber());
			List deploymentDevices = q.list();
			// With no match the response keeps a null device and no error; with several active
			// matches only the first in list order is returned.
			if (deploymentDevices.size() > 0) {
				response.setDeploymentDevice((DeploymentDevices) deploymentDevices.get(0));
			}
			transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			try {
				// The transaction is null when the check or openSession failed, and may no longer
				// be active after a failed commit; an error in the rollback itself is ignored so
				// the response reports the first error.
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception ex) {
				// Do Nothing
			}
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
		} finally {
			// Null when the failure came before openSession.
			if (session != null) {
				session.close();
			}
		}
		return response;
	}
}
