package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Side menu of column buttons. lastHeightKey == 0 means a layout pass is pending, and painting or
 * a refresh then runs it.
 */
public class MenuPanel extends BasePanel implements ImageObserver
{
	private int lastHeightKey = 0;
	/**
	 * Weak keys let images be collected while still waiting for their size.
	 */
	private Set pendingImages = Collections.newSetFromMap(new WeakHashMap());

	private int buttonStartX = 260;
	private int height;

	private final Object lock = new Object();
	
	public final ColumnController firstButton;
	public final ColumnController secondButton;
	public final ColumnController thirdButton;
	public final ColumnController fourthButton;
	
	private final SortedButtonList buttons = new SortedButtonList();
	
	private final TabManager config;
	
	public MenuPanel(final TabManager config, ViewWindow window, Container container)
	{
		super(window, config.host, container, config.settings, 3000);
		BorderedLabel.setSkinFactory(context);
		
		this.config = config;
		root.setActiveFilter(new ItemPanel.WheelItemFilter());
		root.addImageObserver(this);
		root.addActionListener(this);
		root.setFocusable(false);
		root.setOpaque(true);
		root.setPadding(getBarHeight());
		final int defaultSize = 30;
		BrowserFrame frame = (BrowserFrame) getWindow();

		firstButton = new ColumnController(StringTable.get(80020), 0, context, config, root, buttonStartX, buttonStartX, 125, defaultSize, frame, false, false, true);
		secondButton = new ColumnController(StringTable.get(80028), 1, context, config, root, buttonStartX, buttonStartX, 125, defaultSize, frame, false, false, false);
		thirdButton = new ColumnController(StringTable.get(80035), 2, context, config, root, buttonStartX, buttonStartX, 125, defaultSize, frame, false, false, false);
		fourthButton = new ColumnController(StringTable.get(80044), 3, context, config, root, buttonStartX, buttonStartX, 125, defaultSize, frame, false, false, false);

		// Only the first and third buttons start in the list. The others join through
		// setButtonActive.
		buttons.addSorted(firstButton);
		buttons.addSorted(thirdButton);

		Sprite handIcon = new Sprite(100, StringTable.get(80011), context.loadImage(StringTable.get(80053)), context.loadImage(StringTable.get(80087)), null, StringTable.get(80011));
		handIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		handIcon.addChainLink(new Keyframe(0, buttonStartX + handIcon.getWidth() / 2, handIcon.getHeight() / 2, 0));
		root.installElement(handIcon);
		String backBar = StringTable.get(79405);
		ColoredBox bar = new ColoredBox(0, backBar, null, buttonStartX, buttonStartX);
		root.installElement(bar);
		

		root.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				refreshStatus();
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				refreshStatus();
			}
		});
		
		config.log.increment(StringTable.get(80127));
	}

	private final void layoutButtons(int left, int width)
	{
		boolean resized = height != root.getHeight();

		height = root.getHeight();

		// For example, height 400 gives (400 + 260) << 8 = 168960. Layout runs again only when
		// this changes or is reset to 0.
		int key = (height + buttonStartX) << 8;

		if (lastHeightKey != key)
		{
			lastHeightKey = key;

			synchronized (lock)
			{
				// After a height change, the buttons jump to their place instead of animating.
				int animTime = resized ? 0 : 250;
				int itemCount = buttons.size();
				int active = 0;

				for (ColumnController button : (Iterable<ColumnController>) buttons)
				{
					if (button.isExpanded())
					{
						active++;
					}
				}
				
				List tokens = new ArrayList();
				int inactive = itemCount - active;

				ChatArea view = ((BrowserFrame)getWindow()).getRootPanel();
				
				if (active == 0)
				{
					// All buttons expand only if each can have more than 125 px. For example, 2
					// buttons need a height above 250.
					ColumnState state = height > 125 * itemCount ? ColumnState.NARROW
							: ColumnState.MINIMIZED;
					int anchorY = 0;

					for (ColumnController button : (Iterable<ColumnController>) buttons)
					{
						button.setState(state);
						button.refreshTitle();
						button.addAnimation(new Keyframe(animTime, 0, anchorY));
						anchorY += button.getSize();
						// 1 px gap after every button.
						anchorY += 1;
					}
					
					view.setStartOffset(30);
					updateLayout(false);
				} else
				{
					// Height left after 30 px per inactive button and the 1 px gaps, shared among
					// active buttons. For example, height 600 with 3 buttons and 1 active gives
					// (600 − 60 − 3) / 1 = 537.
					int flexibleSize = (height - (inactive * 30) - (itemCount)) / active;
					int anchorY = 0;

					for (ColumnController button : (Iterable<ColumnController>) buttons)
					{
						button.refreshTitle();
						button.addAnimation(new Keyframe(animTime, 0, anchorY));

						if (button.getState() == ColumnState.EXPANDED)
						{
							button.setLength(flexibleSize);
							anchorY += flexibleSize;

							tokens.add(button.getTitle());
						} else
						{
							button.setState(ColumnState.COLLAPSED);
							anchorY += 30;
						}
						
						anchorY += 1;
					}
					
					view.setStartOffset(buttonStartX);
					updateLayout(true);
				}

				for (ColumnController button : (Iterable<ColumnController>) buttons)
				{
					button.layout(animTime);
				}
				
				// Titles of EXPANDED buttons, in list order.
				config.tokens = tokens;
			}
		}
	}

	private final void refreshStatus()
	{
		for (ColumnController button : (Iterable<ColumnController>) buttons)
		{
			if (button.isExpanded())
			{
				updateLayout(true);
				return;
			}
		}
		
		updateLayout(false);
	}
	
	public void setButtonActive(ColumnController button, boolean state)
	{
		if (state)
		{
			// The layout is invalidated only if the list actually changed, so duplicates and
			// absent buttons cost nothing.
			if (buttons.addSorted(button))
			{
				lastHeightKey = 0;
			}
		} else
		{
			button.refreshTitle();
			button.addAnimation(new AnchorConstraints(0, 0, false));

			if (buttons.remove(button))
			{
				lastHeightKey = 0;
			}
		}
	}

	private final void updateLayout(boolean active)
	{
		String backBar = StringTable.get(79405);
		// Relies on the bar and hand icon the constructor added under these names.
		ColoredBox bar = (ColoredBox) root.getElementByName(backBar);

		String backIcon = StringTable.get(80011);
		Sprite handIcon = (Sprite) root.getElementByName(backIcon);
		handIcon.settleAll();
		handIcon.addChainLink(new AnchorConstraints(100));

		ChatArea view = ((BrowserFrame)getWindow()).getRootPanel();
		
		if (active)
		{
			handIcon.addChainLink(new AnchorConstraints(buttonStartX + handIcon.getWidth() / 2, height / 2));
			
			if (!root.isMouseInside())
			{
				handIcon.addChainLink(new AnchorConstraints(100, 1, false));
			} else
			{
				handIcon.addChainLink(new Keyframe(100, buttonStartX + handIcon.getWidth() / 2, height / 2));
			}

			// When hidden, the bar is anchored away. Otherwise it is stretched to the current
			// height.
			if (config.hidden)
			{
				bar.addChainLink(new AnchorConstraints(0, 0, false));
			} else
			{
				bar.setHeight(height);
				bar.addChainLink(new Keyframe(bar.getWidth() / 2, bar.getHeight() / 2));
			}
			
			view.setShown(!config.hidden);
		} else
		{
			handIcon.addChainLink(new AnchorConstraints(100, 0, false));
			bar.addChainLink(new AnchorConstraints(0, 0, false));
			view.setShown(false);
		}
	}

	public void refresh(boolean resize)
	{
		if (resize)
		{
			// Clearing the key forces layoutButtons to recompute even at an unchanged height.
			lastHeightKey = 0;
		}

		layoutButtons(buttonStartX, height);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean isControl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
		boolean isShift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
		boolean isLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
		boolean isAlt = (e.getModifiers() & InputEvent.ALT_MASK) != 0;
		boolean isMeta = (e.getModifiers() & InputEvent.META_MASK) != 0;
		boolean passThrough = ((SceneElement) e.getSource()).isPassThrough();

		String menuValue = e.getActionCommand();

		AppletClient.logDebug(StringTable.get(79953) + menuValue + StringTable.get(79962) + isControl + StringTable.get(79970) + isLeft + StringTable.get(79977) + isAlt + StringTable.get(79984)
				+ isMeta + StringTable.get(79991) + passThrough);

		if (menuValue.startsWith(StringTable.get(79790)))
		{
			// Alt clears all, Meta toggles one button exclusively, and a plain click toggles that
			// button on its own.
			if (isAlt)
			{
				deselectAll();
			} else if (isMeta)
			{
				String controlID = ((SceneElement) e.getSource()).getLinkName();
				ColumnController column = (ColumnController) root.getElementByName(controlID).getProperty(StringTable.get(20771));
				
				if (activateButton(column, false))
				{
					config.log.increment(StringTable.get(79999) + column.getTitle());
				}
			} else
			{
				String controlID = ((SceneElement) e.getSource()).getLinkName();
				ColumnController column = (ColumnController) root.getElementByName(controlID).getProperty(StringTable.get(20771));
				
				if (column.isExpanded())
				{
					deselectButton(column);
				} else
				{
					selectButton(column);
				}
			}
		} else if (menuValue.startsWith(StringTable.get(79871)))
		{
			config.toggleRunning();
		} else if (menuValue.startsWith(StringTable.get(80011)))
		{
			// Only Ctrl+Shift+Meta flips stickiness. Any other click on this item deselects all.
			if (isControl && (isShift && isMeta))
			{
				root.setSticky(!root.isSticky());
			} else
			{
				deselectAll();
			}
		}

		// Always forwarded, whatever branch ran.
		super.actionPerformed(e);
	}

	@Override
	protected void onResize(int oldWidth, int oldHeight, int width, int height)
	{
		refresh(false);
	}

	@Override
	protected void paintBackground(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	@Override
	public void paintForeground(Graphics g, int width, int height, ImageObserver observer)
	{
		if (lastHeightKey == 0)
		{
			refresh(false);
		}
	}

	@Override
	public void paintOverlay(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Only a size report for an image still in the pending set triggers relayout, and each
		// image does so once.
		if ((infoflags & (ImageObserver.WIDTH | ImageObserver.HEIGHT)) != 0 && pendingImages.remove(img))
		{
			lastHeightKey = 0;
		}

		// Returning false tells AWT that no further updates are needed.
		return false;
	}

	@Override
	public int getPreferredWidth()
	{
		return buttonStartX;
	}

	@Override
	public int getPreferredHeight()
	{
		return height;
	}

	public List getButtons()
	{
		// The live list. Its add keeps sorted order.
		return buttons;
	}
	
	@Override
	public String getTitle()
	{
		return StringTable.get(79946);
	}
	
	@Override
	public void show()
	{
		super.show();
		
		config.log.increment(StringTable.get(79937));
	}
	
	/**
	 * Deactivates all other buttons. If this button was the only expanded one, it toggles off
	 * unless `force` is set. Returns the button's new state.
	 */
	public boolean activateButton(ColumnController button, boolean force)
	{
		boolean onlyExpanded = button.isExpanded();

		for (ColumnController other : (Iterable<ColumnController>) buttons)
		{
			if (other != button)
			{
				onlyExpanded &= !other.isExpanded();
				
				if (other.isExpanded())
				{
					config.log.increment(StringTable.get(79894) + other.getTitle());
				}

				other.setState(ColumnState.COLLAPSED);
			}
		}

		// For example, an expanded button clicked with force false becomes COLLAPSED.
		boolean newState = !onlyExpanded || force;

		button.setState(newState ? ColumnState.EXPANDED : ColumnState.COLLAPSED);

		refresh(true);
		
		String activation = newState ? StringTable.get(79922) : StringTable.get(79929);
		
		config.log.increment(activation + StringTable.get(685) + button.getTitle());
		
		return newState;
	}

	public void selectButton(ColumnController column)
	{
		if (!column.isExpanded())
		{
			// A hidden column is activated directly, and only visible columns are deactivated.
			if (column.isVisible())
			{
				activateButton(column, true);
			} else
			{
				column.setState(ColumnState.EXPANDED);
				
				for (ColumnController other : (Iterable<ColumnController>) buttons)
				{
					if (other != column && other.isVisible())
					{
						other.setState(ColumnState.COLLAPSED);
						
						config.log.increment(StringTable.get(79894) + other.getTitle());
					}
				}

				refresh(true);
				
				config.log.increment(StringTable.get(79914) + column.getTitle());
			}
		}
	}
	
	public void deselectButton(ColumnController column)
	{
		if (column.isExpanded())
		{
			column.setState(ColumnState.COLLAPSED);
			
			refresh(true);
			
			config.log.increment(StringTable.get(79894) + column.getTitle());
		}
	}

	public void deselectAll()
	{
		for (ColumnController button : (Iterable<ColumnController>) buttons)
		{
			if (button.isExpanded())
			{
				config.log.increment(StringTable.get(79894) + button.getTitle());
			}
			
			// Every button is set MINIMIZED, not only expanded ones.
			button.setState(ColumnState.MINIMIZED);
		}

		refresh(true);
		
		config.log.increment(StringTable.get(79903));
	}

	public void resetButtons()
	{
		for (ColumnController button : (Iterable<ColumnController>) buttons)
		{
			button.applyTexts();
		}
	}
	
	public void updateFromSettings()
	{
		ChatPane document = getWindow().getDocument();
		
		ColoredBox bar = (ColoredBox) root.getElementByName(StringTable.get(79405));
		bar.setNormalColor(document.normalColor);
		bar.setFillColor(document.fillColor);
		
		refreshStatus();
	}

	/**
	 * Sorted by ColumnController's natural order (binarySearch), so the elements must be mutually
	 * comparable. Iterators see a snapshot, so layout loops tolerate concurrent changes.
	 */
	private final class SortedButtonList extends CopyOnWriteArrayList
	{
		private static final long serialVersionUID = -3879320205138268180L;

		public boolean addSorted(ColumnController e)
		{
			int result = Collections.binarySearch(this, e);
			
			if (result < 0)
			{
				// Insertion point decoded from binarySearch's negative result. For example, −3
				// means index 2.
				super.add(-result - 1, e);
				return true;
			} else
			{
				// An element that compares equal to an existing one is rejected.
				return false;
			}
		}

		@Override
		public boolean add(Object e)
		{
			return addSorted((ColumnController) e);
		}
	};
}
