package offset.nodes.client.editor.model.messages;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;

import org.junit.Test;

/**
 * An UploadPage request must pass the server's class filter, which accepts only java.*,
 * offset.nodes.* and primitive classes, and keep its last-modified stamp on the way.
 */
public class UploadPageTest {

    /**
     * Reads objects like the server's MessageServlet: any other class is refused.
     */
    static class FilteredInputStream extends ObjectInputStream {

        FilteredInputStream(byte[] bytes) throws IOException {
            super(new ByteArrayInputStream(bytes));
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            while (name.startsWith("["))
                name = name.substring(1);
            if (name.startsWith("L") && name.endsWith(";"))
                name = name.substring(1, name.length() - 1);
            if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("offset.nodes."))
                throw new InvalidClassException(desc.getName(), "Class not accepted in request");
            return super.resolveClass(desc);
        }
    }

    @Test
    public void lastModifiedPassesServerClassFilter() throws Exception {
        Calendar lastModified = Calendar.getInstance();
        lastModified.add(Calendar.HOUR, -1);
        UploadPage.Request request = new UploadPage.Request();
        request.setPath("/pages/page");
        request.setLastModified(lastModified);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(request);
        out.close();
        UploadPage.Request received = (UploadPage.Request) new FilteredInputStream(bytes.toByteArray()).readObject();

        assertEquals(lastModified.getTimeInMillis(), received.getLastModified().getTimeInMillis());
    }
}
