package offset.nodes.client.editor.view.hyperlink;

/**
 * A hyperlink to an external URL with its link text. Values are set only by the constructor.
 */
public class ExternalHyperlinkInfo {

	/**
	 * Neither argument is checked; a null url or text is stored and returned as given.
	 */
	public ExternalHyperlinkInfo(String url, String text) {
		super();
		this.url = url;
		this.text = text;
	}

	String url;
	String text;

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}

}
