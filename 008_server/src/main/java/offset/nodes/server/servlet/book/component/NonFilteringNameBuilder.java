/*
 * Maps each CSS image, image, style sheet and page reference to itself, so book names are the same
 * as repository references.
 */
package offset.nodes.server.servlet.book.component;

import offset.nodes.server.servlet.book.NameBuilder;

public class NonFilteringNameBuilder  implements NameBuilder
{
    public String buildCssImageName(String ref)
    {
        return ref;
    }

    public String buildImageName(String ref)
    {
        return ref;
    }
    
    public String buildStyleSheetName(String ref)
    {
        return ref;
    }

    public String buildPageName(String ref)
    {
        return ref;
    }
}
