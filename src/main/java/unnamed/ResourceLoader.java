/*
 * Loads fonts, sounds, images and byte data from a local directory (prefix StringTable.get(4978))
 * and falls back to network URLs when a file is missing. Fonts are read once when the class loads;
 * sounds and music go through audioCache and are always returned wrapped in GuardedAudioClip.
 * fetchImage tries a pattern-based random host, a direct URL, then a local file, and finally a
 * built URL. handleCommand adds local text commands for debug drawing, font listing, dialogs, a
 * console pane and messages about the active dialog, returning false for commands it does not
 * know.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.regex.Matcher;

import sun.applet.AppletAudioClip;

public class ResourceLoader extends Start {
	private static final long serialVersionUID = 1L;

	static {
		// Each font has its own try: a failure is printed, and the other fonts are still registered.
		try {
			fontsByName.put(StringTable.get(4872), new FontCache(readFileBytes(StringTable.get(4881))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fontsByName.put(StringTable.get(4900), new FontCache(readFileBytes(StringTable.get(4916))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fontsByName.put(StringTable.get(4942), new FontCache(readFileBytes(StringTable.get(4955))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ResourceLoader() {
		super();
	}

	/**
	 * Reads the whole file under the local resource directory into an array sized to the file's
	 * length.
	 */
	private static byte[] readFileBytes(String filename) throws IOException {
		File file = new File(StringTable.get(4978) + filename);
		FileInputStream fi = new FileInputStream(file);
		byte[] retval = new byte[(int) file.length()];
		fi.read(retval);
		fi.close();
		return retval;
	}

	/**
	 * The normalized name is the cache key; a local file is tried first, then the code base and
	 * then a fixed URL prefix.
	 */
	@Override
	public AudioClip loadSound(String filename) {
		filename = normalizeName(filename);
		AudioClip result = (AudioClip) audioCache.get(filename);
		if (result == null) {
			File f = new File(StringTable.get(4978) + filename);
			if (f.exists()) {
				try {
					URL url = f.toURI().toURL();
					result = new AppletAudioClip(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					audioCache.put(filename, result);
				}
			}
		}

		// Names ending in StringTable.get(453) never get the network fallback.
		if (result == null && !filename.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(6829) + filename);

			try {
				// getAudioClip on the code base is tried first; a null there leads to a clip built
				// from StringTable.get(6885) plus the name.
				result = this.getAudioClip(this.getCodeBase(), filename);
				if (result == null) {
					System.out.println(StringTable.get(6851) + filename);
					result = new AppletAudioClip(new URL(StringTable.get(6885) + filename));
				}
			} catch (Exception e) {
				appendLog(StringTable.get(6910) + e);
			}

			if (result != null) {
				audioCache.put(filename, result);
			}
		}

		// Wrapped even when every attempt failed, so callers get a non-null object holding a
		// possibly null clip.
		return new GuardedAudioClip(this, result, filename);
	}

	/**
	 * Unlike loadSound, it neither normalizes the name nor reads audioCache before loading, so
	 * each call loads again; results are still stored in audioCache under the name as given.
	 */
	@Override
	public AudioClip loadMusic(String name) {
		AudioClip retval = null;
		if (retval == null) {
			File f = new File(StringTable.get(4978) + name);
			if (f.exists()) {
				try {
					URL url = f.toURI().toURL();
					retval = new AppletAudioClip(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (retval != null) {
					audioCache.put(name, retval);
				}
			}
		}

		if (retval == null && !name.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(6829) + name);

			try {
				retval = this.getAudioClip(this.getCodeBase(), name);
				if (retval == null) {
					System.out.println(StringTable.get(6851) + name);
					retval = new AppletAudioClip(new URL(StringTable.get(6885) + name));
				}
			} catch (Exception e) {
				appendLog(StringTable.get(6910) + e);
			}

			if (retval != null) {
				audioCache.put(name, retval);
			}
		}

		return new GuardedAudioClip(this, retval, name);
	}

	/**
	 * Returns null when every step fails or throws.
	 */
	@Override
	protected Cell fetchImage(String name, boolean isAnim) {
		Cell retval = null;
		URL url = null;

		try {
			RandomStringPicker picker = settings.urls;
			Matcher matcher = pathPattern.matcher(name);
			// Example: a captured group abcdef builds random host, picker path, abc, then abcdef
			// plus the suffix; the group needs at least three characters.
			if (matcher.matches() && picker.hasChoices()) {
				String framePortion = matcher.group(1);
				retval = this.loadImage(new URL(picker.pickRandom() + StringTable.get(683) + picker.path + StringTable.get(683) + framePortion.substring(0, 3) + StringTable.get(683) + framePortion + StringTable.get(6670)));
			} else if (name.startsWith(StringTable.get(5043))) {
				retval = this.loadImage(new URL(name));
			} else if (!isAnim) {
				// Strip any query string before looking for a local file.
				int qMark = name.indexOf('?');
				String fsName = qMark >= 0 ? name.substring(0, qMark) : name;
				File file = new File(StringTable.get(4978) + fsName);
				if (file.exists()) {
					retval = this.loadImage(file.toURI().toURL());
				} else {
					System.out.println(StringTable.get(6675) + file);
				}
			}

			// Reached after any earlier step returned without an image, including a missing local
			// file; animations get a name substitution and counters[0] in the path.
			if (retval == null) {
				int counter = counters[0];
				if (isAnim) {
					name = ChatArea.substitute(name, StringTable.get(6699), StringTable.get(6706));
				}

				url = new URL(StringTable.get(6710) + (isAnim ? StringTable.get(1195) + counter : "") + StringTable.get(683) + name);
				retval = this.loadImage(url);
				System.out.println(StringTable.get(6734) + name);
			}
		} catch (Exception e) {
			// url is set only in the last step, so it prints as null when an earlier step threw.
			System.out.println(StringTable.get(6758) + url);
			e.printStackTrace();
			appendLog(StringTable.get(6770) + url);
		}

		return retval;
	}

	/**
	 * Caching is turned off so each call fetches fresh bytes; the raw bytes are kept on the Cell
	 * alongside the decoded image.
	 */
	private final Cell loadImage(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setUseCaches(false);
		connection.connect();
		byte[] data = TextUtils.readBytes(connection.getInputStream());
		Cell retval = Cell.create(Toolkit.getDefaultToolkit().createImage(data), url.toString());
		retval.setData(data);
		return retval;
	}

	/**
	 * Prints the message and the log file name to standard output instead of writing to that file.
	 */
	@Override
	public void logMessage(String logFile, String message) {
		System.out.println(StringTable.get(6502) + message + StringTable.get(6510) + logFile);
	}

	/**
	 * Returns true when the command was handled here, false so the caller can try other handlers.
	 */
	@Override
	protected boolean handleCommand(AppletHost host, Dialog activeDialog, Frame frame, ChatArea activePanel, String command, boolean localControl, boolean adminControl, boolean hostControl, boolean contactControl) {
		if (command.startsWith(StringTable.get(5098))) {
		}

		if (command.startsWith(StringTable.get(5112))) {
			NinePatchBorder.globalDebug = !NinePatchBorder.globalDebug;
			return true;
		} else {
			HashSet fonts;
			String[] fontNames;
			int i;
			String name;
			Enumeration keys;
			// Lists fontsByName twice: first the names installed as system font families
			// (case-insensitive), then the rest.
			if (command.startsWith(StringTable.get(5125))) {
				fonts = new HashSet();
				fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

				for (i = 0; i < fontNames.length; ++i) {
					fonts.add(fontNames[i].toLowerCase());
				}

				keys = fontsByName.keys();
				activePanel.appendLine(StringTable.get(5132));

				while (keys.hasMoreElements()) {
					name = (String) keys.nextElement();
					if (fonts.contains(name.toLowerCase())) {
						activePanel.appendLine(StringTable.get(5166) + name + StringTable.get(5175) + name + StringTable.get(999));
					}
				}

				keys = fontsByName.keys();
				activePanel.appendLine(StringTable.get(5196));

				while (keys.hasMoreElements()) {
					name = (String) keys.nextElement();
					if (!fonts.contains(name.toLowerCase())) {
						activePanel.appendLine(StringTable.get(5166) + name + StringTable.get(5175) + name + StringTable.get(999));
					}
				}

				return true;
			} else if (command.startsWith(StringTable.get(5234))) {
				activePanel.attach(new PrefsDialog(host, new Hashtable()));
				return true;
			} else if (command.startsWith(StringTable.get(5244))) {
				activePanel.attach(new SearchDialog(host, new Hashtable()));
				return true;
			} else if (command.equalsIgnoreCase(StringTable.get(5256))) {
				return true;
			} else if (command.startsWith(StringTable.get(5267))) {
				// Requires the active dialog to be a BrowserFrame; the console is added to its
				// first pane under the same name stored for key StringTable.get(5280).
				BrowserFrame browserFrame = (BrowserFrame) activeDialog;
				ChatPane initialPane = browserFrame.panes[0];
				Hashtable options = new Hashtable();
				options.put(StringTable.get(5275), new Integer(4));
				options.put(StringTable.get(5280), StringTable.get(5289));
				options.put(StringTable.get(5294), StringTable.get(5301));
				options.put(StringTable.get(5307), new Integer(20));
				ConsolePanel console = new ConsolePanel(host, initialPane, options);
				initialPane.addPanel(StringTable.get(5289), console);
				return true;
			} else if (command.startsWith(StringTable.get(5316))) {
				// Each sub-command builds a message about the active dialog and hands it to the host.
				String member = command.substring(StringTable.get(5316).length());
				Message msg = null;
				// member is whatever follows the prefix; an unknown member sends nothing but the
				// command still counts as handled.
				if (StringTable.get(5324).equals(member)) {
					msg = this.schema.create(StringTable.get(2329));
					msg.put(StringTable.get(3226), activeDialog.getTitle());
					msg.put(StringTable.get(2344), StringTable.get(5328));
					msg.put(StringTable.get(2068), StringTable.get(5333));
				} else if (StringTable.get(5382).equals(member)) {
					msg = this.schema.create(StringTable.get(2349));
					msg.put(StringTable.get(3226), activeDialog.getTitle());
					msg.put(StringTable.get(2344), StringTable.get(5328));
				} else if (StringTable.get(5389).equals(member)) {
					msg = this.schema.create(StringTable.get(2368));
					msg.put(StringTable.get(3226), activeDialog.getTitle());
				}
				if (msg != null) {
					// The header length is 0 when msg.header is null.
					host.receiveMessage(msg.serialize(msg), msg.header == null ? 0 : msg.header.length);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Two parameter names get fixed answers here; all others go to the superclass.
	 */
	@Override
	public String getParameter(String parm) {
		return StringTable.get(5060).equals(parm) ? "" : (StringTable.get(5070).equals(parm) ? StringTable.get(5077) : super.getParameter(parm));
	}

	/**
	 * Only target-free browsing is done: the URL gets a prefix if needed and goes to the desktop
	 * browser; when browsing is not supported it returns quietly, and any exception is printed.
	 */
	@Override
	public void openDocumentIfAllowed(String url, String target, String features, Window dialogParent) {
		try {
			url = url.trim();
			// URLs without either prefix get StringTable.get(5043) put in front.
			if (!url.startsWith(StringTable.get(5043)) && !url.startsWith(StringTable.get(5051))) {
				url = StringTable.get(5043) + url;
			}

			Desktop dt = Desktop.getDesktop();
			if (!dt.isSupported(Desktop.Action.BROWSE)) {
				return;
			}

			dt.browse(new URI(url));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getCodeBaseString() {
		return "";
	}

	/**
	 * Only local files are served, through the superclass with their file URL; a missing file
	 * gives null, so callers must handle null.
	 */
	@Override
	public byte[] downloadBytes(String filename) throws MalformedURLException, IOException {
		File file = new File(StringTable.get(4978) + filename);
		if (file.exists()) {
			System.out.println(StringTable.get(4997) + file.getAbsolutePath());
			return super.downloadBytes(file.toURI().toURL().toString());
		} else {
			System.out.println(StringTable.get(5016) + file);
			return null;
		}
	}
}
