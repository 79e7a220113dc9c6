package offset.nodes.client.editor.model;

public class XmlUtils {

	/**
	 * This method escapes the string input for use as an XML attribute value.
	 * Tabs and line breaks are dropped, characters outside the range 0x20-0x7f
	 * become numeric character references.
	 * @param input
	 * @return
	 */
	public static String attributeValueToXML(String input) {
		// Every character is checked individually, so the output can be longer than the input.
		int length = input.length();
		input.toCharArray();

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < length; i++) {
			switch (input.charAt(i)) {
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			// Tab, line feed and carriage return are dropped rather than encoded.
			case 0x9:
			case 0xa:
			case 0xd:
				break;
			default:
				// Characters from space to 0x7f pass through; all others become decimal
				// references, e.g. 'é' becomes "&#233;".
				if (input.charAt(i) >= 0x20 && input.charAt(i) <= 0x7f) {
					buf.append(input.charAt(i));
				} else {
					buf.append("&#");
					int codePoint = input.codePointAt(i);
					buf.append(String.valueOf(codePoint));
					i += Character.charCount(codePoint) - 1;
					buf.append(";");
				}
			}
		}
		return buf.toString();
	}

}
