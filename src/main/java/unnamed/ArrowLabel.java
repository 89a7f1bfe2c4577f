/*
 * Draws a callout box with an arrow on one of four sides, pointing toward an anchor rectangle, and
 * shows its text once the box has reached full size. When duration is positive, render first grows
 * the box's height over that many milliseconds and keeps marking the frame modified until isDone
 * reports true. setScene ties a HighlightCircle tip to the label. It places the tip through
 * offsetPoint when the label joins a scene and removes the tip by name when the scene is cleared.
 * The direction byte selects both the arrow cell in arrows and the side used by paintArrowImage
 * and offsetPoint.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

public class ArrowLabel extends AnimatedText {
	protected Cell[] arrows;
	protected byte direction;
	protected String command;
	protected final Rectangle anchor;
	protected int offsetX = 0;
	protected int offsetY = 0;
	private HighlightCircle tip;
	protected NinePatchBorder style;
	/**
	 * Read only by the constructor, so each label keeps the array that was current when it was
	 * built, indexed by direction 0 to 3.
	 */
	protected static Cell[] sharedArrows;
	private long growStartTime = System.currentTimeMillis();
	private int duration = 0;
	private Color background = new Color(255, 246, 169);
	private int padX;
	private int padY;
	protected boolean hovered2 = false;

	public ArrowLabel(int value, String id, String text, byte direction, int fontSize, int fontStyle, Rectangle anchor) {
		this(value, id, text, direction, null, fontSize, fontStyle, 16, anchor);
	}

	public ArrowLabel(int value, String id, String text, byte direction, String fontName, int fontSize, int fontStyle, int padding,
			Rectangle anchor) {
		// Uses a default nine-patch style loaded from a string-table entry.
		this(value, id, text, direction, fontName, fontSize, fontStyle, padding, anchor, NinePatchBorder.create(StringTable.get(-7592)));
	}

	public ArrowLabel(int value, String id, String text, byte direction, String fontName, int fontSize, int fontStyle, int padding,
			Rectangle anchor, NinePatchBorder style) {
		super(id, value, text, fontName, fontSize, fontStyle, Color.BLACK, null, -1, padding);
		this.direction = direction;
		this.anchor = anchor;
		this.style = style;
		this.arrows = sharedArrows;
	}

	@Override
	protected void render(RenderContext ctx) {
		boolean debug = this.getScene().isDebugMode();
		if (debug) {
			Graphics2D g = ctx.getGraphics();
			g.setColor(Color.YELLOW);
			g.setStroke(new BasicStroke(2.0F));
			g.drawRect(0, 0, this.getWidth(), this.getHeight());
			g.drawLine(0, 0, this.getWidth(), this.getHeight());
			g.drawLine(0, this.getHeight(), this.getWidth(), 0);
		}
		long now = System.currentTimeMillis();
		float progress = 0.0F;
		long elapsed = 0L;
		if (this.duration > 0) {
			elapsed = now - this.growStartTime;
			progress = ((elapsed >= this.duration) ? 1.0F : (float) elapsed / (float) this.duration);
		} else {
			progress = 1.0F;
		}
		Graphics2D g = ctx.getGraphics();
		int width = this.getWidth();
		int height = this.getHeight();
		// The height rises from 20 to the full height plus 10, then settles back to the full
		// height. For a height of 60, split is 60/70, about 0.857. Progress 0 gives 20, progress
		// at split gives 70, and progress 1 gives 60. The translate keeps the shorter or taller
		// box centred on the label's real height.
		if (progress < 1.0F) {
			// Grow from a small bar past the full height, then settle back.
			int minHeight = 20;
			int pad = 10;
			float split = (float) height / (float) (height + pad);
			if (progress < split) {
				height = Math.round((float) minHeight + (float) (height - minHeight + pad) * (progress / split));
			} else {
				height = Math.round((float) (height + pad) - (float) pad * ((progress - split) / (1.0F - split)));
			}
			g.translate(0, this.getHeight() / 2 - height / 2);
		}
		this.style.paint(g, 0, 0, width, height, ctx.getImageResolver(), this.getScene());
		// The arrow is painted in coordinates shifted back by the offset, and the next translate
		// restores them for the text.
		g.translate(-this.offsetX, -this.offsetY);
		this.paintArrowImage(ctx, width, height);
		g.translate(this.offsetX, this.offsetY);
		// Text appears only after growth has finished, so it is never drawn over a box that is
		// still changing size.
		if (progress >= 1.0F) {
			g.translate(this.padX, this.padY);
			this.renderText(ctx);
			g.translate(-this.padX, -this.padY);
		}
		// Shows a hand cursor only when the label is under the mouse and drawn with at least 0.01
		// alpha. In addition, hovered2 must differ from isDone, or hovered2 must be false while
		// the label or its tip is hovered.
		if (this.isUnderMouse(ctx) && ctx.getAlpha() >= 0.01 && (this.hovered2 != this.isDone()
				|| (!this.hovered2
						&& (this.isHovered() || (this.getTip() != null && this.getTip().isHovered()))))) {
			ctx.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		if (!this.isDone()) {
			ctx.markModified();
		}
	}

	protected void paintArrowImage(RenderContext ctx, int width, int height) {
		if (this.arrows != null) {
			Graphics2D g = ctx.getGraphics();
			ImageObserver imageObserver = ctx.getImageObserver(this.arrows[this.direction]);
			Image image = this.arrows[this.direction].getDisplayImage();
			int imageHeight = this.arrows[this.direction].getHeight(imageObserver);
			int imageWidth = this.arrows[this.direction].getWidth(imageObserver);
			// Direction 0 puts the arrow 6 px above the bottom edge, 3 past the right edge, 2
			// above the top, and 1 left of the left edge. Each arrow is centred on that side.
			switch (this.direction) {
			case 0:
				g.drawImage(image, width / 2 - (imageWidth / 2), height - 6, imageObserver);
				break;
			case 3:
				g.drawImage(image, width - 5, height / 2 - (imageHeight / 2), imageObserver);
				break;
			case 2:
				g.drawImage(image, width / 2 - (imageWidth / 2), -imageHeight + 6, imageObserver);
				break;
			case 1:
				g.drawImage(image, -imageWidth + 6, height / 2 - (imageHeight / 2), imageObserver);
			}
		}
	}

	protected void renderText(RenderContext ctx) {
		super.render(ctx);
	}

	/**
	 * Moves p away from the anchor on the arrow's side by the anchor's extent, half this label's
	 * extent and 15 px. For direction 0, an anchor 40 high and a label 60 high, p.y grows by 40 +
	 * 30 + 15 = 85. A null anchor leaves p unchanged.
	 */
	public void offsetPoint(Point p) {
		if (this.anchor != null) {
			int dist = 15;
			switch (this.direction) {
			case 0:
				p.y += this.anchor.height + this.getHeight() / 2 + dist;
				break;
			case 3:
				p.x += this.anchor.width + this.getWidth() / 2 + dist;
				break;
			case 2:
				p.y -= this.anchor.height + this.getHeight() / 2 + dist;
				break;
			case 1:
				p.x -= this.anchor.width + this.getWidth() / 2 + dist;
			}
		}
	}

	@Override
	public Object getUserData() {
		// In the same state where hovered2 and isDone are both true, no command is exposed.
		return (this.hovered2 && this.isDone()) ? null : this.command;
	}

	@Override
	public void setScene(SceneView scene) {
		if (scene != null) {
			this.tip = new HighlightCircle(this.getLabel() + StringTable.get(-11053));
			this.tip.setLocked(true);
			this.tip.setValue(this.getCurrentValue());
			// The point starts at the negated offset, is shifted by offsetPoint, and is negated
			// again for the tip's keyframe.
			Point p = new Point(-this.offsetX, -this.offsetY);
			this.offsetPoint(p);
			this.tip.addChainLink(new Keyframe(-p.x, -p.y));
			// Only a growing label adds the two extra chain links, at times 0 and duration/2.
			if (this.duration > 0) {
				this.tip.addChainLink(new AnchorConstraints(0, 0, false));
				this.tip.addChainLink(new AnchorConstraints(this.duration / 2, 255, false));
			}
			scene.installElement(this.tip);
			this.setLinkName(this.getLabel() + StringTable.get(-11053));
		} else {
			SceneView container = this.getScene();
			if (container != null) {
				container.removeFromLists(this.tip);
				container.removeByName(this.getLabel() + StringTable.get(-11053));
			}
		}
		super.setScene(scene);
	}

	public HighlightCircle getTip() {
		return this.tip;
	}

	@Override
	public void collect(Set into) {
		// Reports the style and every arrow cell to the collecting set.
		collectFrom(into, this.style);
		collectAll(into, this.arrows);
	}

}
