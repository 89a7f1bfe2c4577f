/*
 * Holds an indexed entry's label, rank and position and reports moves to listeners on the owner's
 * change support. update keeps the lowest rank it has been given, with -1 meaning none yet, and
 * logs when a higher, different rank arrives. When x or y differs, it fires a property change
 * named with the index, carrying the old and new points.
 */
package unnamed;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

public class ObservableState {
   public final int index;
   public volatile String label;
   public volatile int rank;
   public volatile int x;
   public volatile int depth;
   public volatile int y;
   public final ChatArea owner;

   public ObservableState( int index, String label, ChatArea owner ) {
      this.rank = -1;
      this.index = index;
      this.label = label;
      this.owner = owner;
   }

   public void update( int rank, int x, int depth, int y ) {
      if ( rank < this.rank || this.rank == -1 ) {
         this.rank = rank;
      } else if ( this.rank != rank ) {
         AppletClient.logDebug( StringTable.get( -26617 ) + this.index + StringTable.get( 9943 ) );
      }

      // depth is stored only inside this branch, so a change of depth alone is neither kept nor
      // reported.
      if ( this.x != x || this.y != y ) {
         Point oldPosition = new Point( this.x, this.y );
         this.x = x;
         this.y = y;
         this.depth = depth;
         Point newPosition = new Point( this.x, this.y );
         PropertyChangeSupport support = this.owner.changeSupport;
         if ( support != null ) {
            support.firePropertyChange( new PropertyChangeEvent( this, StringTable.get( 32156 ) + this.index, oldPosition, newPosition ) );
         }
      }

   }
}
