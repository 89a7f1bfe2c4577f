package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stand-in for the applet's host (a browser's Java plug-in, which can't be had here).
 * Usage: AppletRunner [applet class] [width height] [folder] [name=value ...] [file.properties]
 * It shows the applet in a window, answers its parameters from the arguments, serves its code and
 * document base from the folder (default: the current one), and calls init and start; closing the
 * window calls stop and destroy. As the page's script would, each line of standard input calls the
 * applet's public method named by its first word, with its other words as string arguments (a method
 * whose parameters a String can be passed to, such as String or Object).
 */
public class AppletRunner implements AppletStub, AppletContext {

    private final Properties parameters = new Properties();
    private File base = new File(".");
    private Applet applet;

    public static void main(String[] args) throws Exception {
        AppletRunner runner = new AppletRunner();
        String className = "unnamed.Start";
        int[] size = {1008, 691};
        int sizes = 0;
        for (String arg : args) {
            if (arg.contains("=")) {
                runner.parameters.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (arg.endsWith(".properties")) {
                try (FileReader in = new FileReader(arg)) {
                    runner.parameters.load(in);
                }
            } else if (arg.matches("\\d+") && sizes < 2) {
                size[sizes++] = Integer.parseInt(arg);
            } else if (new File(arg).isDirectory()) {
                runner.base = new File(arg);
            } else {
                className = arg;
            }
        }
        Applet applet = runner.start(className, size[0], size[1]);
        runner.readCommands(applet, System.in);
    }

    /** Creates the applet in a window of the given size, then calls its init and start. */
    public Applet start(String className, int width, int height) throws Exception {
        applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        netscape.javascript.JSObject.setWindow(applet, new netscape.javascript.PageWindow());
        final Frame frame = new Frame(className);
        frame.add(applet);
        frame.setSize(width, height);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                stop();
                frame.dispose();
            }
        });
        JnlpServices.install();
        applet.init();
        frame.setVisible(true);
        applet.start();
        System.out.println("started " + className);
        return applet;
    }

    /** Calls stop and destroy, as closing the page does. */
    public void stop() {
        applet.stop();
        applet.destroy();
        System.out.println("stopped " + applet.getClass().getName());
    }

    /** Calls the applet's public method named by each line's first word with the other words as arguments. */
    public void readCommands(Object target, InputStream input) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Object[] arguments = new Object[words.length - 1];
            System.arraycopy(words, 1, arguments, 0, arguments.length);
            try {
                System.out.println(words[0] + " -> " + call(target, words[0], arguments));
            } catch (Exception e) {
                System.out.println(words[0] + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    static Object call(Object target, String name, Object[] arguments) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length
                    && java.util.Arrays.stream(method.getParameterTypes()).allMatch(type -> type.isAssignableFrom(String.class))) {
                return method.invoke(target, arguments);
            }
        }
        throw new NoSuchMethodException(name + " with " + arguments.length + " string arguments");
    }

    @Override
    public boolean isActive() {
        return applet != null;
    }

    @Override
    public URL getDocumentBase() {
        return getCodeBase();
    }

    @Override
    public URL getCodeBase() {
        try {
            return base.getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        return applet;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singleton(applet));
    }

    @Override
    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    @Override
    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("status " + status);
    }

    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
        return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyIterator();
    }
}
