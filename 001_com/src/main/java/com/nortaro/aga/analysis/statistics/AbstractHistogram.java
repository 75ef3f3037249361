package com.nortaro.aga.analysis.statistics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for histograms that count (optionally weighted) values into bins.
 */
public abstract class AbstractHistogram {
	/**
	 * Prefix shared by every statistics key, so the keys group together when the stats map is
	 * printed sorted.
	 */
	final static String HISTOGRAM= "histogram.";
	
	public final static String KEY_COUNT = HISTOGRAM + "count", KEY_MEAN =HISTOGRAM +  "mean", KEY_MEDIAN = HISTOGRAM + "median", 
			KEY_MODE =HISTOGRAM +  "mode", KEY_SD = HISTOGRAM + "sd";
	
	/**
	 * Lists the keys in the order calculateStats fills them, so callers can pass this to
	 * printStats as the names.
	 */
	public final static String[] ALL_STATS = new String[] {
		KEY_COUNT, KEY_MEAN, KEY_MEDIAN, KEY_MODE, KEY_SD
	};
	
	protected  double mBins[];
	protected double mUpperLimit;
	protected double mLowerLimit;
	protected boolean mHardLowerBound=true;
	protected boolean mHardUpperBound=true;
	/**
	 * total count
	 */
	protected double total = 0;
	
	/**
	 * Negative codes returned by getBinForValue; any value below zero means "outside the
	 * histogram", so insert drops the weight from bins.
	 */
	static int TOO_LOW = -1;
	static int TOO_HIGH = -2;
	
	/**
	 * Returns the bin to which the value val belongs.  A bin with a lower 
	 * bound value x<sub>i-1</sub> and an upper bound value of x<sub>i</sub> should
	 * include values such that {@code binNumber(x[i-1]) == binNumber(y) == binNumber(x[i]-1)}
	 * @param val
	 * @return the binNumber, if that value would currently be a part of the histogram, otherwise
	 * -1 if it is too low and -2 if it is too high.
	 */
	public abstract int getBinForValue( double val );


	
	/**
	 * Returns the upper boundary of the requested bin.
	 * @param bin
	 * @return
	 */
	public abstract double getBinHighValue( int bin );
	
	/**
	 * Returns the lower boundary of the requested bin.
	 * @param bin
	 * @return
	 */
	public abstract double getBinLowValue( int bin );
	
	protected  AbstractHistogram() {
		
	}
	
	/**
	 * numBins fixes the bin array size for the lifetime of the object; clearHistogram zeroes it
	 * but never resizes it.
	 */
	protected  AbstractHistogram( int numBins, double lowerLimit, double upperLimit ) {			
		mBins = new double[numBins];
		mLowerLimit = lowerLimit;
		mUpperLimit = upperLimit;
	}
	
	/**
	 * Updates values in bins sequentially from input AbstractHistogram
	 * 
	 * @param other
	 */
	public boolean join (AbstractHistogram other) {
		// sequential join requires both histograms to be the same size
		if (mBins.length != other.getNumBins())
			return false;

		// Pairs bin i with bin i of the other histogram; join with explicit ranges does the bounds
		// checks.
		return join(other, 0, mBins.length - 1, 0, mBins.length - 1);
	}

	/**
	 * Adds the values in bins otherStart to otherEnd of the input AbstractHistogram
	 * to the bins start to end of this AbstractHistogram
	 * 
	 * @param other
	 * @param start
	 * @param end
	 * @param otherStart
	 * @param otherEnd
	 */
	public boolean join (AbstractHistogram other, int start, int end, int otherStart, int otherEnd) {
		// Both ranges are normalised so either order of endpoints is accepted.
		int tmp;
		if (start > end ) {
			tmp = end;
			end = start;
			start = tmp;
		}
		
		if (otherStart > otherEnd) {
			tmp = otherEnd;
			otherEnd = otherStart;
			otherStart = tmp;
		}
			
		// Out-of-range requests return false before any bin changes, so a failed join leaves this
		// histogram untouched.
		if (start < 0  || otherStart < 0)
			return false;
			
		if (end >= mBins.length || otherEnd >= other.mBins.length)
			return false;
		
		// Stops at the shorter of the two ranges; extra bins on the longer side are ignored
		// without error.
		for (int i = start, j = otherStart; i <= end && j <= otherEnd; i++, j++) {
			mBins[i] += other.mBins[j];
			total += other.mBins[j];
		}
		
		return true;
	}
	

	/**
	 * The total grows even when the value falls outside every bin, so getTotal can exceed the sum
	 * of getBins.
	 */
	public void insert( double val, double weight ) {
		int bin = getBinForValue( val );
		if( bin >= 0 ) {
			mBins[ bin ] += weight;
		}
		total += weight;
	}

	public void insert( double val ) {
		insert( val, 1.0 );
	}	
	
	
	
	/**
	 * TODO: make sure this works, and think about whether signature matches insert
	 * @param val
	 */
	public void add( double val) {
		insert( val, 1.0 );
	}
	
	
	
	
	/**
	 * Re-bins the other histogram by its bin centers, so counts can land in different bins when
	 * the bin edges differ.
	 */
	public void add( AbstractHistogram other ) {
		// TODO, is it better to centerpoint, or to go bin to bin?  I tend
		// to think centerpoint is more appropriate
		for( int i = 0 ; i< other.mBins.length; i++ ) {
			insert( other.getBinCenterPoint(i) , other.mBins[i] );
		}
	}
	
	
	/**
	 * Generates bin ranges for every bin in the histogram, or only for the range
	 * between the lowest and highest observed bins.
	 * @param useOnlyObservedRange bin ranges will be only those between the lowest and highest
	 * bins where an observation has been recorded if this is true. 
	 * @return
	 */
	public double[][] getBinRanges( boolean useOnlyObservedRange ) {
		if( useOnlyObservedRange ) {
			// On an empty histogram the lowest bin is the last one and the highest is 0;
			// getBinRanges swaps them, so the full range is returned.
			int min = getLowestObservedBin();
			int max = getHighestObservedBin();
			return getBinRanges( min, max);
		}
		return getBinRanges();
	}
	
	/**
	 * Generates bin ranges for every bin in the histogram.
	 */
	public double[][] getBinRanges() {
		return getBinRanges( 0, mBins.length-1 );
	}

	/**
	 * Generates the low and high value of each bin from binStart to binStop, inclusive.
	 * @param binStart
	 * @param binStop
	 * @return
	 */
	public double[][] getBinRanges( int binStart, int binStop) {
		// Out-of-range endpoints are clamped to the first or last bin rather than rejected.
		int min = 0;
		int max = mBins.length-1;
		double[][] binRanges = null;
		if(binStart > binStop) {
			int t = binStop;
			binStop = binStart;
			binStart = t;
		}
		if( binStart >= 0) {
			min = binStart;
		}
		
		if(binStop < mBins.length)
			max = binStop;
		
		binRanges = new double[max-min+1][2];
		for( int i =min; i<=max; i++ ) {
			binRanges[i-min][0] = getBinLowValue(i);
			binRanges[i-min][1] = getBinHighValue(i);
		}
		return binRanges;
	}
	

	
	
	
	/**
	 * Empties the histogram, while keeping all settings that have been put in place.
	 */
	public void clearHistogram() {
		for( int i =0 ; i < mBins.length; i++ ) {
			mBins[i] = 0;
		}
		total = 0;
	}
	

	public double[] getBins() {
		// The live array is returned, so writes to it change this histogram but not its total.
		return mBins;
	}

	public void setHardEdges(boolean lower, boolean upper) {
		mHardLowerBound = lower;
		mHardUpperBound = upper;
		
	}

	/**
	 * Despite its name this returns the bin count, with the index clamped into 0..numBins-1.
	 */
	public double getBinSize(int i) {
		if( i > mBins.length - 1 )
			i = mBins.length - 1;
		if ( i < 0 )
			i = 0;
		return mBins[ i ];
	}
	
	public double getBinWidth(int i) {
		return getBinHighValue(i) - getBinLowValue(i);
	}

	
	public double getBinCenterPoint( int i ) {
		double binLowValue = getBinLowValue(i);
		double binHighValue = getBinHighValue(i);
		if( binLowValue  == binHighValue )
			return binLowValue ;
		
		return binLowValue + (binHighValue - binLowValue ) /2;
	}
	
	
	public double getBinFractionalPoint(int binNumber, double fraction) {
		double binLowValue = getBinLowValue(binNumber);
		double delta = getBinHighValue(binNumber) - binLowValue;
		return fraction * delta + binLowValue;
	}

	public double[] getBinCenterPoints() {
		double[] centerPoints = new double[mBins.length];
		for( int i =0 ; i< mBins.length; i++ ) {
			centerPoints[i] = getBinCenterPoint(i);
		}
		
		return centerPoints;
	}
	
	
	public double getUpperLimit() {
		return mUpperLimit;
	}
	
	public double getLowerLimit() {
		return mLowerLimit;
	}
	

	public double getHighestObservedBoundaryValue() {
		return getBinHighValue( getHighestObservedBin() );
	}

	public int getHighestObservedBin() {
		for( int i = mBins.length-1; i >=0 ; i-- ) {
			if(mBins[i] > 0) {
				return i;
			}
		}
		// An empty histogram reports bin 0 here and the last bin as the lowest observed bin.
		return 0;
	}

	public double getLowestObservedBoundaryValue() {
		return getBinLowValue( getLowestObservedBin() );
	}
	
	public int getLowestObservedBin() {
		for( int i = 0 ; i < mBins.length ; i++ ) {
			if(mBins[i] > 0) {
				return i;
			}
		}
		return mBins.length - 1;
	}
	

	public int getNumBins() {
		return mBins.length;
	}

	/**
	 * Sums the height between the lowest and highest bin, inclusive.
	 * @param min lower bin to include, inclusive (>=0)
	 * @param max highest bin to include, inclusive (< mBins.length)
	 * @return
	 */
	public double getSubTotal(int min, int max) {
		// This local total shadows the field; the field is not changed.
		double total = 0;
		if( min < 0)
			min = 0;
		if( max >= mBins.length )
			max = mBins.length-1;
			
		for( int i = min ; i <= max ; i++ ) {
			total += mBins[i];
		}
		return total;
	}
	

	public double getTotal() {
		return total;
	}

	
	public double getMeanEstimate() {
		double total= 0;
		double totalCount = getTotal();
		// An empty histogram reports a mean of 0 instead of dividing by zero.
		if(totalCount == 0)
			return 0d;
		for( int i = 0 ; i < mBins.length; i++ ) {
			total += getBinCenterPoint(i) * getBinSize(i);
		}
		total /= totalCount;  
		return total;
	}
	

	
	
	
	
	
	public AbstractHistogram evenlyDistributeCounts(int numBins) {
		// Caps the bin count at half the total so each new bin averages at least two counts; for
		// example, a total of 7 with 10 requested gives 3 bins. There is always at least one bin.
		if( numBins * 2 > total ) {
			numBins = Math.max(1, (int)(.5 * total));
		}
		
		double totalLeft = total;
		double desiredCountPerBin = totalLeft / (double) numBins;
		double[] newBounds = new double[numBins+1];
		newBounds[0] = mLowerLimit;
		newBounds[numBins] = mUpperLimit;
		double newCounts[] = new double[numBins];   
		
		int newBin = 0;
		for( int oldBin = 0 ; oldBin < mBins.length ; oldBin++ ) {
			newCounts[newBin] += mBins[oldBin];
			// The last new bin is never closed; it runs to the upper limit.
			if( newCounts[newBin] > desiredCountPerBin && newBin < numBins - 1 ) {
				totalLeft -= newCounts[newBin];
				newBin++;
				// The target is recomputed from what is left, so one early overfull bin does not
				// starve the later bins.
				desiredCountPerBin = totalLeft / (double) (numBins - newBin);
				newBounds[newBin] = getBinHighValue(oldBin);
			}
		}
		// Bins that the counts ran out before reaching are left empty at the upper limit.
		Arrays.fill(newBounds, newBin + 1, numBins, mUpperLimit);
		
		
		RealHistogram result = new RealHistogram( newBounds );
		System.arraycopy(newCounts, 0, result.mBins, 0, newCounts.length );
		// The copied total keeps counts that fell outside the old bins.
		result.total = total;
		
		return result;
		
		

	}	

	public AbstractHistogram cleverlyDistributeCounts( int desiredMainCount ) {
		// Needs at least two counts per bin plus eight spare; for example, 10 main bins require a
		// total above 28, otherwise this histogram is returned unchanged.
		if( (2*desiredMainCount) + 8 > total ) {
			return this;
		}
		double[] newBounds = computeCleverBounds(desiredMainCount, 2);
		
		RealHistogram result = new RealHistogram( newBounds );
		result.add(this);
		
		return result;
		
		

	}

	/**
	 * Bounds layout: outlier bins from the lowest observed value up to p5, evenly spaced main bins
	 * from p5 to p95, then outlier bins up to the highest observed value. Length is 2*outliers +
	 * main + 1.
	 */
	protected double[] computeCleverBounds(int desiredMainCount, int desiredOutlierCountEachSide) {
		double p5 = getPercentileEstimate( .05 );
		double p95 = getPercentileEstimate( .95 );
		
		double widthperMainBin = (p95-p5) / (double) desiredMainCount;
		double deltaLo = (p5-getLowestObservedBoundaryValue()) / (double) desiredOutlierCountEachSide;
		double deltaHi = (getHighestObservedBoundaryValue() -p95 ) / (double) desiredOutlierCountEachSide;
		
		
		// TODO: maybe if mainCounts exceed say 5, could do like 2^x, 2^x-1, etc, and 
		// deltaLo, deltaHi don't have to match widthperMainBin, they just need to be smaller
		
		double newBounds[]= new double[2*desiredOutlierCountEachSide+desiredMainCount+1];
		
		newBounds[desiredOutlierCountEachSide] = p5;
		for( int i = 1 ; i < desiredOutlierCountEachSide; i++ ) {
			newBounds[desiredOutlierCountEachSide-i] = p5 -i*deltaLo;
		}
		newBounds[0] = getLowestObservedBoundaryValue();

		newBounds[desiredOutlierCountEachSide + desiredMainCount ] = p95;
		for( int i = 1 ; i < desiredOutlierCountEachSide; i++ ) {
			newBounds[desiredOutlierCountEachSide + desiredMainCount+i] = p95+i*deltaHi;
		}
		newBounds[newBounds.length-1] = getHighestObservedBoundaryValue();
		
		for( int i = 1 ; i < desiredMainCount; i++ ) {
			newBounds[desiredOutlierCountEachSide+i] = p5  + i*widthperMainBin;
		}
		return newBounds;
	}
	
	public double getMedianEstimate() {
		return getPercentileEstimate(.50d);
	}
	
	
	/**
	 * Returns an estimate for the percentile, by counting up bin contents until the 
	 * the percentile point has been reached.  The more bins in the histogram, the more
	 * accurate this will be.
	 * @param zeroToOne
	 * @return
	 */
	public double getPercentileEstimate(double zeroToOne) {
		double desiredCount =  getTotal() * zeroToOne;
		double totalSoFar = 0;
		int i = 0;
		// Adds whole bins until the running sum reaches the target; i then points one past the bin
		// that crossed it, so it is decremented next.
		for( ; i < mBins.length && totalSoFar < desiredCount; totalSoFar += getBinSize(i++)) {}
		i--;
		// The fraction is measured down from the top of that bin, so its complement is applied from
		// the low edge; for example, a bin of 10 overshooting by 2 gives 0.8 of the width.
		double fractionAbove = (totalSoFar - desiredCount) / getBinSize(i);
		return getBinFractionalPoint(i, 1 - fractionAbove);
	}
	
	public int getModeBin() {
		int modeBin = 0;
		for( int bin = 1 ; bin < mBins.length; bin++ ) {
			// Strict comparison keeps the lowest index when several bins tie for the maximum.
			if( mBins[bin] > mBins[modeBin] ) {
				modeBin = bin;
			}
		}
		return modeBin;
	}
	
	
	public double getStandardDeviationEstimate(double mean) {
		double totalCount = getTotal();
		// Uses the n-1 sample divisor, so a total of 1 or less returns 0.
		if( totalCount <= 1 )
			return 0;
		double sumDiffs2=0;
		double diff;
		for( int i = 0 ; i < mBins.length; i++ ) {
			diff = getBinCenterPoint( i ) - mean;
			sumDiffs2 += diff*diff*getBinSize(i);
		}
		return Math.sqrt( (sumDiffs2) / (totalCount - 1) );
	}
	

	public double getStandardDeviationEstimate() {
		return getStandardDeviationEstimate( getMeanEstimate() );
	}

	// TODO: make this "Get the entropy", and return a double array with details
	public double[] getEntropy() {
		return null;
	}
	
	
	/**
	 * Mean is computed once and reused for the standard deviation.
	 */
	public Map<String,Double> calculateStats() {
		Map<String,Double> result = new HashMap<String, Double>();
		double mean = getMeanEstimate(); 
		
		result.put(KEY_COUNT, total);
		result.put(KEY_MEAN, mean);
		result.put(KEY_MEDIAN, getMedianEstimate() );
		result.put(KEY_MODE, getBinCenterPoint(getModeBin()));
		result.put(KEY_SD, getStandardDeviationEstimate(mean));
		return result;
		
	}
	
	
}
