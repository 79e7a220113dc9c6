/*
 * Shows every alert as a modal message box with no parent, blocking until dismissed, and maps
 * severity to the box's icon type.
 */
package offset.nodes.client.view;

import javax.swing.JOptionPane;

import offset.nodes.client.model.Alerter;
import offset.nodes.client.model.Severity;

/**
 * Simple alerter which shows a modal message box for any alert.
 */
public class MessageAlerter implements Alerter {

	public void alert(String title, String message, Severity severity) {
		JOptionPane.showMessageDialog(null, 
				message, 
				title, 
				toOptionPane(severity));
	}
	
	/**
	 * Debug and Info both map to the information type; a null severity makes the switch throw
	 * NullPointerException.
	 */
	protected int toOptionPane(Severity severity) {
		int result = JOptionPane.INFORMATION_MESSAGE;
		switch( severity ) {
			case Error: result = JOptionPane.ERROR_MESSAGE;
			break;
			case Warning: result = JOptionPane.WARNING_MESSAGE;
			break;
			case Info: result = JOptionPane.INFORMATION_MESSAGE;
			break;
			case Debug: result = JOptionPane.INFORMATION_MESSAGE;
			break;
		}
		return result;
	}

}
