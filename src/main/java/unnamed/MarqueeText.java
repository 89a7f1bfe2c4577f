/*
 * Builds a countdown or count-up text display that shows one row of text per drawn line. configure
 * reads a settings table: it restarts the clock, then sets the duration, prefix and suffix, the
 * value range, the static text, the format and the flags. createLines makes one MarqueeLine for
 * each row that the formatted text or the static text splits into. Each MarqueeLine.draw
 * recomputes the time on every call, picks its own row, draws it and asks the controller when to
 * redraw next. Once a plain timer expires, the static text is shown, or certain static values
 * close the parent frame or send a chat command.
 */
package unnamed;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MarqueeText
{
	/**
	 * Maps format keys to format strings; the constructor picks its default from here, and
	 * configure swaps a format value that matches a key for the mapped string.
	 */
	private static final Map<String, String> substitutions = new HashMap<String, String>();
	
	private AppletHost context;
	private ChatArea.ControllerHolder controller;
	private java.awt.Font font;
	private java.awt.Color color;
	private java.awt.FontMetrics metrics;
	private boolean outlined;
	
	private long startTime;
	private long duration;
	private String format;
	private String staticText;
	
	private boolean keepMarkup = false;
	private boolean countdown = false;
	private boolean trimLines = true;
	
	private String prefix;
	private String suffix;
	private Integer startValue;
	private Integer endValue;
	
	static
	{
		substitutions.put(StringTable.get(-20494), StringTable.get(-20491));
		substitutions.put(StringTable.get(-20463), StringTable.get(-20456));
		substitutions.put(StringTable.get(-20435), StringTable.get(-20428));
		substitutions.put(StringTable.get(-20393), StringTable.get(-20385));
		substitutions.put(StringTable.get(-20337), StringTable.get(-20334));
		substitutions.put(StringTable.get(-20308), StringTable.get(-20301));
		substitutions.put(StringTable.get(-20282), StringTable.get(-20275));
		substitutions.put(StringTable.get(-20238), StringTable.get(-20230));
	}
	
	public MarqueeText(AppletHost context, ChatArea.ControllerHolder controller, java.awt.Font font, java.awt.Color color, boolean outlined)
	{
		this.context = context;
		this.controller = controller;
		this.outlined = outlined;
		
		setFont(font);
		this.color = color;
		
		// Host mode 1 selects a different default format entry from every other mode; a format key
		// in configure's settings overrides it.
		this.format = substitutions.get((context.getMode() == 1) ? StringTable.get(-20337) : StringTable.get(-20494));
	}
	
	/**
	 * The metrics are refreshed together with the font so that the widths draw measures match the
	 * font it draws with.
	 */
	public void setFont(java.awt.Font font)
	{
		this.font = font;
		this.metrics = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
	}
	
	/**
	 * startTime is reset to now on each call, so calling again restarts the timer. A value of the
	 * wrong type throws, for example a ClassCastException; it is logged, and the fields read
	 * before that key keep their new values.
	 */
	public void configure(Hashtable settings)
	{
		try
		{
			this.startTime = AppletHost.getMillis();
			
			Object millis = settings.get(StringTable.get(-20185));
			// Only Integer and String values are read; any other type leaves the previous duration
			// in place.
			if (millis instanceof Integer)
				this.duration = (Integer) millis;
			else if (millis instanceof String)
				this.duration = Long.parseLong((String) millis);
			
			this.prefix = (String) settings.get(StringTable.get(-20180));
			this.suffix = (String) settings.get(StringTable.get(-20173));
			this.startValue = (Integer) settings.get(StringTable.get(-20166));
			this.endValue = (Integer) settings.get(StringTable.get(-20156));
			
			this.staticText = (String) settings.get(StringTable.get(-20148));
						
			if (settings.containsKey(StringTable.get(-20137)))
			{
				this.format = (String) settings.get(StringTable.get(-20137));
				// A format that is not a substitution key is used literally.
				if (substitutions.containsKey(this.format))
					this.format = substitutions.get(this.format);
			}
			
			if (settings.containsKey(StringTable.get(-20130)))
				this.keepMarkup = ((Integer) settings.get(StringTable.get(-20130)) > 0);
				
			if (settings.containsKey(StringTable.get(-20124)))
			{
				this.countdown = ((Integer) settings.get(StringTable.get(-20124)) > 0);
				// The flag negates duration, so draw's time becomes the elapsed time plus the
				// original duration and counts upward; with a duration of 0 it is simply the
				// elapsed milliseconds.
				if (this.countdown) this.duration = -duration;
			}
		}
		catch (Exception ex)
		{
			AppletHost.logException(ex);
		}
	}

	/**
	 * The row count is the larger of two counts: the rows in prefix + format + suffix, and the
	 * rows in the static text. For example, a format with one separator gives 2 rows and a
	 * three-row static text gives 3 lines. A line whose row is absent at draw time sizes itself to
	 * zero.
	 */
	public MarqueeLine[] createLines()
	{
		int lineCount = ((((prefix == null) ? "" : prefix) +
				format +
				((suffix == null) ? "" : suffix)
				).split(StringTable.get(839)).length);
		
		// Static rows only count when countdown is off, because draw shows static text only in
		// that case.
		if (!this.countdown && (this.staticText != null) && (!this.staticText.trim().equals("")))
			lineCount = Math.max(lineCount, this.staticText.split(StringTable.get(839)).length);
		
		MarqueeLine[] lines = new MarqueeLine[lineCount];
		for (int i = 0; i < lineCount; i++)
			lines[i] = new MarqueeLine(i);
		
		return lines;
	}
	
	/**
	 * Inner line that reads the outer object's settings on every draw; index picks its row, and
	 * width and height hold the size of the text it last drew.
	 */
	public final class MarqueeLine
	{
		private final int index;
		private int width;
		private int height;
		
		private MarqueeLine(int index)
		{
			this.index = index;
		}

		public void draw(Graphics2D g, int x, int y)
		{
			g.setColor(color);
			g.setFont(font);
			
			String remainingTimeDisplay;
			boolean lastLine = false;
			
			String staticTxt = staticText;
			
			// This is the time remaining until startTime + duration: a start of 1000, a duration
			// of 5000 and a current time of 2500 give 3500.
			long time = (startTime + duration) - AppletHost.getMillis();
			if (countdown) time = -time;
			
			// Only a timer without the countdown flag can reach this branch, and only after it has
			// run out.
			if (!countdown && (time < 0))
			{
				if ((staticTxt != null) && !"".equals(staticTxt))
				{
					String[] lines = staticTxt.split(StringTable.get(839));
					
					// Matching this exact string disposes of the chat's parent frame; staticTxt
					// becomes null, so nothing is drawn.
					if (StringTable.get(31300).equals(staticTxt))
					{
						ChatArea chatArea = controller.getChatArea();
						if (chatArea != null)
						{
							Frame frame = chatArea.getParentFrame();
							if (frame != null) frame.dispose();
						}

						staticTxt = null;
					}
					else if (staticTxt.startsWith(StringTable.get(-29187)))
					{
						// pass the command on to the chat view
						ChatArea chatArea = controller.getChatArea();
						if (chatArea != null) chatArea.sendCommand(staticTxt);
						
						// Cleared so that the command text itself is never drawn.
						staticTxt = null;
					}
					else if (index < lines.length)
					{
						staticTxt = lines[index];
						lastLine = (index == lines.length - 1);
					}
					else
						staticTxt = null;
				}
				
				// This can be null, and the size then drops to zero below.
				remainingTimeDisplay = staticTxt;
			}
			else
			{
				// When both bounds are set, time is mapped linearly onto them. With start 0, end
				// 100, duration 10000 and time 2500, the result is 100 - round(100*2500/10000) =
				// 75. The value equals the start bound when time equals duration and reaches the
				// end bound when time is 0.
				if ((startValue != null) && (endValue != null))
					time = endValue - Math.round(((endValue - startValue) * time) / (double) duration);
				
				remainingTimeDisplay = DurationFormatter.format(time, format);
				// This is split in the same way as in createLines, so the row indexes line up with
				// the created lines.
				String[] lines = (((prefix == null) ? "" : prefix) +
						remainingTimeDisplay +
						((suffix == null) ? "" : suffix)
						).split(StringTable.get(839));
				
				if (index < lines.length)
				{
					remainingTimeDisplay = lines[index];
					lastLine = (index == lines.length - 1);
					
					if (!keepMarkup) remainingTimeDisplay = remainingTimeDisplay.replaceAll(StringTable.get(-20725), "");
					
					remainingTimeDisplay = remainingTimeDisplay.replaceAll(StringTable.get(-20711), "");
					if (trimLines)
						remainingTimeDisplay = remainingTimeDisplay.replaceAll(StringTable.get(-20704), StringTable.get(839)).trim();
				}
				else
					remainingTimeDisplay = null;
			}
			
			if ((remainingTimeDisplay != null) && !"".equals(remainingTimeDisplay))
			{
				// A line that is not the last is measured with a trailing separator. setSize only
				// requests a repaint when the size actually changes.
				setSize(metrics.stringWidth(remainingTimeDisplay + ((lastLine) ? "" : StringTable.get(839))), metrics.getHeight());
				
				if (outlined)
					GraphicsUtil.drawText(g, 1.0f, StringTable.get(-20701) + remainingTimeDisplay, x, y, 1, font.getSize(), font.isBold(), false, color, null);
				else
					g.drawString(remainingTimeDisplay, x, y);
				
				// Each branch schedules the next redraw just after the displayed value's next 1000
				// ms step; a delay under 10 ms is pushed back by a full second. With countdown and
				// time 2300, the delay is 1000 - (2305 % 1000) = 695. Without countdown, time 3500
				// gives 3495 % 1000 = 495, and an expired time schedules nothing.
				if (countdown)
				{
					if (time <= 0)
					{
						int delay = (int) ((-time + 5) % 1000);
						if (delay < 10) delay += 1000;
						controller.setDelay(delay);
					}
					else
					{
						int delay = (int) (1000 - ((time + 5) % 1000));
						if (delay < 10) delay += 1000;
						controller.setDelay(delay);
					}
				}
				else
				{
					if (time > 0)
					{
						int delay = (int) ((time - 5) % 1000);
						if (delay < 10) delay += 1000;
						controller.setDelay(delay);
					}
				}
			}
			else
			{
				setSize(0, 0);
			}
			
			// y is the text baseline, so the outline box extends upward by the last measured
			// height.
			if (controller.isActive())
				g.drawRect(x, y - height, width, height);
		}

		public void setSize(int width, int height)
		{
			boolean changed = (this.width != width) || (this.height != height);
			this.width = width;
			this.height = height;
			
			if (changed) controller.requestRepaint();
		}
		
		public int getHeight()
		{
			return height;
		}
		
		public int getWidth()
		{
			return width;
		}
	}
}
