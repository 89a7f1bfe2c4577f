/*
 * Builds and animates one column of a scene: a title tab, a text timeline with its scroll bar
 * wrapped as a scene element, a start handle with its marker sprite, an end handle and a hint
 * marker sprite, all added to the shared scene in the constructor. The column's state (expanded,
 * collapsed, narrow or minimized) decides where layout sends each element, and layout queues
 * keyframes and anchor constraints on them, animated over the given delay. Callers change the
 * state with setState and then call layout; a property change from the timeline's editor also
 * triggers layout(0). Texts from setTexts reach the three editors only through applyTexts, and
 * columns sort by their order number.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;

/**
 * Controller for a single column.
 *
 * Owns a title tab, a text area with its scroll bar, two header handles
 * and two marker buttons, and animates them into the layout that fits
 * the column's current state.
 */
public class ColumnController implements PropertyChangeListener, Comparable {

    private final TabManager manager;
    private final int barSize;
    private final HighlightCircle titleTab;
    private final EditorComponent startHandle;
    private final EditorComponent endHandle;
    private final EditorComponent timeline;
    private final Sprite startMarker;
    private final Sprite endMarker;
    private final ComponentItem scroller;
    private final JScrollBar scrollBar;
    /**
     * Scroll bar value kept while the full timeline is not shown; addPositionAnimation restores it
     * when positive and then zeroes it, so zero means nothing is saved.
     */
    private int savedScroll;
    /**
     * The column starts collapsed; the constructor expands it when manager.tokens contains the
     * title.
     */
    private ColumnState state = ColumnState.COLLAPSED;
    private boolean isSelectable;
    private boolean active;
    private boolean hasHint;
    private int width;
    /**
     * Timeline length from the last expanded or collapsed layout; -1 means none since construction
     * or since a narrow or minimized layout, which makes the next layout place the timeline
     * directly instead of animating its clip from the old length.
     */
    private int lastLength = -1;
    private int length;
    /**
     * Extent of the start handle, and of the column in getSize, in the narrow state.
     */
    private int size;
    private Cell startImage;
    private Cell endImage;
    private Cell activeStartImage;
    private Cell activeEndImage;
    private Cell hintIcon;
    private Cell hintIconActive;
    private Cell hintIconAlt;
    private Cell hintIconAltActive;
    /**
     * Sort key used by compareOrder and compareTo.
     */
    private final int order;
    private TooltipBase texts;

    /**
     * Creation order matters: the scroll bar is taken from the timeline's editor, so the timeline
     * must exist before the scroller, and setState runs before layout(0) so the first layout
     * already uses the expanded state when the manager's tokens contain the title. The timeline is
     * length minus barSize long, leaving room for the start handle's bar, and the change listener
     * is registered only after that first layout.
     */
    public ColumnController(String title, int order, AppContext client, TabManager manager, SceneView scene, int width, int length, int size, int barSize, BrowserFrame owner, boolean isSelectable, boolean active, boolean hasHint) {
        this.order = order;
        this.manager = manager;
        this.width = width;
        this.length = length;
        this.size = size;
        this.barSize = barSize;
        this.isSelectable = isSelectable;
        this.active = active;
        this.hasHint = hasHint;
        startImage = client.loadImage(StringTable.get(79458));
        activeStartImage = client.loadImage(StringTable.get(79491));
        hintIcon = client.loadImage(StringTable.get(79524));
        hintIconAlt = client.loadImage(StringTable.get(79562));
        hintIconActive = client.loadImage(StringTable.get(79601));
        hintIconAltActive = client.loadImage(StringTable.get(79645));
        Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        titleTab = new HighlightCircle(title);
        titleTab.setProperty(StringTable.get(20771), this);
        scene.addElement(titleTab);
        timeline = new EditorComponent(100, client, scene, title + StringTable.get(79690), width, length - barSize, false, 100, 1000, true, false);
        timeline.setLinkName(title);
        timeline.setFixed(true);
        ChatArea timelineArea = timeline.getEditor();
        timelineArea.setParentFrame(owner);
        timelineArea.fontSize = 12;
        timelineArea.font = new Font(StringTable.get(9122), Font.PLAIN, 12);
        timelineArea.setLineLimit(19);
        timelineArea.setWrap(true);
        timelineArea.setForwardEvents(true);
        timelineArea.setText(StringTable.get(79698) + title + StringTable.get(79775));
        timelineArea.setLocator(new CenterLocator(timeline));
        scene.addElement(timeline);
        startHandle = new EditorComponent(101, client, scene, title + StringTable.get(79784), width, barSize, false, 10, 100, true, false);
        startHandle.setLinkName(title);
        startHandle.getEditor().setParentFrame(owner);
        startHandle.setFixed(true);
        startHandle.setUserData(StringTable.get(79790));
        startHandle.setCursor(cursor);
        startHandle.setBusy(true);
        ChatArea startArea = startHandle.getEditor();
        startArea.fontSize = 12;
        startArea.font = new Font(StringTable.get(9122), Font.PLAIN, 12);
        startArea.setWrap(false);
        startArea.setForwardEvents(false);
        startArea.refresh();
        startArea.setText(StringTable.get(79805) + title);
        scene.addElement(startHandle);
        startMarker = new Sprite(102, title + StringTable.get(79855), startImage, endImage, null, null);
        startMarker.setLinkName(title + StringTable.get(79784));
        scene.addElement(startMarker);
        endMarker = new Sprite(103, title + StringTable.get(16701), hintIcon, hintIcon, null, null);
        endMarker.setLinkName(title + StringTable.get(79784));
        endMarker.setUserData(StringTable.get(79871));
        endMarker.setEnabled(true);
        scene.addElement(endMarker);
        endHandle = new EditorComponent(101, client, scene, title + StringTable.get(28027), barSize, barSize, false, 12, 50, true, false);
        endHandle.setLinkName(title);
        endHandle.getEditor().setParentFrame(owner);
        endHandle.setFixed(true);
        // The initial keyframe puts the end handle's centre at half of barSize in both directions,
        // matching its square barSize by barSize size.
        endHandle.addChainLink(new Keyframe(0, barSize / 2, barSize / 2, 0));
        endHandle.setUserData(StringTable.get(79790));
        endHandle.setCursor(cursor);
        endHandle.setBusy(true);
        ChatArea endArea = endHandle.getEditor();
        endArea.fontSize = 12;
        endArea.font = new Font(StringTable.get(9122), Font.PLAIN, 12);
        endArea.setWrap(false);
        endArea.setForwardEvents(false);
        endArea.refresh();
        // The end handle shows only the first letter of the title in upper case; an empty title
        // makes substring throw StringIndexOutOfBoundsException.
        endArea.setText(StringTable.get(79805) + title.toUpperCase().substring(0, 1));
        scene.addElement(endHandle);
        // The scroll pane's component is cast to JScrollBar and then wrapped by the scroller
        // below, 20 wide and as long as the timeline, so the bar can be keyframed like any scene
        // element.
        this.scrollBar = (JScrollBar)timeline.getEditor().scrollPane.getComponent();
        this.scrollBar.setOpaque(true);
        this.scrollBar.setUnitIncrement(3);
        timeline.addListener(new ScrollBarSync(this.scrollBar, scene));
        scroller = new ComponentItem(103, scene, StringTable.get(79884), 20, length - barSize, this.scrollBar);
        scroller.setInteractive(false);
        scroller.setLinkName(title);
        scene.addElement(scroller);
        if (manager.tokens.contains(title)) {
            setState(ColumnState.EXPANDED);
        }
        layout(0);
        timeline.getEditor().changeSupport.addPropertyChangeListener(StringTable.get(-21275), this);
    }

    /**
     * Only stores the state; nothing moves until layout is called. When the column is not
     * selectable, a narrow request is stored as minimized, so getSize then returns barSize rather
     * than size.
     */
    public void setState(ColumnState state) {
        if (!isSelectable && state == ColumnState.NARROW) {
            state = ColumnState.MINIMIZED;
        }
        this.state = state;
    }

    public ColumnState getState() {
        return state;
    }

    public boolean isExpanded() {
        return state == ColumnState.EXPANDED;
    }

    /**
     * Settles the running animations of both handles and the start marker first, then queues new
     * keyframes per state; delay is the duration given to the moving keyframes, so 0 snaps into
     * place. The hint marker is handled last through updateHint.
     */
    public void layout(int delay) {
        startHandle.settleAll();
        startMarker.settleAll();
        endHandle.settleAll();
        timeline.setEditable(true);
        scroller.setEditable(true);
        if (state == ColumnState.COLLAPSED || state == ColumnState.EXPANDED) {
            // Collapsing keeps the first saved scroll position: a new one is captured only while
            // nothing is saved.
            if (state == ColumnState.COLLAPSED && savedScroll == 0) {
                savedScroll = scrollBar.getValue();
            }
            endHandle.addChainLink(new AnchorConstraints(delay, 0, false));
            int halfSpan = width / 2;
            startHandle.setSize(width, barSize);
            startHandle.addChainLink(new Keyframe(delay, halfSpan, barSize / 2));
            startMarker.addChainLink(new Keyframe(width / 2 - 15, 0));
            startMarker.setImage(state == ColumnState.EXPANDED ? startImage : activeStartImage);
            startMarker.setActiveImage(state == ColumnState.EXPANDED ? endImage : activeEndImage);
            // Collapsed columns get no timeline length; expanded ones get length minus barSize
            // plus one, e.g. length 400 and barSize 30 give 371, with the timeline centred at y
            // 371 / 2 + 30 = 215.
            int targetLen = state == ColumnState.COLLAPSED ? 0 : length - barSize + 1;
            int fullWidth = width;
            int halfWidth = fullWidth / 2;
            int textLen = timeline.getEditor().getTextLength();
            // The scroll bar is brought in only when the text is at least as long as the timeline;
            // shorter text takes the resetScroll path below.
            boolean showsFull = state == ColumnState.EXPANDED && textLen >= targetLen;
            // Without a previous length there is nothing to animate from, so the timeline is sized
            // at once, placed by a zero-duration keyframe and then moved over the delay.
            if (lastLength == -1) {
                timeline.setSize(fullWidth, targetLen);
                timeline.addChainLink(new Keyframe(0, halfWidth, targetLen / 2 + barSize, 0));
                timeline.addChainLink(new Keyframe(delay, halfWidth, targetLen / 2 + barSize));
                scroller.addChainLink(new AnchorConstraints(0, 0, false));
                scroller.addChainLink(new AnchorConstraints(delay, 0, false));
            } else {
                // A positive width means the scroller currently has a size, which is taken to
                // mean it is on screen.
                boolean hasWidth = scroller.getWidth() > 0;
                // The scroll position is saved and the scroller anchored whenever it has no width
                // or the new layout does not show the full timeline.
                if (!hasWidth || !showsFull) {
                    savedScroll = scrollBar.getValue();
                    scroller.addChainLink(new AnchorConstraints(0, 0, false));
                    scroller.addChainLink(new AnchorConstraints(delay, 0, false));
                }
                // Shrinking animates the clip from the old to the new length and resizes the
                // timeline only in the start handler of the following keyframe, so the text is not
                // cut before the clip has closed; growing, in the else branch, resizes first so
                // the clip opens onto the full size.
                if (targetLen < lastLength) {
                    Rectangle fromClip = new Rectangle(-halfSpan, -lastLength / 2, width, lastLength);
                    Rectangle toClip = new Rectangle(-halfSpan, -lastLength / 2, width, targetLen);
                    timeline.addChainLink(new Keyframe(halfWidth, lastLength / 2 + barSize, fromClip));
                    timeline.addChainLink(new Keyframe(delay, halfWidth, lastLength / 2 + barSize, toClip));
                    timeline.addChainLink(new Keyframe(halfWidth, length / 2 + barSize / 2).setStartHandler(new StartHandler(){

                        @Override
                        public void handle(SceneElement bindingKeyframe) {
                            timeline.setSize(fullWidth, targetLen);
                        }
                    }));
                    // The scroller follows the same clip only when it has a width and the new
                    // layout still shows the full timeline.
                    if (hasWidth && showsFull) {
                        scroller.addChainLink(new Keyframe(width - 10, lastLength / 2 + barSize, fromClip));
                        scroller.addChainLink(new Keyframe(delay, width - 10, lastLength / 2 + barSize, toClip));
                    }
                } else {
                    Rectangle fromClip = new Rectangle(-halfSpan, -targetLen / 2, width, lastLength);
                    Rectangle toClip = new Rectangle(-halfSpan, -targetLen / 2, width, targetLen);
                    timeline.setSize(fullWidth, targetLen);
                    timeline.addChainLink(new Keyframe(halfWidth, length / 2 + barSize / 2, fromClip));
                    timeline.addChainLink(new Keyframe(delay, halfWidth, length / 2 + barSize / 2, toClip));
                    timeline.addChainLink(new Keyframe(halfWidth, length / 2 + barSize / 2));
                    if (hasWidth && showsFull) {
                        scroller.setLength(targetLen);
                        scroller.addChainLink(new Keyframe(width - 10, targetLen / 2 + barSize, fromClip));
                        scroller.addChainLink(new Keyframe(delay, width - 10, targetLen / 2 + barSize, toClip));
                    }
                }
            }
            // With full text the scroller is moved beside the timeline and its scroll position
            // restored; otherwise it is anchored and the editor's line limit cleared.
            if (showsFull) {
                addPositionAnimation(targetLen);
            } else {
                resetScroll();
            }
            lastLength = targetLen;
        } else {
            // Narrow and minimized layouts clear lastLength, so a return to expanded or collapsed
            // takes the direct placement path, and anchor both markers, the timeline and the
            // scroller.
            lastLength = -1;
            startMarker.addChainLink(new AnchorConstraints(0, 0, false));
            endMarker.addChainLink(new AnchorConstraints(0, 0, false));
            timeline.addChainLink(new AnchorConstraints(delay, 0, false));
            scroller.addChainLink(new AnchorConstraints(0, 0, false));
            // Minimized shows only the square end handle; narrow anchors the end handle and
            // resizes the start handle to size by barSize, placing it at x half of barSize and y
            // half of size with scale 1, a rotation value of 0.25 and alpha 255.
            if (state == ColumnState.MINIMIZED) {
                endHandle.setSize(barSize, barSize);
                endHandle.addChainLink(new Keyframe(delay, barSize / 2, barSize / 2));
                startHandle.addChainLink(new AnchorConstraints(delay, 0, false));
            } else if (state == ColumnState.NARROW) {
                endHandle.addChainLink(new AnchorConstraints(delay, 0, false));
                startHandle.setSize(size, barSize);
                startHandle.addChainLink(new Keyframe(delay, barSize / 2, size / 2, 1.0f, 0.25f, 255, false));
            }
        }
        updateHint();
    }

    public void updateHint() {
        // The hint marker shows only in expanded or collapsed state, when hasHint is set and
        // manager.showAll is off; manager.running picks the icon pair.
        if (hasHint && !manager.showAll && (state == ColumnState.EXPANDED || state == ColumnState.COLLAPSED)) {
            endMarker.addChainLink(new Keyframe(width / 2 - 40, 0));
            endMarker.setImage(manager.running ? hintIcon : hintIconAlt);
            endMarker.setActiveImage(manager.running ? hintIconActive : hintIconAltActive);
        } else {
            endMarker.addChainLink(new AnchorConstraints(0, 0, false));
        }
    }

    public ChatArea getTimelineArea() {
        return timeline.getEditor();
    }

    public ChatArea getStartArea() {
        return startHandle.getEditor();
    }

    public ChatArea getEndArea() {
        return endHandle.getEditor();
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Extent the column takes for its current state: full length when expanded, barSize when
     * collapsed or minimized, size when narrow.
     */
    public int getSize() {
        switch (state) {
            case EXPANDED: {
                return length;
            }
            case COLLAPSED: {
                return barSize;
            }
            case NARROW: {
                return size;
            }
            case MINIMIZED: {
                return barSize;
            }
        }
        return 0;
    }

    /**
     * With no texts, only the hint is refreshed.
     */
    public void applyTexts() {
        if (texts != null) {
            ChatArea startArea = getStartArea();
            if (startArea != null) {
                startArea.setText(texts.getTitle(), false);
            }
            ChatArea timelineArea = getTimelineArea();
            if (timelineArea != null) {
                timelineArea.setText(texts.getText(), texts.isActive());
            }
            ChatArea endArea = getEndArea();
            if (endArea != null) {
                endArea.setText(texts.getSummary(), false);
            }
        }
        updateHint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (StringTable.get(-21275).equals(evt.getPropertyName())) {
            layout(0);
        }
    }

    /**
     * Ascending by order: returns -1 when other has the larger order, 1 when it has the smaller
     * and 0 when equal.
     */
    public int compareOrder(ColumnController other) {
        return other.order == order ? 0 : (other.order > order ? -1 : 1);
    }

    public String getTitle() {
        return titleTab.getLabel();
    }

    public void refreshTitle() {
        titleTab.settleAll();
    }

    public boolean isVisible() {
        return active;
    }

    public void addAnimation(Keyframe keyframe) {
        titleTab.addChainLink(keyframe);
    }

    public void setTexts(TooltipBase texts) {
        this.texts = texts;
    }

    /**
     * Queues a zero-duration move of the scroller to x width - 10 beside the timeline's centre;
     * when it completes, the text length is checked again because it may have changed since layout
     * chose this path.
     */
    private final void addPositionAnimation(final int position) {
        scroller.addChainLink(new Keyframe(0, width - 10, position / 2 + barSize).setEndHandler(new Completion() {

            @Override
            public void complete(SceneElement bindingKeyframe) {
                if (timeline.getEditor().getTextLength() < position) {
                    resetScroll();
                } else {
                    scroller.setLength(position);
                    // A saved position is restored once and then cleared, so a later collapse can
                    // save a new one.
                    if (savedScroll > 0) {
                        scrollBar.setValue(savedScroll);
                        savedScroll = 0;
                    }
                    scrollBar.setMaximum(scrollBar.getMaximum() + 1);
                    timeline.getEditor().setLineLimit(19);
                }
            }
        }));
    }

    /**
     * Anchors the scroller and, once that completes, sets the editor's line limit to 0, while
     * addPositionAnimation sets it back to 19.
     */
    private final void resetScroll() {
        scroller.addChainLink(new AnchorConstraints(0, 0, false).setEndHandler(new Completion() {

            @Override
            public void complete(SceneElement bindingKeyframe) {
                timeline.getEditor().setLineLimit(0);
            }
        }));
    }

    @Override
    public int compareTo(Object obj) {
        // The cast is unchecked, so an object of another type makes it throw ClassCastException.
        return compareOrder((ColumnController)obj);
    }
}
