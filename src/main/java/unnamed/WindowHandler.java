/*
 * Opens and tracks message-driven dialog windows keyed by id. showWindow accepts only messages of
 * its window type. It reads the id, the title and three optional style children, reuses or creates
 * the MessageDialog for that id, then updates and shows it. windowClosed drops the entry, so the
 * next request for that id builds a new dialog. setContext supplies the context and config that
 * showWindow and sendWindowState use; sendWindowState posts its reply through the context as an
 * AppletHost.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

public class WindowHandler implements ActionHandler2, WindowListener {

	private final Hashtable windows = new Hashtable();
	private AppContext context;
	private Message config;

	public void setContext(AppContext context, Message config) {
		this.context = context;
		this.config = config;
	}

	public void show() {
	}

	public String getWindowType() {
		return StringTable.get(23427);
	}

	public boolean showWindow(Message windowConfig) {
		// Messages of any other type return false with no side effects.
		if (!windowConfig.isType(getWindowType()))
			return false;

		String id = windowConfig.getString(StringTable.get(4302));
		String title = windowConfig.getString(StringTable.get(2055));
		StyleSpec state = readStyle(windowConfig, StringTable.get(23370));
		StyleSpec min = readStyle(windowConfig, StringTable.get(23385));
		StyleSpec max = readStyle(windowConfig, StringTable.get(23405));
		MessageDialog window;

		if (windows.containsKey(id)) {
			window = (MessageDialog) windows.get(id);
		} else {
			window = new MessageDialog(id, context);
			// The handler registers itself so that closing the dialog removes it from windows.
			window.addWindowListener(this);
			windows.put(id, window);
		}

		window.update(title, state, min, max);
		window.setVisible(true);
		return true;
	}

	private final StyleSpec readStyle(Message message, String key) {
		Message style = message.getChild(key);

		// A missing style child yields null, which is passed on to update as is.
		if (style == null)
			return null;

		Message value = style.getChild(StringTable.get(4384));
		return StyleSpec.parse(value);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		if (e.getSource() instanceof MessageDialog) {
			String id = ((MessageDialog) e.getSource()).getId();
			windows.remove(id);
		}
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void sendWindowState(int state, String id, int width, int height) {
		Message response = config.create(StringTable.get(23343));
		response.setString(StringTable.get(4302), id);
		response.setInt(StringTable.get(10938), state);
		// Height and width are narrowed to short, so values above 32767 wrap; 40000 becomes
		// -25536.
		response.setShort(StringTable.get(4719), (short) height);
		response.setShort(StringTable.get(23359), (short) width);
		((AppletHost) context).postEvent(response);
	}
}
