/*
 * Converts JCR values to display strings and back. DATE values use the default locale's date-time
 * format, and every other type is handled as its plain string. The array methods apply the
 * single-value methods element by element and keep positions.
 */
package offset.nodes.client.virtual.model.jcr;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

public class PropertyValueFormatter {

    public static String format(Value value) throws RepositoryException {
        String result;
        switch (value.getType()) {
            case PropertyType.DATE:
                // The text depends on the default locale and time zone; parse uses the same
                // format, so text produced here can be read back.
                result = DateFormat.getDateTimeInstance().format(value.getDate().getTime());
                break;
            default:
                result = value.getString();
        }
        return result;
    }

    public static String[] format(Value[] values) throws RepositoryException {
        String[] result = new String[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = format(values[i]);
        }
        return result;
    }

    /**
     * DATE text must match the default date-time format, or ParseException is thrown. Any other
     * valueType becomes a string value through factory.createValue(String).
     */
    public static Value parse(int valueType, ValueFactory factory, String value) throws ParseException {
        Value result;
        switch (valueType) {
            case PropertyType.DATE:
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(DateFormat.getDateTimeInstance().parse(value));
                result = factory.createValue(calendar);
                break;
            default:
                result = factory.createValue(value);
        }
        return result;
    }

    public static Value[] parse(int valueType, ValueFactory factory, String[] values) throws ParseException {
        // A ParseException on any element aborts the whole array.
        Value[] result = new Value[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = parse(valueType, factory, values[i]);
        }
        return result;

    }
}
