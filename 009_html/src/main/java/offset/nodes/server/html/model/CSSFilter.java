/*
 * Streams a style sheet line by line and scales every point size by a factor, 1.42 by default.
 * read fetches a new line through nextLine once the current one is used up. nextLine splits the
 * line at colons and semicolons and passes each token ending in "pt" to updatePointSizes, which
 * rescales each space-separated value through updatePointSize. Each line gets a CRLF ending, and
 * read returns its characters one at a time.
 */
package offset.nodes.server.html.model;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class CSSFilter extends InputStream {

    /**
     * Starts empty so that the first read calls nextLine; becomes null at the end of input, after
     * which read returns -1.
     */
    String line = "";
    int pos = 0;
    BufferedReader reader = null;

    public static final double POINTSIZE_FACTOR = 1.42;

    public CSSFilter (final InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in));
    }

    /**
     * Used as each line is read, so setFactor must be called before reading to affect the whole
     * sheet.
     */
    double factor = POINTSIZE_FACTOR;

    /**
     * Keeps only the digits and scales the integer, truncating: "18pt" gives 18 * 1.42 = 25.56 and
     * so "25pt". A value without digits cannot be parsed and ends as an IOException.
     */
    protected String updatePointSize (String property) throws IOException {
        StringBuffer value = new StringBuffer();
        for (int i=0; i<property.length(); i++) {
            if (Character.isDigit(property.charAt(i))) {
                value.append(property.charAt(i));
            }
        }
        int size = 0;
        try {
            size = Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
        size = (int)((double)size * factor);
        return "" + size + "pt";
    }
    protected String updatePointSizes (final String property) throws IOException {
        StringBuilder result = new StringBuilder();
        // Splitting " 9pt 9pt" at spaces gives "", "9pt", "9pt"; the empty first piece is skipped
        // and the result is "12pt 12pt " with a trailing space. An empty piece anywhere else
        // reaches updatePointSize and fails.
        String[] propertyValues = property.split(" ");
        for (int i=0; i<propertyValues.length; i++) {
            if (i==0 || i==propertyValues.length - 1) {
                if (propertyValues[i].length() == 0) {
                    // pass leading and trailing white-spaces
                    continue;
                }
            }
            result.append(updatePointSize(propertyValues[i]) + " ");
        }
        return result.toString();
    }

    protected String useBrowserSettings (String in) throws IOException {   
        StringBuffer buf = new StringBuffer();
        // Delimiters come back as tokens so they are copied into the result; the tokenizer reads
        // the field line, which nextLine has just set to the same text as the argument. Example:
        // "padding-top:18pt;" becomes "padding-top:25pt ;".
        StringTokenizer parser = new StringTokenizer(line, ":;", true);
        while (parser.hasMoreTokens()) {
            String token = parser.nextToken();
            if (token.endsWith("pt")) {
                token = updatePointSizes(token);
            }
            buf.append(token);
        }
        
        return buf.toString();
    }

    protected void nextLine () throws IOException {
        line = reader.readLine();
        if (line == null) {
            return;
        }
        // readLine strips the line ending, so CRLF is appended; pos restarts at the beginning of
        // the new line.
        line = useBrowserSettings(line) + "\r\n";
        pos = 0;
    }

    @Override
    public int read() throws IOException {
        if (line == null) {
            return -1;
        }

        if (pos >= line.length()) {
            nextLine();
        }
        if (line == null) {
            return -1;
        }

        return line.charAt(pos++);
    }

    public void setFactor (double factor) {
        this.factor = factor;
    }

    public static void main (String[] arguments) throws Exception {
        String test =
              ".info {\n"
            + " background-image: url(/nodes/registry/jcr:system/nodes/resources/images/info.png);\n"
            + "background-repeat: no-repeat;\n"
            + "background-position: 9pt 9pt;\n"
            + "padding-top:18pt;\n"
            + "padding-left: 60pt;\n"
            + "padding-bottom:9pt;\n"
            + "background-color:#C9E3F4;\n"
            + "border-radius: 1em;\n"
            + "box-shadow: gray 0.5em 0.5em 0.3em;\n"
            + "};";
        ByteArrayInputStream in = new ByteArrayInputStream(test.getBytes());
        CSSFilter filter = new CSSFilter(in);
        byte[] buf = new byte[4096];
        int count = filter.read(buf);
        in.close();
        System.out.print(new String(buf, 0, count));
        
    }

}
