package unnamed;

import java.util.PriorityQueue;

/**
 * Fires TimedTasks in deadline order on its own daemon thread, each once it has expired.
 */
public class TaskQueue implements Runnable {
    private final PriorityQueue<TimedTask> tasks = new PriorityQueue<TimedTask>(11,
        (a, b) -> a.compareDeadline(b));
    private Thread worker;

    public synchronized void schedule(TimedTask task) {
        tasks.add(task);
        if (worker == null) {
            worker = new Thread(this, "TaskQueue");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    public void run() {
        while (true) {
            TimedTask next;
            synchronized (this) {
                next = tasks.peek();
                if (next == null || !next.isExpired()) {
                    try {
                        if (next == null) {
                            wait();
                        } else {
                            // The deadline may pass between isExpired and this read: no negative nanos.
                            long nanos = Math.max(0L, next.getRemainingTime());
                            wait(Math.max(1L, nanos / 1000000L), (int) (nanos % 1000000L));
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                tasks.poll();
            }
            try {
                next.execute();
            } catch (Throwable t) {
                AppletClient.logException(t);
            }
        }
    }
}
