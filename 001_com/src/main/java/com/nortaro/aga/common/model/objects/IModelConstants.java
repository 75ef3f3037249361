/*
 * Shared string keys, fixed values, string arrays and small enums for an analysis system. Most
 * entries are dotted property keys such as "job.startTime", looked up in parameter or settings
 * maps. Some are literal values that such entries may hold, such as job status words or cluster
 * manager names. A camel-case name constant (for example "analysisJobStatus") often comes just
 * before the values that go with it. The arrays group those values into ordered sets, and only
 * RANDOM_SEED takes part of its text from another class.
 */
package com.nortaro.aga.common.model.objects;

import com.nortaro.aga.analysis.GlobalConstants;

/**
 * Every field here is implicitly public, static and final, and a class that implements this
 * interface can use any of them without qualification. Each String built only from literals is a
 * compile-time constant, which Java copies into every class that reads it. Changing such a value
 * therefore needs those classes recompiled, and any text already saved under the old value will no
 * longer match.
 */
public interface IModelConstants {
    final static public String LIBRARY_DEFAULT = "defaultLibrary";

    /**
     * These four names are compared as plain strings, and the "no manager" case is stored as
     * "SERVER", not "NONE".
     */
    final static public String CLUSTER_RESOURCE_MANAGER_SGE = "SGE";
    final static public String CLUSTER_RESOURCE_MANAGER_TORQUE = "TORQUE";
    final static public String CLUSTER_RESOURCE_MANAGER_LSF = "LSF";
    final static public String CLUSTER_RESOURCE_MANAGER_NONE = "SERVER";

    /**
     * The two NOOP values differ only in the word after the shared "NOOP " prefix, so a check on
     * that prefix alone would match both.
     */
    final static public String NOOP_BARCODE = "NOOP bc";
    final static public String NOOP_BARCODE_KIT = "NOOP kit";

    final static public int NUM_OF_PRIMERS = 5;

    final static public String TYPE_INSTRUMENT = "instrument";
    final static public String TYPE_STATUS = "status";

    /**
     * NULL_DATE and MISSING_VALUE hold the same text, so a string equal to one is equal to the
     * other, and a reader cannot tell which case produced it.
     */
    final static public String NULL_DATE = "N/A";
    final static public String MISSING_VALUE = "N/A";

    /**
     * This is the key name, and the next two constants are its values; the secondary type's text
     * is "Genome alignment", not "Secondary".
     */
    final static public String ANALYSIS_SETTINGS_TYPE = "analysisSettingsType";
    final static public String ANALYSIS_SETTINGS_TYPE_PRIMARY = "Primary analysis";
    final static public String ANALYSIS_SETTINGS_TYPE_SECONDARY = "Genome alignment";

    final static public String ANALYSIS_SETTINGS_DEFAULT_PRIMARY = "default primary";
    final static public String ANALYSIS_SETTINGS_NULL_SECONDARY = "null_secondary_settings";


    //Analysis Job
    final static public String ANALYSIS_JOB_STATUS = "analysisJobStatus";
    /**
     * These eight constants are the possible values stored under ANALYSIS_JOB_STATUS; each is a
     * lower-case word, and "in_progress" uses an underscore.
     */
    final static public String ANALYSIS_JOB_STATUS_SUBMITTED = "submitted";
    final static public String ANALYSIS_JOB_STATUS_CANCELLED = "cancelled";
    final static public String ANALYSIS_JOB_STATUS_STARTED = "started";
    final static public String ANALYSIS_JOB_STATUS_IN_PROGRESS = "in_progress";
    final static public String ANALYSIS_JOB_STATUS_FINISHED = "finished";
    final static public String ANALYSIS_JOB_STATUS_FAILED = "failed";
    final static public String ANALYSIS_JOB_STATUS_STANDBY = "standby";
    final static public String ANALYSIS_JOB_STATUS_STALLED = "stalled";

    /**
     * Holds all eight status values, but not in declaration order: the five running states come
     * first, then finished, cancelled and failed. Code that walks this array by index sees that
     * order.
     */
    final static public String [] ANALYSIS_JOB_STATUS_ARRAY = { ANALYSIS_JOB_STATUS_SUBMITTED,
            ANALYSIS_JOB_STATUS_STARTED,
            ANALYSIS_JOB_STATUS_IN_PROGRESS,
            ANALYSIS_JOB_STATUS_STANDBY,
            ANALYSIS_JOB_STATUS_STALLED,
            ANALYSIS_JOB_STATUS_FINISHED,
            ANALYSIS_JOB_STATUS_CANCELLED,
            ANALYSIS_JOB_STATUS_FAILED };

    /**
     * The key name for job stages; the eight stage values that follow are camel-case words, unlike
     * the lower-case status values.
     */
    final static public String ANALYSIS_JOB_STAGE = "analysisJobStage";
    final static public String ANALYSIS_JOB_STAGE_POST_FOCAL_MAP = "postFocalMapPrimary";
    final static public String ANALYSIS_JOB_STAGE_POST_BEAD_FINDING = "postBeadFindingPrimary";
    final static public String ANALYSIS_JOB_STAGE_POST_SCAN_SLIDE = "postScanSlidePrimary";
    final static public String ANALYSIS_JOB_STAGE_POST_PRIMER_SET_PRIM = "postPrimerSetPrimary";
    final static public String ANALYSIS_JOB_STAGE_POST_BARCODE_PRIM = "postBarcodePrimary";

    final static public String ANALYSIS_JOB_STAGE_POST_PRIMER_SET_SEC = "postPrimerSetSecondary";
    final static public String ANALYSIS_JOB_STAGE_POST_RUN = "postRunSecondary";
    /**
     * The QC report stage is not listed in any of the three stage arrays below, so a lookup
     * through those arrays will not find it.
     */
    final static public String ANALYSIS_JOB_STAGE_QCREPORT_GENERATE = "qcrpGenerate";

    /**
     * Seven entries, made of ANALYSIS_JOB_STAGE_PRIMARY_ARRAY followed by
     * ANALYSIS_JOB_STAGE_SECONDARY_ARRAY in the same order. Adding a stage to one of those lists
     * means adding it here too, to keep the three in step.
     */
    final static public String [] ANALYSIS_JOB_STAGE_ARRAY = { ANALYSIS_JOB_STAGE_POST_FOCAL_MAP,
            ANALYSIS_JOB_STAGE_POST_BEAD_FINDING,
            ANALYSIS_JOB_STAGE_POST_SCAN_SLIDE,
            ANALYSIS_JOB_STAGE_POST_PRIMER_SET_PRIM,
            ANALYSIS_JOB_STAGE_POST_BARCODE_PRIM,
            ANALYSIS_JOB_STAGE_POST_PRIMER_SET_SEC,
            ANALYSIS_JOB_STAGE_POST_RUN } ;

    /**
     * The five stages whose values end in "Primary", in the same order as their first five entries
     * in the combined array.
     */
    final static public String [] ANALYSIS_JOB_STAGE_PRIMARY_ARRAY = { ANALYSIS_JOB_STAGE_POST_FOCAL_MAP,
            ANALYSIS_JOB_STAGE_POST_BEAD_FINDING,
            ANALYSIS_JOB_STAGE_POST_SCAN_SLIDE,
            ANALYSIS_JOB_STAGE_POST_PRIMER_SET_PRIM,
            ANALYSIS_JOB_STAGE_POST_BARCODE_PRIM };

    /**
     * The two stages whose values end in "Secondary".
     */
    final static public String [] ANALYSIS_JOB_STAGE_SECONDARY_ARRAY = { ANALYSIS_JOB_STAGE_POST_PRIMER_SET_SEC,
            ANALYSIS_JOB_STAGE_POST_RUN };

    /**
     * The auto variant is the plain transfer value with ".auto" appended, so
     * startsWith("adminJob.transfer") is true for both. Only an equality test tells them apart.
     */
    final static public String ANALYSIS_JOB_STAGE_ADMIN_TRANSFER = "adminJob.transfer";
    final static public String ANALYSIS_JOB_STAGE_ADMIN_TRANSFER_AUTO = "adminJob.transfer.auto";
    final static public String ANALYSIS_JOB_STAGE_DISK_USAGE_RECALC = "adminJob.diskUsage.recalc";
    final static public String ANALYSIS_JOB_STAGE_CANCEL_WORKFLOW_RUN = "adminJob.run.workflow.clear.queue";


    /**
     * Only the two transfer stages count as export stages; disk-usage recalculation and workflow
     * cancellation are admin stages left out of this set.
     */
    final static public String [] ANALYSIS_JOB_STAGE_EXPORT_ARRAY = { ANALYSIS_JOB_STAGE_ADMIN_TRANSFER,
                                                                       ANALYSIS_JOB_STAGE_ADMIN_TRANSFER_AUTO };

    /**
     * These parameter keys share the "adminJob.transfer." prefix with
     * ANALYSIS_JOB_STAGE_ADMIN_TRANSFER but add a further segment, so none of them equals a stage
     * value.
     */
    final static public String ANALYSIS_JOB_PARAM_ADMIN_TRANSFER_SRC = "adminJob.transfer.src";
    final static public String ANALYSIS_JOB_PARAM_ADMIN_TRANSFER_DEST = "adminJob.transfer.dest";
    final static public String ANALYSIS_JOB_PARAM_ADMIN_EXPORT_MODE = "adminJob.transfer.exportMode";

    /**
     * Another key under the same "adminJob.transfer." prefix.
     */
    final static public String ANALYSIS_JOB_PARAM_ADMIN_IGNORE_REMOTE_SETS_IF_DOWN = "adminJob.transfer.ignoreRemoteSetsIfDown";

    //Annotation Code
    final static public String ANNOTATION_CODE = "annotationCode";
    /**
     * The possible values stored under ANNOTATION_CODE; they are case-sensitive, mixed-case words.
     */
    final static public String ANNOTATION_CODE_HI_SIG = "HighSig";
    final static public String ANNOTATION_CODE_LOW_SIG = "LowSig";
    final static public String ANNOTATION_CODE_BUBBLE = "Bubble";
    final static public String ANNOTATION_CODE_CLUMP = "Clump";


    //primer set

       final static public String SEQUENCING_PRIMER_SET_F3 = "F3";
       final static public String SEQUENCING_PRIMER_SET_R3 = "R3";
       final static public String SEQUENCING_PRIMER_SET_BC = "BC";

    /**
     * Three entries in the order F3, R3, BC; the BC entry is the third.
     */
    final static public String [] SEQUENCING_PRIMER_SET_ARRAY = { SEQUENCING_PRIMER_SET_F3,
                                                                  SEQUENCING_PRIMER_SET_R3,
                                                                  SEQUENCING_PRIMER_SET_BC };
    //probe set
       final static public String SEQUENCING_PROBE_SET_12 = "12";
       final static public String SEQUENCING_PROBE_SET_12_45 = "12_45";



       //job params
    final static public String JOB_START_TIME = "job.startTime";
    final static public String JOB_MISC_COMMAND_LINE_ARGS = "job.commandLineArgs";
    final static public String JOB_CLEANUP_TEMP_FILES = "job.cleanup.temp.files";

    final static public String WORKFLOW_NAME = "workflow.name";


    final static public String WORKFLOW_ID = "workflow.id";

    final static public String JOB_STAGE_NAME = "job.stage.name";

    final static public String JOB_PARAM_RUN_ID = "job.run.id";
    final static public String JOB_PARAM_ID = "job.id";

    //analysis job params
    //required params
    final static public String ANALYSIS_JOB_PARAM_ID = "analysis.job.id";
    /**
     * Distinct from JOB_PARAM_ID: "analysis.job.id" and "job.id" are separate keys and can hold
     * different values in the same map.
     */
    final static public String ANALYSIS_JOB_PARAM_DIR_ID = "analysis.job.dir.id";


    final static public String ANALYSIS_JOB_PARAM_RUN_NAME = "run.name";
    final static public String ANALYSIS_JOB_PARAM_SAMPLE_NAME = "sample.name";
    final static public String ANALYSIS_JOB_PARAM_INSTRUMENT_NAME = "instrument.name";
    final static public String ANALYSIS_JOB_PARAM_SPOTS = "spots";
    final static public String ANALYSIS_JOB_PARAM_PANELS = "panels";

    /**
     * Same text as ANALYSIS_PARAM_PRIMER_SET below, so both constants read and write the same map
     * entry.
     */
    final static public String ANALYSIS_JOB_PARAM_PRIMER_SET = "primer.set";
    final static public String ANALYSIS_JOB_PARAM_PROBE_SET = "probe.set";
    final static public String ANALYSIS_JOB_PARAM_NUM_BASES = "num.bases";


    final static public String ANALYSIS_JOB_PARAM_LIBRARY_NAME = "library.name";
    final static public String ANALYSIS_JOB_PARAM_APP_ID = "app.id";
    final static public String ANALYSIS_JOB_PARAM_PLUGIN_ID = "plugin.id";
    //optional params

    final static public String ANALYSIS_JOB_PARAM_IMAGE_DIR = "images.dir.";
    /**
     * Unlike ANALYSIS_JOB_PARAM_IMAGE_DIR, whose value ends in a trailing dot, this key has none.
     */
    final static public String ANALYSIS_JOB_PARAM_BEADFINDING_IMAGE_DIR = "beadfinding.images.dir";
    final static public String ANALYSIS_JOB_PARAM_FOCAL_MAP_DIR = "focal.map.dir";
    final static public String ANALYSIS_JOB_PARAM_FOCAL_MAP_STG = "focal.map.stg";
    final static public String ANALYSIS_JOB_PARAM_FOCAL_MAP_VERSION = "focal.map.version";

    final static public String ANALYSIS_JOB_PARAM_READ_LENGTH = "read.length";
    final static public String ANALYSIS_JOB_PARAM_READ_PREFIX = "read.prefix";

    final static public String ANALYSIS_JOB_PARAM_QV_MAX_FAIL = "qv.max.fail";
    final static public String ANALYSIS_JOB_PARAM_QV_MASK = "qv.mask";
    final static public String ANALYSIS_JOB_PARAM_QV_LENGTH = "qv.length";
    final static public String ANALYSIS_JOB_PARAM_QV_MIN_VALUE = "qv.min.value";

    final static public String ANALYSIS_JOB_PARAM_PRIMER_ID = "primer.id";
    final static public String ANALYSIS_JOB_PARAM_CYCLE = "cycle";
    final static public String ANALYSIS_JOB_PARAM_VERSION = "version";
    final static public String ANALYSIS_JOB_PARAM_COMPRESS_CSV = "compresscsv";
    final static public String ANALYSIS_JOB_PARAM_RUN_TYPE = "run.type";
    /**
     * The two values for the "run.type" key held in ANALYSIS_JOB_PARAM_RUN_TYPE.
     */
    final static public String AJ_RUN_TYPE_QC = "qc";
    final static public String AJ_RUN_TYPE_RUN = "run";

    // dye channel per primer
    final static public String ANALYSIS_JOB_PARAM_P1_CHANNEL = "p1.channel";
    final static public String ANALYSIS_JOB_PARAM_P2_CHANNEL = "p2.channel";

    /**
     * A single key; how its value lists positions is not defined here.
     */
    final static public String ANALYSIS_JOB_PARAM_MASK_POSITIONS = "mask.positions";

    final static public String ANALYSIS_JOB_PARAM_ORIGINAL_ID_AJ = "originalId.analysisJob";
    final static public String ANALYSIS_JOB_PARAM_IS_BARCODE = "is.barcode";
    final static public String ANALYSIS_JOB_PARAM_READ_MAX_UNKNOWN = "read.max.unknown";

    //analysis params
    //required params
    final static public String ANALYSIS_PARAM_SECONDARY = "secondary.analysis";
    /**
     * Six reference keys share the "reference" start; ANALYSIS_PARAM_REF_PATH is the bare word
     * "reference", so a prefix test on "reference" matches all six.
     */
    final static public String ANALYSIS_PARAM_REF_SEQ = "reference.name";
    final static public String ANALYSIS_PARAM_REF_DIR = "reference.dir";
    final static public String ANALYSIS_PARAM_REF_GENOME_DIR = "reference.genomes.dir";
    final static public String ANALYSIS_PARAM_REF_DOUBLE_ENCODE_DIR = "reference.de.dir";
    final static public String ANALYSIS_PARAM_REF_PATH = "reference";
    /**
     * The name says MAX but the key text is "reference.split.length".
     */
    final static public String ANALYSIS_PARAM_REF_SPLIT_MAX = "reference.split.length";
    final static public String ANALYSIS_PARAM_QV_LOOKUP_TABLE = "qvlookuptable.file";
    //optional params

    //juster commands
    final static public String ANALYSIS_PARAM_MISMATCH_LEVEL = "mismatch.level";
    final static public String ANALYSIS_PARAM_IS_MATES = "is.mates";
    final static public String ANALYSIS_PARAM_MATE_PAIRS_RUN = "mate.pairs.run";
    final static public String ANALYSIS_PARAM_SINGLE_TAG_RUN = "single.tag.run";
    /**
     * The MIN and MAX names map to "insert.start" and "insert.end".
     */
    final static public String ANALYSIS_PARAM_INSERT_SIZE_MIN = "insert.start";
    final static public String ANALYSIS_PARAM_INSERT_SIZE_MAX = "insert.end";

    //census commands
    final static public String ANALYSIS_PARAM_COMMON_SEQUENCE_RUN = "common.sequence.run";
    final static public String ANALYSIS_PARAM_CENSUS_RUN = "census.run";

    //juster, census commands
    final static public String ANALYSIS_PARAM_COVERAGE_BIAS_RUN = "coverage.bias.run";

    //visual commands
    final static public String ANALYSIS_PARAM_VISUAL_RUN = "visual.run";

    //base color matching commands
    final static public String ANALYSIS_PARAM_MATCHING_RUN = "matching.run";

    /**
     * A census setting whose key begins with "census." but is not a ".run" switch like its
     * neighbours.
     */
    final static public String ANALYSIS_PARAM_CENSUS_PRIMER_MATCH = "census.primer.match";

    final static public String ANALYSIS_PARAM_BASECHANGE_RUN = "basechange.run";
    final static public String ANALYSIS_PARAM_ERROR_PRONE_RUN = "error.prone.run";
    final static public String ANALYSIS_PARAM_VARIATION_RUN = "variation.run";
    final static public String ANALYSIS_PARAM_FILTERING_RUN = "filtering.run";
    final static public String ANALYSIS_PARAM_CLASSIFIER_RUN = "classifier.run";
    final static public String ANALYSIS_PARAM_MATCHING_RANDOM_RUN = "matching.random.run";
    final static public String ANALYSIS_PARAM_MATCHING_REPEAT_RUN = "matching.repeat.run";
    final static public String ANALYSIS_PARAM_MATCHING_CONSOLIDATE_RUN = "matching.consolidate.run";
    final static public String ANALYSIS_PARAM_MUTATION_RUN = "mutation.run";


      /**
       * For panel, bead and QV median thresholds, LOW maps to the "yellow" key and HIGH to the
       * "green" key.
       */
      final static public String ANALYSIS_PARAM_PANEL_ALIGNMENT_LOW = "panel.pass.yellow";
      final static public String ANALYSIS_PARAM_PANEL_ALIGNMENT_HIGH = "panel.pass.green";
      final static public String ANALYSIS_PARAM_BEAD_PRETTY_LOW = "bead.pretty.yellow";
      final static public String ANALYSIS_PARAM_BEAD_PRETTY_HIGH = "bead.pretty.green";
      final static public String ANALYSIS_PARAM_BEAD_RETENTION_LOW = "bead.retention.yellow";
      final static public String ANALYSIS_PARAM_BEAD_RETENTION_HIGH = "bead.retention.green";
      /**
       * Colour balance uses the opposite pairing to the thresholds above: LOW reads the "green"
       * key and HIGH the "yellow" key.
       */
      final static public String ANALYSIS_PARAM_COLOR_BALANCE_LOW = "color.balance.green";
      final static public String ANALYSIS_PARAM_COLOR_BALANCE_HIGH = "color.balance.yellow";
      final static public String ANALYSIS_PARAM_QV_MEDIAN_LOW = "qv.median.yellow";
      final static public String ANALYSIS_PARAM_QV_MEDIAN_HIGH = "qv.median.green";

      /**
       * Matching tuning keys, unlike the colour-named threshold keys around them.
       */
      final static public String ANALYSIS_PARAM_NUM_READ_CHUNKS = "matching.read.chunks";
      final static public String ANALYSIS_PARAM_MATCHING_MAX_HITS = "matching.max.hits";
      final static public String ANALYSIS_PARAM_MATCHING_USE_IUB = "matching.use.iub.reference";

      /**
       * Blur keys follow the colour-balance pairing: LOW maps to green and HIGH to yellow.
       */
      final static public String ANALYSIS_PARAM_BLUR_LOW = "blur.value.green";
      final static public String ANALYSIS_PARAM_BLUR_HIGH = "blur.value.yellow";
      final static public String ANALYSIS_PARAM_BLUR_POPULATION_LOW = "blur.population.green";
      final static public String ANALYSIS_PARAM_BLUR_POPULATION_HIGH = "blur.population.yellow";

      /**
       * Exposure value and population keys also pair LOW with green and HIGH with yellow.
       */
      final static public String ANALYSIS_PARAM_EXPOSURE_LOW = "exposure.value.green";
      final static public String ANALYSIS_PARAM_EXPOSURE_HIGH = "exposure.value.yellow";
      final static public String ANALYSIS_PARAM_EXPOSURE_POPULATION_LOW = "exposure.population.green";
      final static public String ANALYSIS_PARAM_EXPOSURE_POPULATION_HIGH = "exposure.population.yellow";
      
      /**
       * Exposure time keeps the same LOW-green, HIGH-yellow pairing.
       */
      final static public String ANALYSIS_PARAM_EXPOSURE_TIME_LOW = "exposure.time.green";
      final static public String ANALYSIS_PARAM_EXPOSURE_TIME_HIGH = "exposure.time.yellow";

      final static public String ANALYSIS_PARAM_MIN_CALLS = "mincalls";
      /**
       * Duplicate of ANALYSIS_JOB_PARAM_PRIMER_SET's text "primer.set"; either constant reaches
       * the same entry.
       */
      final static public String ANALYSIS_PARAM_PRIMER_SET = "primer.set";

    /**
     * Export settings sit under the "export." prefix.
     */
    final static public String ANALYSIS_JOB_PARAM_EXPORT = "export.enabled";
    final static public String ANALYSIS_JOB_PARAM_EXPORT_DEST = "export.dest";
    final static public String ANALYSIS_JOB_PARAM_EXPORT_TOPIC = "export.topic";
    final static public String ANALYSIS_JOB_PARAM_IS_BIOSCOPE = "isIon Reporter";

    final static public String ANALYSIS_JOBS_DIR = "analysis.jobs.dir";
    final static public String ANALYSIS_RESULTS_DIR = "analysis.results.dir";
    /**
     * Only ANALYSIS_RAWSEQ_DIR in this group lacks the "analysis." prefix.
     */
    final static public String ANALYSIS_RUN_DIR = "analysis.run.dir"; //run results dir
    final static public String ANALYSIS_SAMPLE_DIR = "analysis.sample.dir";
    final static public String ANALYSIS_WORK_DIR = "analysis.work.dir";
    final static public String ANALYSIS_RAWSEQ_DIR = "rawseq.dir";


    final static public String PRIMARY_RESULT_DIR = "primary.result.dir";
    final static public String READS_RESULT_DIR = "reads.result.dir";
    /**
     * The first reads key with ".1" appended, so it is a separate entry and not an index into
     * READS_RESULT_DIR.
     */
    final static public String READS_RESULT_DIR_1 = "reads.result.dir.1";
    final static public String SECONDARY_RESULT_DIR = "secondary.result.dir";
    final static public String QV_FILTERED_DIR = "filtering.qv.filtered.dir";
    final static public String QV_FAIL_DIR = "filtering.qv.fail.dir";
    /**
     * The root of the generated output containing the updated ini files
     */
    final static public String ANALYSIS_OUTPUT_DIR = "output.dir";
    /**
     * The name of the finished status file
     */
    final static public String ANALYSIS_STATUS_NAME = "analysis.status.name";
    final static public String SAMPLE_ID = "sample.id";
    /**
     * This one is a literal file name, while UPDATE_SOLID_SCRIPT on the next line is the key under
     * which a script path is stored.
     */
    final static public String UPDATE_SOLID_SCRIPT_NAME = "updateSOLiD.py";
    final static public String UPDATE_SOLID_SCRIPT = "update.solid.script";
    final static public String LOGGING_SOCKET = "logging.socket";

    final static public String SUMMARY_DIR = "summary.dir";

    //instrument params
    final static public String READ_DIR = "read.dir";
    final static public String CACHE_DIR = "cache.dir";
    final static public String COLORCALL_FOLDER = "colorcall.dir";
    final static public String CYCLEPLOTS_DIR = "cycleplots.dir";
    final static public String QCPLOTS_DIR = "qcplots.dir";


    /**
       * The root dir for temp files for a subprocess
       */
       final static public String TASK_WORK_DIR = "task.work.dir";

       //task name.

    //Admin Dashboard Export
       final static public String TASK_NAME_EXPORT = "admin.export";

    //QC Report Task.
       final static public String TASK_NAME_QCREPORT= "admin.qcreport";

    //Disk Usage Recalculate.
       final static public String TASK_NAME_DISK_USAGE= "diskUsageRecalculate";

       /**
        * Of the task names, the export and QC report ones use an "admin." prefix, while disk-usage
        * and this one are bare camel-case words.
        */
       final static public String TASK_NAME_CANCEL_WORKFLOWS_RUN= "runWorkflowsCancellation";




    //analysis params
    //required params
       final static public String ANALYSIS_PARAM_PRIMER_SET_INTENSITY_FILES_REQUIRED_FOR_NON_BC = "intensityFilesRequiredForNonBC";
       /**
        * These required-parameter keys are camel-case words without dots, unlike most keys here.
        */
       final static public String ANALYSIS_PARAM_PRIMER_SET_INTENSITY_FILES_REQUIRED_FOR_BC = "intensityFilesRequiredForBC";
       final static public String ANALYSIS_PARAM_PRIMARY_OUTPUT_REQUIRED_PER_PANEL = "primaryOutputRequiredPerPanel";

       //optional analysis params
       final static public String ANALYSIS_PARAM_DUPLICATE_RADIUS = "duplicate.radius";
       /**
        * Two optional duplicate-detection keys with a shared "duplicate." prefix.
        */
       final static public String ANALYSIS_PARAM_DUPLICATE_MISMATCH = "duplicate.mismatch";

       final static public String ANALYSIS_PARAM_BARCODE_ERROR_CORRECTION_LEVEL = "barcode.error.correction.level";

    /**
     * Plain temp-directory key; STANDARD_PLUGIN_TEMP_DIR_KEY near the end adds a "plugin." prefix
     * to the same text.
     */
    static final public String STANDARD_TEMP_KEY = "tmp.dir";

    static final public String UNIT_TEST_NAME = "unitTest";

    /**
     * Instrument names used as fixed values, not as keys.
     */
    static final public String INSTRUMENT_GLOBAL = "global_solid";
    static final public String INSTRUMENT_DEFAULT = "default_instrument";

    static final public String USER_ADMIN_PASSWD = "password";
    static final public String USER_ADMIN_NAME = "Administrator";

    static final public String USER_SYSTEM_NAME = "System";

    static final public String USER_LAB = "lab_user";


    /**
     * These property names are capitalised camel case, not dotted like the other keys.
     */
    static final public String SOLID_PROP_CORONA_ROOT = "CoronaRoot";
    static final public String SOLID_PROP_IMAGE_ROOT = "ImageRoot";
    static final public String SOLID_PROP_REFERENCE_ROOT = "ReferenceRoot";
    static final public String SOLID_PROP_RESUTS_ROOT = "ResultsRoot";
    static final public String SOLID_PROP_DB_URL = "DBUrl";
    static final public String SOLID_INSTRUMENT_NAME = "InstrumentName";
    static final public String LIBRARY_OUTPUT_ROOT = "library.output.root";

    /**
     * Enums declared inside an interface are implicitly public and static, so they are used as
     * IModelConstants.Primer and so on.
     */
    enum Primer {
        P1,
        P2
    };

    /**
     * The constants are lower case with underscores, so name() returns text such as "analysis_job"
     * directly.
     */
    enum TableName {
        flowcell_run,
        analysis_job,
        instrument,
        job_workflow,
        task_job
    };

    /**
     * Also lower case, so name() yields "sets", "daemon" and so on.
     */
    enum Component {
        sets, daemon, instrument, primary, secondary
    };

    enum DyeChannel {
        FAM, CY3, TXR, CY5
    }

    /**
     * Seven modes; valueOf on any other text, including a lower-case spelling, throws
     * IllegalArgumentException.
     */
    enum ExportMode {
        ALL, DB_ONLY, SKIP_COLORCALLS, CSFASTA_AND_QUAL, SPCH, SPCH_CSFASTA_AND_QUAL, AUTO
    }
    /**
     * Declared without "public", yet it is still public, static and final because it is an
     * interface field.
     */
    final static String INI_FILE_KEY     = "ini.file.name";

       /**
        * Upper case with a dot, unlike the lower-case keys elsewhere.
        */
       static final public String ANALYSIS_TOPIC_NAME = "ANALYSIS.EVENT";


    static final public String ANALYSIS_STAGE_NAME = "analysis.stage.name";

    //result queue params
    final static public String MAX_WORKER_COUNT = "max.worker.count";


    /**
     * Queue and resource defaults share the "default." prefix and split into primary and secondary
     * keys.
     */
    final static public String DEFAULT_PRIMARY_QUEUE_NAME = "default.primary.queue.name";
    final static public String DEFAULT_SECONDARY_QUEUE_NAME = "default.secondary.queue.name";
    final static public String DEFAULT_SECONDARY_WALL_TIME = "default.secondary.wall.time";
    final static public String DEFAULT_SECONDARY_MEMORY_REQUEST = "default.secondary.memory.request";

    /**
     * The root dir for temp files for a plugin
     */
    final static public String STANDARD_PLUGIN_TEMP_DIR_KEY = "plugin.tmp.dir";

    /**
     * The one key built from another class: the text of GlobalConstants.LC_PRODUCT_NAME followed
     * by ".random.seed", so changing that product name changes this key.
     */
    final static public String RANDOM_SEED = GlobalConstants.LC_PRODUCT_NAME + ".random.seed";
}
