/*
 * Holds layout numbers and four strings with defaults, and overwrites one of them when a Message
 * setting matches. applyIntSetting and applyStringSetting each use one group key and test a list
 * of names through NodeMatcher.matches with the given level and message. The first match sets its
 * field; if nothing matches, every field stays as it was.
 */
package unnamed;

import java.awt.Color;

public class SettingsBlock
{
    String text = StringTable.getChars("", 113);
    String caption = StringTable.get(2633);
    String hint = StringTable.get(2639);
    String tooltip = StringTable.get(2727);
    Color color;
    int width;
    int height;
    int spacing;
    int padding;
    int marginX;
    int marginY;
    int radius;

    public SettingsBlock()
    {
        // These defaults stay in effect until applyIntSetting replaces a value.
        color = Color.black;
        width = 270;
        height = 41;
        spacing = 51;
        padding = 4;
        marginX = 10;
        marginY = 10;
        radius = 25;
    }

	public void applyIntSetting(Message message, byte level, int value) {
		// The else-if chain sets at most one field per call, so if two names could match, the
		// earlier branch wins.
		if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2514)))
			width = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2525)))
			height = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2542)))
			spacing = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2558)))
			padding = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2577)))
			marginX = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2594)))
			marginY = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2492), StringTable.get(2614)))
			radius = value;
	}

	public void applyStringSetting(Message message, byte level, String value) {
		// The same first-match rule as applyIntSetting, with its own group key and four string
		// fields.
		if (NodeMatcher.matches(level, message, StringTable.get(2386), StringTable.get(2411)))
			text = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2386), StringTable.get(2429)))
			caption = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2386), StringTable.get(2446)))
			hint = value;
		else if (NodeMatcher.matches(level, message, StringTable.get(2386), StringTable.get(2469)))
			tooltip = value;
	}

}
