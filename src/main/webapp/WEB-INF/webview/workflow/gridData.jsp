<%@ page contentType="text/xml; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><%-- The grid data the action builds, as it is. --%><s:property value="XML" escape="false"/>
