/*
 * Its paint method ignores graphics, object and size, so nothing is drawn.
 */
package offset.nodes.client.view;

import javax.swing.Painter;

import java.awt.Graphics2D;

/**
 * Painter which performs no action.
 */
public class NoOpPainter implements Painter {

	public NoOpPainter() {
	}
	
	public void paint(Graphics2D g, Object object, int width, int height) {
	}

}
