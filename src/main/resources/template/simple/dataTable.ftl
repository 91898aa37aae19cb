<#-- DataTable: opens the table (the title is its summary) -->
<table<#if (parameters.id!"")?has_content> id="${parameters.id?html}"</#if><#if (parameters.cssClass!"")?has_content> class="${parameters.cssClass?html}"</#if><#if (parameters.cssStyle!"")?has_content> style="${parameters.cssStyle?html}"</#if><#if (parameters.title!"")?has_content> summary="${parameters.title?html}"</#if>>
<#if (parameters.displayElements!"")?has_content>
<tr><#if (parameters.name!"")?has_content><th><input type="checkbox"<#if (parameters.selectAllId!"")?has_content> id="${parameters.selectAllId?html}"</#if>/></th></#if><#list parameters.displayElements as l_element><th scope="col">${l_element?string?html}</th></#list></tr>
</#if>
