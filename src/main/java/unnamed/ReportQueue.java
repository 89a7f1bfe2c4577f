package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reports should be enqueued using {@link #enqueue(java.lang.String, java.lang.String) }. A
 * delayed task sends the queued entries in one batch once the host passes its checks and the
 * batch was posted; otherwise it schedules itself again.
 *
 */
public class ReportQueue
{

    /**
     * Entries waiting to be sent.
     *
     */
    private static final List<LogEntry> pending = new ArrayList<LogEntry>();
    /**
     * Must be set before the first enqueue, because enqueue and the flush task dereference host.
     */
    private static AppletClient host = null;
    private static long flushDelay = TimeUnit.SECONDS.toMillis(20);

    public static void setHost(final AppletClient ac)
    {
        host = ac;
    }

    /**
     * Append the given message for later sending.
     *
     * @param key
     * @param value
     */
    public static void enqueue(final String key, final String value)
    {
        synchronized (pending) {
            // Only the entry that finds the queue empty schedules a flush. Later entries join the
            // batch already waiting, so at most one flush is pending for each batch.
            if (pending.isEmpty()) {
                host.taskQueue.schedule(new DelayedTask(flushDelay, new FlushTask()));
            }
            pending.add(new LogEntry(key, value));
        }
    }

    /**
     * Builds one message holding all candidates and posts it through the host.
     */
    private static boolean sendBatch(List<LogEntry> candidates)
    {
        if (candidates.isEmpty())
            return false;

        // One message holds every entry, each as a child with the same name that carries the key
        // and value.
        Message event = host.schema.create(StringTable.get(32603));
        Message list = event.create(StringTable.get(8647));
        event.put(StringTable.get(8647), list);
        for (LogEntry entry : candidates) {
            Message item = list.create(StringTable.get(8658));
            item.setString(StringTable.get(8675), entry.key);
            item.setString(StringTable.get(3148), entry.value);
            list.addValue(StringTable.get(8658), item);
        }
        return host.postEvent(event);
    }

    private static class FlushTask implements Runnable
    {
        public void run()
        {
            synchronized (pending) {
                // Sends only while the host has a session open and a frame count above 0. Otherwise the
                // entries stay queued and another try runs after flushDelay (20 s).
                if (host != null && host.isSessionStarted() &&
                    host.getFrameCount() > 0 &&
                    sendBatch(pending)) {
                    // Entries are removed only after postEvent reports success. A failed post
                    // keeps them for the next try.
                    pending.clear();
                    return;
                }
                host.taskQueue.schedule(new DelayedTask(flushDelay, new FlushTask()));
            }
        }
    }

    private static class LogEntry
    {
        public final String key;
        public final String value;

        public LogEntry(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }
}
