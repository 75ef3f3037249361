/*
 * Loads one Properties set, from a given file or else from system.properties on the class path,
 * and answers lookups from it. getPluginRootDir resolves the plugin directory from
 * plugin.root.dir, expanding a leading $NAME from the environment or falling back to a default
 * tree. reconfigure layers values into a plugin's properties in three steps. Launch keys from this
 * configuration fill gaps, then the user properties file named after the plugin overrides, and
 * launch keys from the given params override last.
 */
package com.nortaro.aga.analysis.config;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.model.plugins.PluginDescriptor;
import com.nortaro.aga.common.model.plugins.PluginJob;
import com.nortaro.aga.common.utils.Params;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Configuration {
    private static final Log log = LogFactory.getLog(Configuration.class);

    public static final String PLUGIN_ROOT_DIR = "plugin.root.dir";
    static final String LAUNCHER_TYPE = "cluster.manager.key";
    static final String USER_PLUGIN_PROPERTY_DIR = "user.plugin.property.dir";

    private Properties properties;
    private File propertyFile;



    public Configuration() throws IOException {
        this(null); // system.properties from the classpath
    }

    /**
     * A null file means the class path resource is used; if that is absent only a warning is
     * logged and the properties stay empty, while load errors propagate after both streams are
     * closed.
     */
    public Configuration(  File propFile) throws IOException {
        propertyFile = propFile;
        properties = new Properties();

        InputStream stream = null;
        Reader propReader = null;
        try {
            if (propFile != null) {
                propReader = Store.createReader(propFile);
                properties.load(propReader);
            } else {
                stream = getClass().getClassLoader().getResourceAsStream("system.properties");
                if (stream == null) {
                    log.warn("Couldn't find system.properties!");
                } else {
                    properties.load(stream);
                }
            }
        }
        finally {
            IOUtils.closeQuietly(propReader);
            IOUtils.closeQuietly(stream);
        }
    }

    public String getClusterManagerKey() {
        return properties.getProperty(LAUNCHER_TYPE);
    }

    public File getPluginRootDir() {
        String configuredRootDir = properties.getProperty(PLUGIN_ROOT_DIR);
        // Without the property the relative path "etc/plugins" is used.
        String pluginRootDir = (configuredRootDir == null) ? "etc/plugins" : configuredRootDir;
        if (pluginRootDir == null) {
            throw new IllegalStateException(String.format("%s must be defined", PLUGIN_ROOT_DIR));
        }
        File root = new File(pluginRootDir);
        // For "$ROOT/etc/plugins" the outermost element is "$ROOT", the variable ROOT is looked up
        // and the result is that value joined with "/etc/plugins"; if the variable is unset the
        // path stays unexpanded.
        if ( root.getPath().startsWith( "$" ) ) {
            // expand a leading $VAR from the environment
            File parent = root;
            File first = root;
            // Walks up to the outermost parent, which holds the "$NAME" element; a bare "$NAME"
            // is its own.
            while ( (parent = parent.getParentFile()) != null )
                first = parent;
            assert (first != null);
            String rootName = first.getPath().substring( 1 );
            String prefix = System.getenv( rootName );
            int beginSuffix = first.getPath().length();
            String suffix = root.getPath().substring( beginSuffix );
            if ( prefix != null )
                root = new File( prefix, suffix );
        } else if (!(root = root.getAbsoluteFile()).exists() ) {
                root = new File(System.getenv(GlobalConstants.SYSTEM_ROOT_NAME), "etc/plugins");
            }
        
        return root;
    }

    public File getPropertyFile() {
        return propertyFile;
    }

    /**
     * Returns the same instance this object reads from, so changes made through it show in later
     * lookups.
     */
    public Properties getProperties() {
        return properties;
    }

    public String getProperty( String key ) {
        return properties.getProperty( key );
    }

    public void reconfigure( PluginDescriptor plugin, Params params ) throws IOException {
        // Values are written into the Properties returned by the plugin descriptor.
        Properties pluginProperties = plugin.getProperties();

        //  we take certain properties from other places
        for ( String key: PluginJob.LAUNCH_KEYS ) {
            // A launch key from this configuration is copied only when the plugin has no value for
            // it.
            if ( pluginProperties.get( key ) == null ) {
                String property = properties.getProperty( key );
                if ( property != null ) {
                    pluginProperties.setProperty( key, property );
                }
            }
        }

        File propertyFile = getPluginPropertyFilename( plugin );
        Params userProperties = new Params();
        Reader reader = null;
        try {
            reader = Store.createReader(propertyFile);
            userProperties = Params.load( reader );
        } catch (FileNotFoundException e) {
        } finally {
            IOUtils.closeQuietly( reader );
        }

        // User values replace plugin values, including launch keys filled in above.
        for ( Object key: userProperties.keySet() ) {
            String property = userProperties.get( key );
            if ( property != null )
                pluginProperties.put( key, property );
        }

        // Launch keys in the params take precedence over both earlier sources.
        for ( String key: PluginJob.LAUNCH_KEYS ) {  //  only launch keys are taken from params
            String value = params.get( key );
            if ( value != null )
                pluginProperties.put( key, value );
        }
    }

    private File getPluginPropertyFilename( PluginDescriptor plugin ) {
        // An id "a.b.c" maps to "a.b.properties" in user.plugin.property.dir, or else in the
        // properties folder under the plugin root.
        String pluginId = plugin.getID();
        // Drops the part after the last dot of the id; an id with no dot is kept whole.
        int lastDot = pluginId.lastIndexOf( '.' );
        String bare = lastDot < 0 ? pluginId : pluginId.substring( 0, lastDot );
        String dir = getProperty( USER_PLUGIN_PROPERTY_DIR );
        if ( dir == null )
            dir = new File( getPluginRootDir(), "properties" ).getPath();
        return new File(dir, bare + ".properties");
    }
}
