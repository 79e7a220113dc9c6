package offset.nodes.client.virtual.model.jcr;

/**
 * Turns JCR names into XML names and back, in the manner of ISO 9075: a character that may not
 * stand in an XML name becomes "_xHHHH_" (its hexadecimal code), and an underscore that starts such
 * a sequence in the name itself is escaped as "_x005F_". A namespace prefix is kept with its colon.
 * Only ASCII letters, digits, '_', '-' and '.' are kept, so encoded names are plain ASCII.
 */
public class XmlNameConverter {

    /**
     * E.g. "nodes:a b[2]" gives "nodes:a_x0020_b_x005B_2_x005D_". Null stays null.
     */
    public static String encodeName(String name) {
        if (name == null) {
            return null;
        }
        int colon = name.indexOf(':');
        // The prefix is kept only if it is non-empty and already a valid name; otherwise the colon
        // is encoded too, e.g. "a b:c" gives "a_x0020_b_x003A_c".
        if (colon > 0 && isValid(name.substring(0, colon))) {
            return name.substring(0, colon + 1) + encode(name.substring(colon + 1));
        }
        return encode(name);
    }

    /**
     * Replaces every "_xHHHH_" sequence by its character; anything else is kept.
     */
    public static String decodeName(String name) {
        // Nothing to decode without "_x", so the name is returned as is.
        if (name == null || name.indexOf("_x") < 0) {
            return name;
        }
        StringBuilder buf = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            if (isEscape(name, i)) {
                // Four hex digits give the char; adding 7 skips the whole "_xHHHH_" sequence.
                buf.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
                i += 7;
            } else {
                buf.append(name.charAt(i));
                i++;
            }
        }
        return buf.toString();
    }

    protected static String encode(String name) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // The first character has the stricter rule: "1a" gives "_x0031_a".
            boolean valid = i == 0 ? isNameStart(c) : isNameChar(c);
            // An underscore is escaped only where it would otherwise be read back as an escape.
            if (!valid || isEscape(name, i)) {
                buf.append("_x");
                // A char is at most FFFF, so padding to four digits always fits, e.g. ' ' gives
                // "20" and then "_x0020_".
                String hex = Integer.toHexString(c).toUpperCase();
                for (int j = hex.length(); j < 4; j++) {
                    buf.append('0');
                }
                buf.append(hex).append('_');
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * True if an "_xHHHH_" sequence starts at the index.
     */
    protected static boolean isEscape(String name, int i) {
        // The length test runs first, so the charAt calls stay in range.
        if (i + 7 > name.length() || name.charAt(i) != '_' || name.charAt(i + 1) != 'x'
                || name.charAt(i + 6) != '_') {
            return false;
        }
        for (int j = i + 2; j < i + 6; j++) {
            // Hex digits of either case are accepted, though encode writes upper case only.
            if (Character.digit(name.charAt(j), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isValid(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!(i == 0 ? isNameStart(name.charAt(i)) : isNameChar(name.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isNameStart(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
    }

    protected static boolean isNameChar(char c) {
        return isNameStart(c) || (c >= '0' && c <= '9') || c == '-' || c == '.';
    }
}
