/*
 * Builds a Configuration from a system properties file and checks that reconfigure merges several
 * sources into a plugin's properties. Values from the system file fill gaps, the plugin's own
 * properties and its per-plugin file override them, and only some launch parameters are copied.
 */
package com.nortaro.aga.analysis.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.nortaro.aga.common.model.plugins.PluginDescriptor;
import com.nortaro.aga.common.utils.Params;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @Test
    void readsSystemPropertiesAndMergesLaunchSettingsInOrder(@TempDir Path dir) throws Exception {
        Path system = dir.resolve("system.properties");
        // $HOME is expanded from the environment.
        Files.write(system, ("cluster.manager.key=TORQUE\nplugin.root.dir=$HOME/plugins\n"
                + "wall.time=10\nqueue.name=q1\nmemory.request=2\nuser.plugin.property.dir=" + dir + "\n").getBytes());
        // Found through the plugin ID: secondary.mapping.run reads this file.
        Files.write(dir.resolve("secondary.mapping.properties"), "memory.request=4\nextra=x\n".getBytes());
        Configuration configuration = new Configuration(system.toFile());
        assertEquals("TORQUE", configuration.getClusterManagerKey());
        assertEquals(new File(System.getenv("HOME"), "plugins"), configuration.getPluginRootDir());

        Properties own = new Properties();
        own.setProperty("queue.name", "own");
        PluginDescriptor plugin = new PluginDescriptor("cmd:map", null, own, null);
        plugin.setID("secondary.mapping.run");
        Params params = new Params();
        params.put("java.heap.space", "8");
        params.put("other", "ignored");
        // java.heap.space is copied from the launch parameters while other is not.
        configuration.reconfigure(plugin, params);

        Properties merged = plugin.getProperties();
        assertEquals("10", merged.getProperty("wall.time"));
        // queue.name comes from the plugin itself, memory.request from the plugin file and
        // wall.time from the system file.
        assertEquals("own", merged.getProperty("queue.name"));
        assertEquals("4", merged.getProperty("memory.request"));
        assertEquals("x", merged.getProperty("extra"));
        assertEquals("8", merged.getProperty("java.heap.space"));
        assertFalse(merged.containsKey("other"));

        // A new Configuration rereads the rewritten file. $HOME alone becomes the home folder, and
        // the ID mapping reads mapping.properties.
        Files.write(system, ("plugin.root.dir=$HOME\nuser.plugin.property.dir=" + dir + "\n").getBytes());
        Files.write(dir.resolve("mapping.properties"), "extra=y\n".getBytes());
        configuration = new Configuration(system.toFile());
        assertEquals(new File(System.getenv("HOME")), configuration.getPluginRootDir());
        plugin.setID("mapping");
        configuration.reconfigure(plugin, params);
        assertEquals("y", plugin.getProperties().getProperty("extra"));
    }
}
