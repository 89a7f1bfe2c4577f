/*
 * Draws three cells as one stretchable strip. The end cells keep their natural width, or their
 * natural height when vertical, and the middle cell is stretched over the space left between them.
 * Every cell is scaled across the element's full height, or full width when vertical. The
 * constructors accept three cells, an array of three cells, or one cell used in all three places.
 * collect reports the three cells to the image set.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.Set;

public class TriPartImage extends SceneElement
{
	private int height;
	private int width;
	private Cell left;
	private Cell middle;
	private Cell right;
	
	private boolean vertical = false;

	public TriPartImage(int value, String label, Cell left, Cell middle, Cell right, int width, int height)
	{
		super(value, label);
		
		this.left = left;
		this.middle = middle;
		this.right = right;
		
		this.width = width;
		this.height = height;
	}
	
	public TriPartImage(int value, String label, Cell parts[], int width, int height)
	{
		this(value, label, parts[0], parts[1], parts[2], width, height);
	}
	
	public TriPartImage(int value, String label, Cell middle, int width, int height)
	{
		this(value, label, middle, middle, middle, width, height);
	}
	
	/**
	 * The vertical flag is set after delegating, since the other constructors leave it false.
	 */
	public TriPartImage(int value, String label, Cell parts[], int width, int height, boolean vertical)
	{
		this(value, label, parts, width, height);
		
		this.vertical = vertical;
	}
	
	@Override
	protected void render(RenderContext context)
	{
		Graphics2D g = context.getGraphics();
		
		if (!vertical)
		{
			g.drawImage(left.getDisplayImage(), 0, 0, left.getWidth(null), height, null);
	 		// The middle fills the gap between the end cells: with width 100 and end cells 20 and
	 		// 30 wide, the middle is drawn 50 wide at x = 20.
	 		g.drawImage(this.middle.getDisplayImage(), left.getWidth(null), 0, width - (left.getWidth(null) + right.getWidth(null)), height, null);
	 		g.drawImage(right.getDisplayImage(), width - right.getWidth(null), 0, right.getWidth(null), height, null);
		}
		else
		{
			g.drawImage(left.getDisplayImage(), 0, 0, width, left.getHeight(null), null);
	 		g.drawImage(this.middle.getDisplayImage(), 0, left.getHeight(null), width, height - (left.getHeight(null) + right.getHeight(null)), null);
	 		g.drawImage(right.getDisplayImage(), 0, height - right.getHeight(null), width, right.getHeight(null), null);
		}
 	}
	
	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Only the width can change after construction; the height stays as given.
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	@Override
	public void collect(Set images)
	{
		collectOne(images, left);
		collectOne(images, middle);
		collectOne(images, right);
	}
}
