<%@ page contentType="text/plain; charset=UTF-8" %><%
    // The status that a security interceptor or the action put on the request.
    Integer l_status = (Integer)request.getAttribute("statusCode");
    response.sendError(l_status != null ? l_status.intValue() : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
%>
