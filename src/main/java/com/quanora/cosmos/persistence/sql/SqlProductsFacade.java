/*
 * Looks up product rows through Hibernate in three ways: by a combination of device family, sensor
 * family and sensor type descriptions, by model number within a device or sensor type, or by
 * product code. Each public method follows the same routine. It takes the session factory from the
 * SessionFactoryHelper singleton into the shared static field and fills the static DatabaseStatus
 * on first use. It then has SchemaHelper check the tables, opens one session, runs each HQL query
 * in its own short transaction and closes the session in finally. In getProducts a
 * HOBOSQLException passes through unchanged; other failures are logged and rethrown as
 * HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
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
 * DESCRIPTION: This class performs any requested product inquiries
 * 
 *****************************************************************************/
public class SqlProductsFacade {
	/**
	 * Reassigned from SessionFactoryHelper at the start of every method, so it is shared by all
	 * instances and holds whichever factory the most recent call fetched.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	/**
	 * Filled lazily on the first call and reused afterwards by every instance; it is handed to
	 * SchemaHelper.checkTableExistence before each session opens.
	 */
	protected static DatabaseStatus databaseStatus;
	private static Logger log = LogManager.getLogger(SqlProductsFacade.class);
	
	/*****************************************************************************
	 * 
	 * This method searches for products that match the provided criteria
	 * 
	 * @param String deviceFamilyDesc The device family to check
	 * @param String sensorFamilyDesc The sensor family to check
	 * @param String sensorTypeDesc Tht sensor type to check
	 * @return List<Products> The products that match the search criteria
	 *
	 *****************************************************************************/
	@SuppressWarnings("unchecked")
	public List getProducts(String deviceFamilyDesc, String sensorFamilyDesc, String sensorTypeDesc) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Products> products = new ArrayList<Products>();
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			// Runs on every request, before any session exists, with the helper's configuration,
			// the factory just fetched and the shared status.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            
            DeviceFamily tempDeviceFamily = null;
            
            // A null or empty description leaves the device family unresolved, which later turns
            // the product filter into deviceFamilyId is null rather than dropping that filter.
            if (deviceFamilyDesc != null && deviceFamilyDesc.length() > 0) {
            	List<DeviceFamily> deviceFamilies = new ArrayList<DeviceFamily>();
            	
            	transaction = session.beginTransaction();
            	Query q = session.createQuery("from DeviceFamily as d where d.description = :description");
            	q.setParameter("description", deviceFamilyDesc);
            	deviceFamilies = q.list();
            	transaction.commit();
            
	            // A non-empty description with no matching row stops the whole search with DB-036
	            // instead of being ignored.
	            if (deviceFamilies == null || deviceFamilies.size() <= 0) {
	    			log.error("Database Error: Invalid device family description.");
	    			
	    			try {
	    				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
	    					transaction.rollback();
	    				}
	    			} catch(Exception rollbackException) {
	    				
	    			}
	    			
	    			throw new HOBOSQLException("DB-036", "Database Error: Invalid device family description.");
	    		}
	    		
	    		log.debug("Device Families Size: " + deviceFamilies.size());
	    			
	    		// If several device families share the description, the first returned row is
	    		// used.
	    		tempDeviceFamily = deviceFamilies.get(0);
	    		
            }
            
            SensorFamily tempSensorFamily = null;
            
            // Same resolution as the device family, with DB-037 when nothing matches; a null or
            // empty description adds no sensor family condition.
            if (sensorFamilyDesc != null && sensorFamilyDesc.length() > 0) {
            	List<SensorFamily> sensorFamilies = new ArrayList<SensorFamily>();
            	transaction = session.beginTransaction();
            	Query q = session.createQuery("from SensorFamily as s where s.description = :description");
            	q.setParameter("description", sensorFamilyDesc);
            	sensorFamilies = q.list();
            	transaction.commit();
            
	            if (sensorFamilies == null || sensorFamilies.size() <= 0) {
	    			log.error("Database Error: Invalid sensor family description.");
	    			
	    			try {
	    				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
	    					transaction.rollback();
	    				}
	    			} catch(Exception rollbackException) {
	    				
	    			}
	    			
	    			throw new HOBOSQLException("DB-037", "Database Error: Invalid sensor family description.");
	    		}
	    		
	    		log.debug("Sensor Families Size: " + sensorFamilies.size());
	    			
	    		tempSensorFamily = sensorFamilies.get(0);
	    		
            }
            
            SensorType tempSensorType = null;
            
            // Same pattern again with DB-038; a null or empty description adds no sensor type
            // condition.
            if (sensorTypeDesc != null && sensorTypeDesc.length() > 0) {
            	List<SensorType> sensorTypes = new ArrayList<SensorType>();
            	transaction = session.beginTransaction();
            	Query q = session.createQuery("from SensorType as s where s.description = :description");
            	q.setParameter("description", sensorTypeDesc);
            	sensorTypes = q.list();
            	transaction.commit();
            
	            if (sensorTypes == null || sensorTypes.size() <= 0) {
	    			log.error("Database Error: Invalid sensor type description.");
	    			
	    			try {
	    				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
	    					transaction.rollback();
	    				}
	    			} catch(Exception rollbackException) {
	    				
	    			}
	    			
	    			throw new HOBOSQLException("DB-038", "Database Error: Invalid sensor type description.");
	    		}
	    		
	    		log.debug("Sensor Types Size: " + sensorTypes.size());
	    			
	    		tempSensorType = sensorTypes.get(0);
	    		
            }
            
            // The product query gets its own transaction after each of the lookups above has
            // committed its own.
            transaction = session.beginTransaction();

            String sql = "from Products as p ";

            // The device family clause always opens the where, so the sensor clauses can begin
            // with and. Example: only sensorFamilyDesc given yields from Products as p where
            // deviceFamilyId is null and sensorFamilyId = :sensorFamilyId, which leaves out
            // products tied to any device family.
            if (tempDeviceFamily == null) {
            	sql += "where deviceFamilyId is null ";
            } else {
            	sql += "where deviceFamilyId = :deviceFamilyId ";
            }
            
            if (tempSensorFamily != null) {
            	sql += "and sensorFamilyId = :sensorFamilyId ";
            }
            
            if (tempSensorType != null) {
            	sql += "and sensorTypeId = :sensorTypeId";
            }
            
            Query q = session.createQuery(sql);

            // Parameters are bound only for the placeholders the matching branches above appended,
            // and they are bound with the resolved entity objects rather than raw ids.
            if (tempDeviceFamily != null) {
            	q.setParameter("deviceFamilyId", tempDeviceFamily);
            }
            
            if (tempSensorFamily != null) {
            	q.setParameter("sensorFamilyId", tempSensorFamily);
            }
            
            if (tempSensorType != null) {
            	q.setParameter("sensorTypeId", tempSensorType);
            }
            
            products = q.list();
            transaction.commit();
        } catch (HOBOSQLException e) {
			// The codes of an unknown description above reach the caller as they are.
			throw e;
        } catch (Exception e) {
			// Rollback is attempted only while the transaction is still ACTIVE, and a failure
			// during rollback is swallowed so that the DB-002 exception carrying the original
			// message still reaches the caller.
			log.error("Database Error: " + e.getMessage());
			
			try {
				if (transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
					transaction.rollback();
				}
			} catch(Exception rollbackException) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Closing here covers success and every exception path, so the returned Products
			// entities are detached from any session.
			if (session != null) {
				session.close();
			}
		}
        
        log.debug("Products Size: " + products.size());
        
        // Return the products
        return products;
		
	}
	
	/**
	 * Finds one product by model number within a device type and returns null when none matches. A
	 * null deviceType defaults to ENDPOINT. Only its description is used, to load the stored
	 * DeviceType, so the caller's object need not be persistent.
	 */
	public Products getDeviceProductByModelNumber(String modelNumber, DeviceType deviceType) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Products> products = new ArrayList<Products>();
		Products product = null;
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            
            if (deviceType == null) { 
            	deviceType = new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT);
            }
            
            List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
            DeviceType databaseDeviceType = null;
            transaction = session.beginTransaction();
            Query q = session.createQuery("from DeviceType as d where d.description = :description ");
    		q.setParameter("description", deviceType.getDescription());
    		deviceTypes = q.list();
    		transaction.commit();
    		
    		// If no stored type has that description, databaseDeviceType stays null and is bound
    		// as null in the product query below.
    		if (deviceTypes != null && deviceTypes.size() > 0) {
    			databaseDeviceType = deviceTypes.get(0);
    		}
            
            transaction = session.beginTransaction();
            q = session.createQuery("from Products as p where p.modelNumber = :modelNumber and p.deviceTypeId = :deviceType ");
    		q.setParameter("modelNumber", modelNumber);
    		q.setParameter("deviceType", databaseDeviceType);
    		products = q.list();
    		transaction.commit();
    		
    		// When several products share the model number and type, the first returned row is
    		// used; an empty result leaves product null.
    		if (products != null && products.size() > 0) {
    			product = products.get(0);
    		}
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
        
        if (product != null) {
        	log.debug("Product Id: " + product.getId());
        }
        
        // Return the product
        return product;
	}
	
	/**
	 * Sensor counterpart of getDeviceProductByModelNumber. A null sensorType defaults to ANALOG
	 * and the stored SensorType is found by description. The first product with that model number
	 * and sensor type is returned, or null.
	 */
	public Products getSensorProductByModelNumber(String modelNumber, SensorType sensorType) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Products> products = new ArrayList<Products>();
		Products product = null;
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            
            if (sensorType == null) {
            	sensorType = new SensorType(SensorType.SENSOR_TYPE.ANALOG);
            }
            
            List<SensorType> sensorTypes = new ArrayList<SensorType>();
            SensorType databaseSensorType = null;
            transaction = session.beginTransaction();
            Query q = session.createQuery("from SensorType as s where s.description = :description ");
    		q.setParameter("description", sensorType.getDescription());
    		sensorTypes = q.list();
    		transaction.commit();
    		
    		if (sensorTypes != null && sensorTypes.size() > 0) {
    			databaseSensorType = sensorTypes.get(0);
    		}
            
            transaction = session.beginTransaction();
            q = session.createQuery("from Products as p where p.modelNumber = :modelNumber and p.sensorTypeId = :sensorType ");
    		q.setParameter("modelNumber", modelNumber);
    		q.setParameter("sensorType", databaseSensorType);
    		products = q.list();
    		transaction.commit();
    		
    		if (products != null && products.size() > 0) {
    			product = products.get(0);
    		}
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
        
        if (product != null) {
        	log.debug("Product Id: " + product.getId());
        }
        
        // Return the product
        return product;
	}
	
	/**
	 * Returns every product whose productCode equals the argument, possibly an empty list, in the
	 * order the database returns them.
	 */
	@SuppressWarnings("unchecked")
	public List getProductByCode(String productCode) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Products> products = new ArrayList<Products>();
        factory = sessionHelper.getSessionFactory();
        
        if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
        
        try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		
            session = factory.openSession();
            transaction = session.beginTransaction();
            Query q = session.createQuery("from Products as p where p.productCode = :productCode ");
    		q.setParameter("productCode", productCode);
    		products = q.list();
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
        
        // Return the products
        return products;
	}
	
}
