package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * Overlay that shows `count` timed image pairs at fixed relative positions, each pair a primary
 * image followed by a secondary one that fades out.
 */
public class TimedEffects extends TimedOverlay
{
	/**
	 * 10 s in nanoseconds. This is the overlay's own lifetime and the starting point for each
	 * image's display time.
	 */
	final long baseTime = 10000000000L;
	
	private int count;
	private String primaryImageName;
	private String leftImageName;
	private String rightImageName;
	private String secondaryImageName;
	private String leftOverlayName;
	private String rightOverlayName;

	/**
	 * Relative (0..1) centre positions, indexed by image number. A count above 10 runs past these
	 * arrays and throws.
	 */
	double[] xPositions = new double[] { 0.9, 0.2, 0.7, 0.55, 0.3, 0.6, 0.4, 0.9, 0.45, 0.8 };
	double[] yPositions = new double[] { 0.8, 0.2, 0.45, 0.7, 0.5, 0.1, 0.9, 0.3, 0.3, 0.8 };

	/**
	 * Fixed when the instance is created. paintFrame reports the overlay finished 10 s later,
	 * whatever state the individual images are in.
	 */
	private long endTime = currentTime() + baseTime;

	private ArrayList items;

	public TimedEffects(AppContext context, Hashtable params)
	{
		super(context, params, 0);
		
		// A non-numeric count makes parseInt throw here. Zero or a negative count leads to the
		// loop branch and creates no images.
		this.count = Integer.parseInt(getParam(StringTable.get(23968), StringTable.get(8738)));
		this.primaryImageName = StringTable.get(27301);
		this.leftImageName = StringTable.get(27341);
		this.rightImageName = StringTable.get(27385);
		this.secondaryImageName = StringTable.get(27429);
		this.leftOverlayName = StringTable.get(27470);
		this.rightOverlayName = StringTable.get(27515);

		Random random = new Random();
		
		this.items = new ArrayList();
		
		if (count == 1)
		{
			// A single image is centred, starts at once and uses the full 10 s.
			items.add(new TimedImage(0.5, 0.5, 0, baseTime, primaryImageName, secondaryImageName));
		} else
		{
			// display time in nanoseconds, shortened for each additional image
			long duration = count < 8 ? baseTime - (count * 750 * 1000000L) : baseTime - (count * 500 * 1000000L);

			// The duration shrinks by 0.75 s per image below 8, or 0.5 s per image from 8 up. For
			// example, count 5 gives 10 − 3.75 = 6.25 s and count 10 gives 10 − 5 = 5 s.
			for (int i = 0; i < count; i++)
			{
				boolean useLeft = random.nextBoolean();

				// The delay is i seconds below 8 images and i/2 seconds from 8 up. For example,
				// image 3 of 9 starts after 1.5 s. Each image picks the left or right pair at
				// random, and the pair always matches.
				items.add(new TimedImage(xPositions[i], yPositions[i], count < 8 ? i : (i / 2.0), duration,
						useLeft ? leftImageName : rightImageName, useLeft ? leftOverlayName : rightOverlayName));
			}
		}
	}

	@Override
	protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer)
	{
		for (Iterator iter = items.iterator(); iter.hasNext();)
		{
			TimedImage item = (TimedImage) iter.next();
			item.paint(g, x, y, width, height, observer);
		}
		
		// True once the overlay's 10 s have passed.
		return currentTime() > endTime;
	}

	@Override
	protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	/**
	 * One image pair. The primary appears at startTime. The secondary appears 1.6 s later and
	 * fades out over the last 3 s before endTime.
	 */
	private class TimedImage
	{
		private final double relX;
		private final double relY;
		private final long startTime;
		private final long endTime;
		private long fadeInStart;
		private long fadeOutStart;
		private long fadeOutEnd;
		private Cell image;
		private Cell altImage;

		public TimedImage(double x, double y, double delay, long duration, String primaryImage, String secondaryImage)
		{
			this.relX = x;
			this.relY = y;

			this.image = loadImage(primaryImage).copy();
			this.altImage = loadImage(secondaryImage);

			long now = currentTime();
			
			// delay is given in seconds
			this.startTime = (long) (delay * 1000 * 1E06 + now);

			// Both branches give the same value, because startTime equals now when delay is 0.
			this.endTime = delay == 0 ? now + duration : startTime + duration;

			this.fadeInStart = delay == 0 ? now + 1600000000 : startTime + 1600000000;

			// Fade-out covers the final 3 s. With the shortest duration, 5 s, the secondary is
			// fully visible for 0.4 s.
			this.fadeOutStart = endTime - 3000000000L;
			this.fadeOutEnd = endTime;
		}

		public void paint(Graphics g, int x, int y, int width, int height, ImageObserver observer)
		{
			// The secondary is drawn after the primary so it sits on top at the same centre.
			drawPrimary(g, x, y, width, height, observer);

			drawFading(g, x, y, width, height, observer);
		}

		private final void drawPrimary(Graphics g, int x, int y, int width, int height, ImageObserver observer)
		{
			long now = currentTime();

			if (now > startTime)
			{
				trackImage(image.getDisplayImage());
				
				// The image is centred on the relative point. For example, width 800 with relX 0.9
				// and an image 40 px wide gives x = 720 − 20 = 700.
				image.draw(g, (int) (width * this.relX) - image.getWidth(observer) / 2, (int) (height * this.relY)
						- image.getHeight(observer) / 2, observer);
			}
		}

		private final void drawFading(Graphics g, int x, int y, int width, int height, ImageObserver observer)
		{
			long now = currentTime();

			if (now >= fadeInStart)
			{
				if (now < fadeOutStart)
				{
					trackImage(altImage.getDisplayImage());
					
					altImage.draw(g, (int) (width * this.relX) - altImage.getWidth(observer) / 2, (int) (height * this.relY)
							- altImage.getHeight(observer) / 2, observer);
				} else
				{
					// The fade span is passed in milliseconds (3000). Alpha goes from 1 down as
					// the fraction elapsed rises.
					AppletClient.setGraphicsAlpha(g, 1 - progress(fadeOutStart, (int) ((fadeOutEnd - fadeOutStart) / 1000000)));

					trackImage(altImage.getDisplayImage());
					altImage.draw(g, (int) (width * this.relX) - altImage.getWidth(observer) / 2, (int) (height * this.relY)
							- altImage.getHeight(observer) / 2, observer);

					// Restores full opacity so later drawing on the same Graphics is unaffected.
					AppletClient.setGraphicsAlpha(g, 1.0F);
				}
			}
		}
	}

	public int getPreferredHeight()
	{
		return 0;
	}

	public int getPreferredWidth()
	{
		return 0;
	}

	public boolean blocksInput()
	{
		return true;
	}

	public String getTitle()
	{
		return StringTable.get(27293);
	}

	public void delayHide()
	{
	}
}
