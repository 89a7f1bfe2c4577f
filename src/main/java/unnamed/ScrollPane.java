/*
 * Registers one listener for three message types on the applet's event queue. Two of these types
 * are answered by posting a reply that carries the channel. The third logs a line when a count
 * field is positive. Otherwise it fills the user and password fields from the message, calls
 * client.login with the message's values, and unregisters the listener. After that no further
 * messages of any of the three types are handled.
 */
package unnamed;

import java.awt.Container;
import java.awt.TextField;

public class ScrollPane  {
	private static final Object[] eventTypes = new Object[] { StringTable.get(361), StringTable.get(342), StringTable.get(-31443)};
	private final BusListener listener;
	private final String channel;

	public ScrollPane(final AppletHost applet, Container p, String channel, final TextField userField, final TextField passwordField, final AppletHost client) {
		this.channel = channel;
		// The listener is kept in a field so that it can unregister itself with the same
		// reference.
		this.listener = new BusListener() {
			public boolean handle(BusEvent event) {
				if (event instanceof Message) {
					Message msg = (Message) event;
					if (!msg.isType(StringTable.get(342)) && !msg.isType(StringTable.get(361))) {
						if (msg.isType(StringTable.get(-31443))) {
							if (msg.getInt(StringTable.get(-31332)) > 0) {
								System.out.println(StringTable.get(-31266));
							} else {
								if (userField.getText().trim().length() > 0) {
								}
								System.out.println(StringTable.get(-31246));
								userField.setText(msg.getString(StringTable.get(-31231)));
								passwordField.setText(msg.getString(StringTable.get(-31225)));
								// Passes false as the last login argument. The credentials come
								// from the same message fields just written into the text fields.
								client.login(msg.getString(StringTable.get(-31231)), msg.getString(StringTable.get(-31225)), msg.getString(StringTable.get(-31215)), false);
								applet.eventQueue.unregister(ScrollPane.eventTypes, ScrollPane.this.listener);
							}
						}
					} else {
						Message reply = applet.schema.create(StringTable.get(-31382));
						reply.setString(StringTable.get(-31277), ScrollPane.this.channel);
						applet.postEvent(reply);
					}
				}
				// Returns false for every event.
				return false;
			}
		};
		applet.eventQueue.register(eventTypes, this.listener);
	}

}
