package com.nortaro.aga.analysis.statistics;

import java.util.Arrays;

public class RealHistogram extends AbstractHistogram {

	protected double binLowerBounds[];
	public RealHistogram(int numBins, double lowerLimit, double upperLimit) {
		super(numBins, lowerLimit, upperLimit);
		
		double binWidth;
		binLowerBounds = new double[numBins+1];
		// numBins+1 bounds, the last one at upperLimit.
		binWidth = (upperLimit-lowerLimit) / (double) numBins;
		
		double x = lowerLimit;
		for(int i = 0; i < binLowerBounds.length ; i++  ) {
			binLowerBounds[i] = x;
			x += binWidth;
		}
	}

	/**
	 * Bounds must be ascending for the binary search; the array is kept, not copied.
	 */
	public RealHistogram(double[] binLowerBounds) {
		super( binLowerBounds.length-1, binLowerBounds[0], binLowerBounds[binLowerBounds.length-1]); 
		this.binLowerBounds = binLowerBounds;
	}

	/**
	 * Repeatedly halves the search region to get to the correct element.
	 * 
	 */
	public int getBinForValue(double val) {
		int search;
		if( val < mLowerLimit ) {
			return  mHardLowerBound ? TOO_LOW : 0;
		} else if (val >= mUpperLimit ) {
			// A value exactly equal to the upper limit always goes into the last bin, even with a
			// hard upper bound.
			return mHardUpperBound && val > mUpperLimit ?  TOO_HIGH : mBins.length-1;
		}
		
		
		search = Arrays.binarySearch(binLowerBounds, val);
		if( search < 0 ) {
			// something like -1-1 == -2, this will be getting the element that it should be within
			// == -(insertion point)-1
			search = -search-2;
		}
		return search;
	}

	@Override
	public double getBinHighValue(int bin) {
		return binLowerBounds[bin+1];
	}
	
	@Override
	public double getBinLowValue(int bin) {
		return binLowerBounds[bin];
	}
	
}
