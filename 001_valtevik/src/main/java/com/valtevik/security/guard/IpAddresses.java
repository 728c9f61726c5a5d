/*
 * Turns textual IPv6 and IPv4 addresses into byte arrays without any name lookup, and returns null
 * for malformed input instead of throwing. parseIpv6Address scans the text one character at a time
 * and packs hex groups into 16 bytes. It hands a dotted tail to parseIpv4Address, expands a single
 * "::" gap, and shrinks an IPv4-mapped result to 4 bytes through extractMappedIpv4. Both parsers
 * convert characters through toDigit, which dispatches on the radix.
 */
package com.valtevik.security.guard;

public class IpAddresses
{

    /**
     * Each hex digit shifts the current 16-bit group left by four bits.
     */
    private static final int HEX_SHIFT = 4;
    private static final int IPV6_BYTES = 16;
    private static final int GROUP_BYTES = 2;
    private static final int ADDRESS_LENGTH = 16;
    private static final int DECIMAL_RADIX = 10;
    private static final int OCTET_BITS = 8;

    public static byte[] parseIpv6Address(String address)
    {
        // A single character can never form an address, and this check also keeps chars[1] in
        // bounds for the leading-colon test below.
        if(address.length() < 2)
        {
            return null;
        }
        
        char[] chars = address.toCharArray();
        byte[] ipv6 = new byte[IPV6_BYTES];
        int maxIndex = chars.length;
        // A '%' starts a zone suffix, which is dropped by lowering maxIndex. A '%' as the last
        // character leaves an empty zone and is rejected.
        int ind = address.indexOf('%');
        if(ind == maxIndex-1)
        {
            return null;
        }
        if (ind != -1)
        {
            maxIndex = ind;
        }
        // Byte offset where the "::" gap sits, or -1 if there is none.
        int colonp = -1;
        int currentIndex = 0;
        int octetCount = 0;

        // A leading colon is valid only as part of "::". The first colon is skipped so the loop
        // sees the second as a colon with no digits before it.
        if(chars[currentIndex] == ':')
        {
            currentIndex++;
            if(chars[currentIndex] != ':')
            {
                return null;
            }
        }
        
        int tokenStart = currentIndex;
        int currentVal = 0;
        // Despite the name, this is true while the current group holds at least one hex digit that
        // is not yet written.
        boolean seencolon = false;
        while(currentIndex < maxIndex)
        {
            char ch = chars[currentIndex++];
            int hexDigit = toDigit(ch, 16);
            if(hexDigit != -1)
            {
                currentVal = (currentVal << HEX_SHIFT) | hexDigit;
                // Five significant hex digits, such as "12345", exceed 0xffff and are rejected.
                if(currentVal > 0xffff)
                {
                    return null;
                }
                seencolon = true;
                continue;
            }
            if(ch == ':')
            {
                tokenStart = currentIndex;

                // A colon with no digits before it marks the "::" gap. A second gap is rejected.
                if(!seencolon)
                {
                    if(colonp != -1)
                    {
                        return null; //double break
                    }
                    colonp = octetCount;
                    continue;
                }
                else if(currentIndex == maxIndex)
                {
                    return null; // trailing colon
                }
                // Eight groups already fill all 16 bytes, so a ninth group is refused.
                if(octetCount + GROUP_BYTES > IPV6_BYTES)
                {
                    return null; // too long
                }
                // Each group is stored high byte first.
                ipv6[octetCount++] = (byte)((currentVal >> 8) & 0xff);
                ipv6[octetCount++] = (byte)(currentVal & 0xff);
                
                seencolon = false;
                currentVal = 0;
            }
            else if(ch == '.' && (octetCount+4) <= IPV6_BYTES)
            {
                // embedded IPv4 address in the last token
                String ipv4str = address.substring(tokenStart, maxIndex);
                // Exactly three dots are required, which excludes the shorter dotted forms that
                // parseIpv4Address would otherwise accept. Everything from tokenStart to the end
                // is the tail, so no text is left unchecked after the break.
                int embeddedOctets = 0;
                int ndex = 0;
                while((ndex = ipv4str.indexOf(".", ndex)) != -1)
                {
                    embeddedOctets++;
                    ndex++;
                }
                if(embeddedOctets != 3)
                {
                    return null;
                }
                byte[] node = parseIpv4Address(ipv4str);
                if(node == null)
                {
                    return null;
                }
                for(int k = 0; k < 4; k++)
                {
                    ipv6[octetCount++] = node[k];
                }
                seencolon = false;
                break; // done
            }
            else
            {
                return null;
            }
        }
        // Writes the final group when the text ends in hex digits.
        if(seencolon)
        {
            if(octetCount + GROUP_BYTES > IPV6_BYTES)
            {
                return null;
            }
            ipv6[octetCount++] = (byte)((currentVal >> 8) & 0xff);
            ipv6[octetCount++] = (byte)(currentVal & 0xff);
        }
        // Moves the n bytes written after the gap to the end of the array and zeroes them in
        // place. For "1::2", octetCount is 4 and colonp is 2, so n is 2: bytes 2 and 3 move to 14
        // and 15 and are then cleared.
        if(colonp != -1)
        {
            int n = octetCount - colonp;

            // If all 16 bytes are already written, the gap would stand for zero groups, so the
            // address is rejected.
            if(octetCount == IPV6_BYTES)
            {
                return null;
            }
            // Copying from the last byte backward keeps overlapping source and target ranges
            // intact.
            for(int j = 1; j <= n; j++)
            {
                ipv6[IPV6_BYTES - j] = ipv6[colonp + n - j];
                ipv6[colonp + n - j] = 0;
            }
            octetCount = IPV6_BYTES;
        }
        if(octetCount != IPV6_BYTES)
        {
            return null;
        }
        // An IPv4-mapped result is returned as 4 bytes, so callers must check the array length.
        byte[] ipv4 = extractMappedIpv4(ipv6);
        if(ipv4 != null)
        {
            return ipv4;
        }
        return ipv6;
    }

    /**
     * Converts IPv4 address in its textual presentation form into its binary
     * form.
     * @param src A string representing an IPv4 address in standard "ddd.ddd.ddd.ddd" (with
     *            dotted quad) format.
     * @return a byte array representing the IPv4 numeric address
     */
    public static byte[] parseIpv4Address(String src)
    {
        // Input is at most 15 characters, so accumulating decimal digits in a long cannot
        // overflow.
        long value = 0;
        int i;

        byte[] dst = new byte[4];
        int currentOctet = 0;
        // True while the current part has no digits yet, so an empty part such as in "1..2", a
        // leading dot or a trailing dot fails.
        boolean hasSeenDigit = true;
        int len = src.length();
        if(0 == len || len > 15)
        {
            return null;
        }
        /*
     * When only one part is given, the value is stored directly in
     * the network address without any byte rearrangement.
     *
     * When a three part address is specified, the last part is
     * interpreted as a 16-bit quantity and placed in the right
     * most two bytes of the network address. This makes the
     * three part address format convenient for specifying Class B
     * net- work addresses as 128.net.host.
     *
     * When a four part address is specified, each part is
     * interpreted as a byte and assigned, from left to right, to
     * the four bytes of the IPv4 address.
     */
        for(i = 0; i < len; i++)
        {
            char ch = src.charAt(i);
            if(ch == '.')
            {
                // Each part before a dot must fit in one byte, and a fourth dot is refused.
                if(hasSeenDigit || value < 0 || value > 255 || currentOctet == 3)
                {
                    return null;
                }
                dst[currentOctet++] = (byte)(value & 0xff);
                value = 0;
                hasSeenDigit = true;
                // Skip '.'
                continue;
            }

            int digit = toDigit(ch, 10);
            if(digit < 0)
            {
                return null;
            }
            value *= 10;
            value += digit;
            hasSeenDigit = false;
        }
        // The last part must fit the bytes that remain. For "10.65536", currentOctet is 1, so the
        // tail must be below 2^24; it fills bytes 1 to 3 and gives 10.1.0.0.
        if(hasSeenDigit || value < 0 || value >= (1l << ((4 - currentOctet) * 8)))
        {
            return null;
        }
        // The cases fall through, so the last part is spread across every remaining byte, high
        // byte first.
        switch(currentOctet)
        {
            case 0:
                dst[0] = (byte)((value >> 24) & 0xff);
            case 1:
                dst[1] = (byte)((value >> 16) & 0xff);
            case 2:
                dst[2] = (byte)((value >> 8) & 0xff);
            case 3:
                dst[3] = (byte)((value >> 0) & 0xff);
        }
        return dst;
    }

    public static int toDigit(char c, int r)
    {
        return digitValueOf(c, r);
    }

    public static int digitValueOf(char digit, int radix)
    {
        // With assertions disabled, any radix other than 16 takes the subtraction branch.
        assert radix == 8 || radix == 10 || radix == 16;
        int value;
        if(radix == 16)
        {
            value = hexDigitValue(digit);
        }
        else
        {
            // Subtraction maps '0' to '9' onto 0 to 9. Other characters fall outside [0, radix)
            // and become -1, as '9' does in radix 8.
            value = digit - '0';
            if(value < 0 || value >= radix)
            {
                value = -1;
            }
        }
        return value;
    }

    private static int hexDigitValue(char digit)
    {
        // Lowercasing lets 'A' to 'F' share the 'a' to 'f' range. Any other character is tried as
        // a decimal digit.
        char lo = Character.toLowerCase(digit);
        if(lo >= 'a' && lo <= 'f')
        {
            return lo - 'a' + 10;
        }
        int value = digitValueOf(lo, 10);
        return value;
    }

    public static byte[] extractMappedIpv4(byte[] v6addr)
    {
        if(isIpv4Mapped(v6addr))
        {
            byte[] mappedIpv4 = new byte[4];
            // The embedded IPv4 address occupies the last four bytes.
            System.arraycopy(v6addr, 12, mappedIpv4, 0, 4);

            return mappedIpv4;
        }

        return null;
    }

    private static boolean isIpv4Mapped(byte[] addr)
    {
        // Shorter arrays, such as a 4-byte IPv4 result, never count as mapped.
        if(addr.length < 16)
        {
            return false;
        }

        // The mapped form is ten zero bytes followed by two 0xff bytes.
        return ((addr[0] == 0) && (addr[1] == 0) &&
                (addr[2] == 0) && (addr[3] == 0) &&
                (addr[4] == 0) && (addr[5] == 0) &&
                (addr[6] == 0) && (addr[7] == 0) &&
                (addr[8] == 0) && (addr[9] == 0) &&
                (addr[10] == (byte)0xff) && (addr[11] == (byte)0xff));
    }
    
}
