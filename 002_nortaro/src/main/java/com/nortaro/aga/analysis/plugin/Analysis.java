/*
 * Holds one analysis: its parameter file and the analyses it depends on. It is converted to and
 * from XML with XStream as an "analysis" element, with the file as a "file" attribute and the
 * prerequisites under "depends". Every conversion builds a fresh XStream limited to null,
 * primitives and the four listed classes. customizeXStream is public so that Plan can register
 * these aliases in its own instance.
 */
package com.nortaro.aga.analysis.plugin;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class Analysis {

	private File  parameterFile;
	private List<Analysis> dependsOn;
	
	
	public void setParameterFile(File parameterFile) {
		this.parameterFile = parameterFile;
	}
	
	public File getParameterFile(){
		return this.parameterFile;
	}
	public static XStream customizeXStream(XStream writer) {
		writer.alias("analysis", Analysis.class);
		// Storing the File as an attribute works because XStream converts a File to a single
		// string.
		writer.useAttributeFor("parameterFile", File.class);
		writer.aliasAttribute("file", "parameterFile");
		writer.aliasField("depends",Analysis.class,"dependsOn");
		return writer;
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
		// NONE first withdraws every type permission, so only the allowed types below can be read,
		// and XML naming any other class is rejected.
		writer.addPermission(NoTypePermission.NONE);
		writer.addPermission(NullPermission.NULL);
		writer.addPermission(PrimitiveTypePermission.PRIMITIVES);
		writer.allowTypes(new Class[] { Analysis.class, File.class,
				ArrayList.class, String.class });
		return writer;
	}
	
	public static Analysis fromXml(String xml) {
		XStream xstream = getXStream();
		return (Analysis) xstream.fromXML(xml);
	}
	
	public static Analysis fromXml(Reader reader) {
		XStream xstream = getXStream();
		return (Analysis) xstream.fromXML(reader);
	}
	
	public void addDependsOn(Analysis prerequisite){
		if(dependsOn == null){
			dependsOn = new ArrayList<Analysis>();
		}
		
		dependsOn.add(prerequisite);
	}
	
	public List<Analysis>  getDependsOn(){
		// With no prerequisites a new empty list is returned, so adding to it changes nothing.
		// Otherwise the live list is returned.
		return dependsOn == null ? new ArrayList<Analysis> (0)  : dependsOn;
	}
}
