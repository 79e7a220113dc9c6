/*
 * Process-wide cache of compiled XSLT Templates keyed by style sheet path. getTemplates reads the
 * file's modification time through VirtualModel on every call and recompiles when there is no
 * entry or the file is newer. invalidateTemplate drops an entry so the next call compiles again.
 * Compilation reads the file through the model and loads referenced style sheets through
 * VirtualModel.RepositoryResolver; every map access holds the lock on cache.
 */
package offset.nodes.server.virtual.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.RepositoryException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamSource;

import offset.nodes.server.binary.controller.BinaryAttribute;

public class StyleSheetCache {
    static StyleSheetCache instance = null;

    /**
     * Lazily created singleton; synchronizing on the class keeps two first callers from each
     * creating one.
     */
    public synchronized static StyleSheetCache getInstance() {
        if (instance == null) {
            instance = new StyleSheetCache();
        }
        return instance;
    }

    HashMap<String, TemplatesInfo> cache = new HashMap<String, TemplatesInfo>();
    
    
    public Templates getTemplates(VirtualModel model, String styleSheetPath) throws RepositoryException {
        TemplatesInfo info;
        synchronized(cache) {
            info = cache.get(styleSheetPath);
        }
        Calendar modification = model.getFileModificationTime(styleSheetPath);
        // A missing file returns null and leaves any cached entry in place.
        if (modification == null) {
            return null;
        }
        // recompile if not cached yet or the style sheet has changed since
        if ((info == null)|| modification.after(info.getModification())) {
            // The staleness check runs outside the lock; two threads seeing a stale entry may both
            // compile, and the later put wins.
            synchronized(cache) {
                try {
                    // If createTemplates finds no file it returns null, and that null is cached
                    // with the timestamp, so calls return null until the modification time moves
                    // on.
                    info = new TemplatesInfo(modification, createTemplates(model, styleSheetPath));
                    cache.put(styleSheetPath, info);
                } catch (TransformerConfigurationException ex) {
                    // After a failed compile, info still holds the previous entry, so callers keep
                    // getting the old templates, or null if none was cached.
                    Logger.getLogger(StyleSheetCache.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }        
        if (info == null) {
            return null;
        }
        return info.getTemplates();        
    }

    public void invalidateTemplate(String styleSheetPath) {
        synchronized(cache) {
            cache.remove(styleSheetPath);
        }
    }


    protected Templates createTemplates(VirtualModel model, String styleSheetPath) throws RepositoryException, TransformerConfigurationException {
        
        BinaryAttribute info = model.getFile(styleSheetPath);
        if (info == null) {
            return null;
        }
        Source templateSource = new StreamSource(info.getInput());
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        SAXTransformerFactory saxFactory = ((SAXTransformerFactory) transformerFactory);
        // Lets xsl:include and xsl:import hrefs load from the repository while the sheet compiles.
        saxFactory.setURIResolver(new VirtualModel.RepositoryResolver(model));
        Templates result = transformerFactory.newTemplates(templateSource);
        return result;

    }

    /**
     * Pairs compiled templates with the modification time of the file they came from, for the
     * staleness check above.
     */
    class TemplatesInfo {
        Calendar modification;
        Templates templates;

        public TemplatesInfo(Calendar modification, Templates templates) {
            this.modification = modification;
            this.templates = templates;
        }

        public Calendar getModification() {
            return modification;
        }

        public Templates getTemplates() {
            return templates;
        }
    }

}
