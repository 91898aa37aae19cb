<#-- DataTable: opens the row of one item (a checkbox when the table has a name and the filter allows it, then the item's value) -->
<tr>
<#if (parameters.name!"")?has_content && (!(parameters.checkboxFilter??) || parameters.checkboxFilter)><td><input type="checkbox" name="${parameters.name?html}"<#if (parameters.itemCheckId!"")?has_content> id="${parameters.itemCheckId?html}"</#if><#if (parameters.listKey!"")?has_content> value="${parameters.listKey?string?html}"</#if>/></td></#if>
<#if (parameters.listValue!"")?has_content><td>${parameters.listValue?string?html}</td></#if>
