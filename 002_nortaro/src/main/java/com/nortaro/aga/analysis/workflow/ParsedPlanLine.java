/*
 * Holds one parsed plan line: a task name, the names it depends on, and the raw line text. Task's
 * plan-file constructor resolves the name against a parent directory and copies the dependency
 * set.
 */
package com.nortaro.aga.analysis.workflow;

import java.util.HashSet;
import java.util.Set;

public class ParsedPlanLine {
  private String task;
  private Set<String> dependencies;
  private String line;
  
  public ParsedPlanLine(String inTask, String [] inDependencies, String inLine) {
    task = inTask;
    dependencies = new HashSet<String>();
    line = inLine;
    // A null dependency array leaves the set empty, and repeated names collapse because a HashSet
    // is used.
    if (inDependencies != null) {
      for (String dependency: inDependencies) {
        dependencies.add(dependency);
      }
    }
  }
  
  public String getTask() {
    return task;
  }
  
  public Set<String> getDependencies() {
    return dependencies;
  }
  
  public String getLine() {
    return line;
  }
}
