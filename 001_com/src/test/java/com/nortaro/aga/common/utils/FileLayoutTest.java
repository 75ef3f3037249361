/*
 * Checks the folder layout that maps instrument, run, sample, library and job names onto paths
 * under a results root and a reference root. One test builds paths from names alone. One creates a
 * small run tree on disk and expects the layout to find result, job and reject folders in it. One
 * reads installation paths from a root setting. After each test the created tree, the root
 * property and the shared layout are cleared, so no test sees another's state.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.common.model.lang.SolidException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The layout's roots come from the test rootDirectory.properties: layout/results and
 * layout/reference under Surefire's working folder.
 */
class FileLayoutTest {

    /**
     * This path is relative to the working folder. Paths the layout builds are compared as
     * relative strings, while folder searches are expected to return absolute paths.
     */
    static final String RUN = "layout/results/inst/run1";

    @AfterEach
    void cleanUp() throws Exception {
        FileUtils.deleteDirectory(new File("layout"));
        System.clearProperty(GlobalConstants.SYSTEM_ROOT_NAME);
        // Resets the layout behind FileLayout.instance, so the next test does not reuse this one
        // after the property is cleared.
        FileLayout.resetDefault();
    }

    static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void pathsAreBuiltFromNamesUnderTheRoots() {
        AbstractFileLayout layout = FileLayout.instance();
        assertEquals("layout/results", layout.getTopLevelResult());
        assertEquals(RUN, layout.getRunLoc("inst", "run1"));
        assertEquals(RUN + "/s1/jobs/stage", layout.getStageJobLoc("inst", "run1", "s1", "stage"));
        assertEquals(RUN + "/s1/results/libraries", layout.getLibraryRoot("inst", "run1", "s1"));
        // The job stamp is expected to be 17 digits, and the four-digit value below is refused
        // with IllegalArgumentException.
        assertEquals(RUN + "/s1/results/primary.20240101123456789", layout.getPrimaryJobLoc("inst", "run1", "s1", "20240101123456789"));
        assertEquals(RUN + "/s1/results/libraries/lib/primary.20240101123456789/reads",
                layout.getReadsLoc("inst", "run1", "s1", "lib", "20240101123456789"));
        assertThrows(IllegalArgumentException.class, () -> layout.getPrimaryJobLoc("inst", "run1", "s1", "2024"));
        // In these two calls the last flag goes with the prefix: false with secondary.map and true
        // with intermediate.map. The report folder adds qc_reports.
        assertEquals(RUN + "/s1/results/libraries/lib/secondary.map", layout.getSecondaryJobLoc("inst", "run1", "s1", "lib", "map", false));
        assertEquals(RUN + "/s1/results/libraries/lib/intermediate.map/qc_reports",
                layout.getSecondaryReportLoc("inst", "run1", "s1", "lib", "map", true));
        assertEquals("layout/reference/genomes", layout.getReferenceGenomeLoc());
        assertEquals(RUN + "/qcreport/run1_s1", layout.getQcReportLoc("inst", "run1", "s1"));
    }

    @Test
    void resultsAndJobFoldersAreFoundInTheTree() {
        // The tree has two results folders, results and results.01, a reject folder under a
        // primary job, and an empty sample s2. So searches must look across every results folder.
        for (String folder : new String[] { "s1/results/libraries/lib1/secondary.F3.wf", "s1/results/libraries/lib1/primary.1",
                "s1/results.01/libraries/lib1/secondary.R3-F3.wf", "s1/results/primary.2/reject", "s2" }) {
            new File(RUN, folder).mkdirs();
        }
        AbstractFileLayout layout = FileLayout.instance();
        assertEquals(new File(RUN, "s1/results/libraries/lib1/secondary.F3.wf").getAbsolutePath(),
                layout.getSecondaryOutputLoc("inst", "run1", "s1", "lib1", "F3", "wf"));
        assertEquals(new File(RUN, "s1/results.01/libraries/lib1/secondary.R3-F3.wf").getAbsolutePath(),
                layout.getSecondaryOutputLoc("inst", "run1", "s1", "lib1", "R3,F3", "wf"));
        assertNull(layout.getSecondaryOutputLoc("inst", "run1", "s1", "lib1", "X", "wf"));
        // An unknown type or an unknown sample returns null rather than throwing.
        assertNull(layout.getSecondaryOutputLoc("inst", "run1", "s9", "lib1", "F3", "wf"));
        assertEquals(List.of("s1", "s2"), names(layout.getSampleFolders("inst", "run1")));
        assertEquals(List.of("results", "results.01"), names(layout.getSampleResultsAllFolders("inst", "run1", "s1")));
        // The secondary and primary job folders of lib1 are told apart by their prefix.
        assertEquals(List.of("secondary.F3.wf"), names(layout.getSecondaryJobFolders("inst", "run1", "s1", "lib1")));
        assertEquals(List.of("primary.1"), names(layout.getPrimaryJobFolders("inst", "run1", "s1", "lib1")));
        assertEquals(List.of("reject"), names(layout.getPrimaryJobRejectFoldersForAllResults("inst", "run1", "s1")));
        assertEquals(List.of("reject"), names(layout.getJobRejectFoldersForAllLibraries("inst", "run1", "s1")));
    }

    @Test
    void installationPathsComeFromTheRootSetting() throws Exception {
        // The test is skipped when the environment already sets the root, because it needs the
        // root unset to see the first two calls fail.
        assumeTrue(System.getenv(GlobalConstants.SYSTEM_ROOT_NAME) == null);
        AbstractFileLayout layout = FileLayout.instance();
        assertThrows(SolidException.class, layout::getCoronaRoot);
        assertThrows(SolidException.class, layout::getPluginRootLoc);
        // The layout was obtained before this property was set and now returns it, so the setting
        // is expected to be read on each call.
        System.setProperty(GlobalConstants.SYSTEM_ROOT_NAME, "/opt/root");
        assertEquals("/opt/root", layout.getCoronaRoot());
        assertEquals("/opt/root/etc/plugins/pipelines", layout.getPipelinesLoc());
        assertEquals("/opt/root/etc/schemas", layout.getSchemasLoc());
        assertEquals("/opt/root/etc/qv", layout.getQvLookupLoc());
    }
}
