package offset.nodes.client.view;

import javax.swing.JApplet;

/**
 * Applet which blocks in start() for a keep-alive period. 
 */

public class KeepAliveApplet extends JApplet {
	
	public static final long KEEP_ALIVE_MILLIS = (1000L * 60L * 60L);

	@Override
	public void start() {
		try {
			Thread.currentThread();
			// Blocks the calling thread for one hour (1000 * 60 * 60 = 3,600,000 ms). An interrupt
			// ends it early.
			Thread.sleep(KEEP_ALIVE_MILLIS);
		} catch( InterruptedException ex ) {
			ex.printStackTrace();
		}
	}
}
