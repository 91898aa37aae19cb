<%-- Designer form of steps with a SimpleFormDesignerHandler: one line each, a text field
     "PAR<line>" for input lines. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensibility.def.*" %>
<%
    SimpleFormDesignerHandler l_handler = (SimpleFormDesignerHandler)request.getAttribute("docflowUIHandler");
    FormHandlerLine[] l_lines = l_handler.getLines((CustomStepBase)request.getAttribute("docflowStepData"));
    for (int i = 0; i < l_lines.length; i++)
    {
        FormHandlerLine l_line = l_lines[i];
        String l_after = (l_line instanceof FormHandlerLineAfterText) ? ((FormHandlerLineAfterText)l_line).getAfterText() : "";
        if (l_line.getType() == FormHandlerLine.LineType.TEXT_INPUT_FIELD)
        {
%>
<p><label><%= h(t(request, l_line.getLabel())) %>
<input type="text" name="<%= h(n(request, "PAR" + i)) %>" value="<%= h(l_line.getValue()) %>" size="<%= l_line.getFieldSize() %>" maxlength="<%= l_line.getFieldMaxlength() %>"/></label><%= h(l_after) %></p>
<%
        }
        else if (l_line.getType() == FormHandlerLine.LineType.STATIC_TEXT)
        {
%>
<p><%= h(t(request, l_line.getLabel())) %> <%= h(t(request, l_line.getValue())) %></p>
<%
        }
        else
        {
%>
<br/>
<%
        }
    }
%>
