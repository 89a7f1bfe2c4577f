/*
 * Builds the text of a tooltip that lists the manager's recent keys, and caches it until
 * invalidate clears it. getText builds lazily through buildHtml. buildHtml puts fixed StringTable
 * fragments around a header count and one row per entry that is present and not dismissed. Each
 * row shows the entry's label, escaped key, count, fitted title, optional status and kind, and a
 * cleaned last result. countActiveEntries supplies the header number and counts only entries with
 * a positive count, so it can be lower than the number of rows.
 */
package unnamed;

import java.awt.Font;

public class ClusterTooltip extends TooltipBase {
    /**
     * Volatile so that a null written by invalidate on one thread is seen by getText on another.
     * Two threads that both see null each build and return their own text, and the last write
     * stays cached.
     */
    private volatile String cachedText;
    private final TabManager manager;

    public ClusterTooltip(TabManager manager) {
        this.cachedText = null;
        this.manager = manager;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getText() {
        // Reading the field once into a local keeps a concurrent invalidate from making this
        // method return null between the check and the return.
        String text = this.cachedText;
        if (text == null) {
            text = (this.cachedText = this.buildHtml());
        }
        return text;
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void invalidate() {
        this.cachedText = null;
    }

    private final int countActiveEntries() {
        int count = 0;
        // A CopyOnWriteArrayList iterates over a snapshot, so concurrent changes to recentKeys do
        // not break the loop.
        for (final String key : this.manager.recentKeys) {
            final ListEntry entry = this.manager.pages.get(key);
            if (entry != null && !entry.dismissed && entry.count > 0) {
                ++count;
            }
        }
        return count;
    }

    private final String buildHtml() {
        final StringBuilder sb = new StringBuilder();
        int rowCount = 0;
        sb.append(StringTable.get(80490));
        sb.append(StringTable.get(80512));
        sb.append(StringTable.get(80567));
        sb.append(StringTable.get(80595));
        sb.append(StringTable.get(80632));
        sb.append(StringTable.get(80696));
        final int activeCount = this.countActiveEntries();
        // When no entry has a positive count, a fixed fragment is written instead of the number.
        sb.append((activeCount > 0) ? activeCount : StringTable.get(-11047));
        sb.append(StringTable.get(80728));
        sb.append(StringTable.get(80759));
        sb.append(StringTable.get(80462));
        sb.append(StringTable.get(80774));

        sb.append(StringTable.get(80791));

        // Walks the same key list again. Rows are written for present, non-dismissed entries even
        // when their count is zero.
        for (final String key : this.manager.recentKeys) {
            final ListEntry entry = this.manager.pages.get(key);
            if (entry != null && !entry.dismissed) {
                ++rowCount;
                // The key is escaped once and reused wherever it is written verbatim. The fitted
                // title is escaped on its own further down.
                final String escaped = TextUtils.escapeSpecial(key);
                sb.append(StringTable.get(80838));
                sb.append(entry.label);
                sb.append(StringTable.get(80851));
                sb.append(StringTable.get(80866));
                sb.append(StringTable.get(80880));
                sb.append(StringTable.get(80888));

                sb.append(escaped);

                sb.append(StringTable.get(80912));
                final int cnt = entry.count;
                // The count is shown only when it is positive. Otherwise a fixed fragment takes
                // its place.
                if (cnt > 0) {
                    sb.append(StringTable.get(80945));
                    sb.append(cnt);
                    sb.append(StringTable.get(81071));
                } else {
                    sb.append(StringTable.get(81096));
                }

                sb.append(StringTable.get(81105));
                sb.append(StringTable.get(81120));
                sb.append(StringTable.get(81139));
                sb.append(StringTable.get(81150));

                sb.append(escaped);

                sb.append(StringTable.get(81170));

                sb.append(StringTable.get(81217));

                // The title budget starts at 160. It loses 15 for a status and the measured width
                // of the kind text, so the wrapped title leaves room for both. Example: a
                // status plus kind text measuring 20 leaves 125.
                int titleWidth = 160;
                final Font titleFont = ChatArea.createFont(true, false, 12);
                if (entry.status != null) {
                    titleWidth -= 15;
                }
                if (entry.kind > 0) {
                    titleWidth -= ChatArea.stringWidth(StringTable.get(1969) + entry.kind + StringTable.get(861), titleFont);
                }
                sb.append(StringTable.get(81227));
                // The key is fitted to the width budget before escaping, so the width measured is
                // that of the raw key text.
                sb.append(TextUtils.escapeSpecial(ChatArea.fitText(key, titleWidth, titleFont, StringTable.get(3415))));
                sb.append(StringTable.get(81251));

                sb.append(escaped);

                sb.append(StringTable.get(81269));

                sb.append(escaped);

                sb.append(StringTable.get(81274));
                // Status and kind are written only in the cases where the title budget above was
                // reduced for them.
                if (entry.status != null) {
                    sb.append(StringTable.get(81278));
                    sb.append(entry.status);
                    sb.append(StringTable.get(81282));
                }
                if (entry.kind > 0) {
                    sb.append(StringTable.get(81295));
                    sb.append(entry.kind);
                    sb.append(StringTable.get(81301));
                }
                sb.append(StringTable.get(81304));
                String text = entry.lastResult;
                // A missing or whitespace-only last result gets a fixed placeholder instead of the
                // cleaned text.
                if (text == null || text.trim().equals("")) {
                    sb.append(StringTable.get(81392));
                } else {
                    // One fragment is removed and three others are all replaced by the same
                    // fragment, before markup is stripped.
                    text = text.replace(StringTable.get(8196), "")
                            .replace(StringTable.get(-24752), StringTable.get(26855))
                            .replace(StringTable.get(8725), StringTable.get(26855))
                            .replace(StringTable.get(562), StringTable.get(26855));
                    final String html = TextUtils.stripMarkupLimit(text, true, 1);
                    final String cleaned = html.replaceAll(StringTable.get(-20704), StringTable.get(-11047)).trim();
                    sb.append(StringTable.get(81313));
                    if (cleaned.contains(StringTable.get(562))) {
                        // The limit of 2 splits only at the first occurrence, so any later
                        // occurrences stay inside parts[1].
                        final String[] parts = cleaned.split(StringTable.get(562), 2);
                        sb.append(StringTable.get(81328));
                        sb.append(parts[0]);
                        sb.append(StringTable.get(81348));
                        sb.append(parts[1]);
                    } else {
                        sb.append(StringTable.get(81369));
                        sb.append(cleaned);
                    }
                    sb.append(StringTable.get(81389));
                }
                sb.append(StringTable.get(81400));
            }
        }

        // When no entry produced a row, fixed placeholder fragments are written in place of the
        // list.
        if (rowCount == 0) {
            sb.append(StringTable.get(81451));
            sb.append(StringTable.get(81473));
        }

        sb.append(StringTable.get(81519));
        return sb.toString();
    }

    /**
     * Returns the same fragment the header writes just before the rows begin.
     */
    public static String getHeaderFragment() {
        return StringTable.get(80462);
    }
}
