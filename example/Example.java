/*
 * Builds two temperature readings for one sensor id, one second apart, and stores them through the
 * SQL provider's insert facade. It then reads the same sensor back through the get facade, with a
 * During temporal filter that spans both timestamps. Finally it prints the build string, then
 * either each returned observation or the error code and message. Timestamps stay in seconds
 * throughout and become milliseconds only for the Date bounds.
 */
import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.pojos.TemporalFilter;
import com.quanora.cosmos.persistence.pojos.TimePeriod;

import java.util.Date;
import java.util.List;

/**
 * Inserts two observations for one sensor through the SQL provider, then reads them back.
 */
public class Example {

    /**
     * Value and raw value get the same string; id, version and the created and updated times are
     * left unset.
     */
    static Observation observation(long timestamp, String value) {
        Observation observation = new Observation();
        observation.setDeploymentDeviceSensorId("1234567:1-1");
        observation.setTimestamp(timestamp);
        observation.setMeasurementType("Temperature");
        observation.setUnitOfMeasurement("C");
        observation.setValue(value);
        observation.setRawValue(value);
        return observation;
    }

    public static void main(String[] args) {
        // Both facades used below come from this one factory.
        PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);
        // Seconds since the epoch, the unit Observation timestamps use; for example 1700000000123
        // ms becomes 1700000000.
        long now = System.currentTimeMillis() / 1000L;

        InsertObservationRequest insert = new InsertObservationRequest();
        insert.setObservations(List.of(observation(now, "21.5"), observation(now + 1, "21.7")));
        factory.insertObservation().insertObservation(insert);

        GetObservationRequest get = new GetObservationRequest();
        get.setDeploymentDeviceSensorIds(List.of("1234567:1-1"));
        TemporalFilter during = new TemporalFilter();
        during.setOperator("During");
        // Date takes milliseconds, so seconds are multiplied back by 1000; for now=1700000000 the
        // period runs from 1700000000000 to 1700000001000 ms.
        during.setTime(new TimePeriod(new Date(now * 1000L), new Date((now + 1) * 1000L)));
        get.setTimePeriod(during);
        GetObservationResponse response = factory.getObservation().getObservation(get);

        System.out.println("Build " + factory.getBuildString());
        // A non-null error message marks a failed read, and observations are printed only
        // otherwise.
        if (response.getErrorMessage() != null) {
            System.out.println(response.getErrorMessage().getCode() + " " + response.getErrorMessage().getMessage());
        } else {
            for (Observation o : response.getObservations()) {
                System.out.println(o.getDeploymentDeviceSensorId() + " at " + o.getTimestamp() + ": " + o.getValue() + " "
                        + o.getUnitOfMeasurement() + " (" + o.getMeasurementType() + ")");
            }
        }
        // Exits with status 0 whether or not the read returned an error.
        System.exit(0);
    }
}
