/*
 * Builds a type schema from a text table and uses it to hold, read and write records.
 * parse(String), or load from a resource, fills three things: the name table, one row of type
 * codes per name, and fieldIndex, which maps each name to its index or, for enumerated types, to a
 * table of key ordinals. Records made by create or newInstance share these tables by reference
 * with the schema and keep their own field values, keyed by the name of each field's type. Reading
 * and writing walk the same code rows: a type index first, then the fields in row order, with the
 * header, when set, written before the index.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Message implements BusEvent
{

 /**
  * Text being parsed and the cursor into it; both are used only during parse(String), which drops
  * the text at the end.
  */
 private String data;
 private int pos;
 private String rootName;
 /**
  * Index at which both the names and the code rows start; lower indices hold null.
  */
 private int baseIndex;
 public Vector names;
 /**
  * One Vector of Integer codes per name index. A row starting with a primitive code describes a
  * single value; otherwise each code names a child type, and code 11 starts an array spanning
  * three entries.
  */
 private Vector typeCodes;
 public Hashtable fieldIndex;
 public byte[] header = null;
 /**
  * Never changed in this class; while it is true, missing values are written as zero, false or
  * empty lists instead of failing on a cast.
  */
 private boolean useDefaults = true;
 private int nameIndex;
 private Hashtable values;
 private String sessionId;
 /**
  * Leaves values unset; load uses this constructor for the schema instance, which only holds
  * tables.
  */
 protected Message() {}
 protected Message(int nameIndex) {
  this.nameIndex = nameIndex;
  values = new Hashtable();
 }
 protected Hashtable getValues() {
  return values;
 }
 /**
  * Creates an empty record of the given type that shares this instance's schema tables.
  */
 public Message newInstance(int nameIndex) {
  Message child = new Message(nameIndex);
  copyShared(child);
  return child;
 }

 protected void copyShared(Message child) {
  child.fieldIndex = fieldIndex;
  child.header = header;
  child.rootName = rootName;
  child.names = names;
  child.typeCodes = typeCodes;
 }
 public boolean isType(String name) {
  return name.equals( names.elementAt(nameIndex));
 }
 public Object getValue() {
  return getName();
 }
 /**
  * The type name must map to an Integer index in fieldIndex.
  */
 public Message create(String type) {
  return newInstance(((Integer)fieldIndex.get(type)).intValue());
 }
 public Message parse(byte[] data) {
  return readFrom(new DataReader(data, 0));
 }
 /**
  * The id the handshake sends: the schema root name until the server assigns a session id.
  */
 public String getId() {
  return (sessionId != null ? sessionId : rootName);
 }
 /**
  * A null id is stored as the text "null", so getId stops falling back to the root name.
  */
 public void setSessionId(Object id) {
  sessionId = String.valueOf(id);
 }
 public int getNameIndex() {
  return nameIndex;
 }
 public String getRootName() {
  return rootName;
 }
 /**
  * Returns the first index after current whose code row is non-empty and starts with code 0. parse
  * starts with -1 so that index 0 is checked too, and the method throws when no such row remains.
  */
 private final int skipToNextEntry(int current) {
  Integer zero = new Integer(0);
  while(++current < typeCodes.size() &&
  (typeCodes.elementAt(current) == null || 
((Vector)typeCodes.elementAt(current)).size() == 0 || 
!((Vector)typeCodes.elementAt(current)).elementAt(0).equals(zero)));
  if(current < typeCodes.size()) {   return current;  }
  throw new RuntimeException(StringTable.get(-13915));
 }
 /**
  * Reads tokens, each ended by the table separator S; an empty token, that is S right at the
  * cursor, ends a section. For example, Root S 1 S Foo S S gives root name Root, base index 1 and
  * names [null, Foo]. The method is synchronized because the cursor is instance state.
  */
 public synchronized void parse(String string) {
  String tableSep = StringTable.get(9705);
  String typeSep = StringTable.get(1195);
  setData(string);
  rootName = readToken(tableSep);
  baseIndex = readInt(tableSep);
  // A local copy advances through the names, so the field keeps the start index for the code rows.
  int baseIndex = this.baseIndex;
  names = new Vector();
  while(!consumeToken(tableSep)) {   putPadded(names, baseIndex++, readToken(tableSep));  }
  fieldIndex = new Hashtable();
  int namesSize = names.size();
  for (int k = 0; k < namesSize; k++) {
   Object name = names.elementAt(k);
   if(name != null) {
    // Null padding slots below the base index get no entry.
    fieldIndex.put(name, new Integer(k));   }
 }
  typeCodes = new Vector();
  // Code rows restart at the same base index, so row i describes names element i. Each row ends
  // with an empty token, and the section ends with the type separator.
  baseIndex = this.baseIndex;
  while(!consumeToken(typeSep)) {
   Vector row;
   putPadded(typeCodes, baseIndex, row = new Vector());
   while(!consumeToken(tableSep)) {   row.addElement(new Integer(readInt(tableSep)));  }
   ++baseIndex;
  }
  // Each enumeration block attaches, in order, to the next name whose row starts with code 0. Its
  // keys get byte ordinals 0, 1, 2 in the order listed.
  int nameIdx = -1;
  while(!consumeToken(tableSep)) {
   nameIdx = skipToNextEntry(nameIdx);
   String name = (String)names.elementAt(nameIdx);
   Hashtable enumMap = new Hashtable();
   // This key table replaces the name's index entry in fieldIndex.
   fieldIndex.put(name, enumMap);
   byte ordinal = 0;
   while(!consumeToken(tableSep)) {
    String key = readToken(tableSep);
    enumMap.put(key, new Byte(ordinal++));  }
 }
  setData(null);
 }
 /**
  * Reads a schema resource holding one entry a line in the layout parse takes: each line stands
  * for its text and a table separator, a line "==" for the type separator; lines starting with '#'
  * are comments.
  */
 public static Message load(String resource) {
  StringBuffer text = new StringBuffer();
  try {
   // Lines are read as UTF-8; an empty line becomes an empty token and so ends a section.
   BufferedReader in = new BufferedReader(new InputStreamReader(Message.class.getResourceAsStream(resource), "UTF-8"));
   for(String line; (line = in.readLine()) != null; ) {
    if(!line.startsWith("#")) {
     text.append(line.equals("==") ? StringTable.get(1195) : line + StringTable.get(9705)); }
   }
   in.close();
  } catch(IOException e) {
   throw new RuntimeException(e); }
  Message schema = new Message();
  schema.parse(text.toString());
  return schema;
 }
 /**
  * Grows vec with nulls until index exists, then stores value; index 3 in an empty Vector gives
  * four slots, the first three null.
  */
 private final void putPadded(Vector vec, int index, Object value) {
  while(vec.size() <= index) {   vec.addElement( null);
 }
  vec.setElementAt(value, index );
 }
 /**
  * Advances past token only when the text continues with it exactly at the cursor.
  */
 private final boolean consumeToken(String token) {
  if(data.indexOf(token , pos) == pos) {   pos += token.length( );
  return true; }
  return false;
 }
 private final int readInt(String tableSep) {
  return Integer.parseInt(readToken(tableSep));
 }
 private final void setData(String str) {
  this.data = str;
  pos = 0;
 }
 /**
  * Returns null and leaves the cursor in place when no separator remains.
  */
 private final String readToken(String separator) {
  int end = data.indexOf(separator, pos);
  if(end < 0) {   return null; }
  String token = data.substring(pos, end);
  pos = end + separator.length( );
  return token;
 }
 /**
  * Reads a short type index, then the record body. A type whose row starts with a primitive code
  * yields a value other than the record, and that value is refused. That case and any other
  * runtime failure are printed and give null.
  */
 protected Message readFrom(DataReader reader) {
  try {
   short nameIdx = reader.readShort();
   Message record = newInstance(nameIdx);
   if(readValue(record, reader, nameIdx, record) == record) {
    return record; }
   throw new RuntimeException(StringTable.get(-13978));
 }
  catch(RuntimeException e) {
   e.printStackTrace(); }
  return null;
 }

 /**
  * Strips a leading character with code 0; a string holding only that character becomes null.
  */
 private static String unescapeLeading(String value) {
  return (value == null || value.length( ) == 0 || value.charAt(0) != 0
    ? value
    : value.length( ) == 1
    ? null
    : value.substring(1)
  );
 }
 /**
  * A null value becomes the StringTable 21099 text, and a value already starting with that text
  * gets it prefixed once more.
  */
 private static String escapeLeading(String value) {
  return (value == null
    ? StringTable.get(21099)
    : value.startsWith(StringTable.get(21099))
    ? StringTable.get(21099) + value
    : value);
 }
 /**
  * Walks the code row for typeIndex. The first primitive code returns a boxed value at once, while
  * child and array codes store into context, which is returned when the row ends. A fresh record
  * is made when context is null.
  */
 private final Object readValue(Message root, DataReader reader, int typeIndex, Message context) {
  if(context == null) {
   context = newInstance(typeIndex); }
  Vector types = (Vector)typeCodes.elementAt(typeIndex);
  for(int k = 0; k < types.size( ); k++) {
   Integer typeCode = (Integer)types.elementAt(k);
   switch(typeCode) {
    case 1:
     return new Boolean(reader.readByte() > 0);
    // Enumeration ordinals, in rows starting with 0, are read as a Byte just like code 2, matching
    // what setEnumValue stores.
    case 0: case 2:
     return new Byte(reader.readByte( ));
    case 3:
     return new Short(reader.readShort( ));
    case 4:
     return new Integer(reader.readInt( ));
    case 5:
     return new Long(reader.readLong( ));
    case 6:
     return new Float(reader.readFloat( ));
    case 7:
     return new Double(reader.readDouble( ));
    case 8:
     return new Character(reader.readChar( ));
    case 9:
     return unescapeLeading(reader.readUTF( ));
    case 10:
     throw new RuntimeException(StringTable.get(-14056));
    case 12:
     throw new RuntimeException(StringTable.get(-14024));
    // An array uses three row entries: 11, the element type index, and one more entry that is
    // skipped. On the wire each element is preceded by a byte 11, and any other byte ends the
    // list, so two elements read as 11, e1, 11, e2, end byte.
    case 11:
     Integer arrayType = (Integer)types.elementAt(++k);
     String arrayName = (String)names.elementAt(arrayType.intValue());
     Vector list = new Vector();
     context.putValue(arrayName, list);
     while(reader.readByte( ) == 11) {
      list.addElement(readValue(root, reader, arrayType.intValue(), null));
    }
     ++k;
     continue;
   case 13:
     return readString( reader );
    // Any other code is a child type index; the child is read and stored under that type's name,
    // so a repeated child type in one row overwrites the earlier value.
    default:
     context
      .putValue((String)names .elementAt( typeCode .intValue() ), 
       readValue(root, reader, typeCode .intValue(), null));
     continue;
  }
 }
  return context;
 }
 /**
  * A first byte of 255 means null; below 128 it is the length itself. Otherwise its low seven bits
  * and the next two bytes form a 24-bit length, so bytes 0x80, 0x01, 0x2C give 256 plus 44, that
  * is 300 characters.
  */
 private final String readString( DataReader reader ) {
  int length = reader.readByteValue();
  if(length == 255) {  return null;  }
  if(length >= 128) {  length = ((length - 128) << 16) | (reader .readByteValue() << 8) | reader.readByteValue();  }
  StringBuffer sb = new StringBuffer(length + 2);
  while(--length >= 0) {  sb.append( reader.readChar() );  }
  return sb.toString();
}
 /**
  * Stores the byte ordinal of key from the enumeration table of path; a key the table does not
  * hold ends in a NullPointerException.
  */
 public Message setEnumValue(String path,String key )
{  return putValue( path, new Byte( ((Number)(((Hashtable)fieldIndex.get( path )).get( key ))).byteValue( ))) ;}
 public Message setBoolean(String path, boolean value) {
  return putValue(path, new Boolean(value));
}
 public Message setByte(String path, int value) {
  return putValue(path, new Byte((byte)value));
}
 public Message setShort(String path, int value) {
  return putValue(path, new Short((short)value));
}
 public Message setInt(String path, int value) {
  return putValue(path, new Integer(value));
}
 public Message setLong(String path, long value) {
  return putValue(path, new Long(value));
}
 /**
  * Unlike put, a null string leaves any existing value in place.
  */
 public Message setString(String path, String value) {
  return (value != null ? putValue(path, value) : this );
}
 public Message setChild(String path, Message child) {
  return putValue(path, child );
}

 /**
  * A null value removes the field, so put(path, null) clears it.
  */
 private final Message putValue(String name, Object value) {
  if(value == null) {   values.remove(name);   }
  else {   values.put(name, value);  }
  return this;
}
 public Message put(String path, Object value) {
  return putValue(path, value);
}
 public Message addValue(String path, Object value) {
  Vector collection = (Vector)values.get(path);
  if(collection == null) {
   values.put(path, collection = new Vector()); }
  collection.addElement(value);
  return this;
}
 /**
  * A missing field yields a new empty Vector that is not stored in the record.
  */
 public Vector getVector(String path) {
  Vector collection = (Vector)values.get(path);
  return (collection == null ? new Vector() : collection);
}
 public Object getRaw( Object path) {
  return values.get( path);
}
 public Number getNumber(String path) {
  return (Number)getRaw(path);
}
 public boolean hasValue( Object path)
{  return values.containsKey( path);
}
 public Message getChild(Object path) {
  return (Message)values.get(path);
}
 /**
  * The typed getters throw NullPointerException for an absent field and ClassCastException for the
  * wrong type; getBooleanOr covers an optional boolean.
  */
 public boolean getBoolean(String path) {
  return ((Boolean)(values.get(path))).booleanValue();
}
 public boolean getBooleanOr(String path, boolean defaultVal) {
  return (hasValue(path) ? getBoolean(path) : defaultVal);
}
 public short getShort(String path) {
  return ((Number)(values.get(path))).shortValue();
}
 public int getInt(String path) {
  return ((Number)(values.get(path))).intValue();
}
 public byte getByte(String path) {
  return ((Number)(values.get(path))).byteValue();
}
 public long getLong(String path) {
  return ((Number)(values.get(path))).longValue( );
}

 public float getFloat(String path) {
  return ((Number)(values.get(path))).floatValue();
}
 public String getString(String path) {
  return (String)(values.get(path));
}

 public byte getByteValue(String path) {
  return ((Byte)(values.get(path))).byteValue();
}
 /**
  * Throws for a key that the enumeration of path does not define rather than returning false. The
  * stored value must be a Byte for equals to match.
  */
 public boolean hasEnumValue(String path, String toMatch )
{
 Object ordinal;
 if(( ordinal = (((Hashtable)fieldIndex.get( path )).get( toMatch ))) == null)
  {
   throw new RuntimeException(StringTable.get(-14001) + toMatch + StringTable.get(-13985) + path );
  }
 return ordinal .equals( values .get( path ) );
}

 public Byte getEnumCode(String path, String key)
{  return ((Byte)(((Hashtable)fieldIndex.get( path)).get( key)) );}
 /**
  * Uses the same encoding as serialize but writes into a StringBuffer; runtime failures are
  * printed and give null.
  */
 public String serializeToString(Message record) {
  try {
   StringBuffer serialized = new StringBuffer();
   writeRoot(record, record.getNameIndex(), new DataWriter(serialized));
   return serialized.toString();
 } catch(RuntimeException e) {
   e.printStackTrace(  );
 }
  return null;
 }

 public byte[] serialize(Message record) {
  try {
   ByteArrayOutputStream bout = new ByteArrayOutputStream();
   writeRoot(record, record.getNameIndex(), new DataWriter(bout));
   bout.flush();
   return bout.toByteArray();
 } catch(Exception e) {
   e.printStackTrace(  );
   return null;
 }
 }
 /**
  * Writes the header, when set, then the type index as an unsigned short, then the body.
  */
 private final void writeRoot(Message value, int typeCode, DataWriter output) {
  if(header != null) {
   output.writeBytes(header);
 }
  output.writeUnsignedShort(typeCode);
  writeValue(value, typeCode, output);
 }
 /**
  * Unlike readValue, every code in the row is written; value is the primitive itself for primitive
  * codes and a record for the others.
  */
 private final void writeValue(Object value, int typeIndex, DataWriter output) {
  Vector types = (Vector)typeCodes.elementAt(typeIndex);
  for(int k = 0; k < types.size() ;   k++) {
   int typeCode = ((Integer)types.elementAt(k)).intValue();
   switch(typeCode) {
    case 3:
     output.writeUnsignedShort(toShort(value));
     break;
    case 4:
     output.writeInt(toInt(value));
     break;
    case 5:
     output.writeLong(toLong(value));
     break;
    case 6:
     output.writeFloat(toFloat(value));
     break;
    case 7:
     output.writeDouble(toDouble(value));
     break;
    case 8:
     output.writeUnsignedShort(toChar(value));
     break;
    case 9:
     output.writeUTF(escapeLeading((String)value));
     break;
    case 2:
    case 0:
     output.writeRawByte(toByte(value));
     break;
    case 10:
     throw new RuntimeException(StringTable.get(-14056));
    case 12:
     // Code 12 raises an Error, which neither serialize nor serializeToString catches.
     throw new Error(StringTable.get(-14024));
    case 1:
     output.writeRawByte(toBoolean(value) ? 1 : 0);
     break;
    // Each element goes out after a byte 11, and a byte 12 follows the last one; with useDefaults,
    // a missing record writes only the 12.
    case 11: {
     int arrayType = ((Integer)types.elementAt(++k)).intValue();
     String arrayName = (String)names.elementAt(arrayType);
     Vector list = this .useDefaults && value==null ? null : (Vector)((Message)value).getRaw(arrayName);
     if(list != null) {
      for(int i = 0; i < list.size(); i++) {
       output.writeRawByte(11);
       writeValue(list.elementAt(i), arrayType, output);
    }
    }
     output.writeRawByte(12);
     ++k;
     break;
    }
    case 13:
     writeString((String)value, output );
     break;
    default:
     // With useDefaults a missing child passes null down, so its primitive fields are written as
     // zero and its lists as empty.
     writeValue(this .useDefaults && value==null  ? null :  ((Message)value).getRaw(names .elementAt( typeCode )), typeCode , output );
     break;
  }
 }
}

 /**
  * Each converter maps null to false or zero while useDefaults is set; otherwise a null or a wrong
  * type fails on the cast or unboxing.
  */
 private final boolean toBoolean(Object obj) {
  return (useDefaults && obj == null ? false : ((Boolean)obj).booleanValue());
 }
 private final byte toByte(Object obj) {
  return (useDefaults && obj == null ? (byte)0 : ((Number)obj).byteValue());
 }
 private final short toShort(Object obj) {
  return (useDefaults && obj == null ? (short)0 : ((Number)obj).shortValue());
 }
 private final char toChar(Object obj) {
  return (useDefaults && obj == null ? (char)0 : ((Character)obj).charValue());
 }
 private final int toInt(Object obj) {
  return (useDefaults && obj == null ? 0 : ((Number)obj).intValue());
 }
 private final long toLong(Object obj) {
  return (useDefaults && obj == null ? 0 : ((Number)obj).longValue());
 }
 private final float toFloat(Object obj) {
  return (useDefaults && obj == null ? 0f: ((Number)obj).floatValue());
 }
 private final double toDouble(Object obj) {
  return (useDefaults && obj == null ? 0d : ((Number)obj).doubleValue());
 }
 /**
  * Inverse of readString: lengths under 128 take one byte, and longer ones take three with the
  * high bit set on the first, so 300 is written as 0x80, 0x01, 0x2C. Lengths of 0x800000 and above
  * throw.
  */
 private final void writeString(String value, DataWriter output) {
  if(value == null) {   output.writeRawByte(255);
 }
  else {
   int length = value.length();
   if(length < 128) {    output.writeRawByte( length );   }
   else if(length < 0x00800000) { // 24 bits
    output.writeRawByte(length >>> 16 | 0x80);
    output.writeRawByte(length >>> 8 & 0xFF);
    output.writeRawByte(length & 0xFF);
   }
   else {
    throw new RuntimeException(StringTable.get(-14106) + length);
 }
   if(length > 0) {   output.writeChars(value);  }
 }
 }
 /**
  * Name of this record's type, the same text isType compares against.
  */
 public String getName() {
  return (String)names.elementAt(getNameIndex());
}
}
