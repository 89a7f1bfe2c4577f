/*
 * Turns a Swing text area into a canvas for a scene of elements, and routes mouse, focus and text
 * input to those elements. Elements sit in two sorted arrays, base and overlay, plus a label map
 * that link names resolve through; the lock field guards all of them. paint() runs the text area's
 * own painting with an empty clip and then calls renderFrame, which draws each element in merged
 * z-order after the element it links to. When anything changed, paint() requests another frame and
 * then posts the move events the mouse handlers queued. Mouse handlers map coordinates through the
 * transform of the last frame, keep press, drag and hover state, and fire ActionEvents carrying an
 * element's user data on a click. addElement only queues an element; installPendingElements
 * installs the whole batch and sorts the lists once.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

public class SceneView extends JTextArea implements
    ComponentHolder,
    MouseListener,
    MouseMotionListener,
    MouseWheelListener,
    SetCollector,
    ComponentHost,
    Refreshable,
    ProgressListener,
    EventFilter
{
	/**
	 * Read by isElementFocusable: while false, no element can become focusable except the one that
	 * already has focus.
	 */
	private boolean interactive = true;
	private boolean debugMode = false;

	private static final Hashtable registry = new Hashtable();

	/**
	 * addElement appends here without taking the lock; installPendingElements swaps in a fresh
	 * Vector under the lock, so elements added after the swap wait for the next install.
	 */
	private volatile Vector pendingElements = new Vector();
  private int designWidth;
	private int designHeight;
	/**
	 * Distance in view pixels that the pointer must move from pressPoint before a drag starts; the
	 * test is strictly greater, so a move of exactly 5 pixels is not a drag.
	 */
	private int dragThreshold = 5;
	/**
	 * repaint() hands requests to this scheduler through schedule(), and paint() calls flush()
	 * before each frame; a null scheduler makes repaint() fall back to refresh().
	 */
	private volatile RepaintScheduler repaintScheduler = new RepaintScheduler(this, 25L);

	/**
	 * Frame timestamp and two smoothed rates, updated only by drawDebugOverlay.
	 */
	long lastFrameNanos = 0L;
	float fps = 0f;
	float drawFps = 0f;
	private Font debugFont = new Font(StringTable.get(9122), Font.PLAIN, 10);

	/**
	 * listFor sends elements whose isLocked() is true to overlayElements and all others to
	 * baseElements; the iterator merges the two lists by current value.
	 */
	protected ElementList baseElements;
	protected ElementList overlayElements;
	/**
	 * Maps labels to elements. It holds every installed element that has a label, and also the
	 * circles from addCircle, which are never placed in either list.
	 */
	private Hashtable elementsByName;
	/**
	 * Filled during renderFrame with linked circles whose own chain broke; they are removed after
	 * the element loop, so the lists do not change under the running iterator.
	 */
	private HashSet deferredRemovals;

	private final SoundQueue soundQueue;
	/**
	 * Elements under the pointer at the last press, frontmost first. It is replaced in
	 * mousePressed and emptied at release, and updateDrag keeps hover on its first entry while the
	 * button stays down.
	 */
	private volatile Vector hitList = new Vector();
	/**
	 * Element that last received MOUSE_ENTERED from dispatchHover; getLastPressed returns this
	 * field.
	 */
	private volatile SceneElement hoverTarget = null;
	private List actionListeners = new CopyOnWriteArrayList();
	/**
	 * Last pointer position in view coordinates; clearMouse sets both values to Integer.MIN_VALUE
	 * to mark the position unknown, and renderFrame then skips its hover refresh.
	 */
	private volatile int mouseX;
	private volatile int mouseY;
	private volatile boolean mouseDown;
	private volatile boolean dragged;
	private volatile Point pressPoint;
	private Map renderParams;
	private final AppContext appContext;
	private SceneElement focusedElement;

	/**
	 * paintLock only carries the wait/notify between waitForPaint and notifyPainted. lock guards
	 * the element lists, the name map and frame rendering, and getPaintLock returns lock.
	 */
	private final Object paintLock = new Object();
	private final Object lock = new Object();
	/**
	 * Records in which paint generation each image was last drawn and acts as the ImageObserver
	 * for image loading; swap() is called at the end of every frame.
	 */
	private final ImageTracker imageTracker = new ImageTracker();
	private boolean autoScale = true;
	private Color backgroundColor;
	private Cell backgroundImage;
	private int padding;
	/**
	 * Time the current paint operation started, or 0 outside of painting.
	 * @see #renderFrame(Graphics2D)
	**/
	private volatile long paintStartNanos;
	/**
	 * When set, renderFrame gives the render context a visible area of design size at the view
	 * position of the origin.
	 */
	private boolean clipToView;
	/**
	 * Painting is stalled while the current time is below this value; 0 means not stalled.
	 */
	private volatile long busyUntilMillis;
	/**
	 * drawBackground uses only the first two colors, and only when neither a background image nor
	 * a background color is set.
	 */
	private Color[] gradientColors;
	private Dialog dialog;
	/**
	 * Passed as the first constructor argument of the elements that addComponents creates.
	 */
	private int defaultValue = 15000;
	private Cursor customCursor;
	/**
	 * Component that receives cursor changes and repaints in place of this view.
	**/
	private Component cursorTarget;
	/**
	 * Set by requestOverlayReset and consumed by applyPendingReset at the start of the next frame
	 * that is not stalled.
	 */
	private volatile boolean needsOverlayReset;
	/**
	 * defaultFilter limits hit tests for press, move and release; activeFilter applies only to
	 * mouse wheel routing.
	 */
	public ItemFilter defaultFilter = new HasPaintFilter();
	public ItemFilter activeFilter = defaultFilter;
	/**
	 * Either flag makes isBuffered() true; scaleToParent also turns off computeScale, stretches
	 * the buffer to the parent's size and rescales mouse coordinates.
	 */
	private boolean forceBuffered = false;
	private boolean scaleToParent = false;
	private boolean sticky;
	private final Keyframe baseKeyframe = new Keyframe(0, 0, 0, 1f, 1f, 0f, 255, false, null);
	/**
	 * When true, mousePressed keeps only the frontmost hit in hitList.
	 */
	private boolean singleHit = false;
	/**
	 * If true, elements whose linked element is gone are removed while painting.
	**/
	private boolean deferCollection = true;
	/**
	 * Synthetic move and drag events from queueMoveEvent, posted to the system event queue after
	 * the next paint.
	 */
	private final Queue eventQueue = new ConcurrentLinkedQueue();
	private final List elementListeners = new CopyOnWriteArrayList();
	/**
	 * Each layer's drawBack runs before the elements and its drawFront after them, both on the
	 * component graphics and not on the offscreen buffer.
	 */
	private final List paintLayers = new CopyOnWriteArrayList();
	/**
	 * Counts repaint() calls per stack trace text. It exists only while AppletHost.diagnostics is
	 * on and is listed in buildDebugReport.
	 */
	private ConcurrentHashMap repaintCounts;
	/**
	 * Offscreen buffer at design size used when isBuffered(); renderFrame recreates it whenever
	 * the design size changes.
	 */
	private BufferedImage offscreenImage;
	private Graphics2D offscreenGraphics;
	private boolean smoothing;
	private boolean mouseInside;
	private int dragSlop;
	private KeyAdapter altF4Handler;
	/**
	 * Copy of the graphics transform at the start of the last frame, before scaling; toView maps
	 * mouse coordinates with it.
	 */
	private AffineTransform viewTransform;
	/**
	 * Statistics from the last frame, shown by the debug overlay.
	 */
	private int lastRedrawCount;
	private int lastHitCount;
	private boolean lastHadChanges;
	private boolean lastRedrawFlag;

	public SceneView(AppContext appContext, int width, int height) {
		// Uses a base capacity of 1000. ElementList keeps its last slot empty, so this holds 999
		// base elements.
		this(appContext, width, height, 1000);
	}

	public SceneView(AppContext appContext, int width, int height, int capacity) {
		// Overlay capacity is a tenth of the base capacity plus one, for example 1000 gives 101
		// slots and room for 100 overlay elements.
		this(appContext, width, height, capacity, capacity / 10 + 1);
	}

	public SceneView(AppContext context, int width, int height, int baseCapacity, int overlayCapacity) {
		super();
		this.appContext = context;
		this.designWidth = width;
		this.designHeight = height;
		this.baseElements = new ElementList(baseCapacity);
		this.overlayElements = new ElementList(overlayCapacity);
		this.soundQueue = new SoundQueue();
		this.elementsByName = new Hashtable();
		this.deferredRemovals = new HashSet();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
		this.renderParams = new HashMap();
		// Turning off focus traversal keys lets Tab and Shift+Tab reach key listeners instead of
		// moving focus away.
		setFocusTraversalKeysEnabled(false);
		this.setAutoscrolls(false);
		this.setOpaque(true);
		// Goes through the overridden setBackground, so backgroundColor starts null and
		// drawBackground falls back to the gradient or draws nothing.
		this.setBackground(null);
		this.setBorder(null);
		super.setEditable(true);
		// A blink rate of 0 keeps the caret from blinking.
		this.getCaret().setBlinkRate(0);
		// Alt+F4 closes the enclosing frame
		altF4Handler = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyevent)
			{
				// Only Alt+F4 with no Shift and no Ctrl matches; any extra modifier ignores the
				// key.
				if (keyevent.isAltDown() && !keyevent.isShiftDown() && !keyevent.isControlDown() &&
						keyevent.getKeyCode() == KeyEvent.VK_F4)
				{
					Container container = AppletHost.getTopContainer(SceneView.this);
					// Nothing happens unless the top container is a Frame.
					if (container instanceof Frame)
						((Frame) container).dispose();
				}
			}
		};
		addKeyListener(altF4Handler);
	}
  
  public void setDeferCollection(boolean flag)
  {
  	// The flag changes under the frame lock, so renderFrame sees one value for a whole frame.
  	synchronized (lock)
  	{
  		deferCollection = flag;
  	}
  }
  
  @Override
  public void setCursor(Cursor cursor)
  {
  	super.setCursor(cursor);
  	// While the pointer is inside, the cursor is also set on cursorTarget, the component that
  	// stands in for this view.
  	if (mouseInside && cursorTarget != null)
  		cursorTarget.setCursor(cursor);
  }
  
  public void setClipToView(boolean flag)
  {
  	clipToView = flag;
  }
	
	@Override
	public void setBackground(Color color)
	{
		// The color is kept so that drawBackground can fill the scene with it; null turns the fill
		// off.
		backgroundColor = color;
		super.setBackground(color);
	}
	
	public void setGradientColors(Color[] colors)
	{
		gradientColors = colors;
	}
	
	/**
	 * Returns a copy of the design size.
	**/
	public Dimension getDesignSize()
	{
		return new Dimension(designWidth, designHeight);
	}
	
	public int getDesignWidth()
	{
		return designWidth;
	}
	
	public int getDesignHeight()
	{
		return designHeight;
	}
	
	public void setDesignSize(int width, int height) {
		this.designWidth = width;
		this.designHeight = height;
	}
	
	/**
	 * Replaces all action listeners with the given one.
	**/
	public void setActionListener(ActionListener listener)
	{
		// Removes all existing listeners before adding, so at most this one remains.
		actionListeners.clear();
		addActionListener(listener);
	}
	
	public void addActionListener(ActionListener actionlistener)
	{
		// A listener that is already registered is not added twice, so it gets each ActionEvent
		// once.
		if (!actionListeners.contains(actionlistener))
			actionListeners.add(actionlistener);
	}
	
	public void addImageObserver(ImageObserver imageobserver)
	{
		imageTracker.addObserver(imageobserver);
	}
	
	@Override
	public void update(Graphics g)
	{
		// Delegates straight to paint.
		paint(g);
	}
	
	/**
	 * Only repaints immediately when the region starts at the origin.
	**/
	@Override
	public void paintImmediately(int x, int y, int width, int height)
	{
		// Requests for regions that do not start at 0,0 are dropped; for example (0,0,10,10)
		// paints at once and (5,0,10,10) does nothing.
		if (x == 0 && y == 0)
			super.paintImmediately(x, y, width, height);
	}
	
	@Override
	public void paintImmediately(Rectangle rectangle)
	{
		paintImmediately(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}
	
	@Override
	public void paint(Graphics g)
	{
		Shape oldClip = g.getClip();
		try
		{
			Rectangle bounds = this.getBounds();
			// Limits drawing to the component's own area in local coordinates, whatever clip the
			// caller passed.
			g.setClip(new Rectangle((int)bounds.getWidth(), (int)bounds.getHeight()));
			// Runs the text area's own painting first, with an empty clip.
			paintBase(g);
			try
			{	
				if (repaintScheduler != null)
					repaintScheduler.flush();
				long start = nanoTime();
				// A true result means an element is still active or changed. Without an app
				// context the view repaints itself; otherwise the context gets the render time in
				// milliseconds, for example 4,000,000 ns gives 4.0.
				if (renderFrame((Graphics2D) g))
				{
					if (appContext == null)
						repaint();
					else
						appContext.scheduleRepaint(this, (nanoTime() - start) / 1000000f);
				}
			}
			catch (RuntimeException e)
			{
				// The error is logged and rethrown, so AWT still sees it; the finally block
				// restores the clip either way.
				if (appContext != null)
					appContext.logError(StringTable.get(10581), e, null);
				throw e;
			}
		}
		finally
		{
			g.setClip(oldClip);
		}
		// forward the mouse events queued while painting
		Object event;
		// Move and drag events queued by queueMoveEvent during input handling are posted only here,
		// after the frame. If posting throws, they are dispatched straight to their source.
		while ((event = eventQueue.poll()) != null)
		{
			try
			{
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent((AWTEvent) event);
			}
			catch (Exception exception)
			{
				// Falls back to dispatching on the event's source when posting fails, so the
				// queued events are not lost.
				Component target = (Component) ((AWTEvent) event).getSource();
				if (target != null)
					target.dispatchEvent((AWTEvent) event);
			}
		}
	}
	
	private final long nanoTime()
	{
		return System.nanoTime();
	}
	
	private final void paintBase(Graphics g)
	{
	Shape oldClip = g.getClip();
		try
		{
			// With a zero-size clip the text area's painting runs without changing any pixel. An
			// exception from it is ignored, and the clip is restored in finally.
			g.setClip(0, 0, 0, 0);
			super.paint(g);
		}
		catch (Exception exception)
		{
			return;
		}
		finally
		{
			g.setClip(oldClip);
		}
	}
	
	private final void drawDebugOverlay(Graphics g, long nanos, long drawTime)
	{
		// When buffered, the overlay is drawn into the offscreen image so it lands in the picture
		// that is copied to the screen.
		if (this.isBuffered() && offscreenImage != null)
			g = offscreenImage.getGraphics();
		// Averages are updated only if the last frame was less than half a second ago. Each rate
		// is mixed 85/15 into its average: 60 fps with a 20 ms gap (50 fps) gives 60*0.85+50*0.15
		// = 58.5.
		if (nanos - lastFrameNanos < 500000000L)
		{
			// The +1 ns keeps the division defined for equal timestamps. drawFps adds 0.25 ms to
			// the draw time, so 4 ms gives about 235.
			float thisFps = 1000000000f / (nanos - lastFrameNanos + 1L);
			float thisDrawFps = 1000000000f / (drawTime + 250000L);
			fps = fps * 0.85f + 0.15f * thisFps;
			drawFps = drawFps * 0.85f + 0.15f * thisDrawFps;
		}
		lastFrameNanos = nanos;
		g.setFont(debugFont);
		g.setColor(Color.black);
		List text = new ArrayList();
		text.add(StringTable.get(10483) + fps);
		text.add(StringTable.get(10490) + drawFps);
		if (AppletHost.diagnostics)
		{
			text.add(StringTable.get(10496) + baseElements.count + 
					StringTable.get(6510) + baseElements.items.length);
			text.add(StringTable.get(10512) + overlayElements.count + 
					StringTable.get(6510) + overlayElements.items.length);
			text.add(StringTable.get(10528) + lastRedrawCount);
			text.add(StringTable.get(10541) + lastHitCount);
			text.add(StringTable.get(10554) + lastHadChanges);
			text.add(StringTable.get(10568) + lastRedrawFlag);
		}
		// Lines start at x 25, y 50 and are 18 pixels apart. Each is drawn with a black outline
		// under white text so it reads on any background.
		int y = 50;
		for (Iterator it = text.iterator(); it.hasNext();)
		{
			String line = (String) it.next();
			g.setColor(Color.black);
			ChatArea.drawOutlined(g, line, 25, y, 1);
			g.setColor(Color.white);
			g.drawString(line, 25, y);
			y += 18;
		}
	}
	
	/**
	 * Stalls painting for the given number of milliseconds.
	**/
	public void suspendPainting(int duration)
	{
		synchronized (lock)
		{
			// Taking the maximum means a shorter request never ends an earlier, longer stall.
			// Until now+500 ms followed by suspendPainting(100) stays at now+500.
			busyUntilMillis = Math.max(System.currentTimeMillis() + duration, busyUntilMillis);
		}
	}
	
	public void resumePainting()
	{
		synchronized (lock)
		{
			// Ends any stall at once and asks for a frame.
			busyUntilMillis = 0L;
		}
		repaint();
	}
	
	public Object getPaintLock()
	{
		// Returns the lock that guards the element lists and renderFrame, not paintLock. Holding
		// it blocks painting and hit tests.
		return lock;
	}

	/**
	 * Paints all elements for one frame.
	 * @return true if another frame is needed
	**/
	private final boolean renderFrame(Graphics2D g)
	{
		// One timestamp serves as the frame time for the render context, for paintStartNanos and
		// for the statistics.
		long nanos = nanoTime();
		AppletHost.setRenderingQuality(g, true);
		// Back layers draw before the buffer is chosen, so they always paint on the component
		// graphics at component size.
		for (Iterator it = paintLayers.iterator(); it.hasNext();)
			((PaintLayer) it.next()).drawBack(g, getWidth(), getHeight(), 
					imageTracker);
		Graphics2D delegate = g;
		if (isBuffered())
		{
			// The buffer is reallocated only when its size differs from the design size, and its
			// Graphics2D is reused across frames.
			if (offscreenImage == null || offscreenImage.getWidth() != designWidth
					|| offscreenImage.getHeight() != designHeight)
			{
				offscreenImage = new BufferedImage(designWidth, designHeight, BufferedImage.TYPE_INT_ARGB);
				offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();	
			}
			delegate = offscreenGraphics;
		}
		// Captured before the context scales, so toView maps component coordinates with the
		// transform the frame started with.
		viewTransform = (AffineTransform) g.getTransform().clone();
		RenderContext context = 
			new RenderContext(delegate, imageTracker, mouseX, mouseY, 
					mouseDown, nanos, getRenderParams(), smoothing);
		if (clipToView)
		{
			Point origin = toView(0, 0);
			context.setVisibleArea(new Rectangle(origin.x, origin.y, 
				designWidth, designHeight));
		}
		// State 0 is the untouched graphics and is restored in the finally block; state 1, saved
		// after scaling, is restored after each element.
		context.saveState(0);
		Cursor cursor = getCustomCursor();
		// A custom cursor seeds the context cursor. Elements may replace it, and the result goes
		// to setCursor after the frame.
		if (cursor != null)
			context.setCursor(cursor);
		int redraws = 0; int hits = 0;
		boolean hadChanges = false;
		synchronized (lock)
		{
			// While stalled, no element is drawn, but the statistics, the buffer copy, the front
			// layers and the hover refresh below still run.
			if (!isBusy())
			{
				// getFrameTime returns this value while the frame runs, so every element sees the
				// same time.
				paintStartNanos = nanos;
				try
				{
					Font labelFont = ChatArea.createFont(true, false, 12);
					// Committed overlay values can change the sort order, so the reset runs before
					// any iteration.
					applyPendingReset();
					drawBackground(delegate);
					// The background is drawn before scaling, and the elements are drawn after it.
					float scale = computeScale();
					context.scale(scale, scale);
					Graphics2D g2 = context.getGraphics();
					context.saveState(1);
					if (debugMode)
					{
						Color viewColor = Color.CYAN.brighter();
						g2.setColor(new Color(viewColor.getRed(), 
								viewColor.getGreen(), viewColor.getBlue(), 64));
						g2.fillRect(0, 0, getWidth(), getHeight());
						g2.setColor(viewColor.darker());
						g2.drawRect(0, 0, getWidth(), getHeight());
						g2.drawLine(0, 0, getWidth(), getHeight());
						g2.drawLine(0, getHeight(), getWidth(), 0);
					}
					// A one-slot array lets renderElement report activity from the element and
					// from every element it recursively renders for its links.
					boolean[] changed = new boolean[1];
					ElementIterator it = elementIterator();
					while (it.hasNext())
					{
						changed[0] = false;
						SceneElement e = it.next();
						if (e != null && e.isEnabled())
						{
							// A true result means a link target is missing or the element has a
							// pending head. With deferCollection the element is dropped through
							// the iterator; without it, it stays and is still updated although it
							// was not drawn.
							if (renderElement(context, false, e, changed) && deferCollection)
							{
								it.remove();
								e = null;
							}
							else
							{
								e.updateFrame(context);
								boolean active = e.isActive();
								// A frame counts as changed if any element is active or reported
								// activity through its link chain; either one requests another
								// frame.
								hadChanges |= active || changed[0];
								if (active)
									redraws++;
								if (changed[0])
									hits++;
							}
							if (debugMode && e != null)
							{
								String ref = e.getLinkName();
								// follow the chain of linked elements
								boolean allVisible = true;
								// Walks the link chain by name. allVisible ends false as soon as a
								// link is missing or its head has alpha 0.
								while (ref != null)
								{
									SceneElement linked = getElementByName(ref);
									ref = linked == null ? null : linked.getLinkName();
									Keyframe linkedHead = linked == null ? null : linked.getHead();
									allVisible = linkedHead != null
											&& linkedHead.alpha > 0;
									if (!allVisible) break;
								}
								context.setAlpha(1f);
								context.applyAlpha();
								g2.setColor(Color.GRAY);
								g2.setStroke(new BasicStroke(1f));
								boolean mouseTarget = e.isMouseTarget(context);
								// Outline colors: blue for a mouse target, green otherwise; gray
								// when a linked element is hidden or missing; red, or magenta for
								// a mouse target, when the element's own head is invisible; orange
								// when alpha is below 5.
								Color outlineColor = 
									mouseTarget ? Color.BLUE : 
										Color.GREEN;
								Keyframe head = e.getHead();
								boolean visible = head != null 
										&& head.alpha > 0;
								if (!allVisible)
									outlineColor = Color.GRAY;
								else if (!visible)
									outlineColor = mouseTarget ? 
											Color.MAGENTA : Color.RED;
								else if (head.alpha < 5) outlineColor = Color.ORANGE;
								// 25% alpha color
								g2.setColor(new Color(outlineColor.getRed(), 
										outlineColor.getGreen(), outlineColor.getBlue(), 64));
								g2.fillRect(0, 0, e.getWidth(), e.getHeight());
								g2.setColor(outlineColor);
								g2.drawRect(0, 0, e.getWidth(), e.getHeight());
								g2.drawLine(0, 0, e.getWidth(), e.getHeight());
								g2.drawLine(0, e.getHeight(), e.getWidth(), 0);
								// Labels appear only for mouse targets and invisible elements, to
								// keep the view readable.
								if ((mouseTarget || !visible) && e.getLabel() != null)
								{
									g2.setFont(labelFont);
									g2.drawString(e.getLabel(), 2, 10);
								}
							}
						}
						// Runs for every iterated slot, also for null and disabled elements, so no
						// transform or alpha leaks into the next element.
						context.restoreState(1);
					}
					if (!deferredRemovals.isEmpty())
					{
						for (Iterator it2 = deferredRemovals.iterator(); it2.hasNext();)
							removeFromLists((SceneElement) it2.next());
						hadChanges = true;
					}
					deferredRemovals.clear();
				}
				finally
				{
					// Resetting to 0 makes getFrameTime return live time between frames, even if
					// painting threw.
					paintStartNanos = 0;
					context.restoreState(0);
					context.applyComposite();
					// Ends the image generation, so images not tracked in recent frames stop
					// getting load updates.
					imageTracker.swap();
				}
				setCursor(context.getCursor());
			}
			long frameNanos = nanoTime() - nanos;
			// Static totals count every frame, including stalled ones.
			AppletHost.framesPainted++;
			AppletHost.paintNanosTotal += frameNanos;
			if (AppletHost.paintNanosMax < frameNanos) AppletHost.paintNanosMax = frameNanos;
			if (AppletHost.debugOverlay)
			{
				drawDebugOverlay(context.getGraphics(), nanos, frameNanos);
			}
		}
		lastRedrawCount = redraws;
		lastHitCount = hits;
		// scaleToParent implies isBuffered, so the offscreen image exists here. It is stretched to
		// the parent's size; plain buffering copies it at 1:1.
		if (scaleToParent)
		{
			Dimension size = getParent().getSize();
			g.drawImage(offscreenImage, 0, 0, size.width, size.height, null);
		}
		else if (isBuffered())
			g.drawImage(offscreenImage, 0, 0, null);
		// While the mouse button is down another frame is requested. getDelay is 0, so
		// suspendPainting adds no pause.
		if (context.isMouseDown())
		{
			suspendPainting(context.getDelay());
			hadChanges = true;
		}
		// Wakes every thread in waitForPaint.
		notifyPainted();
		// context.isModified() can ask for another frame even when no element was active.
		boolean result = hadChanges || context.isModified();
		// for stats
		lastHadChanges = hadChanges;
		lastRedrawFlag = context.isModified();
		for (Iterator it = paintLayers.iterator(); it.hasNext();)
			((PaintLayer) it.next()).drawFront(g, getWidth(), getHeight(), 
					imageTracker);
		// refresh hover state at the last known mouse position
		int x = mouseX; int y = mouseY;
		// Integer.MIN_VALUE marks an unknown position. Otherwise a synthetic MOUSE_MOVED at the
		// last point updates hover when elements moved under a pointer that stayed still.
		if (x > Integer.MIN_VALUE && y > Integer.MIN_VALUE)
			updateDrag(new MouseEvent(this, MouseEvent.MOUSE_MOVED, 
					System.currentTimeMillis(), 0, x, y, 0, false));
		return result;
	}
	
	protected void setRenderParams(Map params)
	{
		renderParams = params;
	}
	
	protected Map getRenderParams()
	{
		return renderParams;
	}
	
	private final void notifyPainted()
	{
		synchronized (paintLock)
		{
			paintLock.notifyAll();
		}
	}
	
	private final void applyPendingReset()
	{
		if (needsOverlayReset)
		{
			// The flag is cleared first; each overlay element commits its value, and the list is
			// sorted again because the iterator merge needs ascending order.
			needsOverlayReset = false;
			SceneElement[] overlayItems = overlayElements.items;
			int count = overlayElements.count;
			for (int i = 0; i < count; i++)
			{
				overlayItems[i].commitValue();
			}
			overlayElements.flush();
		}
	}
	
	/**
	 * Returns a single-use iterator over the base and overlay elements in z-order.
	**/
	protected ElementIterator elementIterator()
	{
		// The iterator reads the backing arrays directly. Each call gives a fresh cursor at the
		// back of both lists, and it must be used under lock where the lists can change.
		return new ElementIterator(baseElements, overlayElements);
	}
	
	private final Cursor getCustomCursor()
	{
		return customCursor;
	}
	
	private final boolean isBusy()
	{
		// An expired stall is reset to 0, so later checks skip the clock call.
		if (busyUntilMillis == 0L)
			return false;
		if (System.currentTimeMillis() < busyUntilMillis)
			return true;
		busyUntilMillis = 0L;
		return false;
	}
	
	
	private final void drawBackground(Graphics2D g)
	{
		Cell cell = getBackgroundCell();
		// Priority is a background image with a drawable size, then a solid fill of the design
		// area, then a gradient scaled like the scene; with none of these nothing is drawn.
		if (cell != null && cell.hasDrawableSize())
			ChatArea.drawImage(g, cell, 
					getPadding(), getWidth(), getHeight(), null, false, null);
		else if (backgroundColor != null)
		{
			g.setColor(backgroundColor);
			g.fillRect(0, 0, designWidth, designHeight);
		}
		else if (gradientColors != null && gradientColors.length >= 2)
			ChatArea.drawGradient(g, (int) (designWidth * computeScale()), 
				(int) (designHeight * computeScale()), 
				gradientColors[0], gradientColors[1]);
	}

	/**
	 * Paints the element after the element it is linked to.
	 * @return true if the element should not be painted because its link is missing
	 */
	private final boolean renderElement(RenderContext context, boolean passThrough, SceneElement element, boolean[] changed)
	{
		String linkName = element.getLinkName();
		if (linkName != null)
		{
			// Link names resolve only through the name map, so the target must be registered by
			// label or as a circle.
			SceneElement parent = (SceneElement) elementsByName.get(linkName);
			if (element == parent)
			{
				// A self-link is logged and treated like a missing link, which ends the recursion.
				AppletHost.logDebug(StringTable.get(10442) + element);
				return true;
			}
			if (parent == null) return true;
			// The linked element renders first with passThrough set, recursively up the chain. An
			// element linked by several children is therefore rendered once per child and once
			// more when the iterator reaches it.
			if (renderElement(context, true, parent, changed))
			{
				if (deferCollection)
				{
					// Only a linked circle whose own chain failed is queued for removal, because
					// circles are never reached by the iterator.
					if (parent instanceof HighlightCircle)
						deferredRemovals.add(parent);
				}
				return true;
			}
		}
		// An element with a pending head is not drawn. It returns true like a broken link, so
		// renderFrame drops it when deferCollection is set.
		if (element.hasPendingHead())
			return true;
		element.renderWith(context, passThrough);
		changed[0] |= element.isActive();
		return false;
	}

	private final float computeScale()
	{
		// With scaleToParent the scene is drawn in design pixels and the buffer is stretched instead.
		if (autoScale && !scaleToParent)
		{
			// The smaller ratio keeps the whole design visible; design 800x600 in 400x450 gives
			// min(0.5, 0.75) = 0.5.
			Dimension size = this.getSize();
			float scaleWidth = (float) size.width / designWidth;
			float scaleHeight = (float) size.height / designHeight;
			return (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth;
		}
		return 1.0F;
	}
	
	public void addElement(SceneElement element)
	{
		// No lock is taken here; the element is not visible until installPendingElements runs.
		pendingElements.add(element);
	}
	
	public void installPendingElements()
	{
		synchronized (lock)
		{
			// The swap takes place under the lock. Elements are added unsorted, and each list is
			// sorted once at the end instead of once per element.
			Vector oldElements = pendingElements;
			pendingElements = new Vector();
			for (int i = 0; i < oldElements.size(); i++)
				installElement((SceneElement) oldElements.elementAt(i), false);
			baseElements.flush();
			overlayElements.flush();
		}
	}

	public void installElement(SceneElement element)
	{
		installElement(element, true);
	}
	
	private final void installElement(SceneElement element, boolean flush)
	{
		// The list is chosen by isLocked() at install time; removeFromLists chooses the same way.
		ElementList list = listFor(element);
		synchronized (lock)
		{
			// add throws if the list is full or the link name is not registered, and the element
			// is then neither attached nor announced.
			list.add(element, flush);
			element.onAttach();
			this.repaint();
		}
		// Listeners run after the lock is released.
		notifyAdded(element);
	}
	
	/**
	 * @param name the name under which the element is registered
	 */
	public SceneElement getElementByName(String name)
	{
		return (SceneElement) elementsByName.get(name);
	}
	
	public List getElementsByNames(String[] names)
	{
		List list = new ArrayList();
		// Unknown names are skipped, so the result can be shorter than the input while keeping its
		// order.
		for (int i = 0; i < names.length; i++)
		{
			SceneElement element = getElementByName(names[i]);
			if (element != null)
				list.add(element);
		}
		return list;
	}
	
	public boolean removeFromLists(SceneElement element)
	{
		boolean found = false;
		ElementList list = listFor(element);
		synchronized (lock)
		{
			// Looks first in the list that isLocked() selects. If the element is not there but has
			// a label, its label is removed from the name map, which is how map-only circles are
			// removed.
			found = list.remove(element);
			if (!found && element.getLabel() != null)
				found = elementsByName.remove(element.getLabel()) != null;
		}
		// Listeners hear about a removal only when something was removed, and they run without the
		// lock.
		if (found)
			notifyRemoved(element);
		return found;
	}
	
	private final ElementList listFor(SceneElement element)
	{
		return element.isLocked() ? overlayElements : baseElements;
	}
	
	public boolean removeNamed(String name)
	{
		SceneElement element = getElementByName(name);
		// Returns true whenever the name was known, even if removeFromLists found nothing.
		if (element != null)
		{
			removeFromLists(element);
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a circle and registers it under the given name.
	**/
	public SceneElement createCircle(String name)
	{
		return addCircle(name, null);
	}
	
	/**
	 * Creates a circle and registers it under the given name.
	 * @param name the name to register the circle under
	 * @param group the group of the circle, may be null
	**/
	public SceneElement addCircle(String name, String group)
	{
		// The circle is put only in the name map, replacing any earlier entry under that name. It
		// never enters the lists, so it is drawn only as the link target of another element.
		HighlightCircle circle = new HighlightCircle(name);
		circle.setLinkName(group);
		circle.setScene(this);
		elementsByName.put(name, circle);
		return circle;
	}
	
	/**
	 * Removes a registered element by name.
	 * @return true if an element was removed
	**/
	public boolean removeByName(String name)
	{
		// Only the name map changes; a listed element with this label stays in its list and is
		// only detached from the scene.
		Object removed = elementsByName.remove(name);
		if (removed != null)
		{
			((SceneElement) removed).setScene(null);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the named element and every element left without its linked element.
	**/
	public void removeByNameAndCleanup(String targetName)
	{
		if (removeByName(targetName))
			cleanupOrphans();
	}
	
	/**
	 * Removes elements whose linked element no longer exists.
	**/
	private final void cleanupOrphans()
	{
		// Runs without the lock. Each linked element is removed if its target is missing or
		// removeOrphan removes the target's broken chain.
		ElementIterator it = elementIterator();
		while (it.hasNext())
		{
			SceneElement element = it.next();
			if (element.getLinkName() != null)
			{
				SceneElement parent = getElementByName(element.getLinkName());
				if (parent == null || removeOrphan(parent))
					it.remove();
			}
		}
	}
	
	/**
	 * Removes the given element recursively if it is an orphan.
	**/
	private final boolean removeOrphan(SceneElement element)
	{
		// Recurses up the chain. For A linked to circle C, which is linked to a missing G,
		// removeOrphan(C) removes C by name and returns true, and then A is removed too.
		if (element.getLinkName() == null)
			return false;
		SceneElement parent = getElementByName(element.getLinkName());
		if (parent == null || removeOrphan(parent))
		{
			if (element instanceof HighlightCircle)
				removeByName(element.getLabel());
			else
				removeFromLists(element);
			return true;
		}
		return false;
	}
	
	/**
	 * @param name the link name to match
	**/
	public void removeAllNamed(String name)
	{
		synchronized (lock)
		{
			// Removes from both lists each element whose link name equals name; map-only circles
			// linked to it stay.
			baseElements.removeLinkedTo(name);
			overlayElements.removeLinkedTo(name);
		}
	}
	
	/**
	 * @param name the link name to match
	**/
	public void removeAllNamedAndUnlink(String name)
	{
		synchronized (lock)
		{
			baseElements.removeLinkedTo(name);
			overlayElements.removeLinkedTo(name);
			// Also drops circles linked to name from the map through the values iterator and
			// detaches them; cleanupOrphans then removes what was linked to those circles.
			for (Iterator it = elementsByName.values().iterator(); it.hasNext();)
			{
				SceneElement element = (SceneElement) it.next();
				if (name.equals(element.getLinkName()))
				{
					it.remove();
					element.setScene(null);
				}
			}
			cleanupOrphans();
		}
	}
	
	public void clearBaseLists()
	{
		synchronized (lock)
		{
			// Clearing a list also removes its labels from the name map and detaches each element,
			// but map-only circles remain.
			baseElements.clear();
			overlayElements.clear();
		}
	}
	
	@Override
	public void removeAll()
	{
		// Clears the circles as well. Container.removeAll is not called, so any AWT child
		// components stay.
		synchronized (lock)
		{
			baseElements.clear();
			overlayElements.clear();
			elementsByName.clear();
		}
	}

	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

	public void mouseClicked(MouseEvent mouseevent)
	{}

	public void mouseEntered(MouseEvent evt)
	{
		mouseInside = true;
	}

	public void mouseExited(MouseEvent evt)
	{
		// Coordinates are mapped before clearMouse so the exit event still carries a position. The
		// first pressed hit stays hovered during a press; otherwise null sends MOUSE_EXITED to the
		// hover target.
		MouseEvent evtView = toViewEvent(evt);
		clearMouse();
		mouseInside = false;
		dispatchHover(evtView, 
				!hitList.isEmpty() ? (SceneElement) hitList.get(0) : null, true);
	}
	
	/**
	 * Transforms a point with the transform of the last painted frame.
	**/
	public Point toView(int x, int y)
	{
		Point pt = new Point(x, y);
		// Before the first frame there is no transform, and points come back unchanged.
		if (viewTransform != null)
			viewTransform.transform(pt, pt);
		return pt;
	}
	
	private final MouseEvent toViewEvent(MouseEvent evt)
	{
		Point pt = toView(evt.getX(), evt.getY());
		return toEvent(evt, pt.x, pt.y);
	}

	public void mousePressed(MouseEvent evt)
	{
		evt = toViewEvent(evt);
		mouseDown = true;
		dragged = false;
		pressPoint = evt.getPoint();
		// Only the frontmost hit receives the press and focus; the full list is kept to match
		// against at release.
		hitList = hitTest(evt.getX(), evt.getY(), defaultFilter);
		if (!hitList.isEmpty())
		{
			SceneElement hit = (SceneElement) hitList.get(0);
			if (singleHit)
			{
				hitList.clear();
				hitList.add(hit);
			}
			focusElement(hit, true);
			hit.dispatchMouse(evt);
		}
		repaint();
	}
	
	public void mouseReleased(MouseEvent evt)
	{
		evt = toViewEvent(evt);
		// mouseDown is cleared before queueMoveEvent, so the queued event is MOUSE_MOVED.
		boolean wasDown = mouseDown;
		mouseDown = false;
		queueMoveEvent(evt);
		// debug shortcuts
		if (AppletHost.diagnostics && evt.isShiftDown() && evt.isControlDown())
		{
			if (evt.getButton() == MouseEvent.BUTTON3 &&
					evt.getClickCount() == 2)
			{
				debugMode = !debugMode;
				return;
			}
			if (evt.getButton() == MouseEvent.BUTTON2 && 
					evt.getClickCount() == 2)
			{
				ManagedWindow.open(StringTable.get(8483), StringTable.get(8505), buildDebugReport(), 
					(AppletHost) appContext, 800, 800, 
					new String[] { StringTable.get(8523) }, null);
				return;
			}
		}
		Vector released = hitTest(evt.getX(), evt.getY(), defaultFilter);
		int hitCount = released == null ? 0 : released.size();
		if (hitCount > 0)
		{
			// A Shift+Ctrl right-button release over an element also toggles debugMode.
			if (AppletHost.diagnostics && evt.isShiftDown() && evt.isControlDown())
				if (evt.getButton() == MouseEvent.BUTTON3)
					debugMode = !debugMode;
		// A click fires only without a drag. It goes to the frontmost element under the release
		// point that was also hit at the press, and setting i to hitCount stops after that
		// element.
		if (!dragged && !actionListeners.isEmpty())
		{
			// fire for the first released element that was also pressed
			for (int i = 0; i < hitCount; i++)
			{
				SceneElement hit = (SceneElement) released.get(i);
				if (hitList.contains(hit))
				{
					i = hitCount;
					Object userData = hit.getUserData();
					if (userData != null)
					{
						// The command is the user data's toString; elements without user data fire
						// nothing. The event source is the element and the ID is 0.
						String command = userData.toString();
						ActionEvent actionEvt = 
							new ActionEvent(hit, 0, 
								command, evt.getWhen(), evt.getModifiers());
						for (Iterator it = actionListeners.iterator(); it.hasNext();)
						{
							ActionListener listener = (ActionListener) it.next();
							listener.actionPerformed(actionEvt);
						}
					}
				}
			}
		}
		SceneElement topSprite = (SceneElement) released.get(0);
		topSprite.setHovered(false);
		// If the press hovered a different element, that element gets the release and hover moves
		// to the element under the pointer; otherwise the frontmost element gets it.
		if (wasDown && hoverTarget != null && hoverTarget != topSprite)
		{
			hoverTarget.dispatchMouse(evt);
			dispatchHover(evt, topSprite, false);
		}
		else
			topSprite.dispatchMouse(evt);
		}
		else if (wasDown && hoverTarget != null)
		{
			// Released over nothing: the element hovered during the press is unhovered and still
			// gets the release event.
			hoverTarget.setHovered(false);
			hoverTarget.dispatchMouse(evt);
		}
		hitList.removeAllElements();
		repaint();
	}
	
	private final String buildDebugReport()
	{
		String html = StringTable.get(8255);
		html += StringTable.get(8286) + getName();
		html += StringTable.get(8305) + System.identityHashCode(this);
		Dimension size = getSize();
		html += StringTable.get(8326) + size.width + StringTable.get(8345) + size.height;
		html += StringTable.get(8347) + baseElements.count + StringTable.get(6510) + baseElements.items.length;
		html += StringTable.get(8382) + overlayElements.count + StringTable.get(6510) + overlayElements.items.length;
		html += StringTable.get(8420);
		if (repaintCounts != null)
		{
			// most frequent repaint callers first
			ArrayList data = new ArrayList(repaintCounts.entrySet());
			// Sorts entries by count descending, ties by key descending since the whole result is
			// negated; counts {a:3, b:5, c:3} give b, c, a.
			Collections.sort(data, new Comparator() {
					public int compareEntries(Map.Entry o0, Map.Entry o1)
					{
						int value = ((Integer) o0.getValue()).compareTo((Integer) o1.getValue());
						if (value == 0)
							value = ((String) o0.getKey()).compareTo((String) o1.getKey());
						return -value;
					}
					public int compare(Object o0, Object o1)
					{
						return compareEntries((Map.Entry) o0, (Map.Entry) o1);
					}
			});
			for (Iterator it = data.iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				html += StringTable.get(8456) + entry.getValue() + StringTable.get(8468);
				html += StringTable.get(8473) + TextUtils.escapeSpecial((String) entry.getKey());
			}
		}
		return html;
	}
	
	public SceneElement getLastPressed()
	{
		// Returns the element last entered by hover, which is not always the element that was
		// pressed.
		return hoverTarget;
	}
	
	public void mouseWheelMoved(MouseWheelEvent evt)
	{
		Point pt = toView(evt.getX(), evt.getY());
		evt = toWheelEvent(evt, pt.x, pt.y);
		queueMoveEvent(evt);
		// Only elements accepted by activeFilter are tested, and only the frontmost one gets the
		// wheel event.
		Vector hits = hitTest(evt.getX(), evt.getY(), activeFilter);
		if (hits != null && !hits.isEmpty())
		{
			((SceneElement) hits.get(0)).dispatchMouse(evt);
		}
	}
	
	/**
	 * Queues a move or drag event that is posted after the next paint.
	**/
	private final void queueMoveEvent(MouseEvent evt)
	{
		boolean down = mouseDown;
		MouseEvent moveEvent;
		try
		{
			// The event type follows the current button state. If building the event with screen
			// coordinates throws, one is built without them.
			moveEvent = new MouseEvent((Component)evt.getSource(), 
					down ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, 
					evt.getWhen(), evt.getModifiers(), 
					evt.getX(), evt.getY(), 
					evt.getXOnScreen(), evt.getYOnScreen(), 
					evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
		}
		catch (Exception e)
		{
			moveEvent = new MouseEvent((Component)evt.getSource(), 
					down ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, 
					evt.getWhen(), evt.getModifiers(), 
					evt.getX(), evt.getY(), 
					evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
		}
		eventQueue.add(moveEvent);
	}
	
	public void mouseDragged(MouseEvent evt)
	{
		MouseEvent viewEvent = toViewEvent(evt);
		if (mouseDown)
		{
			// Before the threshold is crossed nothing is dispatched, and once crossed dragged
			// stays true until the next press.
			if (!dragged && pressPoint.distance(viewEvent.getPoint()) > dragThreshold)
				dragged = true;
			if (dragged)
			{
				updateDrag(viewEvent);
				repaint();
			}
		}
	}
	
	public void mouseMoved(MouseEvent evt)
	{
		evt = toViewEvent(evt);
			// Every move updates hover and requests a frame, whatever the button state.
			updateDrag(evt);
			repaint();
	}
	
	private final void updateDrag(MouseEvent evt)
	{
		Vector hits = hitList;
		// While the button is down over a pressed hit, hover stays on the first pressed element,
		// so it keeps getting events after the pointer leaves it; otherwise a live hit test picks
		// the target.
		if (!mouseDown || hitList == null || hitList.isEmpty())
			hits = hitTest(evt.getX(), evt.getY(), defaultFilter);
		dispatchHover(evt, !hits.isEmpty() ? (SceneElement) hits.get(0) : null, true);
		rememberMouse(evt);
	}
	
	/**
	 * Sends exit and enter events when the hovered element changes.
	 * @param forward if true, also dispatches the event to the hovered element
	**/
	private final void dispatchHover(MouseEvent evt, SceneElement target, boolean forward)
	{
		boolean changed = false;
		// MOUSE_EXITED goes to the old target before MOUSE_ENTERED goes to the new one, and each
		// also updates the element's parent.
		if (hoverTarget != null && hoverTarget != target)
		{
			MouseEvent exitEvt = new MouseEvent(this, MouseEvent.MOUSE_EXITED, 
					evt.getWhen(), evt.getModifiers(), 
					evt.getX(), evt.getY(), evt.getClickCount(), 
					evt.isPopupTrigger());
			// The synthetic event is built with this view as source, and the source is then set to
			// the incoming event's source.
			exitEvt.setSource(evt.getSource());
			hoverTarget.setHovered(false);
			notifyParent(hoverTarget, exitEvt);
			hoverTarget.dispatchMouse(exitEvt);
			hoverTarget = null;
			changed = true;
		}
		if (hoverTarget == null && target != null)
		{
			MouseEvent enterEvt = new MouseEvent(this, MouseEvent.MOUSE_ENTERED, 
					evt.getWhen(), evt.getModifiers(), 
					evt.getX(), evt.getY(), evt.getClickCount(), 
					evt.isPopupTrigger());
			enterEvt.setSource(evt.getSource());
			notifyParent(target, enterEvt);
			target.dispatchMouse(enterEvt);
			hoverTarget = target;
			changed = true;
		}
		if (target != null && forward)
		{
			// The hovered flag is set only for drag events, so a plain move forwards the event and
			// clears the flag.
			target.setHovered(evt.getID() == MouseEvent.MOUSE_DRAGGED);
			target.dispatchMouse(evt);
		}
		if (changed)
			repaint();
	}
	
	private final void notifyParent(SceneElement element, MouseEvent evt)
	{
		SceneElement parent = element.getParent();
		if (parent != null)
		{
			if (evt.getID() == MouseEvent.MOUSE_ENTERED)
			{
				// On enter, a parent not yet in a scene is installed, its animations are settled,
				// and one chain link is added; exit adds a different link.
				if (parent.getScene() == null)
					installElement(parent);
				parent.settleAll();
				parent.addChainLink(new AnchorConstraints(100, -1, false));
				
			}
			else if (evt.getID() == MouseEvent.MOUSE_EXITED)
				parent.addChainLink(new AnchorConstraints(100, 0, false));
		}
	}
		
	public Vector hitTest(int x, int y)
	{
		return hitTest(x, y, null);
	}
	
	/**
	 * Returns all hit elements, frontmost first.
	**/
	public Vector hitTest(int x, int y, ItemFilter filter)
	{
		// Elements are collected in back-to-front iteration order under the lock, and the reverse
		// puts the frontmost first.
		Vector hits = new Vector();
		synchronized (lock)
		{
			for (ElementIterator it = elementIterator(); it.hasNext();)
			{
				SceneElement element = it.next();
				if ((filter == null || filter.accept(element)) && 
					element.hitTest(x, y))
				{
					hits.add(element);
				}
			}
		}
		// reverse order so that frontmost elements come first
		Collections.reverse(hits);
    return hits;
	}
	
	public Vector hitTestSorted(int x, int y, ItemFilter filter)
	{
		Vector sorted = hitTest(x, y, filter);
		// Lists with fewer than two hits are returned in hitTest order without sorting.
		if (sorted.size() > 1)
		Collections.sort(sorted, new DistanceComparator(x, y));
		return sorted;
	}

	public boolean hasHit(int x, int y)
	{
		synchronized (lock)
		{
			// Stops at the first element hit and applies no filter.
			for (ElementIterator it = elementIterator(); it.hasNext();)
			{
				SceneElement element = it.next();
				if (element.hitTest(x, y))
					return true;
			}
		}
    return false;
	}
	
	public static class WheelListenerFilter implements ItemFilter
	{
		public boolean accept(Object obj)
		{
			// Accepts only elements whose listener also handles the mouse wheel.
			if (obj instanceof SceneElement)
				return ((SceneElement) obj).getListener() instanceof MouseWheelListener;
			return false;
		}
	}
	
	public static class HasPaintFilter implements ItemFilter
	{
		public boolean accept(Object obj)
		{
			if (obj instanceof SceneElement)
				return ((SceneElement) obj).hasData();
			return false;
		}
	}
	
	public Vector allElements(ItemFilter filter)
	{
		// Unlike the hit tests, the result keeps back-to-front order.
		Vector matches = new Vector();
		synchronized (lock)
		{
			for (ElementIterator it = elementIterator(); it.hasNext();)
			{
				SceneElement element = it.next();
				if ((filter == null || filter.accept(element)))
					matches.add(element);
			}
		}
    return matches;
	}
	
	public Vector elementsByGroup(String groupName)
	{
		Vector matches = new Vector();
		synchronized (lock)
		{
			for (ElementIterator it = elementIterator(); it.hasNext();)
			{
				SceneElement element = it.next();
				// A null groupName matches elements with no link name.
				if (groupName == null && element.getLinkName() == null)
					matches.add(element);
				else if (groupName != null && groupName.equals(element.getLinkName()))
					matches.add(element);
			}
		}
		// reverse order so that frontmost elements come first
		Collections.reverse(matches);
    return matches;
	}
	
	public Vector elementsByGroup(String groupName, boolean includeCircles)
	{
		Vector sprites;
		synchronized (lock)
		{
			// The lock is reentrant, so the nested call holds it too. Circles are appended to the
			// front-first list, and the final reverse puts them first while the list elements
			// return to back-to-front order.
			sprites = elementsByGroup(groupName);
			if (includeCircles)
			{
				for (Iterator it = elementsByName.values().iterator(); it.hasNext();)
				{
					SceneElement element = (SceneElement) it.next();
					if (element instanceof HighlightCircle)
						if (groupName == null && element.getLinkName() == null)
							sprites.add(element);
						else if (groupName != null && groupName.equals(element.getLinkName()))
							sprites.add(element);
				}
			}
		}
		Collections.reverse(sprites);
    return sprites;
	}
	
	public Vector elementsWithUserData(int x, int y)
	{
		Vector hits = new Vector();
		synchronized (lock)
		{
			for (ElementIterator it = elementIterator(); it.hasNext();)
			{
				SceneElement element = it.next();
				// Only elements with non-null user data are tested.
				if (element.getUserData() != null && element.hitTest(x, y))
					hits.add(element);
			}
		}
		// reverse order so that frontmost elements come first
		Collections.reverse(hits);
    return hits;
	}
	
	public Vector hitTestSorted(int x, int y)
	{
		return hitTestSorted(x, y, null);
	}
	
	public Vector hitTestByUserData(int x, int y, Object key)
	{
		Vector sorted = hitTest(x, y, new UserDataFilter(key));
		if (sorted.size() > 1)
			Collections.sort(sorted, new DistanceComparator(x, y));
		return sorted;
	}
	
	private final void rememberMouse(MouseEvent evt)
	{
		mouseX = evt.getX();
		mouseY = evt.getY();
	}
	
	/**
	 * Marks the mouse position as unknown.
	 */
	private final void clearMouse()
	{
		// Integer.MIN_VALUE tells renderFrame that there is no position to refresh hover at.
		mouseX = Integer.MIN_VALUE;
		mouseY = Integer.MIN_VALUE;
		repaint();
	}

	public TextInput addTextInput(int value, String labelName, String text,
		int ptSize, int width, int height, Keyframe position, boolean fromClick)
	{
		return addTextInput(value, labelName, text, ptSize, width, height, position, fromClick, false, false);
	}
	
	public TextInput addTextInput(int value, String labelName, String text,
			int ptSize, int width, int height, Keyframe position, boolean fromClick, 
			boolean bold, boolean italic)
	{
		return addTextInput(value, labelName, text, ptSize, width, height, position, fromClick, bold, italic, false);
	}
	
	public TextInput addTextInput(int value, String labelName, String text,
			int ptSize, int width, int height, Keyframe position, boolean fromClick, 
			boolean bold, boolean italic, boolean fixed)
	{
		// The fixed flag chooses the text input type; the component is wrapped in a ComponentItem
		// of the given size, positioned by the keyframe and shown with a text cursor.
		Component textArea = fixed ? new FixedTextInput(text, this) : new PlainTextInput(text, this);
		((TextInput) textArea).setText(text);
		((TextInput) textArea).setFont(ChatArea.createFont(bold, italic, ptSize));
		ComponentItem item = new ComponentItem(
			value, this, labelName, width, height, textArea);
		item.addChainLink(position);
		item.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		installElement(item);
		// don't steal focus from another element unless requested
		if (focusedElement == null || fromClick)
			focusElement(item, true);
		return (TextInput) textArea;
	}
	
	public void clearFocus()
	{
		if (focusedElement != null)
		{
			focusedElement.onDeactivated();
			focusedElement = null;
		}
	}
	
	public void focusElement(SceneElement element, boolean requestFocus)
	{
		// Elements that cannot take focus, and the element that already has it, leave the focus as
		// it is. The old element is deactivated before the new one is activated.
		if (element.canFocus() && element != focusedElement)
		{
			if (focusedElement != null)
				focusedElement.onDeactivated();
			focusedElement = element;
			element.onActivated();
			Component component = element.getComponent();
			// A synthetic FOCUS_GAINED is sent to the element's component through the focus
			// manager, not by moving real focus to it.
			if (component != null)
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
						new FocusEvent(component, FocusEvent.FOCUS_GAINED));
		}
		// The view itself asks for keyboard focus even when the focused element did not change.
		if (requestFocus)
			requestFocus();
	}
	
	public boolean isElementFocusable(SceneElement element)
	{
		// Parsed as (interactive && nothing focused) || element is focused. The focused element
		// stays focusable even when interaction is off.
		return interactive && focusedElement == null || focusedElement == element;
	}
	
	public void setInteractive(boolean b)
	{
		interactive = b;
	}
	
	/**
	 * Gets the element with the current focus.
	 * @return null if there is none
	**/
	public SceneElement getFocusedElement()
	{
		return focusedElement;
	}
	
	/**
	 * Gets the component of the focused element.
	 * @return null if there is no focused element
	**/
	public Component getFocusedComponent()
	{
		return (focusedElement != null) ? focusedElement.getComponent() : null;
	}
	
	public void collect(Set set)
	{
		// Gathers the background cell and whatever each element that implements SetCollector adds;
		// no lock is taken.
		SceneElement.collectOne(set, this.getBackgroundCell());
		for (ElementIterator it = elementIterator(); it.hasNext();)
		{
			SceneElement element = it.next();
			if (element != null && element instanceof SetCollector)
				((SetCollector) element).collect(set);
		}
	}

  public void playAudio(AudioClip audioclip, long delay, String cancelTag)
  {
    // ms -> ns
    soundQueue.add(new TimedAudioClip(audioclip, nanoTime() + delay * 1000000L, cancelTag));
  }
  
	public void playAudio(AudioClip audioclip, long delay, String cancelTag, 
		AudioGate gate)
	{
		// A null gate falls back to an ungated clip.
		if (gate == null)
			playAudio(audioclip, delay, cancelTag);
		else
			// ms -> ns
			soundQueue.add(new GatedAudioClip(audioclip, 
					nanoTime() + delay * 1000000L, cancelTag, gate));
	}
	
  public void stopAudio(String cancelTag)
  {
    soundQueue.stop(cancelTag);
  }
  
  public void stopAllAudio()
  {
    soundQueue.clear();
  }
  
  public SoundQueue getSoundQueue()
  {
  	return soundQueue;
  }
  
	@Override
	public void repaint()
  {
		if (AppletHost.diagnostics)
		{
			// count repaint requests by caller
			if (repaintCounts == null)
				repaintCounts = new ConcurrentHashMap(4, 0.75f, 2);
			String trace = TextUtils.traceToText(new Exception());
			Integer value = (Integer) repaintCounts.get(trace);
			Integer count = (value == null) ? 1 : value.intValue() + 1;
			repaintCounts.put(trace, count);
		}
		else
			repaintCounts = null;
		// A cursor target repaints instead of this view; without a scheduler the request goes
		// directly to super.repaint through refresh.
		if (cursorTarget != null)
			cursorTarget.repaint();
		else if (repaintScheduler == null)
			refresh();
		else
			repaintScheduler.schedule();
	}
	
	/**
	 * Hard sets the minimum, maximum, preferred and current size.
	 * @param w dimension in pixels
	 * @param h dimension in pixels
	 */
	public void setFixedSize(int w, int h)
	{
		// All four sizes are set so that layout managers cannot resize the view.
		this.setMinimumSize(new Dimension(w, h));
		this.setMaximumSize(new Dimension(w, h));
		this.setPreferredSize(new Dimension(w, h));
		this.setSize(new Dimension(w, h));
	}

	public void setAutoScale(boolean flag)
	{
		autoScale = flag;
	}

	public void setScaleToFit(boolean flag)
	{
		// Sets scaleToParent; see the field.
		scaleToParent = flag;
	}

	public Keyframe getBaseKeyframe()
	{
		return baseKeyframe;
	}
	
	public AppContext getAppContext()
	{
		return appContext;
	}
	
	/**
	 * Sets the frame time the elements see (getFrameTime) until the next paint starts.
	**/
	public void setTime(long time)
	{
		paintStartNanos = time;
	}

	/**
	 * Returns the start time of the current paint, or the current time outside of painting.
	**/
	public long getFrameTime()
	{
		// A zero start, outside painting, means live time, so setTime(0) also restores it.
		long start = this.paintStartNanos;
		return start != 0L ? start : nanoTime();
	}
	
	public void layoutElements(List list, int x, int y, int direction, int gap)
	{
		layoutElements(list, x, y, direction, gap, 0, false);
	}
	
	public void layoutElements(List list, int x, int y, int direction, int gap, int duration, boolean ignoreSize)
	{
		layoutElements(list, x, y, direction, gap, duration, ignoreSize, null, false);
	}
	
	public void layoutElements(List list, int x, int y, int direction, int gap, int duration, boolean ignoreSize, 
			Keyframe.Easing easing)
	{
		layoutElements(list, x, y, direction, gap, duration, ignoreSize, easing, false);
	}
	
	/**
	 * Lines up the elements from the given position.
	 * Direction 0 goes right, 1 left, 2 up and 3 down.
	**/
	public void layoutElements(List list, int x, int y, int direction, int gap, int duration, boolean ignoreSize, 
			Keyframe.Easing easing, boolean anchored)
	{
		int dx = 0;
		int dy = 0;
		SceneElement previous = null;
		for (int i = 0; i < list.size(); i++)
		{
			SceneElement element = (SceneElement) list.get(i);
			// Offsets step from center to center: half the previous size, plus gap, plus half this
			// size. Rightward with widths 40 and 30 and gap 10 gives 20+10+15 = 45; odd sizes
			// split with ceil on one side and floor on the other.
			if (direction == 0)
				dx = (int) (dx + (previous != null
						? (ignoreSize ? 0.0 : Math.ceil(previous.getWidth() / 2.0)) + gap 
							+ (ignoreSize ? 0.0 : Math.floor(element.getWidth() / 2.0)) : 0.0));
			else if (direction == 1)
				dx = (int) (dx - (previous != null
						? (ignoreSize ? 0.0 : Math.floor(previous.getWidth() / 2.0)) + gap 
							+ (ignoreSize ? 0.0 : Math.ceil(element.getWidth() / 2.0)) : 0.0));
			else if (direction == 2)
				dy = (int) (dy - (previous != null
						? (ignoreSize ? 0.0 : Math.floor(previous.getHeight() / 2.0)) + gap 
							+ (ignoreSize ? 0.0 : Math.ceil(element.getHeight() / 2.0)) : 0.0));
			else if (direction == 3)
				dy = (int) (dy + (previous != null
						? (ignoreSize ? 0.0 : Math.ceil(previous.getHeight() / 2.0)) + gap 
							+ (ignoreSize ? 0.0 : Math.floor(element.getHeight() / 2.0)) : 0.0));
			Keyframe keyframe;
			// The first element lands at x,y. A direction outside 0 to 3 leaves every offset 0 and
			// stacks all elements there.
			if (anchored)
				keyframe = new AnchorConstraints(duration, x + dx, y + dy);
			else
				keyframe = new Keyframe(duration, x + dx, y + dy, 1.0F, 0.0F, -1, false);
			keyframe.setEasing(easing);
			// Settling first means the new keyframe is added to a chain that has already settled.
			element.settleAll();
			element.addChainLink(keyframe);
			previous = element;
		}
	}
	
	/**
	 * Wraps each component in an element placed at the component's bounds.
	**/
	public void addComponents(Component[] components)
	{
		for (int i = 0; i < components.length; i++)
		{
			Component component = components[i];
			component.setVisible(true);
			Rectangle bounds = component.getBounds();
			// The name comes from the component's identity hash, which removeComponents rebuilds
			// to find the element again.
			String name = StringTable.get(8247) + System.identityHashCode(components[i]);
			SceneElement element;
			if (component instanceof ChatArea)
			{
				element = new EditorComponent(defaultValue, getAppContext(), this, name, 
						bounds.width, bounds.height, (ChatArea) component);
				((EditorComponent) element).prepare();
			}
			else
			{
				element = new ComponentItem(defaultValue, this, name, bounds.width, bounds.height, component);
				// The component moves to 0,0 inside its element. The element is placed at the
				// center of the old bounds, so (10,20,100,40) puts it at 60,40.
				Rectangle rectangle = new Rectangle(bounds);
				rectangle.x = 0;
				rectangle.y = 0;
				component.setBounds(rectangle);
			}
			element.addChainLink(new Keyframe(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2));
			installElement(element);
		}
	}
	
	public Dimension getViewSize()
	{
		return new Dimension(designWidth, designHeight);
	}
	
	public Container getContainer()
	{
		return this;
	}
	
	public Dialog getDialog()
	{
		return dialog;
	}
	
	public void removeComponents(Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			removeNamed(StringTable.get(8247) + System.identityHashCode(components[i]));
		repaint();
	}
	
	public void setCustomCursor(Cursor cursor)
	{
		customCursor = cursor;
	}
	
	public void refresh()
	{
		// Calls the inherited repaint directly, without the scheduler, the diagnostics or
		// cursorTarget.
		super.repaint();
	}
	
	/**
	 * Resets the overlay elements before the next frame.
	**/
	public void requestOverlayReset()
	{
		synchronized (lock)
		{
			// Set under the lock so that it does not change in the middle of a frame.
			needsOverlayReset = true;
		}
		repaint();
	}
	
	/**
	 * Waits until a frame has been painted or the timeout has passed.
	**/
	public void waitForPaint(long timeout)
	{
		synchronized (paintLock)
		{
			try
			{
				// Returns when any frame finishes or the timeout passes, whichever comes first; a
				// timeout of 0 waits for a frame with no limit. An interrupt ends the wait and
				// clears the interrupt status.
				paintLock.wait(timeout);
			}
			catch (InterruptedException e)
			{}
		}
	}
	
	@Override
	protected void processMouseEvent(MouseEvent evt)
	{
		// Maps component pixels to design pixels with integer division: design width 800, view
		// width 1600 and x 300 give 150.
		if (scaleToParent)
			super.processMouseEvent(toEvent(evt, evt.getX() * designWidth / getWidth(), 
					evt.getY() * designHeight / getHeight()));
		else
			super.processMouseEvent(evt);
	}
	
	@Override
	protected void processMouseMotionEvent(MouseEvent evt)
	{
		if (scaleToParent)
			super.processMouseMotionEvent(toEvent(evt, evt.getX() * designWidth / getWidth(), 
					evt.getY() * designHeight / getHeight()));
		else
			super.processMouseMotionEvent(evt);
	}
	
	@Override
	protected void processMouseWheelEvent(MouseWheelEvent evt)
	{
		if (scaleToParent)
			super.processMouseWheelEvent(toWheelEvent(evt, evt.getX() * designWidth / getWidth(), 
					evt.getY() * designHeight / getHeight()));
		else
			super.processMouseWheelEvent(evt);
	}
	
	/**
	 * Copies the event with new coordinates.
	**/
	private final MouseEvent toEvent(MouseEvent evt, int x, int y)
	{
		try
		{
			// The copy is built with this view as source, and the source is then set to the
			// original's. If building with screen coordinates throws, a copy without them is
			// built.
			MouseEvent copy = new MouseEvent(this, evt.getID(), evt.getWhen(), evt.getModifiers(), x, y, 
					evt.getXOnScreen(), evt.getYOnScreen(), evt.getClickCount(), evt.isPopupTrigger(), 
					evt.getButton());
			copy.setSource(evt.getSource());
			return copy;
		}
		catch (Throwable e)
		{
			MouseEvent copy = new MouseEvent(this, evt.getID(), evt.getWhen(), evt.getModifiers(), x, y, 
					evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
			copy.setSource(evt.getSource());
			return copy;
		}
	}
	
	private final MouseWheelEvent toWheelEvent(MouseWheelEvent evt, int x, int y)
	{
		try
		{
			// The wheel copy keeps the original source by passing it to the constructor.
			return new MouseWheelEvent((Component) evt.getSource(), evt.getID(), evt.getWhen(), 
					evt.getModifiers(), x, y, evt.getXOnScreen(), evt.getYOnScreen(), evt.getClickCount(), 
					evt.isPopupTrigger(), evt.getScrollType(), evt.getScrollAmount(), evt.getWheelRotation());
		}
		catch (Throwable e)
		{
			return new MouseWheelEvent((Component) evt.getSource(), evt.getID(), evt.getWhen(), 
					evt.getModifiers(), x, y, evt.getClickCount(), evt.isPopupTrigger(), evt.getScrollType(), 
					evt.getScrollAmount(), evt.getWheelRotation());
		}
	}
	
	public void setSmoothing(boolean b)
	{
		smoothing = b;
	}
	
	/**
	 * Returns the text without markers and moves the selection to match.
	**/
	@Override
	public String getText()
	{
		if (isRawTextMode())
			return super.getText();
		String text = super.getText();
		int pos = getCaretPosition();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		boolean backwards = pos == start;
		boolean changed = false;
		int length = text.length();
		// The selection is first clamped to the text length, and an inverted or empty selection
		// collapses to its end.
		if (end > length)
		{
			end = length;
			changed = true;
		}
		if (start >= end)
		{
			start = end;
			changed = true;
		}
		// Each pattern match in the text before start or end moves that position back by one, so
		// the positions index into the stripped text.
		Pattern pattern = Pattern.compile(StringTable.get(8240));
		if (start > 0)
		{
			Matcher matcher = pattern.matcher(text.substring(0, start));
			int index = 0;
			while (matcher.find(index))
			{
				start--;
				index = matcher.end();
				changed = true;
			}
		}
		if (end > 0)
		{
			Matcher matcher = pattern.matcher(text.substring(0, end));
			int index = 0;
			while (matcher.find(index))
			{
				end--;
				index = matcher.end();
				changed = true;
			}
		}
		if (changed)
		{
			// When the caret was at the selection start, it is set at the end and moved to the
			// start so it stays at the start; otherwise select() puts it at the end.
			if (backwards)
			{
				setCaretPosition(end);
				moveCaretPosition(start);
			}
			else
				select(start, end);
		}
		// Calling getText can change the selection as a side effect.
		return stripMarkers(text);
	}
	
	/**
	 * Strips markers unless the focused element takes raw text.
	**/
	@Override
	public void setText(String s)
	{
		// Outside raw text mode, markers never reach the document.
		if (!isRawTextMode())
			s = stripMarkers(s);
		super.setText(s);
	}
	
	public String stripMarkers(String s)
	{
		if (s == null)
			return null;
		// Uses the same pattern as getText, and a null string passes through as null.
		return s.replaceAll(StringTable.get(8240), "");
	}
	
	private final boolean isRawTextMode()
	{
		// Raw mode depends on the focused element: a RawTextPanel, or a ComponentItem wrapping a
		// RawTextComponent.
		return (focusedElement instanceof RawTextPanel) || 
			(focusedElement instanceof ComponentItem 
				&& ((ComponentItem) focusedElement).getComponent() instanceof RawTextComponent);
	}
	
	public boolean isDebugMode()
	{
		return debugMode;
	}
	
	public void setDebugMode(boolean b)
	{
		debugMode = b;
	}
	
	/**
	 * The side menu's hidden toggle flips it; isSticky answers it as last set.
	**/
	public void setSticky(boolean b)
	{
		sticky = b;
	}
	
	public boolean isSticky()
	{
		return sticky;
	}
	
	/**
	 * Moves the elements of the same group that lie below the given element by delta.
	**/
	public void shiftGroup(SceneElement element, int delta, boolean below, 
		boolean all)
	{
		int midY = element.getTopLink().y;
		// With below, the threshold is the element's top edge minus 2; otherwise it is the bottom
		// edge. For midY 100 and height 40, below gives 78, so the element itself, whose top is
		// 80, also moves.
		int thresholdY = below ? midY - element.getHeight() / 2 - 2 : 
			midY + element.getHeight() / 2;
		List elements = elementsByGroup(element.getLinkName());
		for (int i = 0; i < elements.size(); i++)
		{
			SceneElement check = (SceneElement) elements.get(i);
			Keyframe link = check.getTopLink();
			// measured from the top edge
			if (link.y - check.getHeight() / 2 > thresholdY)
				check.addChainLink(new AnchorConstraints(Integer.MAX_VALUE, link.y + delta));
		}
		// With all, the element itself is anchored half the distance away, at midY + delta/2.
		if (all)
			element.addChainLink(new AnchorConstraints(Integer.MAX_VALUE, midY + delta / 2));
	}
	
	public void setForceBuffered(boolean b)
	{
		forceBuffered = b;
	}
	
	public boolean isBuffered()
	{
		return forceBuffered || scaleToParent;
	}
	
	public ItemFilter getDefaultFilter()
	{
		return defaultFilter;
	}
	
	public void setActiveFilter(ItemFilter filter)
	{
		activeFilter = filter;
	}
	
	public void setSingleHit(boolean b)
	{
		singleHit = b;
	}
	
	/**
	 * Checks whether the given component belongs to the focused element.
	**/
	public boolean isFocusedComponent(Component c)
	{
		// For an EditorComponent the comparison is made with its editor.
		if (focusedElement instanceof ComponentItem)
			return ((ComponentItem) focusedElement).getComponent() == c;
		else if (focusedElement instanceof EditorComponent)
      return ((EditorComponent) focusedElement).getEditor() == c;
    else
    	return false;
	}
		
	public Component getComponent()
	{
		return cursorTarget != null ? cursorTarget : this;
	}
	
	public void setCursorTarget(Component component)
	{
		cursorTarget = component;
	}
	
	public Point findElementPoint(Component c)
	{
		List list = allElements(new ComponentFilter(c));
		// Returns the head position of the first element, in back-to-front order, that wraps the
		// component; null if none does.
		if (list.isEmpty())
			return null;
		SceneElement element = (SceneElement) list.get(0);
		Keyframe head = element.getHead();
		return new Point(head.x, head.y);
	}
	
	public void setBackgroundImage(String imageName)
	{
		// The name is joined to a fixed prefix and loaded through the app context; null removes
		// the image.
		backgroundImage = (imageName == null) ? null : 
			appContext.loadImage(StringTable.get(833) + imageName);
	}
	
	/**
	 * @see #setBackgroundImage(String)
	 */
	public Cell getBackgroundCell()
	{
		return backgroundImage;
	}
	
	public void setPadding(int p)
	{
		padding = p;
	}
	
	public int getPadding()
	{
		return padding;
	}
	
	private final void notifyAdded(SceneElement added)
	{
		// Null entries in the listener list are skipped.
		for (ElementListener listener : (ElementListener[]) elementListeners.toArray(
			new ElementListener[0]))
    {
    	if (listener != null)
    		listener.elementAdded(added);
    }
	}
	
	private final void notifyRemoved(SceneElement removed)
	{
		for (ElementListener listener : (ElementListener[]) elementListeners.toArray(
			new ElementListener[0]))
    {
    	if (listener != null)
    		listener.elementRemoved(removed);
    }
	}
	
	public void addElementListener(ElementListener listener)
	{
		elementListeners.add(listener);
	}
	
	public void addPaintLayer(PaintLayer layer)
	{
		paintLayers.add(layer);
	}
	
	public int getDragSlop()
	{
		return dragSlop;
	}
	
	public void setDragSlop(int slop)
	{
		this.dragSlop = slop;
	}
	
	public boolean accept(AWTEvent e)
	{
		if (e instanceof MouseEvent)
		{
			MouseEvent me = toViewEvent((MouseEvent) e);
			// Accepts a mouse event when it lands on any element, or while a press is in progress
			// so a drag can leave the elements; other event types are refused.
			return hasHit(me.getX(), me.getY()) || mouseDown;
		}
		return false;
	}
	
	public void setDragThreshold(int i)
	{
		dragThreshold = i;
	}
	
 	public boolean isMouseInside()
 	{
 		return mouseInside;
 	}
	
	public void shutdown()
	{
		// Clears both lists, which removes their labels from the map; circles that live only in
		// the map stay registered.
		this.clearBaseLists();
		removeKeyListener(altF4Handler);
		altF4Handler = null;
		paintLayers.clear();
		elementListeners.clear();
		actionListeners.clear();
		hitList.clear();
		cursorTarget = null;
	}
	
	public boolean isDragged()
	{
		return dragged;
	}

	public static class ComponentFilter implements ItemFilter
	{
		Component component;

		/**
		 * Private constructor; findElementPoint uses this filter.
		 */
		private ComponentFilter(Component component)
		{
			this.component = component;
		}
		
		public boolean accept(Object obj)
		{
			if (obj instanceof ComponentItem)
				return ((ComponentItem) obj).getComponent() == component;
			else if (obj instanceof EditorComponent)
				return ((EditorComponent) obj).getEditor() == component;
			return false;
		}
	}
	
	/**
	 * Fixed-size array of elements kept sorted; the slot after the last element stays null.
	 */
	class ElementList
	{
		private SceneElement[] items;
		private int count;

		public ElementList(int capacity)
		{
			items = new SceneElement[capacity];
		}
		
		public void clear()
		{
			// count is reset first, then each label is removed from the map and each element
			// detached.
			int c = count;
			count = 0;
			for (int i = 0; i < c; i++)
			{
				SceneElement element = items[i];
				String name = element.getLabel();
				if (name != null)
					elementsByName.remove(name);
				items[i] = null;
				detach(element);
			}
		}
		
		/**
		* @param name the link name whose elements are removed
		*/
		final void removeLinkedTo(String name)
		{
			for (int i = 0; i < count; i++)
			{
				String linkName = items[i].getLinkName();
				if (linkName != null && linkName.equals(name))
				{
					removeAt(i);
					// removeAt shifts later elements left, so the same index is checked again.
					i--;
				}
			}
		}
	
		final boolean remove(SceneElement element)
		{
			// Matches by identity, and only the first occurrence is removed.
			for (int i = 0; i < count; i++)
			{
				if (items[i] == element)
				{
					removeAt(i);
					return true;
				}
			}
			return false;
		}
		
		private final void removeAt(int i)
		{
			SceneElement element = items[i];
			if (element.getLabel() != null)
				elementsByName.remove(element.getLabel());
			// The tail moves left by one and the freed last slot is set to null, which keeps the
			// null sentinel.
			if (i < count - 1)
				System.arraycopy(items, i + 1, items, i, count - 1 - i);
			items[count - 1] = null;
			count--;
			// Only sticky elements are detached; others keep their scene, focus and hover state.
			if (element.isSticky())
				detach(element);
		}
		
		private final void detach(SceneElement element)
		{
			if (element == focusedElement)
			{
				element.onDeactivated();
				focusedElement = null;
			}
			if (hoverTarget == element)
				hoverTarget = null;
			element.clearBindings();
			element.setScene(null);
		}
		
		public void add(SceneElement element, boolean flush)
		{
			// Fails when one slot is left, keeping the sentinel. It also fails when the link
			// target is not registered, so a target must be registered before anything links to
			// it.
			if (isFull())
				throw new RuntimeException(StringTable.get(10768) + count);
			else if (element.getLinkName() != null && 
				!elementsByName.containsKey(element.getLinkName()))
			{
				throw new RuntimeException(StringTable.get(10788) + 
						element.getLinkName() + 
						StringTable.get(10806) + element.getLabel() + StringTable.get(6533));
			}
			element.setScene(SceneView.this);
			// Without flush the list stays unsorted until flush() runs, and the iterator merge
			// expects sorted lists.
			items[count++] = element;
			if (flush)
				flush();
			// Registering the label replaces any earlier element with the same label in the map.
			if (element.getLabel() != null)
				elementsByName.put(element.getLabel(), element);
		}
		
		private final void flush()
		{
			// Sorts only the occupied range by the elements' natural ordering, so each element
			// must be Comparable.
			Arrays.sort(items, 0, count);
		}
		
		public boolean isFull()
		{
			return count == items.length - 1;
		}
	}
	
	/**
	 * Iterates over the base and overlay elements in z-order.
	**/
	protected class ElementIterator
	{
		protected final SceneElement[] baseItems;
		protected final SceneElement[] overlayItems;
		protected SceneElement nextBase;
		protected SceneElement nextOverlay;
		protected SceneElement last;
		protected int baseIndex;
		protected int overlayIndex;

		public ElementIterator(ElementList base, 
				ElementList overlay)
		{
			baseItems = base.items;
			overlayItems = overlay.items;
			// Reads index 0 of each list; for an empty list that is the null sentinel, and hasNext
			// is false at once.
			nextBase = baseItems[baseIndex];
			nextOverlay = overlayItems[overlayIndex];
		}
		
		public void remove()
		{
			if (last != null)
			{
				// After a removal the array has shifted left, and the prefetched next element now
				// sits one slot lower, so the index steps back to stay in line with it.
				if (removeFromLists(last))
					stepBack(last.isLocked());
				last = null;
			}
		}

		private final void stepBack(boolean overlay)
		{
			if (overlay)	overlayIndex--;
			else					baseIndex--;
		}
		
		public boolean hasNext()
		{
			return nextBase != null || nextOverlay != null;
		}
		
		public SceneElement next()
		{
			if (nextOverlay == null)
				return nextFromBase();
			if (nextBase == null)
				return nextFromOverlay();
			// This merges the two lists by getCurrentValue, and a tie goes to the base list. The
			// merge gives a single back-to-front order only if each list is already sorted in
			// ascending value.
			// flush() sorts by the elements' natural ordering.
			return nextBase.getCurrentValue() <= nextOverlay.getCurrentValue() ? nextFromBase() : nextFromOverlay();
		}
		
		protected SceneElement nextFromBase()
		{
			SceneElement old = nextBase;
			// Prefetches the following slot, and the null sentinel ends the list.
			if (old != null)	nextBase = baseItems[++baseIndex];
			last = old;
			return old;
		}
		
		protected SceneElement nextFromOverlay()
		{
			SceneElement old = nextOverlay;
			if (old != null)	nextOverlay = overlayItems[++overlayIndex];
			last = old;
			return old;
		}
	}
	
	/**
	 * Tracks the paint generation in which each image was last used.
	**/
	class ImageTracker implements ImageObserver, ImageReadyListener 
	{
		private final List observers = new ArrayList();
		/**
		 * Weak maps from image to the generation in which it was last tracked. images answers
		 * imageUpdate, and nextImages takes part in the swap each frame.
		 */
		private volatile Map images = Collections.synchronizedMap(
			new WeakHashMap());
		private volatile Map nextImages = Collections.synchronizedMap(
				new WeakHashMap());
		private Integer generation = new Integer(1);
		private Integer nextGeneration = new Integer(2);
		
		public void track(Image img)
		{
			if (img != null)
			{
				// Both maps get the upcoming generation, so an image tracked during a frame counts
				// as recent after the swap.
				nextImages.put(img, nextGeneration);
				images.put(img, nextGeneration);
			}
		}
		
		public void track(Cell cell)
		{
			if (cell != null)
				track(cell.getDisplayImage());
		}
		
		public void swap()
		{
			// Generation 1 with next 2 becomes 2 with next 3; the old map is reused as nextImages
			// without being cleared, since prune does nothing.
			Map old = images;
			images = nextImages;
			prune(old);
			nextImages = old;
			generation = nextGeneration;
			nextGeneration = new Integer(generation.intValue() + 1);
		}
		
		private final void prune(Map old)
		{
		}
		
		public boolean imageUpdate(Image img, int infoflags, 
			int x, int y, int width, int height)
		{
			// An error or abort stops updates for that image. Any other update asks for a frame
			// and is forwarded to the added observers.
			if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
				return false;
			repaint();
			try
			{
				for (int i = 0; i < observers.size(); i++)
				{
					((ImageObserver) observers.get(i)).imageUpdate(img, infoflags, 
							x, y, width, height);
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			// keep receiving updates only for images used recently
			Integer value = (Integer) images.get(img);
			return (value != null && 
				value.intValue() >= generation.intValue() - 2);
		}
		
		public void addObserver(ImageObserver o)
		{
			observers.add(o);
		}
		
		public ImageObserver onImageReady(Cell cell)
		{
			// Tracks the cell's image and returns the tracker as its observer.
			track(cell.getDisplayImage());
			return this;
		}
	}
	
	private static class UserDataFilter implements ItemFilter
	{
		private final Object key;

		public UserDataFilter(Object key)
		{
			this.key = key;
		}
		public boolean accept(Object obj)
		{
			if (obj instanceof SceneElement)
			{
				Object userData = ((SceneElement) obj).getUserData();
				// A null key matches elements whose user data is null; otherwise identity or
				// equals decides.
				return userData == key || (key != null && key.equals(userData));
			}
			return false;
		}
	}
}
