/*
 * Counts occurrences of string keys, each held in a Counter that is created on first use, and
 * keeps named sets of keys called key subsets. save writes every subset as a "##name,key,key" line
 * and then every count as "key<TAB>count". merge(BufferedReader) parses that same text and adds
 * its counts and subset keys into this instance, so output saved by several counters can be
 * combined. merge(MultiCounter) does the same directly from another instance.
 */
package com.nortaro.aga.analysis.statistics;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This object counts a bunch of categorical/discrete objects, and then can optionally write
 * out the categories along with topic headers.  It also can read in and combine 
 * its output.
 *
 */
@Deprecated
public class MultiCounter {
	Map<String,Counter> counts = new HashMap<String, Counter>();
	private Map<String,Set<String>> keySubsets = new HashMap<String, Set<String>>();

	public void updateCount(String category) {
		Counter counter = getCounter(category);
		counter.increment();
	}
	
	/**
	 * Never returns null: an unseen key gets a new zero Counter stored in counts, so even getCount
	 * on an unknown key adds it, and save later prints it with 0.
	 */
	private Counter getCounter(String key) {
		Counter counter = counts.get(key);
		if( counter == null ) {
			counter = new Counter();
			counts.put(key, counter);
		}
		return counter;
	}
	

	public long getCount(String key) {
		Counter counter = getCounter(key);
		return counter == null ? 0 : counter.getCount();
	}
	
	public Set<String> subSetKeySet() {
		return keySubsets.keySet();
	}
	
	public Set<String> getKeySubset( String key ) {
		return keySubsets.get(key);
	}
	
	
	
	public void addSubKey(String subsetKey, String key) {
		Set<String> keySet = keySubsets.get(subsetKey);
		if( keySet == null ) {
			keySet = new HashSet<String>();
			keySubsets.put(subsetKey, keySet);
		}
		keySet.add(key);
	}
	
	
	public void save(LineWriter lw ) throws IOException {
		

		for( String keySubset : keySubsets.keySet() ) {
			Set<String> keys = keySubsets.get(keySubset);
			// Keys come out in HashSet iteration order, not insertion order.
			String keyLine = "##" + keySubset + "," + StringUtils.join(keys.iterator(),"," );
			
			lw.println( keyLine );
		}
		
		

		
		// Count lines follow the subset lines, but merge accepts the two kinds of line in any
		// order.
		for( String key : counts.keySet() ) {
			lw.println(key+"\t"+getCount(key));
		}
	}
	
	@Deprecated
	public void merge(File in) throws IOException {
		BufferedReader reader = new BufferedReader( Store.createReader(in));
		merge(reader);
	}
	
	
	public void merge(BufferedReader reader) throws IOException {
		String line = null;
		while ( ( line = reader.readLine()) != null ) {
			// lines starting with "##" list a key subset: name followed by its keys
			if( line.startsWith("##")) {
				// StringUtils.split drops empty tokens, so "##a,,b" gives [a, b], and a bare "##"
				// gives none and throws; keys[0] is the subset name.
				String[] keys = StringUtils.split( line.substring(2), ',' );
				if( keys.length == 0 )
					throw new RuntimeException("Unrecognized file format '"+line+"'.");
				Set<String> keySet = keySubsets.get(keys[0]);
				if( keySet == null ) {
					keySet = new HashSet<String>(); 
					keySubsets.put(keys[0], keySet);
				}
				int j;
				for( j = 1 ; j < keys.length; j++ )
					keySet.add(keys[j]);
				continue;
			}
			
			// Tokens after the second are ignored; a count that is not a whole number makes
			// Long.valueOf throw NumberFormatException.
			String parts[] = StringUtils.split( line, '\t' );
			if(parts.length < 2) {
				throw new RuntimeException("Incorrect file format '"+line+"'.");
			}
			
			Counter counter = getCounter(parts[0] );
			counter.increment( Long.valueOf(parts[1]));
			
		}
	}
	
	/**
	 * Sums the value of the key with the count
	 * 
	 * @param key
	 * @param count
	 */
	public void sum(String key, long count) {
		Counter counter = getCounter(key);
		counter.increment(count);
	}
	
	
	public void merge( MultiCounter other ) {
		Set<String> otherKeys = other.counts.keySet();
		
		for( String key : otherKeys ) {
			Counter counter = getCounter(key);
			counter.increment( other.getCount(key));
		}
		
		Set<String> otherMasterKeys = other.keySubsets.keySet();
		for( String key : otherMasterKeys ) {
			Set<String> keySet = keySubsets.get(key);
			if( keySet == null ) {
				keySet = new HashSet<String>();
				keySubsets.put(key, keySet);
			}
			// Adding to a set unions the two subsets, so a key present in both is kept once.
			keySet.addAll( other.keySubsets.get(key) );
		}
	}
	


	
}
