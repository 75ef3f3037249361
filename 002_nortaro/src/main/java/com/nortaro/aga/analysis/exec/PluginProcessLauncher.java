/*
 * An empty interface: it declares no methods, so implementing it requires nothing.
 */
package com.nortaro.aga.analysis.exec;

public interface PluginProcessLauncher {
}
