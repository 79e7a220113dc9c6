package offset.nodes.client.dialog.navigation.model;

import java.util.Collection;

import offset.nodes.client.config.CollectionExtender;

/**
 * Lets configuration code add cards to the card list of a NavigationConfig container.
 */
public class NavigationConfigCollectionExtender extends CollectionExtender {

    public Collection getCollection() {
        // The container must be a NavigationConfig; anything else throws ClassCastException.
        return ((NavigationConfig) getContainer()).getCards();
    }
}
