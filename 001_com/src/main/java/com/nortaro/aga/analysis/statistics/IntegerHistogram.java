package com.nortaro.aga.analysis.statistics;

/**
 * Histogram with one bin for each integer value between min and max, inclusive.
 *
 */
public class IntegerHistogram extends AbstractHistogram {

	protected int min;
	
	/**
	 * Gives the max, and the min, and determines the bins from there.
	 * @param min
	 * @param max
	 */
	public IntegerHistogram(int min, int max) {
		super(max-min+1, min,max);
		this.min = min;
	}	
	
	/**
	 * Returns the bin for the value
	 */
	public int getBinForValue(double val) {
		// Casting truncates toward zero, so -0.5 lands in the same bin as 0.
		int bin = ((int) val) - min;

		// A value below the range under a hard lower bound keeps its negative bin, which may not
		// equal TOO_LOW, and is still skipped.
		if (!mHardLowerBound && bin < 0) {
			bin = 0;
		}
		
		else if(bin >= mBins.length)
			bin = mHardUpperBound ? TOO_HIGH : mBins.length-1;
		

		return bin;
	}

	public double getBinHighValue(int bin) {
		return bin+min;
	}

	public double getBinLowValue(int bin) {
		return bin+min;
	}
	
	public double getBinCenterPoint(int bin) {
		return bin+min;
	}
	
	public double getBinFractionalPoint(int bin, double fraction) {
		return bin+min+fraction;
	}
	
	/**
	 * Unlike insert, out-of-range values do not change the total here.
	 */
	public void add(int value) {
		int bin = getBinForValue( value );
		if( bin >= 0 ) {
			mBins[ bin ] += 1;
			total += 1;
		}
	}
	
	
	protected double[] computeCleverBounds(int desiredMainCount, int desiredOutlierCountEachSide) {
		int p5 = (int)Math.floor( getPercentileEstimate( .05 ) );
		int p95 = (int)Math.ceil( getPercentileEstimate( .95 ) );
		
		double perBin = (p95-p5) / (double) desiredMainCount;
		int widthperMainBin = perBin > 1 ? (int)Math.round(perBin) : 1;
		// Integer width rounds the range; for example, p5=0, p95=10 and 3 bins give width 3 and 3
		// main bins.
		int actualMainBinCount=(p95-p5)/widthperMainBin;
		
		int p5AboveLowest = p5 - (int)getLowestObservedBoundaryValue(), p95belowHighest = (int) getHighestObservedBoundaryValue()- p95; 
		// Falls back to one outlier bin when fewer integer values than requested lie below p5.
		int actualLoBinCount = p5AboveLowest >= desiredOutlierCountEachSide ? desiredOutlierCountEachSide : 1;
		int actualHiBinCount = p95belowHighest >= desiredOutlierCountEachSide ? desiredOutlierCountEachSide : 1;
		
		int deltaLo = p5AboveLowest / actualLoBinCount;
		int deltaHi = p95belowHighest / actualHiBinCount;
		
		// TODO: maybe if mainCounts exceed say 5, could do like 2^x, 2^x-1, etc, and 
		// deltaLo, deltaHi don't have to match widthperMainBin, they just need to be smaller
		
		double newBounds[] = new double[actualMainBinCount+actualLoBinCount+actualHiBinCount+1];
		newBounds[0]=getLowestObservedBoundaryValue();
		int startOfMainBins = actualLoBinCount;
		for( int i = 0 ; i < actualLoBinCount; i++ ) {
			newBounds[startOfMainBins-i] = p5 -i*deltaLo;
		}

		newBounds[newBounds.length-1] = getHighestObservedBoundaryValue();
		int startOfHiBins = actualLoBinCount+actualMainBinCount;
		for( int i = 0 ; i < actualHiBinCount; i++ ) {
			newBounds[startOfHiBins+i] = p95+i*deltaHi;
		}
		
		for( int i = 1 ; i < actualMainBinCount; i++ ) {
			newBounds[startOfMainBins+i] = p5  + i*widthperMainBin;
		}
		return newBounds;
	}
}
