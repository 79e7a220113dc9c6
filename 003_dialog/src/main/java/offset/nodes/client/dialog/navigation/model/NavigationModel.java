package offset.nodes.client.dialog.navigation.model;

import java.applet.Applet;

import offset.nodes.client.dialog.navigation.view.AbstractCardPanel;

/**
 * A card of the navigation applet: it builds its panel and brings it up to date with the page
 * shown in the content frame. A card is valid after an update and stays so until invalidated;
 * the applet refreshes an invalid card when it is shown again.
 */
public abstract class NavigationModel {

    /**
     * A new card starts invalid, so it is updated the first time it is shown.
     */
    boolean valid = false;

    public abstract void setApplet(Applet applet);

    /**
     * Creates the panel. Called once, before getPanel.
     */
    public abstract void initPanel() throws Exception;

    public abstract AbstractCardPanel getPanel();

    /**
     * Reads the page shown in the content frame and updates the panel with it.
     */
    public abstract void updatePage() throws Exception;

    /**
     * Updates the panel from the current page; the card is valid afterwards. If updatePage
     * throws, the card keeps its former state.
     */
    public void update() throws Exception {
        updatePage();
        valid = true;
    }

    /**
     * Marks the card as out of date, e.g. because another card was updated for a new page.
     */
    public void invalidate() {
        // Only clears the flag; the panel keeps its content until the next update.
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

}
