/*
 * Runs a fixed-length animation that is built entirely in the constructor. itemCount groups start
 * on a ring outside the design area, ease in to shuffled slots from positions, hold there, then
 * ease back out to the ring in a second shuffled order. Each group's sprite wobbles, drifts and
 * shimmers through per-step keyframes. An optional title fades in and out, and a black backdrop
 * fades to alpha 127. onResize centres and scales the named container groups on the panel; the
 * paint hooks are empty. The end link of the first node after the second shuffle calls onFinished.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class OrbitScreen extends BasePanel
{
	/**
	 * Must not exceed the size of positions (20), because node i takes positions.get(i).
	 */
	private int itemCount = 20;
	private int cycleLength = 10000;
	private int holdLength = 5000;
	private int fadeLength = 10000;
	private int titleFadeLength = 1000;
	private int backdropFadeLength = 2000;
	/**
	 * Sprite keyframe spacing: each phase of 10000 ms gets 100 sprite keyframes.
	 */
	private int step = 100;
	
	/**
	 * Wobble amplitude multipliers; a sprite is widest at maxScale while arriving or leaving and
	 * narrowest at minScale while it holds.
	 */
	private double minScale = 5;
	private double maxScale = 10;
	/**
	 * This is added to half the design diagonal to give the ring radius, and it is also the
	 * largest drift distance.
	 */
	private double radius = 500.0;
	/**
	 * The sprite alpha moves between these two values as shimmer.x goes from -1 to 1.
	 */
	private double minAlpha = 0.8;
	private double maxAlpha = 1.05;
	private double spread = 50.0;
	
	/**
	 * Coordinate space for positions; the scale factors designWidth / 800 and designHeight / 675
	 * are 1 with these values.
	 */
	private final int designWidth = 800;
	private final int designHeight = 675;
	
	/**
	 * Slots are turned into offsets from the design centre (400, 337): (400, 215) becomes (0,
	 * -122).
	 */
	private final List<Point> positions = new ArrayList<Point>();

	public OrbitScreen(ViewWindow window, AppContext context, Container container, String title)
	{
		super(window, context, container, new Hashtable(), 2000);
		
		this.positions.add(new Point(400, 215));
		this.positions.add(new Point(470, 160));
		this.positions.add(new Point(550, 140));
		this.positions.add(new Point(635, 170));
		this.positions.add(new Point(700, 230));
		this.positions.add(new Point(710, 315));
		this.positions.add(new Point(680, 395));
		this.positions.add(new Point(625, 455));
		this.positions.add(new Point(540, 510));
		this.positions.add(new Point(460, 550));
		this.positions.add(new Point(400, 580));
		this.positions.add(new Point(340, 550));
		this.positions.add(new Point(260, 510));
		this.positions.add(new Point(170, 455));
		this.positions.add(new Point(120, 395));
		this.positions.add(new Point(90, 315));
		this.positions.add(new Point(100, 230));
		this.positions.add(new Point(160, 170));
		this.positions.add(new Point(240, 140));
		this.positions.add(new Point(330, 160));
		
		setAnimating(true);
		
		super.root.setFocusable(false);
		super.root.setEnabled(true);
		
		// Container setup
		super.root.createCircle(defaultGroupName());
		// Of the three groups, the two named ones are positioned in onResize, one scaled and one
		// not.
		super.root.createCircle(StringTable.get(-24657));
		super.root.createCircle(StringTable.get(-21580));
		
		List<SceneElement> nodes = new ArrayList<SceneElement>();
		for (int i = 0; i < itemCount; i++)
		{
			// Each node is linked under the scaled group, so its offsets are in design
			// coordinates.
			SceneElement group = super.root.createCircle(StringTable.get(-21567) + i);
			group.setLinkName(StringTable.get(-21580));
			
			// The character's id is the group id plus a suffix, and the getElementByName lookup
			// below relies on that naming.
			Sprite character = new Sprite(20, StringTable.get(-21567) + i + StringTable.get(-21559), context.loadImage(StringTable.get(-21553)), null, null, null);
			character.setLinkName(StringTable.get(-21567) + i);
			// The sprite starts at its group's origin; its later keyframes are offsets from the
			// moving group.
			character.addChainLink(new Keyframe(0, 0));
			
			super.root.installElement(character);
			nodes.add(group);
		}

		if (title != null)
		{
			AnimatedText titleText = new AnimatedText(StringTable.get(27006), 19, title, null, 50, 1, Color.WHITE, null, 480, 0);
			titleText.setLinkName(StringTable.get(-21580));
			super.root.installElement(titleText);
			
			int titleY = 27;
			
			// The title stays hidden for 9000 ms and then fades in over 1000 ms, so it is fully
			// shown when the nodes arrive at 10000 ms. It holds for 5000 ms and fades out over
			// 1000 ms.
			titleText.addChainLink(new Keyframe(cycleLength - titleFadeLength, 0, titleY, 0));
			titleText.addChainLink(new Keyframe(titleFadeLength, 0, titleY, 255));
			titleText.addChainLink(new Keyframe(holdLength, 0, titleY, 255));
			titleText.addChainLink(new Keyframe(titleFadeLength, 0, titleY, 0, true));
		}

		ColoredBox box = new ColoredBox(0, StringTable.get(-21576), Color.BLACK, designWidth, designHeight);
		box.setLinkName(StringTable.get(-24657));
		box.addChainLink(new Keyframe(0, 0, 0, 0));
		box.addChainLink(new Keyframe(backdropFadeLength, 0, 0, 127));
		// The backdrop ramps to alpha 127 over backdropFadeLength, holds, then ramps out. Its four
		// links total cycleLength + holdLength + fadeLength, 25000 ms.
		box.addChainLink(new Keyframe(cycleLength + holdLength + fadeLength - (backdropFadeLength << 1), 0, 0, 127));
		box.addChainLink(new Keyframe(backdropFadeLength, 0, 0, 0, true));
		
		super.root.installElement(box);

		// Half the diagonal is sqrt(800² + 675²) / 2 ≈ 523, so ringRadius ≈ 1023 and the nodes
		// start beyond the visible area.
		double baseDistance = Math.sqrt(designWidth * designWidth + designHeight * designHeight) / 2;
		
		ConsolePanel.Vector2 wobble = new ConsolePanel.Vector2(0.0, 0.0);
		ConsolePanel.Vector2 drift = new ConsolePanel.Vector2(0.0, 0.0);
		ConsolePanel.Vector2 shimmer = new ConsolePanel.Vector2(0.0, 0.0);
		
		int ringRadius = (int) (baseDistance + radius);
		for (int i = 0; i < itemCount; i++)
		{
			SceneElement node = nodes.get(i);
			
			// Nodes are spread clockwise from the top: i = 5 gives t = 0.25, so ringX = 1023 and
			// ringY = 0.
			double t = ((double) i) / itemCount;
			
			int ringX = (int) (Math.sin(t * Math.PI * 2) * ringRadius);
			int ringY = (int) (-Math.cos(t * Math.PI * 2) * ringRadius);
			
			node.addChainLink(new Keyframe(0, ringX, ringY, 1.0f, 0.0f, 255, false));
		}
		
		// The shuffle decides which node takes which slot, so the layout differs on each run.
		Collections.shuffle(nodes);
		for (int i = 0; i < itemCount; i++)
		{
			SceneElement node = nodes.get(i);
			Point position = positions.get(i);
			
			// The node eases out to its slot over cycleLength, then a keyframe with the same
			// coordinates holds it there for holdLength.
			node.addChainLink(new Keyframe(cycleLength, position.x * designWidth / 800 - designWidth / 2, position.y * designHeight / 675 - designHeight / 2).setEasing(new EaseOut()));
			node.addChainLink(new Keyframe(holdLength, position.x * designWidth / 800 - designWidth / 2, position.y * designHeight / 675 - designHeight / 2));
			
			// the character that belongs to this node wanders around its position
			SceneElement sprite = super.root.getElementByName(node.getLabel() + StringTable.get(-21559));
			
			// On arrival, scale s falls from maxScale to minScale and drift distance d falls from
			// radius to 0, with one keyframe per step ms. A shimmer.x of -1 gives alpha 0.8; a shimmer.x
			// of 1 gives 1.05.
			for (int j = 0; j < cycleLength; j += step)
			{
				// t is divided by fadeLength, which equals cycleLength here, so it spans 0 to
				// 0.99.
				double t = ((double) j) / fadeLength;
				// At j = 5000, t = 0.5 and cos(π/2) = 0, so s = 5 + 0.5 * 5 = 7.5.
				double s = minScale + ((Math.cos(t * Math.PI) + 1.0) / 2) * (maxScale - minScale);
				
				// wobble, drift and shimmer are shared buffers that each fillVector call
				// overwrites; only their values within the same iteration are used.
				ConsolePanel.fillVector(1.0, 2 + (i % 4), 5.0, j * 500 + i * 2000, wobble);
				
				double d = (1.0 - t) * radius;
				ConsolePanel.fillVector(2.0, 3 + (i % 4), 3.0, (j / 150) + (i * 500), drift);
				
				ConsolePanel.fillVector(2.5, 3 + (i % 4), 1.5, (long) (j * spread + i * 70), shimmer);
				
				sprite.addChainLink(new Keyframe(step, (int) (wobble.x * s + drift.x * d), (int) (wobble.y * s + drift.y * d), (float) (minAlpha + ((shimmer.x + 1) / 2 * (maxAlpha - minAlpha))), 0.0f, 255, false));
			}
			
			// While holding, there is no drift term and the scale stays at minScale, so the sprite
			// only wobbles around its slot.
			for (int j = 0; j < holdLength; j += step)
			{
				double s = minScale;
				
				ConsolePanel.fillVector(1.0, 2 + (i % 4), 5.0, j * 500 + i * 2000, wobble);
				
				ConsolePanel.fillVector(2.5, 3 + (i % 4), 1.5, (long) (j * spread + i * 70), shimmer);
				
				sprite.addChainLink(new Keyframe(step, (int) (wobble.x * s), (int) (wobble.y * s), (float) (minAlpha + ((shimmer.x + 1) / 2 * (maxAlpha - minAlpha))), 0.0f, 255, false));
			}
			
			// Mirrors the arrival loop: s rises from minScale toward maxScale and d grows from 0
			// toward radius. At j = 5000, s = 7.5 and d = 250.
			for (int j = 0; j < fadeLength; j += step)
			{
				double t = ((double) j) / fadeLength;
				double s = minScale + ((-Math.cos(t * Math.PI) + 1.0) / 2) * (maxScale - minScale);
				
				ConsolePanel.fillVector(1.0, 2 + (i % 4), 5.0, j * 500 + i * 2000, wobble);
				
				double d = t * radius;
				ConsolePanel.fillVector(2.0, 3 + (i % 4), 3.0, (j / 150) + (i * 500), drift);
				
				ConsolePanel.fillVector(2.5, 3 + (i % 4), 1.5, (long) (j * spread + i * 70), shimmer);
				
				sprite.addChainLink(new Keyframe(step, (int) (wobble.x * s + drift.x * d), (int) (wobble.y * s + drift.y * d), (float) (minAlpha + ((shimmer.x + 1) / 2 * (maxAlpha - minAlpha))), 0.0f, 255, false));
			}
		}
		
		// A second shuffle makes each node's exit angle independent of its slot.
		Collections.shuffle(nodes);
		for (int i = 0; i < itemCount; i++)
		{
			SceneElement node = nodes.get(i);
			
			double t = ((double) i) / itemCount;
			
			int ringX = (int) (Math.sin(t * Math.PI * 2) * ringRadius);
			int ringY = (int) (-Math.cos(t * Math.PI * 2) * ringRadius);
			
			node.addChainLink(new Keyframe(fadeLength, ringX, ringY).setEasing(new EaseIn()));
			
			// Every node gets the same link durations, so one end handler, on the first node, is
			// enough for onFinished to be called once.
			Keyframe end = new AnchorConstraints(500, 0, true);
			if (i == 0)
			{
				end.setEndHandler(new Completion()
				{
					public void complete(SceneElement link)
					{
						onFinished();
					}
				});
			}
			node.addChainLink(end);
		}
	};

	@Override
	public void paintForeground(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	@Override
	protected void onResize(int oldWidth, int oldHeight, int w, int h)
	{
		// The scale fits the panel, but one axis is capped at 1.2 times the other: 1600x675 gives
		// scaleX 2 and scaleY 1, and scaleX is cut to 1.2.
		float scaleX = (float) w / designWidth;
		float scaleY = (float) h / designHeight;
		if (scaleX > scaleY * 1.20) scaleX = (float) (scaleY * 1.20);
		if (scaleY > scaleX * 1.20) scaleY = (float) (scaleX * 1.20);
		
		SceneElement group = super.root.getElementByName(StringTable.get(-21580));
		// The main group is moved to the panel centre with the computed scale; the backdrop group
		// below is only centred.
		group.addChainLink(new Keyframe(0, w / 2, h / 2, scaleX, scaleY, 0.0f, 255, false, null));
		
		group = super.root.getElementByName(StringTable.get(-24657));
		group.addChainLink(new Keyframe(0, w / 2, h / 2));
		
		// The backdrop box is stretched to cover the whole panel; the null check guards the name
		// lookup.
		ColoredBox box = (ColoredBox) super.root.getElementByName(StringTable.get(-21576));
		if (box != null)
		{
			box.setWidth(w);
			box.setHeight(h);
		}
	}

	@Override
	protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	@Override
	public void paintBackground(Graphics g, int width, int height, ImageObserver observer)
	{
	}

	@Override
	public int getPreferredWidth()
	{
		return super.getPreferredWidth();
	}

	@Override
	public int getPreferredHeight()
	{
		return super.getPreferredHeight();
	}

	@Override
	public String getTitle()
	{
		return StringTable.get(-21590);
	}
}
