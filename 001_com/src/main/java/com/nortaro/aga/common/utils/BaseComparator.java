package com.nortaro.aga.common.utils;

import java.util.Date;

/**
 * This is a base class that handles the comparisons for an object .
 *
 */
public class BaseComparator
{

    /** SortOrder is an enumeration that is used to handle ascending or descending order. */
    public static enum SortOrder
    {
        asc,
        desc
    }

    /** the order that the comparison is done on. */
    protected String sortBy = "";

    /** whether to ignore the case or not. */
    private boolean ignoreCase = true;

    /** whether it is in ascending or descending order. */
    private SortOrder sortOrder;

    /**
     * compareNulls will handle the condition where one of the objects is null and the other is not.
     *
     * @param o1 The first object
     * @param o2 The second object
     * @return The comparison result.
     */
    protected int compareNulls( Object o1, Object o2 )
    {
        // Nulls sort before non-null values in ascending order and after them when descending; 2
        // means both are non-null.
        if (o1 == null && o2 == null)
            return 0;
        if (o1 != null && o2 == null)
            return checkOrder( -1 );
        if (o1 == null && o2 != null)
            return checkOrder( 1 );
        // The sentinel 2 is flipped to -2 in descending order, which isNullResult also treats as a
        // non-null result.
        return checkOrder( 2 );

    }

    /**
     * When this is called we check to see which order this is being done in. If it is in descending order we will flip
     * the result..
     *
     * @param i the comparison result.
     * @return the same i in ascending order, or the opposite i in descending order.
     */
    protected int checkOrder( int i )
    {
        // A null sortOrder counts as ascending.
        if (sortOrder == SortOrder.desc)
            return i * -1;
        return i;
    }

    /**
     * compareStrings will compare 2 strings and provide a comparison sensitive to the ignoreCase and SortOrder
     * attributes.
     *
     * @param s1 The first string to be compared.
     * @param s2 The second string to be compared
     * @return The int result of the comparison.
     */
    protected int compareStrings( String s1, String s2 )
    {
        // dealing with the null cases.
        int nullResult = compareNulls( s1, s2 );
        // compareNulls has already applied the order, so applying checkOrder again undoes the flip
        // when descending; nulls then sort first in both directions.
        if (isNullResult( nullResult ))
            return checkOrder( nullResult );

        // do the compare of Strings.
        if (ignoreCase)
            return checkOrder( s1.compareToIgnoreCase( s2 ) );
        // Case-sensitive only after setIgnoreCase(false); the default ignores case.
        return checkOrder( s1.compareTo( s2 ) );
    }

    /**
     * Look at the result of compareNulls to see if at least one of the values was null.
     *
     * @param nullResult the result from the compareNulls method
     * @return true if it is a null result.
     */
    protected boolean isNullResult( int nullResult )
    {
        // Any result from -1 to 1 means at least one value was null; 2 or -2 means both were
        // present.
        return nullResult < 2 && nullResult > -2;
    }

    /**
     * compareIntegers will compare 2 Integers and provide a comparison sensitive to the  SortOrder attributes..
     *
     * @param i1 The first Integer to be compared.
     * @param i2 The second Integer  to be compared
     * @return The int result of the comparison.
     */
    protected int compareIntegers( Integer i1, Integer i2 )
    {
        // dealing with the null cases.
        int nullResult = compareNulls( i1, i2 );
        if (isNullResult( nullResult ))
            return checkOrder( nullResult );

        // do the compare of Integers.
        return checkOrder( i1.compareTo( i2 ) );
    }

    /**
     * compareLongs will compare 2 Longs and provide a comparison sensitive to the  SortOrder attributes..
     *
     * @param l1 The first Long to be compared.
     * @param l2 The second Long to be compared
     * @return The int result of the comparison.
     */
    protected int compareLongs( Long l1, Long l2 )
    {
        // dealing with the null cases.
        int nullResult = compareNulls( l1, l2 );
        if (isNullResult( nullResult ))
            return checkOrder( nullResult );

        // do the compare of Longs.
        return checkOrder( l1.compareTo( l2 ) );
    }

    /**
     * compareDates will compare 2 Dates and provide a comparison sensitive to the  SortOrder attributes..
     *
     * @param date1 The first Date to be compared.
     * @param date2 The second Date to be compared
     * @return The int result of the comparison.
     */
    protected int compareDates( Date date1, Date date2 )
    {
        // dealing with the null cases.
        int nullResult = compareNulls( date1, date2 );
        if (isNullResult( nullResult ))
            return checkOrder( nullResult );

        // do the compare of Dates.
        return checkOrder( date1.compareTo( date2 ) );
    }


    /**
     * tells whether string comparisons ignore case
     *
     * @return true if case is ignored.
     */
    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public void setIgnoreCase( boolean ignoreCase )
    {
        this.ignoreCase = ignoreCase;
    }

    public String getSortBy()
    {
        return sortBy;
    }

    public void setSortBy( String sortBy )
    {
        // Stored only for subclasses to read; none of the compare methods here use it.
        this.sortBy = sortBy;
    }

    public void setSortOrder( SortOrder order )
    {
        this.sortOrder = order;
    }

}
