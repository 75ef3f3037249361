/*
 * Describes one pipeline plugin and converts it to and from XML with XStream. Instances come from
 * the constructors or from deserializing XML in readXML, readXMLList or PluginFinder.fromXML.
 * XStream does not run constructors and skips transient fields, so the null checks on properties
 * and paramInfo and the later setID calls fill in what deserialization leaves unset. Name,
 * dependencies and run keys come from the nested PipelineInfo when it is present and otherwise
 * from properties or the ID, and equality and hashing rest on that name. Every XStream instance
 * comes from getXStream, which limits deserialization to a fixed set of types.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.lang.IPipelineDescriptor;
import com.nortaro.aga.common.utils.Assert;
import com.nortaro.aga.common.utils.Params;
import com.nortaro.aga.common.xml.xstream.BasicXStream;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class PluginDescriptor implements IPipelineDescriptor {

    public static final String NEVER = "NEVER";
    public static final String ANY_STAGE = ".*";
    public static final String AFTER_ANY_STAGE = "after " + ANY_STAGE;
    public static final String BEFORE_ANY_STAGE = "before " + ANY_STAGE;

    public static final String NAME = "NAME";
    public static final String VERSION = "VERSION";
    public static final String XML_FILE = "XML_FILE";

    /**
     * Shared default classpath list. The main constructor stores this very instance when it is
     * given a null classpath, while the convenience constructors pass it as a non-null value and
     * so get their own copy.
     */
    static final ArrayList<URL> EMPTY = new ArrayList<URL>();

    protected final String definition;

    private final boolean distributes;
    protected PipelineInfo pipeline;
    protected VersionInfo version;
    protected ProviderInfo provider;
    protected Properties properties;
    protected final ArrayList<URL> classpaths;

    protected final ArrayList<ParameterInfo> paramInfo;

    protected final String auxiliaryInfo;
    /**
     * Transient, so XStream neither writes nor restores these three fields; id must be set with
     * setID after reading, as readXMLList and PluginFinder.fromXML do.
     */
    private transient String id;
    private transient int binSize;
    private transient int binIndex;

    public PluginDescriptor(String definition, boolean distributeMe, Collection<URL> classpath, Properties properties, PipelineInfo pi) {
        Assert.notNull(definition);
        this.definition = definition;
        this.distributes = distributeMe;
        this.classpaths = classpath != null ? new ArrayList<URL>(classpath) : EMPTY;
        this.properties = properties != null ? properties : new Properties();
        this.pipeline = pi;
        this.paramInfo = new ArrayList<ParameterInfo>();
        this.auxiliaryInfo = "";        
    }

    public PluginDescriptor(String definition, Collection<URL> classpath, Properties properties, PipelineInfo pi) {
        this(definition, false, classpath, properties, pi);
    }

    public PluginDescriptor(String definition) {
        this(definition, false, EMPTY, null, null);
    }

    public PluginDescriptor(String definition, boolean distributeMe) {
        this(definition, distributeMe, EMPTY, null, null);
    }

    public PluginDescriptor() {
        this("none", false);
    }

    public VersionInfo getModuleVersion() {
        if (version == null) {
            version = new VersionInfo();
        }
        return version;
    }

    public ProviderInfo getModuleProvider() {
        if (provider == null) {
            provider = new ProviderInfo();
        }
        return provider;
    }

    /**
     * Assigns no ID and records no XML_FILE property; a caller that needs either has to set it.
     */
    public static PluginDescriptor readXML(String xml) {
        return (PluginDescriptor) getXStream().fromXML(xml);
    }

    /**
     * Accepts either a serialized list or a single descriptor, and wraps a single one in a
     * one-element list. Each ID is built from the name, so the name "Align" gives "align.run".
     */
    public static List<PluginDescriptor> readXMLList(Reader source) {
        Object o = getXStream().fromXML(source);
        List<PluginDescriptor> result;
        if (o instanceof List<?>) {
            // The cast is unchecked, so a list holding other types fails only in the loop below,
            // with a ClassCastException.
            result = (List<PluginDescriptor>) o;
        } else {
            result = new ArrayList<PluginDescriptor>(1);
            result.add((PluginDescriptor) o);
        }

        if (result.size() > 0)
            // Serialize the first entry once before the entries are used.
            result.get(0).toString();

        for (PluginDescriptor pid : result) {
            String id = pid.getName().toLowerCase() + PluginFinder.PLUGIN_ID_SUFFIX;
            pid.setID(id);
        }
        return result;
    }

    /**
     * Records the source path under XML_FILE. Properties can be null after deserialization, hence
     * the check. The stream is closed even when parsing throws.
     */
    public static PluginDescriptor readXML(File xmlFile) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            PluginDescriptor pid = (PluginDescriptor) getXStream().fromXML(fis);
            if (pid.properties == null)
                pid.properties = new Properties();
            pid.properties.setProperty(XML_FILE, xmlFile.getPath());
            return pid;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    @Override
    public String toString() {
        // Builds and configures a new XStream on every call.
        return getXStream().toXML(this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (other instanceof PluginDescriptor) {
            PluginDescriptor o = (PluginDescriptor) other;
            // Equality compares names only, so two descriptors with the same name but different
            // definitions are equal. List.remove and retainAll calls elsewhere depend on this.
            return getName().equals(o.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String getName() {
        // Resolution order: the pipeline's name if a pipeline is set, then the NAME property, then
        // the ID.
        return pipeline != null ? pipeline.getName() : getProperties().getProperty(NAME, id);
    }

    public List<ParameterInfo> getAllParamInfo() {
        // Returns a copy, so callers can change the list without touching paramInfo. paramInfo can
        // be null after deserialization.
        return paramInfo != null ? new ArrayList<ParameterInfo>(paramInfo) : Collections.<ParameterInfo> emptyList();
    }

    public List<ParameterInfo> getCommonParamInfo() {
        List<ParameterInfo> result = getAllParamInfo();
        // Keeps the entries that ParameterInfo.equals matches against the common parameters. The
        // result is a copy, so paramInfo is left as it was.
        result.retainAll(ParameterInfo.getCommonParameters());
        return result;
    }

    public List<ParameterInfo> getUncommonParamInfo() {
        List<ParameterInfo> result = getAllParamInfo();
        result.removeAll(ParameterInfo.getCommonParameters());
        return result;
    }

    public List<ParameterInfo> getUncommonParamInfoAliasesFiltered() {
        List<ParameterInfo> filtered = new ArrayList<ParameterInfo>();
        List<ParameterInfo> result = getUncommonParamInfo();
        for (ParameterInfo pi : result) {
            // Also drops uncommon parameters whose key is one of the common key aliases.
            if (!ParameterInfo.sCommonKeyAliases.contains(pi.getKey())) {
                filtered.add(pi);
            }
        }

        // Clears only the temporary copy from getUncommonParamInfo, never paramInfo itself.
        result.clear();
        return filtered;
    }

    public PipelineInfo getPipeline() {
        return pipeline;
    }

    public synchronized IPipeline getPlugin() {
        // Creation is delegated to the global PluginManager, and each call asks it for a new
        // instance.
        return PluginManager.global().newInstance(this);
    }

    public String getDefinition() {
        return definition;
    }

    public Properties getProperties() {
        if (properties == null)
            properties = new Properties();
        return properties;
    }

    /**
     * Every reader and writer in this file and in PluginFinder gets its XStream here, so all of
     * them share the same aliases and type whitelist.
     */
    synchronized static XStream getXStream() {
        XStream xstream = new XStream();
        BasicXStream.customizeXStream(xstream, PluginDescriptor.class, ParameterInfo.class, VersionInfo.class, ProviderInfo.class, IOParameterInfo.class, PipelineInfo.class);
        restrictTypes(xstream);
        return xstream;
    }

    private static void restrictTypes(XStream xstream) {
        // NONE comes first because it clears every permission added before it. The lines after it
        // allow nulls, primitives, arrays, any Collection or Map, String, URL, Properties and
        // classes in the com.nortaro.aga package tree. XStream rejects any other type found in the
        // XML.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypes(new Class[] { String.class, URL.class, Properties.class });
        xstream.allowTypesByWildcard(new String[] { "com.nortaro.aga.**" });
    }

    public static XStream customizeXStream(XStream xstream) {
        xstream.alias("PluginDescriptor", PluginDescriptor.class);
        xstream.alias("parameter", ParameterInfo.class);
        // Parameter elements sit directly under PluginDescriptor, with no wrapping paramInfo
        // element.
        xstream.addImplicitCollection(PluginDescriptor.class, "paramInfo");
        xstream.alias("classpath", URL.class);
        xstream.alias("version", VersionInfo.class);
        xstream.alias("provider", ProviderInfo.class);
        xstream.aliasType("io-parameter", IOParameterInfo.class);
        xstream.alias("auxiliaryInfo", String.class);

        // The distributes flag is written as an attribute of the PluginDescriptor element, not as
        // a child element.
        xstream.useAttributeFor(PluginDescriptor.class, "distributes");
        return xstream;
    }

    // Implement IPipelineDescriptor API
    @Override
    public String[] getDependsOn() {
        // Returns PipelineInfo.NO_DEPENDS when no pipeline is set.
        return pipeline != null ? pipeline.getDependsOns() : PipelineInfo.NO_DEPENDS;
    }

    @Override
    public String getRunParameterName() {
        return id;
    }

    @Override
    public String getClassName() {
        return definition;
    }

    @Override
    public void setClassName(String klass) {
        // The class name, name and run parameter name can't be changed through this interface;
        // they come from the constructor or from deserialization.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setName(String string) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRunParameterName(String param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBypassRunKey() {
        return pipeline != null ? pipeline.getBypassRunKey() : null;
    }

    @Override
    public String getSkipRunKey() {
        return pipeline != null ? pipeline.getSkipRunKey() : null;
    }

    public Set<String> getOptionallyDependsOnExcluding(String parent) {
        // Unlike getDependsOn, these two methods read the pipeline without a null check, so a
        // pipeline must be set before they are called.
        return pipeline.getOptionallyDependsOnExcluding(parent);
    }

    public String[] getDependsOns() {
        return pipeline.getDependsOns();
    }

    /* ****************************** */
    /* various things used by xstream */
    /* ****************************** */
    private ArrayList<IOParameterInfo> in;
    /**
     * Both lists are created only when the first parameter is added, so they stay null for a
     * descriptor with none.
     */
    private ArrayList<IOParameterInfo> out;

    public void addInputParameter(IOParameterInfo inParameter) {
        if (in == null) {
            in = new ArrayList<IOParameterInfo>();
        }
        in.add(inParameter);
    }

    void setPipeline(PipelineInfo pipe) {
        pipeline = pipe;
    }

    void setParamInfo(ParameterInfo parameter) {
        paramInfo.add(parameter);
    }

    public List<IOParameterInfo> getInputParameters() {
        // When no input exists, a new empty list is returned each time, and anything added to it
        // is not kept.
        return in != null ? in : new LinkedList<IOParameterInfo>();
    }

    void addOutputParameter(IOParameterInfo outParameter) {
        if (out == null) {
            out = new ArrayList<IOParameterInfo>();
        }
        out.add(outParameter);
    }

    public List<IOParameterInfo> getOutputParameters() {
        return out != null ? out : new LinkedList<IOParameterInfo>();
    }

    public String getID() {
        return id;
    }

    public void setID(String pluginId) {
        this.id = pluginId;
    }

    public void setBinIndex(int binIndex) {
        this.binIndex = binIndex;
    }

    public void setBinSize(int binSize) {
        this.binSize = binSize;
    }

    public int getBinIndex() {
        return binIndex;
    }

    public int getBinSize() {
        return binSize;
    }

    public boolean distributes() {
        return distributes;
    }

    public String getProperty(String key) {
        // Unlike getProperties, this never creates the properties object and returns null when it
        // is absent.
        return properties == null ? null : properties.getProperty(key);
    }

    /**
     * Only parameters with a default value get an entry. Each default is computed with the map
     * filled so far, in list order.
     */
    public Params getParameters() {
        Params params = new Params();
        if (paramInfo != null) {
            for (ParameterInfo param : paramInfo) {
                if (param.defaultValue != null) {
                    params.put(param.key, param.getDefault(params));
                }
            }
        }
        return params;
    }

    @Override
    public void accept(Accepting.Visitor visitor) throws Exception {
        // Passes this descriptor to the visitor.
        visitor.visit(this);
    }

}
