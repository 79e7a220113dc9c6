/*
 * Checks that a LazyExpandingNode for /sample, filled by a FolderPopulator that returns one shared
 * list, lists each folder once after it reloads its folders. The node is populated, a second
 * folder is added to the same list, and repopulateFolders runs; the expected count of two fails if
 * /sample/a shows up twice.
 */
package offset.nodes.client.chooser.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.FolderPopulator;

import org.junit.Test;

/**
 * The node chooser reloads a folder after a new folder was made in it.
 */
public class LazyExpandingNodeTest {

    @Test
    public void repopulatingShowsEachFolderOnce() throws Exception {
        // The populator returns this same list on every call, so a folder added later appears in
        // the next population.
        final List<FolderNode> folders = new ArrayList<FolderNode>();
        folders.add(new FolderNode("/sample/a", false, null, "nt:folder"));
        LazyExpandingNode node = new LazyExpandingNode(new FolderPopulator() {
            public Collection populate(String path) {
                return folders;
            }
        }, new FolderNode("/sample", true, null, "nt:folder"));
        // First population, while the list holds only /sample/a.
        node.populateChildren();

        folders.add(new FolderNode("/sample/b", false, null, "nt:folder"));
        // The reload now gets both /sample/a and /sample/b from the populator.
        node.repopulateFolders();

        assertEquals(2, node.getChildCount());
        // The new folder is expected at index 1, after /sample/a, named by the last segment of its
        // path.
        assertEquals("b", ((LazyExpandingNode) node.getChildAt(1)).getName());
    }
}
