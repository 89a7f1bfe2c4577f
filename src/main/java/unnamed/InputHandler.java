package unnamed;

import java.awt.Frame;

/**
 * Single-method callback taking three strings and a frame, returning a boolean.
 */
public interface InputHandler {
    boolean handleInput(String str1, String str2, String str3, Frame frame);
}
