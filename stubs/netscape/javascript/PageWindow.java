package netscape.javascript;

import java.util.Hashtable;

/**
 * Stand-in for the window of the page hosting the applet (the browser's, which can't be had here), as a
 * page without the image cache's script answers: a script evaluates to the member it names, or to
 * undefined (null); calling a function the page does not define throws, as the browser does.
 */
public class PageWindow extends JSObject {

    private final Hashtable<String, Object> members = new Hashtable<String, Object>();

    @Override
    public Object call(String methodName, Object[] args) throws JSException {
        throw new JSException(methodName + " is not a function");
    }

    @Override
    public Object eval(String s) throws JSException {
        return s == null ? null : members.get(s.trim());
    }

    @Override
    public Object getMember(String name) throws JSException {
        return members.get(name);
    }

    @Override
    public void setMember(String name, Object value) throws JSException {
        if (value == null) {
            members.remove(name);
        } else {
            members.put(name, value);
        }
    }
}
