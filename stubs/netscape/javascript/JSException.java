package netscape.javascript;

/**
 * Stand-in for the browser plug-in's netscape.javascript.JSException: an error raised by the page's JavaScript.
 */
public class JSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSException() {
    }

    public JSException(String message) {
        super(message);
    }
}
