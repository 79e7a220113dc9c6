/*
 * Hosts the navigation cards in an applet. initUI reads the service URL and repository parameters
 * and loads node and property type icons from the server. It then builds one card per configured
 * NavigationModel, handing each model the applet, server and repository as its interfaces allow,
 * and shows the first card. The models map, keyed by card name, links the card visible in
 * NavigationPanel back to its model. update refreshes the current card and invalidates the others,
 * so show refreshes a card only when it is no longer valid; show, update and startApplet each run
 * through doPrivileged.
 */
package offset.nodes.client.dialog.navigation.view;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import offset.nodes.client.chooser.model.GetNodeTypeIcons;
import offset.nodes.client.chooser.model.GetPropertyTypeIcons;
import offset.nodes.client.chooser.model.TypeIconProvider;
import offset.nodes.client.dialog.navigation.model.ComponentDialogEnvironment;
import offset.nodes.client.dialog.navigation.model.NavigationConfig;
import offset.nodes.client.dialog.navigation.model.NavigationModel;
import offset.nodes.client.dialog.navigation.model.RepositoryAware;
import offset.nodes.client.dialog.navigation.model.ServiceClient;
import offset.nodes.client.model.CollectionRequest;
import offset.nodes.client.model.CollectionResponse;
import offset.nodes.client.model.NodeTypeIcon;
import offset.nodes.client.model.PropertyTypeIcon;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.view.ConfiguredApplet;

public class NavigationApplet extends ConfiguredApplet {

    ServerModel server = null;

    protected NavigationPanel navigationPanel = null;

    String repository = null;

    public static final String PAR_SERVICE = "service";

    public static final String PAR_REPOSITORY = "repository";

    /**
     * Maps card name to model. addCard fills it; the show and update actions read it using the
     * panel's current card name.
     */
    protected HashMap<String, NavigationModel> models = new HashMap<String, NavigationModel>();

    public void initUI() {
        try {
            String url = getParameter(PAR_SERVICE);
            repository = getParameter(PAR_REPOSITORY);
            server = new ServerModel(new URL(url));
            initTypeIcons(server);
            navigationPanel = new NavigationPanel();
            // Card order follows the collection returned by the configuration bean; the first card
            // is the one shown at start.
            Collection<NavigationModel> navigationCards = ((NavigationConfig)getApplicationContext().getBean("core.navigationConfig")).getCards();
            NavigationModel selectedCard = null;
            for (NavigationModel navigationCard : navigationCards) {
                if (selectedCard == null) {
                    selectedCard = navigationCard;
                }
                navigationCard.setApplet(this);
                // Server and repository reach each model before addCard, so initPanel can already
                // hand the server to its panel.
                if (navigationCard instanceof ServiceClient) {
                    ((ServiceClient)navigationCard).setServer(server);
                }
                if (navigationCard instanceof RepositoryAware) {
                    ((RepositoryAware)navigationCard).setRepository(repository);
                }
                addCard(navigationCard);
            }
            // Showing the card records its name in the panel, which update then uses to find the
            // model to refresh.
            navigationPanel.showCard(selectedCard.getPanel().getCardName());                

            add(navigationPanel);
            update();
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    class ShowCardAction implements PrivilegedAction<Void> {

        String cardName;

        public ShowCardAction(String cardName) {
            this.cardName = cardName;
        }

        /**
         * A card left invalid by an earlier update is refreshed when shown; a valid card is shown
         * as it is.
         */
        public Void run() {
            navigationPanel.showCard(cardName);
            if (!models.get(cardName).isValid()) {
                updateCard();
            }
            return null;
        }
    }

    public void show(String cardName) {
        ShowCardAction showCardAction = new ShowCardAction(cardName);
        AccessController.doPrivileged(showCardAction);
    }

    class UpdateAction implements PrivilegedAction<Void> {

        public Void run() {
            try {
                // The work is queued on the Swing event thread, so update returns before the
                // refresh is done.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            NavigationModel current = models.get(navigationPanel.getCurrentCard());
                            current.update();
                            // Every other model is invalidated, so it refreshes only when show
                            // brings it forward.
                            for (NavigationModel model : models.values()) {
                                if (model != current) {
                                    model.invalidate();
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(NavigationApplet.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public void update() {
        UpdateAction update = new UpdateAction();
        AccessController.doPrivileged(update);
    }

    class StartAppletAction implements PrivilegedAction<Void> {

        JApplet base;

        String parameters;

        public StartAppletAction(JApplet base, String parameters) {
            this.base = base;
            this.parameters = parameters;
        }

        /**
         * Creates and initializes a ComponentDialogEnvironment for this applet with the given
         * parameter string, on the event thread.
         */
        public Void run() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ComponentDialogEnvironment dialogEnvironment = new ComponentDialogEnvironment(base, parameters);
                    dialogEnvironment.init();
                }
            });

            return null;
        }
    }

    public void startApplet(String parameters) {
        StartAppletAction startApplet = new StartAppletAction(this, parameters);
        AccessController.doPrivileged(startApplet);
    }

    /**
     * initPanel must run before getPanel, since the card name comes from the panel it creates. A
     * second model with the same card name replaces the first in the map.
     */
    protected void addCard(NavigationModel model) throws Exception {
        model.initPanel();
        models.put(model.getPanel().getCardName(), model);
        navigationPanel.addCard(model.getPanel());
    }

    /**
     * Refreshes only the current card's model, later on the event thread, without invalidating the
     * others.
     */
    protected void updateCard() {
        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        models.get(navigationPanel.getCurrentCard()).update();
                    } catch (Exception ex) {
                        Logger.getLogger(NavigationApplet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends both icon requests in one collection request and casts the responses in the order they
     * were added: the first as node type icons, the second as property type icons. A missing
     * response is skipped. Icons go into the shared TypeIconProvider instance.
     */
    protected void initTypeIcons(ServerModel server) throws Exception {
        CollectionRequest request = new CollectionRequest();
        request.addRequest(new GetNodeTypeIcons.Request());
        request.addRequest(new GetPropertyTypeIcons.Request());
        CollectionResponse collectionResponse = (CollectionResponse)server.sendRequest(request);
        Iterator<ServerResponse> responses = collectionResponse.getServerResponses();
        if (responses.hasNext()) {
            GetNodeTypeIcons.Response response = (GetNodeTypeIcons.Response)responses.next();
            for (NodeTypeIcon icon : response.getIcons()) {
                TypeIconProvider.getInstance().addNodeTypeIcon(icon.getNodeType(), new ImageIcon(icon.getIcon()));
            }
        }
        if (responses.hasNext()) {
            GetPropertyTypeIcons.Response response = (GetPropertyTypeIcons.Response)responses.next();
            for (PropertyTypeIcon icon : response.getIcons()) {
                TypeIconProvider.getInstance().addPropertyTypeIcon(icon.getPropertyType(), new ImageIcon(icon.getIcon()));
            }
        }
    }

    public ServerModel getServer() {
        return server;
    }

}
