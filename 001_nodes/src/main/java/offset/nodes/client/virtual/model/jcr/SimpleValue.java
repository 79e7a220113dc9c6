/*
 * Minimal JCR Value that holds a string. getString and getType work, with the type always STRING,
 * while the boolean, date, double, long and stream getters throw UnsupportedOperationException.
 */
package offset.nodes.client.virtual.model.jcr;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Calendar;

import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;

/**
 * A value wrapping a string
 *
 */
public class SimpleValue implements Value, Serializable {
    
    /**
     * May be null; getString returns it unchanged.
     */
    String value;

    public SimpleValue(String value) {
        this.value=value;
    }

    /**
     * No conversion is attempted, so callers must read the text through getString.
     */
    public boolean getBoolean() throws ValueFormatException, IllegalStateException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Calendar getDate() throws ValueFormatException, IllegalStateException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public double getDouble() throws ValueFormatException, IllegalStateException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long getLong() throws ValueFormatException, IllegalStateException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public InputStream getStream() throws IllegalStateException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getString()  {
        return value;
    }

    /**
     * Fixed at STRING whatever the text, so PropertyValueFormatter.format takes its getString
     * branch and never calls the unsupported getDate.
     */
    public int getType() {
        return PropertyType.STRING;
    }
}
