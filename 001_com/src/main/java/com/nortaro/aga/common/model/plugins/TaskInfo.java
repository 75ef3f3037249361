/*
 * Pairs a task id with its plugin descriptor and parameter values, so callers can trace a ${key}
 * reference back to the parameter that holds it.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.utils.Params;

import java.util.List;

public class TaskInfo {
    private String taskId;
    private PluginDescriptor descriptor;
    private Params params;

    public TaskInfo(String taskId, PluginDescriptor moduleDescriptor, Params params) {
        this.taskId = taskId;
        this.descriptor = moduleDescriptor;
        this.params = params;
    }

    /** Finds the parameter info of the first key whose value references ${referencedKey}. */
    public ParameterInfo findParameterInfo( String referencedKey ) {
        for( String key : params.keySet() ) {
            String value = params.get( key );
            // Keys are scanned in params iteration order, and a referencing key the descriptor
            // does not describe is skipped so the search goes on; e.g. referencedKey "dir" matches
            // the value "${dir}/out".
            if( value.contains( String.format("${%s}", referencedKey ))) {
                for( ParameterInfo info : descriptor.getAllParamInfo() ) {
                    if( key.equals( info.getKey() ) ) {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    public String getTaskId() { return this.taskId; }
    
    public List<ParameterInfo> getParameterInfo( ) { return descriptor.getAllParamInfo(); }
}
