/*
 * Plain scan record with public, null-allowed fields that sorts by instrument and run identity.
 */
package com.nortaro.aga.common.utils;

import java.util.Date;

public class ScanRecord implements Comparable<ScanRecord> {
    public String runName;
    public String intrumentName;
    public String primerSet;
    public Integer primer;
    public Integer ligation;
    public Integer version;
    public Date scanTime;

    /**
     * Compares instrument name, run name and primer set case-insensitively, then primer, ligation
     * and version numerically; scanTime is ignored. Any null field reached throws
     * NullPointerException.
     */
    @Override
    public int compareTo(ScanRecord that) {
        int result = intrumentName.compareToIgnoreCase(that.intrumentName);
        if (result == 0) {
            result = runName.compareToIgnoreCase(that.runName);
        }

        if (result == 0) {
            result = primerSet.compareToIgnoreCase(that.primerSet);
        }

        if (result == 0) {
            result = primer.compareTo(that.primer);
        }

        if (result == 0) {
            result = ligation.compareTo(that.ligation);
        }

        if (result == 0) {
            result = version.compareTo(that.version);
        }

        return result;
    }
}
