package com.nortaro.aga.analysis.logutil;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

/**
 * Handles operations when running from the command line.
 */
public class StandAloneLogConfigurer implements LogConfigurer {
    private String propertyFileName;

    /**
     * Construct based on property file.
     *
     * @param fileName the name of the file (in classpath) for the log configuration.
     */
    public StandAloneLogConfigurer(final String fileName) {
        propertyFileName = fileName;
    }

    /**
     * Turn on configuration based on a pre-existing properties file -- configures log4j based on property file that
     * will obtain the appenders that will sink log_Mapping statements to destinations (desired keys and operations
     * follow those used in Log4j.
     */
    @Override
    public void configureLogger() {
        // the configuration should not append; it should overwrite existing by default
        // that can be overridden by setting this property ahead of time
        String appending = System.getProperty("stand.alone.log.file.append", "false");
        // The property is written back, even when it is unchanged, so that a
        // ${stand.alone.log.file.append} reference in the properties file always resolves ("false"
        // unless set beforehand).
        System.setProperty("stand.alone.log.file.append", appending);

        // get access to it as a resource, which can be done robustly (thus works even in deployed jar file)
        URL url = this.getClass().getClassLoader().getResource(propertyFileName);

        // getResource returns null when the file is not on the classpath, and that null is passed
        // straight to configure.
        PropertyConfigurator.configure(url);
    }

    /**
     * Does nothing for a stand-alone run.
     */
    @Override
    public void unconfigureLogger() {
        // nothing for standalone to do
    }
}
