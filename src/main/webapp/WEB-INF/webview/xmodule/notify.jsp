<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Notify step (and the stand-alone notify dialog): the message the server mails to the recipients
     (principal IDs or e-mail addresses). --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<pre id="config"><s:property value="config"/></pre>
<form method="post" action="<s:property value="actionPath"/>.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <s:if test="wizardMode">
<%@ include file="/WEB-INF/webview/sharing/permissionFields.jspf" %>
  <label><input type="checkbox" name="emailEnabled" value="true" checked="checked"/> SEND_EMAIL</label>
  <input type="hidden" name="__checkbox_emailEnabled" value="true"/>
  </s:if>
  <s:if test="ticketID != null"><input type="hidden" name="ticketID" value="<s:property value="ticketID"/>"/></s:if>
  <input type="hidden" name="visitedTabs" value="notify"/>
  <s:if test="notify.toList == null || notify.toList.isEmpty()"><label>TO <input type="text" name="notify.toList" required="required"/></label></s:if>
<%@ include file="/WEB-INF/webview/sharing/notifyFields.jspf" %>
  <s:if test="wizardMode"><button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:finish">FINISH</button></s:if>
  <s:elseif test="actionPath == 'notifyTicket'"><button type="submit" name="method:finish">SEND</button></s:elseif>
  <s:else><button type="submit" name="method:doFinishWithConfirm">SEND</button></s:else>
</form>
<s:if test="!wizardMode">
<%-- one more recipient (principal ID or e-mail address): the page comes back with it --%>
<form method="post" action="<s:property value="actionPath"/>.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <s:if test="ticketID != null"><input type="hidden" name="ticketID" value="<s:property value="ticketID"/>"/></s:if>
  <s:iterator value="notify.toList"><input type="hidden" name="notify.toList" value="<s:property/>"/></s:iterator>
  <input type="hidden" name="notify.subject" value="<s:property value="notify.subject"/>"/>
  <input type="hidden" name="notify.body" value="<s:property value="notify.body"/>"/>
  <label>TO <input type="text" name="notify.toList" required="required"/></label>
  <button type="submit">ADD</button>
</form>
</s:if>
