/*
 * Routes two message types to chat areas in managed windows. For either type, a message with a
 * target name collects a scope, the text and a close flag. One type passes the whole text, while
 * the other cuts out the marked section. The content is appended to each ChatArea found under the
 * target name in the scope's windows, and those windows are closed if the flag is set.
 */
package unnamed;

import java.awt.Component;
import java.util.List;

public class MessageRouter implements BusListener {
	private static final Object[] eventTypes = { StringTable.get(-30390), StringTable.get(-30367) };
	private final AppletHost host;

	public MessageRouter(AppletHost host) {
		this.host = host;
		// Registration happens in the constructor, so a router starts receiving events as soon as
		// it exists.
		host.eventQueue.register(eventTypes, this);
	}

	public boolean handle(BusEvent e) {
		if (e instanceof Message) {
			Message msg = (Message) e;
			if (msg.isType(StringTable.get(-30390)) || msg.isType(StringTable.get(-30367))) {
				String target = msg.getString(StringTable.get(-30341));
				if (target != null) {
					boolean closeWindows = msg.getBoolean(StringTable.get(8606));
					String scope = msg.getString(StringTable.get(8560));
					String text = msg.getString(StringTable.get(8612));
					String content = null;
					if (msg.isType(StringTable.get(-30367))) {
						content = text;
					} else {
						// Keeps text from the opening marker, inclusive, up to the first closing marker
						// after it, exclusive. If either marker is missing, nothing is appended.
						int open = text.indexOf(StringTable.get(-30326));
						// When the opening marker is missing, open is -1, which indexOf treats as
						// 0.
						int close = text.indexOf(StringTable.get(-30303), open);
						if (open >= 0 && close >= 0) {
							content = text.substring(open, close);
						}
					}
					if (content != null) {
						List<ManagedWindow> windows = ManagedWindow.findAll(scope, this.host);
						if (!windows.isEmpty()) {
							for (ManagedWindow window : windows) {
								Component component = window.findComponent(target);
								if (component instanceof ChatArea) {
									((ChatArea) component).appendText(content, true);
									// Only windows whose target really is a ChatArea are closed.
									if (closeWindows) {
										AppletHost.closeWindow(window);
									}
								}
							}
							// Returns true once any window was found, even if none of them held a
							// matching ChatArea.
							return true;
						}
						// The whole-text type counts as handled even when no window exists, while
						// the other type falls through to false.
						if (msg.isType(StringTable.get(-30367))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
