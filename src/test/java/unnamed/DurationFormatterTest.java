package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void missingFieldsCarryDown() {
        assertEquals("25:01", DurationFormatter.format(90061000L, "HH:mm"));
        assertEquals("1d 01:01:01.005", DurationFormatter.format(90061005L, "d'd' HH:mm:ss.SSS"));
    }

    @Test
    public void paddingAndFractions() {
        assertEquals("5", DurationFormatter.format(5000L, "s", false));
        assertEquals("1.005", DurationFormatter.format(1005L, "s.S", false));
        assertEquals("1005", DurationFormatter.format(1005L, "S"));
        assertEquals("0-00 its", DurationFormatter.format(1L, "y-MM 'it''s'"));
        assertEquals("2:2 1:1", DurationFormatter.format(3720000L, "m:m H:H", false));
    }
}
