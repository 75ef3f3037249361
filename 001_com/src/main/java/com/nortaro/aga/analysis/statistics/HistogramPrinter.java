package com.nortaro.aga.analysis.statistics;

import com.nortaro.aga.common.utils.LineWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints histograms and their statistics as text.  Printers may be created immutable.
 *
 */
public class HistogramPrinter {

	/**
	 * For example, "%.0f%%", will show percentage.
	 */
	public final static String KEY_RANGE_FORMAT = "%.4g",
							   KEY_LT = " < ",
							   KEY_GT = " > ",
							   KEY_BETWEEN = " - ", 
							   KEY_COLUMN_DELIMITER = "\t",
							   KEY_COUNT_FORMAT = "%.0f",
							   KEY_FRACTION_FORMAT = "%.3g",
							   KEY_PCT_FORMAT = "%.1f%%",
							   KEY_STATS_FORMAT = "#?%s=%.4g",
							   KEY_PRINT_BIN_CENTER_POINT = "PRINT_BIN_CENTER_POINT";
	
	/**
	 * The default profile for real numbers.  It has more number
	 * of digits
	 */
	public final static HistogramPrinter FLOATING_POINT;
	
	/** 
	 * Similar to the center point printer, but prints the bin as a discrete
	 * value representing bin categories.
	 */
	public final static HistogramPrinter INTEGER;
	
	/**
	 * The same as the floating point printer, but prints the center point of
	 * each bin instead of its range.
	 */
	public final static HistogramPrinter LIKE_CREATEHIST;
	
	// Each printer is built from the properties of the one before it.
	static {
		// The same map is changed between constructions; each printer copies it, so each keeps
		// only the keys set so far.
		HashMap<String, String> p = new HashMap<String, String>();
		FLOATING_POINT = new HistogramPrinter(p, true);
		p.put(KEY_PRINT_BIN_CENTER_POINT, "true");
		LIKE_CREATEHIST = new HistogramPrinter(p, true);
		// The key itself is used as the map key, so INTEGER prints ranges with the count format.
		p.put(KEY_RANGE_FORMAT, KEY_COUNT_FORMAT);
		INTEGER = new HistogramPrinter(p, true);
	}
	
	
	/**
	 * Provides a mechanism for the text columns formats to be changed.  For example, if the column
	 * delimiter needs to be changed to a comma instead of a tab, it can be set here.  The following
	 * keys exist:
	 * <li> RANGE_<B>FORMAT</B> - specifies how the range columns appear, prior to the count.  If
	 *  the histogram is an IntegerHistogram, then integer format is used.  Can be represented by
	 *  a simple "standard" format, like "%.2fs"
	 * <li> COLUMN_<B>DELIMITER</B> - the character to use as a column delimiter, such as a tab.
	 * <li> BETWEEN <B>KEY</B> - an unquoted string used to split up values between upper and 
	 * lower limits, for example "-"
	 * <li> LESS_THAN <B>KEY</B> - An unquoted string used to designate values less than a certain
	 * lower bound, for example "<".
	 * 
	 */
	protected HashMap<String, String> properties;
	protected final boolean immutable;
	
	public HistogramPrinter() {
		properties = new HashMap<String, String>();
		immutable = false;
	}

	public HistogramPrinter(HashMap<String, String> properties, boolean immutable) {
		this.properties = new HashMap<String, String>(properties);
		this.immutable = immutable;
	}
	
	public void print(LineWriter pw, AbstractHistogram histogram, String header, char mode) throws IOException {
		if( header != null)
			pw.println(header);

		// Set the various formats and delimiters.
		String columnDelimiter = getProperty(KEY_COLUMN_DELIMITER),
				rangeFormat = properties.get(KEY_RANGE_FORMAT),
				valueFormat = null;
		
		// An explicit range format wins; otherwise integer histograms print bins without decimals.
		if( rangeFormat == null )
			rangeFormat = histogram instanceof IntegerHistogram ? KEY_COUNT_FORMAT : KEY_RANGE_FORMAT;
		
		
		// Here's where we decide how to format the column of numbers.  Could be
		// a floating point with fractions, a percentage, or a value.
		
		switch(mode) {
			case 'f':
				valueFormat = getProperty(KEY_FRACTION_FORMAT);
				break;
			case '%':
				valueFormat = getProperty(KEY_PCT_FORMAT);
				break;
			default:
				valueFormat = getProperty(KEY_COUNT_FORMAT);
		}
		boolean isCenterPoint = Boolean.parseBoolean(properties.get(KEY_PRINT_BIN_CENTER_POINT)); 
		
		
		for( int b = 0 ; b < histogram.mBins.length; b++ ) {
			if( isCenterPoint ) {
				pw.printf(rangeFormat, histogram.getBinCenterPoint(b));
			} else {
				handleBinRange(pw,rangeFormat,histogram,b);
			}
			
			double value = histogram.mBins[b];
			
			switch(mode) {
			case 'f':
				// Fractions and percentages divide by the total, which includes values outside
				// every bin, so the column may sum to less than 1 or 100.
				value = value / histogram.total;
				break;
			case '%':
				value = value * 100 / histogram.total;
				break;
			}
			pw.printf(columnDelimiter + valueFormat, value);
			pw.println();
		}		
	}
	
	

	public void printStats(LineWriter pw, Map<String, Double> map, String... names) throws IOException{
		String format = getProperty(KEY_STATS_FORMAT);
		
		for( String key : names ) {
			Double d = map.get(key);
			// A missing statistic fails loudly instead of printing a blank line.
			if(d == null)
				throw new IllegalArgumentException(key);
			pw.printf(format, key, d.doubleValue());
			pw.println();
		}
	}
	
	
	public void printStats(LineWriter pw, Map<String, Double> map) throws IOException {
		ArrayList<String> keys = new ArrayList<String>(map.keySet());
		// Sorted so the output order does not depend on hash order.
		Collections.sort(keys);
		String asArray[] = new String[keys.size()];
		keys.toArray(asArray);
		printStats( pw, map, asArray );
	}
	

	/**
	 * Sets the property.  Throws an UnsupportedOperationException if this printer is immutable.
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
		if(immutable)
			throw new UnsupportedOperationException();
		
		properties.put(key, value);
	}
	
	protected void handleBinRange(LineWriter pw, String format, AbstractHistogram ah, int bin) throws IOException {
		double lo = ah.getBinLowValue(bin);
		double hi = ah.getBinHighValue(bin);
		// Soft edges turn the first and last bins into open-ended rows, such as "< hi" and "> lo".
		if((! ah.mHardLowerBound && bin == 0) || Double.NEGATIVE_INFINITY == lo) {
			pw.printf(getProperty(KEY_LT) + format, hi);
		} else if ((!ah.mHardUpperBound && bin == ah.getNumBins() - 1) || Double.POSITIVE_INFINITY == hi) { 
			pw.printf(getProperty(KEY_GT) + format, lo);
		} else if ( lo == hi ) {
			pw.printf(format, lo);
		} else {
			pw.printf(format + getProperty(KEY_BETWEEN) + format, lo, hi);
		}

		
	}
	
	protected String getProperty(String key) {
		String value = properties.get(key);
		// An unset property falls back to the key string, which is why the KEY_ constants are also
		// the default values.
		return null == value ? key : value;
	}
}
