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
        outlineColor = new Color(255, 255, 255, 15);
        lastHitTimes = new Hashtable();
        spawnTimes = new Hashtable();
        iconStartTimes = new Hashtable();
        numberSprites = new Hashtable();
        pinnedKeys = new HashSet();
        random = new Random();
        this.context = context;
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

    public void pin(String s)
    {
        pinnedKeys.add(s);
    }

    public boolean drawText(Graphics graphics, Renderer.RenderState state)
    {
        return false;
    }

    public boolean drawBackground(Graphics graphics, Renderer.RenderState state)
    {
        try {
            drawStatusBands(graphics, state);
            return drawLabel(graphics, state);
        }catch(Exception ex){}
        graphics.drawString(state.text, state.x, state.y);
        return true;
    }

    private final void drawStatusBands(Graphics graphics, Renderer.RenderState state)
    {
        Long long1 = (Long)spawnTimes.get(state.tooltip);
        Long long2 = (Long)lastHitTimes.get(state.tooltip);
        if(long2 == null)
        {
            long2 = AppletClient.getNanoTime();
            lastHitTimes.put(state.tooltip, long2);
        }
        long l = AppletClient.getNanoTime();
        int j1 = state.height;
        int k1 = state.x - 3;
        if(long1 != null && (double)(l - long1.longValue()) > 0.29999999999999999D * (double)ticksPerSecond)
        {
            Shape shape = graphics.getClip();
            float f = TimedOverlay.progress(long1.longValue() + (long)(0.3D * (double)ticksPerSecond), (int)((2L * ticksPerSecond) / 1000000L));
            FontMetrics fontmetrics = graphics.getFontMetrics();
            Rectangle rectangle = new Rectangle();
            rectangle.y = state.y - (int)((double)fontmetrics.getHeight() / 1.2D);
            rectangle.height = (int)((double)fontmetrics.getHeight() * 1.2D);
            rectangle.width = state.height;
            graphics.setClip(rectangle);
            int j2 = (state.y - getBandHeight()) + (int)(bandSprite.getDisplayImage().getHeight(null) * f);
            for(; k1 < j1; k1 += bandSprite.getDisplayImage().getWidth(null))
                graphics.drawImage(bandSprite.getDisplayImage(), k1, j2, null);

            graphics.setClip(shape);
        } else
        if(l - long2.longValue() > 4L * ticksPerSecond)
        {
            int l1 = state.y - getBandHeight();
            for(; k1 < j1; k1 += bandSprite.getDisplayImage().getWidth(null))
                graphics.drawImage(bandSprite.getDisplayImage(), k1, l1, null);

        } else
        {
            int i2 = state.y - getBandHeight();
            Cell cachedimage = (Cell)numberSprites.get(state.tooltip);
            if(cachedimage == null)
            {
                cachedimage = context.getImage(StringTable.get(22947)).copy();
                numberSprites.put(state.tooltip, cachedimage);
            }
            int k2 = 6;
            if(state.x > 7)
                k2--;
            for(int i3 = 0; i3 < k2; i3++)
                graphics.drawImage(cachedimage.getDisplayImage(), state.x + i3 * 31, i2, null);

            if(l - long2.longValue() > 2L * ticksPerSecond)
            {
                Shape shape1 = graphics.getClip();
                float f1 = TimedOverlay.progress(long2.longValue() + 2L * ticksPerSecond, (int)((2L * ticksPerSecond) / 1000000L));
                FontMetrics fontmetrics1 = graphics.getFontMetrics();
                Rectangle rectangle1 = new Rectangle();
                rectangle1.y = state.y - (int)((double)fontmetrics1.getHeight() / 1.2D);
                rectangle1.height = (int)((double)fontmetrics1.getHeight() * 1.2D);
                rectangle1.width = state.height;
                graphics.setClip(rectangle1);
                int j3 = state.y - (int)(((double)bandSprite.getDisplayImage().getHeight(null) / 1.3D) * (double)f1);
                for(; k1 < j1; k1 += bandSprite.getDisplayImage().getWidth(null))
                    graphics.drawImage(bandSprite.getDisplayImage(), k1, j3, null);

                graphics.setClip(shape1);
            }
        }
    }

    public boolean drawLabel(Graphics graphics, Renderer.RenderState state)
    {
        Long long1 = (Long)spawnTimes.get(state.tooltip);
        Long long2 = (Long)lastHitTimes.get(state.tooltip);
        if(long2.longValue() == 0L)
        {
            long2 = AppletClient.getNanoTime();
            lastHitTimes.put(state.tooltip, long2);
        }
        long l = AppletClient.getNanoTime();
        String s = state.text;
        int j1 = graphics.getFontMetrics().stringWidth(s) + state.x;
        Graphics2D graphics2d = (Graphics2D)graphics;
        Shape shape = graphics.getClip();
        Color color = graphics2d.getColor();
        if(long1 != null)
        {
            float f = TimedOverlay.progress(long1.longValue() + 0L * ticksPerSecond, (int)((2L * ticksPerSecond) / 1000000L));
            FontMetrics fontmetrics = graphics.getFontMetrics();
            Rectangle rectangle = new Rectangle();
            rectangle.y = (state.y - fontmetrics.getHeight()) + (int)(fontmetrics.getHeight() * f);
            rectangle.height = fontmetrics.getHeight() * 3;
            rectangle.width = j1 + 5;
            graphics.setClip(rectangle);
            graphics.setColor(outlineColor);
            for(int l1 = -2; l1 < 3; l1++)
                for(int l2 = -2; l2 < 3; l2++)
                    graphics.drawString(s, state.x + l1, state.y + l2);

            graphics2d.setColor(textColor);
            graphics.drawString(s, state.x, state.y);
            graphics.setClip(shape);
        } else
        if(!((double)(l - long2.longValue()) < 0.5D * (double)ticksPerSecond))
        {
            if((double)(l - long2.longValue()) > 4.5D * (double)ticksPerSecond)
            {
                graphics.setColor(outlineColor);
                for(int i1 = -2; i1 < 3; i1++)
                    for(int i2 = -2; i2 < 3; i2++)
                        graphics.drawString(s, state.x + i1, state.y + i2);

                graphics2d.setColor(textColor);
                graphics.drawString(s, state.x, state.y);
                drawIcon(state, graphics);
            } else
            if((double)(l - long2.longValue()) > 2.5D * (double)ticksPerSecond)
            {
                if(pinnedKeys.contains(state.tooltip))
                    graphics.drawString(state.text, state.x, state.y);
                float f2 = TimedOverlay.progress(long2.longValue() + (long)(2.5D * (double)ticksPerSecond), (int)((2L * ticksPerSecond) / 1000000L));
                FontMetrics fontmetrics2 = graphics.getFontMetrics();
                Rectangle rectangle2 = new Rectangle();
                rectangle2.y = state.y - (int)(fontmetrics2.getHeight() * f2);
                rectangle2.height = (int)(fontmetrics2.getHeight() * 3 * f2);
                rectangle2.width = j1 + 5;
                graphics.setClip(rectangle2);
                graphics.setColor(outlineColor);
                for(int j2 = -2; j2 < 3; j2++)
                    for(int j3 = -2; j3 < 3; j3++)
                        graphics.drawString(s, state.x + j2, state.y + j3);

                graphics2d.setColor(textColor);
                graphics.drawString(s, state.x, state.y);
                graphics.setClip(shape);
            } else
            if(pinnedKeys.contains(state.tooltip))
                graphics.drawString(state.text, state.x, state.y);
        }
        graphics2d.setColor(color);
        int k1 = graphics.getFontMetrics().stringWidth(state.text);
        if(state.bounds.width != k1)
        {
            state.bounds.width = k1;
            return true;
        } else
        {
            return false;
        }
    }

    private final void drawIcon(Renderer.RenderState state, Graphics graphics)
    {
        long l = AppletClient.getNanoTime();
        int j1 = (state.height + 10) - state.x;
        int k1 = state.y - getBandHeight();
        Shape shape = graphics.getClip();
        Long long1 = (Long)iconStartTimes.get(state.tooltip);
        if(long1 != null)
        {
            long l1 = 120L * ticksPerSecond;
            if(long1.longValue() + 19L * ticksPerSecond > l)
            {
                FontMetrics fontmetrics = graphics.getFontMetrics();
                Rectangle rectangle = new Rectangle();
                rectangle.y = (state.y - fontmetrics.getHeight()) + 5;
                rectangle.height = fontmetrics.getHeight();
                rectangle.width = j1;
                rectangle.x = state.x - 3;
                graphics.setClip(rectangle);
                float f = TimedOverlay.progress(long1.longValue(), (int)((19L * ticksPerSecond) / 1000000L));
                graphics.drawImage(iconSprite.getDisplayImage(), (int)(j1 + state.x - j1 * f) - 18, k1, null);
                graphics.setClip(shape);
            } else
            if(long1.longValue() + l1 < l)
                iconStartTimes.remove(state.tooltip);
        } else
        if(!spawnTimes.contains(state.tooltip))
            if(random.nextDouble() < 0.15000000596046448D)
                iconStartTimes.put(state.tooltip, l);
    }

    private final int getBandHeight()
    {
        return (int)((double)bandSprite.getDisplayImage().getHeight(null) / 1.3D);
    }

    public boolean drawIcon(Graphics graphics, Renderer.RenderState state)
    {
        return true;
    }

    public void remove(String s)
    {
        lastHitTimes.remove(s);
        spawnTimes.remove(s);
        iconStartTimes.remove(s);
        numberSprites.remove(s);
        pinnedKeys.remove(s);
    }

    public void recordSpawn(String s)
    {
        spawnTimes.put(s, AppletClient.getNanoTime());
    }

    public void unpin(String s)
    {
        pinnedKeys.remove(s);
    }
}
