<#-- DataTable: the row shown for an empty list -->
<tr><td>${(parameters.emptyMessage!"")?html}</td></tr>
