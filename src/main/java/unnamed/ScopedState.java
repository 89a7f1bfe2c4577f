package unnamed;

/**
 * A canvas whose state is kept per thread and that carries a LayerPane painted above it
 * (MainWindow.layoutFrame).
 */
public interface ScopedState {
	enum State { INITIAL }

	/**
	 * Each thread starts with ScopedState.State.INITIAL until it sets its own value.
	 */
	ThreadLocal STATE = new ThreadLocal() {
		@Override
		protected ScopedState.State initialValue() {
			return ScopedState.State.INITIAL;
		}
	};

	void attachPane(LayerPane pane);
}
