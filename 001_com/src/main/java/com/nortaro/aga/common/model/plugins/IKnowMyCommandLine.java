/*
 * Implemented by components that can report the command line they would execute.
 */
package com.nortaro.aga.common.model.plugins;

public interface IKnowMyCommandLine {

  String getCommandLine();

}
