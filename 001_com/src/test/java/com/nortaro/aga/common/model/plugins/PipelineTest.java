/*
 * Builds command pipelines from plugin definition strings and runs them in a temporary working
 * folder. The run helper keeps the order the pipeline needs: parameters, including working.dir,
 * are set, then validated, then the command runs. A second test checks the spellings that name a
 * Java class to construct, and that unknown definition types and classes are refused.
 */
package com.nortaro.aga.common.model.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineTest {

    static CommandPipeline run(String definition, Path dir, String... keysAndValues) {
        CommandPipeline pipeline = (CommandPipeline) new PluginDescriptor(definition).getPlugin();
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        params.put("working.dir", dir.toString());
        pipeline.setParams(params);
        pipeline.validateParams();
        pipeline.run();
        return pipeline;
    }

    @Test
    void aCommandPluginRunsInItsFolderWithItsParameters(@TempDir Path dir) throws Exception {
        // Parameters replace the ${...} names and are written to parameters.ini in the folder, and
        // the bare echo shows that --ini=parameters.ini is passed to the command.
        CommandPipeline pipeline = run("cmd:pwd; echo ${greeting} ${who}; grep who parameters.ini; echo", dir, "greeting", "Hi", "who", "you");
        // pwd is compared with the real path, since the temporary folder's path may pass through
        // symbolic links; the captured output has no trailing newline.
        assertEquals(dir.toRealPath() + "\nHi you\nwho=you\n--ini=parameters.ini", pipeline.getSysCommandExecutor().getCommandOutput());
        assertTrue(Files.readAllLines(dir.resolve(CommandPipeline.INI_FILE)).contains("greeting=Hi"));

        RuntimeException failed = assertThrows(RuntimeException.class,
                () -> run("cmd:echo broken >&2; exit 3", dir));
        // The failure message is the command's standard error text without its newline.
        assertEquals("broken", failed.getMessage());
    }

    @Test
    void javaDefinitionsAreConstructedAndUnknownTypesRefused() {
        PluginManager manager = PluginManager.global();
        // The java:, bare, new and Class: spellings all construct the class, with the quoted
        // argument as its description.
        for (String definition : new String[] { "java:" + CommandPipeline.class.getName() + "(\"echo x\")",
                CommandPipeline.class.getName() + "(\"echo x\")", "new " + CommandPipeline.class.getName() + "(\"echo x\")",
                "Class:" + CommandPipeline.class.getName() + "(\"echo x\")" }) {
            IPipeline pipeline = manager.newInstance(new PluginDescriptor(definition));
            assertEquals("echo x", ((CommandPipeline) pipeline).getDescription(), definition);
        }
        // The cmd: prefix inside the argument is removed from the command line.
        assertEquals("echo 5", ((CommandPipeline) new JavaConstructor(null).construct(CommandPipeline.class.getName()
                + "(\"cmd:echo 5\")")).getCommandLine());
        // The [] text binds to the String[] constructor as an empty array.
        assertEquals(0, ((CommandLineArguments) new JavaConstructor(null).construct(CommandLineArguments.class.getName() + "([])")).args.length);
        assertThrows(IllegalArgumentException.class, () -> manager.newInstance(new PluginDescriptor("py:script.py")));
        assertThrows(IllegalArgumentException.class, () -> manager.newInstance(new PluginDescriptor("java:no.such.Class")));
    }

    /**
     * A public class with a public String[] constructor, which JavaConstructor builds from the
     * '([])' text.
     */
    public static class CommandLineArguments {
        final String[] args;

        public CommandLineArguments(String[] args) {
            this.args = args;
        }
    }
}
