package offset.nodes.example;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Does what the user would do in the applet's windows, step by step; each step waits until the
 * component it needs shows. Components are looked for in the windows showing, the newest first.
 * <ul>
 * <li><code>button:&lt;text&gt;[=&lt;n&gt;]</code> presses the button (or check box) with that text or tool
 * tip, the n-th of them (from 0) where several show;</li>
 * <li><code>check:&lt;text&gt;</code>, <code>uncheck:&lt;text&gt;</code> select or clear a check box;</li>
 * <li><code>tree:&lt;path&gt;</code> selects the node of that path ("/" separated names below the
 * root) in a tree, expanding the nodes on the way;</li>
 * <li><code>drag:&lt;path&gt;=&lt;path&gt;</code> drags the first node of a tree with the mouse and drops it
 * before the second;</li>
 * <li><code>dragbutton:&lt;tool tip&gt;=&lt;path&gt;</code> drags the button with that tool tip with the
 * mouse and drops it on the node of that path of a tree;</li>
 * <li><code>popup:&lt;label&gt;[=&lt;n&gt;]</code> right-clicks the row of a tree, all rows expanded, that
 * shows the label (its text without HTML tags), the n-th of them (from 0), which opens its popup
 * menu; <code>button:&lt;item&gt;</code> then chooses an item;</li>
 * <li><code>text:&lt;n&gt;=&lt;text&gt;</code> types the text into the n-th text field (from 0);</li>
 * <li><code>select:&lt;n&gt;=&lt;text&gt;</code> selects the first occurrence of the text in the n-th
 * editor pane (HTML or other styled text, from 0);</li>
 * <li><code>type:&lt;n&gt;=&lt;text&gt;</code> types the text into the n-th editor pane, key by key;</li>
 * <li><code>key:&lt;n&gt;=&lt;key&gt;</code> presses a key in the n-th editor pane, e.g. "ENTER" or
 * "ctrl ENTER" (the syntax of KeyStroke.getKeyStroke);</li>
 * <li><code>tab:&lt;title&gt;</code> selects the tab of that title in a tabbed pane;</li>
 * <li><code>combo:&lt;item&gt;</code> selects the item in the combo box that has it;</li>
 * <li><code>spinner:&lt;number&gt;</code> sets the spinner;</li>
 * <li><code>cell:&lt;row&gt;,&lt;column&gt;=&lt;value&gt;</code> sets a cell of a table, "true" and
 * "false" as booleans;</li>
 * <li><code>row:&lt;text&gt;</code> selects the row of a table that shows the text in a cell;</li>
 * <li><code>list:&lt;item&gt;</code> selects the item of a list;</li>
 * <li><code>file:&lt;path&gt;</code> chooses the file in a file chooser and approves it;</li>
 * <li><code>applet:&lt;method&gt;[=&lt;argument&gt;]</code> calls a public method of the applet, as the
 * page's script would;</li>
 * <li><code>shot:&lt;file&gt;</code> writes a screenshot (PNG);</li>
 * <li><code>fetch:&lt;page&gt;</code> reads a page of the server in the applet's session and prints
 * its title;</li>
 * <li><code>wait:&lt;seconds&gt;</code> waits.</li>
 * </ul>
 */
public class Driver {

    static final long TIMEOUT_MILLIS = 30000;

    AppletHost host;

    JApplet applet;

    public Driver(AppletHost host, JApplet applet) {
        this.host = host;
        this.applet = applet;
    }

    public void run(List<String> steps) throws Exception {
        for (String step : steps) {
            System.out.println("[host] step " + step);
            // Limit 2 keeps later colons in the argument: "applet:open=a:b" passes "a:b".
            String[] parts = step.split(":", 2);
            perform(parts[0], parts.length > 1 ? parts[1] : "");
            // A pause after every step gives actions queued with invokeLater time to run.
            Thread.sleep(300);
        }
    }

    protected void perform(String kind, String argument) throws Exception {
        // Limit 2 keeps later "=" in the text: "text:0=a=b" types "a=b".
        String[] pair = argument.split("=", 2);
        // "<label>=<n>" names the n-th of several components showing that label
        String label = pair.length > 1 && pair[1].matches("\\d{1,3}") ? pair[0] : argument;
        // The identity test tells which branch the line above took: label is the argument itself
        // only when there was no "=<n>" suffix, and then nth is 0.
        int nth = label == argument ? 0 : Integer.parseInt(pair[1]);
        switch (kind) {
        case "button":
            AbstractButton button = findAll(AbstractButton.class, b -> b.isEnabled() && (label.equals(b.getText()) || label.equals(b.getToolTipText())), nth);
            // later: a button may open a modal dialog, which the next steps answer
            SwingUtilities.invokeLater(() -> button.doClick());
            break;
        case "check":
        case "uncheck":
            AbstractButton box = find(AbstractButton.class, b -> argument.equals(b.getText()));
            if (box.isSelected() != kind.equals("check")) {
                SwingUtilities.invokeLater(() -> box.doClick());
            }
            break;
        case "tree":
            JTree tree = find(JTree.class, t -> true);
            onEventThread(() -> {
                TreePath path = getPath(tree, argument);
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            });
            break;
        case "drag":
            drag(find(JTree.class, t -> true), pair[0], pair[1]);
            break;
        case "dragbutton":
            AbstractButton source = find(AbstractButton.class, b -> pair[0].equals(b.getToolTipText()));
            JTree target = find(JTree.class, t -> true);
            AtomicReference<Point> from = new AtomicReference<Point>();
            AtomicReference<Point> to = new AtomicReference<Point>();
            onEventThread(() -> {
                TreePath path = getPath(target, pair[1]);
                target.scrollPathToVisible(path);
                Rectangle bounds = target.getPathBounds(path);
                from.set(center(source, new Rectangle(source.getSize())));
                to.set(center(target, bounds));
            });
            // The points are read only after invokeAndWait has returned. The Robot then runs off
            // the event thread, where its waitForIdle is allowed.
            drag(from.get(), to.get());
            break;
        case "popup":
            JTree popupTree = find(JTree.class, t -> true);
            onEventThread(() -> {
                // The row count is read again on each pass, so rows revealed by an expansion are
                // expanded too; the whole tree ends up open.
                for (int i = 0; i < popupTree.getRowCount(); i++) {
                    popupTree.expandRow(i);
                }
                int n = nth;
                for (int i = 0; i < popupTree.getRowCount(); i++) {
                    TreePath path = popupTree.getPathForRow(i);
                    // Asks the renderer what it would show, unselected and without focus. The cast
                    // fails if the renderer does not return a JLabel.
                    JLabel shown = (JLabel) popupTree.getCellRenderer().getTreeCellRendererComponent(popupTree, path.getLastPathComponent(),
                            false, true, false, i, false);
                    // HTML is stripped before comparing: "<html><b>Docs</b></html>" matches
                    // "Docs". n drops only on matching rows, so it picks the nth match.
                    if (label.equals(shown.getText().replaceAll("<[^>]*>", "").trim()) && n-- == 0) {
                        Rectangle bounds = popupTree.getPathBounds(path);
                        // A release with the popup-trigger flag set, 2 px inside the row bounds,
                        // for listeners that check isPopupTrigger on release.
                        popupTree.dispatchEvent(new MouseEvent(popupTree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                                InputEvent.BUTTON3_DOWN_MASK, bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
                        return;
                    }
                }
                throw new IllegalArgumentException("no row " + argument);
            });
            break;
        case "text":
            // Counts only editable JTextField instances, subclasses included, in search order.
            JTextComponent field = findAll(JTextComponent.class, t -> t.isEditable() && t instanceof javax.swing.JTextField, Integer.parseInt(pair[0]));
            onEventThread(() -> field.setText(pair[1]));
            break;
        case "select":
            JEditorPane selected = editor(Integer.parseInt(pair[0]));
            onEventThread(() -> {
                // Searches the document text, not getText(), which for HTML returns markup. This
                // keeps the offsets valid for select.
                int start = text(selected).indexOf(pair[1]);
                if (start < 0) {
                    throw new IllegalArgumentException("no text " + pair[1]);
                }
                selected.select(start, start + pair[1].length());
            });
            break;
        case "type":
            JEditorPane typed = editor(Integer.parseInt(pair[0]));
            // One invokeAndWait per character, so each key is handled before the next is sent.
            for (char c : pair[1].toCharArray()) {
                onEventThread(() -> typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
            }
            break;
        case "key":
            JEditorPane pressed = editor(Integer.parseInt(pair[0]));
            KeyStroke key = KeyStroke.getKeyStroke(pair[1]);
            // later: a key may open a modal dialog, as Enter on a data element of the data editor
            SwingUtilities.invokeLater(() -> {
                // Only pressed and released are sent, with no KEY_TYPED, so the key reaches key
                // bindings without inserting a character.
                pressed.dispatchEvent(new KeyEvent(pressed, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), key.getModifiers(), key.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
                pressed.dispatchEvent(new KeyEvent(pressed, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), key.getModifiers(), key.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
            });
            break;
        case "tab":
            JTabbedPane tabs = find(JTabbedPane.class, t -> t.indexOfTab(argument) >= 0);
            onEventThread(() -> tabs.setSelectedIndex(tabs.indexOfTab(argument)));
            break;
        case "combo":
            JComboBox<?> combo = find(JComboBox.class, c -> indexOf(c, argument) >= 0);
            onEventThread(() -> combo.setSelectedIndex(indexOf(combo, argument)));
            break;
        case "spinner":
            JSpinner spinner = find(JSpinner.class, s -> true);
            // Takes whole numbers only; "2.5" throws NumberFormatException.
            onEventThread(() -> spinner.setValue(Integer.valueOf(argument)));
            break;
        case "cell":
            JTable table = find(JTable.class, t -> true);
            String[] cell = pair[0].split(",");
            // Only the exact lowercase words become booleans; "TRUE" stays a string.
            Object value = pair[1].equals("true") || pair[1].equals("false") ? (Object) Boolean.valueOf(pair[1]) : pair[1];
            onEventThread(() -> {
                table.setValueAt(value, Integer.parseInt(cell[0]), Integer.parseInt(cell[1]));
                table.repaint();
            });
            break;
        case "row":
            JTable rows = find(JTable.class, t -> rowOf(t, argument) >= 0);
            onEventThread(() -> rows.setRowSelectionInterval(rowOf(rows, argument), rowOf(rows, argument)));
            break;
        case "list":
            JList<?> list = find(JList.class, l -> indexOf(l, argument) >= 0);
            onEventThread(() -> list.setSelectedIndex(indexOf(list, argument)));
            break;
        case "file":
            JFileChooser chooser = find(JFileChooser.class, c -> true);
            SwingUtilities.invokeLater(() -> {
                // Made absolute, so a relative path resolves against the driver's working
                // directory, not the chooser's current directory.
                chooser.setSelectedFile(new File(argument).getAbsoluteFile());
                chooser.approveSelection();
            });
            break;
        case "applet":
            if (pair.length > 1) {
                // Only public methods, inherited ones included, taking either one String or
                // nothing, can be called.
                applet.getClass().getMethod(pair[0], String.class).invoke(applet, pair[1]);
            } else {
                applet.getClass().getMethod(pair[0]).invoke(applet);
            }
            break;
        case "shot":
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            ImageIO.write(new Robot().createScreenCapture(screen), "png", new File(argument));
            break;
        case "fetch":
            String page = host.fetch(host.getURL(argument), null);
            // DOTALL lets the title span lines. The lazy group ends at the first closing tag.
            Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(page);
            System.out.println("[host] fetched " + argument + ": " + (title.find() ? title.group(1).trim() : "(no title)"));
            break;
        case "wait":
            // Fractional seconds work: "wait:1.5" sleeps 1500 ms.
            Thread.sleep((long) (Double.parseDouble(argument) * 1000));
            break;
        default:
            throw new IllegalArgumentException("unknown step " + kind);
        }
    }

    /**
     * The path of tree nodes whose names are the "/" separated names of path, expanding each
     * node on the way so that a lazy tree loads its children. Only on the event thread.
     */
    protected TreePath getPath(JTree tree, String path) {
        TreeModel model = tree.getModel();
        TreePath treePath = new TreePath(model.getRoot());
        for (String name : path.split("/")) {
            // Empty names are skipped, so leading, trailing or double slashes are ignored. "" and
            // "/" give the root.
            if (name.isEmpty()) {
                continue;
            }
            tree.expandPath(treePath);
            Object parent = treePath.getLastPathComponent();
            Object child = null;
            // The first child whose string form equals the name wins when several match.
            for (int i = 0; i < model.getChildCount(parent) && child == null; i++) {
                if (name.equals(String.valueOf(model.getChild(parent, i)))) {
                    child = model.getChild(parent, i);
                }
            }
            if (child == null) {
                throw new IllegalArgumentException("no node " + name + " below " + treePath);
            }
            treePath = treePath.pathByAddingChild(child);
        }
        return treePath;
    }

    /**
     * Drags the node of path from with the mouse and drops it on the upper edge of the node of
     * path to, which inserts it before that node.
     */
    protected void drag(JTree tree, String from, String to) throws Exception {
        AtomicReference<Point> start = new AtomicReference<Point>();
        AtomicReference<Point> end = new AtomicReference<Point>();
        onEventThread(() -> {
            TreePath fromPath = getPath(tree, from);
            TreePath toPath = getPath(tree, to);
            tree.scrollPathToVisible(fromPath);
            Rectangle fromBounds = tree.getPathBounds(fromPath);
            Rectangle toBounds = tree.getPathBounds(toPath);
            Point point = new Point(fromBounds.x + fromBounds.width / 2, fromBounds.y + fromBounds.height / 2);
            SwingUtilities.convertPointToScreen(point, tree);
            start.set(point);
            // Two pixels below the top edge of the target row, so the drop lands before that node
            // rather than on it.
            point = new Point(toBounds.x + toBounds.width / 2, toBounds.y + 2);
            SwingUtilities.convertPointToScreen(point, tree);
            end.set(point);
        });
        // Runs off the event thread, as for dragbutton; Robot.waitForIdle throws when called on
        // the event thread.
        drag(start.get(), end.get());
    }

    /**
     * Presses the mouse at start, moves it to end in steps and releases it there.
     */
    protected void drag(Point start, Point end) throws Exception {
        Robot robot = new Robot();
        // Adds 40 ms between Robot events, so the ten moves of a drag take at least about 0.4 s
        // and the tree sees a motion, not a jump.
        robot.setAutoDelay(40);
        robot.mouseMove(start.x, start.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            // Integer steps from start to end: from x 100 to 200, step 3 is at 130, and step 10
            // lands exactly on the end point.
            robot.mouseMove(start.x + (end.x - start.x) * i / 10, start.y + (end.y - start.y) * i / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /**
     * The index-th editable editor pane showing a styled document (an HTML page, not a label).
     */
    protected JEditorPane editor(int index) throws Exception {
        return findAll(JEditorPane.class, p -> p.isEditable() && p.getDocument() instanceof StyledDocument, index);
    }

    static String text(JEditorPane pane) {
        try {
            // The range 0 to length is always inside the document, so the checked exception is
            // only wrapped.
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen point at the middle of the bounds, given in the component's coordinates.
     */
    static Point center(Component component, Rectangle bounds) {
        Point point = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        SwingUtilities.convertPointToScreen(point, component);
        return point;
    }

    static int indexOf(JComboBox<?> combo, String item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            // Compares string forms, so a null item matches "null".
            if (item.equals(String.valueOf(combo.getItemAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    static int rowOf(JTable table, String text) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                if (text.equals(String.valueOf(table.getValueAt(row, column)))) {
                    return row;
                }
            }
        }
        return -1;
    }

    static int indexOf(JList<?> list, String item) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (item.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    protected <T> T find(Class<T> type, Predicate<T> condition) throws Exception {
        return findAll(type, condition, 0);
    }

    /**
     * The index-th showing component of that type meeting the condition, in the newest window
     * that has one; waits for it up to TIMEOUT_MILLIS.
     */
    protected <T> T findAll(Class<T> type, Predicate<T> condition, int index) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Polls every 200 ms with a fresh result holder until the deadline; then throws.
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> found = new AtomicReference<T>();
            onEventThread(() -> {
                Window[] windows = Window.getWindows();
                // Searches from the end of the window array and stops at the first window with a
                // match.
                for (int i = windows.length - 1; i >= 0 && found.get() == null; i--) {
                    if (windows[i].isShowing()) {
                        found.set(find(windows[i], type, condition, new int[] {index}));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " found");
    }

    protected <T> T find(Component component, Class<T> type, Predicate<T> condition, int[] index) {
        // A component that is not showing hides its whole subtree.
        if (!component.isShowing()) {
            return null;
        }
        // The condition is tested before the count goes down, so only matching components use up
        // the index. The array carries the count across the whole depth-first walk of one window,
        // and it starts again for each window.
        if (type.isInstance(component) && condition.test(type.cast(component)) && index[0]-- == 0) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, condition, index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void onEventThread(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }
}
