/*
 * Builds the main window: a titled JFrame is stored in the config table together with a start
 * time, then a 1008 by 691 canvas is filled with four sprite buttons and a text label and handed
 * to layoutFrame. layoutFrame pins the canvas to the requested size and puts a LayerPane over a
 * ScopedState canvas at the same bounds. It then shows the frame and shrinks it to fit the screen
 * while keeping the aspect ratio. Only when the screen is too small and the frame may be packed
 * does it attach an AspectRatioListener to keep that ratio on later resizes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * The main application window constructed from an {@link AppContext} and configuration data.
 * <p>
 * Creates a {@link JFrame} with a {@link SceneView} canvas, adds the menu buttons and a label,
 * and fits the window to the screen dimensions.
 */
public class MainWindow {
    private final AppContext context;
    private SceneView canvas;

    public MainWindow(AppContext context, Hashtable config) {
        this.context = context;
        JFrame frame = new JFrame(StringTable.get(23757));
        config.put(StringTable.get(23769), frame);
        config.put(StringTable.get(23781), AppletClient.getNanoTime());
        // Assigned to the field before addMenuButtons runs, because addButton and addLabel add to
        // this.canvas and ignore the parameter they are given.
        canvas = new SceneView(context, 1008, 691, 50);
        // The design size set here is what AspectRatioListener later reads to scale the canvas.
        canvas.setDesignSize(1008, 691);
        canvas.setBackground(Color.black);
        this.addMenuButtons(canvas);
        canvas.installPendingElements();
        layoutFrame(frame, canvas, 1008, 691, true);
    }

    public static void layoutFrame(JFrame frame, SceneView canvas, int width, int height, boolean resizable) {
        canvas.setSize(new Dimension(width, height));
        canvas.setPreferredSize(new Dimension(width, height));
        canvas.setMinimumSize(new Dimension(width, height));
        canvas.setMaximumSize(new Dimension(width, height));
        Container contentPane = frame.getContentPane();
        contentPane.setBackground(Color.BLACK);

        LayerPane layerPane = null;

        // With no layout manager on the content pane, both the LayerPane and the canvas need
        // explicit bounds at 0,0 with the full size.
        if (canvas instanceof ScopedState) {
            contentPane.setLayout(null);
            layerPane = new LayerPane((ScopedState) canvas);
            layerPane.setBounds(0, 0, width, height);
            layerPane.setSize(new Dimension(width, height));
            layerPane.setPreferredSize(new Dimension(width, height));
            layerPane.setMinimumSize(new Dimension(width, height));
            layerPane.setMaximumSize(new Dimension(width, height));
            contentPane.add(layerPane);
            ((ScopedState) canvas).attachPane(layerPane);
            canvas.setBounds(0, 0, width, height);
            contentPane.add(canvas);
        } else {
            contentPane.add(canvas);
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame is resizable and the canvas scales only when the screen is smaller than the
        // request in either direction.
        boolean screenTooSmall = screenSize.width < width || screenSize.height < height;
        frame.setResizable(screenTooSmall);
        canvas.setAutoScale(screenTooSmall);
        canvas.setScaleToFit(screenTooSmall);

        if (resizable) {
            frame.pack();
        }

        // The frame is shown before getInsets is read below, since a window reports its real
        // border insets only once it is displayable.
        frame.setVisible(true);

        // Integer division, width first, then height. For 1008 by 691 on a 1280 by 600 screen,
        // width fits and height becomes 600 with width 1008*600/691 = 875.
        if (screenSize.width < width) {
            height = height * screenSize.width / width;
            width = screenSize.width;
        }

        if (screenSize.height < height) {
            width = width * screenSize.height / height;
            height = screenSize.height;
        }

        Insets insets = frame.getInsets();
        // Insets are added back so the content area, not the whole frame, gets the scaled size;
        // that size is also the frame's maximum.
        Dimension finalSize = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        frame.setSize(finalSize);
        frame.setMaximumSize(finalSize);

        if (screenTooSmall && resizable) {
            frame.addComponentListener(new AspectRatioListener(frame, canvas));
        }

    }

    /**
     * Every item shares x 504; the label gets kind 4 and its own y.
     */
    private final void addMenuButtons(SceneView canvas) {
        this.addButton(0, 504, 345, StringTable.get(23570));
        this.addButton(1, 504, 285, StringTable.get(23589));
        this.addButton(2, 504, 360, StringTable.get(23610));
        this.addButton(3, 504, 435, StringTable.get(23636));
        this.addLabel(4, 504, 400, StringTable.get(23656));
    }

    private final void addLabel(int kind, int x, int y, String text) {
        AnimatedText label = new AnimatedText(kind, text, 12, 1, Color.white, Color.black);
        label.addChainLink(new Keyframe(x, y));
        this.canvas.addElement(label);
    }

    /**
     * The number goes to the SpriteButton constructor; x and y become its Keyframe position.
     */
    private final void addButton(int number, int x, int y, String text) {
        SpriteButton button = new SpriteButton(number, this.loadSprite(text), null, null, null);
        button.addChainLink(new Keyframe(x, y));
        this.canvas.addElement(button);
    }

    private final Cell loadSprite(String name) {
        // Sprite names are looked up under one fixed prefix from the string table.
        return this.context.loadImage(StringTable.get(23545) + name);
    }

    /**
     * Passes the given time to the canvas.
     *
     * @param time the time value to set in the canvas
     */
    public void setTime(long time) {
        this.canvas.setTime(time);
    }
}
