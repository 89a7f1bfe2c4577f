/*
 * Holds a list of text choices and a path read from configuration messages and hands out one of
 * the choices on request. readConfig fills the fields when the field byte matches one of two
 * names, and pickRandom chooses an index once and keeps returning that choice until the index no
 * longer fits.
 */
package unnamed;

public class RandomStringPicker {
    public String[] choices = null;
    public String path = "";
    private int lastIndex = -1;

    /**
     * The first field gives the choices, split by a separator; null or blank input clears them.
     * The second field replaces path as given.
     */
    public void readConfig(Message message, byte field, String value) {
        if (NodeMatcher.matches(field, message, StringTable.get(2833))) {
            if (value != null && value.trim().length() > 0) {
                this.choices = value.split(StringTable.get(2846));
            } else {
                this.choices = null;
            }
        }
        if (NodeMatcher.matches(field, message, StringTable.get(2848))) {
            this.path = value;
        }
    }

    public void readNumber(Message message, byte field, int value) {
    }

    public String pickRandom() {
        if (!this.hasChoices()) {
            return null;
        }
        // An index is drawn only when none is stored or the stored one is past the end, e.g. after
        // a shorter list was read; Math.random is below 1, so with 3 choices the floor is 0, 1 or
        // 2.
        if (this.lastIndex < 0 || this.lastIndex >= this.choices.length) {
            this.lastIndex = (int)Math.floor(this.choices.length * Math.random());
        }
        return this.choices[this.lastIndex];
    }

    public boolean hasChoices() {
        return this.choices != null && this.choices.length > 0;
    }
}
