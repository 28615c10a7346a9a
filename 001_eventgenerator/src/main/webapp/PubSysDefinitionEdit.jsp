<%@page contentType="text/html" pageEncoding="UTF-8"%>
<%@taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%-- The form posts here: Save copies its fields into the session's definition, then the servlet
     carries out the command. --%>
<c:if test="${param.command == 'SAVE_DEF' or param.command == 'CANCEL_DEF'}">
    <c:if test="${param.command == 'SAVE_DEF' and not empty sessionScope.timerDefinition}">
        <jsp:setProperty name="timerDefinition" property="*"/>
    </c:if>
    <jsp:forward page="PubSysEventGeneratorManagerServlet"/>
</c:if>
<jsp:useBean id="jndiList" class="com.garlera.it.pubsys.eventgenerator.JndiList"/>
<jsp:setProperty name="jndiList" property="currConnectionFactoryJndiName" value="${timerDefinition.connectionFactoryJndiName}"/>
<jsp:setProperty name="jndiList" property="currQueueJndiName" value="${timerDefinition.queueJndiName}"/>
<!DOCTYPE html>
<html>
    <head>
        <title>PubSys Timer Definition</title>
    </head>
    <body>
        <h1>Timer ${timerDefinition.id}</h1>
        <form action="PubSysDefinitionEdit.jsp" method="post">
            <table>
                <tr><td>Second</td><td><input name="second" value="<c:out value='${timerDefinition.second}'/>"></td></tr>
                <tr><td>Minute</td><td><input name="minute" value="<c:out value='${timerDefinition.minute}'/>"></td></tr>
                <tr><td>Hour</td><td><input name="hour" value="<c:out value='${timerDefinition.hour}'/>"></td></tr>
                <tr><td>Day of month</td><td><input name="dayOfMonth" value="<c:out value='${timerDefinition.dayOfMonth}'/>"></td></tr>
                <tr><td>Month</td><td><input name="month" value="<c:out value='${timerDefinition.month}'/>"></td></tr>
                <tr><td>Day of week</td><td><input name="dayOfWeek" value="<c:out value='${timerDefinition.dayOfWeek}'/>"></td></tr>
                <tr><td>Year</td><td><input name="year" value="<c:out value='${timerDefinition.year}'/>"></td></tr>
                <tr><td>Connection factory</td><td>${jndiList.jndiJmsFactories}</td></tr>
                <tr><td>Queue</td><td>${jndiList.jndiJmsQueues}</td></tr>
                <tr><td>Command message</td><td><input name="commandMessage" value="<c:out value='${timerDefinition.commandMessage}'/>"></td></tr>
            </table>
            <button type="submit" name="command" value="SAVE_DEF">Save</button>
            <button type="submit" name="command" value="CANCEL_DEF">Cancel</button>
        </form>
    </body>
</html>
