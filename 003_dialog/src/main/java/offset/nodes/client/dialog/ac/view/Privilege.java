/*
 * Holds one named permission with separate granted and denied flags and turns it into the three
 * cell values of a privileges table row.
 */
package offset.nodes.client.dialog.ac.view;

import java.util.ResourceBundle;

public class Privilege
{
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_GRANTED = 1;
	public static final int COLUMN_DENIED = 2;

	String name;
	boolean granted;
	boolean denied;

    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
	public Privilege(String name, boolean granted, boolean denied)
	{
		this.name = name;

		this.granted = granted;
		this.denied = denied;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isDenied()
	{
		return denied;
	}

	public void setDenied(boolean denied)
	{
		this.denied = denied;
	}

	public boolean isGranted()
	{
		return granted;
	}

	public void setGranted(boolean granted)
	{
		this.granted = granted;
	}

	/**
	 * The array order matches COLUMN_NAME, COLUMN_GRANTED and COLUMN_DENIED. The name cell is the
	 * bundle text under "privilege." plus the name, so "read" looks up "privilege.read".
	 */
	public Object[] toArray()
	{
		// get i18n string 
		String name = bundle.getString( "privilege." + getName());
		if ( name == null )
		{
			name = getName();
		}
		return new Object[] { name, new Boolean(granted), new Boolean(denied) };
	}

}
