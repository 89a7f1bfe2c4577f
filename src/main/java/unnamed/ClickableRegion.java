/*
 * A Rectangle that also carries a label, type, subtype, fixed flag, slot and layer. Slot and layer
 * start at -1, while subtype and the fixed flag cannot change after construction. isMovable is
 * simply the inverse of isFixed.
 */
package unnamed;

import java.awt.Rectangle;

public class ClickableRegion extends Rectangle {
	private static final long serialVersionUID = 5268420370367861959L;
	private String label;
	/**
	 * A public flag that any caller may set or read directly.
	 */
	public boolean selected = false;
	private final boolean fixed;
	private int slot = -1;
	private int layer = -1;
	private int type;
	private final int subtype;

	public ClickableRegion(int x, int y, int width, int height, int type, int subtype, boolean fixed) {
		super(x, y, width, height);
		this.type = type;
		this.subtype = subtype;
		this.fixed = fixed;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isFixed() {
		return this.fixed;
	}

	public boolean isMovable() {
		return !this.fixed;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getSlot() {
		return this.slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public int getType() {
		return this.type;
	}

	public int getSubtype() {
		return this.subtype;
	}
}
