/*
 * Stand-in for the JNLP client's part (Java Web Start's ServiceManager), which the browser's Java
 * plug-in would give the applet. It answers ServiceManager.lookup for the clipboard, file-open and
 * file-save services by their JNLP names, handing on to the JDK's system clipboard and file dialogs;
 * any other name is unavailable.
 */
package host;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;

public class JnlpServices implements ServiceManagerStub, ClipboardService, FileOpenService, FileSaveService {

    public static final String CLIPBOARD = "javax.jnlp.ClipboardService";
    public static final String FILE_OPEN = "javax.jnlp.FileOpenService";
    public static final String FILE_SAVE = "javax.jnlp.FileSaveService";

    private static boolean installed;

    /** Makes ServiceManager answer through this stand-in (once). */
    public static synchronized void install() {
        if (!installed) {
            ServiceManager.setServiceManagerStub(new JnlpServices());
            installed = true;
        }
    }

    public Object lookup(String name) throws UnavailableServiceException {
        if (CLIPBOARD.equals(name) || FILE_OPEN.equals(name) || FILE_SAVE.equals(name)) {
            return this;
        }
        throw new UnavailableServiceException(name);
    }

    public String[] getServiceNames() {
        return new String[] {CLIPBOARD, FILE_OPEN, FILE_SAVE};
    }

    private static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public Transferable getContents() {
        return clipboard().getContents(null);
    }

    public void setContents(Transferable contents) {
        clipboard().setContents(contents, null);
    }

    /** Asks for a file with the JDK's dialog; null when cancelled. */
    private static File choose(String title, String directory, String name, int mode) {
        FileDialog dialog = new FileDialog((Frame) null, title, mode);
        if (directory != null && directory.length() > 0) {
            dialog.setDirectory(directory);
        }
        if (name != null && name.length() > 0) {
            dialog.setFile(name);
        }
        dialog.setVisible(true);
        String chosen = dialog.getFile();
        dialog.dispose();
        return chosen == null ? null : new File(dialog.getDirectory(), chosen);
    }

    public FileContents openFileDialog(String pathHint, String[] extensions) throws IOException {
        File file = choose(null, pathHint, null, FileDialog.LOAD);
        return file == null ? null : new Contents(file);
    }

    public FileContents[] openMultiFileDialog(String pathHint, String[] extensions) throws IOException {
        FileContents one = openFileDialog(pathHint, extensions);
        return one == null ? null : new FileContents[] {one};
    }

    public FileContents saveFileDialog(String pathHint, String[] extensions, InputStream stream, String name) throws IOException {
        File file = choose(null, pathHint, name, FileDialog.SAVE);
        if (file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            stream.transferTo(out);
        }
        return new Contents(file);
    }

    public FileContents saveAsFileDialog(String pathHint, String[] extensions, FileContents contents) throws IOException {
        return saveFileDialog(pathHint, extensions, contents.getInputStream(), contents.getName());
    }

    /** A chosen file. */
    static class Contents implements FileContents {
        private final File file;

        Contents(File file) {
            this.file = file;
        }

        public String getName() {
            return file.getName();
        }

        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public OutputStream getOutputStream(boolean overwrite) throws IOException {
            return new FileOutputStream(file, !overwrite);
        }

        public long getLength() {
            return file.length();
        }

        public boolean canRead() {
            return file.canRead();
        }

        public boolean canWrite() {
            return file.canWrite();
        }

        public JNLPRandomAccessFile getRandomAccessFile(String mode) throws IOException {
            throw new IOException(file + ": no random access");
        }

        public long getMaxLength() {
            return Long.MAX_VALUE;
        }

        public long setMaxLength(long maxLength) {
            return Long.MAX_VALUE;
        }
    }
}
