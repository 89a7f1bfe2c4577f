package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

public class WobblingBanner extends TimedOverlay 
{
	final int periodLong     = 20*1000;
	final int periodMedium   = 10*1000;
	final int periodShort    =  7*1000;
	
	final String []lines;
	final String imageName;
	final int maxLineHeight = 82;
	final int margin = 5;
	final int wobbleAmplitude = 3;
	final int padding = 15;
	
	final long phaseOneEnd;
	final long phaseTwoEnd;
	final long phaseThreeEnd;
	
	boolean useRotation = true;

	BufferedImage cachedImage = null;
	
    public WobblingBanner(AppContext context, Hashtable params)
    {
        super(context, params, 0);
        String text = "";
        int expectedBreaks = 3;
        // Times are in nanoseconds: 20,000 ms times 1,000,000 is 20 s. The phases end 20 s, 30 s
        // and 37 s after construction.
        phaseOneEnd   = currentTime() + 1000L*1000*periodLong;
        phaseTwoEnd   = phaseOneEnd   + 1000L*1000*periodMedium;
        phaseThreeEnd = phaseTwoEnd   + 1000L*1000*periodShort;  
    	if (params.containsKey(StringTable.get(5933))) {
    		text = String.valueOf(params.get(StringTable.get(5933)));
    	}
        // Only the first three '#' are replaced with the table string. Any later '#' becomes a
        // space below.
        while (expectedBreaks > 0 
        		&& text.indexOf('#') >= 0) {
        	text = 
        		text.substring(0, text.indexOf('#'))
        		+ StringTable.get(-24752)
        		+ text.substring(text.indexOf('#') + 1) ;
        	expectedBreaks--;
        }
        // One entry per newline-separated line of the setting.
        String[] tempLines = AppletClient.splitString(text.replace('#', ' '), '\n');

        // The loop bound is re-read each pass, so pieces spliced in by a wrap are visited again.
        // They already fit, so they stay single.
        for (int i = 0; i < tempLines.length; i++) {
        	tempLines[i] = tempLines[i].trim();
        	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        	// Each line is wrapped to 162 px, measured with the same font used for drawing.
        	String[] breakLines = ChatArea.wrapLines(tempLines[i], 162, fm);
        	
        	// Example: with 3 lines where line 1 wraps into 2 pieces, the new array has 4 entries
        	// and old line 2 moves to index 3.
        	if (breakLines.length > 1) {
        		// Shift everything after i down to follow the new entries
        		String[] wrapped = Arrays.copyOf(tempLines, tempLines.length + breakLines.length - 1);
        		
        		for (int j = 0; j < breakLines.length; j++) {
        			wrapped[i + j] = breakLines[j].trim();
        		}
        		for (int j = i + 1; j < tempLines.length; j++) {
        			wrapped[j + breakLines.length - 1] = tempLines[j];
        		}
        		tempLines = wrapped;
        	}
        }
        
        // Eliminate any empty lines at the end
        while (tempLines.length > 0 && tempLines[tempLines.length - 1].isEmpty()) {
        	tempLines = Arrays.copyOf(tempLines, tempLines.length - 1);        	
        }
    	// Guarantees lines is never empty: an absent or blank setting falls back to the table
    	// string.
    	if (tempLines.length == 0 
        		|| (tempLines.length == 1 && tempLines[0].isEmpty())) {
    		tempLines = new String[] {StringTable.get(3600)};
    	}
    	lines = tempLines;

        // Uses the configured image name if present, otherwise the default from the table.
        imageName = params.containsKey(StringTable.get(26963)) 
        		? String.valueOf(params.get(StringTable.get(26963)))
        		: StringTable.get(-21451);
    }

    @Override
    protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver imageObserver)
    {
    	// Rotation needs a Graphics2D. If the rotated draw throws, rotation is switched off for
    	// all later frames and this frame is redrawn flat.
    	try {
    		drawBanner(g, x, y, width, height, imageObserver, useRotation);
    	} catch (Exception e) {
    		useRotation = false;
    		drawBanner(g, x, y, width, height, imageObserver, false);
    	}
    	drawOverlay(g, x, y, width, height, imageObserver);
 
    	// Returns true only once the third phase has passed.
    	return (currentTime() > phaseThreeEnd);
    }
    
	@Override
	protected void paintOverlay(Graphics g, int width, int height, ImageObserver imageObserver) 
	{
	}
	
	/**
	 * Draws the speech box below the image, with two connector lines to it, optionally tilted by
	 * the lag between two sampled positions.
	 */
	private final void drawBanner(Graphics g, int x, int y, int width, int height,
						  ImageObserver imageObserver, boolean doRotate)
	{
    	// Heights under 4*82 = 328 px get a quarter of the height. For example, height 200 gives
    	// 50.
    	final int boxGap = (height < 4*maxLineHeight) ? height/4 : maxLineHeight;
		Cell image = loadImage(imageName);
		NinePatchBorder border = NinePatchBorder.fetch(StringTable.get(-21498), 495, StringTable.get(-21475));
		
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		long now = currentTime();
			
		g.setFont(getFont());
		int textWidth = maxStringWidth(g, lines);

		// Rest position from the right edge. Example: width 800, text 150 (box 164) and image 100
		// give 800-82-50-15 = 653.
		int neutralX0 = width - Math.max(textWidth + 14, imageWidth)/2 - imageWidth/2 - padding;
		int boxX0 = bounceOffset(now, /* width */ Math.max(textWidth + 14, imageWidth), neutralX0, width*2,                    0, false);
		// Sampled 1e9 ns (1 s) earlier, so the box trails the image. The gap between the two
		// drives the tilt.
		int boxX1 = bounceOffset(now, /* width */ Math.max(textWidth + 14, imageWidth), neutralX0, width*2, 1000*1000*1000, true);
		int imageY = slideOffset(height, imageHeight, now, height*2);
		
		int imageX = boxX0 + imageWidth/2;
		
		AffineTransform savedTransform = null;
        if (doRotate) {
        	// The tilt in radians is four times the relative lag. It pivots at the image's bottom
        	// edge less 3 px.
        	double rotation = (4*(boxX0-boxX1)/(double)boxX1);
        	savedTransform = ((Graphics2D) g).getTransform();
        	((Graphics2D) g).setTransform(AffineTransform.getRotateInstance(rotation, imageX, imageY + imageHeight - 3));
    		// Inside the rotated frame the box is drawn directly under the image, not at its
    		// lagged position.
    		boxX1 = boxX0;
        }
        
        int textX = boxX1 + imageWidth/2 - textWidth/2;        

        Rectangle box = new Rectangle();
        int lineOffsets[] = new int[lines.length];

        // setup line offsets and find box height
        int stringHeight = 20;
        
        // The box grows 20 px per line regardless of the measured string height; 10 px is added
        // below.
        for (int i = 0; i < lines.length; i++) {
        	lineOffsets[i] = (int) g.getFontMetrics().getStringBounds(lines[i], g).getHeight();
        	box.height += stringHeight;
        }
        
		box.x = textX - padding/2;
		// The text box is shifted down from the image by boxGap.
		box.y = imageY + imageHeight + boxGap - stringHeight + 1;
		box.width = textWidth + 14;
		box.height += 10;
		
		int stringY = stringHeight*7/8;
    	// Integer ratio test. Example: 164x50 gives 3, so the height becomes 164/50/3*50, which is
    	// 54, and the text moves down 2 px to stay centred.
    	if (box.width / box.height >= 3) {
    		float scale = (float) box.width / box.height / 3.0f;
    		int oldHeight = box.height;
    		box.height = (int) (scale * box.height);
    		stringY += (box.height - oldHeight)/2;
    	}

		g.setColor(new Color(127, 127, 127, 127));
		g.drawLine(imageX - 10, imageY + imageHeight - 3, box.x + 5, box.y + 10);
		g.drawLine(imageX + 10, imageY + imageHeight - 3, box.x + box.width - 5, box.y + 10);

		// The buffer is made once, at the first frame's box size, and every later frame paints
		// into the same buffer.
		if (cachedImage == null) {
			cachedImage = new BufferedImage(box.width, box.height, BufferedImage.TYPE_4BYTE_ABGR);
		}		
		// screen keeps the graphics passed in; from here g paints the off-screen buffer.
		Graphics screen = g;
		g = cachedImage.getGraphics();
		g.setFont(getFont());
		g.setColor(Color.white);
		// The fill is inset 4 px, leaving the edges to the nine-patch border painted over it.
		g.fillRect(4, 4, box.width - 2*4, box.height - 2*4);
		border.paint(g, 0, 0, box.width, box.height, null, null);

        g.setColor(Color.black);
        int lineInset = 0;
        for (int i = 0; i < lines.length; i++) {
        	g.drawString(lines[i], box.width/2 - textWidth/2, stringY + lineInset);
    		lineInset += stringHeight;
        }
		
		// Finish and draw immediately
		trackImage(cachedImage);
		// Drawn through screen, so the rotation set above applies to the box.
		screen.drawImage(cachedImage, box.x, box.y, imageObserver);		

		// Restores the transform so later painting on screen is not tilted.
		if (doRotate) {
			((Graphics2D) screen).setTransform(savedTransform);
		}     			
	}

	private final Font getFont()
	{
		return ChatArea.createFont(true, false, 12);
	}	
	
	/**
	 * Draws the image unrotated at the box's current x, after the banner, so it sits on top.
	 */
	private final void drawOverlay(Graphics g, int x, int y, int width, int height,
			 					   ImageObserver imageObserver) 
	{
		Cell image = loadImage(imageName);
		this.trackImage(image.getDisplayImage());
				
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		long now = currentTime();

		g.setFont(getFont());
		int textWidth = maxStringWidth(g, lines);

		int neutralX0 = width - Math.max(textWidth + 14, imageWidth)/2 - imageWidth/2 - padding;
		int boxX0 = bounceOffset(now, /* width */ Math.max(textWidth + 14, imageWidth), neutralX0, width*2,                    0, false);
		int imageY = slideOffset(height, imageHeight, now, height*2);
		
		int imageX = boxX0;
    	
        g.drawImage(image.getDisplayImage(), imageX, imageY, imageObserver);
	}

	// Vertical position: slide in, then wobble during the later phases
	private final int slideOffset(int height, int imageHeight, long time, int imageY)
	{
        // Phase one slides up from below the bottom edge (progress 0) to margin 5 (progress 1).
        // Phases two and three bob ±3 px, two sine cycles each. Afterwards the caller's off-screen
        // value is returned.
        if (time < phaseOneEnd) {
        	imageY = (int) ((1 - progress(startTime(), periodLong))*(height + imageHeight - 5)) + margin;
        } else if (time < phaseTwoEnd) {
        	imageY = margin + (int) (wobbleAmplitude * Math.sin(4*Math.PI*progress(phaseOneEnd, periodMedium)));
        } else if (time < phaseThreeEnd) {
        	imageY = margin + (int) (wobbleAmplitude * Math.sin(4*Math.PI*progress(phaseTwoEnd, periodShort)));
        }
        return imageY;
	}
	
	// Horizontal position: swing in, optionally sway, then slide out to the right
	private final int bounceOffset(long time, int width, int neutralX0, int imageX0, int timeOffset, boolean applyRotation)
	{
		// Shifting time back lets the lagging copy replay the same path later.
		time -= timeOffset;
		
		if (time < phaseOneEnd) {
        	// cos runs from π to 5π/2. Progress 0 gives neutral+60 and progress 1 gives neutral.
        	imageX0 = neutralX0 - (int) (60 * Math.cos(Math.PI*3/2 * progress(startTime() + timeOffset, periodLong) + Math.PI));
        } else if (time < phaseTwoEnd && !applyRotation) {
        	imageX0 = neutralX0;
        } else if (time < phaseTwoEnd && applyRotation) {
        	// A ±10 px sway, timed from the start rather than from the end of phase one.
        	imageX0 = neutralX0 - (int) (10 * Math.cos(Math.PI*(progress(startTime() + timeOffset, periodMedium)*4.0f) + Math.PI/2));
        } else if (time < phaseThreeEnd) {
        	// Moves right by 2*(width+padding) over 7 s. After that the caller's off-screen x is
        	// returned.
        	imageX0 = neutralX0 + (int) (2*(width + padding) * progress(phaseTwoEnd + timeOffset, periodShort));
        }
        return imageX0;
	}
	
    public int getPreferredWidth() {return 0;}
	public int getPreferredHeight() {return 0;}
	public boolean blocksInput() {return true;}
	public void delayHide() {}
	public String getTitle() {return StringTable.get(-21510);}
	
	/**
	 * Widest line in the current font; 0 for an empty array.
	 */
	private final int maxStringWidth(Graphics g, String strings[]) {
		int maxWidth = 0;
		FontMetrics fontMetrics = g.getFontMetrics();
		
	    for (int i = 0; i < strings.length; i++) {
	    	maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(strings[i]));	    	
	    }
	    
	    return maxWidth;
	}
}
