/*
 * Shows a scrollable list of strings, with optional icons, below an owner scene element, and
 * reports choices to an ActionListener. showAt registers the list as a scene mouse listener and
 * key listener and installs it in the owner's scene; close removes both listeners. render works
 * out how many rows fit the clip each frame, keeps the selected row in view when needsScroll is
 * set, and draws rows, scroll bar and border. Mouse release, Tab and Enter fire an ActionEvent
 * whose command is the chosen item, and closing after a choice fires a second event with a null
 * command. selectedIndex is shared by mouse hover, letter jumps and arrow keys.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollBar;

public class ListPopup extends SceneElement implements MouseListener {
   private String[] items;
   SceneElement owner;
   Color borderColor;
   Color backgroundColor;
   Color highlightColor;
   /**
    * Row highlighted and reported as chosen, or -1 for none; mouse movement, letter keys, arrow
    * keys and selectItem all write it.
    */
   int selectedIndex;
   int fontSize;
   int fontStyle;
   /**
    * When non-empty and an item starts with it (ignoring case), render draws that leading part in
    * the bold font.
    */
   String typedPrefix;
   ActionListener actionListener;
   Color textColor;
   Font font;
   Font boldFont;
   int startIndex;
   int rowHeight;
   /**
    * Vertical gap in pixels below each row and at the top and bottom, so one row takes rowHeight +
    * padding pixels.
    */
   int padding;
   int textInset;
   public boolean open = false;
   int hoverIndex = -1;
   JScrollBar scrollBar;
   KeyHandler keyHandler;
   /**
    * Rows that fit the clip, recomputed by render; setItems sets it to the item count (-1 for
    * null) until the next render, and PageUp/PageDown move by it.
    */
   private int visibleRows;
   /**
    * When true, every point counts as a hit and render widens the clip to the whole scene.
    */
   boolean clipToBounds;
   /**
    * Set by keyboard moves and showAt; the next render of a scrollable list brings the selected
    * row into view once and clears it, so later bar or wheel scrolling is not undone on each
    * frame.
    */
   boolean needsScroll;
   private String[] iconNames;
   /**
    * While true, keyPressed does nothing and the next keyReleased on an open list only clears it.
    */
   private boolean suppressKeys;

   /**
    * Width always follows the owner and the link name is taken from the owner's label; iconNames
    * may be null or shorter than items.
    */
   public ListPopup(SceneElement owner, String[] iconNames, String[] items, ActionListener actionListener) {
      super(2147483547);
      this.owner = owner;
      this.setItems(iconNames, items);
      this.actionListener = actionListener;
      this.padding = 2;
      this.startIndex = 0;
      this.textInset = 4;
      this.backgroundColor = Color.white;
      this.borderColor = new Color(126, 143, 171);
      this.textColor = Color.black;
      this.fontSize = 12;
      this.fontStyle = Font.PLAIN;
      this.highlightColor = new Color(253, 255, 215);
      this.setLinkName(owner.getLabel());
      this.selectedIndex = -1;
      // Starts closed. close() also removes scene listeners if the list is already in a scene.
      this.close();
      this.updateFonts();
      this.scrollBar = new JScrollBar();
      this.scrollBar.setUnitIncrement(1);
      this.scrollBar.setBlockIncrement(1);
      this.keyHandler = new KeyHandler();
      this.clipToBounds = true;
      this.needsScroll = true;
   }

   /**
    * With clipToBounds on, the list claims every point, so it receives all mouse events routed by
    * hit testing.
    */
   @Override
   public boolean hitsShape(Point2D point) {
      return this.clipToBounds ? true : super.hitsShape(point);
   }

   /**
    * Draws background, visible rows, scroll bar and border in element coordinates; the height
    * drawn is the part of the full list height that lies inside the clip.
    */
   @Override
   protected void render(RenderContext context) {
      Graphics2D graphics = context.getGraphics();
      Rectangle clipBounds = graphics.getClipBounds();
      int height;
      boolean scrollable;
      int scrollOffset;
      int rowY;
      int visibleIndex;
      String item;
      String iconName;
      Cell iconCell;
      int textX;
      String visibleText;
      // The scene's rectangle is mapped back through the inverse of the current transform, so the
      // clip covers the whole scene in element coordinates; if that fails, the existing clip is
      // kept.
      if(this.clipToBounds) {
         try {
            clipBounds = new Rectangle(this.getScene().getSize());
            clipBounds = graphics.getTransform().createInverse().createTransformedShape(clipBounds).getBounds();
            graphics.setClip(clipBounds);
         } catch (Exception e) {
         }
      }

      height = this.getHeight();
      scrollable = false;
      scrollOffset = 0;
      if(clipBounds != null) {
         // Example: rows of 15 px with padding 2 step 17 px; a clipped height of 100 gives
         // visibleRows = (100 - 4) / 17 + 1 = 6, and 10 items (170 px) make the list scrollable.
         height = (new Rectangle(0, 0, this.getWidth(), this.getHeight())).intersection(clipBounds).height - 1;
         scrollable = this.getItems().length * (this.rowHeight + this.padding) > height;
         this.visibleRows = (height - 2 * this.padding) / (this.rowHeight + this.padding) + 1;
         if(scrollable) {
            --this.visibleRows;
            // One row is given up for scrolling and the height shrinks to fit the rows exactly,
            // e.g. 5 rows give 5 * 17 + 2 = 87.
            height = this.visibleRows * (this.rowHeight + this.padding) + this.padding;
            scrollOffset = this.scrollBar.getValue();
            // Scroll so that the selected row is inside the visible rows.
            if(this.selectedIndex > -1 && this.needsScroll) {
               this.needsScroll = false;
               // Example with 5 visible rows: selection 2 at offset 4 moves the offset to 2;
               // selection 8 at offset 0 moves it to 8 - 5 + 1 = 4, showing rows 4 to 8.
               if(scrollOffset > this.selectedIndex) {
                  scrollOffset = Math.min(this.selectedIndex, this.items.length - this.visibleRows);
                  this.scrollBar.setValue(scrollOffset);
               } else if(this.selectedIndex >= scrollOffset + this.visibleRows) {
                  scrollOffset = Math.max(this.selectedIndex - this.visibleRows + 1, 0);
                  this.scrollBar.setValue(scrollOffset);
               }
            }

            // Extent visibleRows and maximum items.length keep the bar's value between 0 and
            // items.length - visibleRows.
            this.scrollBar.getModel().setMinimum(0);
            this.scrollBar.getModel().setExtent(this.visibleRows);
            this.scrollBar.getModel().setMaximum(this.items.length);
            this.scrollBar.setUnitIncrement(1);
            this.scrollBar.setBlockIncrement(1);
            Dimension d = new Dimension(17, height);
            this.scrollBar.setSize(d);
            this.scrollBar.setPreferredSize(d);
            this.scrollBar.setMaximumSize(d);
            this.scrollBar.setMinimumSize(d);
            this.scrollBar.setBounds(this.getWidth() - 19, 0, 19, height);
            this.scrollBar.doLayout();
         }

         this.scrollBar.setVisible(scrollable);
      }

      this.updateFonts();
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, this.getWidth(), height);
      graphics.setFont(this.font);
      graphics.setColor(this.textColor);
      // rowY is each row's text baseline; the first baseline sits one row height down, and each
      // later row adds rowHeight + padding.
      rowY = this.rowHeight;
      visibleIndex = 0;

      while(visibleIndex + scrollOffset < this.getItems().length && visibleIndex < this.visibleRows) {
         if(this.selectedIndex == visibleIndex + scrollOffset) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(0, rowY - this.rowHeight + 1, this.getWidth(), this.rowHeight + this.padding + this.padding);
            graphics.setColor(this.textColor);
         }

         item = this.getItems()[visibleIndex + scrollOffset];
         // Rows with a matching icon name get StringTable.get(833) in front of it; rows past the
         // end of iconNames, or all rows when it is null, use StringTable.get(453).
         iconName = this.iconNames != null && visibleIndex + scrollOffset < this.iconNames.length?StringTable.get(833) + this.iconNames[visibleIndex + scrollOffset]:StringTable.get(453);
         iconCell = this.getScene().getAppContext().getImage(iconName);
         graphics.drawImage(iconCell.getDisplayImage(), this.textInset, rowY - this.rowHeight - this.rowHeight / 2 + iconCell.getHeight(null) / 2 + 1, null);
         // Text starts after the icon plus 4 px, or at the inset alone when the image lookup gave
         // Cell.EMPTY.
         textX = this.textInset + (iconCell == Cell.EMPTY?0:iconCell.getDisplayImage().getWidth(null) + 4);
         // The matched prefix is drawn bold, then the rest is drawn in the normal font just right
         // of it, at a x offset measured with the bold font's metrics.
         if(this.typedPrefix != null && this.typedPrefix.length() > 0 && item.toLowerCase().startsWith(this.typedPrefix.toLowerCase())) {
            graphics.setFont(this.boldFont);
            visibleText = ChatArea.fitText(item.substring(0, this.typedPrefix.length()), this.getWidth() - 2 * textX, graphics.getFont(), StringTable.get(3415));
            graphics.drawString(visibleText, textX, rowY);
            graphics.setFont(this.font);
            int prefixWidth = Toolkit.getDefaultToolkit().getFontMetrics(this.boldFont).stringWidth(visibleText);
            graphics.drawString(ChatArea.fitText(item.substring(this.typedPrefix.length()), this.getWidth() - (2 * textX + prefixWidth), graphics.getFont(), StringTable.get(3415)), textX + prefixWidth, rowY);
         } else {
            graphics.setFont(this.font);
            graphics.drawString(ChatArea.fitText(item, this.getWidth() - textX, graphics.getFont(), StringTable.get(3415)), textX, rowY);
         }

         ++visibleIndex;
         rowY += this.rowHeight + this.padding;
      }

      // The bar is painted at its own origin by shifting the graphics to its left edge and
      // shifting back afterwards.
      if(scrollable) {
         graphics.translate(this.getWidth() - this.scrollBar.getWidth(), 0);
         this.scrollBar.paint(graphics);
         graphics.translate(-(this.getWidth() - this.scrollBar.getWidth()), 0);
      }

      // Drawn last so the border stays on top of highlights and the scroll bar.
      graphics.setColor(this.borderColor);
      graphics.drawRect(0, 0, this.getWidth(), height);
      if(this.isMouseTarget(context)) {
         context.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }

   }

   /**
    * Runs on every render, so changes to fontSize or width take effect on the next frame;
    * rowHeight follows the plain font's line height.
    */
   private final void updateFonts() {
      this.font = AnimatedText.createFont(StringTable.get(31630), this.fontSize, this.fontStyle, this.getWidth(), null);
      this.boldFont = AnimatedText.createFont(StringTable.get(31630), this.fontSize, this.fontStyle | Font.BOLD, this.getWidth(), null);
      this.rowHeight = Toolkit.getDefaultToolkit().getFontMetrics(this.font).getHeight();
   }

   /**
    * Reports data only while open with a listener to notify.
    */
   @Override
   public boolean hasData() {
      return this.open && this.actionListener != null;
   }

   /**
    * Mouse movement over the rows moves the highlight, so the row under the pointer at release is
    * the one chosen.
    */
   @Override
   public void dispatchMouse(MouseEvent event) {
      // Leaving the list clears the highlight.
      if(event.getID() == MouseEvent.MOUSE_EXITED) {
         this.selectedIndex = -1;
      } else {
         Point2D point = this.toElementSpace(event.getX(), event.getY());
         int scrollbarX = this.getWidth() - this.scrollBar.getWidth();
         // While the bar is shown, points right of its left edge go to it, shifted into its
         // coordinates.
         if(this.scrollBar.isVisible() && point.getX() > scrollbarX) {
            MouseEvent scrollEvent = new MouseEvent(this.scrollBar, event.getID(), event.getWhen(), event.getModifiers(), (int)point.getX() - scrollbarX, (int)point.getY(), event.getClickCount(), event.isPopupTrigger());
            this.scrollBar.dispatchEvent(scrollEvent);
         } else {
            // Example: y = 40 with a 17 px step gives row 2; with the bar at value 3, that is item
            // 5.
            int clickedIndex = (int)(point.getY() / (this.rowHeight + this.padding)) + (this.scrollBar.isVisible()?this.scrollBar.getValue():0);
            this.selectedIndex = clickedIndex;
            MouseEvent clickScrollEvent;
            // While the bar is shown, a release over the rows is also passed to it, so it sees the
            // end of a press that began on it.
            if(this.scrollBar.isVisible() && event.getID() == MouseEvent.MOUSE_RELEASED) {
               clickScrollEvent = new MouseEvent(this.scrollBar, event.getID(), event.getWhen(), event.getModifiers(), (int)point.getX() - scrollbarX, (int)point.getY(), event.getClickCount(), event.isPopupTrigger());
               this.scrollBar.dispatchEvent(clickScrollEvent);
            } else if(this.scrollBar.isVisible() && event.getID() == MouseEvent.MOUSE_WHEEL) {
               MouseWheelEvent wheelEvent = (MouseWheelEvent)event;
               int scrollBarValue = this.scrollBar.getValue();
               // Each notch moves one row; the scroll bar's model keeps the value in range.
               this.scrollBar.setValue(scrollBarValue + wheelEvent.getWheelRotation());
               this.requestRepaint();
            }

            // A release on a valid row reports the item, closes, then sends a null-command event;
            // a release below the last item only closes the list.
            if(event.getID() == MouseEvent.MOUSE_RELEASED && this.actionListener != null) {
               if(this.getItems().length > clickedIndex) {
                  ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.getItems()[clickedIndex]);
                  this.actionListener.actionPerformed(actionEvent);
                  this.close();
                  ActionEvent closeEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                  this.actionListener.actionPerformed(closeEvent);
               } else {
                  this.close();
               }
            }

         }
      }
   }

   private final KeyListener getKeyListener() {
      return this.keyHandler;
   }

   /**
    * Null when there are no items or the index is outside the array, including -1.
    */
   public String getSelectedItem() {
      if(this.items == null) {
         return null;
      } else {
         return this.items.length > this.selectedIndex && this.selectedIndex >= 0?this.items[this.selectedIndex]:null;
      }
   }

   /**
    * Full unclipped height, e.g. 10 items with a 17 px step and padding 2 give 170 + 4 = 174.
    */
   @Override
   public int getHeight() {
      return this.getItems().length * (this.rowHeight + this.padding) + this.padding + this.padding;
   }

   @Override
   public int getWidth() {
      return this.owner.getWidth();
   }

   /**
    * Safe to call before the list is in a scene: listeners are removed only when a scene exists.
    */
   public void close() {
      this.selectedIndex = -1;
      if(this.getScene() != null) {
         this.getScene().removeMouseListener(this);
         this.getScene().removeKeyListener(this.getKeyListener());
      }

      this.open = false;
      // Differs from the keyframe showAt adds only in the third argument (0 here, y there) and the
      // sixth (0 here, -1 there).
      this.addChainLink(new Keyframe(0, 0, 0, 1.0F, 0.0F, 0, false));
   }

   @Override
   public boolean canFocus() {
      return this.open;
   }

   /**
    * Example: list height 174 and owner height 20 give y = 1 + 87 + 10 = 98.
    */
   public void showCentered() {
      this.showAt(1 + this.getHeight() / 2 + this.owner.getHeight() / 2);
   }

   /**
    * Moves the list into the owner's scene if it sits elsewhere, then opens it at vertical
    * position y.
    */
   public void showAt(int y) {
      if(this.owner.getScene() != this.getScene() && this.getScene() != null) {
         this.getScene().removeFromLists(this);
      }

      SceneView scene = this.owner.getScene();
      // Listeners are added only on the closed-to-open change, so calling showAt again while open
      // adds no duplicates.
      if(!this.open && scene != null) {
         scene.addMouseListener(this);
         scene.addKeyListener(this.getKeyListener());
      }

      this.open = true;
      this.needsScroll = true;
      this.addChainLink(new Keyframe(0, 0, y, 1.0F, 0.0F, -1, false));
      // Added to the owner's scene when it is not already there.
      if(scene != null && this.getScene() != scene) {
         scene.installElement(this);
      }

   }

   /**
    * Clicks, presses and releases anywhere in the scene reach this listener while the list is
    * open.
    */
   public void mouseClicked(MouseEvent event) {
      this.handleOutsideClick(event);
   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
      this.handleOutsideClick(event);
   }

   public void mouseReleased(MouseEvent event) {
      this.handleOutsideClick(event);
   }

   /**
    * Closes the open list when the hit test at the event point finds neither the list nor its
    * owner, so clicks on the owner leave it open.
    */
   public void handleOutsideClick(MouseEvent event) {
      if(this.getScene() != null) {
         Vector elementsAt = this.getScene().hitTest(event.getX(), event.getY());
         if(this.open && !elementsAt.contains(this) && !elementsAt.contains(this.owner)) {
            this.close();
         }

      }
   }

   /**
    * Keeps the current selectedIndex, so callers that swap items may want selectItem afterwards.
    */
   public void setItems(String[] iconNames, String[] items) {
      this.iconNames = iconNames;
      this.items = items;
      this.visibleRows = items == null?-1:items.length;
   }

   /**
    * Never null: an unset list reads as an empty array.
    */
   public String[] getItems() {
      return this.items == null?new String[0]:this.items;
   }

   /**
    * First case-insensitive exact match wins; no match gives -1. itemName is lowercased only when
    * items exist, so it must be non-null then.
    */
   public void selectItem(String itemName) {
      if(this.items == null) {
         this.selectedIndex = -1;
      } else {
         itemName = itemName.toLowerCase();

         for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i].toLowerCase().equals(itemName)) {
               this.selectedIndex = i;
               return;
            }
         }

         this.selectedIndex = -1;
      }

   }

   /**
    * Picked up by updateFonts on the next render.
    */
   public void setFontSize(int fontSize) {
      this.fontSize = fontSize;
   }

   @Override
   public void collect(Set recorder) {
   }

   /**
    * Callers pass an already-lowercased letter; only the string's first character is lowercased
    * here.
    */
   private final boolean matchesPrefix(String str, char prefix) {
      return AppletHost.isNullOrEmpty(str)?false:prefix == Character.toLowerCase(str.charAt(0));
   }

   public void setSuppressKeys(boolean suppressKeys) {
      this.suppressKeys = suppressKeys;
   }

   /**
    * Keyboard control while the list is registered with the scene: letters jump on key press,
    * navigation and choice happen on key release.
    */
   public class KeyHandler implements KeyListener {
      public void keyPressed(KeyEvent event) {
         if(ListPopup.this.suppressKeys) {
            return;
         }

         char typed = event.getKeyChar();
         if(Character.isLetter(typed)) {
            char lower = Character.toLowerCase(typed);

            // Jump to the next item starting with the typed letter, wrapping around.
            int i;
            // Example: items apple, banana, avocado with row 0 selected; typing a selects 2, and
            // typing it again wraps to 0. With no selection, the first loop covers every item.
            for(i = ListPopup.this.selectedIndex + 1; i < ListPopup.this.items.length; ++i) {
               if(ListPopup.this.matchesPrefix(ListPopup.this.items[i], lower)) {
                  ListPopup.this.selectedIndex = i;
                  ListPopup.this.needsScroll = true;
                  return;
               }
            }

            for(i = 0; i < ListPopup.this.selectedIndex; ++i) {
               if(ListPopup.this.matchesPrefix(ListPopup.this.items[i], lower)) {
                  ListPopup.this.selectedIndex = i;
                  ListPopup.this.needsScroll = true;
                  return;
               }
            }
         }

         // Reached for non-letters and for letters that no other item starts with.
         this.keyTyped(event);
      }

      public void keyReleased(KeyEvent event) {
         if(!ListPopup.this.open) {
            return;
         }

         // One release is swallowed after keys were suppressed, so the release of that key does
         // not act on the list.
         if(ListPopup.this.suppressKeys) {
            ListPopup.this.suppressKeys = false;
            return;
         }

         // Tab reports the selected item and keeps the list open; Enter reports it, closes,
         // consumes the event and sends a null-command event.
         if(event.getKeyCode() != KeyEvent.VK_TAB && event.getKeyCode() != KeyEvent.VK_ENTER) {
            if(event.getKeyCode() == KeyEvent.VK_ESCAPE) {
               ListPopup.this.close();
               event.consume();
            } else if((event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_PAGE_UP) && ListPopup.this.open) {
               // Example: selection 3 with PageUp and 5 visible rows clamps to 0; Up with no
               // selection (-1) also gives 0.
               int indexDelta = Math.max(event.getKeyCode() == KeyEvent.VK_PAGE_UP?ListPopup.this.visibleRows:1, 1);
               if(ListPopup.this.selectedIndex >= indexDelta) {
                  ListPopup.this.selectedIndex -= indexDelta;
               } else {
                  ListPopup.this.selectedIndex = 0;
               }

               ListPopup.this.needsScroll = true;
            } else if((event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) && ListPopup.this.open) {
               // Example: 10 items, 5 visible rows, selection 7 with PageDown gives 9; Down with
               // no selection gives 0.
               int indexDelta = Math.max(event.getKeyCode() == KeyEvent.VK_PAGE_DOWN?ListPopup.this.visibleRows:1, 1);
               if(ListPopup.this.selectedIndex < ListPopup.this.getItems().length - indexDelta) {
                  ListPopup.this.selectedIndex += indexDelta;
               } else {
                  ListPopup.this.selectedIndex = ListPopup.this.getItems().length - 1;
               }

               ListPopup.this.needsScroll = true;
            } else {
               this.keyTyped(event);
            }
         } else {
            ActionEvent actionEvent;
            if(ListPopup.this.getSelectedItem() != null) {
               actionEvent = new ActionEvent(ListPopup.this, ActionEvent.ACTION_PERFORMED, ListPopup.this.getSelectedItem());
               ListPopup.this.actionListener.actionPerformed(actionEvent);
            }

            if(event.getKeyCode() == KeyEvent.VK_ENTER) {
               ListPopup.this.close();
               event.consume();
               actionEvent = new ActionEvent(ListPopup.this, ActionEvent.ACTION_PERFORMED, null);
               ListPopup.this.actionListener.actionPerformed(actionEvent);
            } else {
               this.keyTyped(event);
            }
         }

         // Runs after every handled release, but not after the early returns above.
         ListPopup.this.requestRepaint();
      }

      public void keyTyped(KeyEvent event) {
      }
   }
}
