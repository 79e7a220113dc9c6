/*
 * Builds a breadcrumb for a repository path out of JSF child components. It adds a leading "/"
 * text and a link labelled jcr:root to the repository root, then a "/" text and a link for each
 * path segment. Each link target is FacesUtils.getRepositoryPath() plus the path accumulated up to
 * that segment.
 */
package offset.nodes.server.view.component;

import java.util.StringTokenizer;

import javax.faces.component.html.HtmlOutputLink;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;

import offset.nodes.server.view.FacesUtils;

/**
 * Create HTML for repository path.
 */
public class PathComponent extends HtmlPanelGroup implements ContainerComponent
{

    /** Reserved for path in UI components */
    public static final String PAR_PATH = "path";

    /**
     * Create component subviews.
     */
    @Override
    public void initComponents()
    {
        String path = (String) getAttributes().get(PAR_PATH);
        // Without a path attribute no children are added at all.
        if (path == null) return;

        HtmlOutputText out = new HtmlOutputText();
        out.setValue("/");
        getChildren().add(out);

        HtmlOutputLink link = new HtmlOutputLink();
        link.setValue(FacesUtils.getRepositoryPath()+"/");
        getChildren().add(link);
        out = new HtmlOutputText();
        out.setValue("jcr:root");
        link.getChildren().add(out);
        StringBuffer currentPath = new StringBuffer();

        // StringTokenizer skips empty segments, so "/a//b/" yields the same links as "/a/b":
        // root/a labelled a and root/a/b labelled b.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        while (tokenizer.hasMoreTokens()) {
            String pathComponent = tokenizer.nextToken();
            currentPath.append("/"+pathComponent);
            out = new HtmlOutputText();
            out.setValue("/");
            getChildren().add(out);

            link = new HtmlOutputLink();
            link.setValue(FacesUtils.getRepositoryPath()+currentPath);
            getChildren().add(link);
            out = new HtmlOutputText();
            out.setValue(pathComponent);
            link.getChildren().add(out);
        }

    }
    /**
     * Returns the component family.
     */
    public String getFamily()
    {
        return "pathFamily";
    }

}
