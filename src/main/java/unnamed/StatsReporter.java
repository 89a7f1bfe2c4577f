package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StatsReporter {

	// Report stats every 1 minute
	private final AppContext host;
	
	private final String statsName;
	// Assume: String keys, int values
	protected volatile Map counters = new LinkedHashMap();

	public StatsReporter(AppContext host, String statsName) {

		this.host = host;
		this.statsName = statsName;

		// Starts the self-rescheduling loop; this first pass sends nothing because the counters
		// are empty.
		flush();
	}
	
	private final void flush() {

		// The finally block reschedules even when sending throws: every 5 s with debug on,
		// otherwise every 60 s.
		try {
			Map tempCounters = counters;
			// Sends only when there are counts, a session is open and at least one frame
			// has run. Otherwise counts carry over.
			if (!tempCounters.isEmpty() && host.isSessionStarted() && host.getFrameCount() > 0) {

				// Create and send event
				counters = new LinkedHashMap();
				
				// New increments already go to the fresh map. Locking the old one waits for
				// updates still in progress on it.
				synchronized(tempCounters) {
					Message outEvent = host.newEvent().create(StringTable.get(15405));
					outEvent.setString(StringTable.get(15417), statsName);
					
					for (Map.Entry entry : (Set<Map.Entry>) tempCounters.entrySet()) {
						
						AppletClient.logDebug(statsName + StringTable.get(-31092) + entry);
						Message stat = outEvent.create(StringTable.get(15438));
						stat.setString(StringTable.get(15443), (String) entry.getKey());
						// Values must be Integer; increment, add and set only ever store boxed
						// ints.
						stat.setInt(StringTable.get(15467), ((Integer) entry.getValue()).intValue());
						
						outEvent.addValue(StringTable.get(15438), stat);
					}
					host.postEvent(outEvent);
				}
			}
		} finally {
			
			// Send again after a certain number of milliseconds
			host.scheduleTask(new DelayedTask(AppletClient.debugEnabled ? 5000L : 60000L/* 1 minute */, new Runnable() {
				public void run() {
					flush();
				}
			}));
		}
	}
	
	// Increment a counter, creating it if necessary
	public void increment(String counterName) {

		synchronized(counters) {
			Integer curValue = (Integer) counters.get(counterName);
			counters.put(counterName, curValue == null ? 1 : curValue + 1);
		}
	}

	// Add to a counter, creating it if necessary
	public void add(String counterName, int value) {

		synchronized(counters) {
			Integer curValue = (Integer) counters.get(counterName);
			counters.put(counterName, curValue == null ? value : curValue + value);
		}
	}

	// Set a counter, creating it if necessary
	public void set(String counterName, int value) {

		synchronized(counters) {
			counters.put(counterName, value);
		}
	}
}
