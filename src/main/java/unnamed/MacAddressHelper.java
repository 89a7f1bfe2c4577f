/*
 * Builds one string from the hardware addresses of the machine's network interfaces, skipping
 * loopback, point-to-point and virtual ones, and encodes each address as two three-byte halves
 * joined by string-table separators. Any failure along the way yields an empty string.
 */
package unnamed;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Collects the hardware addresses of the network interfaces.
 */
public class MacAddressHelper {
    public static String getMacAddress() {
        try {
            // Fails, giving an empty result, unless a security manager grants this
            System.getSecurityManager().checkCreateClassLoader();
            StringBuilder result = new StringBuilder();
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nwi = (NetworkInterface)en.nextElement();
                if (nwi.isLoopback() || nwi.isPointToPoint() || nwi.isVirtual())
                    continue;
                // An address shorter than six bytes throws an index error below, and the catch
                // then drops every entry collected so far.
                byte[] mac = nwi.getHardwareAddress();
                if (mac != null) {
                    result.append(StringTable.get(9707))
                          .append(BaseEncoder.TERTIARY.encode(new byte[] { mac[0], mac[1], mac[2] }))
                          .append(StringTable.get(29210))
                          .append(BaseEncoder.TERTIARY.encode(new byte[] { mac[3], mac[4], mac[5] }));
                }
            }
            return result.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
