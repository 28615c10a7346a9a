/*
 * Drives the deployed event generator over HTTP through its manager servlet and JSP pages, and
 * checks the HTML it returns. Each Browser holds its own cookies, so separate instances act as
 * separate sessions. Most tests create a timer with NEW_TIMER followed by a Save of the edit form,
 * read the id from the edit page heading, then search the list page for that id. Message texts get
 * a nanoTime suffix so that each test finds its own timers among all the timers on the shared
 * server. One test also reads the queue over JMS and the server log file.
 */
package com.garlera.it.pubsys.eventgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.Test;

/**
 * Tests of the event generator against the deployed application, over HTTP as a browser uses the
 * pages. Timers that should not fire here are scheduled for 2099.
 */
public class EventGeneratorIT {

    /**
     * Every request path is resolved against this context root, so the application must be
     * reachable on local port 8080.
     */
    static final String BASE = "http://localhost:8080/eventgenerator/";
    /**
     * The server install directory, used for asadmin and the server log. A relative default
     * resolves against the working directory of the test run, and the payara.home system property
     * overrides it.
     */
    static final String PAYARA = System.getProperty("payara.home", "payara5");

    /** One browser session. */
    static class Browser {
        /**
         * A CookieManager per client keeps that client's session cookie, so the edit state held in
         * one Browser's session never reaches another.
         */
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        /**
         * Sends a GET to BASE plus path and returns the body. Any status other than 200 fails the
         * test, with the body as the failure message.
         */
        String get(String path) throws Exception {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(response.body(), 200, response.statusCode());
            return response.body();
        }

        /**
         * Turns alternating names and values into a URL-encoded form: ("command", "X Y") gives
         * command=X+Y. Names are sent unencoded, and an odd count throws
         * ArrayIndexOutOfBoundsException at the missing value.
         */
        String post(String path, String... nameValues) throws Exception {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                // Puts the ampersand before every pair except the first.
                form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
            }
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(BASE + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(response.body(), 200, response.statusCode());
            return response.body();
        }

        /**
         * Posts to the manager servlet with the command pair first, then the given pairs. For
         * example, command("CANCEL_TIMER", "TIMER7", "on") sends command=CANCEL_TIMER&TIMER7=on.
         */
        String command(String command, String... nameValues) throws Exception {
            String[] all = new String[nameValues.length + 2];
            all[0] = "command";
            all[1] = command;
            System.arraycopy(nameValues, 0, all, 2, nameValues.length);
            return post("PubSysEventGeneratorManagerServlet", all);
        }

        /** Saves the edit page's form, as its Save button does. */
        String save(String second, String year, String message) throws Exception {
            // All calendar fields except second and year are *, and the factory and queue names
            // are fixed, so the saved timer's list line can be predicted in full.
            return post("PubSysDefinitionEdit.jsp", "command", "SAVE_DEF", "second", second, "minute", "*",
                    "hour", "*", "dayOfMonth", "*", "month", "*", "dayOfWeek", "*", "year", year,
                    "connectionFactoryJndiName", "jms/PubSysConnectionFactory", "queueJndiName", "jms/PubSysQueue",
                    "commandMessage", message);
        }

        /** Creates a timer through NEW_TIMER and Save; returns its id. */
        int newTimer(String second, String year, String message) throws Exception {
            // NEW_TIMER answers with the edit page of a new definition; the id in its heading is
            // the id that Save will store.
            int id = editedId(command("NEW_TIMER"));
            // The page returned by Save must list this id with the new second value, which shows
            // that Save stored the definition under the id NEW_TIMER gave.
            assertTrue(save(second, year, message).contains("Timer " + id + ": second=" + second));
            return id;
        }
    }

    /**
     * Takes the number from an edit page's <h1>Timer N</h1> heading. Without that heading the test
     * fails and prints the whole page.
     */
    static int editedId(String editPage) {
        Matcher m = Pattern.compile("<h1>Timer (\\d+)</h1>").matcher(editPage);
        assertTrue(editPage, m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * Counts literal occurrences of text. Splitting with limit -1 keeps trailing empty parts, so
     * "a,b," split on "," gives three parts and a count of two.
     */
    static int count(String page, String text) {
        return page.split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Appends the current nanoTime, so each call yields a text that other tests and runs are
     * unlikely to produce.
     */
    static String unique(String tag) {
        return tag + "-" + System.nanoTime();
    }

    /**
     * A timer saved in one session must appear in the first page of a fresh session (the root
     * path) and in LIST_TIMER from a third session.
     */
    @Test
    public void listsEveryTimerOnTheFirstRequestOfASession() throws Exception {
        int id = new Browser().newTimer("0", "2099", unique("list"));
        String list = new Browser().get("");
        assertTrue(list.contains("<input type=\"checkbox\" name=\"TIMER" + id + "\""));
        assertTrue(new Browser().command("LIST_TIMER").contains("name=\"TIMER" + id + "\""));
    }

    /**
     * Right after a Save, the next NEW_TIMER must offer the following integer. CANCEL_DEF then
     * drops that unsaved definition.
     */
    @Test
    public void newTimerGetsTheNextFreeId() throws Exception {
        Browser browser = new Browser();
        int id = browser.newTimer("0", "2099", unique("next-id"));
        assertEquals(id + 1, editedId(browser.command("NEW_TIMER")));
        browser.command("CANCEL_DEF");
    }

    @Test
    public void editShowsTheTimerAskedForAfterASave() throws Exception {
        Browser browser = new Browser();
        String first = unique("edit-first");
        String second = unique("edit-second");
        int firstId = browser.newTimer("0", "2099", first);
        int secondId = browser.newTimer("0", "2099", second);
        // EDIT_DEF selects a definition by its checkbox name TIMERn. After two saves it must show
        // the timer asked for, not the last one saved.
        String edit = browser.get("PubSysEventGeneratorManagerServlet?command=EDIT_DEF&HTMLID=TIMER" + firstId);
        assertEquals(firstId, editedId(edit));
        assertTrue(edit.contains("value=\"" + first + "\""));
        edit = browser.get("PubSysEventGeneratorManagerServlet?command=EDIT_DEF&HTMLID=TIMER" + secondId);
        assertEquals(secondId, editedId(edit));
        assertTrue(edit.contains("value=\"" + second + "\""));
    }

    @Test
    public void saveReplacesTheTimerWithTheSameIdAndNeedsADefinition() throws Exception {
        Browser browser = new Browser();
        int id = browser.newTimer("0", "2099", unique("save"));
        browser.get("PubSysEventGeneratorManagerServlet?command=EDIT_DEF&HTMLID=TIMER" + id);
        String changed = unique("save-changed");
        // The session still holds the definition loaded by EDIT_DEF, so this Save overwrites that
        // timer. Its list prefix must therefore occur exactly once.
        String list = browser.save("30", "2098", changed);
        assertEquals(1, count(list, "Timer " + id + ": "));
        assertTrue(list.contains("Timer " + id + ": second=30 minute=* hour=* dayOfMonth=* month=* dayOfWeek=* year=2098"
                + ", factory=jms/PubSysConnectionFactory, queue=jms/PubSysQueue, message=" + changed));

        // After Cancel the session holds no definition, so a Save saves nothing.
        browser.get("PubSysEventGeneratorManagerServlet?command=EDIT_DEF&HTMLID=TIMER" + id);
        browser.command("CANCEL_DEF");
        assertTrue(browser.save("45", "2098", unique("save-lost")).contains("message=" + changed));
    }

    /**
     * A NEW_TIMER that is never saved reserves nothing: after Cancel the id is absent from the
     * list, and the next NEW_TIMER hands out the same number again.
     */
    @Test
    public void cancelEditChangesNothing() throws Exception {
        Browser browser = new Browser();
        int id = editedId(browser.command("NEW_TIMER"));
        String list = browser.command("CANCEL_DEF");
        assertFalse(list.contains("Timer " + id + ": "));
        assertEquals(id, editedId(browser.command("NEW_TIMER")));
        browser.command("CANCEL_DEF");
    }

    @Test
    public void cancelTimerCancelsTheCheckedOnes() throws Exception {
        Browser browser = new Browser();
        int kept = browser.newTimer("0", "2099", unique("cancel"));
        int first = browser.newTimer("0", "2099", unique("cancel"));
        int second = browser.newTimer("0", "2099", unique("cancel"));
        // Checked boxes are sent as TIMERn=on, as a browser sends them; the timer left unchecked
        // must survive.
        String list = browser.command("CANCEL_TIMER", "TIMER" + first, "on", "TIMER" + second, "on");
        assertFalse(list.contains("Timer " + first + ": "));
        assertFalse(list.contains("Timer " + second + ": "));
        assertTrue(list.contains("Timer " + kept + ": "));
    }

    @Test
    public void cancelTimerCancelsTheCheckedOnesWhileOtherSessionsList() throws Exception {
        Browser browser = new Browser();
        List<String> checked = new ArrayList<>();
        // Fifteen timers make a long cancel request, which runs while two other sessions keep
        // listing.
        for (int i = 0; i < 15; i++) {
            checked.add("TIMER" + browser.newTimer("0", "2099", unique("cancel")));
            checked.add("on");
        }
        AtomicBoolean done = new AtomicBoolean();
        // The latch waits for four list responses across both threads, so the cancel starts only
        // once the other sessions are actually listing.
        CountDownLatch listing = new CountDownLatch(4);
        ExecutorService others = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 2; i++) {
            others.submit(() -> {
                Browser other = new Browser();
                // Each thread leaves its loop after its current request once done is set. shutdown
                // does not wait for that request to finish.
                while (!done.get()) {
                    other.command("LIST_TIMER");
                    listing.countDown();
                }
                return null;
            });
        }
        listing.await();
        browser.command("CANCEL_TIMER", checked.toArray(new String[0]));
        done.set(true);
        others.shutdown();
        // A fresh session reads the result. Names sit at the even indices of checked and "on" at
        // the odd ones, hence the step of two.
        String list = new Browser().get("");
        for (int i = 0; i < checked.size(); i += 2) {
            assertFalse(list.contains("name=\"" + checked.get(i) + "\""));
        }
    }

    @Test
    public void firingTimerLogsAndSendsItsCommandMessage() throws Exception {
        Browser browser = new Browser();
        String message = unique("fire");
        int id = browser.newTimer("*/2", "*", message);
        // The OpenMQ client of the unpacked server, on its default address localhost:7676.
        ConnectionFactory factory = (ConnectionFactory) Class.forName("com.sun.messaging.ConnectionFactory")
                .getDeclaredConstructor().newInstance();
        // Stays null until a message with exactly this test's text arrives. Messages from other
        // timers are consumed and skipped.
        String received = null;
        try (Connection connection = factory.createConnection()) {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createQueue("PubSysQueue"));
            // Polls one second at a time for up to 60 seconds in total.
            long end = System.currentTimeMillis() + 60000;
            while (received == null && System.currentTimeMillis() < end) {
                // The cast requires every message on the queue to be a TextMessage; any other type
                // ends the test with ClassCastException.
                TextMessage next = (TextMessage) consumer.receive(1000);
                if (next != null && message.equals(next.getText())) {
                    received = next.getText();
                }
            }
        } finally {
            // Runs even when receiving throws, so the timer does not go on firing every two
            // seconds after the test.
            browser.command("CANCEL_TIMER", "TIMER" + id, "on");
        }
        assertNotNull("no message " + message + " on PubSysQueue", received);
        // The two contains checks are independent: the TimerBean prefix and this timer's
        // description may appear on different log lines.
        String log = new String(Files.readAllBytes(Paths.get(PAYARA, "glassfish/domains/domain1/logs/server.log")),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("TimerBean: ") && log.contains("Timer " + id + ": second=*/2"));
    }

    /**
     * The edit page must offer factories and queues as selects with the saved values preselected.
     * The list page must also offer other JNDI names, such as the timer pool.
     */
    @Test
    public void pagesListJndiNames() throws Exception {
        Browser browser = new Browser();
        int id = browser.newTimer("0", "2099", unique("jndi"));
        String edit = browser.get("PubSysEventGeneratorManagerServlet?command=EDIT_DEF&HTMLID=TIMER" + id);
        assertTrue(edit.contains("<SELECT name=\"connectionFactoryJndiName\">"));
        assertTrue(edit.contains("<OPTION selected value=\"jms/PubSysConnectionFactory\">"));
        assertTrue(edit.contains("<OPTION selected value=\"jms/PubSysQueue\">"));
        // Cuts the page from the queue select to its closing tag, so the Factory check sees only
        // the queue options.
        String queues = edit.substring(edit.indexOf("<SELECT name=\"queueJndiName\">"));
        assertFalse(queues.substring(0, queues.indexOf("</SELECT>")).contains("Factory"));
        String list = browser.command("LIST_TIMER");
        assertTrue(list.contains("<OPTION  value=\"jdbc/__TimerPool\">"));
        assertTrue(list.contains("<OPTION  value=\"/jms/PubSysQueue\">"));
    }
}
