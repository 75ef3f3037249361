package com.nortaro.aga.common.utils;

/**
 * Holds the order of primers used with tandem arrays of primer,
 * for the various parts of the analysis to reference.
 */
public class PrimerOrder {
    private int[] primerMapping = null;
    /**
     * Reversed order: base 1 uses primer 5 and base 5 uses primer 1.
     */
    private static final PrimerOrder DEFAULT = new PrimerOrder(new int[] {5,4,3,2,1});

    public PrimerOrder(int[] primerMapping) {
        // The check runs only when assertions are on; otherwise any array, including null, is
        // accepted.
        assert validMapping(primerMapping);

        this.primerMapping = primerMapping;
    }

    // returns -1 if there is no mapping
    public int getTotalNumberOfPrimer() {
        if ((primerMapping == null) || (primerMapping.length == 0))
            return -1;

        return primerMapping.length;
    }

    // returns zero if no primer as invalid -- first primer is NUMBERED 1
    public int getPrimerNumber(int baseNumber) {
        if ((primerMapping == null) || (primerMapping.length == 0))
            return 0;

        // Bases are one based and cycle through the mapping. Example: with the default mapping,
        // base 7 gives index 1, primer 4.
        return primerMapping[(baseNumber - 1) % primerMapping.length];
    }

    public int getLigationNumber(int baseNumber) {
        if ((primerMapping == null) || (primerMapping.length == 0))
            return 0;

        // Example: with 5 primers, bases 1..5 are ligation 1 and base 7 is ligation 2.
        int ligation = ((baseNumber-1) / primerMapping.length) + 1;  // Ligation numbering is also one based
        return ligation;
    }

    // Take a primer number and ligation number, return a base number
    // primer = 1..n, ligation = 1..m
    public int getBaseNumber(int primerNumber, int cycleNumber) {
        if ((primerMapping == null) || (primerMapping.length == 0))
            return 0;

        // A primer not in the mapping adds nothing here, so the result is only the cycle offset.
        int baseNumber = 0;
        for (int ii=0; ii<primerMapping.length; ii++)
            if (primerMapping[ii] == primerNumber) {
                baseNumber = (ii+1);
                break;
            }

        // Example: with the default mapping, primer 4 in cycle 2 gives 2 + 5 = 7, the inverse of
        // the two methods above.
        baseNumber += primerMapping.length * (cycleNumber-1);
        return baseNumber;
    }

    /* *************** private methods *************** */
    // check that each primer 1..n appears in the mapping
    private boolean validMapping(int[] primerMapping) {
        if ((primerMapping == null) || (primerMapping.length == 0))
            return false;

        // Requiring each of 1..n once among n entries also rules out duplicates and out-of-range
        // values.
        for (int prime=1; prime<=primerMapping.length; prime++) {
            boolean primeFound = false;
            for (int ii=0; ii<primerMapping.length; ii++)
                if (primerMapping[ii] == prime) {
                    primeFound = true;
                    break;
                }

            if (!primeFound)
                return false;  // not found
        }
        return true;
    }

    public static PrimerOrder getDefault() {
        return DEFAULT;
    }
}
