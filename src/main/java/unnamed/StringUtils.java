/*
 * Static string helpers for empty checks, repeating and left padding, with null inputs giving null
 * results and fast paths for single characters and two-character strings.
 */
package unnamed;

public class StringUtils {
   public static boolean isEmpty(CharSequence seq) {
      return seq == null || seq.length() == 0;
   }

   /**
    * null gives null, count <= 0 gives empty, and count 1 or an empty string returns str itself.
    */
   public static String repeat(String str, int count) {
      if(str == null) {
         return null;
      } else if(count <= 0) {
         return "";
      } else {
         int len = str.length();
         if(count != 1 && len != 0) {
            if(len == 1 && count <= 8192) {
               return repeat(str.charAt(0), count);
            } else {
               int outputLength = len * count;
               switch(len) {
               case 1:
                  return repeat(str.charAt(0), count);
               case 2:
                  char c0 = str.charAt(0);
                  char c1 = str.charAt(1);
                  char[] output = new char[outputLength];
                  // Fills pairs from the end: "ab" with count 3 writes positions 4, 2 and 0,
                  // giving "ababab".
                  int pos = (count << 1) - 2;

                  while(true) {
                     if(pos < 0) {
                        return new String(output);
                     }

                     output[pos] = c0;
                     output[pos + 1] = c1;
                     pos -= 2;
                  }
               default:
                  StringBuilder buf = new StringBuilder(outputLength);

                  for(int i = 0; i < count; ++i) {
                     buf.append(str);
                  }

                  return buf.toString();
               }
            }
         } else {
            return str;
         }
      }
   }

   /**
    * repeat must be zero or more; a negative value makes the array allocation throw.
    */
   public static String repeat(char ch, int repeat) {
      char[] buf = new char[repeat];

      for(int i = repeat - 1; i >= 0; --i) {
         buf[i] = ch;
      }

      return new String(buf);
   }

   public static String padLeft(String str, int size, char padChar) {
      if(str == null) {
         return null;
      } else {
         int pads = size - str.length();
         if(pads <= 0) {
            return str;
         } else {
            // Pads above 8192 go through the String version, which fills them in its character
            // loop.
            return pads > 8192?padLeft(str, size, String.valueOf(padChar)):repeat(padChar, pads).concat(str);
         }
      }
   }

   public static String padLeft(String str, int size, String padStr) {
      if(str == null) {
         return null;
      } else {
         // A null or empty pad string is replaced by StringTable.get(839).
         if(isEmpty(padStr)) {
            padStr = StringTable.get(839);
         }

         int padLen = padStr.length();
         int strLen = str.length();
         int pads = size - strLen;
         if(pads <= 0) {
            return str;
         } else if(padLen == 1 && pads <= 8192) {
            return padLeft(str, size, padStr.charAt(0));
         } else if(pads == padLen) {
            return padStr.concat(str);
         } else if(pads < padLen) {
            return padStr.substring(0, pads).concat(str);
         } else {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();

            // The pad string is cycled: pad xy, str a, size 6 gives "xyxyx" + "a".
            for(int i = 0; i < pads; ++i) {
               padding[i] = padChars[i % padLen];
            }

            return (new String(padding)).concat(str);
         }
      }
   }
}
