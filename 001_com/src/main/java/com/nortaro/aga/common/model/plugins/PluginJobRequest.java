package com.nortaro.aga.common.model.plugins;

/**
* <p>
* Request to run a plugin, identified by:
* <ul>
* <li> The plugin id
* <li> The application id
* <li> A tag
* </ul>
*/
public interface PluginJobRequest {

    public String getPluginId();

    public String getApplicationId();

    public String getTag();

}
