package offset.nodes.client.chooser.model;

import java.util.Collection;

/**
 * Supplies children for lazily expanded folders.
 */
public interface FolderPopulator {

  /** Returns the child nodes of the folder at the given path */
  Collection populate(String path) throws Exception;

}
