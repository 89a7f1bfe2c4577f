/*
 * Scene element that draws a horizontal ratio slider and drives it from the mouse, with all state
 * held in a SeekBarModel. The constructors set the model's label, unit, ratio, divisions and
 * format, then a default width of 500 and 22 steps. Presses and drags inside the centred track set
 * the ratio. serialize writes label, ratio and unit separated by slashes.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Set;

public class SeekBar extends SceneElement {
    private final SeekBarModel model;

    /**
     * While this is false, hasData reports false and mouse input is ignored. It starts true.
     */
    private boolean active;

    public SeekBar(int value, String label, String labelText, String unitText, float ratio, AppContext client, int divisions) {
        // This constructor passes no image observer to the model.
        this(value, label, labelText, unitText, ratio, client, null, divisions);
    }

    public SeekBar(int value, String label, String labelText, String unitText, float ratio, AppContext client, ImageObserver observer, int divisions) {
        super(value, label);
        model = new SeekBarModel(client, observer);
        model.setLabelText(labelText);
        model.setUnitText(unitText);
        model.setRatio(ratio);
        model.setDivisions(divisions);
        model.setFormat(StringTable.get(31622));
        setWidth(500);
        setSteps(22);
        active = true;
    }

    public void setBarColor(Color color) {
        model.setColor(color);
    }

    @Override
    protected void render(RenderContext context) {
        model.paint(context.getGraphics(), 0, 0);
    }

    public void setWidth(int width) {
        model.setWidth(width);
    }

    @Override
    public int getWidth() {
        return model.getWidth();
    }

    public void setSteps(int steps) {
        model.setSteps(steps);
    }

    @Override
    public int getHeight() {
        return model.getHeight();
    }

    @Override
    public boolean hasData() {
        return active;
    }

    public float getRatio() {
        return model.getRatio();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void dispatchMouse(MouseEvent event) {
        if (!active)
            return;
        if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_DRAGGED) {
            // The event point is mapped into the element's own coordinates before the track offset
            // is taken.
            int position = (int) toElementSpace(event.getX(), event.getY()).getX();
            int trackLength = model.getTrackLength();
            // offset of the click from the start of the centred track
            position = position - (getWidth() / 2 - trackLength / 2);
            // Example: width 500 and track 400 put the track at 50..450, so x=250 gives position
            // 200 and ratio 0.5. Clicks outside leave the ratio unchanged, and the ends give
            // exactly 0 and 1.
            if (position >= 0 && position <= trackLength)
                model.setRatio((float) position / (float) trackLength);
        }
    }

    @Override
    public void collect(Set set) {
        model.collect(set);
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        builder.append(model.getLabelText()).append('/');
        // The ratio is written with Float.toString, so 0.5 gives "label/0.5/unit".
        builder.append(getRatio()).append('/');
        builder.append(model.getUnitText());
        return builder.toString();
    }

    public String getLabelText() {
        return model.getLabelText();
    }

    public void setLabel(String text) {
        // A null label is stored as null; otherwise every occurrence of StringTable.get(683) is
        // removed first.
        model.setLabelText(text != null ? text.replace(StringTable.get(683), "") : text);
    }

    public String getUnit() {
        return model.getUnitText();
    }

    public void setUnit(String text) {
        // The unit follows the same rule as setLabel: null is kept and StringTable.get(683) is
        // removed.
        model.setUnitText(text != null ? text.replace(StringTable.get(683), "") : text);
    }

    public void setHeight(int height) {
        model.setHeight(height);
    }
}
