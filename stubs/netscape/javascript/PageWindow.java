package netscape.javascript;

/**
 * Stand-in for the window of the page hosting the applet (the browser's, which can't be had here), as a
 * page without the image cache's script answers: a script evaluates to undefined (null); calling a function the page does not
 * define throws, as the browser does.
 */
public class PageWindow extends JSObject {

    @Override
    public Object call(String methodName, Object[] args) throws JSException {
        throw new JSException(methodName + " is not a function");
    }

    @Override
    public Object eval(String s) throws JSException {
        return null;
    }
}
