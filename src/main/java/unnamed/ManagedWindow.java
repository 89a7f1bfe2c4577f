package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A window showing an HTML report, with buttons that close it.
 */
public class ManagedWindow extends JFrame {

	private ManagedWindow(String title, String name, String html, int width, int height, String[] buttons, Object data) {
		super(title);
		setName(name);
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
		JPanel row = new JPanel(new FlowLayout());
		for (int i = 0; buttons != null && i < buttons.length; i++) {
			JButton button = new JButton(buttons[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			row.add(button);
		}
		getContentPane().add(row, BorderLayout.SOUTH);
		setSize(width, height);
	}

	/** The open windows of the given scope (their name). */
	public static java.util.List<ManagedWindow> findAll(String scope, AppContext context) {
		java.util.List<ManagedWindow> found = new java.util.ArrayList<ManagedWindow>();
		java.awt.Frame[] frames = java.awt.Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ManagedWindow && frames[i].isDisplayable() && scope != null && scope.equals(frames[i].getName()))
				found.add((ManagedWindow) frames[i]);
		}
		return found;
	}

	/** The component with the given name in the window, or null. */
	public java.awt.Component findComponent(String name) {
		java.util.LinkedList<java.awt.Component> left = new java.util.LinkedList<java.awt.Component>(java.util.Arrays.asList(getContentPane().getComponents()));
		while (!left.isEmpty()) {
			java.awt.Component c = left.removeFirst();
			if (name != null && name.equals(c.getName()))
				return c;
			if (c instanceof java.awt.Container)
				left.addAll(java.util.Arrays.asList(((java.awt.Container) c).getComponents()));
		}
		return null;
	}

	public static ManagedWindow open(String title, String name, String html, AppletHost host, int width, int height, String[] buttons, Object data) {
		ManagedWindow window = new ManagedWindow(title, name, html, width, height, buttons, data);
		window.setVisible(true);
		return window;
	}
}
