package unnamed;

import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlCommandHandler implements InputHandler
{
	private final AppletClient context;
	
	public static void register(AppletClient context)
	{
		// Makes this handler answer the registered command name.
		context.registerCommand(StringTable.get(-30447), new UrlCommandHandler(context));
	}
	
	public UrlCommandHandler(final AppletClient context)
	{
		this.context = context;
	}

	public boolean handleInput(String command, String argument, String line, Frame browserWindow)
	{
		// argument must be non-null. Fewer than two parts means the command is not handled.
		String[] args = argument.split(StringTable.get(839));

		if (args.length > 1)
		{
			boolean full = false;
			// Short-circuit: `full` is set only when the first keyword fails to match, so the
			// first keyword always keeps the path segment.
			if (args[0].equalsIgnoreCase(StringTable.get(-30461)) || (full = args[0].equalsIgnoreCase(StringTable.get(-30456))))
			{
				String name = args[1];
				try
				{
					// Base URL, then the configured path unless `full`, then the requested name,
					// joined by the separator string.
					URL url = new URL(context.settings.urls.pickRandom() + (full ? "" : StringTable.get(683) + context.settings.urls.path) + StringTable.get(683) + name);
					
					context.getImageCache().putEntry(url, new JsImageCache.CacheEntry() {
						public void setInt(String key, int value)
						{
							System.out.println(StringTable.get(-30415) + key + StringTable.get(-30418) + value + StringTable.get(1084));
						}

						public void setBytes(String key, byte[] b)
						{
							System.out.println(StringTable.get(-30443) + key + StringTable.get(-30418) + b + StringTable.get(1084));
						}
					});
					
					// True once the entry is queued. A malformed URL or an unknown mode returns
					// false.
					return true;
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		return false;
	}
}
