package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * Elements sort by currentValue. chain[0] is the running keyframe and later entries are queued
 * behind it. head is the keyframe that most recently finished, and the next one interpolates from
 * it.
 */
public abstract class SceneElement implements Comparable, SetCollector {
	private int currentValue;
	private int pendingValue;
	private boolean locked;
	/**
	 * The current animation sequence. [0] is the current keyframe.
	 */
	private Keyframe[] chain;
	/** The keyframe that most recently finished; the next one interpolates from it. */
	private Keyframe head;
	private final String label;
	private String linkName;
	private boolean hovered;
	private volatile boolean mouseInside;
	protected volatile boolean dragging;
	private AffineTransform transform;
	/**
	 * This is updated in SceneElement.updateFrame() to match the current
	 * shape clip.
	 */
	private Shape hitShape;
	private SceneView scene;
	private boolean active;
	protected ChangeListener changeListener;
	private boolean sticky = false;
	private SceneElement parent;
	private Cursor cursor;
	private Cursor dragCursor;
	private Object userData = null;
	private EventListener listener;
	private boolean passThrough;
	/**
	 * Holds a collection of general properties associated with this element
	 */
	private Map properties = null;
	private boolean enabled = true;

	public SceneElement(int value) {
		this(value, null);
	}

	public SceneElement(int value, String label) {
		currentValue = value;
		pendingValue = value;
		this.label = label;
		chain = new Keyframe[0];
	}

	/**
	 * The lock can only be changed while the element is not in a scene.
	 */
	public void setLocked(boolean locked) {
		// A lock change while in a scene throws, so the lock stays fixed for as long as the scene
		// holds the element.
		if (scene == null) {
			this.locked = locked;
		} else {
			throwUnsupported();
		}
	}


	public String getLabel() {
		return label;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setValue(int value) {
		// The value can change only while locked; otherwise this throws. Outside a scene the new
		// value applies at once. Inside a scene it waits for commitValue, and the scene is told to
		// re-sort.
		if (locked) {
			if (this.currentValue != value) {
				this.pendingValue = value;
				if (scene == null) {
					this.currentValue = value;
				} else {
					scene.requestOverlayReset();
				}
			}
		} else {
			throwUnsupported();
		}
	}

	/**
	 * Updates the scene object with any pending value changes and returns
	 * whether a commit occurred.
	 */
	public boolean commitValue() {
		// Returns true only when a staged value actually replaced the current one.
		boolean changed = currentValue != pendingValue;
		currentValue = pendingValue;
		return changed;
	}

	private final void throwUnsupported() {
		throw new RuntimeException(StringTable.get(3839));
	}

	public SceneView getScene() {
		return scene;
	}

	public void setScene(SceneView scene) {
		this.scene = scene;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkName() {
		return linkName;
	}

	/**
	 * Requires a non-empty chain, because chain[0] is read unconditionally.
	 */
	final synchronized Keyframe shiftChain(long time) {
		Keyframe finished = this.chain[0];
		finished.onEnd(this);
		long endTime = finished.getEndTime();
		// The next keyframe starts at the earlier of the old end time and the frame time, so no
		// gap builds up. For example, ended at 1000 and a frame at 1040 gives a next start of
		// 1000.
		endTime = endTime < time ? endTime : time;
		Keyframe[] oldChain = this.chain;
		int newLength = oldChain.length - 1;
		Keyframe[] shortened = new Keyframe[newLength];
		System.arraycopy(oldChain, 1, shortened, 0, newLength);
		if (shortened.length > 0) {
			shortened[0].start(endTime);
			shortened[0].onStart(this);
		}
		this.chain = shortened;
		return oldChain[0];
	}

	/**
	 * Links a keyframe to the chain. This will inflate the size of the
	 * chain array. Also copies the state from the previous keyframe, if
	 * one exists.
	 */
	public synchronized void addChainLink(Keyframe keyframe) {
		// The very first link becomes head and is also queued. Later links inherit state from the
		// last queued link, or from head when the queue is empty.
		if (this.head == null) {
			this.head = keyframe;
		} else {
			Keyframe previous;
			if (this.chain == null || this.chain.length == 0) {
				previous = this.head;
			} else {
				previous = this.chain[this.chain.length - 1];
			}
			keyframe.mergeFrom(previous);
		}
		int newLength = this.chain.length + 1;
		Keyframe[] newChain = new Keyframe[newLength];
		System.arraycopy(this.chain, 0, newChain, 0, this.chain.length);
		newChain[this.chain.length] = keyframe;
		// First link starts now
		if (this.chain.length == 0 && scene != null) {
			keyframe.mergeFrom(scene.getBaseKeyframe());
			keyframe.start(scene.getFrameTime());
			keyframe.onStart(this);
		}
		this.chain = newChain;
		requestRepaint();
	}

	/**
	 * Appends the keyframe provided, collapsing the current keyframes first
	 * if it differs from the last one.
	 */
	public synchronized void insertLink(Keyframe keyframe) {
		// A keyframe that matches the top link in state and looping is dropped. A differing one
		// first collapses the running animation into one interpolated keyframe, then queues behind
		// it.
		if (head == null) {
			addChainLink(keyframe);
		} else {
			Keyframe last = getTopLink();
			// Combine states.
			keyframe.mergeFrom(last);
			if (last == null || last.differsFrom(keyframe)
					|| last.looping != keyframe.looping) {
				settleAllAndCollapse();
				addChainLink(keyframe);
			}
		}
	}

	public void requestRepaint() {
		if (scene != null) {
			scene.repaint();
		}
	}

	public boolean hasPendingHead() {
		// A finished head counts as activity only while it loops.
		return head != null && head.isLooping();
	}

	public boolean hasActiveLinks() {
		return chain.length > 0 || hasPendingHead();
	}

	/**
	 * Render with a keyframe state. Expired keyframes are consumed first.
	 */
	public final synchronized void renderWith(RenderContext frame,
	                                          boolean immediate) {
		// Expired keyframes are shifted out first, so painting never uses a keyframe past its end.
		consumeFinished(frame);
		if (chain.length == 0 && head == null) {
			frame.setAlpha(0);
			return;
		} else if (chain.length == 0) {
			head.paint(frame, immediate, this);
		} else {
			// Draw frame
			chain[0].paintBetween(head, frame, immediate, this);
		}
		// Only HighlightCircle records its transform here; other elements record it in
		// updateFrame.
		if (this instanceof HighlightCircle) {
			if (frame.getAlpha() <= 0) {
				transform = null;
			} else {
				transform = frame.copyTransformInto(transform);
			}
		}
	}

	public synchronized float settle(boolean commitValue) {

		return settleWith(commitValue, false);
	}

	/**
	 * This forces convergence with the destination state.
	 */
	public synchronized float settleWith(boolean commitValue,
	                                     boolean force) {
		// With nothing queued, the animation counts as complete (1.0).
		if (chain.length == 0) {
			return 1.0f;
		}
		Keyframe destination = this.head;
		Keyframe current = chain[0];
		// onEnd runs on commit even when the early out below returns without collapsing.
		if (current != null && commitValue) {
			current.onEnd(this);
		}
		if (current != null && destination != null) {
			float fraction = current.progress();
			// Early out when very close to finishing anyway
			if (fraction > 0.99) {
				return fraction;
			}
			// Should crossover.
			Keyframe output = current.interpolate(destination, fraction, force);
			// Clear remainder of chain.
			this.head = null;
			this.chain = new Keyframe[0];
			// Add this as a new queue.
			this.addChainLink(output);
			return fraction;
		} else {
			return 1.0f;
		}
	}

	public float settleAll() {
		return settle(true);
	}

	public float settleAllAndCollapse() {
		return settleWith(true, true);
	}

	private final void consumeFinished(RenderContext frame) {
		// Links are shifted while the front one has expired, or while there is no head yet. Each
		// shifted link becomes the new head.
		while (chain.length > 0 &&
				(head == null || chain[0].isExpired(frame.getStartTime()))) {
			head = shiftChain(frame.getStartTime());
		}
	}

	public final void updateFrame(RenderContext context) {
		// An invisible frame deactivates the element and clears the transform and hit shape, so
		// hitTest and mouse mapping fail until it is drawn again.
		if (context.getAlpha() <= 0) {
			setActive(false);
			hitShape = null;
			transform = null;
		} else {
			transform = context.copyTransformInto(transform);
			hitShape = context.getEffectiveClip();
			context.applyComposite();
			boolean isActive = context.intersectsClip(this);
			// Mouse adjustment
			if (passThrough || isActive) {
				if (cursor != null && isMouseTarget(context)) {
					// In pass-through mode the drag cursor wins when one is set.
					if (passThrough && dragCursor != null) {
						context.setCursor(dragCursor);
					} else {
						context.setCursor(cursor);
					}
				}
			}
			if (isActive) {
				setActive(true);
				render(context);
			} else {
				setActive(false);
			}
		}
	}

	private final void setActive(boolean state) {
		// Callbacks fire only on a state change, not on every frame.
		if (active != state) {
			active = state;
			if (state) {
				onActivated();
			} else {
				onDeactivated();
			}
		}
	}

	protected void onActivated() {
		// Do nothing, can be overridden.
	}

	protected void onDeactivated() {
		// Do nothing.
	}

	/**
	 * Renders this element with the given context.
	 */
	protected abstract void render(RenderContext context);

	public int compareTo(Object other) {
		// Compares the committed value, so staged values do not affect order until commitValue.
		int otherValue = ((SceneElement) other).currentValue;
		return compareInts(currentValue, otherValue);
	}

	private final int compareInts(int x, int y) {
		// Compares instead of subtracting, so extreme values cannot overflow.
		return x < y ? -1 : x == y ? 0 : 1;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public boolean hitTest(int x, int y) {
		// False before the first visible frame, and also when the transform cannot be inverted.
		if (transform == null) {
			return false;
		}
		Point2D result = toLocal(x, y);
		if (result == null) {
			return false;
		}
		return isInside(result);
	}

	/**
	 * Maps to the local coordinate system.
	 */
	public Point2D toLocal(int x, int y) {
		Point2D.Double point = new Point2D.Double(x, y);
		try {
			transform.inverseTransform(point, point);
			return point;
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	/**
	 * Returns the position of the center of this SceneElement in relation to
	 * the initial position.
	 */
	public Point2D getCenter() {
		// For example, a 40x20 element maps its local point (20,10) through the transform. Returns
		// null when the element has no transform.
		Point2D.Double point =
				new Point2D.Double(getWidth() / 2d, getHeight() / 2d);
		return transform == null ? null : transform.transform(point, point);
	}

	public boolean isHovered() {
		return hovered;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public boolean isActive() {
		return active;
	}

	protected MouseEvent translateMouseEvent(Component c, MouseEvent e) {
		return translateMouseEventFiltered(c, e, dragging);
	}

	/**
	 * Translate a mouse event to this element. Return null if the point is
	 * not available or is not inside the element.
	 */
	protected MouseEvent translateMouseEventFiltered(Component c, MouseEvent e,
	                                                 boolean forced) {
		if (c == null) {
			return null;
		}
		Point2D location = new Point2D.Double(e.getX(), e.getY());
		inverseMap(location);
		// The event ID is checked twice: release clears hover, and any event other than a drag
		// ends dragging.
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			hovered = false;
		}
		// Perform hit detection. A drag is treated specially.
		dragging = e.getID() == MouseEvent.MOUSE_DRAGGED;
		// During a drag, and on exit events, the event is delivered even outside the element, so a
		// drag continues past its edges. An unmappable point is NaN and fails isInside.
		if (forced || e.getID() == MouseEvent.MOUSE_DRAGGED
				|| e.getID() == MouseEvent.MOUSE_EXITED
				|| isInside(location)) {
			setMouseInside(c, true);
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				hovered = true;
			}
			// Need to scale to the original panel size.
			scalePoint(c, location);
			if (e.getID() == MouseEvent.MOUSE_WHEEL) {
				MouseWheelEvent wheelEvent = (MouseWheelEvent) e;
				return new MouseWheelEvent(c, e.getID(), e.getWhen(),
						e.getModifiers() | e.getModifiersEx(),
						(int) location.getX(), (int) location.getY(),
						e.getClickCount(), e.isPopupTrigger(),
						wheelEvent.getScrollType(),
						wheelEvent.getScrollAmount(),
						wheelEvent.getWheelRotation());
			} else {
				// Translate event.
				return new MouseEvent(c, e.getID(), e.getWhen(),
						e.getModifiers() | e.getModifiersEx(),
						(int) location.getX(), (int) location.getY(),
						e.getClickCount(), e.isPopupTrigger());
			}
		} else {
			setMouseInside(c, false);
			return null;
		}
	}

	private final void scalePoint(Component c, Point2D location) {
		// Maps element size to component size. For example, element 100x50, component 200x100,
		// local (10,5) becomes (20,10). Skipped for a zero size to avoid dividing by zero.
		if (getWidth() > 0 && getHeight() > 0) {
			Dimension dim = c.getSize();
			location
					.setLocation(location.getX() * dim.width / getWidth(),
							location.getY() * dim.height / getHeight());
		}
	}

	protected void setMouseInside(Component c, boolean inside) {
		// Fires only on a change. The synthetic event sits at (1,1) for enter and (-1,-1) for
		// exit.
		if (inside != mouseInside) {
			mouseInside = inside;
			MouseEvent event = new MouseEvent(c, mouseInside
					? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, mouseInside ? 1 : -1,
					mouseInside ? 1 : -1, 0, false);
			if (c instanceof Themeable) {
				((Themeable) c).processEvent(event);
			}
			if (listener instanceof MouseListener) {
				// Broadcast the event manually.
				MouseListener mouseListener = (MouseListener) listener;
				if (inside) {
					mouseListener.mouseEntered(event);
				} else {
					mouseListener.mouseExited(event);
				}
			}
		}
	}

	protected MouseWheelEvent translateWheelEvent(Component c,
	                                              MouseWheelEvent e) {
		// Unlike translateMouseEventFiltered, this neither scales to the component size nor
		// updates mouseInside.
		Point2D location = new Point2D.Double(e.getX(), e.getY());
		inverseMap(location);
		if (isInside(location)) {
			return new MouseWheelEvent(c, e.getID(), e.getWhen(),
					e.getModifiers(), (int) location.getX(),
					(int) location.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getScrollType(),
					e.getScrollAmount(), e.getWheelRotation());
		} else {
			return null;
		}
	}

	public boolean isInside(Point2D coord) {
		return inBounds(coord) && hitsShape(coord) && !isExcluded(coord);
	}

	public boolean inBounds(Point2D coord) {
		// Half-open box [0,width) x [0,height). NaN coordinates always fail.
		return coord.getX() < getWidth() && coord.getY() < getHeight()
				&& coord.getX() >= 0 && coord.getY() >= 0;
	}

	public Shape getHitShape() {
		return hitShape;
	}

	public boolean hitsShape(Point2D coord) {
		// Without a hit shape, every point in bounds counts.
		return hitShape == null || hitShape.contains(coord);
	}

	protected boolean isExcluded(Point2D coord) {
		return false;
	}

	public Point2D toElementSpace(int x, int y) {
		Point2D.Double location = new Point2D.Double(x, y);
		inverseMap(location);
		return location;
	}

	/**
	 * Transforms to the coordinate space of this element. Modifies the input
	 * coordinate location; sets it to NaN on failure.
	 */
	protected void inverseMap(Point2D location) {
		if (transform == null) {
			location.setLocation(Double.NaN, Double.NaN);
		} else {
			try {
				// The result is written into the caller's point, so reassigning the local has no
				// further effect.
				location = transform.inverseTransform(location, location);
			} catch (NoninvertibleTransformException e) {
				location.setLocation(Double.NaN, Double.NaN);
			}
		}
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public boolean hasLinks() {
		return head != null || chain.length > 0;
	}

	public void clearBindings() {
		listener = null;
		changeListener = null;
		userData = null;
		scene = null;
	}

	/**
	 * By default unfocusable.
	 */
	public boolean canFocus() {
		return false;
	}

	public boolean isBlocking() {
		return false;
	}


	/**
	 * Returns the top link, or null if none exists.
	 */
	public Keyframe getTopLink() {
		Keyframe array[] = this.chain;
		if (array.length > 0) {
			return array[array.length - 1];
		} else {
			return head;
		}
	}

	public synchronized void releaseLinks() {
		if (chain.length > 0) {
			// Requires a scene whenever links are queued.
			Keyframe link = chain[0];
			link.mergeFrom(scene.getBaseKeyframe());
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void onAttach() {
		// by default does nothing
	}

	public void onDetach() {
		// do nothing
	}

	/**
	 * Decides if this scene element is the mouse target in the current rendering frame, so that
	 * its cursor is shown.
	 *
	 * @return True if this is the mouse target.
	 */
	public boolean isMouseTarget(RenderContext frame) {
		// Requires a scene. Pass-through elements always qualify; others do not while the
		// scene's active element is pass-through.
		SceneElement blocker = scene.getFocusedElement();

		return passThrough || ((blocker == null || !blocker.passThrough) && isUnderMouse(frame));
	}

	/**
	 * Whether the mouse position of the specified frame lies on this element.
	 */
	public boolean isUnderMouse(RenderContext frame) {
		return frame.hasMousePosition() && hitTest(frame.getMouseX(), frame.getMouseY());
	}

	/**
	 * Whether this SceneElement stores additional data.
	 */
	public boolean hasData() {
		return getUserData() != null;
	}

	public void dispatchMouse(MouseEvent e) {
		if (listener != null) {
			// The source becomes this element. A listener that implements several interfaces
			// receives each matching callback.
			e.setSource(this);

			// Note this calls every matching listener interface.
			if (listener instanceof MouseMotionListener) {
				MouseMotionListener mouseMotionListener =
						(MouseMotionListener) listener;
				if (e.getID() == MouseEvent.MOUSE_MOVED) {
					mouseMotionListener.mouseMoved(e);
				} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
					mouseMotionListener.mouseDragged(e);
				}
			}
			if (listener instanceof MouseListener) {
				MouseListener mouseListener = (MouseListener) listener;
				if (e.getID() == MouseEvent.MOUSE_ENTERED) {
					mouseListener.mouseEntered(e);
				} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
					mouseListener.mouseExited(e);
				} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
					mouseListener.mousePressed(e);
				} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
					mouseListener.mouseReleased(e);
				} else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
					mouseListener.mouseClicked(e);
				}
			}
			if (listener instanceof MouseWheelListener) {
				MouseWheelListener wheelListener = (MouseWheelListener) listener;
				if (e.getID() == MouseEvent.MOUSE_WHEEL) {
					wheelListener.mouseWheelMoved((MouseWheelEvent) e);
				}
			}
		}
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public EventListener getListener() {
		return listener;
	}

	public void setSticky(boolean isSticky) {
		sticky = isSticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	public String toString() {
		return StringTable.get(3831) + getLinkName()
				+ StringTable.get(683) + getLabel()
				+ StringTable.get(1084);
	}

	public static void collectFrom(Set found, NinePatchBorder border) {
		if (border != null) {
			border.collect(found);
		}
	}

	public static void collectAll(Set found, Cell[] cells) {
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				collectOne(found, cells[i]);
			}
		}
	}

	public static void collectOne(Set found, Cell cell) {
		if (cell != null) {
			found.add(cell);
		}
	}

	public SceneElement getParent() {
		return parent;
	}

	/**
	 * Attaches this element to the given parent, using a 0-length keyframe.
	 */
	public void attachTo(SceneElement parent) {
		attachTo(parent, new Keyframe(0, 0, 0, 0));
	}

	/**
	 * Attaches this element to the specified parent and adds the given keyframe to the parent.
	 */
	public void attachTo(SceneElement parent, Keyframe pivot) {
		// In debug mode an unlabeled element cannot attach.
		if (AppletClient.debugEnabled && getLabel() == null) {
			throw new RuntimeException(StringTable.get(3786) + this);
		}

		this.parent = parent;

		if (parent != null) {
			// Init position.
			if (pivot != null) {
				// The pivot keyframe is queued on the parent's chain, and the parent's link name
				// takes this element's label.
				parent.addChainLink(pivot);
			}

			// Add mapping
			parent.setLinkName(getLabel());
		}
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setDragCursor(Cursor cursor) {
		this.dragCursor = cursor;
	}

	public Cursor getDragCursor() {
		return dragCursor;
	}

	public Keyframe getHead() {
		return head;
	}

	public void setPassThrough(boolean passThrough) {
		this.passThrough = passThrough;
	}

	public boolean isPassThrough() {
		return passThrough;
	}

	public void setProperty(String property, Object value) {
		// The map is created on first use. A null value removes the key.
		if (properties == null) {
			properties = new HashMap();
		}

		if (value == null) {
			properties.remove(property);
		} else {
			properties.put(property, value);
		}
	}

	public Object getProperty(String property) {
		if (properties == null) {
			return null;
		}

		return properties.get(property);
	}

	public Component getComponent() {
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static void setEnabledAll(boolean enabled, SceneElement... elements) {
		// A null entry throws.
		for (SceneElement element : elements) {
			element.setEnabled(enabled);
		}
	}

	public abstract void collect(Set found);
}
