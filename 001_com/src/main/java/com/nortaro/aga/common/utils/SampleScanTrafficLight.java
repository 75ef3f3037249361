/*
 * Mutable holder for one sample scan: its identity (name, sample, primer set, primer, cycle,
 * version), file path and timestamp text, plus a list of TrafficLightMetrics. String fields start
 * as "" and int fields as 0. getMetricsList returns the live list, and setMetricsList swaps in the
 * caller's list, which addMetrics and removeMetrics then change. printMe writes a summary to
 * standard output.
 */
package com.nortaro.aga.common.utils;

import java.util.ArrayList;
import java.util.List;

public class SampleScanTrafficLight {

    private String name = ""; // Sample ID
    private String sample = ""; // Sample from background
    private String primerSet = "";
    private int primer;
    private int cycle;
    private int version;
    private String filePath = "";
    private String timeStamp = "";
    /**
     * Starts as an empty list so addMetrics works without a setter call. After
     * setMetricsList(null), addMetrics throws NullPointerException.
     */
    private List<TrafficLightMetrics> metricsList = new ArrayList<TrafficLightMetrics>();

    public SampleScanTrafficLight() {
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getPrimerSet() {
        return primerSet;
    }

    public void setPrimerSet(String aPrimerSet) {
        primerSet = aPrimerSet;
    }

    public int getPrimer() {
        return primer;
    }

    public void setPrimer(int aPrimer) {
        primer = aPrimer;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int aCycle) {
        cycle = aCycle;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int aVersion) {
        version = aVersion;
    }

    public List<TrafficLightMetrics> getMetricsList() {
        return metricsList;
    }

    public void setMetricsList(List<TrafficLightMetrics> aMetricsList) {
        metricsList = aMetricsList;
    }

    public void addMetrics(TrafficLightMetrics aMetric) {
        metricsList.add(aMetric);
    }

    public void removeMetrics(TrafficLightMetrics aMetric) {
        // Removes only the first element equal to the argument, as judged by
        // TrafficLightMetrics.equals.
        metricsList.remove(aMetric);
    }
    
    public String getSample() {
		return sample;
	}

	public void setSample(String aSample) {
		sample = aSample;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String aFilePath) {
		filePath = aFilePath;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String aTimeStamp) {
		timeStamp = aTimeStamp;
	}
      
    /**
     * Prints a blank line, the name, path, timestamp and metric count, but not the metrics
     * themselves.
     */
    public void printMe() {
    	
    	System.out.println("\nSampleScanTrafficLight: " + this.name);
    	System.out.println(this.filePath);
    	System.out.println(this.timeStamp);
    	System.out.println("Numer of Metrics: " + this.metricsList.size());
    	
    }

 
 
}
