/*
 * Makes sure the onset, hibernate and c3p0 logging-level system properties exist, and works out
 * the per-OS log directory. The first getInstance call builds the singleton and runs setup once.
 * Setup loads the bundled classpath resource into the system properties when a level is missing or
 * a jnlp property is set. If levels are still missing, it loads app.properties from the common app
 * data folder on Windows, or the same resource elsewhere. determineLogFileLocation is static and
 * needs no instance.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.pojos.OWinFolders;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.logging.log4j.Level;

public class DatabaseLogging {

	private static DatabaseLogging instance = null;
	
	// We look at 2 properties files for configuration.
	private static String PROPERTIES_FILENAME = "app-hp.properties";
	private static String HOBOWARE_PROPERTIES_FILENAME = "app.properties";
	
	private static final String COMPANY_NAME_FOLDER_NOSPACES = System.getProperty("app.brand.company.name.folder2", "OnsetComputerCorporation");
	private static final String COMPANY_NAME_FOLDER_SPACES = System.getProperty("app.brand.company.name.folder1", "Onset Computer Corporation");
	private static final String PRODUCT_NAME_FOLDER = System.getProperty("app.brand.product.name.folder", "HOBOware");

	private static boolean isBranded= !PRODUCT_NAME_FOLDER.equals("HOBOware");
	
	private DatabaseLogging() {
	}

	/**
	 * Synchronized so concurrent first callers cannot run setup twice; later calls return the same
	 * instance without reloading.
	 */
	public static synchronized DatabaseLogging getInstance() {

		if (instance == null) {
			instance = new DatabaseLogging();
			setUpLogging();
		}
		
		return instance;
	}
	
	private static void setUpLogging() {
		DatabaseLogging.initLoggingSystemProperties();	

	}

	private static void initLoggingSystemProperties() {

		boolean isValidProps = validateLoggingSystemProperties();

		// Properties.load merges into the live system properties, so keys in the file overwrite
		// values already set while other keys stay.
		if (!isValidProps 
				|| 
				(System.getProperty("jnlp") != null && System.getProperty("jnlp").length() > 0)) {

			try (InputStream in = SessionFactoryHelper.class.getResourceAsStream("/" + DatabaseLogging.PROPERTIES_FILENAME)) {

				System.getProperties().load(in);


			}
			catch(java.io.FileNotFoundException fnfe) {

				throw new RuntimeException(fnfe.getMessage());
			}
			catch(java.io.IOException ioe) {

				throw new RuntimeException(ioe.getMessage());
			}

		}

		// Checked again after the first pass; the second load runs only if a level is still absent
		// or empty.
		isValidProps = validateLoggingSystemProperties();

		if(!isValidProps) {

			try {

				if (System.getProperty("os.name").indexOf("Windows") != -1 ) {
					// Windows
					String pathToProperties;
					// In dev mode the properties file sits directly in the common app data folder.
					if ("true".equals(System.getProperty("hoboware.devmode"))) {
						pathToProperties = OWinFolders.getCommonAppDataFolder();		
					}
					else 
						pathToProperties = OWinFolders.getCommonAppDataFolder() + File.separator + COMPANY_NAME_FOLDER_SPACES + File.separator + PRODUCT_NAME_FOLDER;

					// Without dev mode the file sits two folders deeper, under the spaced company
					// folder and then the product folder.
					try (InputStream in = new FileInputStream (pathToProperties + File.separator + DatabaseLogging.HOBOWARE_PROPERTIES_FILENAME)) {
						System.getProperties().load(in);
					}

				}
				else {
					// Mac OSX, Linux, etc
					try (InputStream in = DatabaseLogging.class.getResourceAsStream("/" + DatabaseLogging.PROPERTIES_FILENAME)) {
						System.getProperties().load(in);
					}
				}

			}

			catch(java.io.FileNotFoundException fnfe) {

				throw new RuntimeException(fnfe.getMessage());
			}
			catch(java.io.IOException ioe) {

				throw new RuntimeException(ioe.getMessage());
			}


		}
		// Prints every system property, the freshly loaded ones included, to standard output each
		// time setup runs.
		System.getProperties().list(System.out);
	}

	/**
	 * True only when all three levels are non-null and non-empty; comm.logging.level is not
	 * required.
	 */
	private static boolean validateLoggingSystemProperties() {

		String onsetLogLevel = System.getProperty("onset.logging.level");
		String hibernateLogLevel = System.getProperty("hibernate.logging.level");
		String c3p0LogLevel = System.getProperty("c3p0.logging.level");

		if(	
				onsetLogLevel == null || onsetLogLevel.length() == 0 ||
				hibernateLogLevel == null || hibernateLogLevel.length() == 0 ||
				c3p0LogLevel == null || c3p0LogLevel.length() == 0 
				) {	

			return false;
		}

		return true;
	}

	/**
	 * Maps a numeric string to a log4j Level: 0 OFF, 1 ERROR, 2 INFO, 3 and 4 DEBUG, 5 TRACE, 6
	 * ALL; null, non-numeric or out-of-range text gives OFF, so "7" and "abc" both yield OFF.
	 */
	private static Level getLoggingLevel(String stringLevel) {

		Level loggingLevel = null;

		int level = 0;

		try {
			level = Integer.parseInt(stringLevel);		
		}
		catch(Exception e) {
			level = 0;
		}

		switch (level) {

		case 0: 

			loggingLevel = Level.OFF;
			break;

		case 1: 

			loggingLevel = Level.ERROR;
			break;

		case 2:

			loggingLevel = Level.INFO;
			break;

		case 3:

			loggingLevel = Level.DEBUG;
			break;

		case 4:

			loggingLevel = Level.DEBUG;
			break;

		case 5:

			loggingLevel = Level.TRACE;
			break;

		case 6:

			loggingLevel = Level.ALL;
			break;

		default:

			loggingLevel = Level.OFF;
			break;	
		}

		return loggingLevel;

	}
	
	public static String determineLogFileLocation() {
		
		// Windows default; os.name is compared exactly, so only the three names below change it.
		String onsetOSPath = "AppData" + File.separator + "Local" + File.separator + COMPANY_NAME_FOLDER_NOSPACES;
		
		if(System.getProperty("os.name").equals("Mac OS X")) {
			
			onsetOSPath = "Library" + File.separator + "Logs";
		}
		else if (System.getProperty("os.name").equals("Linux")) {
			
			onsetOSPath = ".onset_computer_corporation" + File.separator + "log";
		}
		else if (System.getProperty("os.name").equals("Windows XP")) {
			
			onsetOSPath = "Application Data" + File.separator + COMPANY_NAME_FOLDER_NOSPACES;
		}
		
		// On Linux with user.home /home/a this yields /home/a/.onset_computer_corporation/log,
		// with no trailing separator.
		String logFileLocation = System.getProperty("user.home") + 
								 File.separator + 
								 onsetOSPath;
		
		return logFileLocation;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Refusing to clone keeps the singleton single.
		throw new CloneNotSupportedException();
	}
}
