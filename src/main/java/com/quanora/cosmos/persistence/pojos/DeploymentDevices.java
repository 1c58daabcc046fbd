package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents a device within a deployment, together with its
 * deployment device sensors, positions, alarms and alarm logs.
 * 
 *
 */
public class DeploymentDevices implements Serializable {
    private Integer id;
    private Deployments deploymentId;
    private Element deviceId;
    private String label;
    private Integer isActive;
    private Long createdAt;
    private Long updatedAt;
    /**
     * These lists are raw. The methods below cast their elements to DeploymentDeviceSensors, so
     * only that type should be stored here.
     */
    private List deploymentDeviceSensors;
    private List positions;
    private List alarms;
    private List alarmLogs;
    private Long version;
    
    /**
     * This stays null until it is set explicitly. Callers must handle null as well as TRUE and
     * FALSE.
     */
    private Boolean isChanged;
    
    /**
     * Creates an empty DeploymentDevices object
     */
    public DeploymentDevices() {
        super();
    }

    /**
     * Gets the Id
     * @return The Id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the Id
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Gets the DeploymentId
     * @return The DeploymentId
     */
    public Deployments getDeploymentId() {
        return deploymentId;
    }

    /**
     * Sets the DeploymentId
     * @param deploymentId the deployment to set
     */
    public void setDeploymentId(Deployments deploymentId) {
        this.deploymentId = deploymentId;
    }

    /**
     * Gets the DeviceId
     * @return The DeviceId
     */
    public Element getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the DeviceId
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(Element deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Indicates whether this deployment device is currently active or not.
     * This will be "1" if current and "0" if it is not current.
     * @return the is_active
     */
    public Integer getIsActive() {
        return isActive;
    }

    /**
     * Set the isActive field to a value of 1 or 0.
     * @param isActive the isActive to set
     */
    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    /**
     * The time that the deployment was created at
     * @return the createdAt
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the time that the deployment was created at
     * @param createdAt the createdAt to set
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the time that the deployment was updated at
     * @return the updated_at
     */
    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Set the time that the deployment was updated at
     * @param updatedAt the updatedAt to set
     */
    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Gets the active deployment device sensors in link to deployments
     * @return list of active sensors
     */
    public List getActiveDeploymentDeviceSensors() {
        // A null sensor list is returned as null. Otherwise a new list is built, so the stored
        // list is neither filtered nor reordered.
        List activeSensors = deploymentDeviceSensors;
        if (deploymentDeviceSensors != null) {
            activeSensors = new ArrayList();
            for (int indx = 0; indx < deploymentDeviceSensors.size(); indx++) {
                // Every element must be a DeploymentDeviceSensors whose isActive is not null. Only
                // the value 1 counts as active, so 0 or any other number is left out.
                if (((DeploymentDeviceSensors) deploymentDeviceSensors.get(indx)).getIsActive().intValue() == 1) {
                    activeSensors.add(deploymentDeviceSensors.get(indx));
                }
            }
            /*
             * Put the sensors in ascending order of their sub-serial numbers.
             */
            try {
                // The sort runs on the new filtered list, so callers of
                // getDeploymentDeviceSensors() still see the original order.
                sortDeploymentDeviceSensors(activeSensors);
            } catch(ClassCastException e) {
                // intentional no-op
            }
            
        }
        return activeSensors;
    }
    
    /**
     * Gets the deployment device sensors in link to deployments
     * @return list of sensors
     */
    public List getDeploymentDeviceSensors() {
        return deploymentDeviceSensors;
    }
    
    /**
     * Sets the deployment device sensors in link to deployments
     * @param deploymentDeviceSensors list of all sensors
     */
    public void setDeploymentDeviceSensors(List deploymentDeviceSensors) {
        this.deploymentDeviceSensors = deploymentDeviceSensors;
    }

    /**
     * Gets list of sensor positions
     * @return list positions
     */
    public List getPositions() {
        return positions;
    }

    /**
     * Sets list of sensor positions
     * @param positions list of positions
     */
    public void setPositions(List positions) {
        this.positions = positions;
    }

    /**
     * Gets a label for the big Sensor
     * @return sensor label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets a label for the big Sensor
     * @param label sensor label
     */
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Find a small sensor by Serial Number
     * 
     * @param sensorSerial sensor serial number
     * @param subSerial    sensor sub serial number
     * @return null if doesnt exist
     * @throws IllegalStateException deploymentDeviceSensors is null
     */
    public DeploymentDeviceSensors findSensorSerial(String sensorSerial, String subSerial){
        // A null list throws IllegalStateException here, while getActiveDeploymentDeviceSensors()
        // returns null for the same state.
        List children = this.getDeploymentDeviceSensors();
        if (children == null){
            throw new IllegalStateException();
        }
        for(Object chObj : children){
            DeploymentDeviceSensors child = (DeploymentDeviceSensors)chObj;
            Element sensor = child.getSensorId();
            // Entries with no sensor are skipped. Both serial numbers must match exactly, and if
            // several entries match, the first one in list order is returned.
            if(sensor != null && 
                    sensorSerial.equals(sensor.getSerialNumber()) && 
                        subSerial.equals(sensor.getSubSerialNumber())
                            ){
                return child;
            }
        }
        // This is also reached when the list is empty.
        return null;
    }

    /**
     * Gets all alarms that belong to this sensor
     * @return list of alarms
     */
    public List getAlarms() {
        return alarms;
    }

    /**
     * Sets all the alarms that belong to this sensor
     * @param alarms list of alarms
     */
    public void setAlarms(List alarms) {
        this.alarms = alarms;
    }
    
    /**
     * Gets all alarm logs that belong to this sensor
     * @return list of alarm logs
     */
    public List getAlarmLogs() {
        return alarmLogs;
    }

    /**
     * Sets all the alarm logs that belong to this sensor
     * @param alarmLogs list of alarm logs
     */
    public void setAlarmLogs(List alarmLogs) {
        this.alarmLogs = alarmLogs;
    }

    /**
     * @return the version
     */
    public Long getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(Long version) {
        this.version = version;
    }
    
    /*
     * Sorts the DeploymentDeviceSensors list in ascending order of sub-serial number, nulls first
     */
    @SuppressWarnings("unchecked")
    private void sortDeploymentDeviceSensors(List ddsList) throws ClassCastException {

        // Collections.sort is stable, so sensors with equal sub-serial numbers keep the order they
        // had after filtering.
        Collections.sort(ddsList, new Comparator() {
            @Override
            public int compare(Object ob1, Object ob2) throws ClassCastException {
                DeploymentDeviceSensors dds1 = (DeploymentDeviceSensors) ob1;
                DeploymentDeviceSensors dds2 = (DeploymentDeviceSensors) ob2;
                String sub1 = dds1.getSensorId() == null ? null : dds1.getSensorId().getSubSerialNumber();
                String sub2 = dds2.getSensorId() == null ? null : dds2.getSensorId().getSubSerialNumber();
                // A null sub-serial, or a missing sensor, sorts before every non-null value. Two
                // nulls compare as equal.
                if (sub1 == null) {
                    return sub2 == null ? 0 : -1;
                } 
                if (sub2 == null) {
                    return 1;
                }
                // This is a lexicographic String comparison, not a numeric one: "10" sorts before
                // "9".
                return (sub1.compareTo(sub2));
            } 

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }
        });
    }

    /**
     * Returns the {@link Boolean} representation of the isChanged such that this entity knows if this sensor was changed from the previous version in the DB.
     * @return the isChanged attribute
     */
    public Boolean getIsChanged() {
        return isChanged;
    }

    /**
     * Sets the isChanged attribute
     * @param isChanged the new isChanged attribute
     */
    public void setIsChanged(Boolean isChanged) {
        this.isChanged = isChanged;
    }
    
}
