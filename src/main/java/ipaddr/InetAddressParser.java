/*
 * Parses IPv4 and IPv6 text literals into `InetAddress` values without any DNS lookup, throwing
 * `IllegalArgumentException` for anything malformed. `ipStringToAddress` first scans the
 * characters to pick the format. IPv6 text is checked for colon counts and a single `::`, then
 * expanded into 16 bytes, with a trailing dotted quad rewritten as two hextets. Plain IPv4 goes
 * through `ipv4ToBytes`, which relies on `parseOctet` for each part.
 */
package ipaddr;

import com.google.common.base.CharMatcher;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.CheckForNull;

public final class InetAddressParser {
  public static final CharMatcher dotSplitter = CharMatcher.is('.');
  public static final CharMatcher colonSplitter = CharMatcher.is(':');

  static {
    Inet4Address local4 = (Inet4Address) ipStringToAddress("127.0.0.1");
    Inet4Address any4 = (Inet4Address) ipStringToAddress("0.0.0.0");
  }

  public static InetAddress ipStringToAddress(String ipString) {
    boolean hasColon = false;
    boolean hasDot = false;
    int percentIndex = -1;

    // Any ':' after a '.' is rejected, because an embedded IPv4 part must come last. The scan
    // stops at '%', and any other non-hex character fails.
    for (int i = 0; i < ipString.length(); i++) {
      char c = ipString.charAt(i);
      if (c == '.') {
        hasDot = true;
      } else if (c == ':') {
        if (hasDot) {
          throw new IllegalArgumentException(invalidAddressError(ipString));
        }
        hasColon = true;
      } else if (c == '%') {
        percentIndex = i;
        break;
      } else if (Character.digit(c, 16) == -1) {
        throw new IllegalArgumentException(invalidAddressError(ipString));
      }
    }

    @CheckForNull byte[] addressBytes = null;
    if (hasColon) {
      String address = ipString;
      if (hasDot) {
        // Embedded IPv4 address: replace the trailing dotted quad with two hextets.
        int lastColon = ipString.lastIndexOf(':') + 1;

        String ipv4Part = ipString.substring(lastColon);

        byte[] ipV4ByteArr = ipv4ToBytes(ipv4Part);
        if (ipV4ByteArr == null) {
          throw new IllegalArgumentException(invalidAddressError(ipString));
        }
        String hextets =
            Integer.toHexString(ipV4ByteArr[0] << 8 & 0xFF00 | ipV4ByteArr[1] & 0x00FF)
                + ":"
                + Integer.toHexString(ipV4ByteArr[2] << 8 & 0xFF00 | ipV4ByteArr[3] & 0x00FF);

        address = ipString.substring(0, lastColon) + hextets;
      }

      if (percentIndex != -1) {
        address = address.substring(0, percentIndex);
      }

      int delimiterCount = colonSplitter.countIn(address);
      // Fewer than 2 colons cannot form a valid IPv6 address, and more than 8 is too many groups.
      if (delimiterCount < 2 || delimiterCount > 8) {
        throw new IllegalArgumentException(invalidAddressError(ipString));
      }

      // Number of zero hextets that a "::" stands for.
      int missingHextets = 8 - (delimiterCount + 1);
      boolean hasSkip = false;
      for (int i = 0; i < address.length() - 1; i++) {
        if (address.charAt(i) == ':' && address.charAt(i + 1) == ':') {
          if (hasSkip) {
            // Only one "::" is allowed.
            throw new IllegalArgumentException(invalidAddressError(ipString));
          }
          // The "::" adds one group, plus one more at either end, since a leading or trailing "::"
          // has no group beside it. Example "::1": 2 colons give 5, then +1 and +1 for i==0, so 7
          // zero hextets plus "1" make 8.
          missingHextets++;
          if (i == 0) {
            missingHextets++;
          }
          if (i == address.length() - 2) {
            missingHextets++;
          }
          hasSkip = true;
        }
      }

      // Rejects a single leading or trailing colon, a "::" that stands for no groups, and text
      // without "::" that does not have exactly 8 groups.
      if ((address.charAt(0) == ':' && address.charAt(1) != ':')
          || (address.charAt(address.length() - 1) == ':'
              && address.charAt(address.length() - 2) != ':')
          || (hasSkip && missingHextets <= 0)
          || (!hasSkip && delimiterCount + 1 != 8)) {
        throw new IllegalArgumentException(invalidAddressError(ipString));
      }

      ByteBuffer rawBytes = ByteBuffer.allocate(16);
      try {
        int start = address.charAt(0) == ':' ? 1 : 0;
        while (start < address.length()) {
          int end = address.indexOf(':', start);
          if (end == -1) {
            end = address.length();
          }
          // An empty group marks the "::" position, where all the missing zero hextets are
          // written.
          if (address.charAt(start) == ':') {
            for (int i = 0; i < missingHextets; i++) {
              rawBytes.putShort((short) 0);
            }
          } else {
            int length = end - start;
            // A hextet needs 1 to 4 hex digits; an empty group outside the "::" position also
            // fails here.
            if (length <= 0 || length > 4) {
              throw new NumberFormatException();
            }
            int value = 0;
            for (int i = start; i < end; ++i) {
              value <<= 4;
              value |= Character.digit(address.charAt(i), 16);
            }
            rawBytes.putShort((short) value);
          }
          start = end + 1;
        }
      } catch (NumberFormatException ignored) {
        throw new IllegalArgumentException(invalidAddressError(ipString));
      }

      addressBytes = rawBytes.array();
    } else {
      // Without a colon, only a dotted string with no '%' is accepted as IPv4; for example, "1234"
      // reaches the null check and fails.
      if (hasDot && percentIndex == -1) {
        addressBytes = ipv4ToBytes(ipString);
      }
    }

    if (addressBytes == null) {
      throw new IllegalArgumentException(invalidAddressError(ipString));
    }

    try {
      return InetAddress.getByAddress(addressBytes);
    } catch (UnknownHostException e) {
      // `getByAddress` throws only for a byte length other than 4 or 16, which cannot reach this
      // point.
      throw new AssertionError(e);
    }
  }

  private static String invalidAddressError(String ipString) {
    return String.format(Locale.ROOT, "'%s' is not an IP string literal.", ipString);
  }

  /**
   * Parses the decimal octet in `[start, end)`: 1 to 3 digits, no leading zero except a lone "0",
   * and at most 255. For example, "01" and "256" both throw.
   */
  public static byte parseOctet(String ipPart, int start, int end) {
    int length = end - start;
    if (length <= 0 || length > 3) {
      throw new NumberFormatException();
    }

    if (length > 1 && ipPart.charAt(start) == '0') {
      throw new NumberFormatException();
    }

    int octet = 0;
    for (int i = start; i < end; i++) {
      octet *= 10;
      int digit = Character.digit(ipPart.charAt(i), 10);
      if (digit < 0) {
        throw new NumberFormatException();
      }
      octet += digit;
    }
    if (octet > 255) {
      throw new NumberFormatException();
    }
    return (byte) octet;
  }

  @CheckForNull
  public static byte[] ipv4ToBytes(String ipString) {
    int numDots = 0;
    // Counting stops once more than 4 dots are seen, because the exact count no longer matters.
    for (int i = 0; i < ipString.length() && numDots <= 4; i++) {
      if (ipString.charAt(i) == '.') {
        numDots++;
      }
    }
    if (numDots != 3) {
      return null;
    }

    byte[] bytes = new byte[4];
    int start = 0;
    try {
      int end;
      for (int i = 0; i < 4; ) {
        end = ipString.indexOf('.', start);
        // The last part runs to the end of the string; an empty part, such as in "1..2.3", fails
        // in `parseOctet`.
        if (end == -1) {
          end = ipString.length();
        }
        bytes[i] = parseOctet(ipString, start, end);
        start = end + 1;
        ++i;
      }
    } catch (NumberFormatException ignored) {
      return null;
    }

    return bytes;
  }
}
