/*
 * Exposes the Spring application context through a static getter, so code that is not a bean can
 * look up beans by name.
 */
package offset.nodes.client.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NodesConfig implements ApplicationContextAware {

    static ApplicationContext context;

    public static Object getBean(String name) {
        // Works only after Spring has created this bean and set the context; before that the
        // context is null.
        return context.getBean(name);
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

}
