/*
 * Builds three texts (a title, a status list and a summary) that describe the entries of
 * manager.pages in the order of manager.recentKeys, and caches each one in a volatile field until
 * invalidate() clears all three. Each getter calls its private builder only when its cache is
 * null. getText picks one of three list layouts by mode. The grouped layout splits entries into
 * named and anonymous groups and uses namedMode or unnamedMode to decide how many rows use
 * appendPage, how many use appendPageCompact, and which notices appendOverflow adds. The title and
 * the summary both call countActivePages, which also raises the shared lastActiveTime that picks
 * their recent-or-idle fragment.
 */
package unnamed;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the title, status-list and summary texts for the pages in manager.recentKeys,
 * caching each text until invalidate() clears it.
 */
public class PageStatusText extends TooltipBase {

	/**
	 * Source of recentKeys, pages and logEnabled. The builders read it fresh on every build, so a
	 * cached text goes stale as soon as the manager changes, until invalidate() runs.
	 */
	private final TabManager manager;
	/**
	 * Layout mode for the named group in buildGroupedList. The setter keeps it in 0..2, and
	 * buildGroupedList writes 0 into it whenever that group has at most 3 entries, so the reset
	 * persists into later builds.
	 */
	private int namedMode = 0;
	private int unnamedMode = 0;
	/**
	 * Holds the largest page.lastTime that countActivePages has seen, starting at 0. It is only
	 * ever raised, so removing a recently active page does not lower it.
	 */
	private volatile long lastActiveTime;
	/**
	 * Chooses the getText layout: 0 simple, 1 detailed, 2 grouped. setMode stores any int here
	 * unchecked.
	 */
	private int mode;
	
	/**
	 * Null means not built yet. The fields are volatile so that a text built on one thread, or a
	 * reset by invalidate(), is seen by other threads.
	 */
	private volatile String cachedTitle = null;
	private volatile String cachedStatus = null;
	private volatile String cachedSummary = null;
	
	/**
	 * Stores the manager only. No text is built until the first getter call.
	 */
	public PageStatusText(TabManager manager) {
		this.manager = manager;
	}
	
	@Override
	public String getTitle() {
		String title = cachedTitle;
		// Lazy cache. Two threads may both build the text at once, and the last write wins.
		// Reading the field into a local first means a concurrent invalidate() between the check and
		// the return cannot make this return null.
		if (title == null) cachedTitle = title = buildTitle();
		return title;
	}
	
	@Override
	public String getText() {
		String status = cachedStatus;
		// A mode other than 0, 1 or 2 returns null and caches nothing, so every call re-runs this
		// check. setMode does not clear cachedStatus, so a new mode takes effect only after
		// invalidate().
		if (status == null) {
			if (mode == 0) cachedStatus = status = buildSimpleList();
			else if (mode == 1) cachedStatus =  status = buildDetailedList();
			else if (mode == 2) cachedStatus =  status = buildGroupedList();
		}
		return status;
	}
	
	@Override
	public String getSummary() {
		String summary = cachedSummary;
		if (summary == null) cachedSummary = summary = buildSummary();
		return summary;
	}

	@Override
	public void invalidate() {
		// Resets only the three caches. mode, namedMode, unnamedMode and lastActiveTime keep their
		// values, so the next build uses whatever was last set.
		cachedTitle = null;
		cachedStatus = null;
		cachedSummary = null;
	}

	/**
	 * Appends two leading fragments, a recent-or-idle fragment, the active count (or a fallback
	 * when it is zero) and a closing fragment.
	 */
	private final String buildSummary() {
		StringBuilder result = new StringBuilder();
		result.append(StringTable.get(84588));
		result.append(StringTable.get(84660));
		// This call has to come before the time check, because it may raise lastActiveTime and the
		// check must see that update.
		int count = countActivePages();
		// True if some counted page had a lastTime within the last 2000 ms, as recorded by
		// countActivePages.
		if (lastActiveTime > System.currentTimeMillis() - 2000) {
			result.append(StringTable.get(82614));
		} else {
			result.append(StringTable.get(82684));
		}
		result.append(StringTable.get(82721));
		// A count of 0 prints StringTable.get(-11047) instead of the digit.
		result.append((count > 0) ? count : StringTable.get(-11047));
		result.append(StringTable.get(84727));
		return result.toString();
	}
	
	
	/**
	 * Counts entries that exist, have page.dismissed false and have page.count > 0, capped at 99. For example, 150
	 * matching entries give 99. As a side effect, lastActiveTime is raised to the largest page.lastTime
	 * seen, and it is never lowered here.
	 */
	private final synchronized int countActivePages() {
		int count = 0;
		// Keys that have no entry in manager.pages are skipped. synchronized keeps two callers on
		// this instance from interleaving the read-max-write of lastActiveTime.
		for (String key : manager.recentKeys) {
			ListEntry page = manager.pages.get(key);
			if (page == null || page.dismissed || page.count <= 0) continue;
			count++;
			lastActiveTime = Math.max(lastActiveTime, page.lastTime);
		}
		count = count > 99 ? 99 : count;
		return count;
	}
	
	
	/**
	 * Same core as buildSummary (active count and recent-or-idle choice), wrapped in four leading
	 * and three trailing fragments instead.
	 */
	private final String buildTitle() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(StringTable.get(84375));
		buffer.append(StringTable.get(84387));
		buffer.append(StringTable.get(84419));
		buffer.append(StringTable.get(84496));
		int count = countActivePages();
		if (lastActiveTime > System.currentTimeMillis() - 2000) {
			buffer.append(StringTable.get(82614));
		} else {
			buffer.append(StringTable.get(82684));
		}
		buffer.append(StringTable.get(82721));
		buffer.append((count > 0) ? count : StringTable.get(-11047));
		buffer.append(StringTable.get(84512));
		buffer.append(StringTable.get(84532));
		buffer.append(StringTable.get(84546));
		return buffer.toString();
	}

	
	/**
	 * Appends one block per visible entry: label, count text, focus state, name truncated to fit,
	 * status, kind and cleaned description. After the loop come an empty-list notice and a
	 * hidden-entries trailer.
	 */
	private final String buildSimpleList() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(StringTable.get(84029));
		int count = 0;
		int hidden = 0;
		for (String key : manager.recentKeys) {
			ListEntry page = manager.pages.get(key);
			// An entry with a null page.name is skipped without counting, not even as hidden.
			if (page == null || page.name == null) continue;
			// Entries with page.dismissed set are left out of the list but counted, so a trailer can be added
			// after the loop.
			if (page.dismissed) {
				hidden++;
				continue;
			}
			count++;
			// Escaped once and reused for every place the full name appears. The truncated form
			// below is escaped separately.
			String safeName = TextUtils.escapeSpecial(page.name);
			buffer.append(StringTable.get(84096));
			buffer.append(page.label);
			// page.flag is tested for null before being unboxed. The mark is appended only when logging
			// is on, page.isAnonymous() is false and page.flag is explicitly false.
			if (manager.logEnabled && !page.isAnonymous() && page.flag != null && !page.flag) {
				buffer.append(StringTable.get(82869));
			}
			buffer.append(StringTable.get(84109));
			buffer.append(StringTable.get(80866));
			buffer.append(StringTable.get(84124)); 
			buffer.append(StringTable.get(84132));
			buffer.append(safeName); 
			buffer.append(StringTable.get(80912));
			// Only a positive count is printed. Zero or negative values use the single fallback
			// fragment.
			int numConn = page.count;
			if (numConn > 0) {
				buffer.append(StringTable.get(84157)); 
				buffer.append(numConn); 
				buffer.append(StringTable.get(81071));
			} else {
				buffer.append(StringTable.get(81096));
			}
			buffer.append(StringTable.get(81105));
			// A nonzero page.count together with page.focused takes the first branch. Otherwise the escaped name
			// goes into the second form.
			if (page.focused && numConn != 0) {
				buffer.append(StringTable.get(82271)); 
			} else {
				buffer.append(StringTable.get(82163)); 
				buffer.append(safeName); 
				buffer.append(StringTable.get(9943));
			}
			buffer.append(StringTable.get(81217));
			// The width budget for the truncated page.name starts at 149. It loses 15 when page.status is
			// present and loses the measured width of the page.kind label, using the same font, when page.kind
			// > 0. For example, with page.status set and a label 20 wide, the budget is 149 - 15 - 20 =
			// 114.
			int maxwidth = 149;
			// A fresh font is made for each entry. Every width measured in this block uses it, so
			// the budget and fitText agree on units.
			Font font = ChatArea.createFont(true, false, 12); 
			if (page.status != null) {
				maxwidth -= 15;
			}
			if (page.kind > 0) {
				maxwidth -= ChatArea.stringWidth(StringTable.get(1969) + page.kind + StringTable.get(861), font);  
			}
			buffer.append(StringTable.get(84283));
			// The name is fitted against the raw text with the marker from StringTable.get(3415),
			// and escaped only afterwards, so escape sequences never count toward the width or get
			// cut in half.
			buffer.append(TextUtils.escapeSpecial(ChatArea.fitText(page.name, maxwidth, font, 
					StringTable.get(3415))));
			buffer.append(StringTable.get(84307));
			buffer.append(safeName);
			buffer.append(StringTable.get(81269));
			buffer.append(safeName);
			buffer.append(StringTable.get(81274));
			if (page.status != null) {
				buffer.append(StringTable.get(81278));
				buffer.append(page.status);
				buffer.append(StringTable.get(81282));
			}
			if (page.kind > 0) {
				buffer.append(StringTable.get(81295));
				buffer.append(page.kind);
				buffer.append(StringTable.get(81301));
			}
			buffer.append(StringTable.get(81304));
			// A null or whitespace-only lastResult falls to the else branch and its single
			// fragment.
			String description = page.lastResult;
			if (description != null && !description.trim().equals("")) {
				// The replacements run in this order, and the StringTable.get(562) replacement comes
				// last.
				description = description.replace(
					StringTable.get(8196), "").replace(StringTable.get(-24752),  
					StringTable.get(26855)).replace(StringTable.get(8725),  
					StringTable.get(26855)).replace(StringTable.get(562), 
					StringTable.get(26855));
				// The regex replaceAll runs after markup stripping, and trim runs last, so
				// whitespace left at the ends by either step is removed.
				description = TextUtils.stripMarkupLimit(description, true, 1);
				description = description.replaceAll(StringTable.get(-20704), 
					StringTable.get(-11047)).trim();
				buffer.append(StringTable.get(84326));
				// contains matches StringTable.get(562) literally, while split treats it as a
				// regular expression. Limit 2 splits at the first match only, so any later
				// separators stay inside parts[1].
				if (description.contains(StringTable.get(562))) { 
					String [] parts = description.split(StringTable.get(562), 2);  
					buffer.append(StringTable.get(81328));
					buffer.append(parts[0]); 
					buffer.append(StringTable.get(81348));
					buffer.append(parts[1]); 
				} else {
					buffer.append(StringTable.get(81369));
					buffer.append(description);
				}
				buffer.append(StringTable.get(81389));
			} else {
				buffer.append(StringTable.get(81392));
			}
			buffer.append(StringTable.get(81400));
		}
		// This is also true when every entry was dismissed, in which case both the empty notice
		// and the hidden trailer are appended.
		if (count == 0) {
			buffer.append(StringTable.get(83835));
		}
		if (hidden > 0) {
			buffer.append(StringTable.get(84343));
			buffer.append(StringTable.get(84013));
		}
		return buffer.toString();
	}
	
	/**
	 * Uses the same outer loop as buildSimpleList, with a per-entry block matching appendPage
	 * except that the count row has no recent-or-idle fragment. The hidden trailer starts with a
	 * different fragment.
	 */
	private final String buildDetailedList() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(StringTable.get(83385));
		int count = 0;
		int hidden = 0;
		for (String key : manager.recentKeys) {
			ListEntry page = manager.pages.get(key);
			// Unlike buildSimpleList, a null page.name does not skip the entry here.
			if (page == null) continue;
			if (page.dismissed) {
				hidden++;
				continue;
			}
			count++;
			// All aliases in page.names are joined with StringTable.get(9707), and page.key is
			// formatted the same way as a one-element array. page.names is also iterated below.
			String name = TextUtils.joinItems(StringTable.get(9707), page.names);
			String address = TextUtils.joinObjects(StringTable.get(9707), new Object[]{page.key});
			String safeName = TextUtils.escapeSpecial(name);
			String safeAddress = TextUtils.escapeSpecial(address);
			buffer.append(StringTable.get(82028));
			buffer.append(StringTable.get(82126)); 
			buffer.append(safeName);
			buffer.append(StringTable.get(9943));
			buffer.append(StringTable.get(82855)); 
			buffer.append(page.label);
			if (manager.logEnabled && !page.isAnonymous() && page.flag != null && !page.flag) {
				buffer.append(StringTable.get(82869)); 
			}
			// Starting budget is 130 here, against 149 in the simple list, before the same status
			// and kind deductions.
			int maxwidth = 130;
			Font font = ChatArea.createFont(true, false, 12); 
			if (page.status != null) {
				maxwidth -= 15;
			}
			if (page.kind > 0) {
				maxwidth -= ChatArea.stringWidth(StringTable.get(1969) + page.kind + StringTable.get(861), font);  
			}
			buffer.append(StringTable.get(82920));
			int numConn = page.count;
			if (page.focused && numConn != 0) {
				buffer.append(StringTable.get(82271)); 
			} else {
				buffer.append(StringTable.get(82163)); 
				buffer.append(safeAddress); 
				buffer.append(StringTable.get(9943));
			}
			buffer.append(StringTable.get(82317));
			String description = page.lastResult;
			buffer.append(StringTable.get(82936));
			// When there is no description and page.isAnonymous() is true, aliases are joined with
			// StringTable.get(26855). They consume no width and are never cut short.
			boolean singleLine = (description == null && page.isAnonymous());
			boolean first = true;
			// Each alias is fitted to the remaining budget. An alias that fits whole costs its
			// width plus 2, and each separator costs its own width. Example: budget 130, alias 50
			// wide leaves 78, separator 4 wide leaves 74, next alias 80 wide is cut to 74 and the
			// loop stops, dropping any later aliases.
			for (String alias : page.names) {
				if (!first) {
					if (singleLine) {
						buffer.append(StringTable.get(26855)); 
					} else {
						buffer.append(StringTable.get(3412)); 
						maxwidth -= ChatArea.stringWidth(StringTable.get(3412), font); 
					}
				}
				first = false;
				buffer.append(StringTable.get(82374));
				String shownAlias = ChatArea.fitText(alias, maxwidth, font, 
						StringTable.get(3415)); 
				buffer.append(TextUtils.escapeSpecial(shownAlias));
				buffer.append(StringTable.get(82379));
				buffer.append(safeName);
				buffer.append(StringTable.get(81269));
				buffer.append(TextUtils.escapeSpecial(alias));
				buffer.append(StringTable.get(9943));
				// In single-line mode the budget is never reduced, so each alias is fitted against
				// the same starting budget and the loop does not stop at a cut alias.
				if (singleLine) continue;
				if (shownAlias.equals(alias)) {
					maxwidth -= ChatArea.stringWidth(shownAlias, font) + 2;
				} else {
					break;
				}
			}
			buffer.append(StringTable.get(1001));
			if (page.status != null) {
				buffer.append(StringTable.get(81278));
				buffer.append(page.status);
				buffer.append(StringTable.get(81282));
			}
			if (page.kind > 0) {
				buffer.append(StringTable.get(81295));
				buffer.append(page.kind);
				buffer.append(StringTable.get(81301));
			}
			buffer.append(StringTable.get(82996));
			buffer.append(StringTable.get(83025)); 
			// A positive count adds one extra fragment here, and the count row below is written
			// only when the count is positive.
			if (numConn > 0) {
				buffer.append(StringTable.get(82544)); 
			}
			buffer.append(StringTable.get(83050));
			if (numConn > 0) {
				buffer.append(StringTable.get(83773)); 
				buffer.append(numConn); 
				buffer.append(StringTable.get(82734));
			}
			buffer.append(StringTable.get(4456));
			// Unlike the simple list, an empty description appends nothing, with no placeholder
			// fragment.
			if (description != null && !description.trim().equals("")) {
				description = description.replace(
					StringTable.get(8196), "").replace(StringTable.get(-24752),  
					StringTable.get(26855)).replace(StringTable.get(8725),  
					StringTable.get(26855)).replace(StringTable.get(562), 
					StringTable.get(26855));
				description = TextUtils.stripMarkupLimit(description, true, 1);
				description = description.replaceAll(StringTable.get(-20704), 
					StringTable.get(-11047)).trim();
				buffer.append(StringTable.get(82746));
				if (description.contains(StringTable.get(562))) { 
					String [] parts = description.split(StringTable.get(562), 2);  
					buffer.append(StringTable.get(81328)); 
					buffer.append(parts[0]); 
					buffer.append(StringTable.get(83114));
					buffer.append(parts[1]); 
				} else {
					buffer.append(StringTable.get(83135));
					buffer.append(description);
				}
				buffer.append(StringTable.get(81389));
			}
			buffer.append(StringTable.get(83155)); 
			buffer.append(StringTable.get(82812)); 
		}
		if (count == 0) {
			buffer.append(StringTable.get(83835));
		}
		if (hidden > 0) {
			buffer.append(StringTable.get(83984));
			buffer.append(StringTable.get(84013));
		}
		return buffer.toString();
	}
	
	/**
	 * Splits entries by !page.isAnonymous(), and each group is rendered separately. page.dismissed is not checked here, so
	 * every non-null entry is listed.
	 */
	private final String buildGroupedList() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(StringTable.get(83385));
		List<ListEntry> named = new ArrayList<ListEntry>();
		List<ListEntry> unnamed = new ArrayList<ListEntry>();
		for (String key : manager.recentKeys) {
			ListEntry page = manager.pages.get(key);
			if (page == null) continue;
			if (!page.isAnonymous()) {
				named.add(page);
			} else {
				unnamed.add(page);
			}
		}
		// Shown only when there are no non-null entries at all.
		if (named.isEmpty() && unnamed.isEmpty()) {
			buffer.append(StringTable.get(83457));
		}
		int index, total;
		// The named group gets no count header, unlike the anonymous group below.
		if (!named.isEmpty()) {
			total = named.size();
			if (total <= 3) namedMode = 0;
			index = 0;
			// index is incremented inside the test, so entries 1 to 3 use appendPage and later
			// ones appendPageCompact. Mode 0 stops after the third. Mode 1 adds the overflow
			// header after the third and stops after the twentieth. Mode 2 lists all. Example:
			// mode 1 with 25 entries gives 3 full rows, a header and 17 compact rows.
			for (ListEntry page : named) {
				if (index++ < 3) {
					appendPage(buffer, page);
				} else {
					appendPageCompact(buffer, page);
				}
				if ((namedMode == 0 && index == 3) ||
						(namedMode == 1 && index == 20)) {
					break;
				}
				// Reached only in modes 1 and 2, since mode 0 breaks at index 3 first.
				// appendOverflow emits nothing unless total exceeds 3.
				if (index == 3) {
					appendOverflow(buffer, namedMode, 
						StringTable.get(83617), total, true); 
				}
			}
			// Mode 0 always asks for the closing notice. Modes 1 and 2 ask only above 7 entries,
			// so mode 2 with 5 entries ends with no notice.
			if (namedMode == 0 || total > 7) {
				appendOverflow(buffer, namedMode, 
					StringTable.get(83617), total, false); 
			}
		}
		if (!unnamed.isEmpty()) {
			total = unnamed.size();
			// Same persistent reset as for namedMode: a group of 3 or fewer puts unnamedMode back
			// to 0.
			if (total <= 3) unnamedMode = 0;
			// Header carrying the group's total, even though mode 0 or 1 may show fewer rows.
			buffer.append(StringTable.get(83634) + total + StringTable.get(83724));
			index = 0;
			for (ListEntry page : unnamed) {
				if (index++ < 3) {
					appendPage(buffer, page);
				} else {
					appendPageCompact(buffer, page);
				}
				if ((unnamedMode == 0 && index == 3) ||
						(unnamedMode == 1 && index == 20)) {
					break;
				}
				if (index == 3) {
					appendOverflow(buffer, unnamedMode, 
						StringTable.get(83754), total, true);
				}
			}
			if (unnamedMode == 0 || total > 7) {
				appendOverflow(buffer, unnamedMode, 
					StringTable.get(83754), total, false);
			}
		}
		return buffer.toString();
	}
	
	
	/**
	 * Emits nothing for totals of 3 or less. Above 20, mode 0 and the other modes each get their
	 * own fragment, and modes 0 and 1 also get the count line. From 4 to 20, mode 0 gets the count
	 * line and the other modes the alternate fragment. A closing fragment follows, plus one more
	 * when header is true.
	 */
	private final void appendOverflow(StringBuilder buffer, int mode, 
			String type, int total, boolean header) {
		if (total > 3) {
			buffer.append(StringTable.get(83227)); 
			if (total > 20) {
				if (mode == 0) {
					buffer.append(StringTable.get(83244) + type + StringTable.get(83267));
				} else {
					buffer.append(StringTable.get(83273) + type + StringTable.get(83290)); 
				}
				if (mode < 2) {
					buffer.append(StringTable.get(83296));
					buffer.append(StringTable.get(83304) + total + StringTable.get(83319) + type + StringTable.get(83322)); 
				}
			} else if (total > 3) {
				if (mode == 0) {
					buffer.append(StringTable.get(83304) + total + StringTable.get(83319) + type + StringTable.get(83322)); 
				} else {
					buffer.append(StringTable.get(83273) + type + StringTable.get(83290)); 
				}
			}
			buffer.append(StringTable.get(83328));
			if (header) {
				buffer.append(StringTable.get(83337)); 
			}
		}
	}
	
	/**
	 * Writes the full block for one entry, the same as buildDetailedList's body, except that the
	 * count row adds a recent-or-idle fragment. page and page.names must be non-null.
	 * buildGroupedList filters null entries before calling.
	 */
	public void appendPage(StringBuilder buffer, ListEntry page) {
		String name = TextUtils.joinItems(StringTable.get(9707), page.names);
		String address = TextUtils.joinObjects(StringTable.get(9707), new Object[]{page.key});
		String safeName = TextUtils.escapeSpecial(name);
		String safeAddress = TextUtils.escapeSpecial(address);
		buffer.append(StringTable.get(82028));
		buffer.append(StringTable.get(82126)); 
		buffer.append(safeName);
		buffer.append(StringTable.get(9943));
		buffer.append(StringTable.get(82855)); 
		buffer.append(page.label);
		if (manager.logEnabled && !page.isAnonymous() && page.flag != null && !page.flag) {
			buffer.append(StringTable.get(82869)); 
		}
		int maxwidth = 130;
		Font font = ChatArea.createFont(true, false, 12); 
		if (page.status != null) {
			maxwidth -= 15;
		}
		if (page.kind > 0) {
			maxwidth -= ChatArea.stringWidth(StringTable.get(1969) + page.kind + StringTable.get(861), font);  
		}
		buffer.append(StringTable.get(82920));
		int numConn = page.count;
		if (page.focused && numConn != 0) {
			buffer.append(StringTable.get(82271)); 
		} else {
			buffer.append(StringTable.get(82163)); 
			buffer.append(safeAddress); 
			buffer.append(StringTable.get(9943));
		}
		buffer.append(StringTable.get(82317));
		String description = page.lastResult;
		buffer.append(StringTable.get(82936));
		boolean singleLine = (description == null && page.isAnonymous());
		boolean first = true;
		for (String alias : page.names) {
			if (!first) {
				if (singleLine) {
					buffer.append(StringTable.get(26855)); 
				} else {
					buffer.append(StringTable.get(3412)); 
					maxwidth -= ChatArea.stringWidth(StringTable.get(3412), font); 
				}
			}
			first = false;
			buffer.append(StringTable.get(82374));
			String shownAlias = ChatArea.fitText(alias, maxwidth, font, 
					StringTable.get(3415)); 
			buffer.append(TextUtils.escapeSpecial(shownAlias));
			buffer.append(StringTable.get(82379));
			buffer.append(safeName);
			buffer.append(StringTable.get(81269));
			buffer.append(TextUtils.escapeSpecial(alias));
			buffer.append(StringTable.get(9943));
			if (singleLine) continue;
			if (shownAlias.equals(alias)) {
				maxwidth -= ChatArea.stringWidth(shownAlias, font) + 2;
			} else {
				break;
			}
		}
		buffer.append(StringTable.get(1001));
		if (page.status != null) {
			buffer.append(StringTable.get(81278));
			buffer.append(page.status);
			buffer.append(StringTable.get(81282));
		}
		if (page.kind > 0) {
			buffer.append(StringTable.get(81295));
			buffer.append(page.kind);
			buffer.append(StringTable.get(81301));
		}
		buffer.append(StringTable.get(82996));
		buffer.append(StringTable.get(83025)); 
		if (numConn > 0) {
			buffer.append(StringTable.get(82544)); 
		}
		buffer.append(StringTable.get(83050));
		if (numConn > 0) {
			buffer.append(StringTable.get(83098)); 
			// This checks this entry's own page.lastTime against the last 2000 ms, not lastActiveTime.
			if (page.lastTime > System.currentTimeMillis() - 2000) {
				buffer.append(StringTable.get(82614));
			} else {
				buffer.append(StringTable.get(82684));
			}
			buffer.append(StringTable.get(82721));
			buffer.append(numConn); 
			buffer.append(StringTable.get(82734));
		}
		buffer.append(StringTable.get(4456));
		if (description != null && !description.trim().equals("")) {
			description = description.replace(
				StringTable.get(8196), "").replace(StringTable.get(-24752),  
				StringTable.get(26855)).replace(StringTable.get(8725),  
				StringTable.get(26855)).replace(StringTable.get(562), 
				StringTable.get(26855));
			description = TextUtils.stripMarkupLimit(description, true, 1);
			description = description.replaceAll(StringTable.get(-20704), 
				StringTable.get(-11047)).trim();
			buffer.append(StringTable.get(82746));
			if (description.contains(StringTable.get(562))) { 
				String [] parts = description.split(StringTable.get(562), 2);  
				buffer.append(StringTable.get(81328)); 
				buffer.append(parts[0]); 
				buffer.append(StringTable.get(83114));
				buffer.append(parts[1]); 
			} else {
				buffer.append(StringTable.get(83135));
				buffer.append(description);
			}
			buffer.append(StringTable.get(81389)); 
		}
		buffer.append(StringTable.get(83155)); 
		buffer.append(StringTable.get(82812)); 
	}
	
	/**
	 * Writes a one-row block with a wider starting budget of 190. Every alias follows the
	 * truncate-and-stop rule, with no single-line case. The description is appended whole and
	 * never split, and a placeholder appears when it is missing.
	 */
	public void appendPageCompact(StringBuilder buffer, ListEntry page) {
		String name = TextUtils.joinItems(StringTable.get(9707), 
				page.names);
		String address = TextUtils.joinObjects(StringTable.get(9707),
			new Object[]{page.key});
		String safeName = TextUtils.escapeSpecial(name);
		String safeAddress = TextUtils.escapeSpecial(address);
		buffer.append(StringTable.get(82028));
		buffer.append(StringTable.get(82126)); 
		buffer.append(safeName);
		buffer.append(StringTable.get(9943));
		// Computed once so that the width deduction below and the marker appended later stay
		// consistent.
		boolean showRedir = (manager.logEnabled && !page.isAnonymous() && 
				page.flag != null && !page.flag);
		int maxwidth = 190;
		Font font = ChatArea.createFont(true, false, 12); 
		if (page.status != null) {
			maxwidth -= 15;
		}
		if (page.kind > 0) {
			maxwidth -= ChatArea.stringWidth(StringTable.get(1969) + page.kind + StringTable.get(861), font);  
		}
		// Each marker appended later reserves 25. Example: an anonymous entry with a status and no
		// kind gets 190 - 15 - 25 = 150.
		if (page.isAnonymous()) maxwidth -= 25;
		if (showRedir) maxwidth -= 25;
		buffer.append(StringTable.get(82147));
		int numConn = page.count;
		if (page.focused && numConn != 0) {
			buffer.append(StringTable.get(82271)); 
		} else {
			buffer.append(StringTable.get(82163)); 
			buffer.append(safeAddress); 
			buffer.append(StringTable.get(9943));
		}
		buffer.append(StringTable.get(82317));
		String description = page.lastResult;
		buffer.append(StringTable.get(82341)); 
		boolean first = true;
		for (String alias : page.names) {
			if (!first) {
				buffer.append(StringTable.get(3412)); 
				maxwidth -= ChatArea.stringWidth(StringTable.get(3412), font); 
			}
			first = false;
			buffer.append(StringTable.get(82374));
			String shownAlias = ChatArea.fitText(alias, maxwidth, font, 
					StringTable.get(3415)); 
			buffer.append(TextUtils.escapeSpecial(shownAlias));
			buffer.append(StringTable.get(82379));
			buffer.append(safeName);
			buffer.append(StringTable.get(81269));
			buffer.append(TextUtils.escapeSpecial(alias));
			buffer.append(StringTable.get(9943));
			if (shownAlias.equals(alias)) {
				maxwidth -= ChatArea.stringWidth(shownAlias, font) + 2;
			} else {
				break;
			}
		}
		buffer.append(StringTable.get(1001));
		if (page.status != null) {
			buffer.append(StringTable.get(81278));
			buffer.append(page.status);
			buffer.append(StringTable.get(81282));
		}
		if (page.kind > 0) {
			buffer.append(StringTable.get(81295));
			buffer.append(page.kind);
			buffer.append(StringTable.get(81301));
		}
		if (page.isAnonymous()) {
			buffer.append(StringTable.get(82401)); 
		}
		if (showRedir) {
			buffer.append(StringTable.get(82465)); 
		}
		buffer.append(StringTable.get(82499));
		buffer.append(StringTable.get(82520)); 
		if (numConn > 0) {
			buffer.append(StringTable.get(82544)); 
		}
		buffer.append(StringTable.get(82548));
		if (numConn > 0) {
			buffer.append(StringTable.get(82598)); 
			// Like appendPage, this compares the entry's own lastTime, not lastActiveTime.
			if (page.lastTime > System.currentTimeMillis() - 2000) {
				buffer.append(StringTable.get(82614));
			} else {
				buffer.append(StringTable.get(82684));
			}
			buffer.append(StringTable.get(82721));
			buffer.append(numConn); 
			buffer.append(StringTable.get(82734));
		}
		buffer.append(StringTable.get(4456));
		final boolean hasDescr = (description != null && !description.trim().equals(""));
		if (hasDescr) {
			description = description.replace(
				StringTable.get(8196), "").replace(StringTable.get(-24752),  
				StringTable.get(26855)).replace(StringTable.get(8725),  
				StringTable.get(26855)).replace(StringTable.get(562), 
				StringTable.get(26855));
			// Unlike the other layouts, stripMarkup is called without a limit argument, and no
			// separator split follows.
			description = TextUtils.stripMarkup(description, true);
			description = description.replaceAll(StringTable.get(-20704), 
				StringTable.get(-11047)).trim();
			buffer.append(StringTable.get(82746));
			buffer.append(StringTable.get(81328)); 
			buffer.append(description);
			buffer.append(StringTable.get(81389));
		}
		buffer.append(StringTable.get(82753)); 
		// When there is no usable description, StringTable.get(82780) stands in its place.
		if (!hasDescr) {
			buffer.append(StringTable.get(82780));
		}
		buffer.append(StringTable.get(82788));
		buffer.append(StringTable.get(82812));
	}
	
	/**
	 * No range check, and cached text is not cleared. A value outside 0..2 makes getText return
	 * null until it changes.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Values outside 0..2 are ignored silently. A cached grouped list keeps its old layout until
	 * invalidate().
	 */
	public void setNamedMode(int newMode) {
		if (newMode < 0 || newMode > 2) return;
		namedMode = newMode;
	}

	/**
	 * Same rule as setNamedMode, applied to the anonymous group.
	 */
	public void setUnnamedMode(int newMode) {
		if (newMode < 0 || newMode > 2) return;
		unnamedMode = newMode;
	}

}
