package unnamed;

import java.util.Hashtable;

/**
 * A window plug-in. The host creates it by name with its no-argument constructor, starts it with
 * init for each window, hands it the messages it receives and disposes of it with its window.
 */
public interface Child {

    String getName();

    /**
     * Returns false when the plug-in declines the window; the host then drops it.
     */
    boolean init(String name, AppContext context, ViewWindow window, Message args, Hashtable params);

    void dispose();

    void onEvent(Message message);

    /**
     * True when the host keeps the instance under its name, where getComponent finds it.
     */
    boolean isCacheable();

    /**
     * True when the plug-in no longer keeps its window busy.
     */
    boolean isLazy();
}
