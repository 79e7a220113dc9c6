/*
 * Shows a red label in one frame, paints that label into an offscreen image, and shows the image
 * in a second frame.
 */
package offset.nodes.client.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageTest {

    /**
     * Panel that paints its image at the top-left corner over the normal background.
     */
    public static class ImageComponent extends JPanel {

	Image image;

	public ImageComponent(Image image){
	    this.image = image;
	}

	public void paintComponent(Graphics g){
	    super.paintComponent(g);
	    g.drawImage(image, 0, 0, null);
	}
    }

    public static void main(String[] arguments) throws Exception {
	JLabel label = new JLabel();
	label.setForeground(Color.RED);
	label.setText("Hello world");

	JFrame t1 = new JFrame();
	t1.add(label);
	t1.pack();
	t1.setVisible(true);

	// The label has a size only after pack, and createImage returns null for a component that is
	// not yet displayable, so this step must follow showing the first frame.
	Image image = label.createImage((int) label.getSize().getWidth(), (int) label.getSize().getHeight());
	Graphics g = image.getGraphics();
	label.paint(g);

	ImageIO.read(new File("C:/Dokumente und Einstellungen/Max Muster/Eigene Dateien/icons/true.png"));

	JLabel imageLabel = new JLabel(new ImageIcon(image));

	JFrame t2 = new JFrame();
	t2.add(imageLabel);
	t2.pack();
	t2.setVisible(true);
    }

}
