/*
 * Writes primitives and strings in big-endian order into one of two sinks, a StringBuffer or a
 * ByteArrayOutputStream, chosen by the constructor; the other field stays null. Only writeByte,
 * writeShort and writeChars check which sink is set; every other method ends in writeRawByte and
 * so in writeByte. In buffer mode a byte becomes one char holding its low 8 bits, but writeShort
 * and writeChars append whole 16-bit chars, so a buffer can hold both kinds.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class DataWriter
{
    private final StringBuffer buffer;
    private final ByteArrayOutputStream stream;

    public DataWriter(StringBuffer buffer)
    {
        this.buffer = buffer;
        this.stream = null;
    }

    public DataWriter(ByteArrayOutputStream stream)
    {
        this.stream = stream;
        this.buffer = null;
    }

    public void writeByte(int value)
    {
        if (stream == null) {
            // Masking keeps only the low 8 bits, so -1 becomes char 255.
            buffer.append((char)(value & 0xFF));
        } else {
            // ByteArrayOutputStream.write keeps only the low 8 bits of the int.
            stream.write(value);
        }
    }

    public void writeBytes(byte[] bytes)
    {
        writeBytesRange(bytes, 0, bytes.length);
    }

    public void writeBytesRange(byte[] bytes, int offset, int length)
    {
        // Bytes go out one at a time, so if an index runs past the array the exception comes after
        // the earlier bytes are already written.
        for (int k = 0; k < length; k++) {
            writeByte(bytes[offset + k]);
        }
    }

    public void writeRawByte(int value)
    {
        writeByte(value);
    }

    public void writeShort(int value)
    {
        if (stream == null) {
            // In buffer mode the value becomes one char (low 16 bits); in stream mode it becomes
            // two bytes, high first, so 0x1234 gives 0x12 then 0x34.
            buffer.append((char)value);
            return;
        }
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeChars(String s)
    {
        if (stream == null) {
            buffer.append(s);
            return;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            writeShort(s.charAt(i));
        }
    }

    public void writeDouble(double d)
    {
        writeLong(Double.doubleToLongBits(d));
    }

    public void writeFloat(float f)
    {
        writeInt(Float.floatToIntBits(f));
    }

    public void writeInt(int value)
    {
        // Big-endian: 0x01020304 gives 01 02 03 04; writeByte drops the higher bits of each
        // shifted value.
        writeRawByte(value >>> 24);
        writeRawByte(value >>> 16);
        writeRawByte(value >>> 8);
        writeRawByte(value);
    }

    public void writeLong(long value)
    {
        writeRawByte((int)(value >>> 56));
        writeRawByte((int)(value >>> 48));
        writeRawByte((int)(value >>> 40));
        writeRawByte((int)(value >>> 32));
        writeRawByte((int)(value >>> 24));
        writeRawByte((int)(value >>> 16));
        writeRawByte((int)(value >>> 8));
        writeRawByte((int)value);
    }

    public void writeUnsignedShort(int value)
    {
        writeRawByte(value >>> 8);
        writeRawByte(value);
    }

    // Modified UTF-8 with a two-byte length prefix
    public void writeUTF(String s)
    {
        // A first pass only counts the encoded size: chars 1..127 take one byte, char 0 and chars
        // 128..2047 take two, and chars above 2047 take three.
        int length = s.length();
        int utfLength = 0;
        int k = 0;
        for (k = 0; k < length; k++) {
            int c = s.charAt(k);
            if (c >= 1 && c <= 127) {
                utfLength++;
            } else if (c > 2047) {
                utfLength += 3;
            } else {
                utfLength += 2;
            }
        }
        // The length must fit the unsigned 16-bit prefix, and the check runs before anything is
        // written, so a long string leaves the sink unchanged.
        if (utfLength > 65535) {
            throw new RuntimeException(
                StringTable.get(-14089) + utfLength + StringTable.get(-14063));
        }
        writeUnsignedShort(utfLength);
        // This fast loop copies the leading run of 1..127 chars and stops at the first other char;
        // the next loop resumes from the same i.
        int i = 0;
        for (i = 0; i < length; i++) {
            int c = s.charAt(i);
            if (c < 1 || c > 127) {
                break;
            }
            writeRawByte(c);
        }
        for (; i < length; i++) {
            int c = s.charAt(i);
            if (c >= 1 && c <= 127) {
                writeRawByte(c);
            } else if (c > 2047) {
                // Three-byte form: char 0x20AC gives E2 82 AC.
                writeRawByte(224 | c >> 12 & 0xF);
                writeRawByte(128 | c >> 6 & 0x3F);
                writeRawByte(128 | c       & 0x3F);
            } else {
                // Two-byte form, also used for char 0, which gives C0 80 so no zero byte appears.
                writeRawByte(192 | c >> 6 & 0x1F);
                writeRawByte(128 | c & 0x3F);
            }
        }
    }
}
