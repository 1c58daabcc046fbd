/*
 * Builds one shared Hibernate SessionFactory over either an SQLite file database or a Derby
 * database served by an embedded network server on localhost. getInstance runs
 * processConfiguration, which first fills the database settings into the JVM system properties
 * through initDBSystemProperties. It then decrypts the password, picks the folder through
 * determineDbLocation, sets the vendor-specific connection and c3p0 pool properties, and registers
 * the mapping resources. The factory, the Configuration and the Derby server live in static fields
 * shared by every caller. The getters are instance methods, so they can only be reached through an
 * instance that getInstance returned after a successful build.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.pojos.OWinFolders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Used to create the SessionFactory.
 */
public class SessionFactoryHelper {

    /**
     * Classpath resource loaded when the settings are incomplete or a jnlp property is set, and
     * loaded again on non-Windows systems when they are still incomplete.
     */
    private static String PROPERTIES_FILENAME = "app-hp.properties";
    /**
     * Read from a folder under the Windows common application data folder, and only when the
     * classpath settings still leave the database settings incomplete.
     */
    private static String HOBOWARE_PROPERTIES_FILENAME = "app.properties";
    private static Logger logger = LogManager.getLogger(SessionFactoryHelper.class);
    /**
     * Null until a factory has been built; its null check in getInstance is the only gate for
     * building.
     */
    private static SessionFactoryHelper instance = null;
    private static SessionFactory sessionFactory;
    private static NetworkServerControl server;
    private static Configuration config;
    /**
     * These three folder names are read once when the class loads, so overriding system properties
     * must be set before the class is first used.
     */
    private static final String COMPANY_NAME_FOLDER_SPACES = System.getProperty("app.brand.company.name.folder1", "Sample Vendor Group");
    private static final String COMPANY_NAME_FOLDER_NOSPACES = System.getProperty("app.brand.company.name.folder2", "SampleVendorGroup");
    private static final String PRODUCT_NAME_FOLDER = System.getProperty("app.brand.product.name.folder", "HOBOware");

    private SessionFactoryHelper() {
    }

    /**
     * Synchronized so that concurrent first callers cannot build two factories or start the Derby
     * server twice.
     */
    public static synchronized SessionFactoryHelper getInstance() {
        if (instance == null) {
            // The instance is set only once the factory is built, so a failed start is tried again.
            sessionFactory = processConfiguration().buildSessionFactory();
            instance = new SessionFactoryHelper();
        }
        return instance;
    }

    /**
     * The order matters: system properties must be loaded before they are read, and the Derby
     * server must answer a ping before the connection URL is used.
     */
    private static Configuration processConfiguration() {
        Properties hibernateProperties = new Properties();
        //Flag that indicates the db folder has been newly created
        boolean update = false;
        //first setup the properties
        initDBSystemProperties();
        // Read after initDBSystemProperties so that values loaded from the properties files are
        // seen.
        String dbUser = System.getProperty("db.user");
        String dbPassword = System.getProperty("db.password");

        String decryptedPassword = "";
        // db.password is stored encrypted and is decrypted with this scheme and key; a decryption
        // failure becomes a RuntimeException carrying only the message.
        String key = "DES_KEY_PLACEHOLDER_CHANGE_ME";
        String scheme = "DES";

        try {
            //initialize StringEncrypter object
            StringEncrypter encrypt = new StringEncrypter(scheme, key);
            //decrypt the configured password
            decryptedPassword = encrypt.decrypt(dbPassword);
        } catch (StringEncrypter.EncryptionException ee) {
            throw new RuntimeException(ee.getMessage());
        }

        String databaseLocation = SessionFactoryHelper.determineDbLocation();
        String databasePort = System.getProperty("db.port");

        // The update flag is true only when the Derby database was missing at startup, and it
        // later drives schema creation for Derby alone.
        File filePath = new File(databaseLocation);
        //create the folder and set the update flag to true
        if (!new File(filePath, "cosmosDerby").exists()) {
            try {
                // mkdirs also creates missing parent folders; when the db folder exists but has no
                // cosmosDerby subfolder, update still becomes true.
                filePath.mkdirs();
                update = true;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        // The vendor match ignores case, so "derby" or "SQLITE" also match; any other vendor gets
        // no dialect, driver or URL, only the pool settings below.
        if (System.getProperty("db.vendor").equalsIgnoreCase("SQLite")) {
            hibernateProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLiteDialect");
            hibernateProperties.setProperty("hibernate.connection.driver_class", "org.sqlite.JDBC");
            // For example, a location of /home/u/db gives jdbc:sqlite:/home/u/db/cosmosSQLite.db;
            // this branch never sets hbm2ddl, so the update flag has no effect for SQLite.
            hibernateProperties.setProperty("hibernate.connection.url", "jdbc:sqlite:" + databaseLocation + "/cosmosSQLite.db");
            hibernateProperties.setProperty("hibernate.connection.release_mode", "on_close");
        } else if (System.getProperty("db.vendor").equalsIgnoreCase("Derby")) {
            // Stays null if finding or creating the log folder throws; the stack trace is printed
            // and startup goes on.
            String logFilePath = null;
            try {
                File dir = new File(DatabaseLogging.determineLogFileLocation());
                boolean dirExists = dir.exists();
                if (!dirExists) {
                    dir.mkdirs();
                }
                logFilePath = dir.getPath() + File.separator + "derby_log.txt";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set before the server starts so that Derby appends its log to the chosen file
            // instead of replacing it.
            System.setProperty("derby.infolog.append", "true");
            System.setProperty("derby.stream.error.file", logFilePath);

            //DERBY will be a client based DB.. so let's start up the embedded network server to listen for the local connection
            try {
                // db.port is parsed as an integer; a non-numeric value throws, and the catch below
                // rethrows it as a RuntimeException with the same message.
                server = new NetworkServerControl(InetAddress.getByName("localhost"), new Integer(databasePort));
                server.start(null);
                /*
                    Verify server started: ping it once a second,
                    giving up after 60 attempts.
                 */
                for (int i = 1; i <= 60; i++) {
                    try {
                        Thread.sleep(1000);
                        server.ping();
                        break;
                    } catch (Exception e) {
                        // The first ping comes after one second, so giving up takes about 60
                        // seconds; this exception is caught by the outer catch and rethrown with
                        // the same message.
                        if (i == 60) {
                            throw new RuntimeException("Unable to verify database server start.");
                        }
                    }
                }

            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }

            hibernateProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyTenSixDialect");
            hibernateProperties.setProperty("hibernate.connection.driver_class", "org.apache.derby.jdbc.ClientDriver");
            hibernateProperties.setProperty("hibernate.connection.url", "jdbc:derby://localhost:" + databasePort + "/" + databaseLocation
                    + "/cosmosDerby" + ";create=true;user=" + dbUser + ";password=" + decryptedPassword);
            //only do an update if the db folder was new
            if (update) {
                // Lets Hibernate create the tables only on the first start; on later starts the
                // existing schema is left untouched.
                hibernateProperties.setProperty("hibernate.hbm2ddl.auto", "update");
            }

            hibernateProperties.setProperty("hibernate.connection.release_mode", "on_close");

        }

// db global settings
        System.setProperty("c3p0.testConnectionOnCheckout", "true");
        hibernateProperties.setProperty("hibernate.connection.provider_class", "org.hibernate.c3p0.internal.C3P0ConnectionProvider");
        hibernateProperties.setProperty("hibernate.c3p0.max_size", "15");
        hibernateProperties.setProperty("hibernate.c3p0.min_size", "3");
        hibernateProperties.setProperty("hibernate.c3p0.timeout", "5000");
        hibernateProperties.setProperty("hibernate.c3p0.max_statements", "0");
        hibernateProperties.setProperty("hibernate.c3p0.idle_test_period", "300");
        hibernateProperties.setProperty("hibernate.c3p0.acquire_increment", "3");

        // Each call replaces the shared config, so getConfig returns the configuration from the
        // most recent attempt.
        config = new Configuration();
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/IntervalType.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentDeviceSensors.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentIntervals.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentDevices.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Deployments.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceModules.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Devices.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/GroupTags.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/MeasurementTypes.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/ModuleTypes.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Modules.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Positions.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Products.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Sensors.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceType.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceFamily.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Status.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/SensorType.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/SensorFamily.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Taggings.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Preferences.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/ScaledSeries.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AbstractSensorSuite.hbm.xml");

        //alarm mappings
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmActionTypes.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmTypes.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmConditionModifiers.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Alarms.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmActions.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmConditions.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmLogs.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceIntervals.hbm.xml");
        config.addResource("com/quanora/cosmos/persistence/sql/mappings/Firmware.hbm.xml");

        //set the actual properties
        config.setProperties(hibernateProperties);


        return config;
    }

    /**
     * Sources are tried in order: existing system properties, then the classpath file, then on
     * Windows the file in the common application data folder. Each load overwrites system
     * properties with the same keys, and the full property list is printed to standard output at
     * the end.
     */
    private static void initDBSystemProperties() {
        boolean isValidProps = SessionFactoryHelper.validateDBSystemProperties();
        //if the properties are invalid use the default.. or stipulate to use the default
        if (!isValidProps || (System.getProperty("jnlp") != null && System.getProperty("jnlp").length() > 0)) {
            try (InputStream in = SessionFactoryHelper.class.getResourceAsStream("/" + PROPERTIES_FILENAME)) {
                System.getProperties().load(in);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        isValidProps = SessionFactoryHelper.validateDBSystemProperties();
        //if the default is not valid then look for the one in the "other" location on a windows system
        if (!isValidProps) {
            try {
                // A substring test, so any os.name containing "Windows" takes this branch.
                if (System.getProperty("os.name").indexOf("Windows") != -1) {

                    String pathToProperties;

                    // Only the exact string "true" selects dev mode, where the file sits directly
                    // in the common application data folder rather than in the company and product
                    // subfolders.
                    if ("true".equals(System.getProperty("hoboware.devmode"))) {
                        pathToProperties = OWinFolders.getCommonAppDataFolder();
                    } else {
                        pathToProperties = OWinFolders.getCommonAppDataFolder() +
                                File.separator + COMPANY_NAME_FOLDER_SPACES +
                                File.separator + PRODUCT_NAME_FOLDER;
                    }

                    try (InputStream in = new FileInputStream(pathToProperties +
                            File.separator + HOBOWARE_PROPERTIES_FILENAME)) {
                        System.getProperties().load(in);
                    }
                } else {
                    // Loads the same classpath resource as above; when it has already been loaded,
                    // the result is unchanged.
                    try (InputStream in = SessionFactoryHelper.class.getResourceAsStream("/" + PROPERTIES_FILENAME)) {
                        System.getProperties().load(in);
                    }
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        //list the properties without the database password
        Properties shownProperties = (Properties) System.getProperties().clone();
        shownProperties.remove("db.password");
        shownProperties.list(System.out);
    }

    /**
     * Returns true only when user, password, port and vendor are all present and non-empty; an
     * empty string counts as missing.
     */
    private static boolean validateDBSystemProperties() {
        String dbUser = System.getProperty("db.user");
        String dbPassword = System.getProperty("db.password");
        String dbPort = System.getProperty("db.port");
        String dbVendor = System.getProperty("db.vendor");
        if (dbUser == null || dbUser.length() == 0 || dbPassword == null || dbPassword.length() == 0 || dbPort == null
                || dbPort.length() == 0 || dbVendor == null || dbVendor.length() == 0) {
            return false;
        }
        return true;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public Configuration getConfig() {
        return config;
    }

    /**
     * On Windows other than XP the result is user.home/AppData/Local/<company folder>/cosmos/db.
     * Mac OS X uses Documents and Windows XP uses Application Data instead of AppData/Local. Any
     * other system also falls back to AppData/Local.
     */
    public static String determineDbLocation() {
        logger.debug("Operating System: " + System.getProperty("os.name"));
        String onsetOSPath = new StringBuilder().append("AppData").append(File.separator).append("Local").append(File.separator).append(SessionFactoryHelper.COMPANY_NAME_FOLDER_NOSPACES).toString();
        if (System.getProperty("os.name").equals("Mac OS X")) {
            onsetOSPath = new StringBuilder().append("Documents").append(File.separator).append(SessionFactoryHelper.COMPANY_NAME_FOLDER_NOSPACES).toString();
        } else if (System.getProperty("os.name").equals("Windows XP")) {
            onsetOSPath = new StringBuilder().append("Application Data").append(File.separator).append(SessionFactoryHelper.COMPANY_NAME_FOLDER_NOSPACES).toString();
        }

        // Linux uses a hidden folder in the home directory, so it gives
        // user.home/.sample_vendor_group/cosmos/db.
        if (System.getProperty("os.name").equals("Linux")) {
            onsetOSPath = ".sample_vendor_group";
        }
        String databaseLocation = new StringBuilder().append(System.getProperty("user.home")).append(File.separator).append(onsetOSPath).append(File.separator).append("cosmos").append(File.separator).append("db").toString();
        // A non-empty junitDatabaseLocation replaces the computed path entirely, with no cosmos/db
        // suffix added.
        if ((System.getProperty("junitDatabaseLocation") != null) && (System.getProperty("junitDatabaseLocation").length() > 0)) {
            databaseLocation = System.getProperty("junitDatabaseLocation");
        }

        logger.debug(new StringBuilder().append("Database Location: ").append(databaseLocation).toString());
        return databaseLocation;
    }
}
