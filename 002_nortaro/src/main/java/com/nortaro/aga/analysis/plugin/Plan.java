/*
 * Holds an ordered list of analyses and converts it to and from XML with a "plan" root element.
 * The XStream instance adds Plan's own alias and permissions on top of Analysis's aliases.
 */
package com.nortaro.aga.analysis.plugin;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

public class Plan {

	private List<Analysis> analyses  = new ArrayList<Analysis>();
	
	public void setName(String planName){
		
	}
	
	public void addAnalysis(Analysis analysis){
		analyses.add(analysis);
	}
	
	public String toXML() {
		return toXML(getXStream());
	}

	
	private String toXML(XStream writer) {
		return writer.toXML(this);
	}

	private static XStream getXStream() {
		XStream writer = new XStream();
		customizeXStream(writer);
		writer.addPermission(NoTypePermission.NONE);
		writer.addPermission(NullPermission.NULL);
		writer.addPermission(PrimitiveTypePermission.PRIMITIVES);
		writer.allowTypes(new Class[] { Plan.class, Analysis.class,
				File.class, ArrayList.class, String.class });
		return writer;
	}
	
	private static XStream customizeXStream(XStream writer) {
		writer.alias("plan", Plan.class);
		// As an implicit collection, each analysis appears directly under "plan" with no wrapping
		// "analyses" element.
		writer.addImplicitCollection(Plan.class, "analyses", Analysis.class);
		Analysis.customizeXStream(writer);
		return writer;
	}
	
	public static Plan fromXML(String xml){
		return (Plan) getXStream().fromXML(xml);
	}
	
	public List<Analysis> getAnalyses() {
		// The live list is returned, so changes made by callers change this plan.
		return analyses;
	}
}
