<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="allowableClassesModule">
<table id="allowableClasses">
<s:iterator value="allowableClass.allowableClasses">
  <tr class="allowableClass" id="class-<s:property value="name"/>"><td class="name"><s:property value="nameTranslated"/></td>
    <td class="default"><s:if test="default"><s:text name="DEFAULT"/></s:if></td></tr>
</s:iterator>
</table>
<p><a id="addAllowableClass" href="<s:property value="addAllowableClassModalUrl"/>&amp;entryName=<s:property value="entryName"/>"><s:text name="XM_BUTTON_ADD_DOC_CLASS"/></a>
<s:if test="allowableClass.defined">
 <a id="setDefaultAllowableClass" href="<s:property value="defaultAllowableClassModalUrl"/>&amp;entryName=<s:property value="entryName"/>"><s:text name="XM_ALLOWABLE_CLASSES_CONFIRM"/></a>
 <a id="removeAllowableClass" href="<s:property value="removeAllowableClassModalUrl"/>&amp;entryName=<s:property value="entryName"/>"><s:text name="REMOVE"/></a>
</s:if></p>
</div>
