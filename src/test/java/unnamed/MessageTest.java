package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class MessageTest {

    /** A schema: chat = {text: UTF (names from index 20), count: int, mood: enum(happy, sad), tags: list of UTF}. */
    static Message schema() {
        String s = StringTable.get(9705);
        String[] parts = {
            "chat", "20", "chat", "text", "count", "mood", "tags", "",
            "21", "22", "23", "11", "24", "0", "", "9", "", "4", "", "0", "", "9", ""};
        Message schema = new Message();
        schema.parse(String.join(s, parts) + s + StringTable.get(1195) + "happy" + s + "sad" + s + s + s);
        return schema;
    }

    @Test
    public void recordSerializedAndReadBack() {
        Message schema = schema();
        Message record = schema.newInstance(20).setString("text", "hi").setInt("count", 7)
                .setEnumValue("mood", "sad").addValue("tags", "x").addValue("tags", "y");
        Message back = schema.readFrom(new DataReader(schema.serialize(record), 0));
        assertEquals("chat", back.getName());
        assertEquals("hi", back.getString("text"));
        assertEquals(7, back.getInt("count"));
        assertTrue(back.hasEnumValue("mood", "sad"));
        assertFalse(back.hasEnumValue("mood", "happy"));
        assertEquals(Arrays.asList("x", "y"), back.getVector("tags"));
    }

    @Test
    public void missingValuesAreWrittenAsDefaults() {
        Message schema = schema();
        Message back = schema.readFrom(new DataReader(schema.serialize(schema.newInstance(20)), 0));
        assertEquals(0, back.getInt("count"));
        assertTrue(back.getVector("tags").isEmpty());
        // outer = {inner: {tags: list of UTF}}, inner absent.
        String s = StringTable.get(9705);
        Message nested = new Message();
        nested.parse(String.join(s, "outer", "20", "outer", "inner", "tags", "", "21", "", "11", "22", "0", "", "9", "")
                + s + StringTable.get(1195) + s);
        Message inner = (Message) nested.readFrom(new DataReader(nested.serialize(nested.newInstance(20)), 0)).getRaw("inner");
        assertTrue(inner.getVector("tags").isEmpty());
    }

    @Test(expected = RuntimeException.class)
    public void unknownEnumKeyThrows() {
        schema().newInstance(20).setEnumValue("mood", "happy").hasEnumValue("mood", "angry");
    }
}
