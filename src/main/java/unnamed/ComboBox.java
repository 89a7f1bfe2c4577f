/*
 * A focusable combo box that draws its selected item with ComboPainter and opens a ListPopup on
 * mouse release or on navigation keys while the scene focuses it. The popup reports a choice back
 * through actionPerformed, which moves the selection, rebuilds the font and then notifies every
 * registered ActionListener. The font and its metrics are cached in font and textAscent and
 * rebuilt on each selection change or when missing at render time. Key events arrive because
 * setScene registers this element as a key listener on its scene.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * A combobox scene element capable of receiving keyboard focus. Selecting an item from its popup
 * notifies the registered action listeners.
 */
public class ComboBox extends SceneElement implements ActionListener, KeyListener {

	private int fontSize = 12;
	private int fontStyle = Font.PLAIN;
	private String[] items;
	private int borderWidth;
	public int width;
	private EventListenerList listeners;
	public int height;
	private Color borderColor;
	/**
	 * Background used while the scene has this element focused
	 */
	private Color highlightBackground;
	private Color backgroundColor;
	private Color textColor;
	/**
	 * May hold -1 or an index past the end of items; render and getSelectedItem treat such values
	 * as no selection.
	 */
	private int selectedIndex;
	private boolean popupOpen;
	/**
	 * -1 marks the metrics as not yet computed, so the first render calls updateFont.
	 */
	private int textAscent = -1;
	private Font font;
	private Color[] gradientColors;
	private Color arrowColor;
	private Color highlightTextColor;
	private Color selectedTextColor;
	private final AppContext imageSource;
	private ListPopup popup = null;
	private final String[] labels;

	public ComboBox(String label, int id, int selectedIndex, String[] items, String[] labels, AppContext context) {
		super(id, label);

		listeners = new EventListenerList();
		this.labels = labels;
		this.imageSource = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
		borderWidth = 1;
		borderColor = new Color(0x7E8FAB);
		backgroundColor = Color.white;
		textColor = Color.black;
		arrowColor = new Color(0x707070);
		selectedTextColor = Color.black;
		highlightTextColor = Color.white;
		gradientColors = new Color[] { new Color(0xF2F2F2), new Color(0xEBEBEB), new Color(0xDBDBDB), new Color(0xCFCFCF) };
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public boolean hasData() {
		return true;
	}

	@Override
	public void dispatchMouse(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_RELEASED)
			showPopup(false);
	}

	private final void showPopup(boolean focus) {
		if (popup == null) {
			popup = new ListPopup(this, labels, items, this);
			// Key suppression and font size are applied only when the popup is first built, so the
			// first caller's focus flag sticks for later openings.
			popup.setSuppressKeys(focus);
			popup.setFontSize(fontSize);
		}
		// a toggle
		if (popup.open)
			popup.close();
		else {
			// Copies the current selection into the popup so it opens on the item already chosen.
			popup.selectedIndex = selectedIndex;
			popup.showCentered();
		}
	}

	@Override
	protected void render(RenderContext context) {
		Graphics2D g = context.getGraphics();

		if (highlightBackground != null && getScene() != null && getScene().getFocusedElement() == this)
			g.setColor(highlightBackground);
		else
			g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(borderColor);

		// Each pass draws a rectangle one pixel further in, so a borderWidth of 2 gives two nested
		// outlines.
		for (int i = 0; i < borderWidth; ++i)
			g.drawRect(i, i, getWidth() - i, getHeight() - i);

		// An out-of-range index, for example -1, renders an empty label instead of throwing.
		String itemText = selectedIndex > -1 && selectedIndex < items.length ? items[selectedIndex] : "";
		final String iconName = (labels == null || selectedIndex <= -1 || selectedIndex >= labels.length) ? StringTable.get(453) : StringTable.get(833) + labels[selectedIndex];

		Cell cachedImage = imageSource.getImage(iconName);

		// font refresh
		if (textAscent < 0 || font == null)
			updateFont(itemText);

		final int w = getWidth();
		final int h = getHeight();

		ComboPainter.drawItem(g, w, h, cachedImage, getScene(), textColor, font, textAscent, itemText, arrowColor, highlightTextColor, borderWidth, gradientColors, selectedTextColor);
	}

	private final void updateFont(String text) {
		font = AnimatedText.createFont(text, fontSize, fontStyle, getWidth(), null);
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		textAscent = fontMetrics.getAscent();
		// Only the last assignment is kept, so textAscent ends up as the font's full line height.
		textAscent = getHeight();
		textAscent = fontMetrics.getHeight();
	}

	public void actionPerformed(ActionEvent event) {
		String selectedItem = event.getActionCommand();

		if (selectedItem == null)
			return;

		// Takes the first item equal to the action command; if none matches, the selection stays
		// but listeners are still notified.
		for (int i = 0; i < items.length; ++i) {
			if (items[i].equals(selectedItem)) {
				selectedIndex = i;
				updateFont(items[selectedIndex]);
				requestRepaint();
				break;
			}
		}

		Object[] list = listeners.getListenerList();

		// EventListenerList stores class/listener pairs, so stepping back by two visits listeners
		// from last added to first.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ActionListener.class) {
				// Listeners get a fresh event with this combo box as source and a null command, so
				// they must read the selection from getSelectedIndex or getSelectedItem.
				ActionEvent e2 = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
				((ActionListener) list[i + 1]).actionPerformed(e2);
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	public void setSelectedIndex(int index) {
		// With an empty items array, index 0 fails this check, so setItems with no items throws
		// after the array and popup have already been swapped.
		if (index >= 0 && index < items.length) {
			selectedIndex = index;
			updateFont(items[index]);
			requestRepaint();
		}
		else
			throw new IllegalArgumentException(StringTable.get(31740));
	}

	/**
	 * Set the items directly, swapping out the contents <br/>
	 * Also resets selection
	 */
	public void setItems(final String[] items) {
		this.items = items;
		if (popup != null)
			popup.setItems(labels, this.items);
		setSelectedIndex(0);
	}

	public void setFontSize(final int fontSize) {
		// The cached font is not rebuilt here; the new size reaches the drawn text on the next
		// call to updateFont.
		this.fontSize = fontSize;
		if (popup != null)
			popup.setFontSize(fontSize);
	}

	@Override
	public void collect(Set set) {
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		if (selectedIndex >= 0 && selectedIndex < items.length && items.length > 0)
			return items[selectedIndex];
		return null;
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Only records the flag; it is not tied to whether the popup is actually open.
	 */
	public void setPopupOpen(final boolean open) {
		this.popupOpen = open;
	}

	public boolean isPopupOpen() {
		return popupOpen;
	}

	public void keyPressed(KeyEvent event) {
		handleKey(event);
	}

	public void keyReleased(KeyEvent event) {
		handleKey(event);
	}
	
	public void keyTyped(KeyEvent event) {
		handleKey(event);
	}

	public void handleKey(KeyEvent event) {
		if (getScene() != null && getScene().getFocusedElement() == this) {
			// KEY_TYPED events carry VK_UNDEFINED as key code, so only pressed and released
			// navigation keys can open the popup.
			if (event.getKeyCode() == KeyEvent.VK_ENTER ||
				(event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN) ||
				(event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT) ||
				(event.getKeyCode() == KeyEvent.VK_PAGE_UP || event.getKeyCode() == KeyEvent.VK_PAGE_DOWN))
				if ((popup == null || !popup.open))
					showPopup(true);
		}
	}
	
	@Override
	public boolean canFocus() {
		// A list with one or zero items cannot take focus, since there is nothing to choose.
		return items != null && items.length > 1;
	}

	@Override
	public boolean isBlocking() {
		return (popup != null && popup.open);
	}

	@Override
	public void setScene(SceneView scene) {
		// Moving the listener from the old scene to the new one keeps keys from a scene this
		// element left out of handleKey.
		if (getScene() != null)
			getScene().removeKeyListener(this);
		super.setScene(scene);
		if (scene != null)
			scene.addKeyListener(this);
	}

	public void setHighlightColor(final Color newHighlightBackground) {
		this.highlightBackground = newHighlightBackground;
	}
}
