package com.nortaro.aga.common.lang;

import com.nortaro.aga.common.model.plugins.Accepting;

/**
 * This interface represents a descriptor of a pipeline component/step.
 * <p/>
 * These individual steps are chained together to form a pipeline.
 */
public interface IPipelineDescriptor extends Accepting {

    String getClassName();

    void setClassName(String className);

    String getRunParameterName();

    void setRunParameterName(String runParameterName);

    /**
     * Names of the steps this step is chained after.
     */
    String[] getDependsOn();

    String getName();

    void setName(String name);

    /**
     * Keys naming the run parameters that mark this step as bypassed or skipped.
     */
    public String getBypassRunKey();
    
    public String getSkipRunKey();
}
