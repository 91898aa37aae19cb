<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A mail too long for a mailto link: its recipients, subject and text to copy into the mail client. --%>
<dl id="email">
  <dt>TO</dt><dd id="toList"><s:property value="toList"/></dd>
  <dt>SUBJECT</dt><dd id="subject"><s:property value="subject"/></dd>
  <dt>MESSAGE</dt><dd><pre id="mailtoBody"><s:property value="mailtoBody"/></pre></dd>
</dl>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <input type="submit" value="OK"/>
</form>
