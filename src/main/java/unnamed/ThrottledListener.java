package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ThrottledListener implements ActionListener {
	
	long lastFired = 0l;
	
	/**
	 * triggers a refresh if at least 2 seconds have passed since the last one
	 * @param ev the action performed
	 **/
	
	public void actionPerformed(ActionEvent ev) {
			// ignore subsequent calls within two seconds of the last one
			if (lastFired + 2000l < System.currentTimeMillis()) {
					AppletClient.runningHost.refresh();
					// The time is taken after refresh returns, so the 2 s window starts when the
					// refresh ends.
					lastFired = System.currentTimeMillis();
			}
	}
}
