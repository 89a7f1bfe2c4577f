/*
 * Holds an immutable color, level and label. parse reads the color from one Message child through
 * ChatArea.toColor, a byte from a second child, and the label as a string.
 */
package unnamed;

import java.awt.Color;

public class StyleSpec
{
    public final Color color;
    public final byte level;
    public final String label;

    public StyleSpec(Color color, byte level, String label)
    {
        this.color = color;
        this.level = level;
        this.label = label;
    }

    public static StyleSpec parse(Message message)
    {
        Color color = ChatArea.toColor(message.getChild((Object)StringTable.get(3731)));
        // The child returned by getChild is used directly to read the byte, with no check.
        byte level = message.getChild((Object)StringTable.get(3745)).getByte(StringTable.get(3762));
        String label = message.getString(StringTable.get(2068));
        return new StyleSpec(color, level, label);
    }
}
