package com.nortaro.aga.analysis.secondary.base;

import java.util.Set;

/**
 * Calculators need some metadata. It has to be retrieved.
 */
public interface HasMetadata {
    /**
     * Get the metadata for the tag
     *
     * @param tag the tag such as 'ref_73_L76', or 'ZDNA'
     *
     * @return the metadata for this purpose
     */
    public abstract String getMetaData(final String tag);

    /**
     * Get a list of all the metadata tags available
     *
     * @return the set of the tags of metadata.
     */
    public abstract Set<String> getMetaDataTags();
}
