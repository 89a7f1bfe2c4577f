package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

/**
 * An interactive timed overlay that shows a moving sprite and plays sounds.
 * <p>
 * The sprite drifts across the screen. If the user clicks it within the time limit, it switches to the
 * clicked state (displays a different image, posts a click event, plays a sound). A warning sound plays
 * after 20 seconds; if the sprite is still not clicked after 30 seconds, another sound plays and the
 * sprite disappears.
 *
 * @see TimedOverlay
 * @see EventFilter
 */
public class ClickableEffect extends TimedOverlay implements EventFilter {
    /**
     * Every time here is a currentTime() value plus a multiple of this constant.
     */
    private static long NANOS_PER_SECOND = 1000000000L;
    /**
     * paintFrame lays out against at least 800 x 500, even in a smaller component.
     */
    private static int minWidth = 800;
    private static int minHeight = 500;
    Cell clickedSprite;
    private final ChatArea view;
    private ChatPane layout;
    private long endTime;
    private long startTime;
    private long warnTime;
    /**
     * A click moves endTime to now + 5 s, so the clicked sprite stays up that long.
     */
    private long clickDuration = 5L * ClickableEffect.NANOS_PER_SECOND;
    private String title;
    private boolean registered = false;
    private String layoutKey;
    private Random random;
    private boolean clicked = false;
    private boolean endSoundPlayed = false;
    private boolean warnSoundPlayed = false;
    private double lastScale;
    private double lastY;
    private int mouseX;
    private int mouseY;
    private int drawWidth;
    private int drawHeight;
    private double offsetX;
    private double offsetY;
    AudioClip clickSound;
    AudioClip endSound;
    AudioClip warningSound;
    Cell mainSprite;
    Cell backgroundSprite;
    public long seed;
    private double speed;

    /**
     * Constructs a new {@code ClickableEffect}.
     *
     * @param context      the application context providing access to resources
     * @param data         the data hash table containing title ({@code StringTable.get(3226)}),
     *                     seed ({@code StringTable.get(24028)}), registered flag ({@code StringTable.get(24080)}),
     *                     layout key ({@code StringTable.get(2344)}), and layout ({@code StringTable.get(23894)})
     * @param view         the view whose mouse router receives this effect
     */
    public ClickableEffect(AppContext context, Hashtable data, ChatArea view) {
        // Reading seed and registered unboxes them, so data must hold a Long and a Boolean under
        // those keys; otherwise a NullPointerException or ClassCastException is thrown.
        super(context, data, 6000);
        this.view = view;
        this.title = (String) data.get(StringTable.get(3226));
        this.seed = (Long) data.get(StringTable.get(24028));
        this.registered = (Boolean) data.get(StringTable.get(24080));
        this.layoutKey = (String) data.get(StringTable.get(2344));
        this.layout = (ChatPane) data.get(StringTable.get(23894));
        // Timeline from construction: warning at 20 s, end at 30 s, and paintFrame reports
        // finished one second after the end.
        this.startTime = currentTime();
        this.endTime = this.startTime + 30L * NANOS_PER_SECOND;
        this.warnTime = this.startTime + 20L * NANOS_PER_SECOND;
        // Seeding Random makes the jitter sequence repeat for equal seeds.
        this.random = new Random(this.seed);
        this.mainSprite = loadImage(StringTable.get(25979));
        this.clickedSprite = loadImage(StringTable.get(26016));
        this.backgroundSprite = loadImage(StringTable.get(26073));
        this.clickSound = context.loadMusic(StringTable.get(26111));
        this.endSound = context.loadMusic(StringTable.get(26161));
        this.warningSound = context.loadMusic(StringTable.get(26202));

        // Only a registered effect receives mouse events and so can be clicked by the user;
        // setActive(true) still works either way.
        if (registered) {
            view.getMouseRouter().addHandler(this);
        }

        // The seed picks one of five speeds: |seed| % 5 of 0 gives 0.1 + 0.3 / 1 = 0.4, and of 4
        // gives 0.1 + 0.3 / 5 = 0.16.
        this.speed = 0.1D + 0.3D / (Math.abs(seed) % 5L + 1.0D);
    }

    /**
     * Paints the effect frame – either the moving sprite or the clicked sprite while active,
     * and triggers the warning or end sounds based on elapsed time.
     *
     * @param g        the graphics context
     * @param x        the x position (ignored)
     * @param y        the y position (ignored)
     * @param width    the component width
     * @param height   the component height
     * @param observer the {@link ImageObserver} for sprite rendering
     * @return {@code true} once one second has passed after the display time ended
     */
    @Override
    protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if (width < minWidth) {
            width = minWidth;
        }

        if (height < minHeight) {
            height = minHeight;
        }

        // Nothing is drawn after endTime, but the sound checks and the return value below still
        // run.
        if (currentTime() <= this.endTime) {
            if (clicked) {
                drawClicked(g, width, height, observer);
            } else {
                drawActive(g, width, height, observer);
            }
        }

        long currentNanos = currentTime();

        // Each sound plays at most once, and only if no click came first.
        if (currentNanos > this.warnTime && !clicked && !warnSoundPlayed) {
            warningSound.play();
            warnSoundPlayed = true;
        }

        if (currentNanos > this.endTime && !clicked && !endSoundPlayed) {
            this.endSound.play();
            this.endSoundPlayed = true;
        }

        // After a click this is one second past clickDuration from the click.
        return currentNanos > this.endTime + 1L * NANOS_PER_SECOND;
    }

    /**
     * Draws the active (clickable) version of the sprite at an animated position.
     *
     * @param g        the graphics context
     * @param width    the component width
     * @param height   the component height
     * @param observer the {@link ImageObserver} for sprite rendering
     */
    private final void drawActive(Graphics g, int width, int height, ImageObserver observer) {
        // These fields are read by isMouseOver and drawClicked, so hit testing and the clicked
        // sprite use the last active frame. Before the first active frame they are all zero.
        this.drawWidth = width;
        this.drawHeight = height;
        // Jitter of -3..4 pixels on each axis, drawn fresh every frame.
        int jitterX = this.random.nextInt(8) - 3;
        int jitterY = this.random.nextInt(8) - 3;
        // Duration in milliseconds: 30 s gives 30000. It follows the current endTime, so
        // setActive(false) or delayHide shortens it.
        float progress = progress(startTime, (int) ((this.endTime - this.startTime) / 1000000L));
        double scale = progress;
        ConsolePanel.Vector2 wobble = new ConsolePanel.Vector2(0.0D, 0.0D);
        ConsolePanel.oscillate(1.0D, 3.0D, this.seed % 100L, 500 + (int) (progress * 2000.0F), wobble);
        this.offsetX = jitterX + wobble.x * 50.0D;
        this.offsetY = jitterY + wobble.y * 50.0D;
        double baseY = width * this.speed;
        int yOffset = this.layout.getOffset(this.layoutKey) + 5;

        if (yOffset < 0) {
            yOffset = 0;
        } else if (yOffset > height) {
            yOffset = height;
        }

        ConsolePanel.Vector2 point = ConsolePanel.interpolate(0.0D, yOffset, 20.0D, new ConsolePanel.Vector2(0.0D, baseY), progress);
        double y = point.y;
        this.lastScale = scale;
        this.lastY = y;
        // The background is drawn first at the same point, so the main sprite lands on top.
        this.trackImage(this.backgroundSprite.getDisplayImage());
        this.backgroundSprite.draw(g, (int) (width * scale + this.offsetX), (int) (y + this.offsetY), observer);
        this.trackImage(this.mainSprite.getDisplayImage());
        this.mainSprite.draw(g, (int) (width * scale + this.offsetX), (int) (y + this.offsetY), observer);
    }

    /**
     * Draws the clicked version of the sprite at the last known position.
     *
     * @param g        the graphics context
     * @param width    the component width
     * @param height   the component height
     * @param observer the {@link ImageObserver} for sprite rendering
     */
    private final void drawClicked(Graphics g, int width, int height, ImageObserver observer) {
        this.trackImage(this.clickedSprite.getDisplayImage());
        this.clickedSprite.draw(g, (int) (width * this.lastScale + this.offsetX), (int) (this.lastY + this.offsetY), observer);
    }

    /**
     * Tests whether the mouse cursor is currently over the sprite.
     *
     * @return {@code true} if the mouse is within the sprite's bounding rectangle (plus 3-pixel tolerance)
     */
    private final boolean isMouseOver() {
        int px = (int) (this.drawWidth * this.lastScale + this.offsetX);
        int py = (int) (this.lastY + this.offsetY);
        // A 3 px margin on each side: a 40 x 30 sprite gives a 46 x 36 box. The size always comes
        // from mainSprite, even in the clicked state.
        Rectangle rect = new Rectangle(px - 3, py - 3, this.mainSprite.getWidth(null) + 6, this.mainSprite.getHeight(null) + 6);
        return rect.contains(mouseX, mouseY);
    }

    /**
     * Posts a click event message carrying this effect's seed to the application context.
     */
    public void postClickEvent() {
        Message event = super.context.newEvent().create(StringTable.get(25967));
        event.put(StringTable.get(24067), seed);
        super.context.postEvent(event);
    }

    /**
     * Sets the active state of the effect.
     *
     * @param active {@code true} to activate (mark as clicked) and play the click sound;
     *               {@code false} to deactivate (immediately end the overlay)
     */
    public void setActive(boolean active) {
        // Unlike a user click, setActive(true) neither checks clicked nor posts a click event, and
        // it replays the sound each time.
        if (!active) {
            this.endTime = currentTime();
        } else {
            this.clicked = true;
            this.clickSound.play();
            this.endTime = currentTime() + this.clickDuration;
        }
    }

    @Override
    protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
    }

    /**
     * @return 0
     */
    public int getPreferredWidth() {
        return 0;
    }

    /**
     * @return 0
     */
    public int getPreferredHeight() {
        return 0;
    }

    /**
     * @return {@code true}
     */
    public boolean blocksInput() {
        return true;
    }

    /**
     * Removes this effect from the view's mouse router, if there is one, and ends the overlay.
     */
    public void delayHide() {
        // The router may be null; endTime is set either way so paintFrame finishes a second later.
        if (this.view.getMouseRouter() != null) {
            this.view.getMouseRouter().removeHandler(this);
        }

        this.endTime = currentTime();
    }

    /**
     * Returns the name of this event handler.
     *
     * @return {@code StringTable.get(25959)}
     */
    public String getTitle() {
        return StringTable.get(25959);
    }

    /**
     * Tests whether this filter should accept an event – only accepts mouse events
     * with the cursor over the sprite.
     *
     * @param event the AWT event
     * @return {@code true} if the event is a mouse event and the cursor is over the sprite
     */
    public boolean accept(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouse = (MouseEvent) event;
            // The position is stored for isMouseOver; dispatchEvent tests the point left here by
            // the preceding accept call.
            this.mouseX = mouse.getX();
            this.mouseY = mouse.getY();
            return this.isMouseOver();
        } else {
            return false;
        }
    }

    /**
     * Dispatches accepted events – activates the effect on mouse click and changes the cursor
     * on mouse over.
     *
     * @param event the AWT event to dispatch
     */
    public void dispatchEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouse = (MouseEvent) event;
            boolean over = isMouseOver();

            if (over) {
                // The hand cursor is set on hover and not reset here.
                view.controller.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            // One left click can qualify up to three times (clicked, pressed and released); the
            // clicked check below lets only the first count.
            boolean clickRequest = (mouse.getID() == MouseEvent.MOUSE_CLICKED || mouse.getID() == MouseEvent.MOUSE_PRESSED || mouse.getID() == MouseEvent.MOUSE_RELEASED) && mouse.getButton() == MouseEvent.BUTTON1 && mouse.getClickCount() > 0;

            // A click counts only once, only before endTime, and only over the sprite.
            if (clickRequest && !clicked && (this.currentTime() < this.endTime) && over) {
                clicked = true;
                this.postClickEvent();
                this.endTime = currentTime() + this.clickDuration;
                clickSound.play();
            }
        }
    }
}
