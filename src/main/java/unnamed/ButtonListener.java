package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a canvas of a border made of canvases (see RenderCanvas), given the canvas's bounds.
 */
public interface ButtonListener {

    void paint(Graphics g, Rectangle bounds, Component target);
}
