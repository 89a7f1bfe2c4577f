package unnamed;

import java.awt.Frame;

public class MainFrame extends Frame {
	public MainFrame(String title) {
		super(title);
		// Every frame reports itself during construction, before any subclass fields are set.
		AppletClient.notifyFrameChanged(this);
	}

	public MainFrame() {
		AppletClient.notifyFrameChanged(this);
	}
}
