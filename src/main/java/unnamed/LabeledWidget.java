package unnamed;

import java.awt.Color;
import java.util.Set;

/**
 * Painted with the nine-patch painter when set; otherwise drawn as a box in fill and border
 * colours.
 */
public class LabeledWidget extends SceneElement {

    private NinePatchBorder painter;
    private Color fillColor;
    private Color borderColor;

    private String tooltip = null;
    private int width;
    private int height;


    public LabeledWidget(int id, String label, int width, int height, Color fillColor, Color borderColor) {

        this(id, label, width, height);

        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public LabeledWidget(int id, String label, int width, int height, NinePatchBorder painter) {

        this(id, label, width, height);

        this.painter = painter;
    }

    private LabeledWidget(int id, String label, int width, int height) {
        super(id, label);

        this.width = width;
        this.height = height;
    }

    @Override
    protected void render(RenderContext context) {

        SceneView scene = getScene();
        // Nothing is drawn while the widget is not in a scene.
        if (scene == null) return;

        // A painter takes precedence, so setPainter on a colour-built widget switches it to
        // nine-patch painting.
        if (painter != null) {
            painter.paint(context.getGraphics(), 0, 0, getWidth(), getHeight(), context.getImageResolver(), scene);
        } else {
            ChatArea.paintBox(context.getGraphics(), fillColor, borderColor, 0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTooltip(String tooltip) {

        this.tooltip = tooltip;
    }

    /**
     * Returns the tooltip, null until setTooltip is called.
     */
    @Override
    public Object getUserData() {
        return tooltip;
    }

    /**
     * Only the painter contributes resources; colour-only widgets add nothing.
     */
    @Override
    public void collect(Set resources) {
        if (painter != null)
            painter.collect(resources);
    }

    public void setPainter(NinePatchBorder painter) {
        this.painter = painter;
    }
}
