package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * Window listener that maintains the aspect ratio of the canvas when the frame is resized.
 *
 * <p>Attach this to the {@link JFrame} containing the application's {@link SceneView}.
 * It keeps the canvas's aspect ratio intact by scaling the canvas to fit the frame,
 * subject to constraints on screen size and maximum canvas size.</p>
 *
 * @see SceneView
 */
final class AspectRatioListener implements ComponentListener {
    private final JFrame frame;
    private final SceneView canvas;
    /**
     * Content size at the previous resize. Starting at 1 x 1 makes the first real resize count as
     * growth in both axes.
     */
    private Dimension lastSize;

    AspectRatioListener(JFrame frame, SceneView canvas) {
        this.lastSize = new Dimension(1, 1);
        this.frame = frame;
        this.canvas = canvas;
    }

    /**
     * Checks whether the frame exceeds the physical screen dimensions.
     *
     * @param size the size to check
     * @return {@code true} if the width or height exceeds the screen size
     */
    protected boolean exceedsScreen(Dimension size) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        return size.width > screenSize.width || size.height > screenSize.height;
    }

    /**
     * Checks whether the size exceeds the maximum allowed canvas dimensions.
     *
     * @param size the size to check
     * @return {@code true} if the width or height exceeds the canvas's maximum dimensions
     */
    protected boolean exceedsCanvas(Dimension size) {
        return size.width > this.canvas.getDesignWidth() || size.height > this.canvas.getDesignHeight();
    }

    private final Dimension scaleDimension(Dimension base, double scaleX, double scaleY, boolean useMin) {
        double scale;
        if (useMin) {
            scale = scaleX < scaleY ? scaleX : scaleY;
        } else {
            scale = scaleX > scaleY ? scaleX : scaleY;
        }

        Dimension result = new Dimension();
        result.width = (int) Math.round(scale * base.width);
        result.height = (int) Math.round(scale * base.height);
        return result;
    }

    /**
     * Callback for when the component is resized. Computes a scaled canvas dimension
     * that preserves aspect ratio, then adjusts the frame size to accommodate it.
     *
     * @param ev the resize event
     */
    public void componentResized(ComponentEvent ev) {
        Dimension currentFrameSize = this.frame.getSize();
        Insets insets = this.frame.getInsets();
        // Frame size minus insets is the content area compared against the canvas.
        currentFrameSize.height -= insets.top;
        currentFrameSize.height -= insets.bottom;
        currentFrameSize.width -= insets.left;
        currentFrameSize.width -= insets.right;
        Dimension lastRecordedSize = this.lastSize;
        // Recorded before the size check, so a zero-size event still becomes the baseline.
        this.lastSize = new Dimension(currentFrameSize);

        if (currentFrameSize.height > 0 && currentFrameSize.width > 0) {
            // Scales are relative to the maximum canvas size: with a maximum of 1008 x 691 and
            // content of 1512 x 691, scaleX is 1.5 and scaleY 1.0.
            double scaleX = (double) currentFrameSize.width / this.canvas.getDesignWidth();
            double scaleY = (double) currentFrameSize.height / this.canvas.getDesignHeight();
            int deltaWidth = currentFrameSize.width - lastRecordedSize.width;
            int deltaHeight = currentFrameSize.height - lastRecordedSize.height;
            // The larger scale is used only when one axis grew and the other stayed unchanged, so
            // dragging a single edge enlarges the canvas. Any other change fits with the smaller
            // scale.
            boolean useMin = !(deltaWidth == 0 && deltaHeight > 0 || deltaWidth > 0 && deltaHeight == 0);
            Dimension scaledSize = scaleDimension(this.canvas.getDesignSize(), scaleX, scaleY, useMin);

            // If the larger scale would not fit on the screen, fall back to fitting.
            if (!useMin && this.exceedsScreen(scaledSize)) {
                scaledSize = scaleDimension(this.canvas.getDesignSize(), scaleX, scaleY, true);
            }

            // A size above the maximum resets to the base size.
            if (this.exceedsCanvas(scaledSize)) {
                scaledSize = (Dimension) this.canvas.getDesignSize().clone();
            }

            deltaWidth = currentFrameSize.width - scaledSize.width;
            deltaHeight = currentFrameSize.height - scaledSize.height;

            // A difference of 1 px is ignored so rounding in scaleDimension does not start another
            // round; frame.setSize raises a new resize event for this listener.
            if (deltaWidth > 1 || deltaHeight > 1 || deltaWidth < -1 || deltaHeight < -1) {
                Dimension newFrameSize = this.frame.getSize();
                // The frame changes by the same delta as its content, so the new content area
                // equals scaledSize.
                newFrameSize.width -= deltaWidth;
                newFrameSize.height -= deltaHeight;
                this.canvas.setSize(scaledSize);
                this.frame.setSize(newFrameSize);
            }

        }
    }

    /**
     * Unused callback.
     *
     * @param ev the move event (ignored)
     */
    public void componentMoved(ComponentEvent ev) {
    }

    /**
     * Unused callback.
     *
     * @param ev the show event (ignored)
     */
    public void componentShown(ComponentEvent ev) {
    }

    /**
     * Unused callback.
     *
     * @param ev the hide event (ignored)
     */
    public void componentHidden(ComponentEvent ev) {
    }
}
