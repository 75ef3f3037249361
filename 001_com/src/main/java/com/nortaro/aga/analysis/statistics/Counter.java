package com.nortaro.aga.analysis.statistics;

/**
 * Basic object used to increment a counter which starts at 0.  
 *
 */
public class Counter {
	public static final Counter NULL = new Counter() {
		// Shared no-op counter: it always reports 0 and ignores increments.
		@Override
		public long getCount() {
			return 0;
		}

		@Override
		public void increment() {
			
		}
	};
	
	long count;
	public void increment() {
		count++;
	}
	
	public long getCount() {
		return count;
	}
	
	public void increment(long value) {
		count = count + value;
	}
	
	
	
}
