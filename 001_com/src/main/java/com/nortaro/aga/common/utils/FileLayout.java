/*
 * Builds path strings and File objects for a results tree and a reference tree. The root values
 * are read once from a classpath properties resource, and subfolder names are looked up through
 * the inherited property helpers. instance() creates one shared object on first use. Tests can
 * replace it with setInstanceForTesting and clear it with resetDefault. Most getters build on one
 * another, adding run, sample, results folder, libraries, library, job folder and then a named
 * subfolder. A few methods list or probe the disk and fall back to older folder names, while the
 * plain getters only compute strings.
 */
package com.nortaro.aga.common.utils;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.common.model.lang.SolidException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The long file paths that are constructed from the properties
 */
public class FileLayout extends AbstractFileLayout {
	private static final Log LOGGER = LogFactory.getLog(FileLayout.class);
	/**
	 * Shared object returned by instance(). It is typed as the abstract layout so a test double
	 * can stand in for it.
	 */
	private static AbstractFileLayout runDir;

	/**
	 * Root of the results tree, set once in the constructor. It is "/data/results" when the
	 * resource is absent or lacks run.result.
	 */
	private String ROOT_RESULTS;
	/**
	 * Root of the reference tree, set once in the constructor. It is "/share/reference" when the
	 * resource is absent or lacks reference.
	 */
	private String ROOT_REFERENCE;
	/**
	 * Name of the environment variable or system property that getCoronaRoot reads, not the path
	 * itself. It comes from corona.root, or from GlobalConstants.SYSTEM_ROOT_NAME when that key is
	 * missing.
	 */
	private String CORONA_ROOT_KEY = null;

	/**
	 * Protected so callers go through instance(). Because the resource is read here, the roots
	 * stay fixed for the life of the object, and a changed resource is seen only after
	 * resetDefault and a fresh instance().
	 */
	protected FileLayout() {
		loadDirectoryStructure();
	}

	public static AbstractFileLayout instance() {
		// Creates the object on the first call only. Later calls return the same object, including
		// one injected by setInstanceForTesting.
		if (runDir == null) {
			runDir = new FileLayout();
		}
		return runDir;
	}

	private void loadDirectoryStructure() {
		// Replaces the inherited props with an empty set. The root values go into a separate local
		// set and are copied into the fields below.
		props = new Properties();

		Properties rootProps = new Properties();
		InputStream is = null;
		try {
			is = this.getClass().getClassLoader()
					.getResourceAsStream("rootDirectory.properties");
			// A missing resource gives a null stream rather than an exception. rootProps then
			// stays empty and every lookup below falls to its default.
			if (is != null)
				rootProps.load(is);
		} catch (IOException ex) {
			// A read failure is only logged. Construction still completes and the defaults below
			// apply.
			handleException(ex);
		} finally {
			// closeQuietly also accepts the null stream left when the resource is absent.
			IOUtils.closeQuietly(is);
		}
		ROOT_RESULTS = rootProps.getProperty("run.result", "/data/results");
		ROOT_REFERENCE = rootProps.getProperty("reference", "/share/reference");
		CORONA_ROOT_KEY = rootProps.getProperty("corona.root",
				GlobalConstants.SYSTEM_ROOT_NAME);
	}

	/**
	 * Logs at fatal level without rethrowing, so a broken resource shows up only in the log and
	 * the defaults stay in force.
	 */
	private static void handleException(IOException ex) {
		LOGGER.fatal("Could not load resource: rootDirectory.properties", ex);
	}

	@Override
	public String getResultSpaceWarningLimit() {
		return getPropertyString(SpaceContstraint.jobResultSpaceWarningLimit);
	}

	@Override
	public String getTopLevelResult() {
		return ROOT_RESULTS;
	}

	@Override
	public String getResultsRoot(String instrumentName) {
		// A null instrument name returns the results root itself; otherwise the name becomes one
		// level below it.
		return instrumentName != null ? concatPath(ROOT_RESULTS, instrumentName)
				: ROOT_RESULTS;
	}

	@Override
	public String getLibraryRoot(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries));
	}

	@Override
	public String getBarcodeStatisticsFilePath(String instrumentName,
			String runDirId, String sampleDirId, String uniqueString) {
		// The file name wraps uniqueString. For example, "abc" gives BarcodeStatistics.abc.txt
		// inside the sample's libraries folder.
		return concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries), "BarcodeStatistics."
						+ uniqueString + ".txt");
	}

	@Override
	public String getReferenceRoot() {
		return ROOT_REFERENCE;
	}

	@Override
	public String getQvLookupLoc() throws SolidException {
		// Each etc location appends a fixed "/"-joined suffix to getCoronaRoot. It therefore
		// throws SolidException in the same cases that method does.
		return getCoronaRoot() + "/etc/qv";
	}

	@Override
	public String getBarcodeKitFileLoc() throws SolidException {
		return getCoronaRoot() + "/etc/analysis/barcode";
	}

	@Override
	public String getPipelinesLoc() throws SolidException {
		return getCoronaRoot() + "/etc/plugins/pipelines";
	}

	@Override
	public String getApplicationsLoc() throws SolidException {
		return getCoronaRoot() + "/etc/plugins/applications";
	}

	@Override
	public String getPluginRootLoc() throws SolidException {
		return getCoronaRoot() + "/etc/plugins";
	}

	@Override
	public String getSchemasLoc() throws SolidException {
		return getCoronaRoot() + "/etc/schemas";
	}

	@Override
	public String getCoronaRoot() throws SolidException {
		// Without a key name there is nothing to look up, so the method fails before reading the
		// environment.
		if (CORONA_ROOT_KEY == null)
			throw new SolidException(
					"'corona.root' must be specified in rootDirectory.properties");
		// The environment variable wins over a system property of the same name. The property is
		// read only when the variable is unset; if key X is set in both, the environment value is
		// returned.
		String val = System.getenv(CORONA_ROOT_KEY);
		if (val == null) {
			val = System.getProperty(CORONA_ROOT_KEY);
			if (val == null)
				throw new SolidException("Environment variable (or system property)  '" + CORONA_ROOT_KEY + "' is not set");
		}
		return val;
	}

	@Override
	public String getReferenceGenomeLoc() {
		// The subfolder name comes from props, with the enum constant's own string as the default.
		// An absent entry therefore uses the constant's name as the folder.
		return concatPath(
				ROOT_REFERENCE,
				props.getProperty(Reference.genomes.toString(),
						Reference.genomes.toString()));
	}

	@Override
	public String getGenomeDoubleEncodeLoc() {
		// Nested under getReferenceGenomeLoc, so any override of the genomes folder name also
		// moves this location.
		return concatPath(
				getReferenceGenomeLoc(),
				props.getProperty(Genome.double_encode.toString(),
						Genome.double_encode.toString()));
	}

	@Override
	public String getReferenceAnalysisLoc() {
		return concatPath(
				ROOT_REFERENCE,
				props.getProperty(Reference.analysis.toString(),
						Reference.analysis.toString()));
	}

	@Override
	public String getRunLoc(String instrumentName, String runDirId) {
		// The results layout starts here with segments in order: results root, instrument, run.
		// Sample, results, job and stage segments are added by the getters below.
		return concatPath(ROOT_RESULTS, instrumentName, runDirId);
	}

	@Override
	public String getTasksLoc(String instrumentName, String runDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId,
				getPropertyString(Run.tasks));
	}

	@Override
	public String getStageTaskLoc(String instrumentName, String runDirId,
			String stageDirId) {
		// The stage folder sits inside the run's tasks folder, whose name is looked up through
		// Run.tasks.
		return concatPath(ROOT_RESULTS, instrumentName, runDirId,
				getPropertyString(Run.tasks), stageDirId);
	}

	@Override
	public String getSampleLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId);
	}

	@Override
	public String getSampleJobsLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.jobs));
	}

	@Override
	public String getStageJobLoc(String instrumentName, String runDirId,
			String sampleDirId, String stageDirId) {
		// The stage folder sits inside the sample's jobs folder. getAnalysisOfPrimaryLoc and
		// getRawSeqLoc build on this path.
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.jobs), stageDirId);
	}

	@Override
	public List<File> getSampleResultsAllFolders(String instrumentName,
			String runDirId, String sampleDirId) {
		String sampleLoc = getSampleLoc(instrumentName, runDirId, sampleDirId);
		// Lists subfolders of the sample folder whose names start with the Sample.results string.
		// Several results folders can be returned, and the later scans walk each of them.
		List<File> allResults = FileDirUtils.getSubFoldersStartWith(new File(sampleLoc), Sample.results
				.toString());
		return allResults;
	}

	@Override
	public String getSampleResultsLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results));
	}

	@Override
	public String getColorcallLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results),
				getPropertyString(Results.colorcalls));
	}

	@Override
	public List<File> getColorcallIntermediateFoldersForAllResults(
			String instrumentName, String runDirId, String sampleDirId) {
		List<File> allColorcalls = new ArrayList<>();
		List<File> allResults = getSampleResultsAllFolders(instrumentName,
				runDirId, sampleDirId);
		for (File resultDir : allResults) {
			// Prefers the Results.colorcalls folder. When it is absent, a "basecalls" folder is
			// tried, and the original, nonexistent File is kept if neither exists.
			File colorcallsDir = new File(resultDir, Results.colorcalls.toString());
			if (!colorcallsDir.exists()) {
				File colorcallsDir2 = new File(resultDir, "basecalls");
				if (colorcallsDir2.exists()) {
					colorcallsDir = colorcallsDir2;
				}
			}
			File[] colorcallChildren = colorcallsDir.listFiles();
			// listFiles returns null for a missing folder or a plain file, so such results folders
			// are skipped instead of failing.
			if (colorcallChildren == null)
				continue;
			for (File childDir : colorcallsDir.listFiles()) {
				// Collects only existing directories and skips the one named CACHE, which
				// getColorcallCacheLoc places among them.
				if (childDir.exists() && childDir.isDirectory()
						&& !"CACHE".equals(childDir.getName())) {
					allColorcalls.add(childDir);
				}
			}
		}
		return allColorcalls;
	}

	@Override
	public String getColorcallCacheLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(
				getColorcallLoc(instrumentName, runDirId, sampleDirId), "CACHE");
	}

	@Override
	public String getCyclePlotsLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results),
				getPropertyString(Results.cycleplots));
	}

	@Override
	public String getColorcallSummaryLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results),
				getPropertyString(Results.colorcall_summary));
	}

	@Override
	public String getTrafficLightsLoc(String instrumentName, String runDirId,
			String sampleDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results),
				getPropertyString(Results.traffic_lights));
	}

	@Override
	public String getPrimaryJobLoc(String instrumentName, String runDirId,
			String sampleDirId, String jobDirId) {
		// Rejects any ID whose length is not 17 with IllegalArgumentException. A null ID fails
		// earlier, with a NullPointerException from length().
		if (jobDirId.length() != 17)
			throw new IllegalArgumentException(
					"please use the date of the job as the ID!");
		String part1 = getSampleResultsLoc(instrumentName, runDirId, sampleDirId);
		// The folder name is the primary prefix followed by the ID, placed directly in the
		// sample's results folder.
		return concatPath(part1, getPrimaryJobPrefix() + jobDirId);
	}

	@Override
	public String getPrimaryJobLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId) {
		// Same length rule as the overload above. This variant places the job under the libraries
		// folder and then libraryName, instead of directly in the results folder.
		if (jobDirId.length() != 17)
			throw new IllegalArgumentException(
					"please use the date of the job as the ID!");
		String part1 = getSampleResultsLoc(instrumentName, runDirId, sampleDirId);
		return concatPath(part1, getPropertyString(Results.libraries),
				libraryName, getPrimaryJobPrefix() + jobDirId);
	}

	@Override
	public String getReadsLoc(String instrumentName, String runDirId,
			String sampleDirId, String jobDirId) {
		// The reads and reject getters go through getPrimaryJobLoc, so they inherit its
		// 17-character check on jobDirId.
		return concatPath(
				getPrimaryJobLoc(instrumentName, runDirId, sampleDirId,
						jobDirId), getPropertyString(Primary.reads));
	}

	@Override
	public String getReadsLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId) {
		return concatPath(
				getPrimaryJobLoc(instrumentName, runDirId, sampleDirId,
						libraryName, jobDirId), getPropertyString(Primary.reads));
	}

	@Override
	public String getReadRejectLoc(String instrumentName, String runDirId,
			String sampleDirId, String jobDirId) {
		return concatPath(
				getPrimaryJobLoc(instrumentName, runDirId, sampleDirId,
						jobDirId), getPropertyString(Primary.reject));
	}

	@Override
	public String getReadRejectLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId) {
		return concatPath(
				getPrimaryJobLoc(instrumentName, runDirId, sampleDirId,
						libraryName, jobDirId), getPropertyString(Primary.reject));
	}

	@Override
	public String getAnalysisOfPrimaryLoc(String instrumentName,
			String runDirId, String sampleDirId, String stageDirID) {
		// Unlike reads and reject, the analysis and rawseq folders hang off the stage folder under
		// Sample.jobs, and no length check applies.
		return concatPath(
				getStageJobLoc(instrumentName, runDirId, sampleDirId, stageDirID),
				getPropertyString(Primary.analysis));
	}

	@Override
	public String getRawSeqLoc(String instrumentName, String runDirId,
			String sampleDirId, String stageDirId) {
		return concatPath(
				getStageJobLoc(instrumentName, runDirId, sampleDirId, stageDirId),
				getPropertyString(Primary.rawseq));
	}

	@Override
	public String getOldSecondaryJobLoc(String instrumentName, String runDirId,
			String sampleDirId, String jobDirId, boolean isIntermediate) {
		// isIntermediate swaps in the intermediate prefix. This older layout puts the job folder
		// directly in the sample's results folder, with no libraries or library level.
		String prefixStr = getSecondaryJobPrefix();
		if (isIntermediate) {
			prefixStr = getIntermediatePrefix();
		}

		String path = concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				prefixStr + jobDirId);
		return path;
	}

	@Override
	public String getSecondaryJobLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate) {
		// Same prefix choice as getOldSecondaryJobLoc. Here the job folder goes under the
		// libraries folder and then libraryName.
		String prefixStr = getSecondaryJobPrefix();
		if (isIntermediate) {
			prefixStr = getIntermediatePrefix();
		}

		String path = concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries), libraryName, prefixStr
						+ jobDirId);
		return path;
	}

	@Override
	public String getLatestSecondaryOutputLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String primerset, String jobWorkflowDirSuffix) {
		// The folder name is built from primerset and suffix, not from a job ID, so every job with
		// the same primer set and suffix maps to one folder.
		String folderName = createOutputDirName(primerset, jobWorkflowDirSuffix);

		String path = concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries), libraryName, folderName);
		return path;
	}

	@Override
	public String getSecondaryOutputLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String primerset,
			String jobWorkflowDirSuffix) {
		// Resolution order: the location from getLatestSecondaryOutputLoc if it exists, otherwise
		// a scan of the sample's suffixed results folders. null is returned when nothing is found.
		String defLoc = getLatestSecondaryOutputLoc(instrumentName, runDirId,
				sampleDirId, libraryName, primerset, jobWorkflowDirSuffix);
		File defaultResults = new File(defLoc);
		if (defaultResults.exists()) {
			return defaultResults.getAbsolutePath();
		}

		File sampleDir = new File(getSampleLoc(instrumentName, runDirId,
				sampleDirId));
		// A missing sample folder ends the search with null rather than an exception.
		if (!sampleDir.exists()) {
			return null;
		}
		File[] resultsDirs = sampleDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Accepts only names that begin with the Sample.results string followed by a dot.
				return name.startsWith(Sample.results + ".");
			}
		});
		// listFiles returns null when the folder cannot be read, and the method then reports no
		// match.
		if (resultsDirs == null)
			return null;
		String folderName = createOutputDirName(primerset, jobWorkflowDirSuffix);
		// The first existing match wins. File.listFiles gives no order guarantee, so with several
		// matches the chosen folder can differ between systems.
		for (File resultsDir : resultsDirs) {
			String test = concatPath(sampleDir.getAbsolutePath(),
					resultsDir.getName(), getPropertyString(Results.libraries),
					libraryName, folderName);
			File tf = new File(test);
			if (tf.exists()) {
				return tf.getAbsolutePath();
			}
		}

		return null;
	}

	private String createOutputDirName(String primerset,
			String jobWorkflowDirSuffix) {
		// With the prefix property unset, primerset "F3,R3" and suffix "v2" give
		// "secondary.F3-R3.v2". Commas become dashes, a null primerset adds nothing, and both null
		// give "secondary.".
		String folderName = getSecondaryJobPrefix();
		if (primerset != null) {
			if (primerset.contains(",")) {
				folderName += primerset.replace(",", "-");
			} else {
				folderName += primerset;
			}
		}
		if (jobWorkflowDirSuffix != null) {
			folderName += "." + jobWorkflowDirSuffix;
		}
		return folderName;
	}

	@Override
	public String getSecondaryReportLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		// Each String getter in this group appends its Secondary subfolder name to
		// getSecondaryJobLoc. Each File overload appends the same name to a caller-supplied
		// analysis folder.
		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_reports));
	}
	
	@Override
	public String getSecondaryPanelsLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_panels));			
	}
	
	@Override
	public File getSecondaryPanelsLoc(File analysisFolder) {
		return new File(analysisFolder, getPropertyString(Secondary.qc_panels));			
	}
	
	@Override
	public String getSecondarySNPCallingLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.snp_calling));			
	}
	
	@Override
	public File getSecondarySNPCallingLoc(File analysisFolder) {
		return new File(analysisFolder, getPropertyString(Secondary.snp_calling));			
	}
	@Override
	public String getSecondaryBaseChangesLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.base_changes));
		
	}
	
	@Override
	public File getSecondaryBaseChangesLoc(File analysisFolder) {
		return new File(analysisFolder, getPropertyString(Secondary.base_changes));
		
	}


	@Override
	public String getSecondaryVisualLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_visual));
		
	}
	
	@Override
	public File getSecondaryVisualLoc(File analysisFolder) {
		return new File(analysisFolder, getPropertyString(Secondary.qc_visual));
		
	}

	@Override
	public String getSecondaryCoverageLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_coverage));
	}

	@Override
	public File getSecondarySubFolder(File analysisFolder,
			Secondary aSubFolder) {

		// Generic form of the File overloads: any Secondary value is turned into a subfolder of
		// the given analysis folder.
		return new File(analysisFolder, getPropertyString(aSubFolder));
	}

	@Override
	public File getSecondaryCoverageLoc(File analysisFolder) {

		return new File(analysisFolder, getPropertyString(Secondary.qc_coverage));
	}

	
	@Override
	public String getSecondaryQCMatchingLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_matching));
	}

	@Override
	public File getSecondaryQCMatchingLoc(File analysisFolder) {

		return new File(analysisFolder, getPropertyString(Secondary.qc_matching));
	}

	@Override
	public File getSecondaryPlugInLoc(File analysisFolder) {

		return new File(analysisFolder, getPropertyString(Secondary.plugin));
	}

	@Override
	public String getSecondaryQualityValuesLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_qualityValues));
	}

	@Override
	public File getSecondaryQualityValuesLoc(File analysisFolder) {

		return new File(analysisFolder, getPropertyString(Secondary.qc_qualityValues));
	}
	
	@Override
	public String getSecondaryMatchingLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {

		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.s_matching));
	}
	
	@Override
	public File getSecondaryMatchingLoc(File analysisFolder) {

		return new File(analysisFolder, getPropertyString(Secondary.s_matching));
	}	

	@Override
	public String getSecondaryColorcallErrorLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {
		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_colorcallError));
	}

	@Override
	public File getSecondaryColorcallErrorLoc(File analysisFolder) {
		File fFolder = new File(analysisFolder, getPropertyString(Secondary.qc_colorcallError));
		// When neither name exists, the File for the current name is returned even though it is
		// not on disk.
		if (!fFolder.exists()) {
			// fall back to the older "basecall" folder name
			File fFolder2 = new File(analysisFolder,"qc_basecallError");
			if (fFolder2.exists()) {
				return fFolder2;
			}
		}
		return fFolder;
	}

	@Override
	public String getSecondaryAutoCorrelationLoc(String instrumentName,
			String runDirId, String sampleDirId, String libraryName,
			String jobDirId, boolean isIntermediate) {
		return concatPath(getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate),
				getPropertyString(Secondary.qc_correlation));
	}
	@Override
	public File getPrimaryRejectLoc(File analysisFolder) {
		// Applies the Primary.reject name to a caller-supplied folder, in the same way as the
		// Secondary File overloads.
		return new File (analysisFolder,getPropertyString(Primary.reject));
	}

	@Override
	public File getSecondaryAutoCorrelationLoc(File analysisFolder) {
		return new File(analysisFolder, getPropertyString(Secondary.qc_correlation));
	}

	@Override
	public List<File> getSampleFolders(String instrumentName, String runDirId) {
		File dir = new File(getRunLoc(instrumentName, runDirId));
		// Every immediate subfolder of the run folder is returned as a sample folder, with no name
		// filter.
		return FileDirUtils.getSubFolders(dir);
	}

	@Override
	public List<File> getIntermediateFoldersForAllResults(String instrumentName,
			String runDirId, String sampleDirId, String libraryName) {
		List<File> allIntermediate = new ArrayList<>();
		List<File> allResults = getSampleResultsAllFolders(instrumentName,
				runDirId, sampleDirId);
		for (File resultDir : allResults) {
			// For each results folder, looks in the libraries folder and then libraryName for
			// subfolders carrying the intermediate prefix, and merges the hits from all results
			// folders into one list.
			File libraryFolder = new File(concatPath(resultDir.getAbsolutePath(),
					getPropertyString(Results.libraries), libraryName));
			allIntermediate.addAll(FileDirUtils.getSubFoldersStartWith(libraryFolder,
					getIntermediatePrefix()));
		}
		return allIntermediate;
	}

	@Override
	public List<File> getSecondaryJobFolders(String instrumentName,
			String runDirId, String sampleDirId, String libraryName) {
		File dir = new File(concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries), libraryName));
		// Lists subfolders that start with the secondary prefix, so intermediate folders with
		// their own prefix are not included.
		return FileDirUtils.getSubFoldersStartWith(dir, getSecondaryJobPrefix());
	}

	@Override
	public List<File> getPrimaryJobFolders(String instrumentName,
			String runDirId, String sampleDirId) {
		File dir = new File(concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId)));
		// Lists folders with the primary prefix directly in the results folder. The overload below
		// searches a library folder instead.
		return FileDirUtils.getSubFoldersStartWith(dir, getPrimaryJobPrefix());
	}

	@Override
	public List<File> getPrimaryJobFolders(String instrumentName,
			String runDirId, String sampleDirId, String libraryName) {
		File dir = new File(concatPath(
				getSampleResultsLoc(instrumentName, runDirId, sampleDirId),
				getPropertyString(Results.libraries), libraryName));
		return FileDirUtils.getSubFoldersStartWith(dir, getPrimaryJobPrefix());
	}

	@Override
	public List<File> getPrimaryJobRejectFoldersForAllResults(
			String instrumentName, String runDirId, String sampleDirId) {
		List<File> allRejects = new ArrayList<>();
		List<File> allResults = getSampleResultsAllFolders(instrumentName,
				runDirId, sampleDirId);
		for (File resultsDir : allResults) {
			List<File> allPrimary = FileDirUtils.getSubFoldersStartWith(resultsDir,
					getPrimaryJobPrefix());
			for (File primaryDir : allPrimary) {
				// Reject Files are built from each primary job folder without checking that they
				// exist, using the enum's own string rather than getPropertyString.
				allRejects
						.add(new File(primaryDir, Primary.reject.toString()));
			}
		}
		return allRejects;
	}

	@Override
	public List<File> getJobRejectFoldersForAllLibraries(String instrumentName,
			String runDirId, String sampleDirId) {
		List<File> allRejects = new ArrayList<>();
		List<File> allResults = getSampleResultsAllFolders(instrumentName,
				runDirId, sampleDirId);
		for (File resultsDir : allResults) {
			File libraries = new File(resultsDir, Results.libraries.toString());
			// A results folder without a readable libraries folder is skipped. Each entry in it,
			// file or folder, is then searched for folders with the primary prefix.
			File[] libs = libraries.listFiles();
			if (libs == null)
				continue;
			for (File lib : libs) {
				List<File> allPrimary = FileDirUtils.getSubFoldersStartWith(lib,
						getPrimaryJobPrefix());
				for (File primaryDir : allPrimary) {
					allRejects.add(new File(primaryDir, Primary.reject.toString()));
				}
			}
		}
		return allRejects;
	}

	@Override
	public String getIntermediatePrefix() {
		// These prefixes are used both to name job folders and to filter folder listings, so an
		// override changes both building and scanning.
		return props.getProperty(Prefix.intermediate_pf.toString(),
				"intermediate.");
	}

	@Override
	public String getPrimaryJobPrefix() {
		return props.getProperty(Prefix.primary_pf.toString(), "primary.");
	}

	@Override
	public String getSecondaryJobPrefix() {
		return props.getProperty(Prefix.secondary_pf.toString(),
				"secondary.");
	}

	@Override
	public String getQcReportLoc(String instrumentName, String runDirId) {
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, "qcreport");
	}

	@Override
	public String getQcReportLoc(String instrumentName, String runDirId,
			String sampleName) {
		// The last segment joins run and sample with an underscore. For example, run "R1" and
		// sample "S2" give R1_S2 under the run's qcreport folder.
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, "qcreport",
				runDirId + "_" + sampleName);
	}

	@Override
	public String getRunSummaryLoc(String instrumentName, String runDirId) {
		// The run.summary lookup has no default here, unlike the other props lookups.
		return concatPath(getRunLoc(instrumentName, runDirId),
				props.getProperty("run.summary"));
	}

	@Override
	public File getSampleDir(String instrumentName, String runDirId,
			String sampleDirId, Sample eSample) {
		String path = getSampleLoc(instrumentName, runDirId, sampleDirId);
		// A null eSample returns the sample folder itself.
		if (eSample != null) {
			path = concatPath(path, getPropertyString(eSample));
		}
		return new File(path);
	}

	@Override
	public File getSecondaryDir(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate, Secondary eSecondary) {
		String path = getSecondaryJobLoc(instrumentName, runDirId, sampleDirId,
				libraryName, jobDirId, isIntermediate);
		// A null eSecondary returns the secondary job folder itself.
		if (eSecondary != null) {
			path = concatPath(path, getPropertyString(eSecondary));
		}
		return new File(path);
	}

	@Override
	public String getQVFilterdLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate, Secondary eSecondary) {
		File secondaryDir = getSecondaryDir(instrumentName, runDirId,
				sampleDirId, libraryName, jobDirId, isIntermediate, eSecondary);
		// getAbsolutePath resolves a relative path against the working directory. With a relative
		// results root, this getter returns an absolute path while the String getters do not.
		return new File(secondaryDir, getPropertyString(Secondary.qvfiltered))
				.getAbsolutePath();
	}

	@Override
	public String getQVFailLoc(String instrumentName, String runDirId,
			String sampleDirId, String libraryName, String jobDirId,
			boolean isIntermediate, Secondary eSecondary) {
		File secondaryDir = getSecondaryDir(instrumentName, runDirId,
				sampleDirId, libraryName, jobDirId, isIntermediate, eSecondary);
		return new File(secondaryDir, getPropertyString(Secondary.qvfail))
				.getAbsolutePath();
	}

	@Override
	public String getOldColorcallSummaryLoc(String instrumentName,
			String runDirId, String sampleDirId) {
		// Uses the fixed name basecall_summary instead of the Results.colorcall_summary lookup.
		return concatPath(ROOT_RESULTS, instrumentName, runDirId, sampleDirId,
				getPropertyString(Sample.results), "basecall_summary");

	}

	public static void setInstanceForTesting(AbstractFileLayout fakeFileLayout) {
		// The injected layout is returned by every instance() call until resetDefault.
		runDir = fakeFileLayout;
	}

	public static void resetDefault() {
		// The next instance() call then builds a new FileLayout and rereads the resource.
		runDir = null;
	}
}
