/*
 * Collects a title, subtitle and enabled flag from message nodes; each reader stores its value
 * only when NodeMatcher accepts the node's type and path.
 */
package unnamed;

public class SettingsEntry
{
	public String title = null;
	public String subtitle = null;
	public boolean enabled = false;
	
	public void readText(Message node, byte type, String text)
	{
		if (NodeMatcher.matches(type, node, StringTable.get(2386), StringTable.get(2785)))
		{
			this.title = text;
		}
		else if (NodeMatcher.matches(type, node, StringTable.get(2386), StringTable.get(2807)))
		{
			this.subtitle = text;
		}
	}
	
	public void readFlag(Message node, byte type, int value)
	{
		if (NodeMatcher.matches(type, node, StringTable.get(2766)))
		{
			// Only the value 1 enables; any other value disables.
			this.enabled = (value == 1);
		}
	}
}
