package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A clickable label drawn at the right edge of the window that runs options.command when clicked.
 */
public class LabelButton extends TimedOverlay implements EventFilter {
	public static class LabelOptions {
		boolean visible = false;
		boolean highlighted = false;
		boolean showIcons = true;
		String text = "";
		String command = StringTable.get(105184);
		int height = 25;
		int width = 75;
	}
	
	public final LabelOptions options;
	
	NinePatchBorder normalIcon;
	NinePatchBorder hoverIcon;
	boolean hovered = false;
	int width = 0;
	int height = 0;
	private final AppContext context;
	private final ChatArea view;
	long expiry = Long.MAX_VALUE;
	private final Rectangle bounds = new Rectangle();
	
	public LabelButton(AppContext context, Hashtable params, LabelOptions options, ChatArea view) {
		super(context, params, 5050);
		this.context = context;
		this.view = view;
		// A null options argument is replaced by defaults. A passed-in options object is shared,
		// and its text is overwritten here.
		this.options = options == null ? new LabelOptions() : options;
		// params must contain this key, or toString() fails.
		this.options.text = params.get(StringTable.get(105264)).toString();
		normalIcon = NinePatchBorder.fetch(StringTable.get(105278), 511, StringTable.get(685));
		hoverIcon = NinePatchBorder.fetch(StringTable.get(105296), 511, StringTable.get(685));
		setInteractive(true);
		setFramed(true);
	}
	
	/**
	 * paint the label
	 * 
	 * @param graphics the graphics object
	 * @param left not read; reused for the label's x position
	 * @param top not read; reused for the label's y position
	 * @param areaWidth the total width of the window
	 * @param areaHeight the total height of the window
	 * @param imageObserver the object to monitor image loading
	 * @return whether the display time of the label has run out
	 **/
	
	@Override
	protected boolean paintFrame(Graphics graphics, int left, int top, int areaWidth, int areaHeight, ImageObserver imageObserver) {
			// A hidden or empty label draws nothing but still reports expiry.
			if (!options.visible || options.text == null || options.text.isEmpty())
					return expiry < System.currentTimeMillis();
			
			this.width = areaWidth;
			this.height = areaHeight;
			
			final String text = options.text;
			final Color oldcolor = graphics.getColor();
			if (options.highlighted)
					graphics.setColor(Color.white);
			else
					graphics.setColor(Color.gray);
			int fontsize = 12;
			boolean bold = true;
			graphics.setFont(ChatArea.createFont(bold, false, fontsize));
			Rectangle2D stringBounds = graphics.getFontMetrics().getStringBounds(text, graphics);
			// Label width is the text width plus 20 px of padding, recomputed on every paint.
			options.width = (int)stringBounds.getWidth()+20;
			// Right-aligned: an 800 px window and a 95 px label give x = 705. It shifts a further
			// 55 or 40 px left when those parameters are set.
			left = areaWidth-options.width;
			top = areaHeight-options.height+2;
			if (view.getParameter(StringTable.get(100045))!=null)
					left-=55;
			if (view.getParameter(StringTable.get(100174))!=null || view.getParameter(StringTable.get(100179))!=null)
					left-=40;
			if (options.showIcons) {
					setFramed(false);
					String range = !ChatArea.isDefault(view.getTheme()) ? StringTable.get(105200) : StringTable.get(105217);
					Cell icon = context.createSprite(StringTable.get(105232) + range + StringTable.get(105247), null);
					graphics.drawImage(icon.getDisplayImage(), left - icon.getDisplayImage().getWidth(null), top + options.height / 2 - icon.getDisplayImage().getHeight(null) / 2, null);
					icon = context.createSprite(StringTable.get(105232) + range + StringTable.get(105255), null);
					graphics.drawImage(icon.getDisplayImage(), left - icon.getDisplayImage().getWidth(null), top + options.height / 2 - icon.getDisplayImage().getHeight(null) / 2, null);
			} else {
					setFramed(true);
			}
			(hovered?this.hoverIcon:this.normalIcon).paint(graphics, left, top, options.width, options.height, imageObserver, null);
			graphics.drawString(text, left+(options.width-(int)stringBounds.getWidth())/2, top+options.height/2+(int)stringBounds.getHeight()/2-1);
			// Hit tests use the last painted position, which is only updated when the label is
			// actually drawn.
			bounds.setBounds(left, top, options.width, options.height);
			graphics.setColor(oldcolor);
			return expiry < System.currentTimeMillis();
	}
	
	@Override
	protected void paintOverlay(Graphics graphics, int width, int height, ImageObserver imageObserver) {
			// nothing
	}
	
	/**
	 * @return the total height last passed to paintFrame
	 **/
	
	public int getPreferredHeight(){
			return height;
	}
	
	/**
	 * @return the total width last passed to paintFrame
	 **/
	
	public int getPreferredWidth(){
			return width;
	}
	
	public boolean blocksInput() {
			return false;
	}
	
	public void delayHide() {
			// paintFrame reports expiry once these 2 seconds have passed.
			expiry = System.currentTimeMillis() + 2000L;
	}
	
	public boolean accept(AWTEvent ev) {
			if (!options.visible)
					return false;
			if (ev instanceof MouseEvent)
					return isInside(ev);
			return false;
	}
	
	public void dispatchEvent(AWTEvent ev) {
			if (ev instanceof MouseEvent) {
					// hovered selects the hover icon.
					if (ev.getID()==MouseEvent.MOUSE_EXITED)
							hovered = false;
					else {
					view.controller.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if (ev.getID()==MouseEvent.MOUSE_ENTERED)
							hovered = true;
					else if (ev.getID()==MouseEvent.MOUSE_RELEASED && isInside(ev)) {
							BrowserFrame frame = ((AppletClient)context).getScene();
							((AppletClient)context).runCommand(options.command, frame);
					}
					}
			}
	}
	
	private final boolean isInside(AWTEvent ev) {
			return bounds.contains(((MouseEvent)ev).getPoint());
	}
	
	/**
	 * @return the name of this overlay
	 **/
	
	public String getTitle(){
			return StringTable.get(105175);
	}
}
