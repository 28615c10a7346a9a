<%@page contentType="text/html" pageEncoding="UTF-8"%>
<%@taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:useBean id="jndiList" class="com.garlera.it.pubsys.eventgenerator.JndiList"/>
<!DOCTYPE html>
<html>
    <head>
        <title>PubSys Event Generator</title>
    </head>
    <body>
        <h1>PubSys Event Generator</h1>
        <form action="PubSysEventGeneratorManagerServlet" method="post">
            <table border="1">
                <c:if test="${not timerDefinitions.isEmpty()}">
                <c:forEach var="index" begin="0" end="${timerDefinitions.size() - 1}">
                    <c:set var="def" value="${timerDefinitions.get(index)}"/>
                    <tr>
                        <td><input type="checkbox" name="${def.htmlId}" ${def.checked ? 'checked' : ''}></td>
                        <td><c:out value="${def}"/></td>
                        <td><a href="PubSysEventGeneratorManagerServlet?command=EDIT_DEF&amp;HTMLID=${def.htmlId}">Edit</a></td>
                    </tr>
                </c:forEach>
                </c:if>
            </table>
            <button type="submit" name="command" value="LIST_TIMER">List timers</button>
            <button type="submit" name="command" value="NEW_TIMER">New timer</button>
            <button type="submit" name="command" value="CANCEL_TIMER">Cancel checked timers</button>
        </form>
        <h2>PubSys</h2>
        <select size="5">${jndiList.jndiPubSys}</select>
        <h2>jdbc</h2>
        <select size="5">${jndiList.jndiJdbc}</select>
        <h2>JNDI tree</h2>
        <select size="20">${jndiList.jndiAll}</select>
    </body>
</html>
