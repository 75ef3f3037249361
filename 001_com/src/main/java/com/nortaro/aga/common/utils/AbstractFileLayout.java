/*
 * Declares the path-resolving contract for a hierarchy of results, run, sample, library and job
 * folders, leaves every location getter abstract, and supplies the helpers subclasses build on.
 * Property keys are enum constant names, so getPropertyString turns a constant into its configured
 * folder name, or into the constant's own name when the key is absent. concatPath joins path parts
 * through FileDirUtils, with the separator style taken from a flag that
 * setAlwaysUseUnixFileSeparators sets. props must hold a Properties object before any
 * getPropertyString call.
 */
package com.nortaro.aga.common.utils;

import com.nortaro.aga.common.model.lang.SolidException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This is a class used to resolve file names from various inputs.
 *
 */
public abstract class AbstractFileLayout
{
    /**
     * Maps enum constant names, and indexed keys such as jobResultSpaceWarningLimit.1, to
     * configured strings. Nothing in this class assigns it, and every getPropertyString call
     * throws NullPointerException while it is null.
     */
    protected Properties props;

    public static final String K_FILE_RUN_SUMMARY = "run.summary";
    public static final List<File> EMPTY_FILE_LIST = new ArrayList<File>();
    /**
     * False by default, so concatPath passes false to FileDirUtils.concatPath until
     * setAlwaysUseUnixFileSeparators changes it; the flag then applies to every later call on this
     * instance.
     */
    private boolean alwaysUseUnixFileSeps = false;

    //  Each location enum is defined with the fixed name (not the translated name)
    // The fixed name is used for accessing the strings in the Properties file.
    public enum Prefix               { primary_pf, secondary_pf, intermediate_pf }
    /**
     * Unlike Run, Sample, Primary, Secondary, Results and SpaceContstraint, this enum, Genome and
     * Prefix have no getPropertyString overload in this class.
     */
    public enum Reference            { genomes, analysis }
    public enum Genome               { double_encode }
    public enum Sample               { jobs, results }
    /**
     * A plain constant, not looked up in props, so this folder name stays fixed whatever the
     * properties hold.
     */
    public final static String COLORCALLS_CACHE = "CACHE"; // used under the Colorcall dir for Error Analysis cache of files
    public enum Results              { colorcalls, colorcall_summary, cycleplots, traffic_lights, libraries }
    public enum Primary              { analysis, rawseq, reads, reject }
    /**
     * Its constants serve as keys for getPropertyString(Secondary) and as the loc argument of
     * getSecondarySubFolder and getSecondaryDir; the last parameters of getQVFilterdLoc and
     * getQVFailLoc also take this type.
     */
    public enum Secondary            { qvfiltered, qvfail, s_matching, s_counts, s_consensus, qc_summary, qc_correlation, qc_coverage,
        qc_ecoBias, qc_sequenceError, qc_colorcallError, qc_reports, qc_visual, base_changes, qc_panels,
        qc_qualityValues, snp_calling, qc_mates, qc_matching, plugin, s_mapping, pairing, maToGff3, matesToGff3 }
    public enum Run                  { scan_heatmap, thumbnail_dir, tasks, imaging_heatmap }
    /**
     * Its single constant, jobResultSpaceWarningLimit, supplies the key for both SpaceContstraint
     * overloads of getPropertyString.
     */
    public enum SpaceContstraint     { jobResultSpaceWarningLimit }

    /**
     * Returned as a String, the same type getPropertyString(SpaceContstraint) yields, with 10% as
     * that lookup's fallback.
     */
    public abstract String getResultSpaceWarningLimit();

    // Get the toplevel folder where the runs are stored.
    public abstract String getTopLevelResult();
    /**
     * The results-tree getters below take resultsName first and narrow step by step with runName,
     * sampleName, libName and stage or job names, always in that order, each returning the
     * location as a String.
     */
    public abstract String getResultsRoot( String resultsName );

    // Get the location for the folders in the library.
    public abstract String getLibraryRoot( String resultsName, String runName, String libraryName );

    // Get the location of the references folder.
    public abstract String getReferenceRoot();

    /**
     * These seven getters, down to getSchemasLoc, are the only methods here that declare
     * SolidException, so callers must catch it or pass it on.
     */
    public abstract String getQvLookupLoc() throws SolidException ;
    public abstract String getBarcodeKitFileLoc() throws SolidException ;

	public abstract String getCoronaRoot() throws SolidException;
	public abstract String getPipelinesLoc() throws SolidException;
    public abstract String getApplicationsLoc() throws SolidException;
    public abstract String getPluginRootLoc( ) throws SolidException;
	public abstract String getSchemasLoc() throws SolidException;

    // Generate the path to the genomes folder

    public abstract String getReferenceGenomeLoc();
    public abstract String getGenomeDoubleEncodeLoc();

    // generate the path to the analysis folder for the references
    public abstract String getReferenceAnalysisLoc();

    /**
     * Run-level getters take only the results and run names; getStageTaskLoc adds a stage name and
     * getSampleLoc a sample name, the start of the sample level below.
     */
    public abstract String getRunLoc( String resultsName, String runName );
    public abstract String getTasksLoc( String resultsName, String runName );
    public abstract String getStageTaskLoc( String resultsName, String runName, String seqStageName );
    public abstract String getSampleLoc( String resultsName, String runName, String sampleName );


    // 2 main sub categories under the sample level layout.
    public abstract String getSampleJobsLoc( String resultsName, String runName, String sampleName );
    /**
     * The stage job sits one name deeper than getSampleJobsLoc, taking the same three names plus
     * stageJobName.
     */
    public abstract String getStageJobLoc( String resultsName, String runName, String sampleName, String stageJobName );
    /**
     * Returns File lists rather than one path string, like the other List<File> getters further
     * down.
     */
    public abstract List<File> getSampleResultsAllFolders(String resultsName, String runName, String sampleName);
    public abstract String getSampleResultsLoc( String resultsName, String runName, String sampleName );
    public abstract String getColorcallLoc( String resultsName, String runName, String sampleName );
    public abstract List<File> getColorcallIntermediateFoldersForAllResults( String resultsName, String runName,
                                                                             String sampleName);

    // the folder within Colorcalls to store files associated with caching files used for Error Analysis
    public abstract String getColorcallCacheLoc( String resultsName, String runName, String sampleName );

    /**
     * These three take the same names as getColorcallLoc; their folder names correspond to the
     * cycleplots, colorcall_summary and traffic_lights constants of Results.
     */
    public abstract String getCyclePlotsLoc( String resultsName, String runName, String sampleName );
    public abstract String getColorcallSummaryLoc( String resultsName, String runName, String sampleName );
    public abstract String getTrafficLightsLoc( String resultsName, String runName, String sampleName );

    // under the stageJob (the folder directly under the job folder
    public abstract String getPrimaryJobLoc( String resultsName, String runName, String sampleName, String libName );
    /**
     * getPrimaryJobLoc, getReadsLoc and getReadRejectLoc each come in a four-name form and a form
     * that adds seqStageName, so callers with no stage name use the shorter overload.
     */
    public abstract String getPrimaryJobLoc( String resultsName, String runName, String sampleName, String libName, String seqStageName );
    public abstract String getReadsLoc( String resultsName, String runName, String sampleName, String libName );
    public abstract String getReadsLoc( String resultsName, String runName, String sampleName, String libName, String seqStageName );

    public abstract String getReadRejectLoc( String resultsName, String runName, String sampleName, String libName );
    public abstract String getReadRejectLoc( String resultsName, String runName, String sampleName, String libName, String seqStageName );
    public abstract String getAnalysisOfPrimaryLoc(String resultsName, String runName, String sampleName, String libName);
    public abstract String getRawSeqLoc( String resultsName, String runName, String sampleName, String libName );

    /**
     * Takes the boolean balk, which most String-returning secondary getters below also take.
     */
    public abstract String getOldSecondaryJobLoc( String resultsName, String runName, String sampleName,
                                                  String libName, boolean balk );

    public abstract String getSecondaryJobLoc( String resultsName, String runName, String sampleName, String jobName,
                                               String blockName, boolean balk );

    /**
     * Both output getters take the same parameters, with jobints and without balk, and differ only
     * in name.
     */
    public abstract String getLatestSecondaryOutputLoc( String resultsName, String runName, String sampleName, String libName,
                                                        String seqStageName, String jobints );
    public abstract String getSecondaryOutputLoc( String resultsName, String runName, String sampleName, String libName,
                                                  String seqStageName, String jobints );

    /**
     * Report, panels, coverage and QC-matching getters take jobints where the SNP, base-change,
     * visual, quality-value, matching and colorcall-error getters take seqStageName.
     */
    public abstract String getSecondaryReportLoc( String resultsName, String runName, String sampleName,
                                                  String libName, String jobints, boolean balk );

    public abstract String getSecondaryPanelsLoc( String resultsName, String runName, String sampleName,
                                                  String libName, String jobints, boolean balk );

    /**
     * Each named secondary location also has an overload that takes a job folder File and returns
     * a File, for callers that already hold the job folder instead of its name parts.
     */
    public abstract File getSecondaryPanelsLoc( File jobLoc );

    public abstract String getSecondarySNPCallingLoc( String resultsName, String runName, String sampleName,
                                                      String libName, String seqStageName, boolean balk );

    public abstract File getSecondarySNPCallingLoc( File jobLoc );

    public abstract String getSecondaryBaseChangesLoc( String resultsName, String runName, String sampleName,
                                                       String libName, String seqStageName, boolean balk );

    public abstract File getSecondaryBaseChangesLoc( File jobLoc );


    public abstract String getSecondaryVisualLoc( String resultsName, String runName, String sampleName,
                                                  String libName, String seqStageName, boolean balk );

    public abstract File getSecondaryVisualLoc( File jobLoc );

    public abstract String getSecondaryCoverageLoc( String resultsName, String runName, String sampleName,
                                                    String libName, String jobints, boolean balk );

    public abstract File getSecondaryCoverageLoc( File jobLoc );

    public abstract String getSecondaryQCMatchingLoc( String resultsName, String runName, String sampleName,
                                                      String libName, String jobints, boolean balk );

    public abstract File getSecondaryQCMatchingLoc( File jobLoc );
    public abstract File getSecondaryPlugInLoc( File jobLoc );

    /**
     * A general form of the File overloads: the Secondary constant passed as loc chooses the
     * subfolder under the given job folder.
     */
    public abstract File getSecondarySubFolder( File jobLoc, Secondary loc );

    public abstract String getSecondaryQualityValuesLoc( String resultsName, String runName, String sampleName,
                                                         String libName, String seqStageName, boolean balk );

    public abstract File getSecondaryQualityValuesLoc( File jobLoc );

    public abstract String getSecondaryMatchingLoc( String resultsName, String runName, String sampleName,
                                                    String libName, String seqStageName, boolean balk );

    public abstract File getSecondaryMatchingLoc( File jobLoc );

    public abstract String getSecondaryColorcallErrorLoc( String resultsName, String runName, String sampleName,
                                                          String libName, String seqStageName, boolean balk );

    public abstract File getSecondaryColorcallErrorLoc( File jobLoc );
    /**
     * The String form takes seqStageName and balk; its File counterpart is declared two lines
     * below.
     */
    public abstract String getSecondaryAutoCorrelationLoc( String resultsName, String runName, String sampleName, String libName, String seqStageName, boolean balk );

    /**
     * A File-based getter for the primary side, next to the secondary File overloads; the Primary
     * enum has a reject constant.
     */
    public abstract File getPrimaryRejectLoc( File jobLoc );
    public abstract File getSecondaryAutoCorrelationLoc( File jobLoc );

    // Get the various lists of File objects living under certain parts of the expected tree
    public abstract List<File> getSampleFolders( String resultsName, String runName);

    /**
     * Folder-list getters over the expected tree, each returning File objects for a given results,
     * run and sample scope, optionally narrowed by libName.
     */
    public abstract List<File> getIntermediateFoldersForAllResults( String resultsName, String runName,
                                                                    String sampleName, String libName);
    public abstract List<File> getSecondaryJobFolders( String resultsName, String runName, String sampleName,
                                                       String libName );
    public abstract List<File> getPrimaryJobFolders( String resultsName, String runName, String sampleName );
    public abstract List<File> getPrimaryJobFolders( String resultsName, String runName, String sampleName,
                                                     String libName );
    public abstract List<File> getPrimaryJobRejectFoldersForAllResults( String resultsName, String runName,
                                                                        String sampleName );
    public abstract List<File> getJobRejectFoldersForAllLibraries(String resultsName, String runName,
                                                                  String sampleName);

    // provide a nicely formatted prefix name for intermediate jobs under stage jobs
    public abstract String getIntermediatePrefix();
    /**
     * Prefix getters take no arguments and return a single formatted string, one for intermediate,
     * primary and secondary jobs.
     */
    public abstract String getPrimaryJobPrefix();
    public abstract String getSecondaryJobPrefix();

	/**
	 * Run-level form; the overload below narrows the QC report location to one sample.
	 */
	public abstract String getQcReportLoc( String resultsName, String runName );
	public abstract String getQcReportLoc( String resultsName, String runName, String sampleName );
	public abstract String getRunSummaryLoc( String resultsName, String runName );

    /**
     * type is one of the two Sample constants, jobs or results, and chooses which of the two
     * sample subfolders is returned.
     */
    public abstract File getSampleDir( String resultsName, String runName, String sampleName, Sample type );

    /**
     * The File-returning counterpart of the named secondary getters, with the subfolder chosen by
     * the Secondary constant loc.
     */
    public abstract File getSecondaryDir( String resultsName, String runName, String sampleName,
                                          String libName, String seqStageName, boolean balk, Secondary loc );

    /**
     * The String form of the QV-filtered location takes blockName in place of the stage name, plus
     * a Secondary constant as its last parameter.
     */
    public abstract String getQVFilterdLoc( String resultsName, String runName, String sampleName, String libName,
                                            String blockName, boolean balk, Secondary qvfiltered );

    public abstract String getQVFailLoc( String resultsName, String runName, String sampleName, String libName,
                                         String stageName, boolean balk, Secondary qvfail );

	/**
	 * All subclass path building that goes through this helper shares the same separator flag, so
	 * switching it changes the style of every later path together.
	 */
	protected String concatPath( String... args )
	{
		return FileDirUtils.concatPath( alwaysUseUnixFileSeps, args );
	}

	// methods to get string value from a Enum value.
	protected String getPropertyString( Run run ) 
	{ 
		// Falls back to the constant's own name, so with no thumbnail_dir key Run.thumbnail_dir
		// yields thumbnail_dir; the Sample, Primary, Secondary and Results overloads below keep
		// the same rule.
		return props.getProperty( run.toString(), run.toString() );
	}

	protected String getPropertyString( Sample sample ) 
	{ 
		return props.getProperty( sample.toString(), sample.toString() );
	}

	// methods to get string value from a Enum value.
	protected String getPropertyString( Primary primary ) 
	{ 
		return props.getProperty( primary.toString(), primary.toString() );
	}

    protected String getPropertyString( Secondary secondary )
    {
        return props.getProperty( secondary.toString(), secondary.toString() );
    }

    protected String getPropertyString( Results result )
    {
        return props.getProperty( result.toString(), result.toString() );
    }

    /**
     * The fallback here is the fixed value 10% rather than the constant name, so
     * jobResultSpaceWarningLimit with no key set gives 10%.
     */
    protected String getPropertyString( SpaceContstraint sc )
    {
        return props.getProperty( sc.toString(), "10%");
    }

    /**
     * The key is the name, a dot and the index, with no default: i of 2 reads
     * jobResultSpaceWarningLimit.2, and an absent key returns null, which callers must handle.
     */
    protected String getPropertyString( SpaceContstraint sc, int i )
    {
        return props.getProperty( sc.toString() + "." + i );
    }

	/**
	 * Only concatPath calls made after this one see the new value; strings that were built earlier
	 * keep their separators.
	 */
	public void setAlwaysUseUnixFileSeparators( boolean alwaysUseUnixFileSeps )
	{
		this.alwaysUseUnixFileSeps = alwaysUseUnixFileSeps;
	}

    /**
     * Takes the same three names as getColorcallSummaryLoc.
     */
    public abstract String getOldColorcallSummaryLoc( String resultsName, String runName, String sampleName );

    public abstract String getBarcodeStatisticsFilePath(String resultsName, String runName, String sampleName,
                                                        String libName);
}
