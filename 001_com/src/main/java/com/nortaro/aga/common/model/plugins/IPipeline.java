/*
 * Single contract combining setup, read-only services, and run with validation.
 */
package com.nortaro.aga.common.model.plugins;

public interface IPipeline extends ISetUp, IServices, IModule {
  
}
