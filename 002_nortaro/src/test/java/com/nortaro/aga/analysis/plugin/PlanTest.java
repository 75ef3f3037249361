/*
 * Checks that plans and analyses survive a round trip through XML, and that PlanInfo maps plan
 * inputs to the task parameters that use them. Dependencies are stored by parameter file, so an
 * analysis read back points to the file of the analysis it depends on.
 */
package com.nortaro.aga.analysis.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.plugins.ParameterInfo;
import com.nortaro.aga.common.model.plugins.PluginDescriptor;
import com.nortaro.aga.common.model.plugins.TaskInfo;
import com.nortaro.aga.common.utils.Params;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlanTest {

    @Test
    void plansAndAnalysesReadBackTheirXml() {
        Analysis primary = new Analysis();
        primary.setParameterFile(new File("primary.ini"));
        Analysis mapping = new Analysis();
        mapping.setParameterFile(new File("mapping.ini"));
        mapping.addDependsOn(primary);
        Plan plan = new Plan();
        plan.addAnalysis(primary);
        plan.addAnalysis(mapping);

        // Analyses come back in the order they were added, with the dependency rebuilt from the
        // primary analysis's file.
        List<Analysis> read = Plan.fromXML(plan.toXML()).getAnalyses();
        assertEquals(2, read.size());
        assertEquals(new File("mapping.ini"), read.get(1).getParameterFile());
        assertEquals(new File("primary.ini"), read.get(1).getDependsOn().get(0).getParameterFile());
        assertTrue(read.get(0).getDependsOn().isEmpty());

        // A single analysis can be read from a Reader or from a String, and its file is written as
        // the file attribute.
        Analysis again = Analysis.fromXml(new StringReader(mapping.toXML()));
        assertEquals(new File("primary.ini"), again.getDependsOn().get(0).getParameterFile());
        assertTrue(mapping.toXML().contains("<analysis file=\"mapping.ini\">"));
        assertEquals(new File("mapping.ini"), Analysis.fromXml(mapping.toXML()).getParameterFile());
    }

    @Test
    void inputKeysMapToTheParametersThatUseThem() {
        // The descriptor declares two parameters, and the params refer to the inputs through
        // ${...} placeholders, one of them inside a longer path.
        PluginDescriptor descriptor = PluginDescriptor.readXML("<PluginDescriptor><definition>cmd:map</definition>"
                + "<parameter key=\"reads.file\" rule=\"w:csfasta\"/><parameter key=\"ref.file\" rule=\"w:fasta\"/>"
                + "</PluginDescriptor>");
        Params params = new Params();
        params.put("reads.file", "${input.reads}");
        params.put("ref.file", "/data/${input.ref}");
        PlanInfo info = new PlanInfo();
        info.addTaskInfo(new TaskInfo("map1", descriptor, params));
        // The inputs are listed in the order ref, unknown, reads.
        info.setInputs(Arrays.asList("input.ref", "unknown", "input.reads"));

        List<String> keys = new ArrayList<>();
        for (ParameterInfo parameter : info.getInputInfo()) {
            keys.add(parameter.getKey());
        }
        // Parameters come back in input order; an input that no parameter uses is left out, and a
        // placeholder inside a longer value still counts.
        assertEquals(Arrays.asList("ref.file", "reads.file"), keys);
        // The task's info holds both of its parameters, and an unknown task gives an empty list.
        assertEquals(2, info.getTaskInfo("map1").size());
        assertTrue(info.getTaskInfo("other").isEmpty());
    }
}
