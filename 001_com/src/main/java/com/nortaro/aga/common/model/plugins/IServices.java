/*
 * Queries a pipeline answers, such as name, version, working directory and params, plus progress
 * reporting.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.utils.Params;

public interface IServices {
  public String getName();

  public String getPipelineName();

  public String getVersion();

  public String getWorkingDir();

  public Params getParams();

  public void reportProgress(int percentComplete, String note);
}
