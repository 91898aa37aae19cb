<#-- DataElement: opens a cell (a row header or a data cell) -->
<#if parameters.rowHeader><th scope="row"<#else><td</#if><#if (parameters.id!"")?has_content> id="${parameters.id?html}"</#if><#if (parameters.cssClass!"")?has_content> class="${parameters.cssClass?html}"</#if>><#if parameters.labelElement><label<#if (parameters.name!"")?has_content> for="${parameters.name?html}"</#if>></#if>
