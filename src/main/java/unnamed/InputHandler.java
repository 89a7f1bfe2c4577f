package unnamed;

import java.awt.Frame;

/**
 * A command's handler: gets the command's name, its argument (the rest of the line), the whole line
 * and the window, and answers whether it took the command.
 */
public interface InputHandler {
    boolean handleInput(String command, String args, String line, Frame frame);
}
