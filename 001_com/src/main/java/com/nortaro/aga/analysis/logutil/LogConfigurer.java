package com.nortaro.aga.analysis.logutil;

/**
 * Sets up logging and tears down the files it opened.
 */
public interface LogConfigurer {


  /**
   * Property key that holds the append flag for stand-alone log files.
   */
  static final String LOG_FILE_APPEND_KEY = "stand.alone.log.file.append";

  /**
   * Configure the logger.
   */

  public abstract void configureLogger();

  /**
   * Close the log files opened by configureLogger.
   */

  public abstract void unconfigureLogger();

}
