package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A hidden AWT component that acts as a central event dispatcher for mouse events.
 * <p>
 * It keeps a list of event filters and routes each event to the first one that accepts it,
 * falling back to the owner. It keeps the target captured while a button is held and
 * sends synthetic entered/exited events when the target changes.
 */
public class MouseRouter extends Component implements MouseMotionListener, MouseListener, MouseWheelListener {
    private static final long serialVersionUID = 3097815766777971608L;
    /**
     * Fallback target for any event no filter accepts. Size, visibility, containment and the
     * default cursor also come from it.
     */
    private final ChatArea.ControllerHolder owner;
    /**
     * Copy-on-write, so dispatch can iterate without the lock while handlers are added or removed;
     * each iteration sees the list as it was when it began.
     */
    private final List handlers = new CopyOnWriteArrayList();
    /**
     * Guards add, remove and clear only; dispatch and getCursor read captured without it.
     */
    private Object lock = new Object();
    /**
     * The target that last received an event. It is volatile because removeHandler and
     * clearHandlers may clear it from another thread.
     */
    private volatile EventFilter captured = null;
    /**
     * Set when a drag reaches the captured target, and true until a release reaches it.
     */
    private boolean pressed;

    /**
     * Constructs a new mouse router bound to a controller holder.
     * The component is not focusable but registers itself as a mouse listener.
     *
     * @param owner the controller holder to delegate cursor and property queries to
     */
    public MouseRouter(ChatArea.ControllerHolder owner) {
        this.owner = owner;
        // Not focusable, so it never takes keyboard focus.
        this.setFocusable(false);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
    }

    /**
     * Core dispatch method that routes an AWT event to the appropriate target.
     * <p>
     * For {@link MouseEvent#MOUSE_EXITED}, the captured target receives
     * the event and capture is released. Drag events, and all events while a button
     * is held, go directly to the captured target; the release is then handled
     * further as a {@link MouseEvent#MOUSE_MOVED} event. Otherwise, the event is
     * evaluated against registered handlers in list order, falling back to the owner.
     * If the target differs from the previously captured one, synthetic
     * {@link MouseEvent#MOUSE_ENTERED} and {@link MouseEvent#MOUSE_EXITED} events
     * are sent to the new and old targets respectively.
     *
     * @param event the AWT event to dispatch
     */
    public void dispatch(AWTEvent event) {
        // Read once so the whole dispatch works on one target, even if removeHandler clears
        // captured meanwhile.
        EventFilter current = this.captured;

        // An exit goes only to the captured target, which is then released, and never reaches the
        // filters.
        if (event.getID() == MouseEvent.MOUSE_EXITED) {
            if (current != null) {
                event.setSource(current);
                current.dispatchEvent(event);
                this.captured = null;
            }

            return;
        }

        EventFilter target;

        // Drags, and every event while pressed, go to the captured target
        // without hit testing, so a drag stays with the target it started on.
        if (current != null && (event.getID() == MouseEvent.MOUSE_DRAGGED || pressed)) {
            event.setSource(current);
            current.dispatchEvent(event);
            pressed = event.getID() != MouseEvent.MOUSE_RELEASED;

            if (pressed) {
                return;
            }

            // On release the event becomes a MOUSE_MOVED and is hit-tested below, so the
            // target under the cursor takes over right after the button comes up.
            event = this.retarget((MouseEvent) event, null, MouseEvent.MOUSE_MOVED);
        }

        target = this.owner;
        EventFilter handler;
        Iterator iterator = this.handlers.iterator();

        while (iterator.hasNext()) {
            handler = (EventFilter) iterator.next();
            // The source is set before accept so each filter sees itself as the source.
            event.setSource(handler);

            if (handler.accept(event)) {
                target = handler;
                break;
            }
        }

        // The new target gets MOUSE_ENTERED before the event itself, and the old one gets
        // MOUSE_EXITED after it.
        if (event instanceof MouseEvent && target != current) {
            target.dispatchEvent(this.retarget((MouseEvent) event, target, MouseEvent.MOUSE_ENTERED));
        }

        event.setSource(target);
        target.dispatchEvent(event);

        if (event instanceof MouseEvent && target != current && current != null) {
            current.dispatchEvent(this.retarget((MouseEvent) event, current, MouseEvent.MOUSE_EXITED));
        }

        // Capture is set even to the owner, so the target changes only when a different filter
        // accepts.
        this.captured = target;
    }

    /**
     * Creates a new {@link MouseEvent} by copying properties from an original event
     * but with a different type ID and source. Falls back to a simpler constructor
     * if the full one fails.
     *
     * @param event  the original mouse event to copy
     * @param source the new source object for the retargeted event
     * @param id     the new event ID (e.g., {@link MouseEvent#MOUSE_ENTERED})
     * @return a new MouseEvent with the specified ID and source
     */
    private final MouseEvent retarget(MouseEvent event, Object source, int id) {
        MouseEvent e;

        // The constructor gets this as source because EventObject rejects a null source; setSource
        // then applies the requested one, which may be null.
        try {
            e = new MouseEvent(this, id, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(), event.isPopupTrigger(), event.getButton());
        } catch (Exception ex) {
            // Fallback without screen coordinates if the fuller constructor throws.
            e = new MouseEvent(this, id, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger(), event.getButton());
        }

        e.setSource(source);
        return e;
    }

    public void mouseClicked(MouseEvent event) {
        this.dispatch(event);
    }

    public void mousePressed(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseReleased(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseEntered(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseExited(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseDragged(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseMoved(MouseEvent event) {
        this.dispatch(event);
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
        this.dispatch(event);
    }

    @Override
    public int getWidth() {
        // Size, visibility and containment mirror the owner, so the router covers the owner's
        // area.
        return this.owner.getWidth();
    }

    @Override
    public int getHeight() {
        return this.owner.getHeight();
    }

    @Override
    public Dimension getSize() {
        return this.owner.getSize();
    }

    @Override
    public Dimension getSize(Dimension r) {
        return this.owner.getSize(r);
    }

    @Override
    public boolean isVisible() {
        return this.owner.isVisible();
    }

    @Override
    public boolean contains(int x, int y) {
        return this.owner.contains(x, y);
    }

    @Override
    public boolean contains(Point p) {
        return this.owner.contains(p);
    }

    /**
     * Registers an {@link EventFilter} to receive mouse events. Handlers are kept
     * in descending order of {@link EventFilterComparator}; a handler that compares
     * equal to one already in the list is not added.
     *
     * @param handler the event filter to add
     */
    public void addHandler(EventFilter handler) {
        synchronized (this.lock) {
            // The reverse comparator keeps the list in descending order, and a negative result
            // encodes the insertion point: -3 means index 2. This relies on the list being sorted,
            // so handlers should be added only here.
            int idx = Collections.binarySearch(this.handlers, handler, Collections.reverseOrder(new EventFilterComparator()));

            // A handler that compares equal to one already present is dropped, even when it is a
            // different object.
            if (idx < 0) {
                this.handlers.add(-idx - 1, handler);
            }
        }
    }

    /**
     * Removes an {@link EventFilter} from the list of registered handlers.
     * If the handler was currently capturing mouse events, capture is released.
     *
     * @param handler the event filter to remove
     */
    public void removeHandler(EventFilter handler) {
        synchronized (this.lock) {
            this.handlers.remove(handler);

            // Releasing capture keeps later drags and exits away from the removed handler.
            if (this.captured == handler) {
                this.captured = null;
            }
        }
    }

    /**
     * Clears all registered handlers and releases mouse capture.
     */
    public void clearHandlers() {
        synchronized (this.lock) {
            this.handlers.clear();
            this.captured = null;
        }
    }

    /**
     * Returns the cursor appropriate for the current context.
     * <p>
     * If the captured target is a {@link SceneView}, its cursor is returned;
     * otherwise, the owner's component cursor is used.
     *
     * @return the cursor to display
     */
    @Override
    public Cursor getCursor() {
        EventFilter current = this.captured;
        return current instanceof SceneView ? ((SceneView) current).getCursor() : this.owner.getComponent().getCursor();
    }

    /**
     * Returns the list of registered {@link EventFilter} handlers.
     *
     * @return the handler list (live reference)
     */
    public List getHandlers() {
        // Edits made through this list bypass the lock and the order kept by addHandler.
        return this.handlers;
    }
}
