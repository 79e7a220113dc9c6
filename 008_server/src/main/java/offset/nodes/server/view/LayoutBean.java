/*
 * Holds whether a layout shows its action area, and the browser type. Each change of the flag
 * calls FacesUtils.refresh so the page is rendered again with the new value.
 */
package offset.nodes.server.view;

import java.io.IOException;

import javax.faces.event.ActionEvent;
import javax.jcr.RepositoryException;

/**
 * Backing bean to the content of the layouts
 */
public class LayoutBean {
  public static final String ELEMENT_ID_APPLET= "appletDialog";

  /**
   * Starts true. isShowingActions and isShowActions both return it, and isHidingActions returns
   * its negation.
   */
  boolean showingActions= true;

public LayoutBean() {
}

  public boolean isShowingActions() {
      return showingActions;
  }

  public boolean isHidingActions() {
      return !showingActions;
  }

  public boolean isShowActions() {
      return showingActions;
  }

  public void showActions(ActionEvent e) throws RepositoryException,IOException  {
      showingActions= true;
      FacesUtils.refresh();
  }

  public void setShowActions(boolean show) throws RepositoryException,IOException  {
      showingActions= show;
      FacesUtils.refresh();
  }

  public void hideActions(ActionEvent e) throws RepositoryException,IOException  {
      showingActions= false;
      FacesUtils.refresh();
  }

    public boolean isNoresizeIfNoBorder() {
        // True only when the detected user agent type is safari; a new detector parses the header
        // on each call.
        return getUserAgentType().equals("safari");
    }

    public String getUserAgentType() {
        return UserAgentDetector.getInstance(FacesUtils.getRequest()).getUserAgentType();
    }

}
