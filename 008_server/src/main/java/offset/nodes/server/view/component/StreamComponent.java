package offset.nodes.server.view.component;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Writes the "content" attribute unescaped into the page, e.g. the stored markup of a page. The
 * content is either an input stream, read as UTF-8 and closed afterwards, or a string.
 */
public class StreamComponent extends UIComponentBase
{
    /** Reserved for the content in UI components */
    public static final String PAR_CONTENT = "content";

    /**
     * Called by framework to render the component
     */
    @Override
    public void encodeBegin(FacesContext context) throws IOException
    {
        // When the component is not rendered, a stream attribute is neither read nor closed.
        if (!isRendered()) return;

        ResponseWriter writer = context.getResponseWriter();
        Object content = getAttributes().get(PAR_CONTENT);
        if (content instanceof InputStream) {
            // Always decoded as UTF-8; the writer encodes the text again for the response.
            Reader in = new InputStreamReader((InputStream) content, "UTF-8");
            try {
                char[] buf = new char[4096];
                int count;
                while ((count = in.read(buf)) > 0) {
                    writer.write(buf, 0, count);
                }
            } finally {
                // Closing the reader closes the stream, so a stream attribute cannot be read by a
                // second render.
                in.close();
            }
        } else if (content != null) {
            // Any other object is written through toString; a null attribute writes nothing.
            writer.write(content.toString());
        }
    }

    /**
     * Returns the component family.
     */
    @Override
    public String getFamily()
    {
        return "streamFamily";
    }
}
