package com.nortaro.aga.analysis.util;

/**
 * A command that is set up from its arguments and then run.
 */
public interface IJavaCommandProcess extends Runnable {
    /**
     * Loads/initializes input files, intermediate files and variables
     * needed before calling the run() method.
     */
    public void setupCommand(String[] args);
}
