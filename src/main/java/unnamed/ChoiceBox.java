package unnamed;

import java.awt.Choice;

/**
 * The room choice of a chat window's toolbar.
 */
public class ChoiceBox extends Choice {
}
