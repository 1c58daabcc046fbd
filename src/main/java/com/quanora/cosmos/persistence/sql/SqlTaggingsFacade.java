/*
 * Reads and deletes tagging rows through Hibernate, following the same per-call routine as
 * SqlProductsFacade. It takes the session factory from the SessionFactoryHelper singleton into a
 * shared static field, fills the static DatabaseStatus once, lets SchemaHelper check the tables,
 * then works in one session that is closed in finally. Listing runs a single query sorted by name.
 * Deletion unlinks and deletes the tagging's group tags before the tagging itself, all in one
 * transaction. Failures are logged, the transaction is rolled back while still active, and the
 * error is rethrown as HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.Taggings;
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

/*****************************************************************************
 * 
 * DESCRIPTION: This class performs any requested data persistence on taggings
 * 
 *****************************************************************************/
public class SqlTaggingsFacade {
	/**
	 * Overwritten at the start of each method with the helper's current factory and shared by all
	 * instances.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	/**
	 * Filled lazily on the first call, then reused by every instance for the table check.
	 */
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlTaggingsFacade.class);
	
	/*****************************************************************************
	 * 
	 * This method retrieves the taggings in order of name
	 * 
	 * @Return java.util.List<Taggings> List of taggings retrieved from database
	 * 
	 * @throws HOBOSQLException
	 *
	 *****************************************************************************/
	@SuppressWarnings("unchecked")
	public List getTaggingsOrderName() {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Taggings> taggings = new ArrayList<Taggings>();
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            transaction = session.beginTransaction();
            // Returns all taggings unfiltered, sorted by name in ascending order, which is the HQL
            // default.
            Query q = session.createQuery("from Taggings as t order by t.name");
            taggings = q.list();
            transaction.commit();
        } catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch(Exception rollbackException) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
        
        log.debug("Taggings Size: " + taggings.size());
        
        // Return the taggings
        return taggings;
	}
	
	/*****************************************************************************
	 * 
	 * This method deletes a tagging and its group tags
	 * 
	 * @Param Taggings The tagging to be deleted
	 * 
	 * @throws HOBOSQLException
	 *
	 *****************************************************************************/
	@SuppressWarnings("unchecked")
	public void deleteTaggings(Taggings reqTagging) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Taggings tagging = null;
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            // Lookup, unlinking and both kinds of deletion share this single transaction, so the
            // group-tag deletions commit together with the tagging's.
            transaction = session.beginTransaction();
            
            Query q = session.createQuery("from Taggings as t where t.id = :id ");
    		q.setParameter("id", reqTagging.getId());
    		List<Taggings> taggings = q.list();
    		
    		// If no tagging has the requested id, tagging stays null and the next line throws,
    		// which the catch below reports as DB-002.
    		if (taggings != null && taggings.size() > 0) {
    			tagging = taggings.get(0);
    		}
    		
    		// Iterates over a copy because the loop removes each group tag from its tagging's own
    		// collection, which can be this very collection.
    		List<GroupTags> groupTags = new ArrayList<GroupTags>(tagging.getGroupTags());
    		
    		for (GroupTags tempTag : groupTags) {
    			// Each group tag is dropped from both parent collections held in the session
    			// before it is deleted, so neither loaded parent still references it.
    			if (tempTag.getTaggingId() != null && tempTag.getTaggingId().getGroupTags() != null) {
    				tempTag.getTaggingId().getGroupTags().remove(tempTag);
    			}
    			
    			if (tempTag.getDeploymentDeviceSensorId() != null && tempTag.getDeploymentDeviceSensorId().getGroupTags() != null) {
    				tempTag.getDeploymentDeviceSensorId().getGroupTags().remove(tempTag);
    			}
    			
    			session.delete(tempTag);
    		}

    		// Reruns the same id query in the session before deleting the tagging; if it returns
    		// nothing, the instance found earlier is kept.
    		taggings = q.list();
    		
    		if (taggings != null && taggings.size() > 0) {
    			tagging = taggings.get(0);
    		}

    		session.delete(tagging);
            transaction.commit();
        } catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch(Exception rollbackException) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
}
