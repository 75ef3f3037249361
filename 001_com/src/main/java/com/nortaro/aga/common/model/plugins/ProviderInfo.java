/*
 * Holds a plugin provider's name and organization for XStream XML mapping, where customizeXStream
 * makes both fields attributes of the element instead of child elements; getters trim stored
 * values and fall back to placeholder text when a field was never set.
 */
package com.nortaro.aga.common.model.plugins;

import com.thoughtworks.xstream.XStream;

/**
 * The contact information for the provider of the plugin.
 */
public class ProviderInfo {
    private String name         = null;
    private String organization = null;

    ProviderInfo(String name, String organization) {
        this.name=name;
        this.organization=organization;
    }

    ProviderInfo() { super(); }

    public static XStream customizeXStream(XStream xstream)
    {
        xstream.useAttributeFor(ProviderInfo.class, "name");
        xstream.useAttributeFor(ProviderInfo.class, "organization");
        return xstream;
    }

    public String getName() { return name==null ? "no provider name in xml file" : name.trim(); }

    /**
     * Trims on write as well, so a null argument throws NullPointerException.
     */
    public void setName(String newName) { this.name=newName.trim(); }

    public String getOrganization() { return organization == null ? "no provider organization in xml file" : organization.trim(); }

    public void setOrganization(String newOrganization) { this.organization=newOrganization.trim(); }

}
