/*
 * Collects ready-made Comparator<String> instances as public static final fields, so callers that
 * order text lines can share one instance of each. Each is created once when the class
 * initialises, and the first is built from a column-based comparator given 4.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

public class GffComparators
{
    public static final Comparator<String> byStart = new ByNumericColumn(4);

    public static final Comparator<String> bySeqname = new BySeqname();

    public static final Comparator<String> bySeqnameThenStart = new BySeqnameThenStart();

    public static final Comparator<String> byStartThenSeqname = new ByStartThenSeqname();

    public static final Comparator<String> byNumericLastColumn = new ByNumericLastColumn();

    public static final Comparator<String> byLabel = new ByLabel();

    public static final Comparator<String> byReferenceIndex = new ByReferenceIndex();

    public static final Comparator<String> byRefThenStartThenName = new ByRefThenStartThenName();

    public static final Comparator<String> byGff3Label = new ByGff3Label();

    public static final Comparator<String> byGff3Start = new ByGff3Start();

}
