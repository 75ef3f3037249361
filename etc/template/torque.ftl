#!/bin/sh
#PBS -N ${jobName}
<#if queue?has_content>
#PBS -q ${queue}
</#if>
<#if outputLog?has_content>
#PBS -o ${outputLog}
</#if>
<#if errorLog?has_content>
#PBS -e ${errorLog}
</#if>
#PBS -l nodes=${numberOfNodes?c}:ppn=${numberOfProcessorsPerNode?c}
#PBS -l walltime=${wallTimeStr}
<#if memoryStr?has_content>
#PBS -l mem=${memoryStr}
</#if>
<#if depends?has_content>
#PBS -W depend=afterok:${depends}
</#if>
<#if priority??>
#PBS -p ${priority?c}
</#if>
#PBS -r ${reRunnable?string("y", "n")}
<#if withX>
#PBS -X
</#if>
<#if systemRoot?has_content>
export ${systemRootName}=${systemRoot}
</#if>
${preRunCommand}
${command}
${postRunCommand}
