/*
 * Builds three texts from fixed string-table entries: a title, a summary, and a details text. The
 * details text is the only one that depends on the owner, through its running, hidden, autoRun and
 * useTitle flags. Each getter reads its cache field and builds on a miss. invalidate clears all
 * three at once, so the next call to any getter rebuilds from the current flags.
 */
package unnamed;

/**
 * Each text is built on first request and cached in a volatile field until invalidate. The builds
 * read the owner's flags, so call invalidate after those change. Two threads may both build, and
 * the last write wins.
 */
public class CachedDescriptor extends TooltipBase {
    private volatile String cachedDetails = null;
    private volatile String cachedTitle = null;
    private volatile String cachedSummary = null;

    /**
     * Read only by buildDetails; the title and summary builds never touch it.
     */
    private final TabManager owner;

    public CachedDescriptor(TabManager owner) {
        this.owner = owner;
    }

    @Override
    public String getTitle() {
        // The volatile field is read once into a local, so a concurrent invalidate between the
        // null check and the return cannot make this method return null.
        String value = cachedTitle;

        if (value == null) {
            // The chained assignment stores the built text and returns that same object; a second
            // thread building at the same moment may overwrite it with an equal text.
            cachedTitle = value = buildTitle();
        }

        return value;
    }

    @Override
    public String getText() {
        String value = cachedDetails;

        if (value == null) {
            cachedDetails = value = buildDetails();
        }
        return value;
    }

    @Override
    public String getSummary() {
        String value = cachedSummary;

        if (value == null) {
            cachedSummary = value = buildSummary();
        }

        return value;
    }

    @Override
    public void invalidate() {
        cachedDetails = null;
        cachedTitle = null;
        cachedSummary = null;
    }

    /**
     * A fixed sequence with no flags involved, so the cached summary only changes after invalidate
     * if the string table itself changes.
     */
    private final String buildSummary() {
        StringBuilder sb = new StringBuilder();

        sb.append(StringTable.get(85606));
        sb.append(StringTable.get(85668));
        sb.append(StringTable.get(87046));
        sb.append(StringTable.get(85733));

        return sb.toString();
    }

    /**
     * Like the summary, the title is a fixed concatenation and ignores the owner entirely.
     */
    private final String buildTitle() {
        StringBuilder sb = new StringBuilder();

        sb.append(StringTable.get(84375));
        sb.append(StringTable.get(85467));
        sb.append(StringTable.get(84419));
        sb.append(StringTable.get(85500));
        sb.append(StringTable.get(87046));
        sb.append(StringTable.get(85576));
        sb.append(StringTable.get(87099));
        sb.append(StringTable.get(84546));

        return sb.toString();
    }

    /**
     * Assembled in a fixed order from table entries, with branches on four owner flags; the result
     * is only as current as the last invalidate.
     */
    private final String buildDetails() {
        StringBuilder sb = new StringBuilder();

        sb.append(StringTable.get(85892));
        sb.append(StringTable.get(86382));
        // Exactly one of the two entries is appended, chosen by running.
        if (owner.running) {
            sb.append(StringTable.get(86428));
        } else {
            sb.append(StringTable.get(86562));
        }
        sb.append(StringTable.get(86698));
        sb.append(StringTable.get(86741));
        // Entry 86790 is appended only when the owner is not hidden.
        if (!owner.hidden) {
            sb.append(StringTable.get(86790));
        }
        sb.append(StringTable.get(9943));

        sb.append(StringTable.get(86802));
        sb.append(StringTable.get(86842));
        // Entry 86790 is appended here when autoRun is true and after entry 86901 when it is
        // false, so it appears at exactly one of the two spots.
        if (owner.autoRun) {
            sb.append(StringTable.get(86790));
        }
        sb.append(StringTable.get(86897));
        sb.append(StringTable.get(86901));

        if (!owner.autoRun) {
            sb.append(StringTable.get(86790));
        }
        sb.append(StringTable.get(9943));

        // Both trailing entries are added only when useTitle is set; otherwise the text ends at
        // the second 9943 entry.
        if (owner.useTitle) {
            sb.append(StringTable.get(86955));
            sb.append(StringTable.get(86993));
        }

        return sb.toString();
    }
}
