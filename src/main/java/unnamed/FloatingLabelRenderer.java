/*
 * Draws animated labels for a Renderer; only drawBackground does real drawing, and the other hooks
 * return fixed values. Each label is keyed by state.tooltip, and per-key nanosecond timestamps
 * from AppletClient.getNanoTime are kept in Hashtables. recordSpawn fills spawnTimes, the first
 * draw fills lastHitTimes, and drawIcon may fill iconStartTimes at random; remove clears every
 * table for a key. On each frame drawStatusBands runs first and drawLabel draws over it. Both pick
 * a phase from the time since spawn or last hit and use TimedOverlay.progress with clip rectangles
 * to slide sprites and outlined text.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

public class FloatingLabelRenderer
    implements Renderer
{
    final AppletClient context;
    /**
     * Nanoseconds per second, so timings such as 0.3D * ticksPerSecond are in nanoseconds;
     * progress durations are turned into milliseconds, e.g. (2 * 1e9) / 1e6 = 2000.
     */
    private static long ticksPerSecond = 1000000000L;
    Color textColor;
    final int outlineWidth = 2;
    Color outlineColor;
    private Cell bandSprite;
    private Cell iconSprite;
    private final String numberSpriteName = StringTable.get(22947);
    private final String bandSpriteName = StringTable.get(22991);
    private final String iconSpriteName = StringTable.get(23039);
    Hashtable lastHitTimes;
    Hashtable spawnTimes;
    Hashtable iconStartTimes;
    Hashtable numberSprites;
    HashSet pinnedKeys;
    Random random;

    public boolean isEnabled()
    {
        return false;
    }

    public FloatingLabelRenderer(AppletClient context)
    {
        textColor = new Color(61, 71, 136);
        // White with alpha 15 is nearly transparent; the outline loops draw it 25 times, so the
        // overlaps build up into a soft halo.
        outlineColor = new Color(255, 255, 255, 15);
        lastHitTimes = new Hashtable();
        spawnTimes = new Hashtable();
        iconStartTimes = new Hashtable();
        numberSprites = new Hashtable();
        pinnedKeys = new HashSet();
        random = new Random();
        this.context = context;
        // The sprites are loaded once here, and getBandHeight and all the band drawing depend on
        // bandSprite being present.
        bandSprite = context.getImage(StringTable.get(22991));
        iconSprite = context.getImage(StringTable.get(23039));
    }
    public boolean drawBorder(Graphics graphics, Renderer.RenderState state)
    {
        return false;
    }

    public boolean isSelected()
    {
        return false;
    }

    public boolean isHovered()
    {
        return false;
    }

    public boolean drawFrame(Graphics graphics, Renderer.RenderState state)
    {
        return false;
    }

    public void pin(String key)
    {
        pinnedKeys.add(key);
    }

    public boolean drawText(Graphics graphics, Renderer.RenderState state)
    {
        return false;
    }

    public boolean drawBackground(Graphics graphics, Renderer.RenderState state)
    {
        try {
            // Bands are drawn before the label so the text sits on top; any exception from either
            // call falls through to plain text, and the method still returns true.
            drawStatusBands(graphics, state);
            return drawLabel(graphics, state);
        }catch(Exception ex){}
        graphics.drawString(state.text, state.x, state.y);
        return true;
    }

    private final void drawStatusBands(Graphics graphics, Renderer.RenderState state)
    {
        Long spawnTime = (Long)spawnTimes.get(state.tooltip);
        Long lastHitTime = (Long)lastHitTimes.get(state.tooltip);
        // The first draw of a key stores the current time, which starts its 4-second timer and
        // gives drawLabel a value to read for this key.
        if(lastHitTime == null)
        {
            lastHitTime = AppletClient.getNanoTime();
            lastHitTimes.put(state.tooltip, lastHitTime);
        }
        long now = AppletClient.getNanoTime();
        int endX = state.height;
        int bandX = state.x - 3;
        // Phases: more than 0.3 s after a spawn, a band scrolls down; otherwise, more than 4 s
        // after the last hit, a static band is drawn; otherwise number tiles are drawn, and a
        // rising band is added after 2 s.
        if(spawnTime != null && now - spawnTime.longValue() > 0.3D * ticksPerSecond)
        {
            Shape clip = graphics.getClip();
            // Progress starts 0.3 s after the spawn and runs over 2000 ms.
            float progress = TimedOverlay.progress(spawnTime.longValue() + (long)(0.3D * ticksPerSecond), (int)((2L * ticksPerSecond) / 1000000L));
            FontMetrics metrics = graphics.getFontMetrics();
            Rectangle band = new Rectangle();
            band.y = state.y - (int)(metrics.getHeight() / 1.2D);
            band.height = (int)(metrics.getHeight() * 1.2D);
            band.width = state.height;
            // The clip rectangle keeps x = 0 and is state.height wide, the same right edge as
            // endX, so the tiles are cut to one text row.
            graphics.setClip(band);
            // The band starts one band height above the baseline and moves down by the full image
            // height as progress goes from 0 to 1.
            int bandY = (state.y - getBandHeight()) + (int)(bandSprite.getDisplayImage().getHeight(null) * progress);
            for(; bandX < endX; bandX += bandSprite.getDisplayImage().getWidth(null))
                graphics.drawImage(bandSprite.getDisplayImage(), bandX, bandY, null);

            graphics.setClip(clip);
        } else
        if(now - lastHitTime.longValue() > 4L * ticksPerSecond)
        {
            int bandY = state.y - getBandHeight();
            for(; bandX < endX; bandX += bandSprite.getDisplayImage().getWidth(null))
                graphics.drawImage(bandSprite.getDisplayImage(), bandX, bandY, null);

        } else
        {
            int numberY = state.y - getBandHeight();
            Cell numberSprite = (Cell)numberSprites.get(state.tooltip);
            if(numberSprite == null)
            {
                // Each key gets its own copy of the sprite, cached until remove is called.
                numberSprite = context.getImage(StringTable.get(22947)).copy();
                numberSprites.put(state.tooltip, numberSprite);
            }
            // Tiles sit 31 apart; with x = 10 only five are drawn, at 10, 41, 72, 103 and 134.
            int count = 6;
            if(state.x > 7)
                count--;
            for(int i = 0; i < count; i++)
                graphics.drawImage(numberSprite.getDisplayImage(), state.x + i * 31, numberY, null);

            if(now - lastHitTime.longValue() > 2L * ticksPerSecond)
            {
                Shape clip = graphics.getClip();
                // Starting 2 s after the last hit and running over 2000 ms, the band rises from
                // the baseline up to one band height above it.
                float progress = TimedOverlay.progress(lastHitTime.longValue() + 2L * ticksPerSecond, (int)((2L * ticksPerSecond) / 1000000L));
                FontMetrics metrics = graphics.getFontMetrics();
                Rectangle band = new Rectangle();
                band.y = state.y - (int)(metrics.getHeight() / 1.2D);
                band.height = (int)(metrics.getHeight() * 1.2D);
                band.width = state.height;
                graphics.setClip(band);
                int bandY = state.y - (int)((bandSprite.getDisplayImage().getHeight(null) / 1.3D) * progress);
                for(; bandX < endX; bandX += bandSprite.getDisplayImage().getWidth(null))
                    graphics.drawImage(bandSprite.getDisplayImage(), bandX, bandY, null);

                graphics.setClip(clip);
            }
        }
    }

    public boolean drawLabel(Graphics graphics, Renderer.RenderState state)
    {
        Long spawnTime = (Long)spawnTimes.get(state.tooltip);
        Long lastHitTime = (Long)lastHitTimes.get(state.tooltip);
        // This has no null check; through drawBackground, drawStatusBands has already stored a
        // time for the key. A stored zero is replaced with the current time.
        if(lastHitTime.longValue() == 0L)
        {
            lastHitTime = AppletClient.getNanoTime();
            lastHitTimes.put(state.tooltip, lastHitTime);
        }
        long now = AppletClient.getNanoTime();
        String text = state.text;
        int textRight = graphics.getFontMetrics().stringWidth(text) + state.x;
        Graphics2D graphics2d = (Graphics2D)graphics;
        Shape clip = graphics.getClip();
        Color color = graphics2d.getColor();
        // Spawn phase: the top of the reveal clip starts one line height above the baseline and
        // moves down by line height times progress over 2000 ms from the spawn.
        if(spawnTime != null)
        {
            float progress = TimedOverlay.progress(spawnTime.longValue() + 0L * ticksPerSecond, (int)((2L * ticksPerSecond) / 1000000L));
            FontMetrics metrics = graphics.getFontMetrics();
            Rectangle reveal = new Rectangle();
            reveal.y = (state.y - metrics.getHeight()) + (int)(metrics.getHeight() * progress);
            reveal.height = metrics.getHeight() * 3;
            reveal.width = textRight + 5;
            graphics.setClip(reveal);
            graphics.setColor(outlineColor);
            // The outline is 25 faint copies at offsets -2..2 on both axes, drawn before the solid
            // text.
            for(int dx = -2; dx < 3; dx++)
                for(int dy = -2; dy < 3; dy++)
                    graphics.drawString(text, state.x + dx, state.y + dy);

            graphics2d.setColor(textColor);
            graphics.drawString(text, state.x, state.y);
            graphics.setClip(clip);
        } else
        if(!(now - lastHitTime.longValue() < 0.5D * ticksPerSecond))
        {
            if(now - lastHitTime.longValue() > 4.5D * ticksPerSecond)
            {
                graphics.setColor(outlineColor);
                for(int dx = -2; dx < 3; dx++)
                    for(int dy = -2; dy < 3; dy++)
                        graphics.drawString(text, state.x + dx, state.y + dy);

                graphics2d.setColor(textColor);
                graphics.drawString(text, state.x, state.y);
                drawIcon(state, graphics);
            } else
            if(now - lastHitTime.longValue() > 2.5D * ticksPerSecond)
            {
                // Pinned keys also get plain text under the clipped reveal.
                if(pinnedKeys.contains(state.tooltip))
                    graphics.drawString(state.text, state.x, state.y);
                float progress = TimedOverlay.progress(lastHitTime.longValue() + (long)(2.5D * ticksPerSecond), (int)((2L * ticksPerSecond) / 1000000L));
                FontMetrics metrics = graphics.getFontMetrics();
                Rectangle reveal = new Rectangle();
                // The clip grows upward from the baseline: its top is the baseline minus line
                // height times progress, and its height is three lines times progress.
                reveal.y = state.y - (int)(metrics.getHeight() * progress);
                reveal.height = (int)(metrics.getHeight() * 3 * progress);
                reveal.width = textRight + 5;
                graphics.setClip(reveal);
                graphics.setColor(outlineColor);
                for(int dx = -2; dx < 3; dx++)
                    for(int dy = -2; dy < 3; dy++)
                        graphics.drawString(text, state.x + dx, state.y + dy);

                graphics2d.setColor(textColor);
                graphics.drawString(text, state.x, state.y);
                graphics.setClip(clip);
            } else
            if(pinnedKeys.contains(state.tooltip))
                graphics.drawString(state.text, state.x, state.y);
        }
        // The color in effect on entry is put back, since the branches above change it.
        graphics2d.setColor(color);
        int textWidth = graphics.getFontMetrics().stringWidth(state.text);
        // Returns true only when the measured width differs from bounds.width, which is then
        // updated: bounds 40 with text 52 sets 52 and returns true.
        if(state.bounds.width != textWidth)
        {
            state.bounds.width = textWidth;
            return true;
        } else
        {
            return false;
        }
    }

    private final void drawIcon(Renderer.RenderState state, Graphics graphics)
    {
        long now = AppletClient.getNanoTime();
        // The icon area runs from state.x to state.height + 10.
        int width = (state.height + 10) - state.x;
        int iconY = state.y - getBandHeight();
        Shape clip = graphics.getClip();
        Long iconStart = (Long)iconStartTimes.get(state.tooltip);
        if(iconStart != null)
        {
            // The icon slides for 19 s, draws nothing until 120 s, and is then cleared so a new
            // random start can happen.
            long lifetime = 120L * ticksPerSecond;
            if(iconStart.longValue() + 19L * ticksPerSecond > now)
            {
                FontMetrics metrics = graphics.getFontMetrics();
                Rectangle area = new Rectangle();
                area.y = (state.y - metrics.getHeight()) + 5;
                area.height = metrics.getHeight();
                area.width = width;
                area.x = state.x - 3;
                graphics.setClip(area);
                float progress = TimedOverlay.progress(iconStart.longValue(), (int)((19L * ticksPerSecond) / 1000000L));
                // As progress goes from 0 to 1 over 19000 ms, x moves from state.x + width - 18 to
                // state.x - 18.
                graphics.drawImage(iconSprite.getDisplayImage(), (int)(width + state.x - width * progress) - 18, iconY, null);
                graphics.setClip(clip);
            } else
            if(iconStart.longValue() + lifetime < now)
                iconStartTimes.remove(state.tooltip);
        } else
        if(!spawnTimes.contains(state.tooltip))
            if(random.nextDouble() < 0.15F)
                iconStartTimes.put(state.tooltip, now);
    }

    private final int getBandHeight()
    {
        // The band height is the image height divided by 1.3, so a 52-pixel image gives 40.
        return (int)(bandSprite.getDisplayImage().getHeight(null) / 1.3D);
    }

    public boolean drawIcon(Graphics graphics, Renderer.RenderState state)
    {
        return true;
    }

    /**
     * Clears every per-key table, so a reused key starts its timers, number sprite and pin state
     * over.
     */
    public void remove(String key)
    {
        lastHitTimes.remove(key);
        spawnTimes.remove(key);
        iconStartTimes.remove(key);
        numberSprites.remove(key);
        pinnedKeys.remove(key);
    }

    public void recordSpawn(String key)
    {
        // Setting this starts the spawn phases in both drawStatusBands and drawLabel.
        spawnTimes.put(key, AppletClient.getNanoTime());
    }

    public void unpin(String key)
    {
        pinnedKeys.remove(key);
    }
}
