package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Top-level AWT frame for a popup conversation that monitors a set of names.
 * Each instance manages its own names, checkbox options, output pane and
 * input field. All instances are tracked globally and can receive broadcast
 * lines and matches.
 *
 * <p>The window keeps per-target checkbox state, matches several names at
 * once and shows an activity indicator in its title.</p>
 */
public class PopupWindow extends MainFrame
    implements ComponentHost, EventHandler, ChatWindow {

    /** Per-target checkbox state, kept across windows. */
    private static Hashtable checkStates = new Hashtable();

    /** Global registry of all open popup windows. */
    static Vector instances = new Vector(3);

    /** Root panel holding the window's content. */
    private Panel contentPanel;

    /** Panel holding the option checkboxes. */
    private Panel buttonPanel;

    /** Second checkbox (persisted state). */
    private Checkbox secondCheckBox;

    /** First checkbox (persisted state). */
    private Checkbox firstCheckBox;

    /** Theme-colored label. */
    private CellButton promptField;

    /** Scrolling styled chat output. */
    private ChatArea outputPane;

    /** Input field. */
    private EditField inputField;

    /** Active page context (theme) currently applied to this window. */
    private Dialog theme;

    /** Owning host application. */
    private AppletHost app;

    /** This client’s nickname. */
    private String nickname;

    /** Delimited list of monitored names (labels, not tokens). */
    private String channelList;

    /** Tokenized, normalized match tokens (lowercased, wrapped with delimiters). */
    private Vector matchTokens;

    /** Raw, user-facing names as typed (one per token). */
    private Vector rawNames;

    /** True when the monitored list is only this client’s nickname. */
    private boolean onlyNick;

    /** Set while the window is deactivated; cleared on activation. */
    private boolean armed = false;

    /** Becomes true after a match while armed; reset on activation. */
    private boolean active = false;

    /** Refresh counter used for title blinking. */
    private int refreshCount = 0;

    /** Input history ring (32 entries). */
    private String[] history = new String[32];

    /** Current history cursor index (ring). */
    private int historyIndex;

    /** Offset into history for UP/DOWN navigation (0 = “live”). */
    private int historyOffset;

    /** Bottom container that holds the link panel while editing is disabled. */
    private CardPanel bottomPanel;

    /** Last emitted line for basic de-duplication. */
    private String lastSent = null;

    /** Timestamp of last emitted line (ms since epoch). */
    long lastSentTime = -1;

    /** Template for the input field text; a placeholder in it is replaced by the channel list. */
    public static String titleTemplate;

    /**
     * Returns the global, mutable list of popup instances.
     * Intended for controller-level broadcast/lookup only.
     */
    public static Vector getInstances() { return instances; }

    /**
     * Finds an existing popup whose normalized channel name-set exactly
     * equals the provided labels (order/case-insensitive).
     *
     * @param labels delimited labels
     * @return matching popup or {@code null} if none
     */
    public static PopupWindow findByNames(String labels) {
        // Both sides are lowercased and blank entries dropped, so the comparison ignores case,
        // order and duplicates: equal size plus containsAll means the two sets are equal. The
        // newest matching window wins because the scan runs from the end. A window's names are
        // joined with the separator the labels are split by (channelList joins them with 3412).
        LinkedHashSet selected = TextUtils.nonBlankSet(labels.toLowerCase().split(StringTable.get(9707)));

        Vector windows = getInstances();
        for (int index = windows.size() - 1; index >= 0; --index) {
            PopupWindow window = (PopupWindow)windows.elementAt(index);

            LinkedHashSet candidate = TextUtils.nonBlankSet(
                TextUtils.joinItems(StringTable.get(9707), window.rawNames).toLowerCase().split(StringTable.get(9707)));

            if(selected.size() == candidate.size() && selected.containsAll(candidate)) {
                return window;
            }
        }

        return null;
    }

    /**
     * Constructs a popup window bound to a named channel.
     *
     * @param app               owning application
     * @param fallbackTheme     initial theme (page context)
     * @param nickname          local nickname
     * @param channelList       delimited channel names to monitor
     */
    public PopupWindow(AppletHost app, Dialog fallbackTheme,
                       String nickname, String channelList) {
        contentPanel = new Panel();
        setLayout(new SpacedLayout(64, 0, 0));
        add(contentPanel);
        contentPanel.setLayout(new SpacedLayout(64, 0, 0));

        theme = fallbackTheme;
        this.app = app;

        // Without this mask, processEvent would not receive the closing, activation and
        // deactivation events this window handles.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Registered here; dispose is the only place that removes it, so every window that is
        // never disposed keeps receiving broadcasts.
        instances.addElement(this);

        Panel outerPanel = new Panel();
        outerPanel.setLayout(new BorderLayout());
        setFont(fallbackTheme.getFont());
        contentPanel.add(outerPanel);

        historyOffset = 0;
        historyIndex = 0;
        // The slot at historyIndex always holds the live line; addHistory keeps this by blanking
        // the next slot after each push.
        history[0] = "";

        this.nickname = nickname;
        // Provisional value only: once addNames finds at least one non-blank name, updateNames
        // replaces it with the rebuilt list.
        this.channelList = channelList;

        matchTokens = new Vector(2);
        rawNames = new Vector(2);
        // Runs before any widget exists; this works because updateNames only touches the title,
        // not the checkboxes or fields.
        addNames(channelList);

        buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        promptField = new CellButton("");

        // Defaults from the app settings; restoreState below overrides them when this single
        // target has saved state.
        firstCheckBox = new Checkbox(app.getLabel(76), app.settings.options.firstChecked);
        firstCheckBox.setFont(ChatArea.createFont(false, false, 12));

        secondCheckBox = new Checkbox(app.getLabel(77), app.settings.options.secondChecked);
        secondCheckBox.setFont(ChatArea.createFont(false, false, 12));

        inputField = new EditField(this);
        inputField.setOwner(this);
        // Needs inputField and the final channelList, so it must follow both.
        refreshText();
        inputField.setBackground(Color.white);
        inputField.setForeground(Color.black);

        outputPane = new ChatArea(app, 1000, 5000, false, false, false, null, this, this);
        outputPane.controller.loadFont(app, false, false, 14);

        outputPane.setParentFrame(this);
        outputPane.setInitialSize(480, 310);
        outputPane.setOptions(false, true, false, false);

        bottomPanel = new CardPanel(new BorderLayout());

        buttonPanel.add(firstCheckBox);
        buttonPanel.add(secondCheckBox);
        outerPanel.add(StringTable.get(1963), buttonPanel);

        Panel nestedPanel = new Panel(new BorderLayout());

        nestedPanel.add(StringTable.get(1945), outputPane);
        nestedPanel.add(StringTable.get(1957), bottomPanel);
        outerPanel.add(StringTable.get(1945), nestedPanel);
        outerPanel.add(StringTable.get(1957), inputField);

        // applyTheme runs before pack, so whatever setEditMode puts into the bottom panel is
        // included in the packed size.
        applyTheme();

        move(150, 80);

        pack();
        // Restores checkbox state only after the checkboxes exist and rawNames is final.
        restoreState();
        applyTheme();

        // A null old value with this window as the new value announces each newly built window.
        AppletHost.changeSupport.firePropertyChange(StringTable.get(14378), null, this);
    }

    /** Sets the global input template and refreshes all open popups. */
    public static void setGlobalTemplate(String template) {
        titleTemplate = template;
        // Walks every frame rather than the instances registry, so it also reaches popups that are
        // already disposed but still returned by getFrames.
        Frame[] frames = MainFrame.getFrames();
        for(int index = 0; index < frames.length; ++index) {
            if(frames[index] instanceof PopupWindow) {
                ((PopupWindow)frames[index]).refreshText();
            }
        }
    }

    /** Applies the current template to the input field. */
    public void refreshText() {
        String hint = titleTemplate;

        if(hint != null) {
            // Every placeholder occurrence is replaced. A null template gives the field a null
            // hint.
            hint = hint.replace(StringTable.get(14371), channelList);
        }

        inputField.setHint(hint);
        inputField.repaint();
    }

    /** Persists the per-channel checkbox state (only when exactly one target). */
    public void saveState() {
        // Only single-target windows persist. The key is the lowercased name; bit 1 holds the
        // first box and bit 2 the second, so both checked stores 3.
        if(rawNames.size() == 1) {
            checkStates.put(
                ((String)rawNames.elementAt(0)).toLowerCase(),
                new Byte((byte)(
                    (firstCheckBox.getState() ? 1 : 0) |
                    (secondCheckBox.getState() ? 2 : 0))));
        }
    }

    /** Restores per-channel checkbox state (only when exactly one target). */
    public void restoreState() {
        if(rawNames.size() == 1) {
            // With no saved entry, the settings defaults stay in effect.
            Byte state = (Byte)checkStates.get(
                ((String)rawNames.elementAt(0)).toLowerCase());

            if(state != null) {
                firstCheckBox.setState((state.byteValue() & 1) != 0);
                secondCheckBox.setState((state.byteValue() & 2) != 0);
            }
        }
    }

    /** Requests keyboard focus for the input field (if present). */
    public void focusInput() {
        if(inputField != null) {
            inputField.requestFocus();
        }
    }

    /** Marks the popup as “armed” (ready to turn active on the next match). */
    private final void arm() {
        armed = true;
        active = false;
    }

    /** Commits a pending armed state into an active/dirty state and notifies listeners. */
    private final void commitPending() {
        // Has an effect only while the window is deactivated. The notice and the property change
        // fire only on the inactive-to-active transition, while markDirty runs on every match.
        if(armed) {
            boolean wasInactive = !active;

            if(secondCheckBox.getState() && !active) {
                app.playSound(StringTable.get(6923));
            }

            active = true;
            markDirty();

            if(wasInactive) {
                AppletHost.changeSupport.firePropertyChange(
                    new PropertyChangeEvent(this, StringTable.get(14348), Boolean.valueOf(false), Boolean.valueOf(true)));
            }
        }
    }

    /** Cancels the active state (if any) and emits a property change if toggled. */
    private final void disarm() {
        // Since active is only set while armed, this event fires exactly when an active window is
        // activated again.
        boolean wasActive = active && armed;
        active = false;
        armed = false;

        if(wasActive) {
            AppletHost.changeSupport.firePropertyChange(
                new PropertyChangeEvent(this, StringTable.get(14348), Boolean.valueOf(true), Boolean.valueOf(false)));
        }
    }

    /** Advances the refresh counter and refreshes the title; notifies the host if active. */
    public void markDirty() {
        // The title suffix depends on bit 4 of this counter, so it shows for counts 0–3, hides for
        // 4–7 and so on, flipping every four refreshes.
        ++refreshCount;
        updateTitle();
        if(active) {
            app.onPopupActive(this);
        }
    }

    /**
     * Broadcasts a raw channel line to all open popups.
     *
     * @param originName   channel or sender label
     * @param text         line text
     */
    public static void broadcastLine(String originName, String text) {
        Vector windows = getInstances();
        // Iterating from the end keeps the loop valid if a handler removes its own window from the
        // registry.
        for(int index = windows.size() - 1; index >= 0; --index) {
            ((PopupWindow)windows.elementAt(index)).handleLine(originName, text);
        }
    }

    /**
     * Broadcasts a match to all popups that monitor only the local nickname.
     *
     * @param scroll      flag passed on to the output pane
     * @param channel     channel name
     * @param text        text to match, or null
     * @param action      message text
     * @return true if any popup reported a handled match
     */
    public static boolean broadcastMatch(boolean scroll, String channel,
                                         String text, String action) {
        boolean handled = false;
        Vector list = getInstances();

        for(int index = list.size() - 1; index >= 0; --index) {
            PopupWindow window = (PopupWindow)list.elementAt(index);
            if(window.isOnlyNick()) {
                // The non-short-circuit |= lets every nickname-only window process the match even
                // after one has reported it handled.
                handled |= window.handleMatchOrNull(scroll, channel, text, action);
            }
        }

        return handled;
    }

    /** Adds monitored names from a delimited string. */
    public void addNames(String names) {
        parseNames(names, true);
    }

    /** Removes monitored names from a delimited string. */
    public void removeNames(String names) {
        parseNames(names, false);
    }

    /** Parses and adds/removes names depending on the {@code adding} flag. */
    public void parseNames(String names, boolean adding) {
        // StringTokenizer skips empty runs between delimiters; blank names left after trimming are
        // dropped by addName.
        StringTokenizer tokenizer = new StringTokenizer(names, StringTable.get(9707));
        while(tokenizer.hasMoreTokens()) {
            if(adding) {
                addName(tokenizer.nextToken().trim());
            } else {
                removeName(tokenizer.nextToken().trim());
            }
        }
    }

    /** Adds one channel label, updating both token (wrapped) and raw name lists. */
    public void addName(String name) {
        // The duplicate check goes through containsName, so it is case-insensitive.
        if(name.length() > 0 && !containsName(name)) {
            matchTokens.addElement(wrapName(name));
            rawNames.addElement(name);
            updateNames();
        }
    }

    /** Removes a channel label (if present), keeping at least one monitored name. */
    public void removeName(String name) {
        // The last remaining name is never removed. matchTokens and rawNames share indexes, so
        // both lose the same position.
        if(matchTokens.size() > 1) {
            int index = matchTokens.indexOf(wrapName(name));
            if(index >= 0) {
                matchTokens.removeElementAt(index);
                rawNames.removeElementAt(index);
                updateNames();
            }
        }
    }

    /** Wraps a label with delimiters for robust substring matching. */
    private final String wrapName(String name) {
        // Lowercased so that all matching is case-insensitive; the text added at both ends bounds
        // the name, so a token matches only where those same bounds appear in the wrapped text.
        return StringTable.get(3412) + name.toLowerCase() + StringTable.get(9707);
    }

    /** Recomputes derived fields (onlyNick, channelList string, title). */
    private final void updateNames() {
        // Requires exactly one token, and that token must match the nickname.
        onlyNick = matchTokens.size() == 1 && containsName(nickname);

        String channels = "";

        for(int index = 0; index < rawNames.size(); ++index) {
            // Rebuilt from rawNames in insertion order, keeping each name as typed.
            channels = channels + (index > 0 ? StringTable.get(3412) : "") + rawNames.elementAt(index);
        }

        channelList = channels;
        updateTitle();
    }

    /** Updates the frame title with channel list and blinking indicator when active. */
    private final void updateTitle() {
        // The activity prefix shows for the whole active period, while the suffix blinks according
        // to refreshCount.
        setTitle(
            (active ? StringTable.get(14345) : "") +
            app.getLabel(19) + channelList +
            (active && (refreshCount & 4) == 0 ? app.getLabel(88) : ""));
    }

    /** Re-applies visual theme to all open popups. */
    public static void refreshAll() {
        Vector windows = PopupWindow.getInstances();
        for(int index = windows.size() - 1; index >= 0; --index) {
            ((PopupWindow)windows.elementAt(index)).applyTheme();
        }
    }

    /**
     * Applies theme colors, fonts, and behavior flags from the active page context.
     * Also updates input editability based on connection state.
     */
    public void applyTheme() {
        // When disconnected, editing is turned off. When connected but the current theme is still
        // loading, the page context replaces the theme, or editing is turned off if there is no
        // page context.
        if(!app.sessionOpen || theme.isLoading()) {
            if(!app.sessionOpen) {
                setEditMode(false);
                return;
            }

            BrowserFrame scene = app.getScene();

            if(scene == null) {
                setEditMode(false);
                return;
            }

            theme = scene;
        }

        setEditMode(true);

        Color foreground = theme.getForegroundColor();
        Color background = theme.getResultColor();

        firstCheckBox.setForeground(foreground);
        firstCheckBox.setBackground(background);
        firstCheckBox.repaint();

        secondCheckBox.setForeground(foreground);
        secondCheckBox.setBackground(background);
        secondCheckBox.repaint();

        promptField.setBackground(background);
        buttonPanel.setBackground(background);

        ChatArea rootPanel = theme.getRootPanel();

        outputPane.setTextColor(foreground);
        outputPane.setAreaBackground(background);
        // Output behavior is copied from the theme's root panel so that this pane renders like the
        // main one.
        outputPane.blinkState = rootPanel.blinkState;
        outputPane.changeListener = rootPanel.changeListener;

        outputPane.styleSet.setData(rootPanel.getStyleData());
        outputPane.styleSet.reset();
        outputPane.setMaxLines(rootPanel.getMaxLines());
        outputPane.setWrap(rootPanel.getWrap());
        outputPane.setScroll(rootPanel.getScroll());
        outputPane.closing = true;
        outputPane.repaint();
    }

    /**
     * Enables or disables the input editor; while disabled the bottom panel
     * shows a link panel.
     */
    private final void setEditMode(boolean editable) {
        // Acts only on an actual change of editability; repeated calls with the same value do
        // nothing. Enabling clears the placeholder text and removes the link panel.
        if(editable && !inputField.isEditable()) {
            inputField.setEditable(true);
            inputField.setBackground(Color.WHITE);
            inputField.setText("");
            bottomPanel.removeAll();
            app.validateComponent(bottomPanel);
            return;
        }
        if(!editable && inputField.isEditable()) {
            // Typed text is pushed to history before it is overwritten by the placeholder label.
            saveInput();
            inputField.setEditable(false);
            inputField.setBackground(Color.LIGHT_GRAY);
            inputField.setText(app.getLabel(16));

            String title = theme.getTitle();

            PushButton aboutLink = new PushButton(app, app.getLabel(118));
            Dimension size = new Dimension(150, 40);

            PushButton.applyOutlinedStyle(aboutLink);
            aboutLink.setFont(ChatArea.createFont(false, false, 18));

            Panel panel = new FixedSizePanel(size);
            panel.setLayout(new GridLayout());
            BrowserFrame playerFrame = null;

            if(theme instanceof BrowserFrame) {
                BrowserFrame themeFrame = (BrowserFrame)theme;
                // An idle client is passed as null.
                playerFrame = themeFrame.isIdle() ? null : themeFrame;
            }

            aboutLink.addActionListener(new LinkListener(app, title, playerFrame, null));

            panel.add(aboutLink);
            bottomPanel.removeAll();
            bottomPanel.add(panel);
            app.validateComponent(bottomPanel);
        }
    }

    /** @return true if the monitored list includes only the local nickname. */
    public boolean isOnlyNick() { return onlyNick; }

    /** @return the primary chat output area. */
    public ChatArea getOutputPane() { return outputPane; }

    /**
     * Handles a channel line only if it includes a monitored name.
     *
     * @param originName channel/sender label
     * @param text       line text
     */
    public void handleLine(String originName, String text) {
        if(containsName(originName)) {
            outputPane.appendMessage(
                StringTable.get(6663) + outputPane.getNickname() +
                StringTable.get(6663) + text);
        }
    }

    /** Matches using the channel as text, only when the first checkbox is set. */
    public boolean handleMatch(boolean scroll, String channel, String action) {
        if(firstCheckBox.getState()) {
            return processMatch(scroll, channel, channel, action, true);
        }
        return false;
    }

    /**
     * If {@code text} is null, match by {@code channel} only; otherwise
     * call the full matcher.
     */
    public boolean handleMatchOrNull(boolean scroll, String channel,
                                     String text, String action) {
        // The channel-only path always reports false, so broadcastMatch never counts it as
        // handled.
        if(text == null) {
            handleMatch(scroll, channel, action);
            return false;
        }
        return processMatch(scroll, channel, text, action, false);
    }

    /**
     * Core match logic:
     * <ul>
     *   <li>In “nickname-only” mode, require {@code text} to be present in {@code action}.</li>
     *   <li>Otherwise treat as match if the channel is monitored, if a line from the
     *       nickname names a monitored text, or if the message mentions a monitored name.</li>
     *   <li>On success, the built line is appended and {@link #commitPending()} is called.</li>
     * </ul>
     *
     * @param scroll      flag passed on to the output pane
     * @param channel     channel name
     * @param text        user token/name
     * @param action      full action string
     * @param wholeWord   flag passed on to the line builder
     * @return true if the match was handled by this popup
     */
    public boolean processMatch(boolean scroll, String channel, String text,
                                String action, boolean wholeWord) {
        String lowerText = text.toLowerCase();

        if(onlyNick) {
            // Plain case-insensitive substring test with no de-duplication; a hit always counts as
            // handled.
            if(action.toLowerCase().indexOf(lowerText) != -1) {
                commitPending();

                outputPane.appendMessage(
                    StringTable.get(1001) + channel +
                    StringTable.get(14342) + action);
                return true;
            }
        } else {
            // Computed up front because the return value below depends on it as well as the
            // condition.
            boolean nickMention = isMention(channel, text, action);

            // && binds tighter than ||: the window matches on a monitored channel, on a line from
            // the own nickname whose text names a monitored entry, or on a mention.
            if(containsName(channel) ||
               channel.equalsIgnoreCase(nickname) && containsName(lowerText) ||
               nickMention) {

                String line = app.buildCommand(
                    channel, text, action, wholeWord, "", this, false, false);

                // An identical line within the guard interval is not appended again, yet the call
                // still reports the match.
                if(isNewMessage(line)) {
                    outputPane.append(line, scroll, true);
                    commitPending();
                    lastSent = line;
                    lastSentTime = System.currentTimeMillis();
                }

                // A match reached only through a mention reports false, even when its line was
                // appended.
                return !nickMention;
            }
        }

        return false;
    }

    /**
     * Determines whether a message from a known sender mentions
     * one of the monitored names.
     */
    private final boolean isMention(String sender, String token, String message) {
        // Only senders for which the host has a key are examined.
        if(app.hasKey(sender)) {
            if(message.contains(StringTable.get(14303))) {
                return true;
            }

            if(message.contains(StringTable.get(14312)) && message.contains(StringTable.get(14319))) {
                Matcher matcher = Pattern.compile(StringTable.get(14323)).matcher(message);

                while(matcher.find()) {
                    // Requires the pattern to have at least one capture group; the captured text
                    // is unescaped and trimmed before the name test.
                    if(containsName(TextUtils.unescapeBackslash(matcher.group(1)).trim())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Simple flood guard:
     * consider message “new” if time window elapsed or content differs.
     */
    private final boolean isNewMessage(String line) {
        // On the first line lastSent is null, so equals is false and the line counts as new.
        return InputController.isElapsed(lastSentTime) ||
            !line.equals(lastSent);
    }

    /** @return true if any monitored token appears in the wrapped input. */
    final boolean containsName(String text) {
        // True when any monitored token is a substring of the wrapped text, so text holding
        // several names can match any one of them.
        String wrapped = wrapName(text);

        for(int index = 0; index < matchTokens.size(); ++index) {
            if(wrapped.indexOf((String)matchTokens.elementAt(index)) >= 0) {
                return true;
            }
        }

        return false;
    }

    /** Cleans up global registry and disposes children before disposing frame. */
    @Override
    public void dispose() {
        // Leaving the registry first stops broadcasts from reaching this window while its children
        // are being disposed.
        instances.removeElement(this);
        AppletHost.disposeAll(this);
        super.dispose();
    }

    /**
     * Legacy AWT 1.0 action handler:
     * <ul>
     *   <li>For the input field, forwards text to host and theme dispatch.</li>
     *   <li>Delegates otherwise to superclass.</li>
     * </ul>
     *
     * @param event AWT event
     * @param arg   event payload
     * @return consumed flag
     */
    @Override
    public boolean action(Event event, Object arg) {
        AppletHost.changeSupport.firePropertyChange(StringTable.get(8869), null, event);

        if(event.target == inputField) {
            // While the theme loads, Enter is consumed and the typed text stays in the field.
            if(theme.isLoading()) {
                return true;
            }

            String userText = inputField.getText();
            // The raw text goes to history, while the encoded and trimmed text is what gets sent.
            String outgoing = app.encodeText(inputField.getText()).trim();

            if(outgoing.length() > 0) {
                // Any line not starting with that marker is prefixed with the window's names, joined
                // with the separator the receiving side splits by (channelList joins them with 3412).
                if(!outgoing.startsWith(StringTable.get(683))) {
                    outgoing = StringTable.get(11261) + TextUtils.joinItems(StringTable.get(9707), rawNames) + StringTable.get(1195) + outgoing;
                }

                // The field is cleared before dispatch, so text that no handler accepts is neither
                // kept in the field nor added to history.
                inputField.setText("");

                // theme.processInput is tried only when handleLocalCommand returns false.
                if(AppletHost.handleLocalCommand(app, theme, this, outputPane, outgoing, true, null) ||
                   theme.processInput(outgoing, false, false)) {
                    addHistory(userText);
                    return true;
                }
            }
        }

        return super.action(event, arg);
    }

    /** Pushes a line into the input history ring and resets offset. */
    public void addHistory(String line) {
        // The 32-slot ring wraps via the mask. For example, a push at index 31 writes slot 31,
        // moves to 0 and blanks slot 0, overwriting the oldest entry.
        history[historyIndex++] = line;
        historyIndex &= 0x1F;
        history[historyIndex] = "";
        historyOffset = 0;
    }

    /**
     * Handles window events sent to this frame:
     * <ul>
     *   <li>WINDOW_CLOSING → dispose</li>
     *   <li>WINDOW_ACTIVATED → disarm, focus input unless throttled</li>
     *   <li>WINDOW_DEACTIVATED → scroll output, arm popup</li>
     *   <li>Otherwise defer to superclass</li>
     * </ul>
     *
     * @param event AWT event
     */
    @Override
    public void processEvent(AWTEvent event) {
        // Only the frame's own events are handled here; the handled IDs skip super.processEvent.
        if(event.getSource() == this) {
            if(event.getID() == WindowEvent.WINDOW_CLOSING) {
                dispose();
            } else if(event.getID() == WindowEvent.WINDOW_ACTIVATED) {
                disarm();
                // Focus is skipped when the throttle check with 2000 reports this window as
                // throttled.
                if(!AppletHost.isThrottled(this, 2000)) {
                    inputField.requestFocus();
                }
            } else if(event.getID() == WindowEvent.WINDOW_DEACTIVATED) {
                outputPane.scrollToEnd();
                // Arming on deactivation lets the next match while unfocused turn on the activity
                // indicator.
                arm();
            } else {
                super.processEvent(event);
            }
            return;
        }

        super.processEvent(event);
    }

    /**
     * Legacy AWT event handler supplementing {@link #processEvent(AWTEvent)}:
     * <ul>
     *   <li>Ctrl+A on input → select all</li>
     *   <li>Enter (no Shift) in input → action()</li>
     *   <li>History navigation for input field</li>
     *   <li>Persists checkbox state for both option boxes</li>
     * </ul>
     *
     * @param event AWT event
     * @return true if handled
     */
    @Override
    public boolean handleEvent(Event event) {
        AppletHost.changeSupport.firePropertyChange(StringTable.get(8869), null, event);

        boolean handled = true;

        // Key code 1 is what Ctrl+A produces in AWT 1.0 key events.
        if(event.id == Event.KEY_PRESS && event.target == inputField
           && event.key == 1 && event.controlDown()) {
            inputField.selectAll();
        } else if(event.id == Event.KEY_PRESS &&
                  event.key == Event.ENTER &&
                  event.target == inputField &&
                  event.modifiers != Event.SHIFT_MASK) {
            return action(event, null);
        } else if(event.id == Event.KEY_ACTION && event.target == inputField) {
            // Non-history action keys go to the superclass and return at once, skipping the
            // checkbox save below.
            if(!handleHistoryKey(event)) {
                return super.handleEvent(event);
            }
        } else {
            handled = super.handleEvent(event);
        }

        // Any event from either checkbox persists both states.
        if(event.target == firstCheckBox || event.target == secondCheckBox) {
            saveState();
        }

        return handled;
    }

    /**
     * History navigation handler (Ctrl-style or field-defined shortcuts):
     * <ul>
     *   <li>UP: go backward in history</li>
     *   <li>DOWN: go forward in history</li>
     * </ul>
     *
     * @param event AWT key event
     * @return true if consumed
     */
    public boolean handleHistoryKey(Event event) {
        EditField editField = inputField instanceof EditField ? inputField : null;
        boolean consumed;

        // Capping the offset at 31 keeps navigation from wrapping round onto the live slot at
        // historyIndex.
        if(
                event.key == Event.UP &&
                historyOffset < 31 &&
                (event.modifiers == Event.CTRL_MASK || editField == null || editField.isHistoryEnabled())
                ) {
            // Leaving offset 0 first saves the live text into the cursor slot, so stepping back
            // down restores it.
            if (historyOffset == 0)
                history[historyIndex] = inputField.getText();

            historyOffset++;
            consumed = true;
        } else if(
                event.key == Event.DOWN &&
                historyOffset > 0 &&
                (event.modifiers == Event.CTRL_MASK || editField == null || editField.isHistoryEnabled())
                ) {
            historyOffset--;
            consumed = true;
        } else {
            return false;
        }

        // Subtraction binds before &, so the slot is (historyIndex - historyOffset) & 31; for
        // example, index 2 and offset 3 give -1 & 31 = 31.
        String entry = history[historyIndex - historyOffset & 0x1f];

        if(entry == null) {
            // A never-filled slot undoes the step and leaves the field unchanged, though the key
            // still counts as consumed.
            historyOffset--;
        } else {
            inputField.setText(entry);
        }

        return consumed;
    }

    /** Forwards child components to the content container. */
    public void addComponents(Component[] parts) {
        // The parts are inserted at index 0 of the content panel.
        ComponentUtil.addAll(contentPanel, parts, 0);
    }

    /** @return the current size of the content container. */
    public Dimension getViewSize() {
        return contentPanel.getSize();
    }

    /** Removes the components from the content container. */
    public void removeComponents(Component[] parts) {
        ComponentUtil.removeAll(contentPanel, parts);
    }

    /** @return the content container. */
    public Container getContainer() {
        return contentPanel;
    }

    /** @return the active page context. */
    public Dialog getTheme() {
        return theme;
    }

    /** @return the host application. */
    public AppletHost getApp() {
        return app;
    }

    /** @return raw user-facing channel names (pre-wrap). */
    public Vector getRawNames() {
        return rawNames;
    }

    /** @return the active page context. */
    public Dialog getDialog() {
        return theme;
    }

    /**
     * Inserts text into the input field (if editable). If {@code saveCurrent}
     * is true, commits the current content to history first.
     */
    public void insertInput(String text, boolean saveCurrent, boolean replace, boolean focus) {
        // Does nothing while editing is disabled.
        if(inputField.isEditable()) {
            if(saveCurrent) {
                saveInput();
            }
            AppletHost.insertText(inputField, text, replace, focus);
        }
    }

    /** Saves current input text into history if non-empty. */
    public void saveInput() {
        String input = inputField.getText();
        // Null, empty and whitespace-only input never enters history.
        if(input != null && !input.trim().equals("")) {
            addHistory(input);
        }
    }
}
