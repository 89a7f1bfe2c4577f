package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletRunner;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class StartTest {

    @Test
    public void lifecycleAsTheHostRunsIt() throws Exception {
        AppletRunner runner = new AppletRunner();
        Start start = (Start) runner.start("unnamed.Start", 200, 100);
        assertTrue(start.sessionStarted);
        runner.readCommands(start, new ByteArrayInputStream("tryAutoLogin alice secret\n".getBytes()));
        assertEquals("alice", start.userName);
        assertFalse(start.hasActiveGroups());
        runner.stop();
        assertFalse(start.sessionStarted);
    }

    @Test
    public void loginWithoutJoinHasNoActiveGroups() throws Exception {
        Start start = (Start) new AppletRunner().start("unnamed.Start", 200, 100);
        start.tryAutoLoginWithoutJoin("bob", "pw");
        assertFalse(start.hasActiveGroups());
        assertFalse(start.setSuggestedChannel(""));
        assertTrue(start.setSuggestedChannel("lobby"));
        assertEquals("lobby", start.suggestedChannel);
    }
}
