package unnamed;

public interface ViewWindow extends Window2 {

	boolean tryOpen(String url, boolean relative, boolean local);

	void dispose();

	ChatArea getRootPanel();

	void addInputField(TextInput editor);

	ChatPane getDocument();

	void addKeyHandler(TextFilter handler);

	AppContext getStyle();

	void insertInput(String url, boolean replace,
			boolean silent, boolean force);

	String getTitle();

	Child[] getChildren();

	boolean isLoading();
}
