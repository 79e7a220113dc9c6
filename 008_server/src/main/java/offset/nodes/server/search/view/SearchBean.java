/*
 * JSF backing bean for the search page that turns a submitted query into a paged, sortable result
 * table and a hidden node-creation applet. init() takes a QueryAttribute left in the request,
 * registers it with SearchCache to get a key, and builds a QueryListManager from that key once.
 * getDataTableGroup() builds the table component tree in code: one column per selected property
 * for xpath and sql queries, a text listing otherwise. The tree is cached until refresh() clears
 * it. The render* listeners switch AppletModel entries in the components map, which the built
 * components read through EL bindings such as #{SearchBean.components.newNode.rendered}.
 */
package offset.nodes.server.search.view;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.component.html.HtmlColumn;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.component.html.HtmlDataTable;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlGraphicImage;
import javax.faces.component.html.HtmlInputHidden;
import javax.faces.component.html.HtmlOutputLink;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.MethodExpressionActionListener;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import offset.nodes.server.search.controller.QueryAttribute;
import offset.nodes.server.search.model.SearchCache;
import offset.nodes.server.search.model.SearchModel;
import offset.nodes.server.search.model.SearchType;
import offset.nodes.server.view.ContainerBean;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.component.applet.AppletComponent;
import offset.nodes.server.view.component.applet.AppletModel;
import offset.nodes.server.view.list.ListManager;
import offset.nodes.server.view.list.TextNodeConverter;

@SuppressWarnings("serial")
public class SearchBean extends ContainerBean
{
	/**
	 * Attribute key under which each column header link carries its column name, which sort()
	 * reads back.
	 */
	public static final String ATT_SORT_COLUMN = "sortColumn";

	static ResourceBundle bundle =
		ResourceBundle.getBundle("offset.nodes.server.view.ApplicationResource");

	/**
	 * Key returned by SearchCache.addSearch. QueryListManager is built from it, and it stays null
	 * until a query arrives through the request or setQuery.
	 */
	String key;
	QueryListManager listManager;

	private HtmlPanelGroup dataTableGroup;
	private HtmlPanelGroup appletActionGroup;

	/**
	 * Returns the query manager when a key exists, otherwise a new
	 * BeforeUpdateModelQueryListManager, so expressions bound to #{SearchBean.listManager...}
	 * always get a non-null object.
	 */
	public ListManager getListManager()
	{
		QueryListManager queryListManager = getQueryListManager();
		if (queryListManager != null)
		{
			return queryListManager;
		}
		return new BeforeUpdateModelQueryListManager();
	}

	protected QueryListManager getQueryListManager()
	{
		init();
		return listManager;
	}

	/**
	 * Runs on every getQueryListManager() call, so any work here repeats many times per request.
	 */
	protected void init()
	{
		//look for search string
		QueryAttribute attribute = (QueryAttribute) ((HttpServletRequest) FacesContext.getCurrentInstance()
			.getExternalContext().getRequest()).getAttribute("query");
		// The attribute is removed right after use, so later init() calls in the same request do
		// not add the same search to the cache again. It is also copied to the session before
		// removal.
		if (attribute != null)
		{
			key = SearchCache.getInstance(FacesUtils.getRequest()).addSearch(attribute.getQueryType(),
				attribute.getQuery());
			// the last search, which "save query as" (SearchServices) stores
			FacesUtils.getRequest().getSession().setAttribute("query", attribute);
			((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest())
				.removeAttribute("query");
		}

		// The manager is built once. After that, a new key from a later request attribute does not
		// replace it. Only setQuery assigns a new manager.
		if ((key != null) && (listManager == null))
		{
			listManager = new QueryListManager(key);
		}
	}

	/**
	 * Header links built in createDataTable call this method. The column name comes from the
	 * ATT_SORT_COLUMN attribute on the clicked component and goes to the sorting info, which the
	 * header images read.
	 */
	public void sort(ActionEvent event)
	{
		String column = (String) event.getComponent().getAttributes().get(ATT_SORT_COLUMN);
		getQueryListManager().getSortingInfo().columnClicked(column);
	}

	/**
	 * Each render* listener looks up the AppletModel that initComponents stored under the same
	 * key, so the keys in both places must match or the lookup returns null.
	 */
	public void renderXPath(ActionEvent e) throws RepositoryException, IOException
	{
		AppletModel appletModel = (AppletModel) getComponents().get("xpath");
		appletModel.setRendered(true);
	}

	public void renderEdit(ActionEvent e)
	{
		AppletModel appletModel = (AppletModel) getComponents().get("edit");
		appletModel.setRendered(true);
	}

	public void renderTemporaryEdit(ActionEvent e) throws RepositoryException, IOException
	{
		AppletModel appletModel = (AppletModel) getComponents().get("temporaryEdit");
		appletModel.setRendered(true);
	}

	public void renderSaveAs(ActionEvent e) throws RepositoryException, IOException
	{
		AppletModel appletModel = (AppletModel) getComponents().get("saveAs");
		appletModel.setRendered(true);
	}

	public void renderNewNode(ActionEvent e)
	{
		AppletModel appletModel = (AppletModel) getComponents().get("newNode");
		appletModel.setRendered(true);
	}

	/**
	 * Registers one AppletModel per applet key, all starting unrendered, so an applet appears only
	 * after its render* listener runs.
	 */
	@Override
	protected void initComponents()
	{
		AppletModel appletModel;

		// xpath
		appletModel = new AppletModel();
		appletModel.setRendered(false);
		getComponents().put("xpath", appletModel);

		// edit
		AppletModel editModel = new AppletModel();
		editModel.setRendered(false);
		getComponents().put("edit", editModel);

		// temporary edit
		appletModel = new AppletModel();
		editModel.setRendered(false);
		getComponents().put("temporaryEdit", appletModel);

		// save as
		appletModel = new AppletModel();
		editModel.setRendered(false);
		getComponents().put("saveAs", appletModel);

		// new node
		appletModel = new AppletModel();
		appletModel.setRendered(false);
		getComponents().put("newNode", appletModel);
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * Builds a form with a button and a zero-size applet. Clicking the button calls renderNewNode,
	 * which sets components.newNode.rendered to true, and the applet's rendered binding then shows
	 * it on the next render. The service and base parameters are bound to NodesBean paths, while
	 * path is always empty.
	 */
	protected HtmlPanelGroup createAppletAction()
	{
		HtmlPanelGroup group = new HtmlPanelGroup();

		HtmlCommandButton button = new HtmlCommandButton();
		String newNodeActionExpression = "#{SearchBean.renderNewNode}";
		button.addActionListener(new MethodExpressionActionListener(createMethodExpression(
			newNodeActionExpression, null, new Class[]
			{ActionEvent.class})));
		button.setValue("Click here");
		button.setStyleClass("submit");

		AppletComponent comp = new AppletComponent();
		comp.getAttributes().put("height", "0");
		comp.getAttributes().put("width", "0");
		comp.getAttributes().put("code", "offset.nodes.dialog.newnode.view.NewNodeApplet");
		comp.getAttributes().put("jar", "dialog.jar");
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance()
			.getExternalContext().getRequest();
		String codebase = FacesUtils.getContextPath(request);
		comp.getAttributes().put("codebase", codebase);
		comp.setValueExpression("rendered", createValueExpression(
			"#{SearchBean.components.newNode.rendered}", Boolean.class));

		UIParameter par = new UIParameter();
		par.setName("service");
		par.setValueExpression("value", createValueExpression("#{NodesBean.dialogPath}",
			String.class));
		comp.getChildren().add(par);

		par = new UIParameter();
		par.setName("base");
		par.setValueExpression("value", createValueExpression("#{NodesBean.repositoryPath}",
			String.class));
		comp.getChildren().add(par);

		par = new UIParameter();
		par.setName("path");
		par.setValue("");
		comp.getChildren().add(par);

		HtmlForm form = new HtmlForm();
		form.getChildren().add(button);
		form.getChildren().add(comp);
		group.getChildren().add(form);

		return group;
	}

	/**
	 * Builds the column table for xpath and sql results. Reference, enumerated and boolean column
	 * metadata is looked up only for xpath queries with a repository session stored under
	 * "repositorySession". Otherwise the collections stay empty, and every column except jcr:path
	 * and jcr:primaryType is shown as plain text.
	 */
	private HtmlPanelGroup createDataTable() throws RepositoryException
	{
		HtmlPanelGroup group = new HtmlPanelGroup();

		// The hidden field posts the current page start back with each submit, so the list
		// manager's page position survives postbacks.
		HtmlInputHidden pageStart = new HtmlInputHidden();
		pageStart.setValueExpression("value", createValueExpression(
			"#{SearchBean.listManager.pageStart}", Integer.class));
		group.getChildren().add(pageStart);

		HtmlDataTable dataTable = new HtmlDataTable();
		dataTable.setValueExpression("value", createValueExpression(
			"#{SearchBean.listManager.result}", List.class));
		dataTable.setVar("node");
		dataTable.setRowClasses("even,odd");
		dataTable.setHeaderClass("header");
		dataTable.setStyleClass("table");
		dataTable.setCaptionClass("dheading1");

		HtmlOutputText caption = new HtmlOutputText();
		caption.setValue(bundle.getString("searchResults"));
		dataTable.getFacets().put("caption", caption);

		HashSet<String> referenceColumns = new HashSet<String>();
		HashMap<String, String> enumeratedColumns = new HashMap<String, String>();
		HashMap<String, Integer> booleanColumns = new HashMap<String, Integer>();
		if (getQueryListManager().getQueryType() == SearchType.xpath)
		{
			HttpSession session = (HttpSession)
				FacesContext.getCurrentInstance().getExternalContext().getSession(false);
			Session repositorySession = (Session) session.getAttribute("repositorySession");
			if (repositorySession != null)
			{
				SearchModel model = new SearchModel(repositorySession);
				referenceColumns = model.getReferenceColumns(getQueryListManager().getQuery());
				enumeratedColumns = model.getEnumeratedColumns(getQueryListManager().getQuery());
				booleanColumns = model.getBooleanColumns(getQueryListManager().getQuery());
			}
		}
		String[] columnNames = getQueryListManager().getColumnInfo().getSelectedColumns();
		// Each selected column gets a header link that sorts by it, a sort-direction image, and a
		// cell chosen by the first matching branch below.
		for (int i = 0; i < columnNames.length; i++)
		{
			HtmlColumn column = new HtmlColumn();

			HtmlCommandLink header = (HtmlCommandLink) FacesContext.getCurrentInstance()
				.getApplication().createComponent(HtmlCommandLink.COMPONENT_TYPE);
			header.getAttributes().put(ATT_SORT_COLUMN, columnNames[i]);
			String action = "#{SearchBean.sort}";
			header.addActionListener(new MethodExpressionActionListener(createMethodExpression(
				action, null, new Class[]
				{ActionEvent.class})));
			header.setStyleClass("header");
			// Explicit ids built from the loop index keep the header links distinct, for example
			// mylink0 and mylink1.
			header.setId("mylink" + i);

			HtmlOutputText outputHeader = new HtmlOutputText();
			outputHeader.setValue(columnNames[i]);
			header.getChildren().add(outputHeader);

			// Quoting the name lets names with colons be used as map keys in EL. For example,
			// jcr:path gives columnValue #{node.columns['jcr:path']}.
			String columnLiteral = toELLiteral(columnNames[i]);
			String columnValue = "#{node.columns[" + columnLiteral + "]}";

			HtmlGraphicImage image = new HtmlGraphicImage();
			image.setValueExpression("value", createValueExpression(
				"#{SearchBean.listManager.sortingInfo.ascending[" + columnLiteral
					+ "] ? '/resources/sort_ascending.png' : '/resources/sort_descending.png'}",
				String.class));
			// The arrow shows only on the column for which sortingInfo.firstColumn is true. The
			// ascending map picks which of the two images it shows.
			image.setValueExpression("rendered", createValueExpression(
				"#{SearchBean.listManager.sortingInfo.firstColumn[" + columnLiteral + "]}",
				Boolean.class));
			header.getChildren().add(image);

			column.setHeader(header);

			// Branch order matters: jcr:path and jcr:primaryType always link to the node's view
			// and data references, even if they also appear in the reference, enumerated or
			// boolean collections.
			if (columnNames[i].equals("jcr:path"))
			{
				HtmlOutputLink link = new HtmlOutputLink();
				link.setValueExpression("value", createValueExpression(
					"#{NodesBean.repositoryPath}#{node.viewReference}", String.class));
				column.getChildren().add(link);

				HtmlOutputText output = new HtmlOutputText();
				output.setValueExpression("value", createValueExpression(columnValue, String.class));
				output.setStyleClass("table");
				link.getChildren().add(output);
			}
			else if (columnNames[i].equals("jcr:primaryType"))
			{
				HtmlOutputLink link = new HtmlOutputLink();
				link.setValueExpression("value", createValueExpression(
					"#{NodesBean.repositoryPath}#{node.dataReference}", String.class));
				column.getChildren().add(link);

				HtmlOutputText output = new HtmlOutputText();
				output.setValueExpression("value", createValueExpression(columnValue, String.class));
				output.setStyleClass("table");
				link.getChildren().add(output);
			}
			else if (referenceColumns.contains(columnNames[i]))
			{
				HtmlOutputLink link = new HtmlOutputLink();
				link.setValueExpression("value", createValueExpression(
					"#{NodesBean.repositoryPath}?reference=" + columnValue, String.class));
				column.getChildren().add(link);

				HtmlOutputText output = new HtmlOutputText();
				output.setValueExpression("value", createValueExpression(columnValue, String.class));
				output.setStyleClass("table");
				link.getChildren().add(output);
			}
			else if (enumeratedColumns.get(columnNames[i]) != null)
			{
				// The icon URL combines the node type from the map, the column name and the cell
				// value. For a column x whose type maps to t, it gives
				// repositoryPath?nodeType=t&propertyName=x&propertyValue=<cell>&contentType=icon.
				image = new HtmlGraphicImage();
				image.setValueExpression("value", createValueExpression("#{NodesBean.repositoryPath}"
					+ "?nodeType=#{" + toELLiteral(enumeratedColumns.get(columnNames[i])) + "}&propertyName=#{"
					+ columnLiteral + "}&propertyValue=" + columnValue
					+ "&contentType=" + "icon", String.class));
				image.setValueExpression("title", createValueExpression(columnValue, String.class));
				column.getChildren().add(image);
			}
			else if (booleanColumns.get(columnNames[i]) != null)
			{
				image = new HtmlGraphicImage();
				// The boolean map's Integer is written straight into the URL as propertyType, next
				// to the cell value.
				image.setValueExpression("value", createValueExpression("#{NodesBean.repositoryPath}"
					+ "?propertyType=" + booleanColumns.get(columnNames[i]) + "&propertyValue="
					+ columnValue + "&contentType=" + "icon", String.class));
				image.setValueExpression("title", createValueExpression(columnValue, String.class));
				column.getChildren().add(image);
			}
			else
			{
				HtmlOutputText output = new HtmlOutputText();
				output.setValueExpression("value", createValueExpression(columnValue, String.class));
				output.setStyleClass("table");
				column.getChildren().add(output);
			}

			dataTable.getChildren().add(column);
		}
		dataTable.setFooter(createPagingControls("SearchBean"));
		group.getChildren().add(dataTable);

		return group;
	}

	/**
	 * Builds a one-column listing for text searches, with one HTML definition list per row.
	 * Literal tag fragments are output with escaping turned off, so the tags are sent as markup,
	 * not text. The row itself goes through TextNodeConverter, also unescaped.
	 */
	private HtmlPanelGroup createTextTable() throws RepositoryException
	{
		HtmlPanelGroup group = new HtmlPanelGroup();

		HtmlInputHidden pageStart = new HtmlInputHidden();
		pageStart.setValueExpression("value", createValueExpression(
			"#{SearchBean.listManager.pageStart}", Integer.class));
		group.getChildren().add(pageStart);

		HtmlDataTable dataTable = new HtmlDataTable();
		dataTable.setValueExpression("value", createValueExpression(
			"#{SearchBean.listManager.result}", List.class));
		dataTable.setVar("Row");

		HtmlColumn column = new HtmlColumn();

		HtmlOutputText output = new HtmlOutputText();
		output.setEscape(false);
		output.setValue("<dl><dt>");
		column.getChildren().add(output);

		HtmlOutputLink link = new HtmlOutputLink();
		link.setValueExpression("value", createValueExpression("#{NodesBean.repositoryPath}"
			+ "#{Row.path}", String.class));
		output = new HtmlOutputText();
		output.setValueExpression("value", createValueExpression("#{Row.name}",
			String.class));
		link.getChildren().add(output);
		column.getChildren().add(link);

		output = new HtmlOutputText();
		output.setValue("</dt><dd>");
		output.setEscape(false);
		column.getChildren().add(output);

		output = new HtmlOutputText();
		output.setEscape(false);
		output.setConverter(new TextNodeConverter());
		output.setValueExpression("value", createValueExpression("#{Row}",
			Node.class));
		column.getChildren().add(output);

		output = new HtmlOutputText();
		output.setValue("</dd><dd><em>");
		output.setEscape(false);
		column.getChildren().add(output);

		output = new HtmlOutputText();
		output.setValueExpression("value", createValueExpression("#{Row.path}", String.class));
		column.getChildren().add(output);

		output = new HtmlOutputText();
		output.setValue("</em></dd></dl>");
		output.setEscape(false);
		column.getChildren().add(output);

		dataTable.getChildren().add(column);
		dataTable.setFooter(createPagingControls("SearchBean"));
		group.getChildren().add(dataTable);

		return group;
	}

	/**
	 * beanName is spliced into each action expression, so the named bean must expose
	 * listManager.pager with the no-argument methods first, previous, next and last.
	 */
	protected UIComponent createPagingControls(String beanName)
	{
		HtmlPanelGroup footer = new HtmlPanelGroup();

		//First
		HtmlCommandLink first = new HtmlCommandLink();
		HtmlGraphicImage image = new HtmlGraphicImage();
		image.setValueExpression("value", createValueExpression(
				"#{NodesBean.imagePath}/first.png", String.class));
		first.getChildren().add(image);
		first.setActionExpression(createMethodExpression(
				"#{" + beanName + ".listManager.pager.first}",
				null, new Class[0]));

		//Previous
		HtmlCommandLink previous = new HtmlCommandLink();
		image = new HtmlGraphicImage();
		image.setValueExpression("value", createValueExpression(
				"#{NodesBean.imagePath}/previous.png", String.class));
		previous.getChildren().add(image);
		previous.setActionExpression(createMethodExpression(
				"#{" + beanName + ".listManager.pager.previous}",
				null, new Class[0]));

		//Next
		HtmlCommandLink next = new HtmlCommandLink();
		image = new HtmlGraphicImage();
		image.setValueExpression("value", createValueExpression(
				"#{NodesBean.imagePath}/next.png", String.class));
		next.getChildren().add(image);
		next.setActionExpression(createMethodExpression(
				"#{" + beanName + ".listManager.pager.next}",
				null, new Class[0]));

		//Last
		HtmlCommandLink last = new HtmlCommandLink();
		image = new HtmlGraphicImage();
		image.setValueExpression("value", createValueExpression(
				"#{NodesBean.imagePath}/last.png", String.class));
		last.getChildren().add(image);
		last.setActionExpression(createMethodExpression(
				"#{" + beanName + ".listManager.pager.last}",
				null, new Class[0]));

		// Children are added in display order, with a single space after each link.
		footer.getChildren().add(first);
		HtmlOutputText output = new HtmlOutputText();
		output.setValue(" ");
		footer.getChildren().add(output);
		footer.getChildren().add(previous);
		output = new HtmlOutputText();
		output.setValue(" ");
		footer.getChildren().add(output);
		footer.getChildren().add(next);
		output = new HtmlOutputText();
		output.setValue(" ");
		footer.getChildren().add(output);
		footer.getChildren().add(last);
		output = new HtmlOutputText();
		output.setValue(" ");
		footer.getChildren().add(output);

		return footer;
	}

	/**
	 * Switches to a text query and clears the cached table, so the next getDataTableGroup() call
	 * rebuilds it. Returns an empty outcome when there is no manager or nothing to show, and
	 * "search" otherwise.
	 */
	public String refresh()
	{
		if (getQueryListManager() == null)
		{
			return "";
		}

		getQueryListManager().setQueryType(SearchType.text);
		if (getQueryListManager().isEmpty())
		{
			return "";
		}

		dataTableGroup = null;

		return "search";
	}

	/**
	 * Returns the query only for text searches. For xpath, sql or no manager it returns an empty
	 * string, so a text input bound here stays empty for structured queries.
	 */
	public String getQuery()
	{
		if ((getQueryListManager() == null)
			|| (getQueryListManager().getQueryType() == SearchType.xpath)
			|| (getQueryListManager().getQueryType() == SearchType.sql))
		{
			return "";
		}
		return getQueryListManager().getQuery();
	}

	/**
	 * True whenever getQuery() is empty. This includes no manager at all and an empty text query,
	 * not only xpath.
	 */
	public boolean isXPathQuery()
	{
		return getQuery().length() == 0;
	}

	/**
	 * An empty string leaves the current search unchanged. Otherwise a new manager is built
	 * without a key, set to a text query, and the search is registered in SearchCache to get a new
	 * key.
	 */
	public void setQuery(String query)
	{
		if (query.length() == 0)
		{
			return;
		}

		listManager = new QueryListManager();
		getQueryListManager().setQuery(query);
		getQueryListManager().setQueryType(SearchType.text);

		key = SearchCache.getInstance(FacesUtils.getRequest()).addSearch(SearchType.text, query);
	}

	/**
	 * Built once and reused. Only refresh() or the setter clears it, so a change of query type
	 * does not rebuild the table by itself.
	 */
	public HtmlPanelGroup getDataTableGroup() throws RepositoryException
	{
		if (dataTableGroup == null)
		{
			if ((getQueryListManager().getQueryType() == SearchType.xpath)
				|| (getQueryListManager().getQueryType() == SearchType.sql))
			{
				dataTableGroup = createDataTable();
			}
			else
			{
				dataTableGroup = createTextTable();
			}
		}
		return dataTableGroup;
	}

	public void setDataTableGroup(HtmlPanelGroup dataTableGroup)
	{
		this.dataTableGroup = dataTableGroup;
	}

	public HtmlPanelGroup getAppletActionGroup() throws RepositoryException
	{
		// Rebuilt when the manager reports a new query, as well as on first use.
		if ((appletActionGroup == null) || getQueryListManager().isNewQuery())
		{
			appletActionGroup = createAppletAction();
		}
		return appletActionGroup;
	}

	public void setAppletActionGroup(HtmlPanelGroup appletActionGroup)
	{
		this.appletActionGroup = appletActionGroup;
	}

	/**
	 * Wraps a value in single quotes after escaping backslashes first and then quotes, so a\b'c
	 * becomes 'a\\b\'c'. Escaping backslashes first keeps the backslashes added for quotes from
	 * being doubled.
	 */
	private static String toELLiteral(String value)
	{
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/**
	 * Both factories use the current FacesContext, so they work only while a faces request is
	 * being processed.
	 */
	private ValueExpression createValueExpression(String valueExpression, Class<?> valueType)
	{
		FacesContext facesContext = FacesContext.getCurrentInstance();
		return facesContext.getApplication().getExpressionFactory().createValueExpression(
			facesContext.getELContext(), valueExpression, valueType);
	}

	private MethodExpression createMethodExpression(String actionExpression, Class<?> returnType,
		Class[] parameters)
	{
		FacesContext facesContext = FacesContext.getCurrentInstance();
		return facesContext.getApplication().getExpressionFactory().createMethodExpression(
			facesContext.getELContext(), actionExpression, returnType, parameters);
	}

	public static void main(String[] arguments)
	{
		System.out.println(SearchBean.class.getSimpleName());
	}
}
