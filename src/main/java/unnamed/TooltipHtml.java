package unnamed;

import java.awt.Font;
import java.util.Iterator;

/**
 * Builds text fragments from fixed parts and from the entries of a {@link TabManager}.
 *
 * <p>{@link #getText()} lists the entries, in a full or a compact layout; {@link #getTitle()} and
 * {@link #getSummary()} return fixed fragments.</p>
 *
 * <p>All fragments come from the string table, {@code StringTable.get(int)}.
 * Content is cached after first generation; call {@link #invalidate()} to invalidate.</p>
 * @see TooltipBase
 */
public class TooltipHtml extends TooltipBase {
    /**
     * Chooses the layout for getText. setCompact does not clear the cache, so call invalidate
     * afterwards or a cached text keeps the old layout.
     */
    private boolean compact;
    /**
     * Each cache is filled by the first getter call and reset to null only by invalidate. Volatile
     * makes a value built on one thread visible to others; two threads that both find null each
     * build, and the last write stays cached.
     */
    private volatile String cachedBody = null;
    private volatile String cachedTitle = null;
    private volatile String cachedFooter = null;
    private final TabManager model;

    public TooltipHtml(TabManager model) {
        this.model = model;
    }

    /**
     * getTitle caches the fragment from buildTitle in cachedTitle, so it is fixed text that does
     * not depend on the model.
     */
    @Override
    public String getTitle() {
        // The field is read once into a local so a concurrent invalidate cannot make this return
        // null.
        String result = this.cachedTitle;

        if (result == null) {
            this.cachedTitle = result = buildTitle();
        }

        return result;
    }

    /**
     * getText caches the entry listing in cachedBody. The layout is taken from compact at the
     * first build after a clear, and later model changes show only after invalidate.
     */
    @Override
    public String getText() {
        String result = this.cachedBody;

        if (result == null) {
            this.cachedBody = result = compact ? buildCompactBody() : buildFullBody();
        }

        return result;
    }

    @Override
    public String getSummary() {
        String result = this.cachedFooter;

        if (result == null) {
            this.cachedFooter = result = buildFooter();
        }

        return result;
    }

    /**
     * Needed after any change to pendingPages or to compact, since every getter otherwise returns
     * its cached string.
     */
    @Override
    public void invalidate() {
        cachedBody = null;
        cachedTitle = null;
        cachedFooter = null;
    }

    /**
     * Four fixed fragments; the result never depends on the model.
     */
    private final String buildFooter() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringTable.get(85606));
        sb.append(StringTable.get(85668));
        sb.append(StringTable.get(85516));
        sb.append(StringTable.get(85733));
        return sb.toString();
    }

    private final String buildTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringTable.get(84375));
        sb.append(StringTable.get(85467));
        sb.append(StringTable.get(84419));
        sb.append(StringTable.get(85500));
        sb.append(StringTable.get(85516));
        sb.append(StringTable.get(85576));
        sb.append(StringTable.get(85595));
        sb.append(StringTable.get(84546));
        return sb.toString();
    }

    /**
     * Lists every non-null entry of pendingPages that is not dismissed, in the map's key iteration
     * order. Dismissed entries and keys mapped to null add no markup; with no listed entries only
     * the opening and closing fragments remain.
     */
    private final String buildFullBody() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringTable.get(84029));
        int count = 0;
        int hidden = 0;
        Iterator iterator = model.pendingPages.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            ListEntry entry = model.pendingPages.get(key);

            if (entry == null) {
                continue;
            }

            if (entry.dismissed) {
                hidden++;
            } else {
                count++;
                // The key is escaped once here for the places it appears in full. The shortened
                // copy is escaped separately after truncation, so truncation measures the raw
                // text.
                String escaped = TextUtils.escapeSpecial(key);
                sb.append(StringTable.get(85267));
                sb.append(entry.label);
                sb.append(StringTable.get(84109));
                sb.append(StringTable.get(80866));
                sb.append(StringTable.get(85280));
                sb.append(StringTable.get(85288));
                sb.append(escaped);
                sb.append(StringTable.get(80912));
                sb.append(StringTable.get(81096));
                sb.append(StringTable.get(81217));
                // Width budget for the shown key: 15 is taken off for a status, and the measured
                // width of the kind text for a positive kind. For example, 149 - 15 - 22 = 112
                // when the kind text measures 22.
                int remaining = 149;
                // One font both measures the kind text and truncates the key, so the two widths
                // share a scale.
                Font font = ChatArea.createFont(true, false, 12);

                if (entry.status != null) {
                    remaining -= 15;
                }

                if (entry.kind > 0) {
                    remaining -= ChatArea.stringWidth(StringTable.get(1969) + entry.kind + StringTable.get(861), font);
                }

                sb.append(StringTable.get(84283));
                sb.append(TextUtils.escapeSpecial(ChatArea.fitText(key, remaining, font, StringTable.get(3415))));
                sb.append(StringTable.get(85312));
                sb.append(escaped);
                sb.append(StringTable.get(81269));
                sb.append(escaped);
                sb.append(StringTable.get(81274));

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

                sb.append(StringTable.get(85330));

                // A negative rank writes no rank part; the fragment after the rank appears only
                // when the entry is also pinned.
                if (entry.rank >= 0) {
                    sb.append(StringTable.get(85345));
                    sb.append(entry.rank);
                    sb.append(StringTable.get(85121));

                    if (entry.pinned) {
                        sb.append(StringTable.get(3412));
                    }
                }

                // Pinned entries get this fragment whether or not they have a rank.
                if (entry.pinned) {
                    sb.append(StringTable.get(85125));
                }

                sb.append(StringTable.get(85418));
            }
        }

        sb.append(StringTable.get(85201));
        return sb.toString();
    }

    /**
     * Same selection, rank and width rules as buildFullBody, with other fixed fragments and a
     * budget of 148 instead of 149.
     */
    private final String buildCompactBody() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringTable.get(84029));
        int count = 0;
        int hidden = 0;
        Iterator iterator = model.pendingPages.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            ListEntry entry = model.pendingPages.get(key);

            if (entry == null) {
                continue;
            }

            if (entry.dismissed) {
                hidden++;
            } else {
                count++;
                String escaped = TextUtils.escapeSpecial(key);
                sb.append(StringTable.get(82028));
                sb.append(StringTable.get(84905));
                sb.append(escaped);
                sb.append(StringTable.get(9943));
                sb.append(StringTable.get(82855));
                sb.append(entry.label);
                int remaining = 148;
                Font font = ChatArea.createFont(true, false, 12);

                if (entry.status != null) {
                    remaining -= 15;
                }

                if (entry.kind > 0) {
                    remaining -= ChatArea.stringWidth(StringTable.get(1969) + entry.kind + StringTable.get(861), font);
                }

                sb.append(StringTable.get(84925));
                sb.append(TextUtils.escapeSpecial(ChatArea.fitText(key, remaining, font, StringTable.get(3415))));
                sb.append(StringTable.get(84948));
                sb.append(escaped);
                sb.append(StringTable.get(81269));
                sb.append(escaped);
                sb.append(StringTable.get(81274));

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

                sb.append(StringTable.get(84969));
                sb.append(StringTable.get(85034));

                if (entry.rank >= 0) {
                    sb.append(StringTable.get(85047));
                    sb.append(entry.rank);
                    sb.append(StringTable.get(85121));

                    if (entry.pinned) {
                        sb.append(StringTable.get(3412));
                    }
                }

                if (entry.pinned) {
                    sb.append(StringTable.get(85125));
                }

                sb.append(StringTable.get(85132));
                sb.append(StringTable.get(85135));
                sb.append(StringTable.get(82812));
            }
        }

        sb.append(StringTable.get(85201));
        return sb.toString();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
