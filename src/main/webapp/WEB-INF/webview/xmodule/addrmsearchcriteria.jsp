<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="actionPath"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
<input type="hidden" name="postback" value="true"/>
<input type="hidden" name="searchFor" value="<s:property value="searchFor"/>"/>
<label for="groupOperator">XM_LABEL_GROUP_OPERATOR</label>
<select id="groupOperator" name="groupOperator">
<s:iterator value="{'CRITERIA_ALL','CRITERIA_ANY','CRITERIA_NONE'}" var="op">
<option value="<s:property value="#op"/>"<s:if test="#op == group.operator"> selected="selected"</s:if>><s:property value="#op"/></option>
</s:iterator>
</select>
<%-- The criteria print their own editors into the page's writer (the action's "out"), which the
     action finds through the ActionContext; the forward to this view runs in a copy of it. --%>
<% com.opensymphony.xwork2.ActionContext.getContext().put(org.apache.struts2.ServletActionContext.PAGE_CONTEXT, pageContext); %>
<table id="criteria">
<s:iterator value="group.criteria">
<tr><s:property value="printEditor(out)"/></tr>
</s:iterator>
</table>
<label for="groupAddType"><s:property value="getText('XM_LABEL_ADD_PROPERTY')"/></label>
<select id="groupAddType" name="groupAddType">
<s:set var="rmAction" value="top"/>
<s:iterator value="criteriaFactory.definitions">
<option value="<s:property value="type"/>"><s:property value="getSelectorDisplay(#rmAction)"/></option>
</s:iterator>
</select>
<input type="submit" name="action:<s:property value="actionPath"/>!addCriteria" value="XM_LABEL_ADD_PROPERTY"/>
<input type="submit" name="action:<s:property value="actionPath"/>!apply" value="XM_BUTTON_SAVE_AND_ADD_MORE"/>
<input type="submit" name="action:<s:property value="actionPath"/>!finish" value="SAVE"/>
</form>
