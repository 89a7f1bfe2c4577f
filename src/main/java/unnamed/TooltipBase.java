package unnamed;

/**
 * A source of three cached texts, a title, a text and a summary, that invalidate clears.
 */
public abstract class TooltipBase {
    private volatile boolean active;

    public abstract String getTitle();

    public abstract String getText();

    public abstract String getSummary();

    public abstract void invalidate();

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
