<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="ticketsModule">
<s:if test="showCreateTicketButton">
<p><a id="createTicket" href="<s:property value="createTicketModalUrl"/>&amp;createEditTicketMode=<s:property value="createTicketMode"/>"><s:text name="CREATE_TICKET"/></a></p>
</s:if>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="subAction" value="deleteTicket"/>
  <table id="tickets">
<s:iterator value="tickets" status="st">
<s:set var="ticketID" value="[1].setCurrentObject(#st.index)"/>
    <tr class="ticket" id="ticket-<s:property value="#ticketID"/>">
      <td><s:if test="[1].isMutable"><input type="checkbox" name="ticketsToBeProcessed" value="<s:property value="#ticketID"/>"/>
          <input type="hidden" name="ticketNamesForDelete" value="<s:property value="[1].displayName"/>"/></s:if></td>
      <td class="ticketName"><s:property value="[1].displayName"/></td>
      <td class="owner"><s:property value="[1].ownerDisplayName"/></td>
      <td class="expiration"><s:property value="[1].expirationDate"/></td>
      <td class="permission"><s:property value="[1].permission"/></td>
      <td class="password"><s:property value="[1].passwordSetFlag"/></td>
      <td class="link"><s:property value="[1].ticketLink"/> <span class="url"><s:property value="[1].getNameIDURL([1].entry, [1].findPrincipal(#ticketID).ticketKey)"/></span></td>
      <td><s:if test="[1].isMutable"><a class="edit" href="<s:property value="[1].editTicketModalUrl"/>&amp;createEditTicketMode=<s:property value="[1].editTicketMode"/>&amp;ticketID=<s:property value="#ticketID"/>"><s:text name="EDIT"/></a></s:if>
          <a class="email" href="<s:property value="[1].emailMessageRequestUrl"/>&amp;ticketID=<s:property value="#ticketID"/>"><s:text name="EMAIL"/></a></td>
    </tr>
</s:iterator>
  </table>
  <input type="submit" value="<s:text name="DELETE"/>"/>
</form>
</div>
