/*
 * Formats a millisecond duration with a letter pattern. parseTokens turns the pattern into runs of
 * field letters and literal text, each with a repeat count. format then splits the millis only
 * into the units that appear in the pattern, so time for a missing larger unit rolls into the next
 * smaller one. formatTokens writes each run, padding to its count when asked.
 */
package unnamed;

import java.util.ArrayList;

public class DurationFormatter
{

    /**
     * Formats the given duration with every field zero-padded to its width in the pattern.
     *
     * @param millis duration in milliseconds
     * @param format pattern built from the letters y, M, d, H, m, s and S (y and M always
     * print 0); text between single quotes and any other characters are copied as they are
     * @return the resulting formatted duration string.
     */
    public static String format(long millis, String format)
    {
        return format(millis, format, true);
    }

    /** Formats the given duration; pad selects zero padding of each field to its width in the pattern.
     */
    public static String format(final long millis, final String format, final boolean pad)
    {
        // Each unit present takes its whole share and leaves the remainder in rem. Units absent
        // from the pattern stay 0. For example, 90061001 with "HH:mm:ss.SSS" has no d, so h = 25,
        // then m = 1, s = 1 and ms = 1, giving "25:01:01.001".
        long rem = millis;
        FormatToken[] tokens = parseTokens(format);
        int d = 0, h = 0, m = 0, s = 0, ms = 0;
        if (FormatToken.containsToken(tokens, dayToken)) {
            d = (int) (rem / 86400000L);
            rem -= d * 86400000L;
        }
        if (FormatToken.containsToken(tokens, hourToken)) {
            h = (int) (rem / 3600000L);
            rem -= h * 3600000L;
        }
        if (FormatToken.containsToken(tokens, minuteToken)) {
            m = (int) (rem / 60000L);
            rem -= m * 60000L;
        }
        if (FormatToken.containsToken(tokens, secondToken)) {
            s = (int) (rem / 1000L);
            rem -= s * 1000L;
        }
        if (FormatToken.containsToken(tokens, millisToken)) {
            ms = (int) rem;
        }
        // Years and months are never derived from millis, so they are passed as 0.
        return formatTokens(tokens, 0, 0, d, h, m, s, ms, pad);
    }

    static String formatTokens(final FormatToken[] tokens, final int years, final int months, final int d,
                               final int h, final int m, final int s, int ms, final boolean doPad)
    {
        StringBuffer ret = new StringBuffer();
        int count = 0;
        // Set by a seconds token and cleared only by other field tokens. Literal tokens leave it
        // alone, so in "ss.SSS" the dot keeps the millis counted as right after seconds.
        boolean  afterSeconds = false;
        for (FormatToken ft : tokens) {
            final Object token = ft.getToken();
            count = ft.getCount();
            if (token instanceof StringBuffer)
                ret.append(token.toString());
            else if (token == yearToken) {
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(years), count, '0') : Integer.toString(years));
                afterSeconds = false;
            } else if (token == monthToken) {
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(months), count, '0') : Integer.toString(months));
                afterSeconds = false;
            } else if (token == dayToken) {
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(d), count, '0') : Integer.toString(d));
                afterSeconds = false;
            } else if (token == hourToken) {
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(h), count, '0') : Integer.toString(h));
                afterSeconds = false;
            } else if (token == minuteToken) {
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(m), count, '0') : Integer.toString(m));
                afterSeconds = false;
            } else if (token == secondToken) {
                afterSeconds = true;
                ret.append(doPad ? StringUtils.padLeft(Integer.toString(s), count, '0') : Integer.toString(s));
            } else if (token == millisToken) {
                // Right after seconds, the millis are written as the fraction digits of the second.
                if (afterSeconds) {
                    // Adding 1000 keeps the millis' leading zeros. For 1 ms, Integer.toString
                    // gives "1001", and dropping the first character gives "001" even without
                    // padding.
                    ms += 1000;
                    String fraction = (doPad ? StringUtils.padLeft(Integer.toString(ms), count, '0') :
                            Integer.toString(ms));
                    ret.append(fraction.substring(1));
                } else
                    ret.append(doPad ? StringUtils.padLeft(Integer.toString(ms), count, '0') : Integer.toString(ms));
                afterSeconds = false;
            }
        }
        return ret.toString();
    }

    /**
     * Letters repeated back to back merge into one run. For example, "HH'h' mm" gives four tokens:
     * H counted 2, literal "h", literal " ", and m counted 2.
     */
    static FormatToken[] parseTokens(String format) {
        char[] chars = format.toCharArray();
        ArrayList<FormatToken> tokens = new ArrayList<>(chars.length);
        // inLiteral is true between single quotes. There every character except a quote is appended to
        // the open literal, so a quote character itself never reaches the output.
        boolean  inLiteral = false;
        StringBuffer lit = null;
        Object field;
        FormatToken fieldToken = null;
        for (char c : chars) {
            if (inLiteral && c != '\'')
                lit.append(c);
            else {
                field = null;
                switch(c) {
                    case 'y':
                        field = yearToken;
                        break;
                    case 'M':
                        field = monthToken;
                        break;
                    case 'd':
                        field = dayToken;
                        break;
                    case 'H':
                        field = hourToken;
                        break;
                    case 'm':
                        field = minuteToken;
                        break;
                    case 's':
                        field = secondToken;
                        break;
                    case 'S':
                        field = millisToken;
                        break;
                    case '\'':
                        if (inLiteral) {
                            lit = null;
                            inLiteral = false;
                        } else {
                            lit = new StringBuffer();
                            tokens.add(new FormatToken(lit));
                            inLiteral = true;
                        }
                        break;
                    default:
                        if (lit == null) {
                            lit = new StringBuffer();
                            tokens.add(new FormatToken(lit));
                        }
                        lit.append(c);
                }
                if (field != null) {
                    // Merges only with the token just before. A literal or quote in between clears
                    // fieldToken, so "H:H" yields two H tokens.
                    if (fieldToken != null && fieldToken.getToken() == field)
                        fieldToken.increment();
                    else {
                        fieldToken = new FormatToken(field);
                        tokens.add(fieldToken);
                    }
                    // Clearing lit makes text after a field start a new literal token instead of
                    // extending an earlier one.
                    lit = null;
                } else
                    fieldToken = null;
            }
        }
        return tokens.toArray(new FormatToken[tokens.size()]);
    }

    /**
     * Holds either a field marker or a StringBuffer literal, plus a run length. The count stays 1
     * for literals, since only field tokens are incremented.
     */
    static class FormatToken
    {
        /**
         * Compares by reference, so the field must be one of the static field markers, not an
         * equal string.
         */
        static boolean  containsToken(FormatToken[] tokens, Object field) {
            for (FormatToken ft : tokens)
                if (ft.getToken() == field)
                    return true;
            return false;
        }

        private final Object token;
        private int count;

        FormatToken(Object t)
        {
            this.token = t;
            this.count = 1;
        }

        final void increment() { this.count++; }

        final int getCount() { return this.count; }

        final Object getToken() { return this.token; }

        /**
         * Equal when the token class and count match. Literals then compare by content, numbers by
         * Number.equals, and anything else by reference.
         */
        @Override
        public boolean  equals(Object other)
        {
            if (other instanceof FormatToken) {
                FormatToken ft = (FormatToken) other;
                if (this.token.getClass() != ft.token.getClass())
                    return false;
                else if (this.count != ft.count)
                    return false;
                else if (this.token instanceof StringBuffer)
                    return this.token.toString().equals(ft.token.toString());
                else if (this.token instanceof Number)
                    return ((Number) this.token).equals(ft.token);
                return this.token == ft.token;
            }
            return false;
        }

        @Override
        public int hashCode() { return this.token.hashCode(); }

        /**
         * Prints the token text count times, so a run of count 2 prints its token text twice.
         */
        @Override
        public String toString()
        {
            return StringUtils.repeat(this.token.toString(), this.count);
        }
    }

    /**
     * Field markers. parseTokens stores these exact objects and the rest of the class compares
     * with ==, so a token matches a field only by being one of these references.
     */
    final static Object yearToken = StringTable.get(6595);
    final static Object monthToken = StringTable.get(29210);
    final static Object dayToken = StringTable.get(21034);
    final static Object hourToken = StringTable.get(1289);
    final static Object minuteToken = StringTable.get(21042);
    final static Object secondToken = StringTable.get(6539);
    final static Object millisToken = StringTable.get(-20698);
}
