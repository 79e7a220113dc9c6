/*
 * Stand-in for org.apache.jackrabbit.spi.commons.query.QueryTreeBuilderRegistry of
 * jackrabbit-spi-commons 1.5.5. The original finds the query builders with
 * javax.imageio.spi.ServiceRegistry, which on JDK 9+ refuses classes that are no ImageIO SPI, so
 * every XPath or SQL query fails. This class has the same name and public methods and finds the
 * builders with java.util.ServiceLoader, from the same META-INF/services file of the jar. It must
 * come ahead of jackrabbit-spi-commons on the class path.
 */
package org.apache.jackrabbit.spi.commons.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import javax.jcr.query.InvalidQueryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the query tree builder for a query language, out of the builders listed in
 * META-INF/services/org.apache.jackrabbit.spi.commons.query.QueryTreeBuilder.
 */
public class QueryTreeBuilderRegistry {

    /**
     * One logger for the class, used only by the static initializer below.
     */
    private static final Logger log = LoggerFactory.getLogger(QueryTreeBuilderRegistry.class);

    /**
     * The builders found, in the order of the services files.
     */
    private static final List<QueryTreeBuilder> BUILDERS = new ArrayList<QueryTreeBuilder>();

    /**
     * The languages of all builders.
     */
    private static final Set<String> LANGUAGES;

    static {
        Set<String> languages = new HashSet<String>();
        try {
            for (QueryTreeBuilder builder : ServiceLoader.load(QueryTreeBuilder.class,
                    QueryTreeBuilderRegistry.class.getClassLoader())) {
                BUILDERS.add(builder);
                languages.addAll(Arrays.asList(builder.getSupportedLanguages()));
            }
        } catch (ServiceConfigurationError e) {
            // A broken services entry ends the scan: builders found before it stay registered, and
            // a language of a later one then gets InvalidQueryException.
            log.warn("Unable to load providers for QueryTreeBuilder: " + e);
        }
        LANGUAGES = Collections.unmodifiableSet(languages);
    }

    /**
     * Gets the first builder that handles the language.
     * @param language the query language, e.g. javax.jcr.query.Query.XPATH
     * @return the builder
     * @throws InvalidQueryException if no builder handles the language
     */
    public static QueryTreeBuilder getQueryTreeBuilder(String language)
            throws InvalidQueryException {
        for (QueryTreeBuilder builder : BUILDERS) {
            if (builder.canHandle(language)) {
                return builder;
            }
        }
        throw new InvalidQueryException("Unsupported language: " + language);
    }

    /**
     * Gets the languages of all builders.
     * @return the query languages
     */
    public static String[] getSupportedLanguages() {
        return LANGUAGES.toArray(new String[LANGUAGES.size()]);
    }
}
