/*
 * Runs one timed round in which the player hunts for a target pair by moving a 45-pixel circular
 * window around the pointer. Decoy hotspots, and the pair unless hovered, are drawn only inside
 * that circle. Pressing the pair posts a success and shows the chosen target fading for four
 * seconds, and pressing a decoy posts a miss at most once per second. Painting past the deadline
 * posts a failure. The constructor reads title, time limit, variant and points from params, places
 * everything at fractions of the canvas and registers with the view's mouse router. accept then
 * records the pointer and claims events, and dispatchEvent acts on them.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class TargetRound extends TimedOverlay implements EventFilter {

   /**
    * currentTime values are compared in nanoseconds, as deadline is built from seconds times this.
    */
   private static long nanosPerSecond = 1000L * 1000L * 1000L;
   /**
    * Paint sizes below 800 by 600 are raised to these, so positions and hit boxes never scale to a
    * smaller canvas.
    */
   private static int minWidth = 800, minHeight = 600;
   /**
    * Radius in pixels of the circular clip around the pointer, so the revealed area is 90 pixels
    * across.
    */
   private float radius = 45.0F;
   private final ChatArea view;
   private long deadline;
   private long startTime;
   /**
    * Static, so they outlive the round: the next round's position is redrawn away from these, and
    * -1 means no earlier round.
    */
   private static double prevX = -1;
   private static double prevY = -1;
   /**
    * Static index of the last dual-mode image set, used to make an immediate repeat less likely.
    */
   private static int lastVariant = -1;
   private String title;
   private String variant;
   private int points;
   private boolean finished = false;
   /**
    * Image drawn at the pointer over everything else.
    */
   private Cell icon;
   private TargetRound.TargetPair primary;
   private TargetRound.TargetPair secondary;
   /**
    * True in intro mode or for one variant value; then only the primary exists, and secondary
    * stays null.
    */
   private boolean dual;
   /**
    * Set when the secondary was pressed, so drawFading shows it instead of the primary.
    */
   private boolean secondSelected;
   ArrayList targets = new ArrayList();
   /**
    * currentTime of the last miss report; a further miss counts only more than a second later.
    */
   long lastMissTime = 0;
   /**
    * Pointer position from the latest mouse event seen by accept, used for the clip, the icon and
    * every hit test.
    */
   private int mouseX;
   private int mouseY;
   /**
    * Size used in the last drawScene; hitTest scales positions by these, so until the first draw
    * all hit boxes start at the top-left corner.
    */
   private int canvasWidth;
   private int canvasHeight;
   /**
    * True while a single-mode move rests on the pair; drawScene then draws the pair without the
    * circular clip.
    */
   private boolean hovered;
   /**
    * Intro mode draws a hint line and forces dual mode.
    */
   private boolean intro = false;


   public TargetRound( AppContext context, Hashtable params, ChatArea view ) {
      super(context, params, 6000);
      this.view = view;
      this.title = ( String ) params.get( StringTable.get( 3226 ) );
      // The time limit and points are unboxed, so a missing or non-Integer entry throws before the
      // round starts.
      int timeLimitSeconds = ( Integer ) params.get( StringTable.get( 1977 ) );
      this.variant = ( String ) params.get( StringTable.get( 1545 ) );
      this.points = ( Integer ) params.get( StringTable.get( 24019 ) );
      this.startTime = this.currentTime();
      // int seconds times long nanosPerSecond is computed as long: 30 gives 30,000,000,000.
      this.deadline = this.startTime + timeLimitSeconds * nanosPerSecond;
      Random rng = new Random();
      this.intro = this.variant.equals( StringTable.get( 26462 ) );
      this.dual = this.intro || this.variant.equals( StringTable.get( 26472 ) );
      // Single mode caps x at 0.75 rather than 0.85; there the secondary sits one ring width right
      // of the primary.
      boolean leftBias = !this.dual;
      double x = this.nextBiasedCoord( rng, leftBias );
      double y = this.nextCoord( rng );
      // The new position is redrawn away from the previous one only when an earlier round recorded
      // it.
      if ( prevX != -1.0D || prevY != -1.0D ) {
         double[] adjusted = this.separateFromLast( prevX, prevY, x, y, rng );
         x = adjusted[0];
         y = adjusted[1];
      }

      prevX = x;
      prevY = y;
      this.icon = this.loadImage( StringTable.get( 26412 ) );
      Cell bodyImg;
      Cell outlineImg;
      Cell iconImg;
      AudioClip sound;
      if ( this.dual ) {
         // One reroll lowers the chance of reusing lastVariant's index; the reroll itself may
         // still return it.
         int varIndex = rng.nextInt( 3 );
         if ( varIndex == lastVariant ) {
            varIndex = rng.nextInt( 3 );
         }

         lastVariant = varIndex;
         // Each path template has its placeholder replaced with the index 0 to 2 here, or with the
         // variant text in single mode.
         bodyImg = this.loadImage( StringTable.get(26477) .replace(StringTable.get(26362), "" + varIndex) );
         outlineImg = this.loadImage( StringTable.get(26521) .replace(StringTable.get(26362), "" + varIndex) );
         iconImg = this.loadImage( StringTable.get(26558) .replace(StringTable.get(26362), "" + varIndex) ).copy();
         sound = context.loadMusic( StringTable.get(26600) .replace(StringTable.get(26362), "" + varIndex) );
      } else {
         bodyImg = this.loadImage( StringTable.get(26646) .replace(StringTable.get(26362), this.variant) );
         outlineImg = this.loadImage( StringTable.get(26692) .replace(StringTable.get(26362), this.variant) );
         iconImg = this.loadImage( StringTable.get(26731) .replace(StringTable.get(26362), this.variant) ).copy();
         sound = context.loadMusic( StringTable.get(26775) .replace(StringTable.get(26362), this.variant) );
         // In single mode the second target reuses the same images and position with flipped set.
         // It is drawn one ring width to the right of the primary.
         this.secondary = new TargetRound.TargetPair( bodyImg, outlineImg, iconImg, sound, x, y, true );
      }

      // The primary always exists, and its flip is false, so it sits exactly at the drawn
      // position.
      this.primary = new TargetRound.TargetPair( bodyImg, outlineImg, iconImg, sound, x, y, false );
      // placeTargets runs after both pairs exist, because it nudges decoys away from their
      // positions.
      this.placeTargets( rng );
      // From now on, accept and dispatchEvent see mouse events until delayHide removes this round.
      this.view.getMouseRouter().addHandler( this );
      this.view.markDirty();
   }

   private final void placeTargets( Random rng ) {
      // Places 2 to 8 decoys, each from one of two image sets. From the second decoy on, a
      // candidate within 0.3 of the primary in both axes, or of a point 0.1 right of and below the
      // secondary, is shifted. It is then checked twice against every earlier decoy, since one
      // shift can land it near a decoy already passed. Every decoy, the first included, then gets
      // a closer 0.2 check against the pair.
      int count = rng.nextInt( 7 ) + 2;

      for( int i = 0; i < count; ++i ) {
         int imageIndex = rng.nextInt( 2 );
         Cell image = this.loadImage(StringTable.get(26323).replace(StringTable.get(26362), "" + imageIndex));
         Cell overlay = this.loadImage(StringTable.get(26366).replace(StringTable.get(26362), "" + imageIndex));
         boolean leftBias = !this.dual;
         double x = this.nextBiasedCoord(rng,leftBias);
         double y = this.nextCoord(rng);
         // nudge the new target away from the pair and the targets placed before it
         if(i>0) {
            if (Math.abs(this.primary.x - x) < 0.3D && Math.abs(this.primary.y - y) < 0.3D) {
               if (Math.abs(this.primary.x - x) < 0.3D) {
                  // Primary at 0.5, 0.5 and candidate at 0.6, 0.4 are within 0.3 both ways, so x
                  // moves to 0.2 and y to 0.5.
                  x += x < 0.5D?0.4D:-0.4D;
                  y += y < 0.8D?0.1D:-0.1D;
               } else {
                  x += x < 0.8D?0.1D:-0.1D;
                  y += y < 0.5D?0.4D:-0.4D;
               }
            }

            if (!this.dual && Math.abs(this.secondary.x + 0.1D - x) < 0.3D && Math.abs(this.secondary.y + 0.1D - y) < 0.3D) {
               x += x < 0.5D?0.4D:-0.4D;
               y += y < 0.5D?0.4D:-0.4D;
            }

            for( int pass = 0; pass < 2; ++pass ) {
               for( int earlier = i - 1; earlier >= 0; --earlier ) {
                  // An earlier decoy within 0.2 in x and 0.3 in y moves x 0.3 right if it is below
                  // 0.6, else left, and y 0.1 down if it is below 0.8, else up.
                  if ( Math.abs( ( (TargetRound.Hotspot) this.targets.get( earlier ) ).x - x ) < 0.2D && Math.abs( ( (TargetRound.Hotspot) this.targets.get( earlier ) ).y - y ) < 0.3D ) {
                     if ( Math.abs( ( (TargetRound.Hotspot) this.targets.get( earlier ) ).x - x ) < 0.2D ) {
                        x += x < 0.6D?0.3D:-0.3D;
                        y += y < 0.8D?0.1D:-0.1D;
                     } else {
                        x += x < 0.7D?0.2D:-0.2D;
                        y += y < 0.7D?0.2D:-0.2D;
                     }
                  }
               }
            }
         }

         if ( Math.abs( this.primary.x - x ) < 0.2D && Math.abs( this.primary.y - y ) < 0.2D ) {
            if ( Math.abs( this.primary.x - x ) < 0.2D ) {
               x += x < 0.7D?0.2D:-0.2D;
               y += y < 0.8D?0.1D:-0.1D;
            } else {
               x += x < 0.8D?0.1D:-0.1D;
               y += y < 0.7D?0.2D:-0.2D;
            }
         }

         if ( !this.dual && Math.abs( this.secondary.x + 0.1D - x ) < 0.2D && Math.abs( this.secondary.y + 0.1D - y ) < 0.2D ) {
            x += x < 0.7D?0.2D:-0.2D;
            y += y < 0.7D?0.2D:-0.2D;
         }

         this.targets.add( new TargetRound.Hotspot( image, overlay, x, y ) );
      }

   }

   /**
    * Redraws the position until it lies outside a 0.3 box around the previous round's. The
    * number of retries is random.
    */
   private final double[] separateFromLast( double prevX, double prevY, double x, double y, Random rng ) {
      if ( prevX != -1.0D && prevY != -1.0D ) {
         while ( Math.abs( prevX - x ) < 0.3D && Math.abs( prevY - y ) < 0.3D ) {
            boolean leftBias = !this.dual;
            x = this.nextBiasedCoord( rng, leftBias );
            y = this.nextCoord( rng );
         }
      }

      return new double[]{x, y};
   }

   /**
    * Rejection sampling: draws repeat until the value is at most 0.75 with leftBias, or 0.85
    * without, so the result is uniform below that cap.
    */
   private final double nextBiasedCoord( Random rng, boolean leftBias ) {
      double val;
      for( val = rng.nextDouble(); val > (leftBias ? 0.75D : 0.85D); val = rng.nextDouble()) {
         ;
      }

      return val;
   }

   /**
    * The same loop with a fixed cap of 0.85, so no box starts in the bottom 15 percent of the
    * height.
    */
   private final double nextCoord( Random rng ) {
      double val;
      while ( ( val = rng.nextDouble() ) > 0.85D ) {
         ;
      }

      return val;
   }

   /**
    * Draws the live scene or, once finished, the fading result, and returns whether the deadline
    * has passed; an unfinished round that has expired also marks the view dirty.
    */
   @Override
   protected boolean paintFrame( Graphics g, int x, int y, int width, int height, ImageObserver observer ) {
      if ( width < minWidth ) {
         width = minWidth;
      }

      if ( height < minHeight ) {
         height = minHeight;
      }

      if ( finished ) {
         this.drawFading( g, width, height, observer );
      } else {
         this.drawScene( g, width, height, observer );
      }

      boolean expired = this.currentTime() > this.deadline;
      if ( !this.finished && expired ) {
         this.view.markDirty();
      }

      return expired;
   }

   private final void drawScene( Graphics g, int width, int height, ImageObserver observer ) {
      // Stores the clamped size for the hit tests made between frames.
      this.canvasWidth = width;
      this.canvasHeight = height;
      if ( this.intro ) {
         this.drawHint( g );
      }

      Shape savedClip = g.getClip();
      // Clips to a 90-pixel circle centred on the pointer, so decoys show only near it.
      g.setClip( new Ellipse2D.Float( this.mouseX - this.radius, this.mouseY - this.radius, this.radius * 2.0F, this.radius * 2.0F ) );
      for ( TargetRound.Hotspot t : (ArrayList<TargetRound.Hotspot>) this.targets ) {
         t.draw( g, width, height, observer );
      }

      // While hovered, the clip is lifted for the pair, so it is drawn in full; otherwise the
      // pair, too, shows only inside the circle.
      if ( this.hovered ) {
         g.setClip( savedClip );
      }

      // drawPartial leaves out the pair's label image, which appears only in the fading view.
      this.primary.drawPartial( g, observer, width, height );
      if ( !this.dual ) {
         this.secondary.drawPartial( g, observer, width, height );
      }

      // The clip is restored before the icon, so the icon is never clipped.
      g.setClip( savedClip );
      this.trackImage( this.icon.getDisplayImage() );
      // The icon is offset by half the primary body's size, less 5: with the pointer at x 400 and
      // a 60-wide body, it is drawn from x 375.
      this.icon.draw( g, this.mouseX - this.primary.body.getWidth( observer ) / 2 + 5, this.mouseY - this.primary.body.getHeight( observer ) / 2 + 5, observer );
      // Each draw past the deadline posts a failed result with the round's points.
      if ( this.currentTime() > this.deadline ) {
         this.reportResult( this.title, false, this.points );
      }

   }

   private final void drawHint( Graphics g ) {
      this.view.controller.drawText( g, 1.0F, 0, 0, 25, StringTable.get( 26284 ), Color.WHITE, (byte)2 );
   }

   private final boolean anyTargetHit( ImageObserver observer ) {
      for ( TargetRound.Hotspot t : (ArrayList<TargetRound.Hotspot>) this.targets ) {
         if ( t.hitTest( observer ) ) {
            return true;
         }
      }

      return false;
   }

   private final void drawFading( Graphics g, int width, int height, ImageObserver observer ) {
      // The current alpha is saved here and restored at the end, so the fade does not carry into
      // later painting.
      float alpha = AppletClient.getGraphicsAlpha( g );
      // During the last second before the deadline, alpha falls as progress rises over 1000
      // ms (nanosPerSecond / 1,000,000).
      if ( this.currentTime() > this.deadline - nanosPerSecond ) {
         AppletClient.setGraphicsAlpha( g, 1.0F - this.progress( this.deadline - nanosPerSecond, (int)( nanosPerSecond / 1000000L ) ) );
      }

      if ( this.secondSelected ) {
         this.secondary.drawAll( g, observer, width, height );
      } else {
         this.primary.drawAll( g, observer, width, height );
      }

      AppletClient.setGraphicsAlpha( g, alpha );
   }

   /**
    * Posts success before setting finished, which then makes accept and dispatchEvent ignore input
    * and paintFrame draw the fading view. The primary's sound plays even when the secondary was
    * pressed; in single mode both hold the same clip. The new deadline is four seconds on, and the
    * fade takes the last one, so the result shows at full alpha for three.
    */
   private final void completeRound() {
      this.reportResult( this.title, true, this.points );
      this.finished = true;
      this.primary.sound.play();
      this.deadline = this.currentTime() + 4L * nanosPerSecond;
      this.view.markDirty();
   }

   /**
    * Tests the pointer against the image's rectangle at the fractional position scaled by the last
    * drawn size; flipX shifts it one image width right. With canvasWidth 800, x 0.5 and a 60-wide
    * image, the box starts at 400, or 460 when flipped. Rectangle.contains includes the left and
    * top edges but not the right and bottom ones.
    */
   private final boolean hitTest( ImageObserver observer, Cell image, double x, double y, boolean flipX ) {
      return flipX ?
         new Rectangle( (int)( this.canvasWidth * x ) + image.getWidth( observer ), (int)( this.canvasHeight * y ), image.getWidth( observer ), image.getHeight( observer ) ).contains( this.mouseX, this.mouseY ) :
         new Rectangle( (int)( this.canvasWidth * x ), (int)( this.canvasHeight * y ), image.getWidth( observer ), image.getHeight( observer ) ).contains( this.mouseX, this.mouseY );
   }

   /**
    * Posts an event with the title, the hit flag and the points; completeRound sends true, and
    * drawScene sends false after the deadline.
    */
   public void reportResult( String title, boolean hit, int points) {
      Message event = super.context.newEvent().create( StringTable.get( 24036 ) );
      event.put(StringTable.get(3226), title);
      event.setBoolean( StringTable.get( 26278 ), hit);
      event.setInt( StringTable.get( 24028 ), points);
      super.context.postEvent(event );
   }

   /**
    * Like reportResult, but under its own event name and without a hit flag; dispatchEvent limits
    * it to one per second.
    */
   private final void reportMiss(String title, int points) {
      Message event = super.context.newEvent().create( StringTable.get( 26258 ) );
      event.put(StringTable.get(3226), title );
      event.setInt( StringTable.get( 24028 ), points);
      super.context.postEvent(event );
   }

   @Override
   protected void paintOverlay( Graphics g, int width, int height, ImageObserver observer ) {
   }

   public int getPreferredWidth() {
      return 0;
   }

   public int getPreferredHeight() {
      return 0;
   }

   public boolean blocksInput() {
      return true;
   }

   /**
    * Stops mouse routing to this round and pulls the deadline to now, so a later paintFrame
    * reports expiry, and an unfinished round then posts a failed result from drawScene.
    */
   public void delayHide() {
      if ( this.view.getMouseRouter() != null ) {
         this.view.getMouseRouter().removeHandler( this );
      }

      this.deadline = this.currentTime();
   }

   public String getTitle() {
      return StringTable.get( 26245 );
   }

   /**
    * Returns true to claim a mouse event when the pointer is over the pair or a decoy, after first
    * storing the pointer position from any mouse event, so the hit tests here use the current
    * position. A finished round claims nothing.
    */
   public boolean accept( AWTEvent event ) {
      if ( this.finished ) {
         return false;
      } else {
         // Apart from single-mode moves, events are claimed over the primary, over the secondary
         // in single mode only, or over any decoy, and hovered is left unchanged.
         if ( event instanceof MouseEvent ) {
            MouseEvent me = (MouseEvent) event;
            this.mouseX = me.getX();
            this.mouseY = me.getY();
            // Only single-mode moves update hovered.
            if (!dual && me.getID() == MouseEvent.MOUSE_MOVED ) {
               // Over the pair, hovered is set. Over a decoy alone, the move is claimed and
               // hovered keeps its old value. Anywhere else, hovered is cleared.
               if(this.primary.hitTest(null) || this.secondary.hitTest(null)) {
                  this.hovered = true;
                  return true;
               }

               if(this.anyTargetHit(null)) {
                  return true;
               }

               this.hovered = false;
            } else if (this.primary.hitTest(null) || !this.dual && this.secondary.hitTest(null) || this.anyTargetHit(null)) {
               return true;
            }
         }

         return false;
      }
   }

   public void dispatchEvent( AWTEvent event ) {
      if ( !this.finished ) {
         if ( event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent)event;
            // Uses the pointer position stored by accept; the hand cursor is set whenever the
            // pointer is over the pair or a decoy.
            boolean primaryHit = this.primary.hitTest(null);
            boolean secondaryHit = !this.dual && this.secondary.hitTest(null);
            boolean targetHit = this.anyTargetHit(null);
            if(primaryHit || secondaryHit || targetHit) {
               this.view.controller.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            // The first of a click's clicked, pressed and released events to hit the pair ends the
            // round, and finished then blocks the rest.
            if((me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_PRESSED || me.getID() == MouseEvent.MOUSE_RELEASED) && me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() > 0) {
               // The secondary is checked before the primary, and either takes priority over a
               // decoy, so a press on the pair never counts as a miss.
               if(secondaryHit) {
                  this.secondSelected = true;
                  this.completeRound();
               } else if(primaryHit) {
                  this.completeRound();
               } else if(this.currentTime() > this.lastMissTime + nanosPerSecond && targetHit) {
                  this.reportMiss(this.title, this.points);
                  this.lastMissTime = this.currentTime();
               }
            }
         }
      }
   }

   /**
    * One target image set at a fractional position; with flip, it is drawn and hit-tested one ring
    * width to the right, and the ring's size sets the hit box.
    */
   private class TargetPair {
      private final Cell body;
      private final Cell ring;
      private final Cell label;
      private final AudioClip sound;
      private final double x;
      private final double y;
      private final boolean flip;

      public TargetPair(Cell body, Cell ring, Cell label, AudioClip sound, double x, double y, boolean flipped) {
         this.body = body;
         this.ring = ring;
         this.label = label;
         this.sound = sound;
         this.x = x;
         this.y = y;
         this.flip = flipped;
      }

      /**
       * Draws ring, body and then label at the same corner; drawFading uses this for the chosen
       * target.
       */
      public void drawAll(Graphics g, ImageObserver observer, int width, int height) {
         int left = this.flip?(int)(width*this.x) + this.ring.getWidth(observer):(int)(width*this.x);
         TargetRound.this.trackImage(this.ring.getDisplayImage());
         this.ring.draw(g, left, (int)(height * this.y), observer);
         TargetRound.this.trackImage(this.body.getDisplayImage());
         this.body.draw(g, left, (int)(height * this.y), observer);
         TargetRound.this.trackImage(this.label.getDisplayImage());
         this.label.draw(g, left, (int)(height * this.y), observer);
      }
      /**
       * Same as drawAll without the label; drawScene uses this while the round is live.
       */
      private final void drawPartial(Graphics g, ImageObserver observer, int width, int height) {
         int left = this.flip?(int)(width*this.x) + this.ring.getWidth(observer):(int)(width*this.x);
         TargetRound.this.trackImage(this.ring.getDisplayImage());
         this.ring.draw(g, left, (int)(height * this.y), observer);
         TargetRound.this.trackImage(this.body.getDisplayImage());
         this.body.draw(g, left, (int)(height * this.y), observer);
      }

      public boolean hitTest(ImageObserver observer) {
         return TargetRound.this.hitTest(observer, this.ring, this.x, this.y, this.flip);
      }
   }

   /**
    * A decoy: image and overlay are drawn at one fractional corner, and hit tests use the
    * overlay's size, never flipped.
    */
   private class Hotspot {
      private final Cell image;
      private final Cell overlay;
      private final double x;
      private final double y;

      public Hotspot( Cell image, Cell overlay, double x, double y ) {
         this.image = image;
         this.overlay = overlay;
         this.x = x;
         this.y = y;
      }

      private final void draw(Graphics g, int width, int height, ImageObserver observer) {
         TargetRound.this.trackImage( this.image.getDisplayImage() );
         this.image.draw( g, (int)( width * this.x ), (int)( height * this.y ), observer );
         TargetRound.this.trackImage( this.overlay.getDisplayImage() );
         this.overlay.draw( g, (int)( width * this.x ), (int)( height * this.y ), observer );
      }

      public boolean hitTest( ImageObserver observer ) {
         return TargetRound.this.hitTest( observer, this.overlay, this.x, this.y, false );
      }
   }
}
