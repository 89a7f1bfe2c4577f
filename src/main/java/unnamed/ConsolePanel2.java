package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a button that starts disabled and becomes enabled once a status message reports 0 or 1. It
 * also manages the per-frame info panel.
 */
public class ConsolePanel2
{
	private final BusListener listener;

	public ConsolePanel2(final AppletClient context, Container container)
	{
		context.evalScript(StringTable.get(-31525));
		
		final PushButton button = new PushButton(context, StringTable.get(-31455));
		PushButton.applyOutlinedStyle(button);
		button.setEnabled(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				context.postEvent(context.schema.create(StringTable.get(-31412)));
			}
		});

		this.listener = new BusListener() {
			public boolean handle(BusEvent e)
			{
				// Teardown event: removes the info panels from every frame, then unregisters this
				// listener so later events are ignored.
				if (StringTable.get(-31429).equals(e.getValue()))
				{
					Object[] topPanels = context.openWindows.values().toArray();

					for (int i = 0; i < topPanels.length; i++)
					{
						try
						{
							BrowserFrame top = (BrowserFrame) topPanels[i];

							removeCenterComponents(context, top);
						} catch (Exception e1)
						{
						}
					}

					context.eventQueue.unregister(null, this);
				} else if (e instanceof CodeSpec)
				{
					CodeSpec codeEvent = (CodeSpec) e;

					BrowserFrame top = codeEvent.owner;

					addInfoPanel(context, top, codeEvent.name, codeEvent.secondCode);
				} else if (e instanceof QueuedEvent)
				{
					Message feed = context.schema.create(StringTable.get(-31412));

					feed.put(StringTable.get(-31400), ((QueuedEvent) e).payload);
					context.postEvent(feed);

					// Only this branch reports the event as handled.
					return true;
				} else if (e instanceof Message)
				{
					Message feed = (Message) e;
					
					// The two first-checked types relabel the button and post a follow-up scene
					// instead of reading a status.
					if (!feed.isType(StringTable.get(342)) && !feed.isType(StringTable.get(361))) {
						if (feed.isType(StringTable.get(-31443)))
						{
							short status = feed.getShort(StringTable.get(-31332));
							
							// Any status other than 0 or 1 relabels the button and leaves its
							// enabled state as it was.
							if (status != 0 && status != 1)
							{
								button.setLabel(StringTable.get(-31306));
							} else
							{
								button.setLabel(StringTable.get(-31320));
								button.setEnabled(true);
							}
						}
					} else
					{
						context.postEvent(context.schema.create(StringTable.get(-31382)));
						button.setLabel(StringTable.get(-31362));
					}
				}
				
				return false;
			}
		};
		
		// The listener receives only these types and markers.
		context.eventQueue.register(new Object[] { StringTable.get(361), StringTable.get(342), StringTable.get(-31443), Marker.FIRST, Marker.SECOND, StringTable.get(-31429) }, listener);
		
		container.add(button);
	}

	private static void removeCenterComponents(AppletClient context, BrowserFrame top)
	{
		// Only BorderLayout panels are touched, since constraints are read as BorderLayout
		// positions.
		if (top.bottomPanel.getLayout() instanceof BorderLayout)
		{
			Component[] components = top.bottomPanel.getComponents();
			
			for (int i = 0; i < components.length; i++)
			{
				// getComponents returns an array, so removing while looping is allowed.
				if (StringTable.get(1963).equalsIgnoreCase((String)((BorderLayout) top.bottomPanel.getLayout()).getConstraints(components[i])))
				{
					top.bottomPanel.remove(components[i]);
					top.bottomPanel.validate();
				}
			}
		}
	}
	
	private static void addInfoPanel(AppletClient context, BrowserFrame top, String name, Short errorCode)
	{
		if (top.bottomPanel.getLayout() instanceof BorderLayout)
		{
			Component[] components = top.bottomPanel.getComponents();
			
			for (int i = 0; i < components.length; i++)
			{
				// At most one info panel per frame. If that position is already taken, nothing is
				// added.
				if (StringTable.get(1963).equalsIgnoreCase((String)((BorderLayout) top.bottomPanel.getLayout()).getConstraints(components[i])))
				{
					return;
				}
			}
			
			ChatArea panel = new ChatArea((AppletHost) context, 100, 10000, true, false, true);
			panel.setColors(new Color(255, 255, 244), new Color(184, 207, 239));
			
			// A null name falls back to the default page name.
			String pageName = name != null ? name : StringTable.get(-31729);

			String fontClass;

			String bgClass;
			
			// An error code of 1 selects the first style. A null or any other code selects the
			// second.
			if (errorCode != null && errorCode.intValue() == 1)
			{
				fontClass = StringTable.get(-31724);

				bgClass = StringTable.get(-31708);
			} else
			{
				fontClass = StringTable.get(-31697);

				bgClass = StringTable.get(-31679);
			}

			panel.setText(StringTable.get(-31666) + pageName + StringTable.get(-31616) + fontClass + StringTable.get(-31611));
			top.bottomPanel.add(StringTable.get(1963), panel);
		}
	}
}
