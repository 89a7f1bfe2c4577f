package unnamed;

/**
 * Each thread starts with ScopedState.State.INITIAL until it sets its own value.
 */
class ScopedState$1 extends ThreadLocal {
   @Override
   protected ScopedState.State initialValue() {
      return ScopedState.State.INITIAL;
   }
}
