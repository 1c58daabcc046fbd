/*
 * Answers observation requests from SQL tables through Hibernate native queries and reports
 * validation and query failures as an ErrorMessage on the returned response. After the request
 * checks, one of three paths runs. The first returns only the latest row of observation_max. The
 * second returns every row of observation_max, newest first. The third visits each device sensor
 * id in turn: it opens a session, creates the table observation_<id> if it is absent, builds a
 * where clause from the temporal and comparison filters, and then either adds that table's count
 * to a running total or appends its deduplicated rows. The session factory and database status sit
 * in static fields shared by every instance, and the one session still open is closed in the
 * finally block.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.pojos.ComparisonFilter;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.pojos.TemporalFilter;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Keeps no request data in fields between calls; each call builds its own response, session and
 * transaction.
 */
public class SqlGetObservationFacade  implements GetObservationFacade {

    /**
     * Shared by every instance and reassigned from SessionFactoryHelper on each call before any
     * session is opened.
     */
    protected static SessionFactory factory;
    protected static Configuration config;
    /**
     * Filled on the first call that gets past the request checks, then reused by later calls and
     * passed to the schema check.
     */
    protected static DatabaseStatus databaseStatus;
    
    private static Logger log = LogManager.getLogger(SqlGetObservationFacade.class);	
    
	private List deviceSensors;
	
	@Override
	public GetObservationResponse getObservation(GetObservationRequest req) {

		
        // Declared outside the try so that the catch block can roll back the transaction and the
        // finally block can close the session.
        Session session = null; 
        Transaction transaction = null;
        
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        
        GetObservationResponse response = new GetObservationResponse();
        
		// If devices was not defined and the last record only flag 
		// is not set, return an error
        if((req.getDeploymentDeviceSensorIds() == null || 
        		req.getDeploymentDeviceSensorIds().size() == 0) &&
        		( req.getLastRecordOnly() == null || req.getLastRecordOnly().equals(false)) &&
        		( req.getLastRecordOnlyGroup() == null || req.getLastRecordOnlyGroup().equals(false))) {
        		
        		// Example: an empty id list with both last-record flags null or false returns
        		// DB-003 without touching the database; with either flag true, the id list may be
        		// empty.
        		log.error("Database Error: At least one deployment device sensor id must be defined.");
        		response.setErrorMessage(new ErrorMessage("DB-003", "Database Error: At least one deployment device sensor id must be defined."));
        		return(response);        		
        }
        
        // A comparison filter is only allowed with a single device
        if(req.getFilter() != null && req.getDeploymentDeviceSensorIds() != null && req.getDeploymentDeviceSensorIds().size() > 1) {
        	
        		// Any filter object counts here, even one whose operator is null, so two ids plus
        		// a filter give DB-004. A null or single-entry list passes.
        		log.error("Database Error: Only one deployment device sensor id can be defined if a comparison filter is applied.");
        		response.setErrorMessage(new ErrorMessage("DB-004", "Database Error: Only one deployment device sensor id can be defined if a comparison filter is applied."));
        		return(response);        		
        }
        
		// Reassigns the shared static field, so concurrent calls write the same value into it.
		factory = sessionHelper.getSessionFactory();

        if(databaseStatus == null) {
        	
        	// The database status is computed once and shared by all calls
        	databaseStatus = DatabaseStatus.getInstance();
        }
        
        try { 
        	// Runs inside the try, so a failure while checking tables is reported as DB-002 rather
        	// than thrown to the caller.
        	SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
	  
			List<Observation> observations = new ArrayList<Observation>();
	
			// Reads observation_max in timestamp order and returns only the final, latest row, if any.
			if(req.getLastRecordOnly() != null && req.getLastRecordOnly()) {
				
				// Opens the session only inside the chosen path; the finally block closes it after
				// the return below.
				session = factory.openSession();
				transaction = session.beginTransaction();
				
				// The quoted aliases match Observation property names so that aliasToBean can fill
				// each bean, and addScalar fixes the Java type of each column. This table's key
				// column is observation_id, while the per-sensor tables use id.
				Query sq = session.createSQLQuery("select observation_id as \"id\","
						+ " version as \"version\","
						+ " deployment_device_sensor_id as \"deploymentDeviceSensorId\","
						+ " timestamp as \"timestamp\","
						+ " value as \"value\","
						+ " raw_value as \"rawValue\","
						+ " measurement_type as \"measurementType\","
						+ " unit_of_measurement as \"unitOfMeasurement\","
						+ " created_at as \"createdAt\","
						+ " updated_at as \"updatedAt\""
						+ " from observation_max order by timestamp")
						.addScalar("id", StandardBasicTypes.LONG)
						.addScalar("version", StandardBasicTypes.LONG)
						.addScalar("deploymentDeviceSensorId", StandardBasicTypes.STRING)	
						.addScalar("timestamp", StandardBasicTypes.LONG)
						.addScalar("value", StandardBasicTypes.STRING)
						.addScalar("rawValue", StandardBasicTypes.STRING)
						.addScalar("measurementType", StandardBasicTypes.STRING)
						.addScalar("unitOfMeasurement", StandardBasicTypes.STRING)
						.addScalar("createdAt", StandardBasicTypes.LONG)
						.addScalar("updatedAt", StandardBasicTypes.LONG)
						.setResultTransformer(Transformers.aliasToBean(Observation.class));
						
				
				// Loads the whole table and keeps only the last element; with ascending timestamp
				// order that is the row with the largest timestamp, and SQL leaves the order among
				// equal timestamps unspecified.
				observations = sq.list();
						
		        // Gives the caller an empty list rather than null when observation_max has no
		        // rows.
		        if(response.getObservations() == null) {
		        	response.setObservations(new ArrayList<Observation>());
		        }
				
				if(!observations.isEmpty()) {
					response.getObservations().add(observations.get(observations.size()-1));
				}
				transaction.commit();
				// This path ignores the device ids, time period, filter and count flag.
				return(response);
				
			} else if(req.getLastRecordOnlyGroup() != null && req.getLastRecordOnlyGroup()) {

				// Reached only when lastRecordOnly is null or false, so lastRecordOnly wins if
				// both flags are true; this path also ignores ids and filters.
				session = factory.openSession();
				transaction = session.beginTransaction();
				
				Query sq = session.createSQLQuery("select observation_id as \"id\","
						+ " version as \"version\","
						+ " deployment_device_sensor_id as \"deploymentDeviceSensorId\","
						+ " timestamp as \"timestamp\","
						+ " value as \"value\","
						+ " raw_value as \"rawValue\","
						+ " measurement_type as \"measurementType\","
						+ " unit_of_measurement as \"unitOfMeasurement\","
						+ " created_at as \"createdAt\","
						+ " updated_at as \"updatedAt\""
						+ " from observation_max order by timestamp desc")
						.addScalar("id", StandardBasicTypes.LONG)
						.addScalar("version", StandardBasicTypes.LONG)
						.addScalar("deploymentDeviceSensorId", StandardBasicTypes.STRING)	
						.addScalar("timestamp", StandardBasicTypes.LONG)
						.addScalar("value", StandardBasicTypes.STRING)
						.addScalar("rawValue", StandardBasicTypes.STRING)
						.addScalar("measurementType", StandardBasicTypes.STRING)
						.addScalar("unitOfMeasurement", StandardBasicTypes.STRING)
						.addScalar("createdAt", StandardBasicTypes.LONG)
						.addScalar("updatedAt", StandardBasicTypes.LONG)
						.setResultTransformer(Transformers.aliasToBean(Observation.class));
						
				
				observations = sq.list();
						
		        if(response.getObservations() == null) {
		        	response.setObservations(new ArrayList<Observation>());
		        }
				
				// Replaces the empty list made just above with the query result itself, which may
				// be empty.
				response.setObservations(observations);
				transaction.commit();
				return(response);

			} else { 

				// The first check guarantees a non-empty id list here. Each id is handled with its
				// own session and transaction, and results are appended in the order the ids are
				// given.
				for(String deploymentDeviceSensorId : req.getDeploymentDeviceSensorIds()) {
		
					// Created anew for each id, so duplicates are removed only among one sensor's
					// rows and never across different ids.
					LinkedHashMap<String, Observation> dedupObservations = new LinkedHashMap<String, Observation>();
					
					SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
					boolean temporalFilterExists = false;
					
					//
					// Validate the device sensor id format
					//
					try {

						// Validation runs before the separator substitution because it splits on
						// ':' and checks the raw characters. An invalid id ends the whole request,
						// but results already added for earlier ids stay on the response next to
						// the error.
						this.validateDeploymentDeviceSensorId(deploymentDeviceSensorId);
						
					} catch (HOBOSQLException e) {
			        	log.error("Database Error: " + e.getMessage());
			        	response.setErrorMessage(new ErrorMessage(e.getCode(), "Database Error: " + e.getMessage()));
					    return(response);
					}
					
					//
					// Make any device sensor id substitutions
					//
					deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll(":", "_");
					// Example: ABC:12-3 becomes ABC_12_3 and is read from observation_ABC_12_3.
					// Ids that differ only in these separators, such as a_b:c and a:b_c, map to
					// the same table.
					deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll("-", "_");
					
					//
					// Create the table if necessary
					//
					if(session != null) {
						// Closes the previous id's session, whose transaction was already
						// committed, before opening a fresh one for this id.
						session.close();
					}
					session = factory.openSession();
					transaction = session.beginTransaction();
					
					// The check and the table creation run inside this id's transaction, so a
					// newly created table yields no rows, or a count of zero.
					boolean isTableInDb = mFacade.isTableInDb("observation_" +  deploymentDeviceSensorId, session);
					
					if(!isTableInDb) {
		
						mFacade.createNewTable("observation_" + deploymentDeviceSensorId, session);
					}
					
					// Starts as the from clause; every fragment appended later ends in a space so
					// the pieces stay separated.
					String whereClause = "from observation_" +  deploymentDeviceSensorId + " ";
					
					// Values bound to the named parameters of the where clause
					Map<String, Object> whereParams = new LinkedHashMap<String, Object>();
					
					//
					// If a time period is defined compute and set the where clause
					//
					if(req.getTimePeriod() != null) {
			
						// Start and end times are written into the SQL as numbers from
						// DateTimeHelper.getUnixTime and are not bound as parameters.
						TemporalFilter filter = req.getTimePeriod();
						
						if(filter.getOperator() != null) {
							
							// Set before the operator is matched and cleared again for an unknown
							// operator, so that the comparison filter then opens with where rather
							// than and.
							temporalFilterExists = true;
							
							// During
							if(filter.getOperator().equalsIgnoreCase("During")) { 
								
								// A missing time object and a missing start or end both give
								// DB-006 with the text from the PersistenceErrors bundle. Operator
								// names match case-insensitively.
								if(req.getTimePeriod().getTime() == null) {
									
						        	log.error("Database Error: A start time and an end time are required for a time period with a \"during\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-006", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_end_time_required")));
									
						        	return(response);
								}
								
								if(req.getTimePeriod().getTime().getStart() == null || req.getTimePeriod().getTime().getEnd() == null) {
									
						        	log.error("Database Error: A start time and an end time are required for a time period with a \"during\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-006", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_end_time_required")));
									
						        	return(response);
								}
								
								// Both bounds are inclusive: if getUnixTime gives 100 and 200, the
								// clause is where timestamp >= 100 and timestamp <= 200.
								whereClause += "where timestamp >= " + 
										DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getStart()) + " ";
								whereClause += "and timestamp <= " + 
										DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getEnd()) + " ";
								
								// After
							} else if(filter.getOperator().equalsIgnoreCase("After")) {
	
								if(req.getTimePeriod().getTime() == null) {
									
						        	log.error("Database Error: A start time is required for a time period with an \"after\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-007", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_required")));
									
						        	return(response);
								}
								
								if(req.getTimePeriod().getTime().getStart() == null) {
									
						        	log.error("Database Error: A start time is required for a time period with an \"after\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-007", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_required")));
									
						        	return(response);
								} 
								
								// The bound is strict, so a row whose timestamp equals the start
								// is left out.
								whereClause += "where timestamp > " + 
										DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getStart()) + " ";
								
								// Before
							} else if(filter.getOperator().equalsIgnoreCase("Before")) {
	
								if(req.getTimePeriod().getTime() == null) {
									
						        	log.error("Database Error: A end time is required for a time period with a \"before\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-008", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("end_time_required")));
									
						        	return(response);
								}
								if(req.getTimePeriod().getTime().getEnd() == null) {
									
						        	log.error("Database Error: A end time is required for a time period with a \"before\" operator.");
						        	response.setErrorMessage(new ErrorMessage("DB-008", 
						        			ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("end_time_required")));
									
						        	return(response);
								} 
								
								// The bound is strict, so a row whose timestamp equals the end is
								// left out.
								whereClause += "where timestamp < " + 
										DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getEnd()) + " ";
								
							} else {
								// An unknown operator adds no where clause
								temporalFilterExists = false;
							}
						}
					}
					
					if(req.getFilter() != null) {
						
						ComparisonFilter filter = req.getFilter();
						
						if(filter.getOperator() != null) {
							
							// Kept so that the where or and below can be dropped again when no
							// comparison follows it.
							String whereClauseWithoutFilter = whereClause;
							
							// Joins onto the temporal where clause with and; otherwise the
							// comparison opens its own where.
							if(temporalFilterExists) {
								
								whereClause += "and ";
							} else {
	
								whereClause += "where "; 
							}
							
							// PropertyIsEqualTo
							if(filter.getOperator().equalsIgnoreCase("PropertyIsEqualTo")) { 
								
								// With a null value nothing is appended or bound, and the check
								// after the operator chain restores the clause without the where
								// or and.
								if(filter.getValue() != null) {
								
									whereClause += "measurement_type = :measurementType ";
									// Bound as text through String.valueOf; the value and
									// raw_value columns are read back as strings.
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									// useRaw set to true selects raw_value, while null or false
									// compares against value; every operator below makes the same
									// choice.
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value = :value ";
									} else {
										whereClause += "and value = :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								}
								
								// PropertyIsNotEqualTo
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsNotEqualTo")) {
								
								if(filter.getValue() != null) {
									
									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value != :value ";
									} else {
										whereClause += "and value != :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								} 
								
								// PropertyIsLessThan
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsLessThan")) {
								
								if(filter.getValue() != null) {
									
									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value < :value ";
									} else {
										whereClause += "and value < :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								} 
								
								// PropertyIsGreaterThan
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsGreaterThan")) {
								
								if(filter.getValue() != null) {
									
									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value > :value ";
									} else {
										whereClause += "and value > :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								} 
								
								// PropertyIsLessThanOrEqualTo
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsLessThanOrEqualTo")) {
								
								if(filter.getValue() != null) {
									
									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value <= :value ";
									} else {
										whereClause += "and value <= :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								} 
								
								// PropertyIsGreaterThanOrEqualTo
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsGreaterThanOrEqualTo")) {
								
								if(filter.getValue() != null) {
									
									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value >= :value ";
									} else {
										whereClause += "and value >= :value ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
								} 
								
								// PropertyIsNull
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsNull")) {
								
								// Needs no value, so this operator always adds its clause and
								// binds only the measurement type.
								whereClause += "measurement_type = :measurementType ";
								whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
								if(filter.getUseRaw() != null && filter.getUseRaw()) {
									whereClause += "and raw_value is null ";
								} else {
									whereClause += "and value is null ";
								}
								
								// PropertyIsBetween
							} else if(filter.getOperator().equalsIgnoreCase("PropertyIsBetween")) {
								
								// Both bounds are needed and are inclusive; value is the lower
								// bound and valueUpper the upper.
								if(filter.getValue() != null && filter.getValueUpper() != null) {

									whereClause += "measurement_type = :measurementType ";
									whereParams.put("measurementType", String.valueOf(filter.getMeasurementType()));
									if(filter.getUseRaw() != null && filter.getUseRaw()) {
										whereClause += "and raw_value between :value and :valueUpper ";
									} else {
										whereClause += "and value between :value and :valueUpper ";
									}
									whereParams.put("value", String.valueOf(filter.getValue()));
									whereParams.put("valueUpper", String.valueOf(filter.getValueUpper()));
								}
							} 
							
							// Every comparison binds the measurement type, so no parameter means
							// none was added.
							if(whereParams.isEmpty()) {
								// Example: an operator such as PropertyIsLike matches no branch,
								// binds nothing, and so leaves only the temporal part of the
								// clause.
								whereClause = whereClauseWithoutFilter;
							}
						}
					}
					
			        //
					// Get the count
					//
			        Long observationCount = null;
			        // Count mode returns no observations. With several ids, the counts of all ids
			        // are added up.
			        if(req.getCountOnly() != null && req.getCountOnly()) {
					          
					      // Uses the same where clause and parameters as the row query, so the
					      // count matches the rows that query would return.
					      Query q = session.createSQLQuery("select count(id) as \"countid\" " + whereClause)
					    		  .addScalar("countid", StandardBasicTypes.LONG);
					      for(Map.Entry<String, Object> param : whereParams.entrySet()) {
					    	  q.setParameter(param.getKey(), param.getValue());
					      }
					         
					      // intValue keeps only the low 32 bits of the count before it is added.
					      observationCount = (Long)q.uniqueResult();
					      // Example: two ids whose tables match 5 and 7 rows give an observation
					      // count of 12, and the observation list stays null.
					      response.setObservationCount((response.getObservationCount() == null ? 0 : response.getObservationCount())
					    		  + observationCount.intValue());
					      // Committed per id, so a failure on a later id rolls back only that id's
					      // transaction.
					      transaction.commit();					      
					} else {
			        //
					// Get the list of observations
					//
						Query q = session.createSQLQuery("select id as \"id\","
								+ " version as \"version\","
								+ " '" + deploymentDeviceSensorId + "' as \"deploymentDeviceSensorId\","
								+ " timestamp as \"timestamp\","
								+ " value as \"value\","
								+ " raw_value as \"rawValue\","
								+ " measurement_type as \"measurementType\","
								+ " unit_of_measurement as \"unitOfMeasurement\","
								+ " created_at as \"createdAt\","
								+ " updated_at as \"updatedAt\" " + whereClause + "order by timestamp")
								.addScalar("id", StandardBasicTypes.LONG)
								.addScalar("version", StandardBasicTypes.LONG)
								.addScalar("deploymentDeviceSensorId", StandardBasicTypes.STRING)	
								.addScalar("timestamp", StandardBasicTypes.LONG)
								.addScalar("value", StandardBasicTypes.STRING)
								.addScalar("rawValue", StandardBasicTypes.STRING)
								.addScalar("measurementType", StandardBasicTypes.STRING)
								.addScalar("unitOfMeasurement", StandardBasicTypes.STRING)
								.addScalar("createdAt", StandardBasicTypes.LONG)
								.addScalar("updatedAt", StandardBasicTypes.LONG)
								.setResultTransformer(Transformers.aliasToBean(Observation.class));
						// Binds the comparison values by name; the keys in whereParams match the
						// :measurementType, :value and :valueUpper placeholders.
						for(Map.Entry<String, Object> param : whereParams.entrySet()) {
							q.setParameter(param.getKey(), param.getValue());
						}
					  
						// The deploymentDeviceSensorId of each row comes from a string literal in
						// the select, so it carries the substituted form, such as ABC_12_3, not
						// the id as requested.
						observations = q.list();
				         
						// The list is created only when some id returns rows; if no id does, the
						// response observations stay null.
						if(observations.size() > 0) {
				
							// add devices to the overall list of observations
				            if(response.getObservations() == null) {
				            	response.setObservations(new ArrayList<Observation>());
				            }
				
							//
							// Deduplicate and add the observations from this sensor
							//
							for(Observation observation : observations) {
								
								// The key is the id followed by the timestamp, and the id is the
								// same for every row here, so rows are merged by timestamp. A
								// later row with the same key replaces the earlier value but keeps
								// the earlier position. Example: timestamps 10, 10, 20 give two
								// observations. A null timestamp throws here and becomes DB-002.
								dedupObservations.put(observation.getDeploymentDeviceSensorId() + observation.getTimestamp().toString(), observation);
							}
							
							// Appends this sensor's rows in timestamp order after those of the ids
							// before it.
							response.getObservations().addAll(dedupObservations.values());
						}
						transaction.commit();
					}
				}		  
			} 
			
			// In count mode only the summed count is set; in list mode only the observations are
			// set.
			return(response);
		
        } catch (Exception e) {
        	
        	// Catches everything thrown inside the try, including failures from the schema check,
        	// metadata calls and queries.
        	log.error("Database Error: " + e.getMessage());
        	try {
        		// Rolls back only a transaction that is still active, since earlier ids'
        		// transactions are already committed. An error during rollback is ignored so that
        		// the DB-002 response is still returned.
        		if(transaction != null && transaction.getStatus() == TransactionStatus.ACTIVE) {
        			
        			transaction.rollback();
        		}
        	} catch (Exception e1) {}
        	
        	// Results gathered for earlier ids stay on the response next to this error.
        	response.setErrorMessage(new ErrorMessage("DB-002", 
        			"Database Error: " + e.getMessage()));
			return(response);
			
        } finally {
        	
        	if(session != null) {
        		// Closes the session opened last, including when the try block returned early;
        		// earlier sessions were closed inside the loop.
        		session.close();
        	}
        }
	}
	
	/**
	 * Throws HOBOSQLException with code DB-005. Split drops trailing empty strings, so abc: and an
	 * empty string give one part and are rejected, while :abc gives two parts and passes.
	 */
	private void validateDeploymentDeviceSensorId(String deploymentDeviceSensorId) {
		
		String[] deviceSensor = deploymentDeviceSensorId.split(":");
		
		if(deviceSensor.length < 2) {
			
			throw new HOBOSQLException("DB-005", "The format of the deploymentDeviceSensorId should be <deviceSerialNumber>:<sensorSerialNumber>.");
		}
		
		// The id becomes part of a table name, so only identifier characters are accepted
		for(int i = 0; i < deploymentDeviceSensorId.length(); i++) {
			
			char c = deploymentDeviceSensorId.charAt(i);
			// Only ASCII letters, digits, underscore, colon and hyphen pass: dev1:sen-2 is
			// accepted, while dev 1:s2 fails on the space.
			boolean isIdentifierChar = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == ':' || c == '-';
			
			if(!isIdentifierChar) {
				
				throw new HOBOSQLException("DB-005", "The deploymentDeviceSensorId may only contain letters, digits, ':', '-' and '_'.");
			}
		}
	}
}
