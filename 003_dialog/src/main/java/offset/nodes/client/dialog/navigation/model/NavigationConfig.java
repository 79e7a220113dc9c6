package offset.nodes.client.dialog.navigation.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration bean, looked up under "core.navigationConfig", that lists the cards of the
 * navigation applet. The first card is shown at start.
 */
public class NavigationConfig {

    public void setCards(Collection<NavigationModel> cards) {
        this.cards = cards;
    }

    /**
     * Returns the card list itself, not a copy, so that configuration code can add cards to it.
     */
    public Collection<NavigationModel> getCards() {
        return cards;
    }

    /**
     * Starts empty rather than null, so cards can be added without calling setCards first.
     */
    private Collection<NavigationModel> cards = new ArrayList<NavigationModel>();

}
