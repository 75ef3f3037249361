/*
 * Checks how plugin descriptors are found under a root folder. The sample descriptor is written
 * into a pipelines subfolder at several depths, and each plugin's ID is expected to follow its
 * relative path. The tests cover finding one plugin by ID, all plugins, a chosen set, and a
 * settings map that turns plugins on or off. They also cover the errors for unknown IDs and for a
 * root that does not exist.
 */
package com.nortaro.aga.common.model.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginFinderTest {

    /**
     * Descriptors always go under root/pipelines. The path is relative to that folder, and the
     * pipeline name inside the XML is replaced by the given name.
     */
    static void write(Path root, String path, String name) throws Exception {
        Path file = root.resolve("pipelines").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, PluginDescriptorTest.XML.replace("Mapping", name).getBytes());
    }

    static TreeSet<String> ids(List<PluginDescriptor> found) {
        TreeSet<String> ids = new TreeSet<>();
        for (PluginDescriptor d : found) {
            ids.add(d.getID());
        }
        return ids;
    }

    @Test
    void findsPluginsUnderTheRootByTheirPaths(@TempDir Path root) throws Exception {
        write(root, "secondary/Mapping.xml", "Mapping");
        write(root, "Pairing.xml", "Pairing");
        write(root, "secondary/small/Snp.xml", "Snp");
        PluginFinder finder = new PluginFinder(root.toFile());

        PluginDescriptor mapping = finder.findPlugin("secondary.mapping.run");
        assertEquals("Mapping", mapping.getName());
        // The ID comes from the path and not from the name: secondary/Mapping.xml gives
        // secondary.mapping.run.
        assertEquals("secondary.mapping.run", mapping.getID());
        assertEquals(1, mapping.getBinSize());

        assertEquals(new TreeSet<>(Arrays.asList("pairing.run", "secondary.mapping.run", "secondary.small.snp.run")),
                ids(finder.findPlugins()));
        assertEquals(new TreeSet<>(Arrays.asList("pairing.run", "secondary.small.snp.run")),
                ids(finder.findPlugins(new HashSet<>(Arrays.asList("pairing.run", "secondary.small.snp.run")))));

        Map<String, String> settings = new HashMap<>();
        settings.put("pairing.run", "1");
        settings.put("secondary.mapping.run", "0");
        settings.put("secondary.small.snp", "1");
        // Only pairing.run is expected: mapping is set to 0, and the snp entry is keyed without
        // .run, so it does not match secondary.small.snp.run.
        assertEquals(new TreeSet<>(Arrays.asList("pairing.run")), ids(finder.findPlugins(settings)));

        FileNotFoundException unknown = assertThrows(FileNotFoundException.class, () -> finder.findPlugin("nothing.run"));
        // The expected message ends with a space after the pipelines folder path.
        assertEquals(String.format("Unable to find XML file corresponding to nothing.run in %s ", root.resolve("pipelines")),
                unknown.getMessage());
        assertThrows(FileNotFoundException.class,
                () -> finder.findPlugins(new HashSet<>(Arrays.asList("pairing.run", "a.run", "b.run"))));
        // A second file that also maps to secondary.mapping.run is added. The next two lookups
        // pair that ID with the unknown a.run, and both are expected to fail.
        write(root, "secondary.mapping.xml", "Mapping");
        assertThrows(FileNotFoundException.class,
                () -> finder.findPlugins(new HashSet<>(Arrays.asList("secondary.mapping.run", "a.run"))));
        assertThrows(FileNotFoundException.class,
                () -> finder.findXMLFiles(new HashSet<>(Arrays.asList("secondary.mapping.run", "a.run"))));
    }

    @Test
    void aMissingRootIsAnError(@TempDir Path root) {
        PluginFinder finder = new PluginFinder(new File(root.toFile(), "absent"));
        // A missing root fails both the single lookup and the full lookup with
        // FileNotFoundException; neither returns an empty result.
        assertThrows(FileNotFoundException.class, () -> finder.findPlugin("mapping.run"));
        assertThrows(FileNotFoundException.class, finder::findPlugins);
    }
}
