package offset.nodes.server.view.component.applet;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures an applet jar (a Spring bean): the archive name, under which applet tags refer to it,
 * its version and the jars it depends on. Applet tags list the archive and its dependencies with
 * their versions, so the plugin can cache them. The version must be set.
 */
public class AppletJarConfigElement
{
    String name;
    String version;
    /**
     * Starts empty, so further dependencies can be added to a jar that declares none.
     */
    List<AppletJarConfigElement> dependencies = new ArrayList<AppletJarConfigElement>();

    public AppletJarConfigElement()
    {
    }

    /**
     * Gets the archive name.
     * @return name of the jar
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the archive name.
     * @param name name of the jar
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the version.
     * @return version of the jar
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Sets the version.
     * @param version version of the jar
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Gets the jars this jar depends on.
     * @return list of dependencies
     */
    public List<AppletJarConfigElement> getDependencies()
    {
        // Returns the live list, not a copy; adding to it changes this configuration.
        return dependencies;
    }

    /**
     * Sets the jars this jar depends on.
     * @param dependencies list of dependencies
     */
    public void setDependencies(List<AppletJarConfigElement> dependencies)
    {
        // Replaces the whole list. After setDependencies(null), getDependencies returns null
        // instead of an empty list.
        this.dependencies = dependencies;
    }
}
