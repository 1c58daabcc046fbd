/*
 * Reads and writes Firmware rows through Hibernate. Every public method follows the same sequence:
 * take the shared SessionFactory from the SessionFactoryHelper singleton, lazily fill the static
 * DatabaseStatus, run SchemaHelper.checkTableExistence, then open a session, run HQL inside one
 * transaction and commit. Any failure inside the try rolls back a still-active transaction and
 * surfaces as a HOBOSQLException with code DB-002. The session is closed on both success and
 * failure. The static factory and databaseStatus fields are shared by all instances, and factory
 * is overwritten on every call.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.Firmware;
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

public class SqlFirmwareFacade {
	/**
	 * Reassigned from SessionFactoryHelper at the start of every method, so it holds whichever
	 * factory the helper returned most recently; being static, every instance sees that same
	 * value.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	/**
	 * Filled lazily by the first call that finds it null, then passed to
	 * SchemaHelper.checkTableExistence before each query.
	 */
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlFirmwareFacade.class);

	public List getAllFirmwares() {
		Session session = null;
		Transaction transaction = null;
		// These lookups sit outside the try, so a failure here propagates as thrown rather than
		// being wrapped as a HOBOSQLException.
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List firmwares = new ArrayList();
		factory = sessionHelper.getSessionFactory();
		if(databaseStatus == null) {
			 databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// The table check runs before a session exists; if it throws, transaction is still
			// null, so the catch skips the rollback and only rethrows.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			Query q = session.createQuery("from Firmware as f");
			if(q.list()!=null) {
				firmwares = q.list();
			} 
			transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			try {
				if (transaction != null) {
					// Rollback is attempted only while the transaction is ACTIVE, and any error
					// from the rollback itself is swallowed so the original exception is the one
					// reported.
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception ex) {
				// Do Nothing
			}
			// The method declares no throws clause, so HOBOSQLException is unchecked; callers get
			// only the DB-002 code plus the original message text.
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Runs on success and failure alike, so every path that opened a session closes it.
			if (session != null) {
				session.close();
			}
		}
		log.debug("Formwares Size: " + firmwares.size());
		return firmwares;
	}
	
	public List getFirmwareByProductCode(String productCode) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List firmwares = new ArrayList();
		factory = sessionHelper.getSessionFactory();
		if(databaseStatus == null) {
			 databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();
			// The path goes through the Firmware's productId association to its productCode; an
			// unknown code gives an empty list, not an error.
			Query q = session.createQuery("from Firmware as f where f.productId.productCode = :productCode");
			q.setParameter("productCode", productCode);
			firmwares = q.list();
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
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		log.debug("Firmwares Size: " + firmwares.size());
		return firmwares;
	}

	public Firmware getMaxFirmwareByProductCode(String productCode) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Firmware firmware = null;
		List firmwares = new ArrayList();
		factory = sessionHelper.getSessionFactory();
		if(databaseStatus == null) {
			 databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			Query q = session.createQuery(
					"from Firmware as f where f.productId.productCode = :productCode order by f.id");
			q.setParameter("productCode", productCode);
			firmwares = q.list();
			transaction.commit();
			// With no matching rows firmware stays null, and that null is returned.
			if (firmwares != null && firmwares.size() > 0) {
				firmware = (Firmware) firmwares.get(firmwares.size() - 1);
			}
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
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		log.debug("Firmwares Size: " + firmwares.size());
		return firmware;
	}

	public Firmware save(Firmware reqFirmware) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Firmware firmware = null;
		List firmwares = new ArrayList();
		factory = sessionHelper.getSessionFactory();
		if(databaseStatus == null) {
			 databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// The schema check has its own try here, so a failure in it rethrows at once with no
			// transaction to roll back.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch (Exception e) {
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		try {
			session = factory.openSession();
			transaction = session.beginTransaction();
			// Upsert keyed on the pair of product and firmwareVersion: a match is updated,
			// otherwise a new row is built; if several rows match, only the first in the returned
			// list is changed.
			Query q = session.createQuery(
					"from Firmware as f where f.productId = :product and f.firmwareVersion = :firmwareVersion");
			q.setParameter("product", reqFirmware.getProductId());
			q.setParameter("firmwareVersion", reqFirmware.getFirmwareVersion());
			firmwares = q.list();
			if (firmwares != null && firmwares.size() > 0) {
				firmware = (Firmware) firmwares.get(0);
				// Only commentary, filePath, signature and updatedAt are overwritten; the stored
				// createdAt, product and version stay as they were.
				firmware.setCommentary(reqFirmware.getCommentary());
				firmware.setFilePath(reqFirmware.getFilePath());
				firmware.setSignature(reqFirmware.getSignature());
				firmware.setUpdatedAt(DateTimeHelper.getUnixTime());
				// merge returns the managed instance, and that instance, not reqFirmware, is what
				// the method returns.
				firmware = (Firmware) session.merge(firmware);
				transaction.commit();
			} else {
				firmware = new Firmware();
				firmware.setCommentary(reqFirmware.getCommentary());
				firmware.setFilePath(reqFirmware.getFilePath());
				firmware.setFirmwareVersion(reqFirmware.getFirmwareVersion());
				firmware.setProductId(reqFirmware.getProductId());
				firmware.setSignature(reqFirmware.getSignature());
				// createdAt and updatedAt come from two separate getUnixTime calls, so they can
				// differ if the clock advances between them.
				firmware.setCreatedAt(DateTimeHelper.getUnixTime());
				firmware.setUpdatedAt(DateTimeHelper.getUnixTime());
				firmware = (Firmware) session.merge(firmware);
				transaction.commit();
			}
		} catch (Exception e) {
			try {
				if (transaction != null) {
					if (transaction.getStatus() == TransactionStatus.ACTIVE) {
						transaction.rollback();
					}
				}
			} catch (Exception ex) {
				// Do Nothing
			}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}

		return firmware;
	}
}
