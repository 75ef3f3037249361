/*
 * Checks a pipeline configuration held in a Params object and offers small helpers for files,
 * directories and worker log paths. The instance checks (node count, processes per node, read
 * length) throw a RuntimeException at the first bad value. The static check*GlobalParams methods
 * instead gather one message per problem key through checkForParam and throw them all together.
 * getRunningPlugins copies each stage's run switch into static fields, which the validate* methods
 * read to return either an empty string or a newline-ended message. Those fields are shared by
 * every caller in the process, and getRunningPlugins must run before any validator if the
 * validators are to see the current params.
 */
package com.nortaro.aga.common.utils;

import com.nortaro.aga.analysis.GlobalConstants;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Holds no instance state; its instance methods read only their arguments, and the static
 * validators read only the shared run-switch fields below.
 */
public class WholeTranscriptomeUtil {

  /**
   * Each of these messages is shared by every failure path of its check, so a caller sees the same
   * text whether the value was non-numeric, out of int range or not positive.
   */
  private static final String PLEASE_SPECIFY_READ_LENGTH_AS_POSITIVE_INTEGER = "Please specify read length as positive integer.";

  private static final String PLEASE_SPECIFY_NUMNODES_AS_POSITIVE_INTEGER = "Please specify positive integer for mapping.number.of.nodes.";

  private static final String PLEASE_SPECIFY_NUMPROCNODES_AS_POSITIVE_INTEGER = "Please specify positive integer for mapping.np.per.node.";

  /**
   * Parameter keys for each stage's run switch; getRunningPlugins reads every one of them, and the
   * validators treat a stage as enabled only when its value is "1".
   */
  public static final String F5_EXON_SEQUENCE_EXTRACTOR_RUN = "wt.f5.exon.sequence.extractor.plugin.run";

  public static final String F5_EXON_MAPPING_RUN = "wt.f5.exon.mapping.plugin.run";

  public static final String F5_EXON_TO_GENOMIC_MA_RUN = "wt.f5.exon.ma.to.genomic.ma.plugin.run";

  public static final String F5_GENOMIC_MAPPING_RUN = "wt.f5.genomic.mapping.plugin.run";

  public static final String F5_FILTER_MAPPING_RUN = "wt.f5.filter.mapping.plugin.run";

  public static final String F5_MERGE_RUN = "wt.f5.ma.file.merger.into.ma.file.plugin.run";

  public static final String F3_SPLICE_JUNCTION_EXTRACTOR_RUN = "wt.f3.splice.junction.extractor.plugin.run";

  public static final String F3_JUNCTION_MAPPING_RUN = "wt.f3.junction.mapping.plugin.run";

  public static final String F3_JUNCTION_TO_GENOMIC_MA_RUN = "wt.f3.junction.ma.to.genomic.ma.plugin.run";

  public static final String F3_GENOMIC_MAPPING_RUN = "wt.f3.genomic.mapping.plugin.run";

  public static final String F3_FILTER_MAPPING_RUN = "wt.f3.filter.mapping.plugin.run";

  public static final String F3_MERGE_RUN = "wt.f3.ma.file.merger.into.ma.file.plugin.run";

  public static final String F3_RESCUE_RUN = "wt.f3.exon.table.rescue.plugin.run";

  public static final String F3_RESCUE_MERGE_RUN = "wt.f3.rescue.ma.file.merger.into.ma.file.plugin.run";

  public static final String F5_RESCUE_RUN = "wt.f5.exon.table.rescue.plugin.run";

  public static final String F5_RESCUE_MERGE_RUN = "wt.f5.rescue.ma.file.merger.into.ma.file.plugin.run";

  public static final String PAIRING_RUN = "pairing.run";

  public static final String SAM_2_WIG_RUN = "wt.sam2wig.run";

  public static final String COUNTTAG_RUN = "wt.counttag.run";

  public static final String JUNCTION_FINDER_RUN = "wt.f3.f5.junction.finder.plugin.run";

  /**
   * Run-switch snapshots, starting as empty strings so that a validator called before
   * getRunningPlugins treats every stage as off; being static, a later getRunningPlugins call
   * overwrites them for all callers.
   */
  private static String f3SpliceJunctionExtractorRun = "";

  private static String f3JunctionMappingPluginRun = "";

  private static String f3JunctionMaToGenomicMaRun = "";

  private static String f3GenomicMappingRun = "";

  private static String f3FilterMappingRun = "";

  private static String f3MergeRun = "";

  private static String f5ExonSequenceExtractorRun = "";

  private static String f5ExonMappingPluginRun = "";

  private static String f5ExonMaToGenomicMaRun = "";

  private static String f5GenomicMappingRun = "";

  private static String f5FilterMappingRun = "";

  private static String f5MergeRun = "";

  private static String f3RescueRun = "";

  private static String f3RescueMergeRun = "";

  private static String f5RescueRun = "";

  private static String f5RescueMergeRun = "";

  private static String pairingRun = "";

  private static String junctionFinderRun = "";

  private static String counttagRun = "";

  private static String sam2WigRun = "";

  /**
   * Accepts only a value that Integer.parseInt reads as an int above zero; text such as "four", a
   * value beyond int range such as 3000000000, zero and negatives all end in the same
   * RuntimeException.
   */
  public void reqPositiveNumberOfNodes(Params params) {

    String nNodes = params.getValue("", "mapping.number.of.nodes");

    try {

      int nodes = Integer.parseInt(nNodes);

      if (nodes <= 0) {
        throw new RuntimeException(PLEASE_SPECIFY_NUMNODES_AS_POSITIVE_INTEGER);
      }

    } catch (NumberFormatException e) {

      // Integer.parseInt throws NumberFormatException for null, empty or non-decimal text, so
      // those inputs also leave through this message.
      throw new RuntimeException(PLEASE_SPECIFY_NUMNODES_AS_POSITIVE_INTEGER);
    }

  }

  /**
   * Applies the same positive-int rule as reqPositiveNumberOfNodes to mapping.np.per.node, with
   * its own message.
   */
  public void reqPositiveNumberOfProcessorPerNodes(Params params) {

    String npPerNode = params.getValue("", "mapping.np.per.node");

    try {

      int numProcs = Integer.parseInt(npPerNode);

      if (numProcs <= 0) {
        throw new RuntimeException(PLEASE_SPECIFY_NUMPROCNODES_AS_POSITIVE_INTEGER);
      }

    } catch (NumberFormatException e) {

      throw new RuntimeException(PLEASE_SPECIFY_NUMPROCNODES_AS_POSITIVE_INTEGER);
    }

  }

  public void requirePositiveNumberProcessorsPerNode() {

  }

  /**
   * Rejects empty, non-numeric, non-positive and non-canonical read lengths; only the empty case
   * has its own message, and every other failure uses the shared positive-integer message.
   */
  public void requireCorrectReadLen(Params params) {

    String readLength = params.getValue("", "read.length");

    if (readLength.isEmpty()) {
      throw new RuntimeException("Argument required for read.length");
    }

    try {

      int readLen = Integer.parseInt(readLength);

      // Round-tripping through String.valueOf rejects spellings that parse but are not in plain
      // form: "075" parses to 75, which prints as "75" and so fails the equality test below, and
      // "+75" fails the same way.
      String strReadLen = String.valueOf(readLen);

      if (readLen <= 0) {
        throw new RuntimeException(PLEASE_SPECIFY_READ_LENGTH_AS_POSITIVE_INTEGER);
      } else if (!readLength.equals(strReadLen)) {
        throw new RuntimeException(PLEASE_SPECIFY_READ_LENGTH_AS_POSITIVE_INTEGER);
      }

    } catch (NumberFormatException e) {

      throw new RuntimeException(PLEASE_SPECIFY_READ_LENGTH_AS_POSITIVE_INTEGER);
    }

  }

  /**
   * Builds a JVM system-property option naming a fresh worker log file. With log dir /logs and
   * base map, it returns -Dlog.file="/logs/map.<nanoTime>.log" followed by a space, so it can be
   * appended straight onto a command line; it throws when the log directory key is unset.
   */
  String getLogFileName(Params params, String base) {

    WholeTranscriptomeUtil util = new WholeTranscriptomeUtil();

    String parentLogDir = util.getParentLogDir(params);

    return "-Dlog.file=\"" + util.getWorkerLogFileName(parentLogDir, base) + "\"" + " ";

  }

  /**
   * Returns the log directory with the platform separator appended, so a file name can be
   * concatenated directly; a null or empty value stops the caller with an exception.
   */
  String getParentLogDir(Params params) {

    if ((params.get(GlobalConstants.LOG_DIR_KEY) == null)
        || params.get(GlobalConstants.LOG_DIR_KEY).isEmpty()) {

      throw new RuntimeException("log file dir is not defined.");
    }

    String logDir = params.get(GlobalConstants.LOG_DIR_KEY);

    return logDir + File.separator;

  }

  /**
   * The System.nanoTime suffix normally gives each call a different name, so workers started one
   * after another get separate log files.
   */
  String getWorkerLogFileName(String parentLogDir, String base) {

    return String.format(parentLogDir + base + ".%s.log", Long.toString(System.nanoTime()));

  }

  /**
   * Recursively deletes baseDir/subDir through Commons IO; baseDir itself is kept, and a null
   * baseDir is rejected before any path is built.
   */
  void removeTmpDirUnderBase(String baseDir, String subDir) throws IOException {

    if (baseDir != null) {

      baseDir = baseDir + File.separator + subDir;

      FileUtils.deleteDirectory(new File(baseDir));

    } else {
      throw new IllegalArgumentException("base directory is null.");
    }
  }

  /**
   * Counts the files in inputDir that FileUtil.findFiles matches against regexp, treating a null
   * result as zero.
   */
  public int getNumFile(String inputDir, String regexp) {

    File dir = new File(inputDir);

    String[] files = FileUtil.findFiles(dir, regexp);

    return (files != null ? files.length : 0);

  }

  public void checkForInvalidReadDir(Params params) {

  }

  /**
   * Treats a missing value and an empty value alike, reporting either with the caller's message.
   */
  public static String getInfoFromParams(Params params, String searchPath, String errorMsg) {

    String retVal = params.get(searchPath);

    if (retVal != null && (!retVal.isEmpty())) {
      return retVal;
    } else {
      throw new RuntimeException(errorMsg);
    }

  }

  /**
   * mkdirs also creates any missing parent directories; an existing path is left as it is, whether
   * it is a directory or a file.
   */
  public static void createOutputDir(String path) {

    File f = new File(path);

    if (!f.exists()) {
      f.mkdirs();
    }

  }

  /**
   * Expects at most one file with the given extension in inputDir. Exactly one match is returned
   * as findFiles reports it, several matches always throw, and none (or a null listing) throws
   * errMsg when mustExist is set and otherwise returns null.
   */
  public static String getInputFileFromDirectory(String inputDir, String fileExtension,
      String errMsg, boolean mustExist) {

    // The extension gets a leading wildcard, so ".qual" becomes the pattern "*.qual".
    String regexp = String.format("*" + fileExtension);

    File dir = new File(inputDir);

    String[] files = FileUtil.findFiles(dir, regexp);

    if ((files != null) && (files.length == 1)) {

      return files[0];
    } else if ((files != null) && (files.length > 1)) {
      // More than one match is an error even when mustExist is false, because the caller could not
      // tell which file to use.
      throw new RuntimeException("There are multiple files of extension " + fileExtension
          + " in directory " + inputDir);
    } else {
      if (mustExist) {
        throw new RuntimeException(errMsg);
      } else {
        return null;
      }
    }

  }

  /**
   * Like each required-stage validator, returns an empty string when the switch equals "1" and
   * otherwise one newline-ended message, so results from several validators can be concatenated
   * and tested for emptiness.
   */
  public static String validateF3RescueMerge() {
    String msg = "";

    if (f3RescueMergeRun == null) {
      msg = msg
          + "Rescue merge is required. Enable the parameter wt.f3.rescue.ma.file.merger.into.ma.file.plugin.run.\n";
    } else {
      if (!f3RescueMergeRun.equalsIgnoreCase("1")) {
        msg = msg
            + "Rescue merge is required. Enable the parameter wt.f3.rescue.ma.file.merger.into.ma.file.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Requires the F3 rescue switch; any value other than "1", such as "true", "yes" or "0", counts
   * as off.
   */
  public static String validateF3Rescue() {
    String msg = "";

    if (f3RescueRun == null) {
      msg = msg + "Rescue is required. Enable the parameter wt.f3.exon.table.rescue.plugin.run.\n";
    } else {
      if (!f3RescueRun.equalsIgnoreCase("1")) {
        msg = msg + "Rescue is required. Enable the parameter wt.f3.exon.table.rescue.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Requires the F5 rescue-merge switch to be "1".
   */
  public static String validateF5RescueMerge() {
    String msg = "";

    if (f5RescueMergeRun == null) {
      msg = msg
          + "Rescue merge is required. Enable the parameter wt.f5.rescue.ma.file.merger.into.ma.file.plugin.run.\n";
    } else {
      if (!f5RescueMergeRun.equalsIgnoreCase("1")) {
        msg = msg
            + "Rescue merge is required. Enable the parameter wt.f5.rescue.ma.file.merger.into.ma.file.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Requires the F5 rescue switch to be "1".
   */
  public static String validateF5Rescue() {
    String msg = "";

    if (f5RescueRun == null) {
      msg = msg + "Rescue is required. Enable the parameter wt.f5.exon.table.rescue.plugin.run.\n";
    } else {
      if (!f5RescueRun.equalsIgnoreCase("1")) {
        msg = msg + "Rescue is required. Enable the parameter wt.f5.exon.table.rescue.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Requires the F5 merge switch to be "1".
   */
  public static String validateF5Merge() {
    String msg = "";

    if (f5MergeRun == null) {
      msg = msg
          + "F5 merge is required. Enable the parameter wt.f5.ma.file.merger.into.ma.file.plugin.run.\n";
    } else {
      if (!f5MergeRun.equalsIgnoreCase("1")) {
        msg = msg
            + "F5 merge is required. Enable the parameter wt.f5.ma.file.merger.into.ma.file.plugin.run.\n";
      }
    }
    return msg;
  }

  /**
   * Requires the F5 genomic mapping switch to be "1".
   */
  public static String validateF5GenomicMapping() {
    String msg = "";

    if (f5GenomicMappingRun == null) {
      msg = msg
          + "F5 genomic mapping is required. Enable the parameter wt.f5.genomic.mapping.plugin.run.\n";
    } else {
      if (!f5GenomicMappingRun.equalsIgnoreCase("1")) {
        msg = msg
            + "F5 genomic mapping is required. Enable the parameter wt.f5.genomic.mapping.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Checks prerequisites only when the exon-to-genomic step is on. It then needs both exon
   * sequence extraction and exon mapping on, and adds a message for each one that is off, so it
   * returns up to two messages. With the step off, it returns an empty string whatever the other
   * switches hold.
   */
  public static String validateF5ExonToGenomicMa() {
    String msg = "";

    if ((f5ExonMaToGenomicMaRun != null) && f5ExonMaToGenomicMaRun.equalsIgnoreCase("1")) {

      if (f5ExonSequenceExtractorRun == null) {
        msg = msg
            + "F5 exon ma to genomic ma cannot run unless f5 exon sequence extraction is run first. Run exon sequence extraction: wt.f5.exon.sequence.extractor.plugin.run.\n";
      } else {
        if (!f5ExonSequenceExtractorRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F5 exon ma to genomic ma cannot run unless f5 exon sequence extraction is run first. Run exon sequence extraction: wt.f5.exon.sequence.extractor.plugin.run.\n";
        }
      }

      if (f5ExonMappingPluginRun == null) {
        msg = msg
            + "F5 exon mapping must run before f5 exon to genomic ma. Run f5 exon mapping first: wt.f5.exon.mapping.plugin.run.\n";
      } else {
        if (!f5ExonMappingPluginRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F5 exon mapping must run before f5 exon to genomic ma. Run f5 exon mapping first: wt.f5.exon.mapping.plugin.run.\n";
        }
      }

    }

    return msg;
  }

  /**
   * Mirrors validateF5ExonToGenomicMa: when exon mapping is on, extraction must be on and the
   * exon-to-genomic step must be on too, so mapping and conversion are enabled as a pair. For
   * example, extractor 1, mapping 1 and conversion 0 give one message here and an empty string
   * from validateF5ExonToGenomicMa, which is gated on the conversion switch.
   */
  public static String validateF5ExonMapping() {
    String msg = "";

    if ((f5ExonMappingPluginRun != null) && f5ExonMappingPluginRun.equalsIgnoreCase("1")) {

      if (f5ExonSequenceExtractorRun == null) {
        msg = msg
            + "F5 exon mapping cannot run unless f5 exon sequence extraction is run first. Run f5 exon sequence extraction: wt.f5.exon.sequence.extractor.plugin.run.\n";
      } else {
        if (!f5ExonSequenceExtractorRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F5 exon mapping cannot run unless f5 exon sequence extraction is run first. Run f5 exon sequence extraction: wt.f5.exon.sequence.extractor.plugin.run.\n";
        }
      }

      if (f5ExonMaToGenomicMaRun == null) {
        msg = msg
            + "F5 exon to genomic ma must be run whenever f5 exon mapping is run. Run exon ma to genomic ma: wt.f5.exon.ma.to.genomic.ma.plugin.run.\n";
      } else {
        if (!f5ExonMaToGenomicMaRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F5 exon to genomic ma must be run whenever f5 exon mapping is run. Run exon ma to genomic ma: wt.f5.exon.ma.to.genomic.ma.plugin.run.\n";
        }
      }
    }

    return msg;
  }

  /**
   * Requires the F3 merge switch to be "1".
   */
  public static String validateF3Merge() {
    String msg = "";

    if (f3MergeRun == null) {
      msg = msg + "F3 merge is required. Enable the parameter wt.f3.ma.file.merger.into.ma.file.plugin.run.\n";
    } else {
      if (!f3MergeRun.equalsIgnoreCase("1")) {
        msg = msg + "F3 merge is required. Enable the parameter wt.f3.ma.file.merger.into.ma.file.plugin.run.\n";
      }
    }

    return msg;
  }

  /**
   * Calls equalsIgnoreCase with no null guard; the field starts empty, and getRunningPlugins
   * replaces a missing key with an empty string, so it holds a string whenever this runs.
   */
  public static String validateF3GenomicMapping() {
    String msg = "";

    if (!f3GenomicMappingRun.equalsIgnoreCase("1")) {
      msg = msg + "F3 genomic mapping is required. Enable the parameter wt.f3.genomic.mapping.plugin.run.\n";
    }

    return msg;
  }

  /**
   * Same scheme as the F5 exon-to-genomic check: when the F3 junction-to-genomic step is on,
   * splice junction extraction and junction mapping must both be on, with one message for each
   * that is not.
   */
  public static String validateF3JunctionToGenomicMa() {
    String msg = "";

    if ((f3JunctionMaToGenomicMaRun != null) && f3JunctionMaToGenomicMaRun.equalsIgnoreCase("1")) {

      if (f3SpliceJunctionExtractorRun == null) {
        msg = msg
            + "F3 junction ma to genomic ma cannot run unless f3 splice junction extraction is run first. Run splice junction extraction: wt.f3.splice.junction.extractor.plugin.run.\n";
      } else {
        if (!f3SpliceJunctionExtractorRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F3 junction ma to genomic ma cannot run unless f3 splice junction extraction is run first. Run splice junction extraction: wt.f3.splice.junction.extractor.plugin.run.\n";
        }
      }

      if (f3JunctionMappingPluginRun == null) {
        msg = msg
            + "F3 junction mapping must run before f3 junction to genomic ma. Run f3 junction mapping first: wt.f3.junction.mapping.plugin.run.\n";
      } else {
        if (!f3JunctionMappingPluginRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F3 junction mapping must run before f3 junction to genomic ma. Run f3 junction mapping first: wt.f3.junction.mapping.plugin.run.\n";
        }
      }

    }

    return msg;
  }

  /**
   * When F3 junction mapping is on, extraction and the junction-to-genomic step must both be on,
   * so junction mapping and its conversion step are enabled as a pair.
   */
  public static String validateF3JunctionMapping() {
    String msg = "";

    if ((f3JunctionMappingPluginRun != null) && f3JunctionMappingPluginRun.equalsIgnoreCase("1")) {

      if (f3SpliceJunctionExtractorRun == null) {
        msg = msg
            + "F3 junction mapping cannot run unless f3 splice junction extraction is run first. Run splice junction extraction: wt.f3.splice.junction.extractor.plugin.run.\n";
      } else {
        if (!f3SpliceJunctionExtractorRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F3 junction mapping cannot run unless f3 splice junction extraction is run first. Run splice junction extraction: wt.f3.splice.junction.extractor.plugin.run.\n";
        }
      }

      if (f3JunctionMaToGenomicMaRun == null) {
        msg = msg
            + "F3 junction to genomic ma must be run whenever f3 junction mapping is run. Run junction ma to genomic ma: wt.f3.junction.ma.to.genomic.ma.plugin.run.\n";
      } else {
        if (!f3JunctionMaToGenomicMaRun.equalsIgnoreCase("1")) {
          msg = msg
              + "F3 junction to genomic ma must be run whenever f3 junction mapping is run. Run junction ma to genomic ma: wt.f3.junction.ma.to.genomic.ma.plugin.run.\n";
        }
      }
    }

    return msg;
  }

  /**
   * Uses contentEquals, an exact comparison; for the single character "1" this gives the same
   * result as the equalsIgnoreCase used by the other validators.
   */
  public static String validateF5FilterMapping() {
    String msg = "";

    if (!f5FilterMappingRun.contentEquals("1")) {
      msg = msg + "F5 filter mapping is required. Run F5 filter mapping: wt.f5.filter.mapping.plugin.run.\n";
    }

    return msg;
  }

  /**
   * Requires the F3 filter mapping switch to be exactly "1".
   */
  public static String validateF3FilterMapping() {
    String msg = "";

    if (!f3FilterMappingRun.contentEquals("1")) {
      msg = msg + "F3 filter mapping is required. Run F3 filter mapping: wt.f3.filter.mapping.plugin.run.\n";
    }

    return msg;
  }

  /**
   * Snapshots every stage switch from params into the static fields and maps a missing key to an
   * empty string, so the validators can compare without null checks. Call it before the
   * validators, and again whenever params change, since the fields keep the last values read.
   */
  public static void getRunningPlugins(Params params) {
    f3SpliceJunctionExtractorRun = params.get(F3_SPLICE_JUNCTION_EXTRACTOR_RUN);
    if (f3SpliceJunctionExtractorRun == null) {
      f3SpliceJunctionExtractorRun = "";
    }

    f3JunctionMappingPluginRun = params.get(F3_JUNCTION_MAPPING_RUN);
    if (f3JunctionMappingPluginRun == null) {
      f3JunctionMappingPluginRun = "";
    }

    f3JunctionMaToGenomicMaRun = params.get(F3_JUNCTION_TO_GENOMIC_MA_RUN);
    if (f3JunctionMaToGenomicMaRun == null) {
      f3JunctionMaToGenomicMaRun = "";
    }

    f3GenomicMappingRun = params.get(F3_GENOMIC_MAPPING_RUN);
    if (f3GenomicMappingRun == null) {
      f3GenomicMappingRun = "";
    }

    f3FilterMappingRun = params.get(F3_FILTER_MAPPING_RUN);
    if (f3FilterMappingRun == null) {
      f3FilterMappingRun = "";
    }

    f3MergeRun = params.get(F3_MERGE_RUN);
    if (f3MergeRun == null) {
      f3MergeRun = "";
    }

    f5ExonSequenceExtractorRun = params.get(F5_EXON_SEQUENCE_EXTRACTOR_RUN);
    if (f5ExonSequenceExtractorRun == null) {
      f5ExonSequenceExtractorRun = "";
    }

    f5ExonMappingPluginRun = params.get(F5_EXON_MAPPING_RUN);
    if (f5ExonMappingPluginRun == null) {
      f5ExonMappingPluginRun = "";
    }

    f5ExonMaToGenomicMaRun = params.get(F5_EXON_TO_GENOMIC_MA_RUN);
    if (f5ExonMaToGenomicMaRun == null) {
      f5ExonMaToGenomicMaRun = "";
    }

    f5GenomicMappingRun = params.get(F5_GENOMIC_MAPPING_RUN);
    if (f5GenomicMappingRun == null) {
      f5GenomicMappingRun = "";
    }

    f5FilterMappingRun = params.get(F5_FILTER_MAPPING_RUN);
    if (f5FilterMappingRun == null) {
      f5FilterMappingRun = "";
    }

    f5MergeRun = params.get(F5_MERGE_RUN);
    if (f5MergeRun == null) {
      f5MergeRun = "";
    }

    f3RescueRun = params.get(F3_RESCUE_RUN);
    if (f3RescueRun == null) {
      f3RescueRun = "";
    }

    f3RescueMergeRun = params.get(F3_RESCUE_MERGE_RUN);
    if (f3RescueMergeRun == null) {
      f3RescueMergeRun = "";
    }

    f5RescueRun = params.get(F5_RESCUE_RUN);
    if (f5RescueRun == null) {
      f5RescueRun = "";
    }

    f5RescueMergeRun = params.get(F5_RESCUE_MERGE_RUN);
    if (f5RescueMergeRun == null) {
      f5RescueMergeRun = "";
    }

    pairingRun = params.get(PAIRING_RUN);
    if (pairingRun == null) {
      pairingRun = "";
    }

    junctionFinderRun = params.get(JUNCTION_FINDER_RUN);
    if (junctionFinderRun == null) {
      junctionFinderRun = "";
    }

    counttagRun = params.get(COUNTTAG_RUN);
    if (counttagRun == null) {
      counttagRun = "";
    }

    sam2WigRun = params.get(SAM_2_WIG_RUN);
    if (sam2WigRun == null) {
      sam2WigRun = "";
    }
  }

  /**
   * Fails fast on an unset or empty output.dir; it does not check whether the path exists or can
   * be created.
   */
  public static void checkForOutputDir(Params params) {
    String outDir = params.get("output.dir");

    if ((outDir == null) || outDir.isEmpty()) {
      throw new RuntimeException("An argument is required for the output directory: output.dir");
    }
  }

  /**
   * Same presence-only check for intermediate.dir.
   */
  public static void checkForIntermediateDir(Params params) {
    String outDir = params.get("intermediate.dir");

    if ((outDir == null) || outDir.isEmpty()) {
      throw new RuntimeException("An argument is required for the intermediate directory: intermediate.dir");
    }
  }

  /**
   * Same presence-only check for tmp.dir.
   */
  public static void checkForTempDir(Params params) {
    String outDir = params.get("tmp.dir");

    if ((outDir == null) || outDir.isEmpty()) {
      throw new RuntimeException("An argument is required for the temp directory: tmp.dir");
    }
  }

  /**
   * Gathers one message for each missing key and throws them together in one RuntimeException. For
   * the reference, filter reference, gtf and quality files it also reports a path that does not
   * exist, while the junction reference, directory and merge-output keys only need a non-empty
   * value.
   */
  public static void checkSRForGlobalParams(Params params) {
    String msg = "";
    String genomeReference = "";
    String filterReference = "";
    String junctionReference = "";
    String gtfFile = "";
    String qualFile = "";
    String readLength = "";
    String baseDir = "";
    String outputDir = "";
    String intermediateDir = "";
    String tempDir = "";
    String mergeOutDir = "";
    String mergeBamFile = "";

    genomeReference = params.get("reference.file");
    msg = msg + checkForParam(genomeReference, "An argument is required for the genome reference reference.file", true,
        "The genome reference reference.file does not exist at the location ");

    filterReference = params.get("filter.reference.file");
    msg = msg + checkForParam(filterReference, "An argument is required for the filter reference filter.reference.file",
        true, "The filter reference filter.reference.file does not exist at the location ");

    junctionReference = params.get("junction.reference.file");
    msg = msg + checkForParam(junctionReference,
        "An argument is required for the junction reference junction.reference.file", false, "");

    gtfFile = params.get("exons.gtf.file");
    msg = msg + checkForParam(gtfFile, "An argument is required for the exon gtf file exons.gtf.file", true,
        "The exon gtf file exons.gtf.file does not exist at the location ");

    qualFile = params.get("qual.file");
    msg = msg + checkForParam(qualFile, "An argument is required for the color quality file qual.file", true,
        "The color quality file qual.file does not exist at the location ");

    // The read length is handled differently from the other keys: a missing, non-numeric or
    // non-positive value throws at once from the catch below. The messages gathered for the
    // earlier keys are then not reported, and the later keys are not checked.
    readLength = params.get("read.length");
    if ((readLength == null) || readLength.isEmpty()) {
      msg = msg + "An argument is required for the read length read.length."
          + "This value must be a positive integer";
    }
    try {
      int rl = Integer.parseInt(readLength);
      if (rl <= 0) {
        throw new Exception();
      }
    } catch (Exception e) {
      throw new RuntimeException("An argument is required for the read length read.length."
          + "This value must be a positive integer");
    }

    baseDir = params.get("base.dir");
    msg = msg + checkForParam(baseDir, "An argument is required for the base directory base.dir", false, "");

    outputDir = params.get("output.dir");
    msg = msg + checkForParam(outputDir, "An argument is required for the output directory output.dir", false, "");

    intermediateDir = params.get("intermediate.dir");
    msg = msg + checkForParam(intermediateDir, "An argument is required for the intermediate directory intermediate.dir",
        false, "");

    tempDir = params.get("tmp.dir");
    msg = msg + checkForParam(tempDir, "An argument is required for the temporary directory tmp.dir", false, "");

    mergeOutDir = params.get("merge.output.directory");
    msg = msg + checkForParam(mergeOutDir,
        "An argument is required for the merge output directory merge.output.directory", false, "");

    mergeBamFile = params.get("merge.output.bam.file");
    msg = msg + checkForParam(mergeBamFile, "An argument is required for the merge output bam file merge.output.bam.file",
        false, "");

    // Comparing with the empty string ignoring case is simply an emptiness test; any gathered
    // message triggers the throw.
    if (!msg.equalsIgnoreCase("")) {
      throw new RuntimeException(msg);
    }
  }

  /**
   * Returns errMsg0 plus a newline for a null or empty value. When checkForFile is set and the
   * path does not exist, it returns errMsg1 followed by the absolute path, so a relative
   * refs/hg.fa checked from /work is reported as /work/refs/hg.fa. In every other case it returns
   * an empty string.
   */
  private static String checkForParam(String param, String errMsg0, boolean checkForFile, String errMsg1) {

    if ((param == null) || param.isEmpty()) {
      return errMsg0 + "\n";
    } else {
      if (checkForFile) {
        File f = new File(param);
        if (!f.exists()) {
          return errMsg1 + f.getAbsolutePath() + "\n";
        }
      }
    }

    return "";
  }

  /**
   * Applies the same gather-then-throw scheme to a configuration with separate f3 and f5 read sets
   * under different key names. The genome and filter references, the gtf file, and the f3 and f5
   * reads and quality files must exist on disk, while the junction and exon references,
   * directories and pairing outputs need only a value.
   */
  public static void checkPEForGlobalParams(Params params) {
    String msg = "";
    String genomeReference = "";
    String filterReference = "";
    String junctionReference = "";
    String exonReference = "";
    String gtfFile = "";
    String f3ReadsFile = "";
    String f3QualFile = "";
    String f5ReadsFile = "";
    String f5QualFile = "";
    String f3ReadLength = "";
    String f5ReadLength = "";
    String baseDir = "";
    String outputDir = "";
    String intermediateDir = "";
    String tempDir = "";
    String pairingOutDir = "";
    String pairingBamFile = "";

    genomeReference = params.get("genome.reference");
    msg = msg + checkForParam(genomeReference, "An argument is required for the genome reference genome.reference",
        true, "The genome reference genome.reference does not exist at the location ");

    filterReference = params.get("filter.reference");
    msg = msg + checkForParam(filterReference, "An argument is required for the filter reference filter.reference", true,
        "The filter reference filter.reference does not exist at the location ");

    junctionReference = params.get("wt.f3.splext.output.reference");
    msg = msg + checkForParam(junctionReference,
        "An argument is required for the junction reference wt.f3.splext.output.reference", false, "");

    exonReference = params.get("wt.f5.exseqext.output.reference");
    msg = msg + checkForParam(exonReference, "An argument is required for the exon reference wt.f5.exseqext.output.reference", false,
        "");

    gtfFile = params.get("gtf.file");
    msg = msg + checkForParam(gtfFile, "An argument is required for the exon gtf file gtf.file", true,
        "The exon gtf file gtf.file does not exist at the location ");

    f3ReadsFile = params.get("f3.reads.file");
    msg = msg + checkForParam(f3ReadsFile, "An argument is required for the f3 reads file f3.reads.file", true,
        "The f3 reads file f3.reads.file does not exist at the location ");

    f3QualFile = params.get("f3.qual.file");
    msg = msg + checkForParam(f3QualFile, "An argument is required for the f3 color quality file f3.qual.file", true,
        "The f3 color quality file f3.qual.file does not exist at the location ");

    f5ReadsFile = params.get("f5.reads.file");
    msg = msg + checkForParam(f5ReadsFile, "An argument is required for the f5 reads file f5.reads.file", true,
        "The f5 reads file f5.reads.file does not exist at the location ");

    f5QualFile = params.get("f5.qual.file");
    msg = msg + checkForParam(f5QualFile, "An argument is required for the f5 color quality file f5.qual.file", true,
        "The f5 color quality file f5.qual.file does not exist at the location ");

    // The f3 read length is checked before the f5 one, and the first bad value throws immediately
    // with only its own message, discarding any messages already gathered.
    f3ReadLength = params.get("f3.read.length");
    if ((f3ReadLength == null) || f3ReadLength.isEmpty()) {
      msg = msg + "An argument is required for the f3 read length f3.read.length."
          + "This value must be a positive integer";
    }
    try {
      int rl = Integer.parseInt(f3ReadLength);
      if (rl <= 0) {
        throw new Exception();
      }
    } catch (Exception e) {
      throw new RuntimeException("An argument is required for the f3 read length f3.read.length."
          + "This value must be a positive integer");
    }
    
    f5ReadLength = params.get("f5.read.length");
    if ((f5ReadLength == null) || f5ReadLength.isEmpty()) {
      msg = msg + "An argument is required for the f5 read length f5.read.length."
          + "This value must be a positive integer";
    }
    try {
      int rl = Integer.parseInt(f5ReadLength);
      if (rl <= 0) {
        throw new Exception();
      }
    } catch (Exception e) {
      throw new RuntimeException("An argument is required for the f5 read length f5.read.length."
          + "This value must be a positive integer");
    }

    // The directory and pairing-output keys are checked only if both read lengths passed.
    baseDir = params.get("base.dir");
    msg = msg + checkForParam(baseDir, "An argument is required for the base directory base.dir", false, "");

    outputDir = params.get("output.dir");
    msg = msg + checkForParam(outputDir, "An argument is required for the output directory output.dir", false, "");

    intermediateDir = params.get("intermediate.dir");
    msg = msg + checkForParam(intermediateDir, "An argument is required for the intermediate directory intermediate.dir",
        false, "");

    tempDir = params.get("tmp.dir");
    msg = msg + checkForParam(tempDir, "An argument is required for the temporary directory tmp.dir", false, "");

    pairingOutDir = params.get("pairing.output.directory");
    msg = msg + checkForParam(pairingOutDir,
        "An argument is required for the pairing output directory pairing.output.directory", false, "");

    pairingBamFile = params.get("pairing.output.bam.file");
    msg = msg + checkForParam(pairingBamFile,
        "An argument is required for the pairing output bam file pairing.output.bam.file", false, "");
    
    if (!msg.equalsIgnoreCase("")) {
      throw new RuntimeException(msg);
    }
  }
  
  /**
   * Throws at the first problem rather than gathering messages: either an unset or empty key, or a
   * path that does not exist, reported in its absolute form.
   */
  public static void checkSRForMergeQualFile(Params params) {
    
    String errMsg = "An argument is required for the color quality file wt.merge.qual.file";
    
    String qualFile = params.get("wt.merge.qual.file");
    
    if((qualFile == null) || qualFile.isEmpty()) {
      throw new RuntimeException(errMsg);
    } else {
      File f = new File(qualFile);
      if(!f.exists()) {
        throw new RuntimeException("The color quality file wt.merge.qual.file does not exist at the location" + f.getAbsolutePath());
      }
    }
  }
}
