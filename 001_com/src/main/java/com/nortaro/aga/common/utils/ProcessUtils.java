package com.nortaro.aga.common.utils;

/**
 * Static helper methods for processes.
 */
public class ProcessUtils {

    private ProcessUtils() {
    } // prevent instantiation

    /**
     * Obtain the first executable from a sequence of candidates
     * 
     * @param strings
     *            A list of candidates which may be executable
     * @return the first executable or null if none found
     */
    public static String firstExecutable(String... strings) {
        Process p;
        for (String string : strings) {
            if (string != null) {
                try {
                    // A candidate counts as executable if it can be started with no arguments; the
                    // started process is killed right away.
                    p = new ProcessBuilder(string).start();
                    p.destroy();
                    return string;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
