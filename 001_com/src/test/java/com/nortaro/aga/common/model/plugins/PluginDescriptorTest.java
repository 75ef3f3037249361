/*
 * Checks that a plugin descriptor reads the same way from a file on disk, from a string, from its
 * own toString output read back in, and from a reader holding one descriptor or a list of them.
 * One XML sample and one assertion helper hold the expected values, so every read path is held to
 * the same checks. A second test expects text that is not a descriptor, including well-formed XML,
 * to be refused with a runtime exception.
 */
package com.nortaro.aga.common.model.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginDescriptorTest {

    /**
     * The sample pads the module version and the input value with spaces, and the helper expects
     * both to come back trimmed. dependsOn holds a comma-separated pair that is expected back as a
     * two-element array.
     */
    static final String XML = "<PluginDescriptor distributes=\"true\">\n"
            + "  <definition>cmd:map ${reads}</definition>\n"
            + "  <pipeline name=\"Mapping\" description=\"maps reads\" dependsOn=\"Primary,Filter\"/>\n"
            + "  <version moduleVersion=\" 2.1 \" buildDate=\"2020-01-01\"/>\n"
            + "  <provider name=\"Lab\" organization=\"Org\"/>\n"
            + "  <properties><property name=\"VERSION\" value=\"2.1\"/></properties>\n"
            + "  <parameter key=\"reads\" name=\"Reads\" default=\"r.csfasta\" rule=\"w:csfasta\"/>\n"
            + "  <parameter key=\"threads\" default=\"4\" rule=\"i:[1,16]\"/>\n"
            + "  <in><io-parameter key=\"reads\" value=\" ${reads} \"/></in>\n"
            + "  <out><io-parameter key=\"bam\" value=\"out.bam\"/></out>\n"
            + "</PluginDescriptor>";

    static void assertDescribesMapping(PluginDescriptor d) {
        assertEquals("cmd:map ${reads}", d.getDefinition());
        assertEquals("Mapping", d.getName());
        assertArrayEquals(new String[] { "Primary", "Filter" }, d.getDependsOn());
        assertEquals("2.1", d.getModuleVersion().getModuleVersion());
        assertEquals("Lab", d.getModuleProvider().getName());
        assertEquals("2.1", d.getProperty("VERSION"));
        assertTrue(d.distributes());
        assertEquals(2, d.getAllParamInfo().size());
        assertEquals("Reads", d.getAllParamInfo().get(0).getName());
        assertEquals("${reads}", d.getInputParameters().get(0).getValue());
        assertEquals("bam", d.getOutputParameters().get(0).getKey());
        // threads has only a default in the XML, so getParameters is expected to give that default
        // of 4.
        assertEquals("4", d.getParameters().get("threads"));
    }

    @Test
    void readsDescriptorsAndWritesXmlThatReadsBack(@TempDir Path dir) throws Exception {
        File file = dir.resolve("mapping.xml").toFile();
        Files.write(file.toPath(), XML.getBytes());
        PluginDescriptor fromFile = PluginDescriptor.readXML(file);
        assertDescribesMapping(fromFile);
        // A read from a file also records the file's path under the XML_FILE property.
        assertEquals(file.getPath(), fromFile.getProperty(PluginDescriptor.XML_FILE));

        PluginDescriptor again = PluginDescriptor.readXML(PluginDescriptor.readXML(XML).toString());
        assertDescribesMapping(again);

        List<PluginDescriptor> one = PluginDescriptor.readXMLList(new StringReader(XML));
        assertEquals(1, one.size());
        // With no file path the ID is expected to be the lower-cased pipeline name with .run
        // added, so Mapping gives mapping.run.
        assertEquals("mapping.run", one.get(0).getID());
        List<PluginDescriptor> two = PluginDescriptor.readXMLList(new StringReader(
                "<list>" + XML + XML.replace("Mapping", "Pairing") + "</list>"));
        assertEquals("pairing.run", two.get(1).getID());
        assertDescribesMapping(two.get(0));
    }

    @Test
    void textThatIsNotADescriptorIsRefused() {
        assertThrows(RuntimeException.class, () -> PluginDescriptor.readXML("not xml"));
        // Well-formed XML is still refused when its root is not a PluginDescriptor element.
        assertThrows(RuntimeException.class, () -> PluginDescriptor.readXML("<java.lang.ProcessBuilder/>"));
    }
}
