/*
 * Contract for turning objects into XML, written to a stream or returned as a string, and reading
 * them back.
 */
package com.nortaro.aga.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IXMLer {
	Object fromXML(InputStream is) throws IOException;
	Object fromXML(String string) throws IOException;	
	void toXML(Object object, OutputStream outputStream) throws IOException; 
	String toXML(Object object) throws IOException;
}
