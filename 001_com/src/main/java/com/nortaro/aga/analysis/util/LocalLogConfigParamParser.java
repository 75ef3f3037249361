package com.nortaro.aga.analysis.util;

import com.nortaro.aga.common.utils.Params;

import java.io.File;

/**
 * This class parses local log config param for JavaCommand.
 */
public class LocalLogConfigParamParser {
    public static final String LOGGER_CONFIG = "LocalLoggerConfig";
    public static final String USE_NO_LOGGER = "null";
    public static final String USE_SIMPLE_NAME = "useSimpleName";
    public static final String DEFAULT_PATTERN = "%d{ABSOLUTE} %5p %c{1}:%L - %m%n";

    /**
     * If there is no logger config, default it to "useSimpleName", which will use class simple name
     * to be log file name. For example, for class com.mycompany.myLogClass, it will use myLogClass as log file prefix.
     */
    static final String[] DEFAULT_CONFIG = { USE_SIMPLE_NAME, "INFO", DEFAULT_PATTERN };

    private String[] config;
    private String firstWord;
    private int splitLevel; // 0 if no split, 1 one split, 2 if two split

    private String logFileSuffix;

    public static final String SPLIT_LEVEL = "pipeline.split.count";

    public LocalLogConfigParamParser(Params params) {
        // LocalLoggerConfig is a comma-separated list "fileName,level,pattern"; items that are
        // missing fall back to the defaults.
        config = params.getValues(DEFAULT_CONFIG, LOGGER_CONFIG, ",");
        firstWord = config.length > 0 ? config[0] : USE_SIMPLE_NAME;
        logFileSuffix = params.getValue("temp", "log.file.suffix");
        splitLevel = params.getValue(0, SPLIT_LEVEL);
    }

    public String getPattern() {
        return config.length > 2 ? config[2] : DEFAULT_PATTERN;
    }

    public boolean useNoLogger() {
        return USE_NO_LOGGER.equals(firstWord);
    }

    /**
     * Builds the log file path from the working dir, the split level
     * and the log file suffix.
     */
    public File getLogFileName(String workingDir, Class<?> klass) {
        File runDir = new File(workingDir);
        String suffix = runDir.getName();
        String parentDir = runDir.getPath();
        String format = "%s.%s.%s";
        // An explicit log.file.suffix wins. Otherwise the split level takes one or two directory
        // names as the suffix, for example dir a/b/c at level 2 gives a/prog.b.c.log.
        if (!logFileSuffix.equals("temp")) {
           suffix = logFileSuffix;
        } else if (splitLevel > 0) {
            parentDir = runDir.getParent();
            if (splitLevel == 2) {
                File file = new File(parentDir);
                suffix = String.format("%s.%s", file.getName(), suffix);
                parentDir = file.getParent();
            }
        } else {
            // With no split and no suffix, the log file sits inside workingDir, for example
            // workingDir/prog.log.
            suffix = "";
            format = "%s%s.%s";
        }

        // Any first word other than useSimpleName is used as the file name as given.
        String fileName = firstWord;
        if (USE_SIMPLE_NAME.equals(fileName)) {
            fileName = klass.getSimpleName();
        }

        return new File(parentDir, String.format(format, fileName, suffix, "log"));
    }

    public String getLevel() {
        return config.length > 1 ? config[1] : "INFO";
    }
}
