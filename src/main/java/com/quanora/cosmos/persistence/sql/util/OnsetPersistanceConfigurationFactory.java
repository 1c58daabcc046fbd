/*
 * Gives log4j2 a configuration built in code instead of read from a file; registered as a
 * configuration factory plugin with supported type "*", it answers for any source. Each request
 * builds a console appender named Stdout and a size-based rolling file appender named rolling. A
 * root logger at ERROR writes to both, and a non-additive DEBUG logger for log4j's own package
 * writes only to the console. The status level comes from the configuration name via
 * findLoggingLevel, which reads the level properties DatabaseLogging loads.
 */
package com.quanora.cosmos.persistence.sql.util;

import java.io.File;
import java.net.URI;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.plugins.Plugin;

@Plugin(name = "OnsetPersistanceConfigurationFactory", category = ConfigurationFactory.CATEGORY)
@Order(50)
public class OnsetPersistanceConfigurationFactory extends ConfigurationFactory {

	private static final String PATTERN = "%d %5p [%t] (%F\\:%L) - %m%n";
	private static String PROPERTIES_FILENAME = "app-hp.properties";
	private static String HOBOWARE_PROPERTIES_FILENAME = "app.properties";
	private static final String COMPANY_NAME_FOLDER_NOSPACES = System.getProperty("app.brand.company.name.folder2", "OnsetComputerCorporation");
	private static final String COMPANY_NAME_FOLDER_SPACES = System.getProperty("app.brand.company.name.folder1", "Onset Computer Corporation");
	private static final String PRODUCT_NAME_FOLDER = System.getProperty("app.brand.product.name.folder", "HOBOware");

	/**
	 * True when the product folder property is overridden; it switches the log file name.
	 */
	private static boolean isBranded= !PRODUCT_NAME_FOLDER.equals("HOBOware");
	
	/**
	 * Appenders are added before setupRootAppender, whose loggers refer to them by the names
	 * Stdout and rolling.
	 */
	static Configuration createConfiguration(final String name, ConfigurationBuilder<BuiltConfiguration> builder) {

		builder.setConfigurationName(name);
		
		// This sets the level of log4j's internal status logger, not of the application loggers
		// defined below.
		Level level = OnsetPersistanceConfigurationFactory.findLoggingLevel(name);

		builder.setStatusLevel(level);

		setupConsoleAppender(builder);
		setupRollingFileAppender(builder);
		setupRootAppender(builder);

		return builder.build();
	}

	private static void setupConsoleAppender(ConfigurationBuilder<BuiltConfiguration> builder) {

		AppenderComponentBuilder appenderBuilder = builder.newAppender("Stdout", "CONSOLE").addAttribute("target",
                ConsoleAppender.Target.SYSTEM_OUT);
        appenderBuilder.add(builder.newLayout("PatternLayout")
                .addAttribute("pattern", OnsetPersistanceConfigurationFactory.PATTERN));
        
        builder.add(appenderBuilder);
        
	}

	private static void setupRollingFileAppender(ConfigurationBuilder<BuiltConfiguration> builder) {

		try {

			File dir = new File(DatabaseLogging.determineLogFileLocation());
			boolean dirExists = dir.exists();
			if (!dirExists) {

				 // Creates missing parent folders too; any exception in this method is printed and
				 // only stops the rolling appender from being added.
				 dir.mkdirs();
			}
			// With the product folder property set to Foo, the file becomes Foo_log.txt.
			String logFileName = "HOBOware30_log.txt";
			if (isBranded) {
				logFileName = PRODUCT_NAME_FOLDER + "_log.txt";
			}

			LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout")
	                .addAttribute("pattern", OnsetPersistanceConfigurationFactory.PATTERN);
			
        	// The file rolls over once it reaches 10 MB; %i in filePattern numbers the rolled
        	// files.
        	ComponentBuilder triggeringPolicy = builder.newComponent("Policies")
        	        .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "10M"));


			AppenderComponentBuilder appenderBuilder = builder.newAppender("rolling", "RollingFile")
					.addAttribute("fileName", dir.getPath() + File.separator + logFileName)
					.addAttribute("filePattern", dir.getPath() + File.separator + logFileName + ".%i")
					.add(layoutBuilder)
					.addComponent(triggeringPolicy);

			builder.add(appenderBuilder);

		} catch(Exception e) {

			e.printStackTrace();
		}
	}

	private static void setupRootAppender(ConfigurationBuilder<BuiltConfiguration> builder) {
		// additivity false keeps log4j's own messages from also reaching the root logger's
		// appenders.
		builder.add(builder.newLogger("org.apache.logging.log4j", Level.DEBUG).add(builder.newAppenderRef("Stdout"))
				.addAttribute("additivity", false));
		builder.add(builder.newRootLogger(Level.ERROR).add(builder.newAppenderRef("Stdout")).add(builder.newAppenderRef("rolling")));
	}

	
	@Override
	public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
	
		// The source's string form becomes the name, so a level other than ERROR results only if
		// that string equals one of findLoggingLevel's keys.
		return getConfiguration(loggerContext, source.toString(), null);
	}

	@Override
	public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
	
		ConfigurationBuilder<BuiltConfiguration> builder = newConfigurationBuilder();
		return createConfiguration(name, builder);
	}

	@Override
	protected String[] getSupportedTypes() {
		// "*" makes the factory accept every configuration file type.
		return new String[]{"*"};
	}

	/**
	 * Same number-to-Level table as in DatabaseLogging: unparsable or out-of-range input gives
	 * OFF.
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
	
	/**
	 * Maps a logger family name to the level in its system property: "org.hibernate" with
	 * hibernate.logging.level=2 gives INFO, while an unset property makes parseInt fail and gives
	 * OFF. Unknown names get ERROR.
	 */
	private static Level findLoggingLevel(String name) {

		Level loggingLevel = null;
		
		switch(name) {
		
			case "org.hibernate":
				
				loggingLevel = getLoggingLevel(System.getProperty("hibernate.logging.level"));
				break;

			case "com.mchange.v2":
				
				loggingLevel = getLoggingLevel(System.getProperty("c3p0.logging.level"));
				break;

			case "com.quanora.cosmos.persistence.sql":
				
				loggingLevel = getLoggingLevel(System.getProperty("onset.logging.level"));
				break;			
			
			case "org.apache.mina":
			case "org.eclipse":
			case "DataNucleus":
				
				loggingLevel = getLoggingLevel(System.getProperty("comm.logging.level"));
				break;

			case "CollectionEngine":
				
				// Falls back to "0", meaning OFF, when the property is unset.
				loggingLevel = getLoggingLevel(System.getProperty("hoboce.LogLevel", "0"));
				break;
			
			default:

				loggingLevel = Level.ERROR;
				break;
		}

		return loggingLevel;

	}
}
