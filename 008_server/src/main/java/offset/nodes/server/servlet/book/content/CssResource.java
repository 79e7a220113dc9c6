/*
 * Rewrites the url(...) references in a style sheet for the book. Each reference is resolved
 * against the directory of the sheet's repository reference. It is then recorded as a Resource
 * with empty binary content, keyed by repository reference, and replaced in the text by the name
 * builder's CSS image name. The constructor does all the work through init. Afterwards getContent
 * returns the rewritten text and getResources returns the collected images.
 */
package offset.nodes.server.servlet.book.content;

import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import offset.nodes.server.servlet.book.NameBuilder;
import offset.nodes.server.servlet.book.provider.NodeProvider;

public class CssResource {
    private HashMap<String, Resource> resources = new HashMap<String, Resource>();

    private NodeProvider nodeProvider;

    boolean scriptingEnabled;

    String content;

    public CssResource(String repositoryRef, String content,
        NameBuilder nameBuilder) {
        
        init(repositoryRef, content, nameBuilder);
    }
    
    
    public void init(String repositoryRef, String content, NameBuilder nameBuilder) {
        // Directory of the sheet, for example "/a/b/style.css" gives "/a/b"; without a slash it is
        // "", so a relative "x.png" becomes "/x.png".
        String path = repositoryRef.lastIndexOf("/") >= 0 ? repositoryRef
            .substring(0, repositoryRef.lastIndexOf("/")) : "";

        // The group stops at the first ")" and leaves out quotes around the argument.
        Pattern pattern = Pattern.compile("url\\(\\s*['\"]?([^)'\"]*)['\"]?\\s*\\)");
        Matcher matcher = pattern.matcher(content);

        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String name = matcher.group(1);

            name = stripContextAndServlet(name);
            
            Resource resource;
            
            // A relative "img/x.png" under path "/a/b" becomes "/a/b/img/x.png"; names that
            // already start with "/" are kept.
            if (name.startsWith("/")) {
                resource = new Resource(name);
            } else {
                resource = new Resource(path + "/" + name);
            }

            resource.setBookRef(nameBuilder.buildImageName(resource.getRepositoryRef()));

            addResource(resource);

            // Any quotes around the original argument are not carried over into the rewritten
            // url().
            matcher.appendReplacement(result, "url("+nameBuilder.buildCssImageName(resource.getRepositoryRef())+")");
        }

        // Copies the text after the last match; without it everything after the final url() would
        // be lost.
        matcher.appendTail(result);

        setContent(result.toString());
    }

    /** Strips Context and Servlet name. For example, the path '/nodes/servlet/abc' will be returned as 'abc' */
    protected String stripContextAndServlet(String name)
    {
        // Trace for "/nodes/servlet/abc": the search for "/" starts at index 7 and finds it at 14,
        // so substring(15) gives "abc". If no later slash exists, indexOf returns -1 and the whole
        // name comes back. The result has no leading slash, so init treats it as relative.
        if (!name.startsWith("/nodes"))
        {
            return name;
        }
        
        int start = name.indexOf("/", "nodes".length() +2);
        
        return name.substring(start+1);
    }

    public Collection<Resource> getResources() {
        return resources.values();
    }

    public void addResource(Resource resource) {
        // Replaces any content on the resource with empty bytes to be filled later. A second url()
        // with the same repository reference overwrites the first entry, so each image is listed
        // once.
        resource.setContent(new BinaryContent());
        
        resources.put(resource.getRepositoryRef(), resource);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
