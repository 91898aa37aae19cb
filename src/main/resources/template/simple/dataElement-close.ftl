<#if parameters.labelElement></label></#if><#if parameters.rowHeader></th><#else></td></#if>
