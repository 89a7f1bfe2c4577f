package unnamed;

public interface ViewWindow extends Window2 {

	boolean tryOpen(String url, boolean relative, boolean local);

	/**
	 * The parameter order differs from tryOpen: local comes before relative here.
	 */
	boolean canOpen(String url, boolean local, boolean relative);

	void dispose();

	FontUtil getRootPanel();

	void addSelectionListener(EditableText editor);

	ColorBlender getDocument();

	void addMenuHandler(StringResolver resolver);

	void addKeyHandler(KeyHandler handler);

	AppContext getStyle();

	void openLocation(String url, boolean replace,
			boolean silent, boolean force);

	String getTitle();

	Child[] getChildren();

	Layout getLayout2();

	boolean isReady();
}
