package com.nortaro.aga.analysis.secondary.base;

/**
 * Represents a pure function called to generate numbers only.
 */
public interface Function {
    /**
     * Produce double value based on typically sequence and position.
     *
     * @param args the arguments to the function.
     *
     * @return the double generated
     */
    double eval(int... args);
}
