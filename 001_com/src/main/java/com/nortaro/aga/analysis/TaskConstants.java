/*
 * Holds the string keys under which analysis tasks look up their names, directories, reference and
 * annotation files, progress settings, block-analysis options and map-reduce logging settings. The
 * class is abstract and holds only constants, so it is only used through static references.
 * PROCESSORS_PER_NODE reuses the GlobalConstants key, so both constants resolve to the same
 * "processors.per.node" string. The map-reduce logging and counter keys share the "ion.reporter."
 * prefix.
 */
package com.nortaro.aga.analysis;

/**
 * Property keys and default settings for analysis tasks.
 * 
 */
public abstract class TaskConstants {
	/**
	 * Every constant is declared in this one comma-separated statement, so a new key goes before
	 * the closing semicolon, with a comma after the entry before it. Several values do not follow
	 * their constant names: ANALYSIS_USER_NAME maps to "task.user.name", ANALYSIS_RRS_FILE to
	 * "analysis.input.readset.file" and ANALYSIS_BLOCK_DIR_KEY to "analysis.block.dir.file".
	 * Lookups should therefore go through the constant rather than a string rebuilt from its name.
	 */
	public static final String 
	/* Status update call key */
	ANALYSIS_NAME_KEY = "analysis.name" ,
	ANALYSIS_DIR_KEY = "analysis.dir" ,
	ANALYSIS_ID_KEY = "analysis.analysis.id" ,
	
	/**
	 * The name given the target output folder queued by the user
	 */
	ANALYSIS_OUTPUT_DIR_KEY = "analysis.output.dir" ,
	TASK_OUTPUT_DIR_KEY = "task.output.dir" ,
	
	TASK_NAME_KEY = "task.name" ,
	TASK_WORKING_DIR_KEY = "task.working.dir" ,
	GLOBAL_SCRATCH_DIR_KEY = "scratch.dir" ,
	TASK_SCRATCH_DIR_KEY = "task.scratch.dir" ,
	TASK_SCRATCH_DIR_DELETE = "task.scratch.dir.delete" ,
	TASK_TEMP_DIR_DELETE = "task.temp.dir.delete" ,
	TASK_LOG_DIR_KEY = "task.log.dir" ,
	TASK_TEMP_DIR_KEY = "task.temp.dir" ,
	ANALYSIS_USER_NAME = "task.user.name" ,
	ANALYSIS_SAMPLE_NAME = "analysis.sample.name" ,
	TASK_ID_KEY = "task.id" ,
	TASK_PARAMETER_FILE = "task.parameter.file" ,
	ANALYSIS_ERROR_MOTIFS_FILE = "analysis.error.motifs.file" ,
	ANALYSIS_RRS_FILE = "analysis.input.readset.file" ,
	ANALYSIS_GENOME_REFERENCE = "analysis.genome.reference" ,
	ANALYSIS_FILTER_REFERENCE = "analysis.filter.reference" ,
	ANALYSIS_JUNCTIONS_REFERENCE = "analysis.junctions.reference" ,
	
	ANALYSIS_FUSIONS_BED_FILE = "analysis.fusions.file" ,
	ANALYSIS_INPUT_BAMS = "analysis.input.bams" ,
	TASK_PROGRESS_WEIGHT = "task.progress.weight" ,
	ANALYSIS_SPECIES_NAME = "analysis.species.name" ,
	ANALYSIS_ASSEMBLY_NAME = "analysis.assembly.name" ,
	ANALYSIS_ANNOTATION_SOURCES = "analysis.annotation.sources" ,
	ANALYSIS_REGIONS_FILE = "analysis.regions.file" ,
	ANALYSIS_HOTSPOTS_FILE = "analysis.hotspot.file" ,
	ANALYSIS_IDLOCI_FILE = "analysis.idloci.file" ,
	ANALYSIS_MAPPABILITY_DIR = "analysis.mappability.dir" ,
	REFERENCE_REPO_DIR = "reference.repo.dir" ,
	/**
	 * GTF annotation file.
	 */
	ANNOTATION_GTF_FILE = "annotation.gtf.file" ,
	EXECUTION_MODE = "execution.mode" ,
	MODE_NEW = "mode.new" ,
	MODE_RESUME = "mode.resume" ,

	// For tracking progress from subtasks
	PROGRESS_WEIGHT = "job.progress.weight" ,
	PROCESSORS_PER_NODE = GlobalConstants.PROCESSORS_PER_NODE_KEY ,
	TASK_PROGRESS_DIR = "subtask.progress.dir" ,

	// Analysis related
	ANALYSIS_BLOCK_DIR_KEY = "analysis.block.dir.file" ,
	ANALYSIS_BLOCK_UPLOAD_KEY = "analysis.block.upload" ,
	ANALYSIS_BLOCK_TIMEOUT_KEY = "analysis.block.timeout" ,
	ANALYSIS_NFS_READ_KEY = "analysis.nfs.read.flag",

	SPLITTING_BAI_GRANULARITY = "splitting.bai.granularity" ,
	LD_LIBRARY_PATH = "LD_LIBRARY_PATH" ,

	INPUT_SPLIT_PATH = "input.split.path" ,
	OUTPUT_SPLIT_PATH = "output.split.path" ,
	/**
	 * System property for a fixed delay added to block analysis detection during development or testing.
	 */
	BLOCK_ANALYSIS_TESTING_DELAY = "com.taldetec.block.detector.interval",
	MAP_REDUCE_LOG_FILE_INFO="ion.reporter.map.reduce.log.file",
	MAP_REDUCE_APPENDER_NAME="ION_MAP_REDUCE",
	MAP_REDUCE_LOG_CONFIG_FILE="ion.reporter.map.reduce.log.config.file",
	PROGRESS_COUNTER = "ion.reporter.progress.counter",
	COUNTER_GROUP = "ion.reporter.counter.group",
	VERBOSE = "ion.reporter.mapred.verbose.logging",
	TOTAL_RECORD_COUNT = "ion.reporter.mapred.record.total",
	TOTAL_INPUT_FILE_SIZE_GB = "ion.reporter.input.total.gb",
	ANALYSIS_HDFS_DIR_DELETE="ion.reporter.analysis.hdfs.dir.delete"
	;
}
