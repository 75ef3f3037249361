package com.nortaro.aga.common.model.plugins;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Creates pipeline objects from a plugin's definition string.
 * The definition has the form "type:rest"; without a type prefix,
 * the Java constructor type "java:" is used.
 * </p>
 *
 */
public class PluginManager {

    /**
     * One shared instance is available through global(), created on first use; other instances can
     * still be constructed.
     */
    static Log LOGGER = LogFactory.getLog( PluginManager.class );
    private final HashMap<String, IConstructor> constructors = new HashMap<String, IConstructor>();

    private static class LazyHolder {
        static PluginManager instance = new PluginManager();
    }

    public static PluginManager global() {
        return LazyHolder.instance;
    }

    public PluginManager() {
        JavaConstructor jc = new JavaConstructor( null ); // default
        constructors.put( jc.getType(), jc );
        // Type keys keep their trailing colon, matching what splitDefinition returns.
        constructors.put( "cmd:", CommandPipeline.CONSTRUCTOR );
    }

    public IPipeline newInstance( PluginDescriptor pid ) {
        String[] split = splitDefinition( pid.getDefinition() );
        // The first element is the type key, with its colon; the second is the text handed to the
        // constructor.
        IConstructor ic = constructors.get( split[0] );
        
        if( ic == null ) {
            throw new IllegalArgumentException( "No constructor found for "+pid.getDefinition() );
        }
        
        return (IPipeline) ic.construct( split[1] );
    }


    protected String[] splitDefinition( String definition ) {
        String[] result = new String[2];
        int colon = definition.indexOf( ':' );
        
        // Without a colon the java type is assumed and a leading "new " is dropped, e.g. "new
        // Foo()" gives "Foo()".
        if( colon<0 ) {
            result[0] = "java:";   // default
            if( definition.startsWith("new ") ) definition = definition.substring(4);
            result[1] = definition;  // default
            
        } else {
            result[0] = definition.substring(0,colon+1).trim();
            result[1] = definition.substring(colon+1).trim();
        }
        
        // The key always includes its colon, so "Class:" is the java type too.
        if( "Class:".equals( result[0] ) ) {
            result[0] = "java:";
        }

        return result;
    }
}
