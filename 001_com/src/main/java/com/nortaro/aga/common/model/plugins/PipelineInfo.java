package com.nortaro.aga.common.model.plugins;

import com.thoughtworks.xstream.XStream;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Information about a pipeline, meant to be human consumable and organized.
 * Each pipeline can be independently controlled by the inclusion of a run parameter.
 */
public class PipelineInfo {
    public static final String SINGLE_TAG_NAME = "TagOutput";
    public static final String PAIRED_TAG_NAME = "MatePair";
    public static final String[] NO_DEPENDS = new String[0];
    public static final String DOT_RUN = ".run";
    static final String RUN_BYPASS_KEY = "bypassRunKey";
    static final String SKIP_RUN_KEY = "skipRunKey";

    protected final String name;
    protected final String description;
    protected final String runParameterName;
    protected final String dependsOn;
    protected final String bypassRunKey;
    protected final String skipRunKey;

    /**
     * Orders pipelines with fewer dependencies first. Ties are broken by name when there are none,
     * and otherwise only by the first dependency name, so two pipelines sharing that first name
     * compare as equal.
     */
    public static Comparator<PipelineInfo> SORT_BY_DEPENDS = new Comparator<PipelineInfo>() {
        @Override
        public int compare(PipelineInfo o1, PipelineInfo o2) {
            String[] d1 = o1.getDependsOns();
            String[] d2 = o2.getDependsOns();
            int diff = d1.length - d2.length;
            if (diff != 0) {
                return diff;
            }
            if (d1.length == 0) {
                return o1.getName().compareTo(o2.getName());
            }
            return d1[0].compareTo(d2[0]);
        }
    };

    public PipelineInfo(String name, String description, String runParameterName, String dependsOn, String bypass, String skip){
        this.name = name;
        this.description = description;
        this.runParameterName = runParameterName;
        this.dependsOn = dependsOn;
        this.bypassRunKey = bypass;
        this.skipRunKey = skip;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    /**
     * The key of the run parameter for this pipeline. If none was specified,
     * it is '${pipelinename}.run' with the name in lower case.
     *
     * @return parameter name, includes '.run' when derived from the name
     */
    public String getRunParameterName() {
        // For example, a pipeline named "TagOutput" with no run parameter gets "tagoutput.run". A
        // null name throws here.
        return runParameterName != null ? runParameterName : name.toLowerCase() + DOT_RUN ;
    }

    /**
     * Must return value as set -- could be null! Prefer getRunParameterName().
     * @return the run parameter name as specified, or null
     */
    public String getSpecifiedRunParamName() {
        return runParameterName;
    }

    public String[] getDependsOns() {
        // Split is done as written, with no trimming, so "A, B" yields " B" with a leading space.
        return dependsOn != null ? dependsOn.split(",") : NO_DEPENDS;
    }

    public static XStream customizeXStream(XStream xstream){
        xstream.useAttributeFor(PipelineInfo.class, "name");
        xstream.useAttributeFor(PipelineInfo.class, "description");
        xstream.useAttributeFor(PipelineInfo.class, "runParameterName");
        xstream.useAttributeFor(PipelineInfo.class, "dependsOn");
        xstream.useAttributeFor(PipelineInfo.class, "bypassRunKey");
        xstream.useAttributeFor(PipelineInfo.class, "skipRunKey");
        return xstream;
    }

    // and identity is defined by the name
    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; } // cutesey shortcut
        if (other instanceof PipelineInfo) {
            // Identity is by name only, to match hashCode; a null name throws.
            return name.equals(((PipelineInfo) other).name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public String getBypassRunKey() {
        return bypassRunKey;
    }

    public String getSkipRunKey() {
        return skipRunKey;
    }

    /**
     * Cheat to deal with occasional circular refs between pipelines,
     * e.g. say that for "MatePair", "TagOutput" is an optional dependency.
     *
     * @return set of non-required upstream dependencies
     */
    public Set<String> getOptionallyDependsOnExcluding(String parent) {
        // The result depends only on the argument, not on this pipeline, and any other name gives
        // an empty set.
        Set<String> s = new HashSet<>();
        if (PAIRED_TAG_NAME.equals(parent)) {
            s.add(SINGLE_TAG_NAME);
        } else if (SINGLE_TAG_NAME.equals(parent)){
            s.add(PAIRED_TAG_NAME);
        }
        return s;
    }

}
// *EOF*
