/*
 * Reads and saves Preferences entities through Hibernate, and each public method runs the
 * SchemaHelper table check and then its own short session and transaction. save chooses between
 * update and insert by id, or, when the id is null, by looking up a row with the same code through
 * getPreferenceByCode, which opens a separate session. On error each method logs, rolls back the
 * transaction if it is active, and throws a HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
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

/**
 * Class handles reading and saving Preferences
 * 
 */
public class SqlPreferencesFacade {

	/**
	 * Shared by all instances and reassigned from SessionFactoryHelper at the start of each
	 * method.
	 */
	protected static SessionFactory factory;

	protected static Configuration config;

	protected static DatabaseStatus databaseStatus;

	private static Logger log = LogManager.getLogger(SqlPreferencesFacade.class);

	/**
	 * This method returns a list of Preferences POJO objects
	 */
	@SuppressWarnings("unchecked")
	public List getAllPreferences() {
		Session session = null;
		Transaction transaction = null;

		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		// Starts empty so the method still returns an empty list when there are no rows or the
		// query list is null.
		List preferences = new ArrayList();

		factory = sessionHelper.getSessionFactory();

		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();

		try {
			// Check that the tables exist
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();

			// HQL on the Preferences entity rather than a table name; rows come back in no set
			// order.
			Query q = session.createQuery("from Preferences as p");

			if (q.list() != null) {
				preferences = q.list();
			}

			transaction.commit();
		}

		catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}

		finally {
			if (session != null)
				session.close();
		}

		// Only reached on success, since the catch always throws.
		log.debug("Preferences Size: " + preferences.size());

		return preferences;
	}

	/**
	 * This method takes a code and returns the matching Preferences object
	 */
	public Preferences getPreferenceByCode(String code) {
		Session session = null;
		Transaction transaction = null;

		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Preferences preference = null;
		List preferences = new ArrayList();

		factory = sessionHelper.getSessionFactory();

		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();

		try {
			// Check that the tables exist
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();

			// Only the first match is used, so if several rows share a code, which one is returned
			// depends on the database's row order.
			Query q = session.createQuery("from Preferences as p where p.code = :code");
			q.setParameter("code", code);

			preferences = q.list();

			// The list is already loaded by list(), so committing before choosing the result is
			// harmless.
			transaction.commit();

			if (preferences != null && preferences.size() > 0) {
				preference = (Preferences) preferences.get(0);
			}
		}

		catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}

		finally {
			if (session != null)
				session.close();
		}

		log.debug("Preferences Size: " + preferences.size());

		// Null when no row has this code.
		return preference;
	}

	/**
	 * This method takes a Preferences object and saves it into the database
	 */
	public Preferences save(Preferences preference) {
		Session session = null;
		Transaction transaction = null;

		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();

		factory = sessionHelper.getSessionFactory();

		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();

		try {
			// Check that the tables exist
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			// Without an id, a row with the same code is reused: for a code already stored with id
			// 7, the argument takes id 7 and that row's createdAt, so merge updates the row
			// instead of inserting a duplicate. The argument object itself is modified.
			if (preference.getId() == null) {
				Preferences foundPreference = getPreferenceByCode(preference.getCode());

				if (foundPreference != null) {
					preference.setId(foundPreference.getId());
					preference.setCreatedAt(foundPreference.getCreatedAt());
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());
				} else {
					preference.setCreatedAt(DateTimeHelper.getUnixTime());
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());
				}
			} else {
				// With an id, the caller's createdAt is kept as given and only updatedAt is
				// refreshed.
				preference.setUpdatedAt(DateTimeHelper.getUnixTime());
			}

			session = factory.openSession();
			transaction = session.beginTransaction();

			// merge returns the managed copy holding the saved state, such as a generated id for a
			// new row; that copy is what the method returns, not the argument.
			preference = (Preferences) session.merge(preference);

			transaction.commit();
		}

		catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch (Exception e2) {
			}

			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}

		finally {
			if (session != null)
				session.close();
		}

		return preference;
	}
}
