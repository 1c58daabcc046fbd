package com.quanora.cosmos.persistence;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.soswebservice.SosWebserviceFactory;
import com.quanora.cosmos.persistence.sql.SqlFactory;

/**
 * The Abstract Factory pattern defines a factory API that will be implemented by a set of concrete factories.
 * 
 * The concrete implementations of this abstract class handle the interaction with a specific persistence provider.
 * 
 * Clients of this API do not know which specific implementation of these methods will be used and do not need to know for
 * the purpose of using the API.
 * 
 *
 */
public abstract class PersistenceFactory {
    /**
     * Provides an SQL implementation of the persistence factory.
     */
    public static final int SQL = 1;
    /**
     * Provides a SOS Web Service implementation of the persistence factory.
     */
    public static final int SOSWEBSERVICE = 2;
    
    /**
     * String that represents the current build tag for the persistence layer that is being used.
     * 
     * <strong>
     * NEED TO UPDATE THIS WHEN A NEW PERSISTENCE LAYER IS CREATED!
     * </strong>
     */
    public static final String buildString = "11_09_02";
    
    /**
     * The {@link GetObservationFacade} that handles getObservation() requests.
     * @return The {@link GetObservationFacade} interface for the specific persitence layer.
     */
    public abstract GetObservationFacade getObservation();

    /**
     * The {@link InsertObservationFacade} that handles insertObservation() requests.
     * @return The {@link InsertObservationFacade} interface for the specific persitence layer.
     */
    public abstract InsertObservationFacade insertObservation();

    /**
     * The {@link RegisterDeploymentFacade} that handles registerDeployment() requests.
     * @return The {@link RegisterDeploymentFacade} interface for the specific persitence layer.
     */
    public abstract RegisterDeploymentFacade registerDeployment();
    
    /**
     * The {@link DescribeDeviceFacade} that handles describeDevice() requests.
     * @return The {@link DescribeDeviceFacade} interface for the specific persitence layer.
     */
    public abstract DescribeDeviceFacade describeDevice();	

    /**
     * The {@link GetCapabilitiesFacade} that handles getCapabilities() requests.
     * @return The {@link GetCapabilitiesFacade} interface for the specific persitence layer.
     */
    public abstract GetCapabilitiesFacade getCapabilities();
	
    /**
     * A static build string that should be updated whenever a new persistence factory is built.
     * @return A static build string that should be updated whenever a new persistence factory is built.
     */
    public abstract String getBuildString();
    
    /**
     * Returns the type of Persistence Factory that is requested by the client.
     * 
     * @param whichFactory The type of factory requested.
     * 
     * @return A Persistence Factory that matches the type requested.
     */
    public static PersistenceFactory getPersistenceFactory(int whichFactory) {
        // Any value other than SQL and SOSWEBSERVICE, including 0 or a negative number, falls to the
        // default SQL factory, so this method never returns null.
        PersistenceFactory result = null;
        // Each call builds a new factory instance, and nothing is cached here.
        switch (whichFactory) {
            case SQL: result = new SqlFactory(); break;
            case SOSWEBSERVICE: result = new SosWebserviceFactory(); break;
            // An unrecognised type is not reported to the caller; it silently selects the SQL
            // provider.
            default : result = new SqlFactory(); break;
        }
        return result;
    }
}
