/*
 * Builds a hidden ChatArea panel sized to the display, wraps it in border components and keeps the
 * panel, components and bounds in step. setBounds moves and stretches each border component by the
 * change between the old and new bounds. extend or setDeadline sets the deadline, and
 * getRemainingTime reads it. The mark methods record the first time each lifecycle event happens,
 * and the two duration getters are derived from those times. setBounds locks on the group String,
 * so instances holding the same String object share one lock.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Holds one notification's panel, its border components, its bounds and four lifecycle timestamps.
 * A timestamp of 0 means that event has not happened yet.
 */
public class Notification {
    final String id;
    final String group;
    ChatArea panel;
    Component[] components;
    private final byte basePriority;
    private Rectangle originalBounds;
    long deadline;
    byte priority;
    ComponentHost owner;
    ValueListener state;
    Object value;
    long shownAt;
    long closedAt;
    long startedAt;
    long endedAt;
    Rectangle bounds;
    private final boolean dismissable;
    public final String tag;

    public Notification(String id, String group,
                        AppletClient app, ComponentHost owner,
                        byte basePriority, Rectangle originalBounds,
                        boolean dismissable, ValueListener state,
                        String tag) {
        this.value = ValueListener.EMPTY_KEY;
        this.id = id;
        this.group = group;
        this.basePriority = basePriority;
        this.originalBounds = originalBounds;
        this.dismissable = dismissable;
        // State and owner are set before the panel exists. attachOwner receives the owner even
        // when it is null, but applyLayout runs only with an owner.
        this.setState(state);
        this.setOwner(owner);
        this.panel = new ChatArea(app, 50, 200, true, true, false, group);
        this.panel.attachOwner(owner);
        if (owner != null) {
            this.panel.applyLayout(null, owner.getDialog());
        }

        final Dimension screenSize = app.settings.display.size;
        // The panel starts at (100,100) at full display size, and bounds is copied from it before
        // the margin is added.
        this.panel.setBounds(100, 100, screenSize.width, screenSize.height);
        this.bounds = this.panel.getBounds();
        this.panel.setVisible(false);
        this.tag = tag;

        final int margin = app.settings.display.margin;
        // Grows the bounds by the margin on every side before the border is placed. For example,
        // bounds at (100,100) with margin 5 become (95,95), each 10 px larger.
        bounds.grow(margin, margin);
        this.components = ButtonGridLayout.createBorderComponents(StringTable.get(3625), this.panel, this.bounds, margin);
        // The first layout pass shifts the components by the difference between the grown bounds and
        // a screen-sized rectangle at the origin. With margin 5, that gives dx = dy = -95.
        this.setBounds(new Rectangle(screenSize));
        this.panel.view.addPropertyChangeListener(app.changeListener);
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public String getGroup() {
        return group;
    }

    public Component[] getComponents() {
        return this.components;
    }

    public ChatArea getPanel() {
        return this.panel;
    }

    public long getRemainingTime() {
        // Never below 1 ms. A deadline that is unset (0) or already past gives 1.
        return Math.max(deadline - System.currentTimeMillis(), 1);
    }

    public ComponentHost getOwner() {
        return owner;
    }

    public void extend(long duration) {
        this.deadline = System.currentTimeMillis() + duration;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setOwner(ComponentHost owner) {
        this.owner = owner;
    }

    public Rectangle getOriginalBounds() {
        return originalBounds;
    }

    public void setState(ValueListener state) {
        this.state = state;
    }

    public ValueListener getState() {
        return state;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Rectangle.getSize returns a new Dimension, so callers cannot resize through it.
     */
    public Dimension getSize() {
        return bounds.getSize();
    }

    public void setBounds(Rectangle newBounds) {
        // Synchronizing on a null group would throw NullPointerException.
        synchronized (this.group) {
            this.bounds = layoutComponents(this.bounds, newBounds, this.getPanel(), this.components);
            this.bounds = newBounds;
        }
    }

    /**
     * Sorts border pieces by shape. Pieces taller than 10 px move by (dx, dy) and stretch by both
     * dw and dh. Short pieces below the anchor's vertical middle move down by dy + dh and stretch
     * only in width. The remaining short pieces move by dy and stretch in width. Example: a height
     * change of +20 moves the bottom strip down 20, makes the side pieces 20 taller and leaves the
     * top strip in place.
     */
    public static Rectangle layoutComponents(Rectangle oldBounds, Rectangle newBounds, Component anchor, Component[] components) {
        final Rectangle bounds = anchor.getBounds();
        int mid = bounds.y + bounds.height / 2;
        final int dx = newBounds.x - oldBounds.x;
        final int dy = newBounds.y - oldBounds.y;
        final int dw = newBounds.width - oldBounds.width;
        final int dh = newBounds.height - oldBounds.height;

        for (int k = 0; k < components.length; k++) {
            Rectangle childBounds = components[k].getBounds();
            if (childBounds.height > 10) {
                shiftComponent(dx, dy, dw, dh, components[k]);
            } else if (childBounds.y > mid) {
                shiftComponent(dx, dy + dh, dw, 0, components[k]);
            } else {
                shiftComponent(dx, dy, dw, 0, components[k]);
            }
        }
        return newBounds;
    }

    /**
     * Applies the deltas to a copy of the component's bounds and writes it back with setBounds.
     */
    private static void shiftComponent(int dx, int dy, int dw, int dh, Component component) {
        final Rectangle bounds = component.getBounds();
        bounds.x += dx;
        bounds.y += dy;
        bounds.width += dw;
        bounds.height += dh;
        component.setBounds(bounds);
    }

    /**
     * Keeps the current position and changes only the size, so the border pieces move as
     * layoutComponents describes.
     */
    public void resize(int width, int height) {
        final Rectangle rect = new Rectangle(this.bounds);
        rect.width = width;
        rect.height = height;
        this.setBounds(rect);
    }

    /**
     * Returns the live field, so changing the result alters the old bounds that the next setBounds
     * measures its deltas from.
     */
    public Rectangle getBaseBounds() {
        return this.bounds;
    }

    public void setPanel(ChatArea panel) {
        this.panel = panel;
    }

    public void setComponents(Component[] components) {
        this.components = components;
    }

    /**
     * Each mark method keeps only the first time it is called, so repeated calls do not move the
     * timestamp.
     */
    public void markShown() {
        if (this.shownAt == 0) {
            this.shownAt = System.currentTimeMillis();
        }
    }

    public void markClosed() {
        if (this.closedAt == 0) {
            this.closedAt = System.currentTimeMillis();
        }
    }

    public void markStarted() {
        if (this.startedAt == 0) {
            this.startedAt = System.currentTimeMillis();
        }
    }

    public void markEnded() {
        if (this.endedAt == 0) {
            this.endedAt = System.currentTimeMillis();
        }
    }

    /**
     * Returns -1 when never shown. When shown but not closed, closedAt is 0, the difference is
     * negative and it clamps to 0.
     */
    public long getDisplayDuration() {
        return this.shownAt == 0 ? -1 : Math.max(this.closedAt - this.shownAt, 0);
    }

    /**
     * Returns 0 when not started, and also 0 when started but not yet ended.
     */
    public long getActiveDuration() {
        return this.startedAt == 0 ? 0 : Math.max(this.endedAt - this.startedAt, 0);
    }
}
