package unnamed;

/**
 * Shows a dialog for two message types; the final flag to show differs between them.
 */
public class SwitchMessageHandler implements BusListener {

	private static final Object[] messageTypes =
			{StringTable.get(-30390), StringTable.get(-30367)};
	private final AppletClient owner;

	/**
	 * Creates a message handler.
	 */
	public SwitchMessageHandler(AppletClient client) {
		owner = client;
		// Add listener.
		client.eventQueue.register(messageTypes, this);
	}

	public boolean handle(BusEvent e) {

		if (e instanceof Message) {
			Message message = (Message) e;
			if (message.isType(StringTable.get(-30367))) {

				MessageDialog.show(message, owner, false);
			} else if (message.isType(StringTable.get(-30390))) {

				MessageDialog.show(message, owner, true);
			}
		}
		// Not processed.
		return false;
	}
}
