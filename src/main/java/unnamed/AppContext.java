/*
 * Declares the one interface through which the rest of the program reaches its host: sounds and
 * fonts, stored values, preferences and options, events, scenes, windows, paint handlers and the
 * image cache, on top of whatever ResourceProvider adds. It holds no state and has no method
 * bodies, so what each call does on null, empty or missing keys is left to the implementing class.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.util.Enumeration;

/**
 * The central application interface. Provides access to events, sounds, images, stored values,
 * scenes and windows.
 */
public interface AppContext extends ResourceProvider {
    void registerType(Class cls);

    Cell createSprite(String key, Component component);

    void setOpacity(Component component, float opacity);

    java.util.Locale getLocale();

    String getUserName();

    AudioClip loadSound(String sfx);

    /**
     * ClickableEffect loads all three of its sounds, including short effects, through loadMusic
     * rather than loadSound.
     */
    AudioClip loadMusic(String track);

    Object getStoredValue(String key);

    boolean storeValue(String key, Object value);

    Object getOption(String key);

    void logError(String msg, Throwable t, String context);

    void scheduleTask(TimedTask task);

    void registerCommand(String command, InputHandler handler);

    void removeCommand(String command, InputHandler handler);

    void showMessage(String text);

    Enumeration listWindows();

    /**
     * ClickableEffect uses this pair in order: it calls create on the result of newEvent, fills
     * the message with put, then hands it to postEvent.
     */
    Message newEvent();

    boolean postEvent(Message event);

    WeakListenerRegistry getEventQueue();

    BrowserFrame getScene();

    void setFlags(String pageName, boolean enforceHidden, boolean autoOpen, boolean unique);

    void addPaintHandler(PaintHandler listener);

    void removePaintHandler(PaintHandler listener);

    boolean isLoaded(String name);

    boolean isSessionStarted();

    boolean isMuted();

    boolean isFullscreen();

    String getLabel(int id);

    void setMessageListener(MessageListener listener);

    void switchScene(String scene);

    boolean hasKey(String key);

    void bindScene(BrowserFrame scene, String name, String category);

    BrowserFrame findScene(String key);

    void putPreference(String key, String value);

    int getFrameCount();

    boolean isDebug();

    void setRunning(boolean running);

    void openLink(String name, String dialogId);

    void addToContainer(String label, Container container);

    JsImageCache getImageCache();

    /**
     * The three trailing flags are, in order, resizable, modal and undecorated.
     */
    boolean launchWindow(String windowName, ChatArea target, Frame owner, boolean resizable, boolean modal, boolean undecorated);

    void refresh();

    void showDialog(String xmlPath);

    Font loadFont(String name, boolean bold, boolean italic, int size);
}
