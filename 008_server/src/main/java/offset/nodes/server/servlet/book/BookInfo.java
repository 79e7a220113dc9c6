package offset.nodes.server.servlet.book;

import java.util.Calendar;
import java.util.Locale;

/**
 * Describes a book as a whole: its id and name, who created and last modified its root node and
 * when, the version of the root node and the locale the book is written for. The title page and
 * the package document take their metadata from here; values that are unknown stay null.
 */
public class BookInfo {

    /**
     * Every field starts null, and a getter returns null until its setter is called.
     */
    String id;
    String name;
    String creator;
    /**
     * Both Calendar values are stored as passed, not copied. Changing the caller's Calendar
     * afterwards changes this info too.
     */
    Calendar creation;
    String modifier;
    Calendar modification;
    String version;
    /**
     * Stays null when the locale is unknown; no default is applied here.
     */
    Locale locale;

    public BookInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Calendar getCreation() {
        return creation;
    }

    public void setCreation(Calendar creation) {
        this.creation = creation;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Calendar getModification() {
        return modification;
    }

    public void setModification(Calendar modification) {
        this.modification = modification;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
