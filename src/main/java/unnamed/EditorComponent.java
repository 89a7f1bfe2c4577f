package unnamed;

/**
 * A scene element that shows a chat view (ChatArea) at a fixed size.
 */
public class EditorComponent extends ComponentItem {

	public EditorComponent(int value, AppContext context, SceneView scene, String name, int width, int height, ChatArea editor) {
		super(value, scene, name, width, height, editor);
	}

	/** Wraps a new chat view made with ChatArea's (host, maxLines, bufferSize, scrollless, wrap, appletMode). */
	public EditorComponent(int value, AppContext context, SceneView scene, String name, int width, int height, boolean wrap, int maxLines, int bufferSize, boolean scrollless, boolean appletMode) {
		this(value, context, scene, name, width, height, new ChatArea((AppletClient) context, maxLines, bufferSize, scrollless, wrap, appletMode));
	}

	/** Follows the view's scroll bar. */
	public void addListener(java.awt.event.AdjustmentListener listener) {
		if (getEditor().scroller != null)
			getEditor().scroller.addListener(listener);
	}

	/** Lays the view out at its element size before it is first painted. */
	public void prepare() {
		getEditor().setSize(getWidth(), getHeight());
		getEditor().doLayout();
	}

	/** A fixed view keeps the size its element gives it. */
	public void setFixed(boolean fixed) {
		getEditor().setResizable(!fixed);
	}

	/** A busy view serves as a handle and is not an active view of its own. */
	public void setBusy(boolean busy) {
		getEditor().setActive(!busy);
	}

	public ChatArea getEditor() {
		return (ChatArea) getComponent();
	}
}
