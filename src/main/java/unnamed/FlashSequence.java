package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

public class FlashSequence extends TimedOverlay 
{
	/**
	 * All times are nanoseconds: 5 s initial delay, a 15 min sequence, and a fade over its last
	 * 300 s.
	 */
	final long initialDelay   =     5000 * 1000000L;
	final long sequenceDuration = 15*60 * 1000000000L;
	final long fadeLead =          300 * 1000000000L;
	final long shortDelay =        3000 * 1000000L;
	final long flashDuration =        800 * 1000000L;
	

	private final String idleImageName = StringTable.get(-21733);
	private final String flashImageName = StringTable.get(-21699);
	private final String dropImageName = StringTable.get(-21661);
	private final String splashImageName = StringTable.get(-21626);

	private long triggerTime;
	private long endTime;
	private long fadeStartTime;
	
	private Cell idleImage;
	private Cell flashImage;
	private Cell dropImage;
	private Cell splashImage;
	
	private boolean triggered = false;

	private ChatPane document;
	private int baseY;
	
	int startY = 0;
	int randomX = -1;
	
	int blinkCount;
	
	private final BrowserFrame owner;
	private String ownerTitle; 
	
	private String anchorName;
	
    public FlashSequence(BrowserFrame frame, AppContext context, ChatArea view, Hashtable params)
    {
        super(context, params, 0);
    	// The lead-in animation counts toward this moment.
    	triggerTime = currentTime() + initialDelay;
    	document = frame.getDocument();
		anchorName = (String) params.get(StringTable.get(27006));
    	baseY = document.getOffset(anchorName);    	
    	
    	idleImage = loadImage(idleImageName);

    	flashImage = loadImage(flashImageName).copy();
    	dropImage = loadImage(dropImageName); 
    	splashImage = loadImage(splashImageName); 
    	
    	// Fixed in document coordinates at construction. drawFlash subtracts the live scroll, so
    	// the splash scrolls with the page.
    	startY = baseY + document.viewport.getScrollY();
    	blinkCount = 0;
    	owner = frame;
    	ownerTitle = frame.getTitle();
    }

    @Override
    protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver imageObserver)
    {
    	// Once triggered, the lead-in is no longer drawn; the return only reports expiry or an
    	// owner change.
    	if (triggered) {
    		return (currentTime() > endTime) || ownerChanged();        	
    	} else {
    		drawSequence(g, x, y, width, height, imageObserver);

    		long now = currentTime();
    		
    		// On the frame that crosses the trigger, it registers itself with the document under
    		// the current time as key and returns true.
    		if (now > triggerTime) {
    			triggered = true;
    			endTime = now + sequenceDuration;
    			fadeStartTime = endTime - fadeLead;
    			document.addOverlay(now + "", this);
    			return true;
    		}    		
    	}
    	
    	return ownerChanged();
    }
    
    /**
     * Compares with the title captured at construction.
     */
    private final boolean ownerChanged() {
    	return ownerTitle != owner.getTitle();
    }

    private final void drawFlash(Graphics g, int width, int height, ImageObserver imageObserver)
    {
    	int scrollY = document.viewport.getScrollY();

    	long now = currentTime();

    	float savedAlpha = AppletClient.getGraphicsAlpha(g);
    	
    	// Alpha falls linearly over the last 300,000 ms. Halfway through the fade it is 0.5.
    	if (now > fadeStartTime) {
    		AppletClient.setGraphicsAlpha(g, 1.0f - progress(endTime - fadeLead, (int) (fadeLead / 1000000)));
    	}
    	
		this.trackImage(splashImage.getDisplayImage());
		splashImage.draw(g, randomX - document.viewport.getScrollX(), startY - scrollY, imageObserver);

    	// Restores the saved alpha so later painting is unaffected.
    	AppletClient.setGraphicsAlpha(g, savedAlpha);
    }
    
	private final void drawSequence(Graphics g, int x, int y, int width, int height,
			  ImageObserver imageObserver)
    {
		long now = currentTime();
		// 1.2e9 ns, so the drop flies along an arc for the last 1.2 s before the trigger.
		long flightTime = 1200000L * 1000L;
		
		int rMargin = 10;
		// Checked from the latest window back. Before 2 s out only the idle frame shows, from 2 s
		// to 1.2 s the drop drifts, and in the last 1.2 s it flies.
		if (now > triggerTime - flightTime)
		{
			this.trackImage(flashImage.getDisplayImage());
			flashImage.draw(g, x, y, flashImage.getWidth(imageObserver), flashImage.getHeight(imageObserver), imageObserver);
		
	    	float progress = progress(triggerTime - flightTime, (int) (flightTime / 1000000));
	    	ConsolePanel.Vector2 dropOffset = ConsolePanel.arcOffset(width - x + rMargin, y - baseY, progress, null);
	
			this.trackImage(dropImage.getDisplayImage());
	    	this.dropImage.draw(g, (int) (x + dropOffset.x), (int) (y + dropOffset.y), this.dropImage.getWidth(imageObserver), this.dropImage.getHeight(imageObserver), imageObserver);
			
		} else if (now > triggerTime - 2000000000L) {
			// The idle image flickers in only on the first two frames of this window.
			if (blinkCount == 0 || blinkCount == 1) {
				this.trackImage(idleImage.getDisplayImage());
				idleImage.draw(g, x, y, idleImage.getWidth(imageObserver), idleImage.getHeight(imageObserver), imageObserver);
				blinkCount++;
			}

			this.trackImage(flashImage.getDisplayImage());
			flashImage.draw(g, x, y, flashImage.getWidth(imageObserver), flashImage.getHeight(imageObserver), imageObserver);
			
	    	// Over 500 ms the drop drifts up to 2 px left and 3 px down.
	    	float progress = progress(triggerTime - 2000000000L, 500);
	    	
			this.trackImage(dropImage.getDisplayImage());
		    this.dropImage.draw(g, (int) (x - 2*progress), (int) (y + 3*progress), this.dropImage.getWidth(imageObserver), this.dropImage.getHeight(imageObserver), imageObserver);
						  
		} else {
			this.trackImage(idleImage.getDisplayImage());
			idleImage.draw(g, x, y, idleImage.getWidth(imageObserver), idleImage.getHeight(imageObserver), imageObserver);
			
			this.trackImage(dropImage.getDisplayImage());
			dropImage.draw(g, x, y, dropImage.getWidth(imageObserver), dropImage.getHeight(imageObserver), imageObserver);						
		}

    }
    
	@Override
	protected void paintOverlay(Graphics g, int width, int height, ImageObserver imageObserver)
	{
		if (triggered) {
	    	// Chosen once, in [0, width-20). Random.nextInt requires width above 20.
	    	if (randomX == -1) {
	    		randomX = new Random().nextInt(width - 20);
	    	}
	    	drawFlash(g, width, height, imageObserver);
		}
	}

    public int getPreferredWidth() {return 0;}
   	public int getPreferredHeight() {return 0;}
   	public boolean blocksInput() {return false;}
	public void delayHide() {}
	public String getTitle() {return StringTable.get(-21742);}
}
