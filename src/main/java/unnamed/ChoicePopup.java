package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.List;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;

/**
 * A choice box that lets the user select an item from a popup list.
 */
public class ChoicePopup implements ItemListener, MouseMotionListener, MouseListener, ActionListener {
    /** The width in pixels of the choice box. */
    private int boxWidth = 0;
    /** The height in pixels of the choice box. */
    private int boxHeight = 0;
    /** The width in pixels of the widest item text, including padding. */
    private int textWidth = 0;
    /** The font for the text. */
    private Font font;
    /** The height of a single row. */
    private int rowHeight = -1;
    /** The color of the choice text. */
    private Color textColor;
    /** The outline color of the button background. */
    private Color outlineColor;
    /** The highlight color around the button background. */
    private Color highlightColor;
    /** The vertical offset of the image in the choice box. */
    private int imageOffset;
    /** The shade colors of the arrow button. */
    private Color[] shadeColors;
    /** The color of the arrow button. */
    private Color arrowColor;

    /** The collection of items to display in the popup. */
    Vector items = new Vector();
    /** The corresponding item values. */
    Vector values = new Vector();
    /** The index of the currently selected item. */
    int selectedIndex = -1;

    /** The image observer to be used by the popup. */
    private ImageObserver observer;
    /** A reference to the owner component. */
    private final ChatArea owner;
    /** The dismissal watcher listener. */
    private DismissListener activeWatcher;

    /** Vertical offset determined during last render. */
    private int verticalOffset;
    /** The command template executed when the selection changes. */
    private String commandTemplate;

    /**
     * Constructs a new popup with the given parameters.
     *
     * @param owner the owner component
     * @param params the render parameters
     */
    public ChoicePopup(ChatArea owner, Hashtable params) {
        this.owner = owner;
        this.imageOffset = 1;
        this.textColor = Color.black;
        // The template may be absent; with a null template sendCommand does nothing, so a
        // selection only changes this object's own state.
        this.commandTemplate = (String)params.get(StringTable.get(31854));
        this.outlineColor = new Color(112, 112, 112);
        this.arrowColor = Color.black;
        this.highlightColor = Color.white;
        this.shadeColors =
            new Color[] { new Color(242, 242, 242), new Color(235, 235, 235),
                          new Color(219, 219, 219), new Color(207, 207, 207) };
    }
    
    /**
     * Returns the height of the choice box.
     *
     * @return the choice box height
     */
    public int getBoxHeight() {
        return boxHeight;
    }
    
    /**
     * Returns the width of the choice box.
     *
     * @return the choice box width
     */
    public int getBoxWidth() {
        return boxWidth;
    }
    
    /**
     * Shows the popup list for the choice box, or dismisses it if it is showing.
     *
     * @param ox the x-offset
     * @param oy the y-offset
     * @param x the x-position of the choice box within the anchor
     * @param y the y-position of the choice box within the anchor
     * @param fromTop whether or not the popup was triggered from the top
     * @param fromLeft whether or not the popup was triggered from the left
     * @param fromRight whether or not the popup was triggered from the right
     * @param fromBottom whether or not the popup was triggered from the bottom
     * @param anchor the anchor component
     */
    public void show(int ox, int oy, int x, int y, boolean fromTop,
                     boolean fromLeft, boolean fromRight, boolean fromBottom,
                     ChatArea anchor) {
        // Calling show while a list is open only closes it, so the same trigger toggles the popup.
        // The watcher is cleared again in actionPerformed.
        if (activeWatcher != null) {
            activeWatcher.dismiss();
            return;
        }
        
        // Without a host there is nowhere to add the list, so nothing is shown and no watcher is
        // set.
        ComponentHost parent = anchor.getComponentHost();
        if (parent == null) {
            return;
        }

        // Create the components
        Component list =
            owner.isAppletMode() ? createAwtList() : createSwingList();

        int height = parent.getViewSize().height;
        // rowHeight is -1 until paint has run once, so this relies on an earlier paint. The AWT
        // list gets 4 extra pixels: 5 rows of 16 give 84.
        int listHeight = rowHeight * items.size() +
           (owner.isAppletMode() ? 4 : 0);

        // Get the position of the choice relative to the host
        int cx, cy;
        // The button bar reports the anchor's center in host coordinates, so half the anchor size
        // is subtracted to get its top-left corner. Other hosts are measured from screen positions
        // instead.
        if (parent instanceof SceneView) {
            Point anchorPoint = ((SceneView)parent).findElementPoint(anchor);
            int top = anchorPoint.y - anchor.getHeight() / 2;
            int left = anchorPoint.x - anchor.getWidth() / 2;
            
            cx = left;
            cy = top;
        } else {
            Point screenPos = anchor.getLocationOnScreen();
            Point parentPos = parent.getContainer().getLocationOnScreen();
            cx = screenPos.x - parentPos.x;
            cy = screenPos.y - parentPos.y;
        }
        
        // The list is never narrower than the box itself.
        int listWidth = Math.max(textWidth, getBoxWidth());
        int shownHeight = listHeight;
        // y + cy + verticalOffset is where the box ends in host coordinates, matching the
        // translation in paint. Minus the box height it is the box top, which is the room above.
        int spaceAbove = y + cy + verticalOffset - boxHeight;
        int spaceBelow = height - (y + cy + verticalOffset);
        
        // Either display upwards or downwards
        if (spaceBelow >= shownHeight || spaceBelow >= spaceAbove) {
            // Move the list down
            int py = y + cy + verticalOffset - 1;
            
            // Set the bounds
            list.setLocation(x + cx, py);
            
            // Check if the list fits in the client area
            if (py + shownHeight > height) {
                // The list is cut to the room left below. The partial row is dropped and 4 pixels
                // are added back, so available 60 with rowHeight 16 gives 60 - (12 - 4) = 52.
                int available = height - py;
                shownHeight = available - ((available % rowHeight) - 4);
                // A cut list is widened by the box height, or by 20 pixels if that is larger.
                listWidth = Math.max(textWidth + Math.max(boxHeight, 20), getBoxWidth());
            }
            list.setSize(listWidth, shownHeight);
        } else {
            // Move the list up
            int py = y - listHeight + cy + verticalOffset - boxHeight + 1;
            int px = x + cx;
            
            // Check if the list really fits in the client area
            if (py < 0) {
                // py is negative here, so the Java remainder is zero or negative and newTop lands
                // between 1 and rowHeight. The height shrinks by whole rows while the bottom edge
                // stays put: py -40 with rowHeight 16 gives remainder -8, newTop 8, and 48 pixels
                // (three rows) removed.
                int remainder = py % rowHeight;
                int newTop = rowHeight + remainder;
                shownHeight = shownHeight + (py - newTop);
                py = newTop;
                
                // As in the downward case, the cut list gets the box height, at least 20, as extra
                // width.
                listWidth = textWidth + Math.max(boxHeight, 20);
                listWidth = Math.max(listWidth, getBoxWidth());
            }
            
            // Set the bounds
            list.setLocation(px, py);
            list.setSize(listWidth, shownHeight);
        }
        
        Component[] components = new Component[] { list };
        // The list is added to the host itself, which is why its bounds above are computed in host
        // coordinates.
        parent.addComponents(components);
        
        // Watch for clicks on the host to dismiss the list
        activeWatcher =
            new DismissListener(components, parent, anchor, null);
        activeWatcher.setActionListener(this);
        // This listener is removed from the same container in actionPerformed. While it is set,
        // show only dismisses.
        parent.getContainer().addMouseListener(activeWatcher);
    }
    
    /**
     * Executes the command template for the current selection.
     */
    private final void sendCommand() {
        if (commandTemplate != null) {
            // Each placeholder is replaced literally, at every occurrence, by the item text, its
            // value and the index. An index outside the items or values gives empty strings, and
            // an index of -1 is inserted as "-1".
            String command =
                commandTemplate.replace(StringTable.get(31813), getSelectedItem())
                               .replace(StringTable.get(31827), getSelectedValue())
                               .replace(StringTable.get(31839), String.valueOf(selectedIndex));
            
            owner.getCommandHandler().execute(command,
                AppletClient.getTopContainer(owner));
        }
    }
    
    /**
     * Creates a swing list component.
     *
     * @return the created list
     */
    private final Component createSwingList() {
        // Create the components
        JList list = new JList(items.toArray());
        
        // Set the initial selected index
        if (selectedIndex > -1 && selectedIndex < items.size()) {
            list.setSelectedIndex(selectedIndex);
        }
        // A fixed cell height keeps every row exactly rowHeight high, which mouseMoved relies on
        // to turn a y-coordinate into an index.
        list.setFixedCellHeight(rowHeight);
        list.setFont(font);
        list.addMouseMotionListener(this);
        list.addMouseListener(this);
        return list;
    }
    
    /**
     * Creates an awt list component.
     *
     * @return the created list
     */
    private final Component createAwtList() {
        // Create the components
        List list = new List();
        
        for (int i = 0; i < items.size(); i++) {
            list.add(items.elementAt(i).toString());
        }
        
        // Set the initial selected index
        if (selectedIndex > -1 && selectedIndex < items.size()) {
            list.select(selectedIndex);
        }
        list.setFont(font);
        list.addMouseMotionListener(this);
        list.addMouseListener(this);
        list.addItemListener(this);
        
        return list;
    }
    
    /**
     * Measures the item texts and derives the default box size.
     */
    private final void measure() {
        // Measure the width of the text
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        int textWidth = 0;
        
        // Compute the maximum required width of the strings
        for (int i = 0; i < items.size(); i++) {
            textWidth = Math.max(textWidth, fm.stringWidth(items.elementAt(i).toString()));
        }
        // 8 pixels of padding are added to the widest string, so a widest width of 60 gives 68.
        textWidth += 8;
        
        // Save the stored width for early layout
        this.textWidth = textWidth;
        // create runs this after reading the explicit height and width, so only unset or
        // non-positive values are replaced by defaults.
        if (boxHeight <= 0) {
            // The default height is the font height, but never below 10.
            boxHeight = Math.max(fm.getHeight(), 10);
        }
        
        if (boxWidth <= 0) {
            // The default width adds the box height to leave room for the square arrow button; 68
            // + 15 gives 83.
            boxWidth = textWidth + boxHeight;
        }
    }
    
    /**
     * Displays the component content.
     *
     * @param g2 the graphics context
     * @param x the x-position
     * @param y the y-position
     * @param textHeight the text height
     * @param textFont the text font
     */
    public void paint(Graphics g2, int x, int y, int textHeight, Font textFont) {
        int width = getBoxWidth();
        int height = getBoxHeight();
        String selectedItem = getSelectedItem();
        
        // The first paint fixes the row height and replaces the font given to create with the
        // paint font. Later paints keep both.
        if (rowHeight < 0) {
            this.font = textFont;
            rowHeight = g2.getFontMetrics(textFont).getHeight();
        }
        // Centers the text height in the box, minus one, so box 20 and text 14 give 2. show reads
        // this value to place the list.
        verticalOffset = (height - textHeight) / 2 - 1;
        
        // Moves the origin to the top of the box, which ends verticalOffset below y. The
        // translation is undone exactly after drawing.
        g2.translate(x, y - height + verticalOffset);
        
        // Fill the background of the combo box
        g2.setColor(Color.white);
        g2.fillRect(0, 1, width - 1, height - 2);
        g2.setColor(Color.gray);
        g2.drawRect(0, 1, width - 1, height - 2);
        
        // Draw the selected item and the arrow button
        drawItem(g2, width, height, null, observer, textColor, textFont, rowHeight,
                 selectedItem, outlineColor, highlightColor, imageOffset,
                 shadeColors, arrowColor);
        g2.translate(-x, -y + height - verticalOffset);
    }
    
    /**
     * Returns the selected item.
     *
     * @return the selected item
     */
    private final String getSelectedItem() {
        return items != null && selectedIndex >= 0 && selectedIndex < items.size() ?
            (String)items.elementAt(selectedIndex)   : "";
    }
    
    /**
     * Returns the selected item value.
     *
     * @return the selected item value
     */
    private final String getSelectedValue() {
        return values != null && selectedIndex >= 0 && selectedIndex < values.size() ?
            (String)values.elementAt(selectedIndex) : "";
    }
    
    /**
     * Creates a new choice popup with the given parameters.
     *
     * @param selectedIndex the selected index
     * @param params the parameters
     * @param owner the parent component
     * @param textFont the text font
     * @return the created choice popup
     */
    public static ChoicePopup create(int selectedIndex, Hashtable params,
                                        ChatArea owner, Font textFont) {
        ChoicePopup popup = new ChoicePopup(owner, params);
        popup.font = textFont;
        
        if (params.containsKey(StringTable.get(31800))) {
            Object valObj = params.get(StringTable.get(31800));
            if (valObj != null) {
                String[] strings = AppletClient.splitString((String)valObj, ';');
                for (int i = 0; i < strings.length; i++) {
                    popup.items.add(strings[i]);
                }
            }
            
            popup.selectedIndex = selectedIndex;
        }
        
        if (params.containsKey(StringTable.get(31809))) {
            Object valObj = params.get(StringTable.get(31809));
            if (valObj != null) {
                String[] strings = AppletClient.splitString((String)valObj, ';');
                for (int i = 0; i < strings.length; i++) {
                    popup.values.add(strings[i]);
                }
            }
        }
        
        if (params.containsKey(StringTable.get(7476))) {
            popup.boxHeight =
                Integer.parseInt(params.get(StringTable.get(7476)).toString());
        }
        if (params.containsKey(StringTable.get(7470))) {
            popup.boxWidth =
                Integer.parseInt(params.get(StringTable.get(7470)).toString());
        }

        popup.measure();
        return popup;
    }
    
    /**
     * Draws a button choice item.
     *
     * @param g2 the graphics context
     * @param width the item width
     * @param height the item height
     * @param imageData the image data
     * @param observer the image observer
     * @param textColor the text color
     * @param textFont the text font
     * @param rowHeight the element height
     * @param selText the selected text
     * @param outlineColor the button outline color
     * @param highlightColor the button highlight color
     * @param imageOffset the image offset
     * @param shadeColors the shade colors of the arrow button
     * @param arrowColor the color of the arrow button
     */
    public static void drawItem(Graphics g2, int width, int height, Cell imageData,
                                ImageObserver observer, Color textColor,
                                Font textFont, int rowHeight, String selText,
                                Color outlineColor, Color highlightColor,
                                int imageOffset, Color[] shadeColors, Color arrowColor) {
        // Render the image, if any
        int textX = 4;
        // paint always passes null, so this branch is skipped there. With an image, the text
        // starts 2 pixels after it.
        if (imageData != Cell.EMPTY && imageData != null) {
            // Render the image
            g2.drawImage(imageData.getDisplayImage(), textX,
                         height / 2 - imageData.getHeight(null) / 2 + imageOffset,
                         observer);
            textX += imageData.getDisplayImage().getWidth(null) + 2;
        }
        g2.setColor(textColor);
        
        // Set the font
        if (textFont != null) {
            g2.setFont(textFont);
        }
        
        // Retrieve the clip and temporarily update it
        Shape clip = g2.getClip();
        if (clip != null) {
            // The text is clipped to the box interior, intersected with any existing clip. The old
            // clip is restored right after drawing.
            g2.setClip(clip.getBounds().intersection(
                       new Rectangle(1, 1, width - 2, height - 2)));
        } else {
            g2.setClip(1, 1, width - 2, height - 2);
        }
        // Vertically centers the ascent with a 2-pixel lift, so height 20 and ascent 12 give a
        // baseline at 14.
        g2.drawString(selText, textX, height - (height - g2.getFontMetrics().getAscent()) / 2 - 2);
        g2.setClip(clip);
        
        // Draw the arrow button frame
        int borderSize = height - 2;
        g2.setColor(outlineColor);
        // The arrow button is a square of side height - 2 at the right end, with an inner highlight
        // square 2 pixels smaller.
        g2.drawRect(width - borderSize - 1, 1, borderSize, borderSize);
        g2.setColor(highlightColor);
        borderSize -= 2;
        g2.drawRect(width - borderSize - 2, 2, borderSize, borderSize);
        // shadeColors needs at least four entries; only the first and the last are used here.
        ChatArea.fillTriangle((Graphics2D) g2, 3, 3 + (borderSize - 1), width - borderSize - 1,
                        width - borderSize - 1, width - 2, width - 2, shadeColors[0],
                        shadeColors[3]);
        
        // Draw the arrows
        int x = width - height / 2 + 1;
        // With height 20 the inner side is 16, giving a half-width of 4 and a half-height of 2 for a
        // downward triangle around height / 2 + 1.
        int halfWidth = (int)(borderSize / 3.5);
        int halfHeight = borderSize / 6;
        
        g2.setColor(arrowColor);
        g2.fillPolygon(new Polygon(new int[] {x - halfWidth, x, x + halfWidth}, new int[] {
            height / 2 + 1 - halfHeight, height / 2 + 1 + halfHeight,
            height / 2 + 1 - halfHeight}, 3));
    }

    public void itemStateChanged(ItemEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
        // Releasing the mouse commits the list's selection and closes the popup. With nothing
        // selected the index is -1, which clears the choice and still sends the command.
        Component comp = (Component)event.getSource();
        if (comp instanceof List) {
            select(((List)comp).getSelectedIndex());
        } else if (comp instanceof JList) {
            select(((JList)comp).getSelectedIndex());
        }

        if (activeWatcher != null) {
            activeWatcher.dismiss();
        }
    }

    private final void select(int index) {
        // The command is sent only when the index actually changes.
        if (index != selectedIndex) {
            selectedIndex = index;
            sendCommand();
        }
    }

    public void mouseDragged(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent event) {
        Component source = (Component)event.getSource();
        // Hover selection only runs when every row is visible, since y / rowHeight maps to a row
        // only without scrolling. Any source that is not an AWT List is treated as a JList.
        if (source.getHeight() >= items.size() * rowHeight) {
            if (source instanceof List) {
                ((List)source).select(event.getY() / rowHeight);
            } else {
                ((JList)source).setSelectedIndex(event.getY() / rowHeight);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        // Source is the dismiss listener
        Object src = event.getSource();
        // The source must be the DismissListener registered in show; any other source throws a
        // ClassCastException.
        DismissListener dismissListener = (DismissListener)src;
        // Undoes the listener added to the host container in show.
        dismissListener.getHost().getContainer().removeMouseListener(dismissListener);

        // Forget the dismissed watcher
        if (activeWatcher == src) {
            // Clearing the watcher lets the next show open the list again instead of dismissing
            // it.
            activeWatcher = null;
        }

        if (owner != null) {
            owner.repaint();
        }
    }
}
