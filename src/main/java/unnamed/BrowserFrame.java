/*
 * A chat-style window that reads user input, sends commands for the window's name through the
 * AppletHost controller, and shows incoming lines in mainView. Typed text goes from action or
 * handleEvent to openLocation and processInput. That path handles local toggles, adds names
 * selected in panes[0] as a prefix, records history and calls controller.sendCommand. Incoming
 * text goes through appendLine, which wraps it in markup and highlights the host name and
 * highlight words. Clicks in the side lists reach actionPerformed, which turns them into commands
 * and drops repeats within a time window. The frame also manages an optional page view, result
 * buttons and named child handlers, and on dispose saves window geometry back to the controller.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class BrowserFrame extends MainFrame implements ActionListener, ImageConsumer, Dialog, ViewWindow, ComponentHost, EventHandler {
    public ChatArea mainView;
    public ChatArea sideView;
    private TextInput inputField;
    public ChatPane[] panes;
    /**
     * Replaceable at run time through setHistoryChoice; the toolbar keeps it at component index 0.
     */
    public volatile Choice historyChoice;
    public PushButton historyButton;
    public PushButton prevButton;
    public PushButton clearButton;
    public PushButton reloadButton;
    public PushButton closeButton;
    public PushButton homeButton;
    public PushButton optionsButton;
    public PushButton searchButton;
    public Font normalFont;
    public Font boldFont;
    public Font largeFont;
    public boolean chatSound;
    public boolean chatNotice;
    public boolean otherNotice;
    public boolean otherSound;
    public boolean rawMode;
    public boolean debugMode;
    public static String alertSound = StringTable.get(705);
    /**
     * Set in setEmbedded: the controller's host name, lowercased, cut at the first string-839
     * token and kept to at most four characters. appendLine searches for it as the short form of
     * lowerHost.
     */
    public String shortHost;
    /**
     * The whole host name, lowercased; replaceWord uses it as the full word to mark when it
     * follows shortHost.
     */
    public String lowerHost;
    public boolean loading;
    private boolean embedded;
    public boolean autoComplete;
    public AppletHost controller;
    public String windowName;
    /**
     * The last command sent, kept so repeats can be dropped. actionPerformed clears it once
     * InputController.INTERVAL has passed since lastEventTime.
     */
    private String lastCommand;
    /**
     * Parallel to historyTimes. The last element is always a scratch slot holding "" (time -1),
     * which pushHistory fills and then replaces with a new empty slot.
     */
    Vector historyEntries;
    Vector historyTimes;
    /**
     * Eleven most-recent-first slots created by initHistory; recordRecent and Tab cycling in
     * handleEvent rely on exactly 11 elements.
     */
    private Vector recentEntries;
    private int recentIndex;
    /**
     * Offset from the end of historyEntries: 1 means the scratch slot, 2 the newest real entry,
     * and so on.
     */
    int historyCursor;
    String pendingText;
    /**
     * appendCount, repaintThreshold and maxAppendCount drive the doubling repaint schedule in
     * appendLine.
     */
    private int appendCount;
    private int repaintThreshold;
    private final int maxAppendCount;
    public String url;
    public String title;
    public String baseUrl;
    public long startTime;
    private Vector leftItems;
    private Vector rightItems;
    /**
     * Holds up to about 200 messages; cacheKeys records insertion order so cachePage can evict the
     * oldest.
     */
    private Hashtable pageCache;
    private Vector cacheKeys;
    public EventRelay eventRelay;
    private KeyFilter keyFilter;
    private TextFilter inputFilter;
    HashSet ignoredNames;
    private long lastAlertTime;
    private long lastClickTime;
    private long lastEventTime;
    /**
     * Four slots with index 2 left null; both arrays are handed as they are to
     * AppletHost.recordEntry and findEntry.
     */
    private Vector[] recordedTimes;
    private Vector[] recordedEntries;
    boolean dirty;
    /**
     * Starts true and is set again on each KEY_ACTION_RELEASE; a consumed hot key clears it, so at
     * most one hot key fires per key release.
     */
    private boolean pendingKey;
    /**
     * Input longer than this after trimming is rejected by processInput; setMaxLength changes it.
     */
    private int maxLength;
    /**
     * savedPos and savedSize pack two values as low + (high << 16), captured at construction and
     * compared in dispose.
     */
    public int savedPos;
    private int savedSize;
    private int savedState;
    private Panel topPanel;
    private Panel wrapPanel;
    private Panel contentPanel;
    private Panel centerPanel;
    private Panel pageArea;
    private CardPanel resultArea;
    private Panel southPanel;
    public Panel toolbar;
    public Container buttonBar;
    public Panel bottomPanel;
    public Panel buttonRow;
    public Panel buttonGrid;
    public Panel optionsRow;
    public String initialPage;
    private SpacedLayout layout;
    private PageModel pageView;
    private ColorTheme theme;
    private InputController inputHandler;
    private Panel extraPanel;
    public Button extraButton;
    public boolean trusted;
    /**
     * Non-Child objects from addHandler, handed to controller.release in releaseObjects.
     */
    private Vector pendingObjects;
    /**
     * Child handlers keyed by getName(); one name maps to at most one handler.
     */
    private Hashtable handlersByName;
    public boolean saveOnExit;
    public ImageProducer imageProducer;
    /**
     * Filled row-major by setPixels using pixelWidth as the row stride; its size is set by
     * setDimensions.
     */
    private byte[] pixelBuffer;
    private int pixelWidth;
    private Vector resultItems;
    private boolean shown;
    public static String defaultHint;
    public static String pendingHint;

    /**
     * Each value is both stored on the frame and pushed into mainView, and the URL key is derived
     * from url by ChatArea.urlKey.
     */
    public void setPageInfo(String url, String title, String baseUrl) {
        this.url = url;
        this.title = title;
        this.baseUrl = baseUrl;
        mainView.setUrl(url);
        mainView.setPageTitle(title);
        mainView.setBaseUrl(baseUrl);
        mainView.setUrlKey(ChatArea.urlKey(url));
    }

    /**
     * Walks left from index and returns the position of the nearest character that is neither a
     * letter nor a digit. It returns -1 when it reaches the start, and also when index is past the
     * end. Example: "ab cd" with index 4 passes 'd' and 'c', stops at the space and returns 2.
     */
    public static int findWordStart(String s, int index) {
        if (index >= s.length())
            return -1;
        for (; index >= 0; index--) {
            char ch = s.charAt(index);
            if (!Character.isLetter(ch) && !Character.isDigit(ch))
                break;
        }
        return index;
    }

    /**
     * Candidates are matched case-insensitively by prefix. With no match, s comes back unchanged.
     * One match gives that candidate in its own case plus a trailing space. With more matches, the
     * result becomes their common lowercase prefix, and the trailing space is dropped. Example:
     * "jo" with "John" and "Joan" gives "John " first, then the compare trims it to "jo".
     */
    public static String completeWord(String s, String[] candidates) {
        if (s.length() <= 0)
            return s;
        boolean first = true;
        String result = s;
        String prefix = s.toLowerCase();
        for (int i = 0; i < candidates.length; i++) {
            if (!candidates[i].toLowerCase().startsWith(prefix))
                continue;
            String candidate = candidates[i];
            if (first) {
                result = candidate + ' ';
                first = false;
                continue;
            }
            // From the second match on, the result is lowercased. Both strings are cut to the
            // shorter length, then shortened one character at a time until they are equal.
            result = result.toLowerCase();
            String lowerCandidate = candidate.toLowerCase();
            int length = result.length();
            int candidateLength = lowerCandidate.length();
            if (length > candidateLength) {
                result = result.substring(0, candidateLength);
                length = candidateLength;
            } else {
                lowerCandidate = lowerCandidate.substring(0, length);
            }
            for (; !lowerCandidate.equals(result); lowerCandidate = lowerCandidate.substring(0, length), result = result.substring(0, length)) {
                length--;
            }
        }
        return result;
    }

    /**
     * Skips every hit that TextUtils.isEscaped reports as escaped; returns -1 when no unescaped
     * hit remains.
     */
    private static int indexOfUnescaped(String s, String token, int from) {
        int index;
        for (index = s.indexOf(token, from); index >= 0 && TextUtils.isEscaped(s, index); index = s.indexOf(token, index + 1)) {
        }
        return index;
    }

    /**
     * Treats each unescaped string-6663 token as the start of a markup range. A range ends at the
     * next unescaped closing token (string 8196), at the next start token, or at the end of the
     * string, whichever comes first. Returns [start, end] for the first range holding pos,
     * counting both ends. Returns null when pos lies before the next start or no range holds it.
     */
    private static int[] findMarkupRange(String s, int pos) {
        int start = indexOfUnescaped(s, StringTable.get(6663), 0);
        int end;
        // The next search begins one past the current range end, so ranges are visited left to
        // right without overlap.
        for (; start >= 0; start = indexOfUnescaped(s, StringTable.get(6663), end + 1)) {
            if (pos < start)
                return null;
            int closeAt = indexOfUnescaped(s, StringTable.get(8196), start + 1);
            int nextStart = indexOfUnescaped(s, StringTable.get(6663), start + 1);
            end = s.length();
            if (closeAt >= 0)
                end = closeAt;
            if (nextStart >= 0 && nextStart < end)
                end = nextStart;
            if (start <= pos && end >= pos)
                return (new int[]{start, end});
        }

        return null;
    }

    /**
     * Drops every character that lies inside a markup range, turns '#' into a space and drops '_',
     * then unescapes backslashes. processInput stores newlines as '#', so they come back as spaces
     * here. Each character triggers a full findMarkupRange scan.
     */
    public static String stripMarkup(String s) {
        StringBuffer buffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (findMarkupRange(s, i) != null)
                continue;
            char ch = s.charAt(i);
            if (ch == '#') {
                ch = ' ';
            }
            if (ch != '_')
                buffer.append(ch);
        }

        return TextUtils.unescapeBackslash(buffer.toString());
    }

    /**
     * True for ']' or an ASCII capital letter at an in-range index; false for a negative or
     * too-large index.
     */
    private final boolean isTagEnd(String s, int index) {
        return (index >= 0) && (index < s.length()) && ((s.charAt(index) == ']')
                || ((s.charAt(index) >= 'A') && (s.charAt(index) <= 'Z')));
    }

    /**
     * Looks backward from the character before index. Spaces, commas, periods and colons are
     * skipped; when one of them is escaped, its escape character is skipped too. An unescaped '_'
     * means inside markup. Any other ordinary character means outside.
     */
    private final boolean isInsideMarkup(String s, int index) {
        while (--index >= 0) {
            boolean escaped = TextUtils.isEscaped(s, index);
            switch (s.charAt(index)) {
                case ' ':
                case ',':
                case '.':
                case ':':
                    if (escaped)
                        index--;
                    continue;

                case '_':
                    if (escaped)
                        continue;
                    return true;

                // At an unescaped '§' or '°' the enclosing markup range decides. There is no
                // range, or the range contains a string-1186 token: outside. A tag end just before
                // it: inside. Otherwise the scan jumps to the range start and goes on.
                case '§':
                case '°': {
                    if (escaped)
                        return false;
                    int[] range = findMarkupRange(s, index);
                    if (range == null)
                        return false;
                    if (isTagEnd(s, index - 1))
                        return true;
                    int found = indexOfUnescaped(s, StringTable.get(1186), range[0]);
                    if ((found >= 0) && (found < range[1]))
                        return false;
                    index = range[0];
                    continue;
                }

                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Acts at most once every 5 seconds, and lastAlertTime moves only when something was done. A which
     * of 0 reads the chatSound/chatNotice pair, any other value reads
     * otherSound/otherNotice. The first flag of the pair wins over the second.
     */
    public void alert(int which, String text) {
        long now = System.currentTimeMillis();
        if (lastAlertTime < now - 5000L) {
            boolean sound = which == 0 ? chatSound : otherSound;
            boolean notify = which == 0 ? chatNotice : otherNotice;
            // The label index passed to controller.getLabel depends on which kind of alert fires.
            int label = which == 0 ? 17 : 20;
            if (sound) {
                try {
                    // The time is recorded before playSound, so a failing sound still starts the
                    // five-second quiet period.
                    lastAlertTime = now;
                    AppletHost.appendLog(StringTable.get(15341));
                    controller.playSound(alertSound);
                } catch (Exception e) {
                    AppletHost.appendLog(e.toString());
                }
            } else if (notify) {
                lastAlertTime = now;
                AppletHost.appendLog(StringTable.get(15347));
                // The notice text comes from ChatArea.substitute applied to the label, the
                // string-2344 token and the line text.
                controller.notifyWindow(windowName, ChatArea.substitute(controller.getLabel(label), StringTable.get(2344), text));
            }
        }
    }

    /**
     * A bare line: no prefix or suffix, not tied to the current URL, and scrolled into view.
     */
    public void showLine(String line) {
        appendLine(line, "", "", false, true, false);
    }

    public void appendLine(String line, String prefix, String suffix, boolean atUrl, boolean scroll, boolean z2) {
        refreshLabelsAndSize();
        // The side view and extra button are repainted on the 2nd, 3rd, 5th, 9th, 17th... call,
        // since repaintThreshold doubles after each repaint. appendCount stops counting at 65536,
        // because the first test fails before the increment runs.
        if (appendCount < maxAppendCount && appendCount++ >= repaintThreshold) {
            if (extraButton != null) {
                extraButton.setLabel(extraButton.getLabel());
                extraButton.repaint();
            }
            if (sideView != null) {
                sideView.repaint();
            }
            repaintThreshold <<= 1;
        }
        // target and base both default to the same string entry. atUrl points target at url, and a
        // line starting with the string-15231 or string-1186 token points both at baseUrl.
        String target = StringTable.get(15229);
        String base = StringTable.get(15229);
        try {
            if (atUrl)
                target = url;
            if (line.startsWith(StringTable.get(15231))) {
                base = baseUrl;
                target = baseUrl;
            }
            if (line.startsWith(StringTable.get(1186))) {
                base = baseUrl;
                target = baseUrl;
            }
        } catch (Exception e) {
        }
        String prefixText = "";
        int indexOf = line.indexOf(StringTable.get(1195));
        // Steps through separator (string 1195) positions while the text since the previous
        // separator contains the string-15235 token. It stops at the first separator whose
        // preceding segment lacks it, or at -1. The guard caps this at 100 steps.
        int guard = 100;
        for (int k = 0; (indexOf > -1) && (line.substring(k, indexOf).contains(StringTable.get(15235)))
                && (guard-- > 0); k = indexOf, indexOf = line.indexOf(StringTable.get(1195), indexOf + 1)) {
        }
        // Lines starting with the string-1186 token are left whole. A separator at position 0 is
        // just dropped. With no separator and target not equal to url, prefixText takes the text
        // through the first character of the first string-839 token. Otherwise prefixText takes
        // the text through the separator; with no separator and target equal to url, that leaves
        // prefixText empty.
        if (!line.startsWith(StringTable.get(1186))) {
            if (indexOf == 0) {
                line = line.substring(1);
            } else if ((indexOf == -1) && (!target.equals(url))) {
                if ((!line.startsWith(StringTable.get(1186))) && (line.indexOf(StringTable.get(839)) != -1)) {
                    prefixText = line.substring(0, line.indexOf(StringTable.get(839)) + 1);
                    line = line.substring(line.indexOf(StringTable.get(839)) + 1);
                }
            } else {
                prefixText = line.substring(0, indexOf + 1);
                line = line.substring(indexOf + 1);
            }
        }
        // Highlighting runs before the markup header is prepended, so the header's own text is
        // never marked.
        String text = replaceWord(line, shortHost, lowerHost);
        Vector extra = controller != null ? controller.getHighlightWords() : null;
        if (extra != null) {
            for (int k = 0; k < extra.size(); k++)
                text = replaceAll(text, (String) extra.elementAt(k));
        }
        // The final string holds two markup ranges, one carrying target and prefixText and one
        // carrying base, followed by the highlighted text.
        String full = StringTable.get(6663) + target + StringTable.get(15240) + prefixText + StringTable.get(6663) + base + StringTable.get(15243) + text;
        // A non-empty prefix or suffix makes mainView draw a frame with start and end markers. The
        // third append argument is true only when both are empty.
        boolean hasPrefixOrSuffix = prefix.length() + suffix.length() > 0;
        boolean noPrefix = !hasPrefixOrSuffix;
        mainView.setFramed(hasPrefixOrSuffix);
        mainView.setMarkers(hasPrefixOrSuffix ? StringTable.get(15246) : null, hasPrefixOrSuffix ? StringTable.get(15312) : null);
        mainView.append(prefix + full + suffix, scroll, noPrefix);
    }

    /**
     * Uses the same word as the short and full form, so the mark spans the word itself or the rest
     * of its alphanumeric run.
     */
    private final String replaceAll(String text, String word) {
        return replaceWord(text, word, word);
    }

    /**
     * Matching ignores case and needs word to be at least two characters, so a one-letter host or
     * word is never marked. A match must start a word, or sit just after a markup prefix ending in
     * '_'. It must also be outside markup and unescaped.
     */
    private final String replaceWord(String text, String word, String fullWord) {
        if (word.length() > 1) {
            String lowerWord = word.toLowerCase();
            String lowerFullWord = fullWord.toLowerCase();
            // Matching is on a lowercased copy, redone after each insertion because inserted marks
            // shift positions.
            int indexOf = text.toLowerCase().indexOf(lowerWord);
            while (indexOf != -1) {
                int[] range = findMarkupRange(text, indexOf);
                // A match counts when it starts the text or follows a non-alphanumeric character.
                // It also counts when it sits four characters past a markup range start with '_'
                // two before it. In all cases it must be outside markup and unescaped.
                if (indexOf == 0 || (!Character.isLetterOrDigit(text.charAt(indexOf - 1))
                        || range != null && indexOf - 4 == range[0] && text.charAt(indexOf - 2) == '_')
                        && (!isInsideMarkup(text, range == null ? indexOf : range[0]) && !TextUtils.isEscaped(text, indexOf))) {
                    // A match inside a markup range gets its opening mark at the range start, and
                    // the search resumes two past the range end.
                    if (range != null) {
                        text = ChatArea.insertAt(text, StringTable.get(1001), range[0]);
                        indexOf = range[1] + 2;
                    } else {
                        text = ChatArea.insertAt(text, StringTable.get(1001), indexOf);
                        indexOf++;
                        int end = indexOf + lowerFullWord.length();
                        // When all of fullWord follows, the mark covers all of it; otherwise it covers
                        // the rest of the alphanumeric run. With shortHost as word, a four-letter
                        // prefix followed by the full host name gets one pair of marks around the
                        // whole name.
                        if ((end <= text.length()) && (text.substring(indexOf, end).toLowerCase().equals(lowerFullWord)))
                            indexOf += lowerFullWord.length();
                        else {
                            char ch;
                            for (ch = text.charAt(indexOf++); (Character.isLetterOrDigit(ch)) && (indexOf < text.length()); ch = text.charAt(indexOf++))
                                ;
                            if (!Character.isLetterOrDigit(ch))
                                indexOf--;
                        }
                    }
                    // The closing mark goes at indexOf unless that is at or past the end of the
                    // text. Before a '_' it uses the string-14342 mark instead of string 1001.
                    if ((indexOf > 0) && (indexOf < text.length())) {
                        text = ChatArea.insertAt(text, text.charAt(indexOf) == '_' ? StringTable.get(14342) : StringTable.get(1001), indexOf);
                    }
                }
                // Searching resumes one past the closing position, so text just marked is not
                // matched again.
                if (indexOf != -1)
                    indexOf = text.toLowerCase().indexOf(lowerWord, indexOf + 1);
            }
        }
        return text;
    }

    public String getWindowName() {
        return windowName;
    }

    public boolean isInputEditable() {
        return inputField.isEditable();
    }

    /**
     * Locks the input and shows text in it. It also turns off state saving on dispose and marks the
     * frame as loading. A visible frame gets a single 150x40 button in place of the page view and
     * results. The listener gets this frame only when the frame is not idle.
     */
    public boolean displayMessage(String text) {
        inputField.setEditable(false);
        inputField.setBackground(Color.lightGray);
        inputField.setText(text);
        lastCommand = "";
        inputHandler.reset();
        saveOnExit = false;
        loading = true;
        controller.updateWindows();
        boolean idle = isIdle();
        if (isVisible()) {
            PushButton button = new PushButton(controller, controller.getLabel(118));
            Dimension size = new Dimension(150, 40);
            PushButton.applyOutlinedStyle(button);
            button.setFont(ChatArea.createFont(false, false, 18));
            Panel panel = new FixedSizePanel(size);
            panel.setLayout(new GridLayout());
            button.addActionListener(new LinkListener(controller, windowName, idle ? null : this, null));
            panel.add(button);
            // The page view, when present, sits at index 0 ahead of mainView, so more than one
            // component means one exists to remove.
            if (pageArea.countComponents() > 1)
                pageArea.remove(0);
            resultArea.removeAll();
            resultArea.add(panel);
        } else {
            // A hidden frame gets the notice inside mainView instead of a button.
            mainView.showNotice(windowName);
        }
        AppletHost.validateComponent(this);
        return idle;
    }

    /**
     * Counts child handlers, leaving out lazy ones and any named as string 15219. The frame is
     * idle when that count plus the queued pendingObjects is zero.
     */
    public boolean isIdle() {
        int size = handlersByName.size();
        for (Child named : (Collection<Child>) handlersByName.values()) {
            if (named.isLazy() || StringTable.get(15219).equals(named.getName()))
                size--;
        }

        return pendingObjects.size() + size == 0;
    }

    /**
     * Focus is requested through the controller, not directly, and nothing happens without a
     * controller.
     */
    public void registerFocus() {
        if (controller != null)
            controller.requestFocusFor(this);
    }

    public void requestInputFocus() {
        if (inputField != null) {
            if ((inputField instanceof Component))
                AppletHost.activateWindow((Component) inputField);
            inputField.requestFocus();
        }
    }

    /**
     * resetState runs first, clearing the page view, result buttons, theme and mainView content.
     * The field is emptied only when it was locked, so it drops the message left by displayMessage
     * and keeps text the user typed.
     */
    public void enableInput() {
        resetState();
        if (!inputField.isEditable())
            inputField.setText("");
        inputField.setEditable(true);
        inputField.setBackground(Color.white);
        saveOnExit = true;
        updateTitle();
        loading = false;
    }

    /**
     * panes[1] exists only while the secondary panel is open, so a null pane is ignored; an index
     * outside 0..1 throws.
     */
    public void setPanelText(String names, int index) {
        if (panes[index] != null)
            panes[index].showText(names);
    }

    public void clearPanel(int index) {
        if (panes[index] != null)
            panes[index].clearItems();
    }

    /**
     * Only the first item whose key equals name is updated; no match, a null pane or a null cell
     * leaves the pane unchanged.
     */
    public void setPanelItem(String name, Cell cell, Integer integer, int index, Integer integer1) {
        if ((panes[index] == null) || (cell == null))
            return;
        for (int i = 0; i < panes[index].itemCount(); i++) {
            if (panes[index].getItemKey(i).equals(name)) {
                panes[index].setItemCell(i, cell, integer, integer1);
                break;
            }
        }

    }

    public void setPanelIcon(String name, Cell cell, int index) {
        if ((panes[index] == null) || (cell == null))
            return;
        for (int i = 0; i < panes[index].itemCount(); i++) {
            if (panes[index].getItemKey(i).equals(name)) {
                panes[index].setItemIcon(i, cell);
                break;
            }
        }

    }

    public void setPanelFlag(String name, boolean flag, int index) {
        if (panes[index] == null)
            return;
        for (int i = 0; i < panes[index].itemCount(); i++) {
            if (panes[index].getItemKey(i).equals(name)) {
                panes[index].setItemFlag(i, flag);
                break;
            }
        }

    }

    /**
     * Widens the frame to the side view's required width and repaints the affected views; it never
     * narrows the frame or changes its height.
     */
    public void refreshLabelsAndSize() {
        if (sideView != null) {
            Dimension size = getSize();
            Dimension required = sideView.getRequiredSize();
            if (size.width < required.width) {
                size.width = required.width;
                setSize(size);
                doLayout();
                show();
                repaint();
                panes[0].repaint();
                sideView.view.repaint();
                mainView.view.repaint();
            }
        }
    }

    public boolean tryOpen(String command, boolean toHistory, boolean forced) {
        return openLocation(command, toHistory, forced, null);
    }

    /**
     * Only works while input is editable. The controller's local command handler gets the command
     * first, and processInput runs only when that handler returns false.
     */
    public boolean openLocation(String command, boolean toHistory, boolean forced, String source) {
        if (isInputEditable()
                && ((AppletHost.handleLocalCommand(controller, this, this, mainView, command, toHistory, source)) || (processInput(command, toHistory, forced)))) {
            return true;
        }
        return false;
    }

    public boolean action(Event event, Object arg) {
        // Every old-style action is published on the shared change support before being handled.
        AppletHost.changeSupport.firePropertyChange(StringTable.get(8869), null, event);
        if (event.target == inputField) {
            // Enter with exactly Shift held is ignored. Otherwise the field is cleared, and
            // trimmed non-empty text is expanded by the controller before opening.
            if (isInputEditable() && event.modifiers != Event.SHIFT_MASK) {
                recentIndex = -1;
                inputField.setText("");
                String text = arg.toString().trim();
                if (text.length() != 0) {
                    if (openLocation(controller.expandInput(text), true, false, StringTable.get(15166)))
                        return true;
                }
            }
        } else if (event.target == closeButton) {
            // The close command is sent and focus is reclaimed only when allowClick passes, unlike
            // prev, reload and clear, which reclaim focus even when throttled.
            if (allowClick()) {
                controller.sendCommand(windowName, StringTable.get(15176));
                registerFocus();
            }
            return true;
        } else if (event.target == prevButton || event.target == reloadButton) {
            if (allowClick())
                controller.sendCommand(windowName, event.target == reloadButton ? StringTable.get(13176) : StringTable.get(15182));
            registerFocus();
            return true;
        } else if (event.target == clearButton) {
            // The command sent depends on modifiers: Control picks one entry, Shift another, and a
            // plain click the third.
            if (allowClick())
                if (event.controlDown())
                    controller.sendCommand(windowName, StringTable.get(15198));
                else if (event.shiftDown())
                    controller.sendCommand(windowName, StringTable.get(15208));
                else
                    controller.sendCommand(windowName, StringTable.get(14946));
            registerFocus();
            return true;
        } else if (event.target == historyButton) {
            // Items starting with the string-15213 token are ignored. An index below
            // controller.commandCount is sent as a command with the string-14772 prefix; later
            // items run through controller.runCommand.
            String selectedItem = historyChoice.getSelectedItem();
            int selectedIndex = historyChoice.getSelectedIndex();
            if (!selectedItem.startsWith(StringTable.get(15213))) {
                if (selectedIndex < controller.commandCount) {
                    controller.sendCommand(windowName, StringTable.get(14772) + selectedItem);
                } else {
                    controller.runCommand(selectedItem);
                }
                registerFocus();
            }
            return true;
        } else if (event.target == extraButton) {
            // The extra button is turned into an ActionEvent from panes[1], so its label is mapped
            // through panes[1].commands in actionPerformed.
            if (hasExtraPanel())
                actionPerformed(new ActionEvent(panes[1], 0, StringTable.get(15217) + extraButton.getLabel()));
            return true;
        }
        return super.action(event, arg);
    }

    /**
     * One timer shared by all buttons: a click passes only when more than 2000 ms have passed
     * since the last passing click. Example: clicks at 5000, 6500 and 7100 ms pass, fail and pass.
     */
    private final boolean allowClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 2000L) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public boolean processInput(String text, boolean toHistory, boolean forced) {
        mainView.setAutoScroll(true);
        // Newlines become '#', which stripMarkup turns back into spaces when displayed.
        String trimmed = text.trim();
        String line = trimmed.replace('\n', '#');
        // Too-long input shows an error and is put back into the field so nothing typed is lost.
        if (line.length() > maxLength) {
            mainView.showError(controller.getLabel(69));
            inputField.setText(line);
        } else {
            boolean localOnly = false;
            // lowered is the lowercased line run through ChatArea.substitute; the toggle checks
            // below match against it, and it becomes lastCommand.
            String lowered = ChatArea.substitute(line.toLowerCase(), StringTable.get(3448), StringTable.get(839));
            // inputHandler decides whether the line goes ahead; a refusal resets historyCursor to
            // 1 and returns false. An accepted empty line also returns false, before anything is
            // recorded.
            if (inputHandler.accept(line, forced, toHistory)) {
                if (line.length() == 0)
                    return false;
                if (inputFilter != null)
                    line = inputFilter.filter(line, toHistory, forced);
                // lastCommand feeds the duplicate check in actionPerformed. It is left empty for
                // one-character input or when forced is set.
                if (forced || line.length() <= 1) {
                    lastCommand = "";
                } else {
                    lastCommand = lowered;
                }
                // Plain text is prefixed with the names selected in panes[0], unless the selection
                // is locked. The separator after the last name is dropped before the prefix is
                // built.
                if (!line.startsWith(StringTable.get(683))) {
                    String[] names = panes[0].getSelectedNames();
                    if (names.length != 0 && !panes[0].isSelectionLocked()) {
                        String joined = "";
                        for (int i = 0; i < names.length; i++) {
                            joined = joined + names[i] + StringTable.get(9707);
                        }

                        line = StringTable.get(11261) + joined.substring(0, joined.length() - StringTable.get(9707).length()) + StringTable.get(1195) + line;
                    }
                } else if (lowered.equals(StringTable.get(14974))) {
                    chatSound = !chatSound;
                    showLine(chatSound ? StringTable.get(14980) : StringTable.get(14988));
                    // Toggle commands set localOnly, so they only print a notice and are never sent on.
                    localOnly = true;
                } else if (lowered.equals(StringTable.get(14997))) {
                    chatNotice = !chatNotice;
                    showLine(chatNotice ? StringTable.get(15004) : StringTable.get(15019));
                    localOnly = true;
                } else if (lowered.equals(StringTable.get(15035))) {
                    otherSound = !otherSound;
                    showLine(otherSound ? StringTable.get(15042) : StringTable.get(15058));
                    localOnly = true;
                } else if (lowered.equals(StringTable.get(15075))) {
                    otherNotice = !otherNotice;
                    showLine(otherNotice ? StringTable.get(15083) : StringTable.get(15106));
                    localOnly = true;
                } else if (lowered.equals(StringTable.get(15130)) || lowered.equals(StringTable.get(15143))) {
                    // The raw and debug toggles exclude each other: turning one on or off clears
                    // the other. Unlike the four alert toggles, they leave localOnly false, so the
                    // command is still sent.
                    rawMode = !rawMode;
                    debugMode = false;
                    showLine(rawMode ? controller.getLabel(50) : controller.getLabel(51));
                } else if (lowered.equals(StringTable.get(15147)) || lowered.equals(StringTable.get(15162))) {
                    debugMode = !debugMode;
                    rawMode = false;
                    showLine(debugMode ? controller.getLabel(52) : controller.getLabel(51));
                }
                // History stores the trimmed text as typed, not the filtered or name-prefixed
                // line.
                if (toHistory)
                    pushHistory(trimmed);
                if (line != null) {
                    if (!localOnly && isInputEditable())
                        controller.sendCommand(windowName, line);
                }
                return true;
            }
            historyCursor = 1;
        }
        return false;
    }

    /**
     * Writes into the empty scratch slot at the end and appends a new one. Once the list passes 20
     * elements, the oldest is dropped first, so it holds at most 20 real entries plus the scratch
     * slot. Example: 21 elements shrink to 20, slot 19 is filled, and one is appended, giving 21.
     */
    public void pushHistory(String line) {
        if (historyEntries.size() > 20) {
            historyEntries.removeElementAt(0);
            historyTimes.removeElementAt(0);
        }
        historyEntries.setElementAt(controller.toHistoryEntry(line), historyEntries.size() - 1);
        historyTimes.setElementAt(new Long(System.currentTimeMillis()), historyTimes.size() - 1);
        historyEntries.addElement("");
        historyTimes.addElement(new Long(-1L));
        historyCursor = 1;
    }

    public void actionPerformed(ActionEvent event) {
        registerFocus();
        long now = System.currentTimeMillis();
        // Duplicate suppression expires: after InputController.INTERVAL without an accepted event,
        // lastCommand is cleared so the same command can be sent again.
        if (lastEventTime > 0L && now - lastEventTime > InputController.INTERVAL) {
            lastEventTime = -1L;
            lastCommand = "";
        }
        String actionCommand = event.getActionCommand();
        char first = actionCommand.charAt(0);
        String rest = actionCommand.substring(1);
        // For the secondary pane, the first character of the action command is looked up as a
        // one-character string in panes[1].commands. The mapped prefix plus the rest is sent
        // unless it equals lastCommand.
        if (event.getSource() == panes[1]) {
            if (panes[1].commands != null) {
                String mapped = (String) panes[1].commands.get("" + first);
                if (mapped != null) {
                    String combined = mapped + rest;
                    if (!lastCommand.equals(combined)) {
                        lastCommand = combined;
                        controller.sendCommand(windowName, combined);
                        lastEventTime = now;
                    }
                }
            }
        } else if (event.getSource() == panes[0]) {
            if (first == 'r' || first == 'R' || first == 'm' || first == 'M') {
                // Shift puts the clicked name into the input at the caret; a plain click builds a
                // command from it.
                if ((event.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
                    insertAtCursor(rest);
                } else {
                    String command = StringTable.get(12375) + rest;
                    if (controller.settings.commands.extended)
                        command = command + StringTable.get(14949);
                    if (!lastCommand.equals(command)) {
                        boolean ctrlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                        // AppletHost.handleLinkCommand gets the command first, with the Control
                        // state; lastCommand is updated whether or not it handled it.
                        if (!AppletHost.handleLinkCommand(controller, this, this, mainView, command, false, false, false, ctrlDown))
                            controller.sendCommand(windowName, command);
                        lastCommand = command;
                        lastEventTime = now;
                    }
                }
            } else if (first == 'L') {
                // An 'L' action both opens the string-14963 location as forced, with no history,
                // and passes the link to controller.openLink.
                tryOpen(StringTable.get(14963) + rest, false, true);
                controller.openLink(rest);
            }
        } else if (first == ' ' && (event.getSource() instanceof ChatArea)) {
            if (!autoComplete)
                insertAtCursor(rest);
        } else {
            // Anything else becomes an old-style Event with the same modifiers and goes through
            // action, which is where button clicks are handled.
            Event oldEvent = new Event(event.getSource(), 0, event.getActionCommand());
            oldEvent.modifiers = event.getModifiers();
            action(oldEvent, event.getActionCommand());
        }
    }

    public void insertInput(String newText, boolean saveCurrent, boolean replace, boolean focus) {
        if (isInputEditable()) {
            // With saveCurrent, non-empty field text is pushed into history before the new text
            // goes in.
            if (saveCurrent) {
                String text = inputField.getText();
                if (text != null && !"".equals(text))
                    pushHistory(text);
            }
            AppletHost.insertText(inputField, newText, replace, focus);
        }
    }

    public void insertAtCursor(String text) {
        if (isInputEditable())
            AppletHost.insertText(inputField, text, false, false);
    }

    /**
     * Moves entry to the front, shifting the entries ahead of its old slot down by one. A new
     * entry uses slot 10, so the last one is dropped. Example: [a, b, c, …] with c becomes [c, a,
     * b, …]. The Tab cycling position is reset.
     */
    public void recordRecent(String entry) {
        int slot = 10;
        for (int i = 0; i < 11; i++) {
            if (recentEntries.elementAt(i).equals(entry)) {
                slot = i;
                break;
            }
        }

        for (int i = slot; i > 0; i--) {
            recentEntries.setElementAt(recentEntries.elementAt(i - 1), i);
        }

        recentEntries.setElementAt(entry, 0);
        recentIndex = -1;
    }

    /**
     * Goes to AppletHost.recordEntry with the shared recorded arrays; index picks one of the four
     * slots.
     */
    public void recordText(String text, int index) {
        AppletHost.recordEntry(recordedEntries, recordedTimes, text, index);
    }

    public String getRecorded(int index, long time) {
        return AppletHost.findEntry(recordedEntries, recordedTimes, index, time);
    }

    public void processEvent(AWTEvent event) {
        // A window-closing event is turned into an old-style WINDOW_DESTROY, so closing runs
        // through handleEvent and dispose.
        if ((event.getSource() == this) && ((event instanceof WindowEvent)) && (event.getID() == WindowEvent.WINDOW_CLOSING)) {
            handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
        } else {
            super.processEvent(event);
        }
    }

    public boolean handleEvent(Event event) {
        AppletHost.changeSupport.firePropertyChange(StringTable.get(8869), null, event);
        if (event.id == Event.KEY_ACTION_RELEASE)
            pendingKey = true;
        // Hot keys go to the controller first and, when consumed, stop all further handling of the
        // event.
        if (pendingKey && controller.handleHotKey(this, event.id, event.key, event.modifiers)) {
            pendingKey = false;
            return true;
        }
        if (event.id == Event.KEY_ACTION && handleHistoryKey(event)) {
            return true;
        }
        // Enter is acted on at both press and release; when the first call clears the field, the
        // second reads empty text and sends nothing.
        if (event.id == Event.KEY_RELEASE && ((event.target == inputField) && (event.key == Event.ENTER)))
            action(event, inputField.getText());
        if (event.id == Event.KEY_PRESS && (event.target == inputField)) {
            if (event.key == Event.ENTER) {
                action(event, inputField.getText());
            } else if (event.key == Event.TAB || event.key == Event.ESCAPE) {
                // Escape or Shift+Tab completes the word before the caret from the names in
                // panes[0]. Plain Tab steps forward and Control+Tab backward through
                // recentEntries.
                if ((event.shiftDown()) || (event.key != Event.TAB)) {
                    completeInput(inputField, panes[0].getNames());
                } else {
                    String entry;
                    // recentIndex wraps over -1..10, with -1 meaning no entry; empty slots are
                    // skipped until a filled one or -1 is reached.
                    do {
                        if (event.controlDown()) {
                            if (--recentIndex < -1)
                                recentIndex = 10;
                        } else if (++recentIndex > 10)
                            recentIndex = -1;
                        entry = recentIndex >= 0 ? (String) recentEntries.elementAt(recentIndex) : "";
                    } while (entry.equals("") && recentIndex >= 0);
                    String lower = inputField.getText().toLowerCase();
                    // When the input starts with one of three command tokens, the text up to and
                    // including the first separator is replaced by the entry; otherwise the entry
                    // is put in front of the text.
                    if (lower.startsWith(StringTable.get(14943)) || lower.startsWith(StringTable.get(14946)) || lower.startsWith(StringTable.get(1186))) {
                        int indexOf = lower.indexOf(StringTable.get(1195));
                        if (indexOf != -1)
                            inputField.setText(entry + inputField.getText().substring(indexOf + 1));
                        else
                            inputField.setText(entry);
                    } else {
                        inputField.setText(entry + inputField.getText());
                    }
                    inputField.setCaretPosition(inputField.getText().length());
                }
                return true;
            } else if (event.key == 1 && event.controlDown()) {
                inputField.selectAll();
                return true;
            }
        } else if (event.id != Event.WINDOW_MOVED && event.id != Event.WINDOW_DEICONIFY && event.id != Event.WINDOW_EXPOSE && event.id != Event.GOT_FOCUS) {
            if (event.id == Event.LOST_FOCUS) {
                mainView.onFocusLost();
            } else if (event.id == Event.KEY_RELEASE && ((event.target == historyChoice && event.key == Event.TAB))) {
                registerFocus();
            } else if (event.id == Event.WINDOW_DESTROY) {
                dispose();
            }
        } else if (event.target != historyChoice && event.target != historyButton && event.target != prevButton && event.target != clearButton && event.target != closeButton && event.target != homeButton && event.target != reloadButton && event.target != extraButton && (event.id != Event.GOT_FOCUS || event.target != inputField)) {
            registerFocus();
        }
        return super.handleEvent(event);
    }

    /**
     * Up shows the next older entry and Down the next newer one, both stepping historyCursor.
     * Leaving the scratch slot first saves the current text there, so Down back to slot 1 restores
     * it. Arrows count when the modifiers are exactly Control, the field is not an EditField, or
     * its history is enabled. Example: with [x, y, ""], Up shows y, Up again shows x, a third Up
     * does nothing.
     */
    public boolean handleHistoryKey(Event event) {
        if (event.target == inputField) {
            int size = historyEntries.size();
            EditField field = (EditField) ((inputField instanceof EditField) ? inputField : null);
            if (event.key == Event.UP && size > historyCursor && (event.modifiers == Event.CTRL_MASK || field == null || field.isHistoryEnabled())) {
                if (historyCursor == 1)
                    historyEntries.setElementAt(inputField.getText(), size - 1);
                historyCursor++;
                inputField.setText((String) historyEntries.elementAt(size - historyCursor));
                return true;
            }
            if (event.key == Event.DOWN && historyCursor > 1 && (event.modifiers == Event.CTRL_MASK || (field == null || field.isHistoryEnabled()))) {
                historyCursor--;
                inputField.setText((String) historyEntries.elementAt(size - historyCursor));
                return true;
            }
        }
        return false;
    }

    public boolean isTemporary() {
        return false;
    }

    /**
     * Only the text before the caret is completed; the text after it is kept, and the caret lands
     * at the end of the completed part.
     */
    private static void completeInput(TextInput input, String[] candidates) {
        int caret = input.getCaretPosition();
        String text = input.getText();
        String before = text.substring(0, caret);
        String after = text.substring(caret);
        String completed = completeLast(candidates, before);
        input.setText(completed + after);
        input.setCaretPosition(completed.length());
    }

    /**
     * Pass 0 splits on spaces, pass 1 on any non-alphanumeric character. From the end, it
     * completes the last word. It widens the word leftward while the completion gains no length
     * and a boundary remains. Pass 1 runs only when pass 0 finds no boundary. Example: "hi jo"
     * with "John" gives "hi John ", and "jo" alone gives "John ".
     */
    public static String completeLast(String[] candidates, String s) {
        if (s.length() > 0) {
            int i = -1;
            String result = "";
            for (int pass = 0; pass < 2; pass++) {
                i = s.length();
                do {
                    if (pass == 0)
                        i = s.lastIndexOf(' ', i - 1);
                    else
                        i = findWordStart(s, i - 1);
                    if (i < 0)
                        i = -1;
                    result = completeWord(s.substring(i + 1), candidates);
                } while (i > 0 && result.length() == s.length() - i - 1);
                if (i >= 0)
                    break;
            }

            s = (i < 0 ? "" : s.substring(0, i + 1)) + result;
        }
        return s;
    }

    /**
     * Delegates with colorIndex 0, no initial page and no side view.
     */
    public BrowserFrame(String windowName, AppletHost host, int savedState, int width, int height, int x, int y) {
        this(windowName, host, savedState, width, height, x, y, 0, null, false);
    }

    /**
     * Builds the component tree: frame, then wrapPanel, then topPanel. contentPanel joins topPanel
     * only in setEmbedded(false). contentPanel holds the optional side view, centerPanel,
     * southPanel and the input field. centerPanel holds pageArea (mainView, with a page view at
     * index 0) and resultArea; bottomPanel holds panes[0], buttonRow and optionsRow.
     */
    public BrowserFrame(String windowName, AppletHost controller, int savedState, int width, int height, int x, int y, int colorIndex, String initialPage, boolean withSideView) {
        panes = new ChatPane[2];
        normalFont = new Font(StringTable.get(9122), Font.PLAIN, 12);
        boldFont = new Font(StringTable.get(9122), Font.BOLD, 12);
        largeFont = new Font(StringTable.get(9122), Font.PLAIN, 16);
        chatSound = false;
        chatNotice = false;
        otherNotice = false;
        otherSound = false;
        rawMode = false;
        debugMode = false;
        loading = false;
        embedded = false;
        autoComplete = true;
        lastCommand = "";
        historyEntries = new Vector();
        historyTimes = new Vector();
        recentEntries = new Vector(11);
        recentIndex = -1;
        historyCursor = 1;
        pendingText = "";
        appendCount = 0;
        repaintThreshold = 1;
        maxAppendCount = 65536;
        url = StringTable.get(14745);
        title = StringTable.get(14747);
        baseUrl = StringTable.get(9317);
        startTime = 0L;
        leftItems = null;
        rightItems = null;
        pageCache = new Hashtable();
        cacheKeys = new Vector();
        ignoredNames = null;
        lastAlertTime = -1L;
        lastClickTime = 0L;
        lastEventTime = -1L;
        recordedTimes = new Vector[]{new Vector(), new Vector(), null, new Vector()};
        recordedEntries = new Vector[]{new Vector(), new Vector(), null, new Vector()};
        dirty = false;
        pendingKey = true;
        maxLength = 4096;
        savedPos = -1;
        savedSize = -1;
        this.savedState = -1;
        theme = null;
        trusted = false;
        pendingObjects = new Vector();
        handlersByName = new Hashtable();
        saveOnExit = true;
        pixelWidth = -1;
        eventRelay = new EventRelay(controller, this);
        // A failure anywhere in this block is only logged, leaving the frame partly built;
        // setUndecorated below still runs.
        try {
            startTime = System.currentTimeMillis();
            setLayout(new SpacedLayout(64, 5, 20));
            wrapPanel = new Panel();
            wrapPanel.setLayout(new SpacedLayout(64, 5, 20));
            topPanel = new Panel();
            topPanel.setLayout(new BorderLayout());
            wrapPanel.add(topPanel);
            add(wrapPanel);
            contentPanel = new Panel(new BorderLayout());
            centerPanel = new Panel(new BorderLayout());
            pageArea = new Panel(layout = new SpacedLayout());
            resultArea = new CardPanel(new BorderLayout());
            this.controller = controller;
            this.windowName = windowName;
            if (withSideView) {
                sideView = new ChatArea(this.controller, 0, 0, true, true, false, null, this, this);
                sideView.setInitialSize(468, 60);
                sideView.compact = true;
                contentPanel.add(StringTable.get(1963), sideView);
            }
            Color color = null;
            mainView = new ChatArea(this.controller, 2000, 10000, false, false, false, null, this, this);
            mainView.setBorderColor(Color.gray);
            mainView.setOptions(false, false, true, false);
            mainView.setParentFrame(this);
            mainView.view.configure(this.controller, false, false, 14);
            mainView.setKind(StringTable.get(14749));
            mainView.setName(StringTable.get(14758) + windowName);
            this.initialPage = initialPage;
            // colorIndex matters only with an initial page; otherwise color stays null and
            // setColorOfPanes gives panes[0] a null highlight.
            if (initialPage != null)
                color = mainView.loadStyle(initialPage, null, colorIndex);
            updateIndicators();
            initHistory();
            initInputField();
            contentPanel.add(StringTable.get(1945), centerPanel);
            centerPanel.add(StringTable.get(1945), pageArea);
            centerPanel.add(StringTable.get(1957), resultArea);
            pageArea.add(mainView);
            southPanel = new Panel(new BorderLayout());
            bottomPanel = new Panel(new BorderLayout());
            contentPanel.add(StringTable.get(1952), southPanel);
            southPanel.add(StringTable.get(1945), bottomPanel);
            panes[0] = new ChatPane(this.controller, this, 2, Color.lightGray, false, false, false, this);
            panes[0].setOwner(this);
            panes[0].setCellSize(200, 80);
            toolbar = new Panel(new BorderLayout());
            historyButton = PushButton.ofText(StringTable.get(14769), true);
            historyButton.setFont(normalFont);
            historyButton.addActionListener(this);
            prevButton = PushButton.ofText(controller.getLabel(73), true);
            prevButton.setFont(boldFont);
            prevButton.addActionListener(this);
            clearButton = PushButton.ofHost(this.controller, "", true);
            clearButton.setFont(boldFont);
            clearButton.addActionListener(this);
            closeButton = PushButton.ofText(controller.getLabel(111), true);
            closeButton.setFont(boldFont);
            closeButton.addActionListener(this);
            homeButton = PushButton.ofText(controller.getHomeName(), true);
            homeButton.setFont(boldFont);
            homeButton.setHandler(this, StringTable.get(14772) + controller.getHomeName());
            reloadButton = PushButton.ofText(controller.getLabel(74), true);
            reloadButton.setFont(normalFont);
            reloadButton.addActionListener(this);
            buttonGrid = new Panel(new GridLayout(1, 2, 4, 4));
            buttonRow = new Panel(new BorderLayout());
            buttonRow.add(buttonGrid);
            bottomPanel.add(StringTable.get(1957), buttonRow);
            optionsRow = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 5));
            searchButton = PushButton.ofHost(this.controller, "", true);
            searchButton.setFont(normalFont);
            searchButton.setHandler(this, StringTable.get(14777));
            searchButton.setMinWidth(50);
            // The search button gets one of two items depending on the controller's search
            // setting.
            if (this.controller.settings.search.alternate) {
                searchButton.addItem(StringTable.get(14790));
            } else {
                searchButton.addItem(StringTable.get(14823));
            }
            optionsRow.add(searchButton);
            optionsButton = PushButton.ofText(StringTable.get(14857), true);
            optionsButton.setFont(normalFont);
            OptionsListener optionsListener = new OptionsListener();
            optionsButton.addActionListener(optionsListener);
            optionsRow.add(optionsButton);
            // The options row is added only when options are enabled in the controller's settings;
            // the buttons are built either way.
            if (this.controller.settings.options.enabled)
                bottomPanel.add(StringTable.get(1963), optionsRow);
            buttonBar = new Panel(new BorderLayout());
            buttonBar.add(StringTable.get(1945), historyButton);
            buttonBar.add(StringTable.get(1963), CellButton.spacer(3, 3));
            buttonBar.add(StringTable.get(1957), CellButton.spacer(3, 3));
            buttonBar.add(StringTable.get(1952), CellButton.spacer(3, 3));
            buttonBar.add(StringTable.get(1940), CellButton.spacer(3, 3));
            historyChoice = new ChoiceBox();
            toolbar.add(historyChoice, StringTable.get(1945), 0);
            toolbar.add(StringTable.get(1952), buttonBar);
            bottomPanel.add(StringTable.get(1945), panes[0]);
            setFont(largeFont);
            resize(width, height);
            move(x, y);
            // Example: 800x600 at (10, 20) packs savedSize as 800 + (600 << 16) = 39322400 and
            // savedPos as 10 + (20 << 16) = 1310730; dispose compares against these.
            savedSize = width + (height << 16);
            savedPos = x + (y << 16);
            mainView.setViewState(savedState);
            this.savedState = savedState;
            setColorOfPanes(color);
            AppletHost.changeSupport.addPropertyChangeListener(eventRelay);
            contentPanel.addComponentListener(eventRelay);
            // inputHandler is created last, so processInput and displayMessage need a fully built
            // frame.
            inputHandler = new InputController(controller);
        } catch (Exception e) {
            e.printStackTrace();
            AppletHost.appendLog(e.toString());
        }
        setUndecorated(AppletHost.undecoratedWindows);
    }

    public Panel getSouthPanel() {
        return southPanel;
    }

    /**
     * Fills the 11 recent slots that recordRecent and Tab cycling index into, and adds the history
     * scratch slot with time -1.
     */
    private final void initHistory() {
        for (int i = 0; i < 11; i++)
            recentEntries.addElement("");

        historyEntries.addElement("");
        historyTimes.addElement(new Long(-1L));
    }

    private final void initInputField() {
        EditField field = new EditField(this);
        field.setHint(defaultHint);
        addInputField(field);
    }

    /**
     * The pending hint has its string-14371 placeholder replaced by the selected names from
     * panes[0], joined by the string-3412 token. With no pending hint, no selection or a locked
     * selection, the default hint is shown.
     */
    public void refreshLabels() {
        String hint = pendingHint;
        if (hint != null) {
            String[] names = panes[0].getSelectedNames();
            if (names.length == 0 || panes[0].isSelectionLocked()) {
                hint = null;
            } else {
                String joined = "";
                for (int i = 0; i < names.length; i++) {
                    if (i > 0)
                        joined = joined + StringTable.get(3412);
                    joined = joined + names[i];
                }

                hint = hint.replace(StringTable.get(14371), joined);
            }
        }
        if (inputField instanceof EditField)
            ((EditField) inputField).setHint(hint == null ? defaultHint : hint);
    }

    /**
     * A previous field's component is removed before the new one takes its place in contentPanel;
     * clearComponentFlag is applied to both the field and the frame.
     */
    public void addInputField(TextInput input) {
        if (inputField != null)
            contentPanel.remove(inputField.asComponent());
        inputField = input;
        input.setBackground(Color.white);
        input.setForeground(Color.black);
        input.setOwner(this);
        clearComponentFlag(input);
        clearComponentFlag(this);
        contentPanel.add(StringTable.get(1957), input.asComponent());
    }

    // Calls a boolean setter of Component, looked up by name, with false.
    public static void clearComponentFlag(Object o) {
        try {
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = Boolean.TYPE;
            Object[] args = new Object[1];
            args[0] = Boolean.FALSE;
            Component.class.getMethod(StringTable.get(14704), parameterTypes).invoke(o, args);
        } catch (Exception e) {
            AppletHost.appendLog(StringTable.get(14733) + e);
        }
    }

    /**
     * The first indicator is on when the window name or mainView's kind contains certain tokens;
     * the second depends on the kind only.
     */
    public void updateIndicators() {
        mainView.setIndicators(windowName.indexOf(StringTable.get(14671)) >= 0 || windowName.indexOf(StringTable.get(14678)) >= 0 || mainView.getKind().indexOf(StringTable.get(14683)) >= 0,
                mainView.getKind().indexOf(StringTable.get(14693)) >= 0);
    }

    /**
     * Revalidates and fires a change only when fillPageModel reports a change, which only the
     * entry-adding case can do.
     */
    public void showPage(Message page) {
        if (fillPageModel(page, pageView)) {
            AppletHost.validateComponent(pageArea);
            repaint();
            firePageChanged();
        }
    }

    /**
     * Four message types each update a single model field and return false. Any other type sets
     * body and status and adds an entry from its string-2190 child, returning addEntry's result. A
     * null model returns false.
     */
    public static boolean fillPageModel(Message page, PageModel model) {
        if (model != null) {
            if (page.isType(StringTable.get(14583))) {
                model.setIndex(page.getInt(StringTable.get(1977)));
            } else if (page.isType(StringTable.get(14606))) {
                model.setHeading(page.getString(StringTable.get(2212)));
                model.setStatus(page.getString(StringTable.get(2221)));
            } else if (page.isType(StringTable.get(14622))) {
                model.setStatus(page.getString(StringTable.get(2221)));
            } else if (page.isType(StringTable.get(14641))) {
                model.setPosition(page.getInt(StringTable.get(8586)));
            } else {
                model.setBody(page.getString(StringTable.get(2212)));
                model.setStatus(page.getString(StringTable.get(2221)));
                return model.addEntry(page.getChild(StringTable.get(2190)).getString(StringTable.get(2068)), page.getChild(StringTable.get(2190)).getInt(StringTable.get(2201)));
            }
        }
        return false;
    }

    public void refreshPageView() {
        if (pageView != null) {
            pageView.refresh();
            firePageChanged();
        }
    }

    /**
     * Order matters: setResultItems(null, null) clears resultArea while a theme still exists.
     * Dropping the theme last makes the next page build a fresh one.
     */
    public void resetState() {
        setPageView(null);
        setResultItems(null, null);
        theme = null;
        mainView.clearContent();
        eventRelay.reset();
        AppletHost.changeSupport.fireIndexedPropertyChange(StringTable.get(3656), 0, null, this);
    }

    /**
     * Any existing page view is removed from index 0 and listeners are told there is none. A new
     * one is inserted at index 0 so mainView stays after it, with a second notice. The layout is
     * revalidated only when something changed.
     */
    public void setPageView(Message page) {
        boolean changed = false;
        if (pageArea.countComponents() > 1) {
            pageArea.remove(0);
            changed = true;
        }
        pageView = null;
        firePageChanged();
        if (page != null) {
            if (theme == null)
                theme = new ColorTheme();
            pageView = new PageModel(controller, this, page, theme);
            pageArea.add(pageView, 0);
            changed = true;
            firePageChanged();
        }
        if (changed)
            AppletHost.validateComponent(this);
    }

    /**
     * theme.apply replaces styling from the message; addPageState below uses theme.merge instead
     * and rebuilds the result buttons.
     */
    public void updatePageState(Message page) {
        if (page != null) {
            if (theme == null)
                theme = new ColorTheme();
            theme.apply(page);
            if (pageView != null) {
                pageView.updateStyle();
                firePageChanged();
            }
        }
        repaint();
    }

    public boolean isPageViewVisible() {
        return pageView == null ? false : pageView.isVisible();
    }

    public void addPageState(Message page) {
        if (page != null) {
            if (theme == null)
                theme = new ColorTheme();
            theme.merge(page);
            setResultItems(leftItems, rightItems);
            if (resultArea != null)
                resultArea.repaint();
        }
        repaint();
    }

    /**
     * When left is non-null, right must be too. Empty lists clear resultArea. The background uses
     * palette entry 9, so the theme palette needs at least ten colors.
     */
    public void setResultItems(Vector left, Vector right) {
        leftItems = left;
        rightItems = right;
        if (theme == null)
            theme = new ColorTheme();
        Vector items = resultItems;
        if (left != null && (left.size() > 0 || right.size() > 0)) {
            resultArea.setBackground(theme.getPalette()[9]);
            Container leftContainer;
            Container rightContainer;
            // Three components means the left container, spacer and right container already exist
            // and are reused after being emptied.
            if (resultArea.getComponentCount() == 3) {
                leftContainer = (Container) (resultArea.getComponent(0));
                rightContainer = (Container) (resultArea.getComponent(2));
                leftContainer.removeAll();
                rightContainer.removeAll();
            } else {
                leftContainer = newContainer();
                leftContainer.setLayout(new FlowLayout(FlowLayout.LEFT));
                rightContainer = newContainer();
                rightContainer.setLayout(new FlowLayout(FlowLayout.RIGHT));
                resultArea.add(StringTable.get(1940), leftContainer);
                resultArea.add(StringTable.get(1945), CellButton.spacer(1, 1));
                resultArea.add(StringTable.get(1952), rightContainer);
            }
            resultArea.setPalette((leftContainer instanceof Panel) ? null : theme.getPalette());
            for (int i = 0; i < left.size(); i++) {
                Message page = (Message) left.elementAt(i);
                PushButton button = createResultButton(page, theme);
                // Messages with the string-14483 value equal to string 14496 go to the right
                // container, all others to the left.
                if (page.hasEnumValue(StringTable.get(14483), StringTable.get(14496)))
                    rightContainer.add(button);
                else
                    leftContainer.add(button);
            }

            // Right-list entries wrap the button message in a string-2061 child and add repeat
            // settings. resultItems is rebuilt only when this list is non-empty.
            for (int i = 0; i < right.size(); i++) {
                if (i == 0)
                    resultItems = new Vector(right.size());
                Message page = (Message) right.elementAt(i);
                Message inner = page.getChild(StringTable.get(2061));
                PushButton button = createResultButton(inner, theme);
                button.setSteps(page.getInt(StringTable.get(14502)));
                button.setRepeatDelay(page.getInt(StringTable.get(14521)));
                button.setStepInterval(page.getInt(StringTable.get(14542)));
                if (inner.hasEnumValue(StringTable.get(14483), StringTable.get(14496)))
                    rightContainer.add(button);
                else
                    leftContainer.add(button);
                resultItems.addElement(button);
                // The previous result buttons are filtered by PushButton.excludeText against each
                // new button, and what remains goes to PushButton.resetAll.
                if (items != null)
                    items = PushButton.excludeText(items, button);
            }

            if (items != null)
                PushButton.resetAll(items);
            AppletHost.validateComponent(this);
        } else {
            resultArea.removeAll();
            AppletHost.validateComponent(this);
        }
    }

    /**
     * The two background colors are taken symmetrically from the palette: index = 2 × length / 10.
     * Example: 10 colors give index 2, so colors[7] and colors[2]; 16 colors give index 3, so
     * colors[12] and colors[3].
     */
    private final PushButton createResultButton(Message page, ColorTheme theme) {
        PushButton button = new PushButton(controller, page.getString(StringTable.get(2068)));
        Color[] colors = theme.getPalette();
        int index = (colors.length << 1) / 10;
        button.setBackgroundColors(colors[colors.length - index - 1], colors[index]);
        button.addItem(page.getString(StringTable.get(1545)));
        button.setHandler(this, page.getString(StringTable.get(2073)));
        button.setStatePalettes(theme.getButtonNormal(), theme.getButtonHover(), theme.getButtonPressed());
        button.setFilledPalettes(theme.getFillNormal(), theme.getFillHover(), theme.getFillPressed());
        return button;
    }

    /**
     * Falls back to a black Panel when creating a bare Container throws; setResultItems then gives
     * resultArea a null palette.
     */
    public static Container newContainer() {
        try {
            return new Container();
        } catch (Throwable e) {
            Panel panel = new Panel();
            panel.setBackground(Color.black);
            return panel;
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHistoryChoice(Choice choice) {
        historyChoice = choice;
        choice.setBackground(panes[0].listBackground);
        choice.setForeground(mainView.getTextColor());
        toolbar.remove(0);
        toolbar.add(choice, StringTable.get(1945), 0);
        AppletHost.validateComponent(this);
    }

    /**
     * BorderLayout when only the clear button, or no button, is requested; otherwise a centered
     * flow. Buttons are added in the order clear, home, close, prev, reload.
     */
    public void layoutButtons(boolean prev, boolean reload, boolean close, boolean home, boolean clear, int count) {
        buttonRow.setLayout(!prev && !reload && !close && !home ? new BorderLayout() : new FlowLayout(FlowLayout.CENTER, 3, 3));
        buttonGrid.removeAll();
        if (clear) {
            setCountText(count);
            buttonGrid.add(clearButton);
        }
        if (home)
            buttonGrid.add(homeButton);
        if (close)
            buttonGrid.add(closeButton);
        if (prev)
            buttonGrid.add(prevButton);
        if (reload)
            buttonGrid.add(reloadButton);
        AppletHost.validateComponent(this);
    }

    /**
     * The button text shows the count itself; item 0 switches between two strings for zero and
     * non-zero.
     */
    public void setCountText(int count) {
        if (clearButton != null) {
            String text;
            if (count == 0)
                text = StringTable.get(14423);
            else
                text = StringTable.get(14453);
            clearButton.setText("" + count);
            clearButton.setItem(0, text);
        }
    }

    public void showToolbar() {
        southPanel.add(StringTable.get(1957), toolbar);
        AppletHost.validateComponent(this);
    }

    /**
     * An open secondary pane is closed first without its own notice. The single change event then
     * reports the pane captured before that close as the old value. The new pane copies panes[0]'s
     * style and colors, and panes[0] cells narrow from 200 to 140. handlers becomes the command
     * map that actionPerformed uses.
     */
    public void openSecondaryPanel(Hashtable handlers) {
        ChatPane oldPane = panes[1];
        if (hasExtraPanel())
            closeSecondaryPanel(false);
        extraPanel = new Panel(new BorderLayout());
        extraButton = new Button(StringTable.get(839));
        panes[1] = new ChatPane(controller, this, 1, Color.lightGray, false, false, false);
        panes[1].commands = handlers;
        panes[0].setCellSize(140, 80);
        panes[1].setCellSize(180, 80);
        panes[1].style = panes[0].style;
        panes[1].listBackground = panes[0].listBackground;
        panes[1].highlight = panes[0].highlight;
        panes[1].list.setBackground(panes[0].listBackground);
        extraPanel.add(StringTable.get(1963), extraButton);
        extraPanel.add(StringTable.get(1945), panes[1]);
        bottomPanel.add(StringTable.get(1940), extraPanel);
        AppletHost.validateComponent(this);
        AppletHost.changeSupport.firePropertyChange(new PropertyChangeEvent(this, StringTable.get(14411), oldPane, panes[1]));
    }

    public boolean hasExtraPanel() {
        return panes[1] != null;
    }

    public void setColorOfPanes(Color color) {
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] != null) {
                panes[i].highlight = color;
                panes[i].highlightChanged = true;
                panes[i].repaint();
            }
        }

    }

    /**
     * Does nothing unless a secondary panel exists. It restores panes[0]'s 200-wide cells and
     * fires the change only when notify is true.
     */
    public void closeSecondaryPanel(boolean notify) {
        if (extraPanel != null) {
            ChatPane oldPane = panes[1];
            bottomPanel.remove(extraPanel);
            extraPanel = null;
            extraButton = null;
            panes[0].setCellSize(200, 80);
            panes[1] = null;
            AppletHost.validateComponent(this);
            if (notify)
                AppletHost.changeSupport.firePropertyChange(new PropertyChangeEvent(this, StringTable.get(14411), oldPane, null));
        }
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * A Child with an already used name replaces the old one, which is disposed. Other objects are
     * queued for release on dispose.
     */
    public void addHandler(Object o) {
        if (o instanceof Child) {
            Child named = (Child) o;
            Object previous = handlersByName.put(named.getName(), named);
            if (previous instanceof Child)
                ((Child) previous).dispose();
        } else {
            pendingObjects.addElement(o);
        }
        AppletHost.changeSupport.firePropertyChange(new PropertyChangeEvent(this, StringTable.get(14399), null, o));
    }

    /**
     * A null name reaches a handler only when exactly one is registered; an unknown name is
     * ignored.
     */
    public void setNamedPage(String name, Message page) {
        if (name == null) {
            if (handlersByName.size() == 1)
                ((Child) handlersByName.elements().nextElement()).onEvent(page);
        } else {
            Child named = (Child) handlersByName.get(name);
            if (named != null)
                named.onEvent(page);
        }
    }

    /**
     * Listeners are detached and caches cleared before saving state. Values unchanged since
     * construction are sent as -100. All five are -100 when releaseObjects reports a change. When
     * saveOnExit is off, as after displayMessage, the state sent is -4096 and zeros.
     */
    public void dispose() {
        AppletHost.disposeAll(this);
        super.dispose();
        AppletHost.changeSupport.removePropertyChangeListener(eventRelay);
        contentPanel.removeComponentListener(eventRelay);
        pageCache.clear();
        cacheKeys.removeAllElements();
        AppletHost.appendLog(StringTable.get(2279) + pendingObjects.size() + StringTable.get(2293) + handlersByName.size() + StringTable.get(2299));
        boolean released = releaseObjects();
        if (saveOnExit) {
            int width = getSize().width;
            int height = getSize().height;
            int x = getLocation().x;
            int y = getLocation().y;
            int viewState = mainView.getViewState();
            if (savedPos == x + (y << 16)) {
                x = -100;
                y = -100;
            }
            if (released) {
                controller.saveWindowState(windowName, -100, -100, -100, -100, -100);
            } else {
                if (savedSize == width + (height << 16)) {
                    width = -100;
                    height = -100;
                }
                if (viewState == savedState)
                    viewState = -100;
                controller.saveWindowState(windowName, viewState, width, height, x, y);
            }
        } else {
            controller.saveWindowState(windowName, -4096, 0, 0, 0, 0);
        }
        // loading is set before controller.updateWindows, so the controller sees this frame as
        // loading while it updates.
        loading = true;
        controller.updateWindows();
        PopupWindow.refreshAll();
        if (eventRelay != null) {
            eventRelay.detach();
            eventRelay = null;
        }
        AppletHost.changeSupport.firePropertyChange(StringTable.get(2311), this, null);
    }

    /**
     * Empties both collections. Returns true when any pending object was released or any handler
     * reported itself cacheable.
     */
    public boolean releaseObjects() {
        boolean changed = false;
        while (pendingObjects.size() > 0) {
            Object pending = pendingObjects.elementAt(0);
            pendingObjects.removeElementAt(0);
            controller.release(pending);
            changed = true;
        }

        while (handlersByName.size() > 0) {
            Child named = (Child) handlersByName.elements().nextElement();
            handlersByName.remove(named.getName());
            named.dispose();
            changed |= named.isCacheable();
        }

        return changed;
    }

    /**
     * Returns contentPanel only in embedded mode, where it is never added to topPanel; otherwise
     * null.
     */
    public Panel getContentRoot() {
        if (embedded) {
            if (contentPanel == null)
                AppletHost.appendLog(StringTable.get(2264));
            return contentPanel;
        } else {
            return null;
        }
    }

    public Panel getTopPanel() {
        return topPanel;
    }

    public static void markOpened(AppletHost host, long l) {
        host.registered = true;
        registerTime(l);
    }

    /**
     * Adds the id to ChatArea.registeredIds only when it is not already there, so the list holds
     * no duplicates.
     */
    public static void registerTime(long l) {
        Long value = new Long(l);
        if (!ChatArea.registeredIds.contains(value))
            ChatArea.registeredIds.addElement(value);
    }

    /**
     * Call once after construction. Non-embedded frames load the initial page style once, clearing
     * initialPage, and attach contentPanel to topPanel at most once. Embedded frames switch to
     * BorderLayout. The frame is shown only when not embedded and visible is true. The host-name
     * fields used for highlighting are set here.
     */
    public void setEmbedded(boolean embedded, boolean visible) {
        this.embedded = embedded;
        setBackground(Color.lightGray);
        mainView.setAreaBackground(Color.lightGray);
        inputField.setBackground(Color.white);
        panes[0].setBackground(Color.lightGray);
        if (!embedded && initialPage != null) {
            mainView.loadStyle(initialPage, controller.lookupCell(initialPage, mainView.view), -1);
            initialPage = null;
        }
        if (!embedded) {
            if (!containsPanel(topPanel, contentPanel))
                topPanel.add(StringTable.get(1945), contentPanel);
        } else {
            setLayout(new BorderLayout());
        }
        AppletHost.changeSupport.fireIndexedPropertyChange(StringTable.get(2246), 0, null, this);
        setShown(!embedded && visible);
        if (isShown())
            show();
        lowerHost = controller.hostName.toLowerCase();
        shortHost = (controller.hostName.indexOf(StringTable.get(839)) == -1 ? controller.hostName : controller.hostName.substring(0, controller.hostName.indexOf(StringTable.get(839)))).toLowerCase();
        // Example: a nine-letter host with no string-839 token gives its first four letters as
        // shortHost.
        if (shortHost.length() > 4)
            shortHost = shortHost.substring(0, 4);
        updateTitle();
    }

    private final boolean containsPanel(Panel panel, Panel child) {
        Component[] components = panel.getComponents();
        for (Component component : components) {
            if (component == child)
                return true;
        }
        return false;
    }

    public void updateTitle() {
        setTitle(controller.getLabel(72) + windowName + controller.getLabel(71) + controller.hostName);
    }

    /**
     * Must run before setPixels; the buffer holds one byte per pixel, width × height in all.
     */
    public void setDimensions(int width, int height) {
        pixelBuffer = new byte[width * height];
        pixelWidth = width;
    }

    public void setProperties(Hashtable hashtable) {
    }

    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }

    /**
     * Copies a w × h block into the buffer at (x, y), reading source rows scansize apart from
     * offset.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int offset, int scansize) {
        for (int col = 0; col < w; col++) {
            for (int row = 0; row < h; row++)
                pixelBuffer[x + col + (row + y) * pixelWidth] = pixels[row * scansize + col + offset];
        }
    }

    /**
     * The int variant keeps only the low byte of each pixel value.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int offset, int scansize) {
        for (int col = 0; col < w; col++) {
            for (int row = 0; row < h; row++)
                pixelBuffer[x + col + (row + y) * pixelWidth] = (byte) pixels[row * scansize + col + offset];
        }
    }

    /**
     * Runs for every status, failures included. The producer is detached and cleared before the
     * buffer is read; there is none when no dimensions came before the status.
     */
    public void imageComplete(int status) {
        imageProducer.removeConsumer(this);
        imageProducer = null;
        if (pixelBuffer != null)
            registerFromBytes(pixelBuffer);
    }

    /**
     * Only an exactly 8-byte buffer, such as a 2×4 image, is used. bs[0] is the lowest byte.
     * Example: bytes 1, 0, 0, 0, 0, 0, 0, 0 give 1, which is then registered.
     */
    private static void registerFromBytes(byte[] bs) {
        if (bs.length == 8) {
            long value = 0L;
            for (int i = 7; i >= 0; i--)
                value = value << 8 | bs[i] & 0xff;

            registerTime(value);
        }
    }

    public void setPanelStatus(String status) {
        panes[0].setStatus(status);
    }

    public Font getLargeFont() {
        return largeFont;
    }

    public ChatArea getRootPanel() {
        return mainView;
    }

    public ChatPane getDocument() {
        return panes[0];
    }

    public boolean isLoading() {
        return loading;
    }

    public Vector asVector() {
        Vector vector = new Vector();
        vector.addElement(this);
        return vector;
    }

    public boolean submitInput(String text, boolean toHistory, boolean forced) {
        return processInput(text, toHistory, forced);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void show() {
        super.show();
        setShown(true);
    }

    public void addComponents(Component[] components) {
        for (int i = 0; i < components.length; i++)
            addComponent(components[i]);
    }

    public void removeComponents(Component[] components) {
        for (int i = 0; i < components.length; i++)
            removeComponent(components[i]);
    }

    /**
     * Components go in at index 0, ahead of existing children: on the frame when embedded,
     * otherwise in wrapPanel.
     */
    public void addComponent(Component component) {
        if (embedded)
            add(component, 0);
        else
            wrapPanel.add(component, 0);
    }

    public void removeComponent(Component component) {
        if (embedded)
            remove(component);
        else
            wrapPanel.remove(component);
    }

    public Dimension getViewSize() {
        return computeSize(true);
    }

    /**
     * In non-embedded mode the width adds mainView's on-screen offset from topPanel, so both must
     * be showing, or getLocationOnScreen throws. includePanels adds the widths of panes from index
     * 1 on.
     */
    public Dimension computeSize(boolean includePanels) {
        if (embedded) {
            return getSize();
        } else {
            ChatArea area = getRootPanel();
            Dimension size = area.getSize();
            size.width += area.getLocationOnScreen().x - getTopPanel().getLocationOnScreen().x;
            if (includePanels) {
                for (int i = 1; i < panes.length; i++) {
                    if (panes[i] != null)
                        size.width += panes[i].getSize().width;
                }

            }
            return size;
        }
    }

    public Container getContainer() {
        if (embedded)
            return this;
        else
            return wrapPanel;
    }

    /**
     * Matches items case-insensitively but stores name as passed, with the index of the first
     * match.
     */
    public boolean selectName(String name) {
        for (int i = 0; i < panes[0].nameList.items.size(); i++) {
            Object item = panes[0].nameList.items.elementAt(i);
            if (item != null && item.toString().equalsIgnoreCase(name)) {
                panes[0].nameList.setCurrent(name);
                panes[0].nameList.setCurrentIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a new key is tracked, so replacing a page keeps its place in the eviction order. Past
     * 200 keys, one entry is evicted. The first pass skips keys known to panes[0].nameList.lookup;
     * the second, reached only when all are known, takes the oldest key.
     */
    public void cachePage(String key, Message page) {
        if (pageCache.put(key, page) == null) {
            cacheKeys.add(key);
            for (int pass = 0; pass < 2; pass++) {
                boolean lastPass = pass > 0;
                if (cacheKeys.size() > 200) {
                    for (int j = 0; j < cacheKeys.size(); j++) {
                        Object oldKey = cacheKeys.elementAt(j);
                        if (!lastPass && panes[0].nameList.lookup.containsKey(oldKey))
                            continue;
                        pageCache.remove(oldKey);
                        cacheKeys.removeElementAt(j);
                        return;
                    }

                }
            }

        }
    }

    public Message getCachedMessage(String key) {
        if (key == null)
            return null;
        else
            return (Message) pageCache.get(key);
    }

    public Dialog asDialog() {
        return this;
    }

    public void firePageChanged() {
        AppletHost.changeSupport.firePropertyChange(StringTable.get(2232), null, this);
    }

    public Color getResultColor() {
        return panes[0].listBackground;
    }

    public Color getForegroundColor() {
        return mainView.getTextColor();
    }

    public void setKeyFilter(KeyFilter keyFilter) {
        this.keyFilter = keyFilter;
    }

    public KeyFilter getKeyFilter() {
        return keyFilter;
    }

    public void addKeyHandler(TextFilter inputFilter) {
        this.inputFilter = inputFilter;
    }

    public AppContext getStyle() {
        return controller;
    }

    public Child[] getChildren() {
        return (Child[]) handlersByName.values().toArray(new Child[handlersByName.size()]);
    }

    public PageModel getPageView() {
        return pageView;
    }

    /**
     * Updates the shared hint and refreshes every open BrowserFrame found through Frame.getFrames.
     */
    public static void setHint(String pendingHint) {
        BrowserFrame.pendingHint = pendingHint;
        for (Frame frame : getFrames()) {
            if (frame instanceof BrowserFrame)
                ((BrowserFrame) frame).refreshLabels();
        }
    }

    public static void setDefaultHint(String defaultHint) {
        BrowserFrame.defaultHint = defaultHint;
        for (Frame frame : getFrames()) {
            if (frame instanceof BrowserFrame)
                ((BrowserFrame) frame).refreshLabels();
        }
    }

    /**
     * Names are stored lowercased, so isNotIgnored matches case-insensitively; a null name is
     * never stored.
     */
    public void addIgnored(String name) {
        if (name == null)
            return;
        if (ignoredNames == null)
            ignoredNames = new HashSet();
        ignoredNames.add(name.toLowerCase());
    }

    /**
     * True when no names are ignored yet, when name is null, or when its lowercase form is not in
     * the set.
     */
    public boolean isNotIgnored(String name) {
        if (ignoredNames == null || name == null || !ignoredNames.contains(name.toLowerCase()))
            return true;
        else
            return false;
    }

    public Panel getCenterPanel() {
        return centerPanel;
    }

    public Dialog getDialog() {
        return this;
    }
}
