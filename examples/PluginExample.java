/*
 * Finds the plugin "greet.run" under the directory given as the first argument and creates its
 * pipeline through the global PluginManager. It fills the parameters from the descriptor's
 * defaults, an optional "who" argument and a new temporary working directory. It then validates
 * and runs the pipeline and prints the captured command output.
 */
import com.nortaro.aga.common.model.plugins.CommandPipeline;
import com.nortaro.aga.common.model.plugins.IPipeline;
import com.nortaro.aga.common.model.plugins.PluginDescriptor;
import com.nortaro.aga.common.model.plugins.PluginFinder;
import com.nortaro.aga.common.model.plugins.PluginManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the plugin "greet.run" under a plugin root, builds its pipeline and runs it.
 * Usage: PluginExample PLUGIN_ROOT [WHO]
 */
public class PluginExample {
    public static void main(String[] args) throws Exception {
        PluginDescriptor descriptor = new PluginFinder(new File(args[0])).findPlugin("greet.run");
        IPipeline pipeline = PluginManager.global().newInstance(descriptor);

        // Copying means the added keys go into this map, not the descriptor's.
        Map<String, String> params = new HashMap<>(descriptor.getParameters());
        if (args.length > 1) {
            params.put("who", args[1]);
        }
        params.put("working.dir", Files.createTempDirectory("greet").toString());
        pipeline.setParams(params);
        pipeline.validateParams();
        pipeline.run();
        // The cast throws ClassCastException if the plugin's pipeline is not a CommandPipeline.
        System.out.println(((CommandPipeline) pipeline).getSysCommandExecutor().getCommandOutput());
    }
}
