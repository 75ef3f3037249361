/*
 * Holds the per-alignment strings that ColorQualToBaseQual reads (the base calls and the
 * comma-separated color annotations), plus other difference strings and a count, all set through
 * plain setters. clear() resets every field so one instance can be reused. getHeader() and
 * toString() give a matching tab-separated header and row.
 */
package com.nortaro.aga.analysis.cs;

/**
 * Class to hold the attributes of an alignment
 */
public class Attributes {
    private String baseCalls;
    private String baseDifferences;
    /**
     * Comma-separated tokens, each a letter followed by a color position; ColorQualToBaseQual also
     * skips extra tokens that follow 'g', 'y' and 'r' entries.
     */
    private String colorAnnotations;
    private String colorDifferences;
    private String correctedColorCalls;
    private int numberOfColorDifferences;


    /**
     * Strings go back to null and the count to 0, so toString() after clear() prints null in five
     * columns and 0 in the last.
     */
    public void clear() {
        setBaseCalls(null);
        setBaseDifferences(null);
        setColorAnnotations(null);
        setColorDifferences(null);
        setCorrectedColorCalls(null);
        setNumberOfColorDifferences(0);
    }

    public String getBaseCalls() {
        return baseCalls;
    }

    public String getBaseDifferences() {
        return baseDifferences;
    }

    public String getColorAnnotations() {
        return colorAnnotations;
    }

    public String getColorDifferences() {
        return colorDifferences;
    }

    public String getCorrectedColorCalls() {
        return correctedColorCalls;
    }

    public static String getHeader() {
        return "base calls\t"
                + "base differences\t"
                + "color Annotations\t"
                + "colorDifferences\t"
                + "corrected color calls\t"
                + "color difference count";
    }

    public int getNumberOfColorDifferences() {
        return numberOfColorDifferences;
    }

    public void setBaseCalls(String baseCalls) {
        this.baseCalls = baseCalls;
    }

    public void setBaseDifferences(String baseDifferences) {
        this.baseDifferences = baseDifferences;
    }

    public void setColorAnnotations(String colorAnnotations) {
        this.colorAnnotations = colorAnnotations;
    }

    public void setColorDifferences(String colorDifferences) {
        this.colorDifferences = colorDifferences;
    }

    public void setCorrectedColorCalls(String correctedColorCalls) {
        this.correctedColorCalls = correctedColorCalls;
    }

    public void setNumberOfColorDifferences(int numberOfColorDifferences) {
        this.numberOfColorDifferences = numberOfColorDifferences;
    }

    @Override
    public String toString() {
        // Column order matches getHeader(); a null field is printed as the text null by string
        // concatenation.
        return "" + getBaseCalls() + "\t"
                + getBaseDifferences() + "\t"
                + getColorAnnotations() + "\t"
                + getColorDifferences() + "\t"
                + getCorrectedColorCalls() + "\t"
                + getNumberOfColorDifferences();
    }
}
