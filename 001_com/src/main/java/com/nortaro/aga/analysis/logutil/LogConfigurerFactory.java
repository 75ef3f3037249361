/*
 * Hands out LogConfigurer instances through a swappable static factory. The static getters
 * delegate to whichever factory is installed: DefaultFactory until setTestFactory replaces it, and
 * again once resetDefault restores it.
 */
package com.nortaro.aga.analysis.logutil;

import com.nortaro.aga.common.utils.Params;

public abstract class LogConfigurerFactory {
  private static LogConfigurerFactory DEFAULT_FACTORY = new LogConfigurerFactory.DefaultFactory();
  private static LogConfigurerFactory factory = DEFAULT_FACTORY;

  protected abstract LogConfigurer getAStandAloneConfigurer(String propertyFileName);

  protected abstract LogConfigurer getAPipelineConfigurer(Params params);

  public static LogConfigurer getStandAlone(String propertyFileName) {
    return factory.getAStandAloneConfigurer(propertyFileName);
  }

  public static LogConfigurer getPipelineConfigurer(Params params) {
    return factory.getAPipelineConfigurer(params);
  }

  /**
   * Builds a new configurer on every call; nothing is cached.
   */
  static class DefaultFactory extends LogConfigurerFactory {

    @Override
    public LogConfigurer getAStandAloneConfigurer(String propertyFileName) {
      return new StandAloneLogConfigurer(propertyFileName);
    }

    @Override
    public synchronized LogConfigurer getAPipelineConfigurer(Params params) {
      return new PipelineConfigurer(params);
    }
  }

  /**
   * The argument is not checked, so passing null makes both static getters throw
   * NullPointerException until resetDefault runs.
   */
  public static void setTestFactory(LogConfigurerFactory testFactory) {
    factory = testFactory;
  }

  public static void resetDefault() {
    factory = DEFAULT_FACTORY;
  }

}
