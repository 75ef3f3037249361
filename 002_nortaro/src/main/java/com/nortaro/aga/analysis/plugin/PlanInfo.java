/*
 * Gathers TaskInfo objects and resolves parameter keys against them. getInputInfo maps each input
 * key to its ParameterInfo from the first TaskInfo, in the order added, that knows the key, and
 * drops keys that no TaskInfo knows. setInputs must be called before getInputInfo, because
 * inputKeys starts as null.
 */
package com.nortaro.aga.analysis.plugin;

import com.nortaro.aga.common.model.plugins.ParameterInfo;
import com.nortaro.aga.common.model.plugins.TaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PlanInfo {

	private List<String>       inputKeys;
	private List<String>       outputKeys;
	private List<TaskInfo>      taskInfo = new ArrayList<>();
	
	public Iterable<ParameterInfo> getInputInfo() {
        return inputKeys.stream().map(this::findParameterInfo).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Returns null when no TaskInfo knows the key.
     */
    ParameterInfo findParameterInfo(String next) {
        ParameterInfo info = null;
        for(TaskInfo ti : taskInfo) {
            info = ti.findParameterInfo(next);
            if(info != null) {
                break;
            }
        }
        return info;
    }


	public void setInputs(List<String> inKeys) {
		inputKeys = inKeys;
	}
	
	public void setOutputKeys(List<String> outKeys){
		outputKeys = outKeys;
	}
	
	public void addTaskInfo(TaskInfo info) {
		taskInfo.add(info);
	}
	
	public List<ParameterInfo> getTaskInfo(String taskId){
		List<ParameterInfo> info = new ArrayList<>();
		// The assert only runs when assertions are enabled.
		assert(taskId != null);
		for(TaskInfo next : taskInfo) {
			if(taskId.equals(next.getTaskId())) {
				info = next.getParameterInfo();
				break;
			}
		}
		// Returns the parameters of the first TaskInfo with a matching id, or a new empty list
		// when none matches.
		return info;
	}

}
