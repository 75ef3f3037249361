/*
 * Lets a component expose and replace the commons-logging Log it writes to.
 */
package com.nortaro.aga.analysis.common;

import org.apache.commons.logging.Log;

public interface IHaveLog
{
    Log getLog();
    void setLog(Log log);
}
