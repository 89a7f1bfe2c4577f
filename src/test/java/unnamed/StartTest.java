package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import server.ChatServer;

/** Start as the page's host runs it: setStub, init and start, then stop and destroy. */
public class StartTest {

    @Test
    public void startOpensTheSessionToThePagesServerAndStopEndsIt() throws Exception {
        ChatServer server = new ChatServer(0);
        server.start();
        Start start = new Start();
        start.setStub(SessionTest.page(server.getPort()));
        try {
            start.init();
            start.start();
            start.tryAutoLogin("alice", "secret");
            // The login joins the page's channel, whose window opens.
            for (int i = 0; i < 100 && start.findScene("lobby") == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(start.findScene("lobby"));
            assertTrue(start.hasActiveGroups());

            start.stop();
            assertFalse(start.hasActiveGroups());
            Message keepAlive = start.schema.create(StringTable.get(342));
            assertFalse("nothing reaches the server once stopped", start.postEvent(keepAlive));
        } finally {
            start.destroy();
            server.close();
        }
    }
}
