package offset.nodes.server.view.component.applet;

import java.util.Collection;

import org.springframework.beans.factory.InitializingBean;

/**
 * Merges a number of jar dependencies with a base jar.
 */
public class AppletJarConfigElementAdditionalDependencies
    implements InitializingBean
{
    AppletJarConfigElement base;
    Collection<AppletJarConfigElement> additionalDependencies;

    /**
     * Gets the base jar.
     * @return jar
     */
    public AppletJarConfigElement getBase()
    {
        return base;
    }

    /**
     * Sets the base jar.
     * @param base jar
     */
    public void setBase(AppletJarConfigElement base)
    {
        this.base = base;
    }

    /**
     * Gets the list of additional jars.
     * @return list of additional jars
     */
    public Collection<AppletJarConfigElement> getAdditionalDependencies()
    {
        return additionalDependencies;
    }

    /**
     * Sets the list of additional dependencies.
     * @param additionalDependencies list of additional jar dependencies.
     */
    public void setAdditionalDependencies(Collection<AppletJarConfigElement> additionalDependencies)
    {
        this.additionalDependencies = additionalDependencies;
    }

    /**
     * Merges dependencies.
     * @throws Exception
     */
    public void afterPropertiesSet()
        throws Exception
    {
        // Runs after Spring has set both properties and appends the extra jars to the base jar's
        // own dependency list, so every user of the base element sees them. The base must already
        // have a non-null dependency list.
        base.getDependencies().addAll(additionalDependencies);
    }
}
