/*
 * Applet entry point that forwards lifecycle calls and script-facing calls to AppletHost. The
 * login and lifecycle methods catch any Throwable and hand it to logError with a fixed message
 * instead of letting it propagate. hasActiveGroups, resourceLoaded, receiveAdvertAsync and
 * setSuggestedChannel pass through without that guard.
 */
package unnamed;

public class Start extends AppletHost {

	public Start() {
		super(null, 0);
	}

	public boolean hasActiveGroups() {
		return super.checkActiveGroups();
	}

	@Override
	public void resourceLoaded(String type, Object data) {
		super.resourceLoaded(type, data);
	}

	public void tryAutoLogin(String name, String pass) {
		try {
			super.autoLogin(name, pass);
		} catch (Throwable t) {
			logError(StringTable.get(125334), t, null);
		}
	}

	public void tryAutoLoginWithoutJoin(String name, String pass) {
		try {
			super.autoLoginNoJoin(name, pass);
		} catch (Throwable t) {
			logError(StringTable.get(125313), t, null);
		}
	}

	@Override
	public void init() {
		try {
			readParameters();
		} catch (Throwable t) {
			logError(StringTable.get(66577), t, null);
		}
	}

	@Override
	public void start() {
		try {
			startSession();
		} catch (Throwable t) {
			logError(StringTable.get(66757), t, null);
		}
	}

	@Override
	public void stop() {
		try {
			stopSession();
		} catch (Throwable t) {
			logError(StringTable.get(125308), t, null);
		}
	}

	@Override
	public void destroy() {
		try {
			// Both steps share one try, so if disconnect throws, clearCallbacks is skipped.
			disconnect();
			clearCallbacks();
		} catch (Throwable t) {
			logError(StringTable.get(125300), t, null);
		}
	}

	/**
	 * Unlike the lifecycle methods, this call has no catch, so exceptions reach the caller.
	 */
	public void receiveAdvertAsync(String id, String payload) {
		invokeCallback(id, payload);
	}

	public boolean setSuggestedChannel(String suggested) {
		return applySuggestedChannel(suggested);
	}
}
