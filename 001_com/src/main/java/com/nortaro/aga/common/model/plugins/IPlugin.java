/*
 * Plugin contract that handles commands and is configured through Properties; ForTests exposes
 * captured log messages.
 */
package com.nortaro.aga.common.model.plugins;

import java.util.ArrayList;
import java.util.Properties;

public interface IPlugin {

  public void handleIt(Object command) throws Exception;

  public void setProperties(Properties p) throws Exception;

  public Properties getProperties();

  public interface ForTests {

    public ArrayList<String> getLogMessages();
  }
} // interface
