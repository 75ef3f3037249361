/*
 * Holds the XStream mapping settings for one class, filled in through the setters or the
 * package-private constructor, and applies them to an XStream in modifyXStream. Settings left null
 * are skipped, so only the configured parts take effect.
 */
package com.nortaro.aga.common.xml.xstream;

import com.thoughtworks.xstream.XStream;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class XSAliasDescriptor {

	protected Class<?> clazz;
	protected String implicitCollection;
	protected String alias;
	protected String omittedFields;
	protected Properties fieldAliases;

	public XSAliasDescriptor() {
	}

	XSAliasDescriptor(Class<?> c, String implicitCollection, String alias) {
		this.clazz = c;
		this.implicitCollection = implicitCollection;
		this.alias = alias;
	}

	public void modifyXStream(XStream xstream, Log logger) {
		// A class is required because every mapping below is keyed on it; the error is logged only
		// when a logger was supplied.
		if (xstream == null || clazz == null) {
			if (logger != null)
				logger.error("null arguments");
			throw new IllegalArgumentException();
		}

		logDebug(logger, "modifyXStream() for class : " + clazz.getName());

		if (implicitCollection != null) {
			xstream.addImplicitCollection(clazz, implicitCollection);
			logDebug(logger, "implicitCollection= " + implicitCollection);
		}

		if (alias != null) {
			xstream.alias(alias, clazz);
			logDebug(logger, "alias= " + alias);
		}

		if (fieldAliases != null) {
			// Each property key becomes the XML name and its value names the Java field, so the
			// entry item=items maps field items to the element item.
			for (Map.Entry<Object, Object> me : fieldAliases.entrySet()) {
				String newAliasName = me.getKey().toString();
				String fieldName = me.getValue().toString();
				xstream.aliasField(newAliasName, clazz, fieldName);
				logDebug(logger, "aliasField " + fieldName + " --> " + newAliasName);
			}
		}

		if (omittedFields != null) {
			// The list is split on commas with no trimming, so "id,cache" omits the fields id and
			// cache.
			String[] split = omittedFields.split(",");
			for (String omit : split) {
				xstream.omitField(clazz, omit);
				logDebug(logger, "omitting field " + omit);
			}
		}
	}

	protected void logDebug(Log logger, String message) {
		if (logger != null)
			logger.debug(message);
	}

	public void setClass(Class<?> c) {
		this.clazz = c;
	}

	public void setClass(String className) {
		try {
			// A missing class surfaces as an unchecked RuntimeException wrapping the
			// ClassNotFoundException.
			this.clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public void setImplicitCollection(String fieldName) {
		this.implicitCollection = fieldName;
	}

	public void setClassAlias(String s) {
		this.alias = s;
	}

	public void setFieldAliases(Properties p) {
		this.fieldAliases = p;
	}

	public void setOmittedFields(String commaDelimited) {
		this.omittedFields = commaDelimited;
	}
}
