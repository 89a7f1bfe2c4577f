/*
 * Runs a timed scene in which targets labelled with random ids fall from the top of an 800 by 600
 * area, and the ids of pressed targets are posted back in batches. The constructor installs fixed
 * sprites, fills pendingIds from a Random seeded with seed + 42, and starts the flushClicks chain,
 * so one seed always gives the same ids and the same sequence of fall paths. Each paintForeground
 * call spawns at most one pending id, once its slot in the remaining time has passed. mousePressed
 * records pressed ids in clickedIds, and flushClicks swaps that set out, posts it and reschedules
 * itself while shouldContinue holds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class SpawnScene extends BasePanel implements MouseListener, PropertyChangeListener {
   /**
    * Ids still to be spawned, taken in insertion order; the set rejects repeats, so each id falls
    * at most once.
    */
   private final LinkedHashSet pendingIds = new LinkedHashSet();
   /**
    * Ids pressed since the last flush; flushClicks replaces the set instead of clearing it, so
    * presses that arrive while it posts go into the fresh set.
    */
   private Set clickedIds = new LinkedHashSet();
   private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
   private final Random random;
   private boolean started = false;
   /**
    * Wall-clock millisecond time, start plus duration, after which paintForeground spawns nothing
    * more.
    */
   private long endTime;
   /**
    * Time of the latest spawn, or of construction, from which the next spawn slot is measured.
    */
   private long lastSpawn;
   /**
    * Sets the reserved tail time and the fall speed in paintForeground; it must be at least 2,
    * because the fall-time jitter calls nextInt with spawnRate / 2 and nextInt rejects a bound of
    * zero.
    */
   private int spawnRate;
   private int clicks = 0;
   private String windowTitle;
   int spawnCount = 0;

   public SpawnScene(ViewWindow window, AppContext context, Container container, int seed, int duration, int count, int rate) {
      super(window, context, container, new Hashtable(), 10000);
      this.spawnRate = rate;
      // The title is captured now so propertyChange can tell when the window has been retitled.
      this.windowTitle = window.getTitle();
      AppletClient.changeSupport.addPropertyChangeListener(StringTable.get(22865), this);
      this.setActive(true);
      super.root.setEnabled(true);
      super.root.addActionListener(this);
      super.root.setFocusable(false);
      super.root.setInteractive(true);
      super.root.setCursor(defaultCursor());
      // The view puts the canvas on top when it takes the screen (ChatArea.addElement); one already
      // in the container is brought to the top here.
      if (super.root.getParent() == super.container)
         super.container.setComponentZOrder(super.root, 0);
      // cycles is passed to the badge and also feeds its keyframe's first argument: 800 + 2 * 800
      // - 1 = 2399.
      int cycles = 2;
      Badge badge = new Badge(-10, StringTable.get(25173), context.loadImage(StringTable.get(25187)), cycles, 1, 0, 0);
      super.root.installElement(badge);
      badge.addChainLink(new Keyframe(800 + cycles * 800 - 1, 300));
      Sprite centerSprite = new Sprite(-11, StringTable.get(25249), context.loadImage(StringTable.get(25255)), null, null, null);
      super.root.installElement(centerSprite);
      centerSprite.addChainLink(new Keyframe(400, 300));
      Sprite rightSprite = new Sprite(-10, StringTable.get(25316), context.loadImage(StringTable.get(25324)), null, null, null);
      super.root.installElement(rightSprite);
      rightSprite.addChainLink(new Keyframe(750, 360));
      Sprite rightFrontSprite = new Sprite(-9, StringTable.get(25384), context.loadImage(StringTable.get(25392)), null, null, null);
      super.root.installElement(rightFrontSprite);
      rightFrontSprite.addChainLink(new Keyframe(750, 360));
      Sprite walkingSprite = new Sprite(-8, StringTable.get(25457), context.loadImage(StringTable.get(25464)), null, null, null);
      super.root.installElement(walkingSprite);
      // The walking sprite starts at x -30, y 385, moves to x 700 over duration, then to 800 over
      // duration / 3.5 with Bounce easing; duration 60000 gives 17142 for that last link.
      int walkY = 385;
      walkingSprite.addChainLink(new Keyframe(-30, walkY));
      walkingSprite.addChainLink(new Keyframe(duration, 700, walkY));
      walkingSprite.addChainLink(new Keyframe((int)(duration / 3.5D), 800, walkY).setEasing(new Bounce()));
      Sprite frontSprite = new Sprite(-6, StringTable.get(25524), context.loadImage(StringTable.get(25535)), null, null, null);
      super.root.installElement(frontSprite);
      frontSprite.addChainLink(new Keyframe(400, 300));
      Sprite bottomSprite = new Sprite(10, StringTable.get(25596), context.loadImage(StringTable.get(25605)), null, null, null);
      super.root.installElement(bottomSprite);
      bottomSprite.addChainLink(new Keyframe(400, 550));
      this.random = new Random(seed + 42);

      // The do-while adds at least one id even when count is zero or negative; since the set drops
      // repeats, it loops until count distinct ids are held.
      do {
         this.pendingIds.add(Math.abs(this.random.nextInt()));
      } while(this.pendingIds.size() < count);

      this.lastSpawn = System.currentTimeMillis();
      // duration is added to a millisecond clock, so it is taken in milliseconds.
      this.endTime = this.lastSpawn + duration;
      // Starts the flush chain; with nothing pressed yet, the first call posts nothing and
      // schedules the next one.
      this.flushClicks();
   }

   /**
    * Posts every id pressed since the last call as repeated values of one event tagged with the
    * window title, then re-queues itself with a 2000 delay while shouldContinue holds; with no
    * presses, no event is posted.
    */
   private final void flushClicks() {
      if(!this.clickedIds.isEmpty()) {
         Set clicked = this.clickedIds;
         this.clickedIds = new LinkedHashSet();
         Message event = super.context.newEvent().create(StringTable.get(25146));
         event.put(StringTable.get(3226), this.getWindow().getTitle());
         Iterator iterator = clicked.iterator();

         while(iterator.hasNext()) {
            Integer id = (Integer)iterator.next();
            event.addValue(StringTable.get(25162), id);
         }

         super.context.postEvent(event);
      }

      if(this.shouldContinue()) {
         ((AppletClient)super.context).taskQueue.schedule(new DelayedTask(2000L, new Runnable() {
            public void run() {
               SpawnScene.this.flushClicks();
            }
         }));
      }

   }

   /**
    * Spreads the time left before endTime, minus a reserve of 600000 / spawnRate + 1000, evenly
    * over the pending ids, and spawns one when its slot has passed. With endTime 60000 ms away,
    * spawnRate 100 and 10 pending, the reserve is 7000, so the next spawn comes 53000 / 10 = 5300
    * ms after lastSpawn.
    */
   @Override
   public void paintForeground(Graphics g, int width, int height, ImageObserver observer) {
      long now = System.currentTimeMillis();
      long remaining = this.endTime - now;
      // Past endTime nothing spawns, and any ids still pending are left unspent.
      if(remaining < 0L) {
         return;
      } else {
         if(remaining < 0L) {
            remaining = 0L;
         }

         remaining -= 600000 / this.spawnRate + 1000;
         int pending = this.pendingIds.size();
         // With no ids left the scene goes inactive; returning here also keeps the division below
         // from using zero.
         if(pending <= 0) {
            this.setActive(false);
            return;
         }

         long nextSpawn = this.lastSpawn + remaining / pending;
         // At most one target is spawned per call, even when several slots have passed.
         if(nextSpawn >= now) {
            return;
         } else {
            this.lastSpawn = now;
            Iterator iterator = this.pendingIds.iterator();
            // The iterator yields the oldest inserted id, and removing it keeps that id from being
            // spawned again.
            int id = ((Integer)iterator.next()).intValue();
            iterator.remove();
            // The label is the prefix plus the id; mousePressed recovers the id by cutting the
            // prefix's length off the label.
            Sprite target = new Sprite(0, StringTable.get(24981) + id, super.context.loadImage(StringTable.get(25020)), super.context.loadImage(StringTable.get(25080)), null, StringTable.get(24981) + id);
            target.setCursor(this.handCursor);
            target.setListener(this);
            target.setUserData(StringTable.get(24981) + id);
            super.root.installElement(target);
            int left = 0;
            int areaWidth = 800;
            int areaHeight = 600;
            // startX lies in 0 to 799 and drift in -250 to 249. When the landing x plus or minus
            // 20 would leave the 800-wide area, drift is mirrored, so startX 100 with drift -200
            // lands at 300 instead of -100.
            int startX = this.random.nextInt(areaWidth) + left;
            int drift = this.random.nextInt(500) - 250;
            if(startX + drift - 20 < 0 || startX + drift + 20 > areaWidth) {
               drift = -drift;
            }

            float minScale = 0.7F;
            // scale is uniform in 0.7 up to but not including 1.0.
            float scale = minScale + this.random.nextFloat() * (1.0F - minScale);
            // slope is drift / height / 4 with the sign reversed; drift 200 gives -200 / 600 / 4,
            // about -0.083.
            float slope = (float)(-drift) / areaHeight / 4.0F;
            // Each target starts 20 above the top and ends at y 575, 25 above the bottom.
            target.addChainLink(new Keyframe(0, startX, -20, scale, slope, 255, false));
            // The shift binds after the division. Rate 100 gives a divisor of 75 to 124, and a
            // divisor of exactly 100 gives 600 * 1000 / 100 = 6000, doubled to 12000.
            int fallTime = (areaHeight + (left << 1)) * 1000 / (this.spawnRate + this.random.nextInt(this.spawnRate / 2) - this.spawnRate / 4) << 1;
            target.addChainLink(new Keyframe(fallTime, startX + drift, areaHeight - 25, scale, slope, 255, true));
            return;
         }
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Disposes the scene on one action command from the root canvas, which the constructor
      // registered this scene with as action listener.
      if(event.getActionCommand().equals(StringTable.get(5389))) {
         this.dispose();
      }

   }

   /**
    * Acts only when the width changes. Below 800, a named group of eight pieces is built once, at
    * y 90 to 510 in steps of 60 (i * 600 / 10 + 30), and reused later; its new link takes it to 30
    * left of the new width over 250. At 800 or wider, an existing group gets an AnchorConstraints
    * link instead. settleAll is called on the group before either link is added.
    */
   @Override
   protected void onResize(int oldWidth, int oldHeight, int newWidth, int newHeight) {
      SceneElement group = super.root.getElementByName(StringTable.get(24989));
      if(newWidth != oldWidth) {
         if(newWidth < 800) {
            if(group == null) {
               group = super.root.createCircle(StringTable.get(24989));

               for(int i = 1; i < 9; ++i) {
                  Sprite piece = new Sprite(1000, StringTable.get(23971) + i, super.context.loadImage(StringTable.get(24996)), super.context.loadImage(StringTable.get(24996)), null, null);
                  super.root.installElement(piece);
                  piece.setLinkName(StringTable.get(24989));
                  piece.addChainLink(new Keyframe(0, i * 600 / 10 + 30));
               }

               super.root.repaint();
            }

            group.settleAll();
            group.addChainLink(new Keyframe(250, newWidth - 30, 0));
         } else if(group != null) {
            group.settleAll();
            group.addChainLink(new AnchorConstraints(250, 0, false));
         }
      }

   }

   @Override
   protected void paintBackground(Graphics g, int width, int height, ImageObserver observer) {
   }

   @Override
   public void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
   }

   @Override
   public int getPreferredHeight() {
      return super.getPreferredHeight();
   }

   @Override
   public int getPreferredWidth() {
      return super.getPreferredWidth();
   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
      // clicks counts every press, but only an element whose scene is the root canvas gets
      // floating text and has its id recorded.
      ++this.clicks;
      SceneElement source = (SceneElement)event.getSource();
      if(source.getScene() == super.root) {
         AnimatedText text = new AnimatedText(StringTable.get(24974) + source.getLabel(), 10, StringTable.get(24978), null, 24, 1, Color.BLACK, Color.WHITE, 0, 0);
         super.root.installElement(text);
         Point2D center = source.getCenter();
         // The text starts at the element's centre, then rises to 50 and then 100 above it over
         // two 500 links.
         text.addChainLink(new Keyframe((int)center.getX(), (int)center.getY()));
         text.addChainLink(new Keyframe(500, (int)center.getX(), (int)center.getY() - 50));
         text.addChainLink(new Keyframe(500, (int)center.getX(), (int)center.getY() - 100, 0, true));
         // parseInt throws NumberFormatException when the label does not continue with digits
         // after the prefix; a repeated press within one flush window is kept once by the set.
         int id = Integer.parseInt(source.getLabel().substring(StringTable.get(24981).length()));
         this.clickedIds.add(Integer.valueOf(id));
      }

   }

   public void mouseReleased(MouseEvent event) {
   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   /**
    * Closes the scene when the watched property's new value is this scene's window and that
    * window's title differs from the one captured at construction.
    */
   public void propertyChange(PropertyChangeEvent event) {
      if(StringTable.get(22865).equals(event.getPropertyName()) && this.getWindow() == event.getNewValue()) {
         if(!this.windowTitle.equals(this.getWindow().getTitle())) {
            this.dispose();
         }
      }

   }

   @Override
   public String getTitle() {
      return StringTable.get(24966);
   }
}
