/*
 * Converts objects to and from XML through one XStream per instance, whose security settings admit
 * types in com.nortaro.aga and its subpackages. Every call is synchronized on the instance, so
 * callers sharing INSTANCE are served one at a time.
 */
package com.nortaro.aga.common.xml.xstream;

import com.nortaro.aga.common.xml.IXMLer;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class BasicXStream implements IXMLer {

	public static final BasicXStream INSTANCE = new BasicXStream();

	private final XStream xStream;

	public BasicXStream() {
		xStream = new XStream();
		xStream.allowTypesByWildcard(new String[] { "com.nortaro.aga.**" });
	}

	@Override
	public synchronized Object fromXML(InputStream is) {
		return xStream.fromXML(is);
	}

	@Override
	public synchronized Object fromXML(String string) {
		return xStream.fromXML(string);
	}

	@Override
	public synchronized void toXML(Object object, OutputStream os) {
		xStream.toXML(object, os);
	}
	
	@Override
	public synchronized String toXML(Object object) {
		return xStream.toXML(object);
	}

	static final Class[] PARM = { XStream.class };

	/**
	 * Calls a public static customizeXStream(XStream) on each given class in order, all on the
	 * same XStream. The first failed lookup or call is rethrown wrapped in a RuntimeException, and
	 * the classes after it are not applied.
	 */
	public static XStream customizeXStream(XStream xstream, Class... classes) {
		final Object[] args = { xstream };
		for (Class c : classes) {
			try {
				Method customizeXStream = c.getMethod("customizeXStream", PARM);
				customizeXStream.invoke(null, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return xstream;
	}

}
