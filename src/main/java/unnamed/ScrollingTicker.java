/*
 * A timed overlay that, for one ten-second cycle, drops small images from the top of the area at
 * random horizontal positions, with two title lines drawn over them. The constructor fixes the
 * cycle's start, quarter, middle and end times from the clock and creates the first drop. Each
 * paintFrame draws the titles, may add one drop, draws every drop, and reports the overlay
 * finished two seconds after the cycle ends. A drop falls over 1.5 to 2.5 seconds and then rests
 * near the bottom for two seconds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class ScrollingTicker extends TimedOverlay {

    private static long SECOND_NANOS = 1000000000L; //One second in nanoseconds
    private long cycleLength = 10 * SECOND_NANOS;
    /**
     * These are the three fall durations a drop can get.
     */
    private long oneAndHalfSeconds = (long) (1.5 * SECOND_NANOS), twoSeconds = 2 * SECOND_NANOS, twoAndHalfSeconds = (long) (2.5 * SECOND_NANOS);
    /**
     * These three arrays all have length 3, so one clock value modulo 3 picks the image, timing
     * and row offset.
     */
    private final String[] imageNames = new String[]{StringTable.get(27072), StringTable.get(27108), StringTable.get(27144)};
    private final long[] timings = new long[]{oneAndHalfSeconds, twoSeconds, twoAndHalfSeconds};
    /**
     * A larger offset lands a drop lower: offset 15 ends at h - 10, and offset 0 ends at h - 25,
     * both counting the -10 start offset.
     */
    private final int[] rowOffsets = new int[]{15, 10, 0};

    private final ChatArea view;
    private long startTime, endTime, midTime, quarterTime;
    /**
     * Upper limit on the number of drops added during one cycle; drops are never removed.
     */
    private int maxItems = 300;
    private ArrayList items;
    private String topText, bottomText;

    private Color topColor, bottomColor;

    private static Color pinkColor = new Color(255, 132, 255), blueColor = new Color(83, 176, 255);

    public ScrollingTicker(AppContext context, Hashtable params, ChatArea view) {
        super(context, params, 6000);

        this.view = view;
        this.startTime = currentTime();

        topText = getParam(StringTable.get(27180), null);
        bottomText = getParam(StringTable.get(27186), null);
        String topColorString = getParam(StringTable.get(27192), null);
        String bottomColorString = getParam(StringTable.get(27203), null);

        // A missing or empty colour parameter gives white; one specific value gives pink, and any
        // other value gives blue.
        topColor = (topColorString != null && !topColorString.isEmpty()) ? (topColorString.equals(StringTable.get(13649)) ? pinkColor : blueColor) : Color.WHITE;
        bottomColor = (bottomColorString != null && !bottomColorString.isEmpty()) ? (bottomColorString.equals(StringTable.get(13649)) ? pinkColor : blueColor) : Color.WHITE;

        // All cycle marks are fixed from the start time; for a 10 s cycle the quarter is at 2.5 s
        // and the middle at 5 s.
        endTime = this.startTime + cycleLength;
        midTime = this.startTime + cycleLength / 2;
        quarterTime = this.startTime + cycleLength / 4;

        items = new ArrayList();

        Random rnd = new Random();

        // One clock value modulo 3 indexes all three arrays, so image, fall time and row always
        // belong together.
        Drop drop = new Drop(randomOffset(rnd), startTime, timings[(int) (startTime % timings.length)], imageNames[(int) (startTime % imageNames.length)], rowOffsets[(int) (startTime % rowOffsets.length)]);
        items.add(drop);
    }

    /**
     * Returns a fraction of the width in [0.05, 1.05). A first draw below 0.1 is replaced by one
     * fresh draw from [0, 1), and then 0.05 is added.
     */
    private final double randomOffset(Random rnd) {
        double pos = rnd.nextDouble() - .1;
        if (pos < 0) {
            pos = rnd.nextDouble();
        }
        pos += .05;

        return pos;
    }


    @Override
    protected boolean paintFrame(Graphics g, int x, int y, int w, int h, ImageObserver observer) {
        long now = currentTime();

        drawTitles(g, x, y, w, h, observer);

        boolean spawnDrop = false;
        Random rnd = new Random();

        // Spawning stops 2.5 s before the end, so even the longest fall finishes by the cycle's
        // end.
        if (items.size() < maxItems && now < endTime - twoAndHalfSeconds) {
            // A drop spawns when t is 0. Since nextInt(n) gives 0 once in n draws, the chance per
            // frame is 1/(4 - rate) before the quarter, certain in the second quarter, and 1/(rate
            // - 2) after the middle.
            int rate = (int) (progress(startTime, (int) (cycleLength / 1000000L)) * 10), t = -1;

            if (now < quarterTime) {
                t = rnd.nextInt(4 - rate);
            } else if (now < midTime) {
                t = rnd.nextInt(1);
            } else if (now < endTime) {
                t = rnd.nextInt(-2 + rate);
            }

            spawnDrop = (t == 0);
        }

        if (spawnDrop) {
            Drop last = ((Drop) items.get(items.size() - 1));
            double lastPos = last.position;
            double newPos = randomOffset(rnd);

            // New drops are re-drawn until they are at least 0.3 of the width away from the
            // previous drop.
            while (newPos < lastPos + .3 && newPos > lastPos - .3) {
                newPos = randomOffset(rnd);
            }

            Drop drop = new Drop(newPos, now, timings[(int) (now % timings.length)], imageNames[(int) (now % imageNames.length)], rowOffsets[(int) (now % rowOffsets.length)]);
            items.add(drop);
        }

        //Draw every drop
        for (Iterator it = items.iterator(); it.hasNext();) {
            Drop d = (Drop) it.next();
            d.draw(g, x, y, w, h, observer);
        }

        // Finishes two seconds after the cycle ends, matching how long a landed drop stays
        // visible.
        return (currentTime() > endTime + 2 * SECOND_NANOS);
    }

    private final void drawTitles(Graphics g, int x, int y, int w, int h, ImageObserver observer) {
        // Titles are drawn only when both texts are set, and only the size of each created font is
        // passed on.
        if (topText != null && bottomText != null) {
            final Font topFont = AnimatedText.createFont(topText, 30, Font.BOLD, ((w - 40) * 45) / 100, null);
            final Font bottomFont = AnimatedText.createFont(bottomText, 30, Font.BOLD, ((w - 40) * 45) / 100, null);

            view.controller.drawText(g, 1.0f, -20, 0, topFont.getSize(), topText, topColor, (byte) 1);
            view.controller.drawText(g, 1.0f, 0, 0, 30, StringTable.get(23128), Color.WHITE, (byte) 2);
            view.controller.drawText(g, 1.0f, 20, 0, bottomFont.getSize(), bottomText, bottomColor, (byte) 0);
        }
    }

    @Override
    protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
    }

    /**
     * One falling image: its horizontal position as a fraction of the width, its start time and
     * fall duration, and its own copy of the named image.
     */
    private class Drop {
        private final double position, offsetY;
        private final long endTime;
        private final int rowOffset;
        private Cell image;
        private final long startTime, duration;

        public Drop(double position, long startTime, long duration, String imageName, int rowOffset) {
            this.position = position;
            this.offsetY = -10.0;
            this.startTime = startTime;
            // Each drop draws its own copy of the named image.
            this.image = loadImage(imageName).copy();
            this.endTime = startTime + duration;
            this.duration = duration;
            this.rowOffset = rowOffset;
        }

        public void draw(Graphics g, int x, int y, int w, int h, ImageObserver observer) {
            long now = currentTime();

            // Nothing is drawn before the start time. After landing, the drop stays at its resting
            // height for two more seconds and then disappears.
            if (now <= endTime + 2 * SECOND_NANOS) {
                if (now > endTime) {
                    // Resting y is -10 + h - (15 - rowOffset), the end point of the fall.
                    int drawY = (int) (offsetY + (h - (15 - rowOffset)));
                    trackImage(image.getDisplayImage());
                    image.draw(g, (int) (w * position), drawY, image.getWidth(observer), image.getHeight(observer), observer);
                } else if (now > startTime) {
                    // The drop falls linearly from y -10 as progress grows over its own duration.
                    float progress = progress(startTime, (int) (duration / 1000000L));
                    trackImage(image.getDisplayImage());
                    int drawY = (int) (offsetY + progress * (h - (15 - rowOffset)));
                    image.draw(g, (int) (w * position), drawY, image.getWidth(observer), image.getHeight(observer), observer);
                }
            }
        }
    }

    public int getPreferredWidth() {
        return 0;
    }

    public int getPreferredHeight() {
        return 0;
    }

    public boolean blocksInput() {
        return true;
    }

    public void delayHide() {
    }

    public String getTitle() {
        return StringTable.get(27059);
    }

}
