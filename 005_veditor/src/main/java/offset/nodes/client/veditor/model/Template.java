/*
 * Holds one template's description: a name, an element path, a root VirtualElement tree, optional
 * HTML and description text, a repetition flag and type information. The constructor creates an
 * empty-named root that belongs to the given block. All other state is filled in through setters.
 * The element path has no setter, so it is fixed at construction.
 */
package offset.nodes.client.veditor.model;

import offset.nodes.client.editor.model.messages.TemplateInformation;

public class Template {

    String name = null;
    String elementPath = null;
    VirtualElement root;
    String value = null;
    String html = null;
    String descriptionText = null;
    /**
     * Read through occursMultiple(). It stays false until setOccursMultiple(true) is called.
     */
    boolean occursMultiple = false;
    TemplateInformation typeInformation = null;
    VirtualBlock virtualBlock;

    public Template(String name, String elementPath, VirtualBlock virtualBlock) {
        this.virtualBlock = virtualBlock;
        this.name = name;
        this.elementPath = elementPath;
        // The root starts with an empty name and no children. Callers either build the template
        // tree beneath it or swap it out with setRoot.
        root = new VirtualElement("", virtualBlock);
    }

    public TemplateInformation getTypeInformation() {
        return typeInformation;
    }

    public void setTypeInformation(TemplateInformation typeInformation) {
        this.typeInformation = typeInformation;
    }

    public VirtualElement getRoot() {
        return root;
    }

    public void setRoot(VirtualElement root) {
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getElementPath() {
        return elementPath;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public boolean occursMultiple() {
        return occursMultiple;
    }

    public void setOccursMultiple(boolean occursMultiple) {
        this.occursMultiple = occursMultiple;
    }
}
