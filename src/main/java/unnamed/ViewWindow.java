/*
 * Declares what a chat view window offers: opening commands, input fields, key filters, document
 * and style access, children, loading state and disposal.
 */
package unnamed;

public interface ViewWindow extends ChatWindow {

	boolean tryOpen(String command, boolean toHistory, boolean forced);

	void dispose();

	ChatArea getRootPanel();

	void addInputField(TextInput editor);

	ChatPane getDocument();

	void addKeyHandler(TextFilter handler);

	AppContext getStyle();

	void insertInput(String text, boolean saveCurrent,
			boolean replace, boolean focus);

	String getTitle();

	Child[] getChildren();

	boolean isLoading();
}
