#!/bin/sh
# Job ${jobName}
<#if systemRoot?has_content>
export ${systemRootName}=${systemRoot}
</#if>
${preRunCommand}
${command}
${postRunCommand}
