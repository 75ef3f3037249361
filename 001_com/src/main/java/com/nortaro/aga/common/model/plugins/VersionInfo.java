/*
 * Holds a module version and a build date, trimmed on entry, and customizeXStream makes XStream
 * map both fields to XML attributes rather than child elements. The two-argument constructor and
 * both setters call trim, so a null argument throws NullPointerException. Fields left null by the
 * no-argument constructor read back as an empty version or a fixed message.
 */
package com.nortaro.aga.common.model.plugins;

import com.thoughtworks.xstream.XStream;

public class VersionInfo
{
   private String moduleVersion = null;
   private String buildDate = null;

   public VersionInfo( String moduleVersion, String buildDate )
   {
      this.moduleVersion = moduleVersion.trim();
      this.buildDate = buildDate.trim();
   }

   public VersionInfo()
   {
   }

   /**
    * Registers both fields as attributes on the given instance and returns that same instance, so
    * the call can be chained while the XStream is being set up.
    */
   public static XStream customizeXStream( XStream xstream )
   {
      xstream.useAttributeFor( VersionInfo.class, "moduleVersion" );
      xstream.useAttributeFor( VersionInfo.class, "buildDate" );
      return xstream;
   }


   public String getModuleVersion()
   {
      return moduleVersion == null ? "" : moduleVersion.trim();
   }


   public void setmoduleVersion( String newModuleVersion )
   {
      moduleVersion = newModuleVersion.trim();
   }

   public String getBuildDate()
   {
      return buildDate == null ? "no build date in xml file" : buildDate.trim();
   }

   public void setBuildDate( String newBuildDate )
   {
      buildDate = newBuildDate.trim();
   }
}
