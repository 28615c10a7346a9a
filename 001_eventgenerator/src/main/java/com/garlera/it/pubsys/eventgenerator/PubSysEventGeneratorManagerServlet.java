/*
 * Serves a management page for timer definitions, routing each GET or POST by its command
 * parameter. Most commands reload the definition list from the timer bean into a session object,
 * mark the entries whose HTML ids arrived as request parameters, act on them and forward to the
 * listing JSP. The new and edit commands instead put one definition in the session and forward to
 * the edit JSP, and the save and cancel-definition commands return from there to the list.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PubSysEventGeneratorManagerServlet extends HttpServlet {

    /**
     * Injected by the container; the two fields below are overwritten on every request and serve
     * as working variables for it.
     */
    @EJB
    PubSysTimerBeanLocal timerbean;
    PubSysTimerDefinitions timerDefinitions;
    PubSysTimerDefinition timerDefinition;

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected synchronized void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The method is synchronized, so one request cannot overwrite timerDefinitions or
        // timerDefinition while another is using them.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            // A missing command lists the timers; an unrecognized one matches no branch and leaves
            // the response empty.
            String command = request.getParameter("command");

            if (command == null) {
                processCommandNull(command, request, response, out);
            } else if (command.equals("LIST_TIMER")) {
                processTimerCommandListTimer(command, request, response, out);
            } else if (command.equals("NEW_TIMER")) {
                processTimerCommandNewTimer(command, request, response, out);
            } else if (command.equals("CANCEL_TIMER")) {
                processTimerCommandCancelTimer(command, request, response, out);
            } else if (command.equals("EDIT_DEF")) {
                processTimerCommandEditDef(command, request, response, out);
            } else if (command.equals("SAVE_DEF")) {
                processTimerCommandSaveDef(command, request, response, out);
            } else if (command.equals("CANCEL_DEF")) {
                processTimerCommandCancelDef(command, request, response, out);
            }
        } finally {
            // Closed even after a forward or an exception.
            out.close();
        }
    }

    void processCommandNull(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        processTimerCommandListTimer(command, request, response, out);
    }

    /**
     * Creates the session list on first use, then refreshes its contents from the bean and
     * rebuilds every checked flag from scratch.
     */
    void preProcessTimerCommand(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) {
        timerDefinitions = (PubSysTimerDefinitions) request.getSession().getAttribute("timerDefinitions");
        if (timerDefinitions == null) {
            timerDefinitions = new PubSysTimerDefinitions();
            request.getSession().setAttribute("timerDefinitions", timerDefinitions);
        }
        timerDefinitions.setDefinitions(timerbean.getTimerDefinitions());
        // Clearing first means a definition ends up checked only when this request carries a
        // parameter named with its HTML id.
        timerDefinitions.uncheckAll();

        Enumeration<String> parmnames = request.getParameterNames();
        while (parmnames.hasMoreElements()) {
            String parmName = parmnames.nextElement();
            // Every parameter name is tried as an HTML id; names that match no definition are
            // passed over.
            PubSysTimerDefinition tempDef = timerDefinitions.getByHtmlId(parmName);
            if (tempDef != null) {
                tempDef.setChecked(true);
            }

        }
    }

    void postProcessTimerCommand(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        request.getRequestDispatcher("PubSysEventGeneratorManager.jsp").forward(request, response);
    }

    void processTimerCommandListTimer(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        preProcessTimerCommand(command, request, response, out);
        // Flags the list as refreshed before the listing page renders it.
        timerDefinitions.setRefreshed(true);

        postProcessTimerCommand(command, request, response, out);
    }

    void processTimerCommandEditDef(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        preProcessTimerCommand(command, request, response, out);
        String htmlid = request.getParameter("HTMLID");
        // The session definition is replaced by whatever the lookup returns for HTMLID; if that is
        // null, a later SAVE_DEF skips the save.
        timerDefinition = timerDefinitions.getByHtmlId(htmlid);
        request.getSession().setAttribute("timerDefinition", timerDefinition);

        request.getRequestDispatcher("PubSysDefinitionEdit.jsp").forward(request, response);
    }

    void processTimerCommandSaveDef(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        // The save happens before the reload, so the forwarded list already includes the saved
        // definition.
        timerDefinition = (PubSysTimerDefinition) request.getSession().getAttribute("timerDefinition");

        if (timerDefinition != null) {
            timerbean.setTimer(timerDefinition);
        }

        preProcessTimerCommand(command, request, response, out);
        postProcessTimerCommand(command, request, response, out);
    }

    void processTimerCommandCancelDef(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        // Discards the definition under edit without saving it.
        request.getSession().setAttribute("timerDefinition", null);
        preProcessTimerCommand(command, request, response, out);
        postProcessTimerCommand(command, request, response, out);
    }

    void processTimerCommandNewTimer(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        // No reload here: a fresh definition from the bean goes straight to the edit page and is
        // stored only if SAVE_DEF follows.
        timerDefinition = timerbean.getNewPubSysTimerDefinition();
        request.getSession().setAttribute("timerDefinition", timerDefinition);

        request.getRequestDispatcher("PubSysDefinitionEdit.jsp").forward(request, response);
    }

    void processTimerCommandCancelTimer(String command, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws ServletException, IOException {
        preProcessTimerCommand(command, request, response, out);

        for (int index = 0; index < timerDefinitions.size(); index++) {
            if (timerDefinitions.get(index).isChecked()) {
                timerbean.cancelTimer(timerDefinitions.get(index));
            }
        }

        // Reloads after the cancellations so the forwarded list reflects them, reapplying checks
        // from the same parameters.
        preProcessTimerCommand(command, request, response, out);
        postProcessTimerCommand(command, request, response, out);
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST share one handler, so a command can come from the query string or a posted
        // form.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
