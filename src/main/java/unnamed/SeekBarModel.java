package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * What a SeekBar draws: its label text above a horizontal track with a tick per division, a knob
 * at the ratio and the unit text after the track. The track is centred in the width and leaves
 * the steps margin at each end.
 */
public class SeekBarModel {
	private String labelText;
	private String unitText;
	private float ratio;
	private int divisions;
	private Color color = Color.white;
	private int width;
	private int height = 30;
	private int steps;

	public SeekBarModel(AppContext client, ImageObserver observer) {
	}

	public void paint(Graphics g, int x, int y) {
		int track = getTrackLength();
		int left = x + width / 2 - track / 2;
		int mid = y + height / 2;
		g.setColor(color);
		if (labelText != null) {
			FontMetrics fm = g.getFontMetrics();
			g.drawString(labelText, left, y + fm.getAscent());
		}
		g.drawLine(left, mid, left + track, mid);
		for (int i = 0; divisions > 0 && i <= divisions; i++) {
			int tx = left + track * i / divisions;
			g.drawLine(tx, mid - 3, tx, mid + 3);
		}
		int knob = left + Math.round(track * ratio);
		g.fillOval(knob - 5, mid - 5, 10, 10);
		if (unitText != null)
			g.drawString(unitText, left + track + 6, mid + 4);
	}

	public int getTrackLength() {
		return Math.max(0, width - 2 * steps);
	}

	public void collect(Set set) {
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getUnitText() {
		return unitText;
	}

	public void setUnitText(String unitText) {
		this.unitText = unitText;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setDivisions(int divisions) {
		this.divisions = divisions;
	}

	public void setFormat(String format) {
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
