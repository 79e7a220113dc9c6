package offset.nodes.server.view.component.applet;

/**
 * Managed bean for applet dialogs.
 * This bean has a single boolean flag which decides whether an applet dialog markup is to be generated.
 */
public class AppletModel
{
    /**
     * Off by default, so no applet dialog markup is produced until it is switched on.
     */
    boolean rendered = false;

    public boolean isRendered()
    {
        boolean result = rendered;
        return result;
    }

    public void setRendered(boolean rendered)
    {
        this.rendered = rendered;
    }

}
