/*
 * Holds, as public static final String fields, the literal key text used to look up settings; the
 * class has no state and no methods. A field's name can change freely, but editing a string
 * changes which configuration entry is matched, and most keys are the field name lower-cased with
 * underscores turned into dots.
 */
package com.nortaro.aga.analysis.secondary.modules;

/**
 * There are a large number of keys to recognized in the .ini and .params files.
 * 
 */
public class MapSchemeConstants {
    /* There are some constants for the mapping project which are meant to be basic
     * in nature.
     */
    public static final String PIPELINE_CLEANUP_MIDDLE_FILES = "pipeline.cleanup.middle.files";
    /**
     * Unlike the keys that follow, this one has no "mapping." prefix, so it is looked up under the
     * bare "scratch.dir".
     */
    public static final String MAPPING_SCRATCH_DIR = "scratch.dir"; // session global scratch dir
    
    // classic vs. MPI specific options
    public static final String MAPPING_RUN_CLASSIC = "mapping.run.classic";
    /**
     * The classic anchor-length and mismatch keys are distinct from MAPPING_ANCHOR_LENGTH and
     * MAPPING_MISMATCH_ALLOWED further down, so setting one key does not set the other.
     */
    public static final String MAPPING_CLASSIC_ANCHOR_LENGTH = "mapping.classic.anchor.length";
    public static final String MAPPING_CLASSIC_MISMATCH = "mapping.classic.mismatch";

    /**
     * Every key in this block follows the pattern "mapping." plus the rest of the field name in
     * lower case with dots, for example MAPPING_NP_PER_NODE becomes "mapping.np.per.node".
     */
    public static final String MAPPING_DELETE_MA_FILE = "mapping.delete.ma.file";
    public static final String MAPPING_MIN_READS = "mapping.min.reads";
    public static final String MAPPING_WRITE_SEQUENCE = "mapping.write.sequence";
    public static final String MAPPING_RUN_MULTITHREAD = "mapping.run.multithread";
    public static final String MAPPING_NUMBER_OF_NODES = "mapping.number.of.nodes";
    public static final String MAPPING_NP_PER_NODE = "mapping.np.per.node";
    public static final String MAPPING_MEMORY_SIZE = "mapping.memory.size";
    public static final String MAPPING_SCHEMA_FILE = "mapping.schema.file";
    public static final String MAPPING_MISMATCH_PENALTY = "mapping.mismatch.penalty"; // is cost (-sign for a penalty, +sign for reward)
    public static final String MAPPING_OUTPUT_DIR = "mapping.output.dir";
    public static final String MAPPING_TAGFILES = "mapping.tagfiles";
    public static final String MAPPING_TAGFILES_DIR = "mapping.tagfiles.dir";
    public static final String MAPPING_REPETITIVE_DIR = "mapping.repetitive.dir";
    
    public static final String MAPPING_REFERENCE_SPLIT_OVERLAP = "mapping.reference.split.overlap";
    /**
     * A bare key with no prefix, so any entry named exactly "reference" matches it.
     */
    public static final String REFERENCE = "reference";

    
    /** the number of characters from which to start the anchor sub-sequence for Mapping mapping */
    public static final String MAPPING_ANCHOR_START = "mapping.anchor.start";

    // length of the anchor sub-sequence
    public static final String MAPPING_ANCHOR_LENGTH = "mapping.anchor.length";

    public static final String MAPPING_VALID_ADJACENT = "mapping.valid.adjacent";
    public static final String MAPPING_MISMATCH_ALLOWED = "mapping.mismatch.allowed";

    /**
     * The lower and upper hit limits are two independent keys; nothing here orders or checks their
     * values against each other.
     */
    public static final String MAPPING_HITS_LOWER_LIMIT = "mapping.hits.lower.limit";
    public static final String MAPPING_HITS_UPPER_LIMIT = "mapping.hits.upper.limit";
    
    // where to write the unmapped reads
    public static final String MAPPING_SCHEME_UNMAPPED = "mapping.scheme.unmapped";
    
    // where to write the repetitive reads
    public static final String MAPPING_SCHEME_REPETITIVE = "mapping.scheme.repetitive";
    
    /**
     * The junction, filter and exon keys below, like the genomic ones further down, each pair an
     * ".unmapped" key with a ".repetitive" key, mirroring MAPPING_SCHEME_UNMAPPED and
     * MAPPING_SCHEME_REPETITIVE under a different prefix.
     */
    public static final String MAPPING_SCHEME_COMBINABLE = "mapping.scheme.combinable";
    public static final String JUNCTION_MAPPING_SCHEME_UNMAPPED = "junction.mapping.scheme.unmapped";
    public static final String JUNCTION_MAPPING_SCHEME_REPETITIVE = "junction.mapping.scheme.repetitive";
    public static final String FILTER_MAPPING_SCHEME_UNMAPPED = "filter.mapping.scheme.unmapped";
    public static final String FILTER_MAPPING_SCHEME_REPETITIVE = "filter.mapping.scheme.repetitive";
    public static final String EXON_MAPPING_SCHEME_UNMAPPED = "exon.mapping.scheme.unmapped";
    public static final String EXON_MAPPING_SCHEME_REPETITIVE = "exon.mapping.scheme.repetitive";
    
    /**
     * Here the field name does not predict the key: configuration files must use
     * "mapping.experimental.options", not "additional".
     */
    public static final String MAPPING_ADDITIONAL_OPTIONS = "mapping.experimental.options";
    public static final String MAPPING_SCHEME_INDEX = "mapping.scheme.index";
    public static final String MAPPING_SCHEME_ITERATION_COUNT = "mapping.scheme.iteration.count";
    public static final String MAPPING_SUBTRACT_COUNT = "mapping.subtract.count";
    public static final String MAPPING_ALL_READS_SUBTRACTED = "mapping.all.reads.subtracted";


    public static final String GENOMIC_MAPPING_SCHEME_UNMAPPED = "genomic.mapping.scheme.unmapped";
    public static final String GENOMIC_MAPPING_SCHEME_REPETITIVE = "genomic.mapping.scheme.repetitive";
    /**
     * These keys use a "wt." prefix with "f3" or "f5" in the text, so they do not follow the
     * field-name pattern.
     */
    public static final String F3_GENOMIC_MAPPING_REFERENCE = "wt.f3.genome.reference";
    /**
     * The field name says input directory while the key text ends in ".output.dir";
     * F5_EXON_MAPPING_INPUT_DIR is built the same way.
     */
    public static final String F3_JUNCTION_MAPPING_INPUT_DIR = "wt.f3.splext.output.dir";
    public static final String F5_FILTER_MAPPING_REFERENCE = "wt.f5.filter.reference";
    public static final String F5_GENOMIC_MAPPING_REFERENCE = "wt.f5.genome.reference";
    public static final String F5_EXON_MAPPING_INPUT_DIR = "wt.f5.exseqext.output.dir";
    public static final String F3_FILTER_MAPPING_REFERENCE = "wt.f3.filter.reference";
    
}
