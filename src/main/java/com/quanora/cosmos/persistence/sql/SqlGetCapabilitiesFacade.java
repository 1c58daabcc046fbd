/*
 * Loads every Deployments row through Hibernate and places the list in a GetCapabilitiesResponse.
 * It uses the same setup as SqlFirmwareFacade: a shared static SessionFactory from
 * SessionFactoryHelper, a lazily set DatabaseStatus, a SchemaHelper table check, then one
 * transactional HQL query. Failures inside the try are reported in the returned response as an
 * ErrorMessage instead of being thrown.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.resource.transaction.spi.TransactionStatus;

public class SqlGetCapabilitiesFacade implements GetCapabilitiesFacade {
	protected static SessionFactory factory;
	protected static Configuration config;
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlGetCapabilitiesFacade.class);

	@Override
	public GetCapabilitiesResponse getCapabilities() {
		Session session = null;
		Transaction transaction = null;
		GetCapabilitiesResponse response = new GetCapabilitiesResponse();
			// Outside the try, so a failure in getting the helper or factory is thrown to the
			// caller rather than turned into an ErrorMessage.
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			factory = sessionHelper.getSessionFactory();
			if(databaseStatus == null) {
				 databaseStatus = DatabaseStatus.getInstance();
			}
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			Query q = session.createQuery("from Deployments as d");
			// Deployments are set before commit, so if the commit fails, the response returned
			// from the catch can hold both the list and an error message.
			response.setDeployments(q.list());
			transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception ex) {
				// Do Nothing
			}
			// An error still ends in a normal return, so callers must inspect the error message,
			// which carries the same DB-002 code that the firmware facade throws.
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
			return response;
		} finally {
			// The finally block still runs after the catch's early return, so the session is
			// closed on that path too.
			if (session != null) {
				session.close();
			}
		}
		return response;
	}
}
