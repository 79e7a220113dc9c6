package offset.nodes.client.dialog.navigation.view;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Card panel that records the name it last showed, since CardLayout has no getter for the visible
 * card.
 */
public class NavigationPanel extends JPanel {
    
    String cardName = null;
    
    public NavigationPanel() throws Exception {
        initComponents();
    }
    
    public void addCard(AbstractCardPanel panel) {
        add(panel, panel.getCardName());
    }
    
    /**
     * CardLayout ignores an unknown name, but the name is still recorded as current.
     */
    public void showCard(String cardName) {
        ((CardLayout)getLayout()).show(this, cardName);
        this.cardName = cardName;
    }

    /**
     * Null until showCard is first called.
     */
    public String getCurrentCard() {
        return cardName;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setLayout(new java.awt.CardLayout());
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables

}
