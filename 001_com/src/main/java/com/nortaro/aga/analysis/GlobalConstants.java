package com.nortaro.aga.analysis;

/**
 * 
 * This class contains only global configuration variables. 
 * 
 *
 */
public abstract class GlobalConstants {
	/**
	 * Display names. The upper- and lower-case variants below use the default locale, so
	 * UC_NEW_PRODUCT_NAME is "ION REPORTER" and LC_NEW_PRODUCT_NAME is "ion reporter", space kept.
	 */
	public static final String NEW_PRODUCT_NAME = "Ion Reporter" ;
	public static final String UC_NEW_PRODUCT_NAME = NEW_PRODUCT_NAME.toUpperCase() ;
	public static final String LC_NEW_PRODUCT_NAME = NEW_PRODUCT_NAME.toLowerCase() ;
	
	public static final String PRODUCT_NAME = "BioScope" ;
	/**
	 * Gives "BIOSCOPE" and "bioscope". Several keys below are built from LC_PRODUCT_NAME, so
	 * renaming PRODUCT_NAME also renames those keys.
	 */
	public static final String UC_PRODUCT_NAME = PRODUCT_NAME.toUpperCase() ;
	public static final String LC_PRODUCT_NAME = PRODUCT_NAME.toLowerCase() ;

/**
 * No separator is added: the value is "BIOSCOPEROOT".
 */
public static final String SYSTEM_ROOT_NAME = UC_PRODUCT_NAME + "ROOT" ;
public static final String IONREPORTERMANAGERROOT = "IONREPORTERMANAGERROOT";
/**
 * The name indicating the directory for all config files for the analysis module.
 */
public static final String SYSTEM_CFG_DIR = "etc" + "/" + "analysis";

/**
 * The base name of our system and analysis properties.
 */
public static final String SYSTEM_CFG_FILE = "system.properties" ;
/**
 * The name of the file to set up the log4j properties
 */
public static final String SYSTEM_LOG4J_PROPERTIES_FILE = "log4j.properties" ;
/**
 * System property to set the above file
 */
public final static String SYSTEM_LOG4j_PROPERTIES_KEY = "system.log4j.properties" ;
/**
 * System property to set the base log directory
 */
public final static String LOG_DIR_KEY = GlobalConstants.LC_PRODUCT_NAME + ".log.dir" ;

/**
 * The name of the directory where wf templates are kept.
 */
public static final String SYSTEM_TEMPLATE_LOC = "etc/template" ;

/**
 * Derived keys are "remote.computer.user" and "remote.computer.password".
 */
public static final String 
	CLUSTER_PROPERTIES_FILE = "cluster.properties",
	REMOTE_COMPUTER_KEY = "remote.computer",
	REMOTE_COMPUTER_USER_KEY = REMOTE_COMPUTER_KEY + ".user",
	REMOTE_COMPUTER_PASSWORD_KEY = REMOTE_COMPUTER_KEY + ".password",
	SERVER_MANAGER_KEY = "SERVER" ;

/**
 * Key for the start directory.
 */
public final static String START_DIR_KEY = GlobalConstants.LC_PRODUCT_NAME + ".start.dir" ;

public final static String 
PARAMETER_FILE_KEY = "this.ini.file" ;

public final static String INIFILE_PATH ="my.current.ini.file";
/**
 * Resolves to "bioscope.version".
 */
public final static String VERSION_KEY = GlobalConstants.LC_PRODUCT_NAME + ".version" ;

/**
 * DEFAULT_EVENT_ROOT is the absolute path "/bioscope/events".
 */
public static final String 
LOG_SUBDIR = "log",
DEFAULT_EVENT_ROOT = "/" + GlobalConstants.LC_PRODUCT_NAME + "/" + "events" ;
/////////////////////////////////////////
//  Memory and CPU resources
/////////////////////////////////////////
/**
 * amount of memory to request for job, in GB
 */
public final static String MEMORY_REQUEST_KEY = "memory.request" ;
/**
 * amount of memory, in GB, to set on java heap space
 */
public final static String JAVA_HEAP_SPACE_KEY = "java.heap.space" ;
/**
 * number of cpus to request on a single node
 */
public final static String PROCESSORS_PER_NODE_KEY = "processors.per.node" ;

/**
 * number of nodes
 */
public final static String NUMBER_OF_NODES_KEY = "number.of.nodes" ;

/**
 * System properties queue name key and value
 */
public final static String SYSTEM_PROPERTIES_QUEUE_NAME_KEY = "queue.name";
/**
 * Value paired with SYSTEM_PROPERTIES_QUEUE_NAME_KEY ("queue.name").
 */
public final static String SYSTEM_PROPERTIES_QUEUE_NAME_VALUE = "secondary";
/**
 * Setup script name
 */
public final static Object USER_SETUP_SCRIPT = LC_PRODUCT_NAME + "_profile.sh";
/**
 * Key and value validation
 */
public final static String PRODUCT_LICENSE_KEY = UC_NEW_PRODUCT_NAME + "_KEY";
/**
 * Paired with PRODUCT_LICENSE_KEY, which resolves to "ION REPORTER_KEY", space included.
 */
public final static String PRODUCT_LICENSE_VALUE = "0-9a-f0-9";

public final static String EVENT_SOCKET = "event.port";

public final static String MAX_WORKFLOWS = "max.concurrent.workflows";

/**
 * The name of the mongodb.conf file when classpath is defined.
 */
public static final String MONGODB_CONF_FILE = "mongodb.conf.file";
/**
 * The name of dse.conf file in dse.run.path
 */
public static final String DSE_CONFIG_FILE = "/server/dse.conf";
/*
 * Analysis related config properties in system.properties
 */
public static final String ENABLE_WS_STATUS_UPDATER = "enable.ws.status.updater";
/**
 * Property keys read from system.properties.
 */
public static final String ANALYSIS_QUEUE_NAME_KEY = "analysis.queue.name";
public static final String ANALYSIS_JOB_RESTART_KEY = "analysis.job.restart";
public static final String ANALYSIS_PE_NAME_KEY = "analysis.pe.name";
/**
 * Default values paired with ANALYSIS_QUEUE_NAME_KEY and ANALYSIS_PE_NAME_KEY above.
 */
public static final String ANALYSIS_QUEUE_NAME_DEFAULT = "analysis.q";
public static final String ANALYSIS_PE_NAME_DEFAULT = "smp";
}
