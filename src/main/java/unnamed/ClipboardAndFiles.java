/*
 * Installs a global key dispatcher that turns copy, cut and paste shortcuts on the focused text
 * component into JNLP ClipboardService calls, and adds JNLP file open and save dialogs. install
 * must run first; it stores the logger and registers shortcutDispatcher with the current
 * KeyboardFocusManager. On a shortcut, the dispatcher finds the right AWT or Swing text component
 * and applies the action by rebuilding its text around the selection. Meta+W instead hides and
 * disposes the enclosing frame. The three JNLP services are looked up lazily into static fields
 * and reused after the first successful lookup.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class ClipboardAndFiles {

    /**
     * Set by install. A non-null value also marks the dispatcher as registered, and handleShortcut
     * logs errors only when it is set.
     */
    private static AppletClient logger = null;
    /**
     * Looked up on the first shortcut. If the lookup throws, it stays null and the next shortcut
     * tries again.
     */
    private static ClipboardService clipboardService = null;
    private static FileOpenService fileOpenService = null;
    private static FileSaveService fileSaveService = null;

    // Shortcut kinds: 1 = copy, 2 = paste, 3 = cut, 0 = none
    private final static KeyEventDispatcher shortcutDispatcher = new KeyEventDispatcher() {

        // Returns true only when a clipboard action was carried out, so the focus manager consumes
        // the key. False lets the key reach the component as usual, including for Meta+W.
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean  done = false;
            int shortcut;
            // shortcutKind runs only for a non-null event, and its result is kept in shortcut for
            // handleShortcut.
            if (event != null && (shortcut = shortcutKind(event)) > 0) {
                final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                final Component focus = focusManager.getFocusOwner();
                // When AppletClient.fullScreen is set and the focus owner is an AWT TextComponent,
                // that component is used. Any other case needs a Swing text component with a
                // non-null document.
                if (AppletClient.fullScreen && (focus instanceof TextComponent))
                    done = handleShortcut(shortcut, (TextComponent) focus);
                else if ((focus instanceof JTextComponent) &&
                        (((JTextComponent) focus).getDocument() != null)) {
                    JTextComponent textComponent = ((JTextComponent) focus);
                    // For a SceneView, the shortcut goes to the text component inside its scene
                    // element, reaching into a JScrollPane's view first.
                    if (textComponent instanceof SceneView) {
                        SceneElement element = ((SceneView) textComponent).getFocusedElement();
                        if ((element != null) && (element instanceof ComponentItem)) {
                            Component ui = ((ComponentItem) element).getComponent();
                            if (ui instanceof JScrollPane)
                                ui = ((JScrollPane) ui).getViewport().getView();
                            if ((ui instanceof JTextComponent) && (ui != null))
                                textComponent = (JTextComponent) ui;
                        }
                    }
                    done = handleShortcut(shortcut, textComponent);
                }
            } else if (event.getID() == KeyEvent.KEY_PRESSED
                    && event.getModifiers() == KeyEvent.META_MASK && event.getKeyCode() == KeyEvent.VK_W) {
                Component c = event.getComponent();
                // Climbs parents until a JFrame or the topmost ancestor. The Frame test below also
                // accepts a plain AWT Frame found at the top.
                while (!(c instanceof JFrame) && (c.getParent() != null))
                    c = c.getParent();
                if (c instanceof Frame) {
                    Frame f = (Frame) c;
                    f.setVisible(false);
                    f.dispose();
                }
            }
            return done;
        }

        // Any exception from the lookup or the action is logged, when a logger is set, and
        // reported as false, so the key event then passes on unchanged. A focus that is neither
        // text type also gives false.
        private final boolean handleShortcut(int shortcut, Component focus)
        {
            try {
                if (clipboardService == null)
                    clipboardService = (ClipboardService) ServiceManager.lookup(StringTable.get(-30200));

                if (focus instanceof JTextComponent)
                    return applyClipboardAction(shortcut, (JTextComponent) focus);
                else if (focus instanceof TextComponent)
                    return applyClipboardAction(shortcut, (TextComponent) focus);
            } catch (BadLocationException blx) {
                if (logger != null)
                    logger.logError(StringTable.get(-30172), blx, "");
            } catch (UnavailableServiceException usx) {
                if (logger != null)
                    logger.logError(StringTable.get(-30127), usx, "");
            } catch (UnsupportedFlavorException ufx) {
                if (logger != null)
                    logger.logError(StringTable.get(-30101), ufx, "");
            } catch (IOException iox) {
                if (logger != null)
                    logger.logError(StringTable.get(-30079), iox, "");
            }
            return false;
        }

        private final boolean applyClipboardAction(int shortcut, TextComponent field) throws BadLocationException,
                UnsupportedFlavorException, IOException
        {
            // Copy and cut need a selection (AWT gives empty text, not null, for none). Without one
            // the method returns false, and the key event goes on unchanged.
            if ((shortcut == 1) || (shortcut == 3)) {
                if (field.getSelectedText().length() > 0) {
                    Transferable selection = new StringSelection(field.getSelectedText());
                    clipboardService.setContents(selection);
                    if (shortcut == 3)
                        replaceSelection(field, "");
                    focusFrame(field);
                    return true;
                }
            } else {
                // Paste replaces the selection with the clipboard string, or inserts it at the
                // caret when start equals end. A missing clipboard, or one without text, gives
                // false.
                final Transferable clipboardContents = clipboardService.getContents();
                if ((clipboardContents != null) &&
                        (clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor))) {
                    replaceSelection(field, (String) clipboardContents.getTransferData(DataFlavor.stringFlavor));
                    focusFrame(field);
                    return true;
                }
            }
            return false;
        }

        // Same steps as the AWT variant, except the selection test. JTextComponent.getSelectedText
        // returns null rather than empty text when nothing is selected.
        private final boolean applyClipboardAction(int shortcut, JTextComponent field) throws BadLocationException,
                UnsupportedFlavorException, IOException
        {
            if ((shortcut == 1) || (shortcut == 3)) {
                if (field.getSelectedText() != null) {
                    Transferable selection = new StringSelection(field.getSelectedText());
                    clipboardService.setContents(selection);
                    if (shortcut == 3)
                        replaceSelection(field, "");
                    focusFrame(field);
                    return true;
                }
            } else {
                final Transferable clipboardContents = clipboardService.getContents();
                if ((clipboardContents != null) &&
                        (clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor))) {
                    replaceSelection(field, (String) clipboardContents.getTransferData(DataFlavor.stringFlavor));
                    focusFrame(field);
                    return true;
                }
            }
            return false;
        }

        // Maps the key to a shortcut kind. Ctrl or the platform menu key with C or Insert gives 1
        // (copy), with V gives 2 (paste), and with X gives 3 (cut). Shift+Insert gives 2 and
        // Shift+Delete gives 3. Modifiers must match exactly, so Ctrl+Shift+C gives 0, as does any
        // event other than KEY_PRESSED.
        private final int shortcutKind(final KeyEvent key)
        {
        if (key.getID() == KeyEvent.KEY_PRESSED) {
            if (key.getModifiers() == KeyEvent.CTRL_MASK ||
                key.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                if (key.getKeyCode() == KeyEvent.VK_C || key.getKeyCode() == KeyEvent.VK_INSERT) {
                    return 1;
                } else if (key.getKeyCode() == KeyEvent.VK_V) {
                    return 2;
                } else if (key.getKeyCode() == KeyEvent.VK_X) {
                    return 3;
                                }
            } else if (key.getModifiers() == KeyEvent.SHIFT_MASK) {
                                if (key.getKeyCode() == KeyEvent.VK_INSERT) {
                        return 2;
                                } else if (key.getKeyCode() == KeyEvent.VK_DELETE) {
                        return 3;
                    }
                }
        }
        return 0;
    }

        // Rebuilds the whole text as the part before the selection, then the new text, then the
        // part after it, and collapses the selection to a caret after the inserted text. For
        // example, "hello world" with 6..11 selected and "there" pasted becomes "hello there" with
        // the caret at 11. Cut passes "", leaving the caret at the old selection start.
        private final void replaceSelection(JTextComponent field,
                String text) throws BadLocationException
        {
            StringBuilder builder = new StringBuilder();
            final int start = field.getSelectionStart();
            final int end = field.getSelectionEnd();
            builder.append(field.getText(0, start));
            builder.append(text);
            // getText takes an offset and a length, so the length here is everything from end to
            // the close of the document.
            builder.append(field.getText(end, field.getText().length() - end));
            field.setText(builder.toString());
            field.setSelectionStart(start + text.length());
            field.setSelectionEnd(start + text.length());
        }

        // AWT counterpart, built the same way with String.substring, since TextComponent has no
        // ranged getText.
        private final void replaceSelection(TextComponent field,
                String text) throws BadLocationException
        {
            StringBuilder builder = new StringBuilder();
            final int start = field.getSelectionStart();
            final int end = field.getSelectionEnd();
            builder.append(field.getText().substring(0, start));
            builder.append(text);
            // (end + length) - end is simply the text length, so this takes everything after the
            // selection.
            builder.append(field.getText().substring(end, (end + field.getText().length()) - end));
            field.setText(builder.toString());
            field.setSelectionStart(start + text.length());
            field.setSelectionEnd(start + text.length());
        }
    };

    /**
     * synchronized together with the logger check means only the first call with a non-null logger
     * registers the dispatcher. If registration throws, a message is printed and logged, and
     * logger stays set, so no later call retries.
     */
    public static synchronized void install(AppletClient log)
    {
        if (logger == null) {
            try {
                logger = log;
                KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                focusManager.addKeyEventDispatcher(shortcutDispatcher);
            } catch (Throwable t) {
                System.out.println(StringTable.get(-30228));
                AppletClient.appendLog(StringTable.get(-30228));
            }
        }
    }

    /**
     * Raises the root Frame and returns focus to the component after a clipboard action, but only
     * when the frame is not already focus owner. A root that is not a Frame is left alone.
     */
    private static void focusFrame(Component c)
    {
        Component root = SwingUtilities.getRoot(c);
        if (root instanceof Frame) {
            Frame f = ((Frame) root);
            if (!f.isFocusOwner()) {
                f.setVisible(true);
                f.requestFocus();
                c.requestFocusInWindow();
            }
        }
    }

    /**
     * Lazy lookup. A failure is printed and reported as false, and the next call tries the lookup
     * again.
     */
    public static boolean hasFileSaveService()
    {
        if (fileSaveService == null)
            try {
                fileSaveService = (FileSaveService) ServiceManager.lookup(StringTable.get(-30255));
            } catch (UnavailableServiceException e) {
                e.printStackTrace();
            }
        return fileSaveService != null;
    }

    /**
     * Same lazy lookup and retry as hasFileSaveService, for the open service.
     */
    public static boolean hasFileOpenService()
    {
        if (fileOpenService == null)
            try {
                fileOpenService = (FileOpenService) ServiceManager.lookup(StringTable.get(-30282));
            } catch (UnavailableServiceException e) {
                e.printStackTrace();
            }
        return fileOpenService != null;
    }

    /**
     * Shows the save dialog with an empty path hint, the given extensions and suggested name,
     * writing from in. Returns true only when the dialog gives back contents. A missing service, a
     * cancel, or an IOException gives false.
     */
    public static boolean saveFile(String name, String[] extensions, InputStream in)
    {
        if (!hasFileSaveService())
            return false;
        try {
            FileContents contents = fileSaveService.saveFileDialog("", extensions, in, name);
            return contents != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the chosen file's stream. A missing service, a cancel, or an IOException gives null.
     */
    public static InputStream openFile(String pathHint, String[] extensions)
    {
        if (!hasFileOpenService())
            return null;
        try {
            FileContents contents = fileOpenService.openFileDialog(pathHint, extensions);
            // null when the dialog was cancelled
            return contents == null ? null : contents.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
