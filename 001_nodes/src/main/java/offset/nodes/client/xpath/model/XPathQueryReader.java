/*
 * Splits a JCR XPath query string into its parts: a path prefix, the node type from element(*,
 * ...), a bracketed filter built into a tree of and/or nodes with expression leaves, an optional
 * column list and an optional "order by" list. read finds each part by index searches and hands
 * the filter to parseValueConstraint. parseValueConstraint calls parseSequence, which recurses on
 * "(" and calls parseExpression for "@" and parseMethodExpression for jcr:like and jcr:contains.
 * Each of these drives its own Tokenizer over a substring and returns an offset relative to that
 * substring, which the caller adds back with setPos. Results stay in the fields and are read
 * through the getters.
 */
package offset.nodes.client.xpath.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.PropertyType;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.TreeNodeUserObject;

public class XPathQueryReader {

	/**
	 * Holds the trimmed type name inside element(*, ...); null until read finds that function.
	 */
	String typeConstraint;                              // nodes:task
	/**
	 * read turns a bare "//" prefix into "" and otherwise strips the trailing "//", so this
	 * default stays only when the query has no element(*, part.
	 */
	String pathConstraint = "//";                       // /content/bla
	/**
	 * Root of the filter tree; read and parseValueConstraint replace it with a new node whose user
	 * object starts as an AndNode.
	 */
	DefaultMutableTreeNode valueConstraint = new DefaultMutableTreeNode();     // and or
	String[] columnSpecifier; 
	/**
	 * Stays an empty array unless the query contains "order by"; columnSpecifier stays null unless
	 * a column list is found.
	 */
	SortColumn[] orderingSpecifier = new SortColumn[0]; 

	static final String 
		ELEMENT_FUNCTION = "element(*,",
		ANY_PATH = "//",
		ORDER_BY = "order by";
	
	
	/**
	 * Describes one token kind: either literal text or a regular expression, plus the int code
	 * that parsers switch on.
	 */
	class TokenInfo {
		String value;
		int type;
		boolean regularExpression;

		public TokenInfo(String value, int type) {
			this.value = value;
			this.type = type;
			this.regularExpression = false;
		}

		public TokenInfo(String value, int type, boolean regularExpression) {
			this.value = value;
			this.type = type;
			this.regularExpression = regularExpression;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
		public boolean isRegularExpression() {
			return regularExpression;
		}
	}

	/**
	 * A matched span of the input, start inclusive and end exclusive, with its text and kind code.
	 */
	class Token {
		int start, end, type;
		String value;

		public Token(int start, int end, String value, int type) {
			this.start = start;
			this.end = end;
			this.value = value;
			this.type = type;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Scans input for the kinds in tokenInfos, where earlier entries win when several could match
	 * at the same position.
	 */
	class Tokenizer {

		TokenInfo[] tokenInfos;
		String input;
		int pos = 0;
		Matcher[] matchers;
		int[] starts;
		/**
		 * EMPTY marks a regex kind not yet searched from the current position, while NOT_FOUND
		 * marks one with no match left in the input, so nextToken skips it.
		 */
		final int EMPTY = -1;
		final int NOT_FOUND = -2;

		public Tokenizer(TokenInfo[] tokenInfos) {
			this.tokenInfos = tokenInfos;
		}

		public Tokenizer(TokenInfo[] tokenInfos, String input) {
			this.tokenInfos = tokenInfos;
			this.input = input;
		}

		/**
		 * Must be called before nextToken, because it builds the matchers and starts arrays that
		 * nextToken reads; it also compiles each regex kind against this input.
		 */
		public void setInput(String input) {
			this.input = input;
			pos = 0;
			matchers = new Matcher[tokenInfos.length];
			starts = new int[tokenInfos.length];
			for (int i = 0; i < tokenInfos.length; i++) {
				if (tokenInfos[i].isRegularExpression()) {
					Pattern pattern = Pattern.compile(tokenInfos[i].getValue());
					matchers[i] = pattern.matcher(input);
				} else {
					matchers[i] = null;
				}
				starts[i] = EMPTY;
			}
		}

		/**
		 * At pos, each kind is tried in array order and the first that begins exactly at pos is
		 * returned, with pos moved to its end. If none begins there, pos moves one character on,
		 * so unmatched characters are skipped without a token. Returns null at end of input.
		 */
		public Token nextToken() {
			if (input == null)
				return null;
			while (pos < input.length()) {
				for (int i = 0; i < tokenInfos.length; i++) {
					TokenInfo tokenInfo = tokenInfos[i];
					if (tokenInfo.isRegularExpression()) {
						// A regex match start is cached per token kind, so find runs again only
						// after setPos clears the cache or pos has moved past the cached start.
						if (starts[i] == EMPTY || (starts[i] >= 0 && starts[i] < pos)) {
							if (matchers[i].find(pos))
								starts[i] = matchers[i].start();
							else
								starts[i] = NOT_FOUND;
						} else if (starts[i] == NOT_FOUND)
							continue;

						// A regex kind counts only when its match starts exactly at pos; a match
						// found further on stays cached for a later position.
						if (starts[i] == pos) {
							pos = matchers[i].end();
							int start = matchers[i].start();
							int end = matchers[i].end();

							return new Token(start, end, input.substring(start, end), tokenInfo.getType());
						}
					} else {
						// Literal kinds are compared as a prefix of the rest of the input at pos.
						if (input.substring(pos).startsWith(tokenInfo.getValue())) {
							int start = pos;
							int end = pos+tokenInfo.getValue().length();
							pos += tokenInfo.getValue().length();

							return new Token(start, end, input.substring(start, end), tokenInfo.getType());
						}
					}
				}
				pos++;
			}
			return null;
		}
		/**
		 * Callers use this after a nested parse consumed text. Clearing every cached start makes
		 * each regex kind search again from the new position.
		 */
		public void setPos(int pos) {
			this.pos = pos;
			for (int i = 0; i < tokenInfos.length; i++) {
				if (matchers[i] != null)
					matchers[i].reset();
				starts[i] = EMPTY;
			}
		}

	}

	/**
	 * Works by position: path before element(*,, type up to the next ")", the filter between the
	 * first "[" and the next "]", the column list inside the next "(" after that, and "order by"
	 * searched from the start of the query.
	 */
	public void read(String query) {

		int index;
		int valuePos;

		// Fetch constraint on node-type 'element(*, nt:unstructured) '
		index = query.indexOf(ELEMENT_FUNCTION);
		// Without element(*, every field keeps its default.
		if (index < 0)
			return; // required information

		// fetch constraint on path '/welcome/node'
		pathConstraint = query.substring(0, index);
		// "/templates/tableTemplate//" becomes "/templates/tableTemplate" after the two-character
		// "//" is cut off.
		if (pathConstraint.equals(ANY_PATH))
			pathConstraint = "";
		else
			pathConstraint = pathConstraint.substring(0, pathConstraint.length() - ANY_PATH.length());

		index = index+ELEMENT_FUNCTION.length();
		int posRight = query.indexOf(")",index);
		// In "element(*, nodes:task)" the text between the comma and ")" is " nodes:task", which
		// trims to "nodes:task".
		typeConstraint = query.substring(index,posRight).trim();
		valuePos = posRight + 1;

		index = query.indexOf("[", posRight);
		if (index >= 0) {
			posRight = query.indexOf("]", index);
			parseValueConstraint(query.substring(index+1, posRight));
			// Moving valuePos to the "]" keeps the column search from picking up a "(" inside the
			// filter.
			valuePos = posRight;
		} else {
			// With no filter the tree is a lone AndNode root with no children.
			valueConstraint = new DefaultMutableTreeNode(new AndNode()); // add the AndNode as root node
		}
		index = query.indexOf("(", valuePos);
		if (index >= 0) {
			posRight = query.indexOf(")", index);
			parseColumnSpecifier(query.substring(index + 1, posRight));
			valuePos = posRight;
		}

		index = query.indexOf(ORDER_BY);
		if (index >= 0) {
			parseOrderSpecifier(query.substring(index + ORDER_BY.length()));
		}
	}

	
	/**
	 * Fills a fresh ExpressionNode on expression from text that starts just after "@". It sets the
	 * property name, the comparison operator and the value, then stops at the first and, or, "("
	 * or ")". It returns that token's start so the caller resumes on it; otherwise it returns the
	 * last token end.
	 */
	protected int parseExpression(String filter,DefaultMutableTreeNode expression) {
		final int T_EQUAL = 1, 
				  T_GREATER = 2, 
				  T_LESS = 3, 
				  T_NOT_EQUAL = 4, 
				  T_GREATER_EQUAL = 5, 
				  T_LESS_EQUAL = 6, 
				  T_END = 7, 
				  T_NAME = 8,
				  T_WHITESPACE = 9,
				  T_STRING_LITERAL = 10,
				  T_NUMERIC_LITERAL = 11;

		// "!=", ">=" and "<=" come before the single-character operators in this array, so at the
		// same position ">=" is matched before ">".
		TokenInfo[] sequenceTokens = new TokenInfo[] { 
				new TokenInfo("!=", T_NOT_EQUAL), 
				new TokenInfo(">=",T_GREATER_EQUAL), 
				new TokenInfo("<=",T_LESS_EQUAL), 
				new TokenInfo("=", T_EQUAL), 
				new TokenInfo(">", T_GREATER), 
				new TokenInfo("<", T_LESS), 
				new TokenInfo("[ \\t] ", T_WHITESPACE,true), 
				new TokenInfo("'[a-zA-Z0-9!\"$%&/()=+\\-.,;:_ ]+'", T_STRING_LITERAL,true), 
				new TokenInfo("[0-9.-]+", T_NUMERIC_LITERAL,true),
				new TokenInfo("and|or|\\)|\\(", T_END,true), 
				new TokenInfo("[a-zA-Z0-9:]+", T_NAME,true), 
				
				};
		Tokenizer tokenizer = new Tokenizer(sequenceTokens);
		tokenizer.setInput(filter);
		Token token;
		
		int pos = 0;
		ExpressionNode userObject = ExpressionNode.createEmpyExpression();
		expression.setUserObject(userObject);
		// For "a = 1 or @b > 2)", "a" is the name, "=" the operator and "1" a LONG value, and "or"
		// at offset 6 ends the expression, so 6 is returned.
		while (pos < filter.length()) {
			token = tokenizer.nextToken();
			if (token == null)
				break;
			pos = token.getEnd();
			switch (token.getType()) {
			case T_EQUAL:
				userObject.setOperator(Operator.equal);
				break;
			case T_GREATER:
				userObject.setOperator(Operator.greater);
				break;
			case T_LESS:
				userObject.setOperator(Operator.less);
				break;
			case T_NOT_EQUAL:
				userObject.setOperator(Operator.notEqual);
				break;
			case T_GREATER_EQUAL:
				userObject.setOperator(Operator.greaterEqual);
				break;
			case T_LESS_EQUAL:
				userObject.setOperator(Operator.lessEqual);
				break;
			case T_NAME:
				userObject.setPropertyName(token.getValue());
				break;
			case T_END:
				return token.getStart();
			case T_STRING_LITERAL:
				// Quotes are stripped, so 'HIGH' is stored as HIGH with type STRING.
				userObject.setValue(token.getValue().substring(1,token.getValue().length()-1));				
				userObject.setPropertyType(PropertyType.STRING);
				// Resets every cached regex start so searching resumes from the literal's end.
				tokenizer.setPos(pos);
				break;
			case T_NUMERIC_LITERAL:
				userObject.setValue(token.getValue());
				userObject.setPropertyType(PropertyType.LONG);
				tokenizer.setPos(pos);
				break;
			}
		}
		return pos;
	}

	/**
	 * Fills an ExpressionNode for a function call with the given operator: "name/" sets the child
	 * name, "name," sets the property name, and a quoted literal sets the value without its
	 * quotes. Unlike parseExpression it returns the end of ")", so the caller continues past the
	 * call.
	 */
	protected int parseMethodExpression(String filter,DefaultMutableTreeNode expression,Operator operator) {
		final int T_CHILD = 1, 
				  T_PROPERTY = 2, 
				  T_END = 3, 
				  T_WHITESPACE = 4, 
				  T_STRING_LITERAL = 5;
		TokenInfo[] sequenceTokens = new TokenInfo[] { 
				new TokenInfo("[a-zA-Z0-9:]+/", T_CHILD,true), 
				new TokenInfo("[a-zA-Z0-9:]+,", T_PROPERTY,true), 
				new TokenInfo("[ \\t(] ", T_WHITESPACE,true), 
				new TokenInfo("'[a-zA-Z0-9!\"$%&/()=+\\-.,;:_ ]+'", T_STRING_LITERAL,true), 
				new TokenInfo(")", T_END)
				};
		Tokenizer tokenizer = new Tokenizer(sequenceTokens);
		tokenizer.setInput(filter);
		Token token;
		
		int pos = 0;
		ExpressionNode userObject = ExpressionNode.createEmpyExpression();
		userObject.setOperator(operator);
		expression.setUserObject(userObject);
		while (pos < filter.length()) {
			token = tokenizer.nextToken();
			if (token == null)
				break;
			pos = token.getEnd();
			switch (token.getType()) {
			case T_CHILD:
				// "child/" becomes "child": the trailing slash that identifies the token is
				// dropped.
				userObject.setChildName(token.getValue().substring(0,token.getValue().length()-1));
				break;
			case T_PROPERTY:
				userObject.setPropertyName(token.getValue().substring(0,token.getValue().length()-1));
				break;
			case T_END:
				return token.getEnd();
			case T_STRING_LITERAL:
				userObject.setValue(token.getValue().substring(1,token.getValue().length()-1));				
				break;
			}
		}
		return pos;	}
	
	/**
	 * Blank text gives null; "and" in any case after trimming gives an AndNode, and any other
	 * non-blank text gives an OrNode.
	 */
	protected TreeNodeUserObject parseLogicalOperator(String operator) {
		if (operator.trim().length() == 0)
			return null;
		TreeNodeUserObject userObject = null;
		if (operator.trim().toLowerCase().equals("and")) {
			userObject = new AndNode();
		} else {
			userObject = new OrNode();
		}
		return userObject;
	}

	/**
	 * Builds one tree level from a filter: each @, jcr:like and jcr:contains adds a child, "("
	 * recurses, and the last and/or seen becomes this node's user object when ")" closes it or
	 * the input ends.
	 */
	protected int parseSequence(String filter, DefaultMutableTreeNode node) {
		final int T_ATTRIBUTE = 1, 
				  T_LIKE = 2, 
				  T_CONTAINS = 3, 
				  T_START_SEQUENCE = 4, 
				  T_END_SEQUENCE = 5, 
				  T_OPERATOR_OR = 6, 
				  T_OPERATOR_AND = 7, 
				  T_WHITESPACE = 8;
		// These are literal kinds, so "or" and "and" match as prefixes at the current position.
		TokenInfo[] sequenceTokens = new TokenInfo[] { 
				new TokenInfo("@", T_ATTRIBUTE), 
				new TokenInfo("jcr:like", T_LIKE), 
				new TokenInfo("jcr:contains", T_CONTAINS), 
				new TokenInfo("(", T_START_SEQUENCE), 
				new TokenInfo(")", T_END_SEQUENCE), 
				new TokenInfo("or", T_OPERATOR_OR), 
				new TokenInfo("and", T_OPERATOR_AND), 
				new TokenInfo(" ", T_WHITESPACE), 
				new TokenInfo("\t", T_WHITESPACE) 
				};
		Tokenizer tokenizer = new Tokenizer(sequenceTokens);
		tokenizer.setInput(filter);
		Token token;
		
		int pos = 0;
		TreeNodeUserObject userObject = null;
		DefaultMutableTreeNode child = new DefaultMutableTreeNode();
		while (pos < filter.length()) {
			token = tokenizer.nextToken();
			if (token == null)
				break;
			pos = token.getEnd();
			switch (token.getType()) {
			case T_ATTRIBUTE:
				child = new DefaultMutableTreeNode();
				node.add(child);
				// parseExpression returns an offset within the text after "@", so adding
				// token.getEnd() turns it into an offset in filter. For "@a = 1 or ...", "@" ends
				// at 1 and the expression returns 6, so scanning resumes at 7, the "o" of "or".
				pos = parseExpression(filter.substring(token.getEnd()),child);
				tokenizer.setPos(token.getEnd() + pos);
				break;
			case T_LIKE:
				child = new DefaultMutableTreeNode();
				node.add(child);
				pos = parseMethodExpression(filter.substring(token.getEnd()),child,Operator.like);
				tokenizer.setPos(token.getEnd() + pos);
				break;
			case T_CONTAINS:
				child = new DefaultMutableTreeNode();
				node.add(child);
				pos = parseMethodExpression(filter.substring(token.getEnd()),child,Operator.contains);
				tokenizer.setPos(token.getEnd() + pos);
				break;
			case T_START_SEQUENCE:
				child = new DefaultMutableTreeNode();
				node.add(child);
				// The recursive call returns the end of its ")" relative to the text after "(",
				// so adding token.getEnd() places the tokenizer just after that ")".
				pos = parseSequence(filter.substring(token.getEnd()),child);
				tokenizer.setPos(token.getEnd()+pos);
				break;
	
			case T_OPERATOR_OR:
				userObject = new OrNode();
				break;
			case T_OPERATOR_AND:
				userObject = new AndNode();
				break;
			case T_END_SEQUENCE:
				// The user object is set even when no and/or came before ")", in which case it
				// becomes null.
				node.setUserObject(userObject);
				return pos;
			}
		}

		// At the end of input the node keeps its current user object unless an and/or was seen, so
		// the root's initial AndNode survives a filter that is only one bracketed group.
		if (userObject != null)
			node.setUserObject(userObject);
		return pos + 1;
	}

	/**
	 * The filter is parsed under a fresh AndNode root; parseSequence may replace that root's user
	 * object when it meets a closing ")" or ends after an and/or.
	 */
	protected void parseValueConstraint(String filter) {
		int parsed = 0;
		valueConstraint = new DefaultMutableTreeNode();
		valueConstraint.setUserObject(new AndNode());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		parsed = parseSequence(filter,valueConstraint);
	}

	protected void parseColumnSpecifier(String columnString) {
		columnSpecifier = columnString.split("\\|");
		for (int i = 0; i < columnSpecifier.length; i++) {
			columnSpecifier[i] = columnSpecifier[i].trim().substring(1);
		}
	}

	protected void parseOrderSpecifier(String sortString) {
		String[] sortComponents = sortString.split(",");
		orderingSpecifier = new SortColumn[sortComponents.length];
		for (int i = 0; i < sortComponents.length; i++) {
			String sortComponent = sortComponents[i].trim();
			String property = sortComponent.substring(1, sortComponent.indexOf(" "));
			String direction = sortComponent.substring(sortComponent.lastIndexOf(" ") + 1);
			orderingSpecifier[i] = new SortColumn(property, direction.toLowerCase().equals("ascending") ? SortDirection.ascending
					: SortDirection.descending);
		}
	}

	public String[] getColumnSpecifier() {
		return columnSpecifier;
	}

	public SortColumn[] getOrderingSpecifier() {
		return orderingSpecifier;
	}

	public String getPathConstraint() {
		return pathConstraint;
	}

	public String getTypeConstraint() {
		return typeConstraint;
	}

	public DefaultMutableTreeNode getValueConstraint() {
		return valueConstraint;
	}

	/**
	 * Round-trips each sample query through the reader and XPathQueryWriter. It prints true when
	 * the rebuilt query equals the input; otherwise it prints false followed by both strings.
	 */
	public static void main(String[] arguments) {
		String[] queries = new String[] {
				"/templates/tableTemplate//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'y' and (@a = 1 or @b > 2))]/(@jcr:onParentVersion | @jcr:requiredPrimaryTypes | @jcr:defaultPrimaryType | @jcr:name | @jcr:path) order by @jcr:name descending, @jcr:path ascending",
				"//element(*, nodes:task) [@nodes:priority = 'HIGH']/(@jcr:path)",
				"//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'x' and @abc:def = 'y' and (@a = 1 or @b > 2))]/(@jcr:onParentVersion | @jcr:requiredPrimaryTypes | @jcr:defaultPrimaryType | @jcr:name | @jcr:path) order by @jcr:name descending, @jcr:path ascending",
				"/templates/tableTemplate//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'x')] order by @jcr:name descending, @jcr:path ascending"
		};

		for (String query:queries) {
			XPathQueryReader reader = new XPathQueryReader();
			reader.read(query);
	
			XPathQueryWriter writer = new XPathQueryWriter();
			writer.setPathConstraint(reader.getPathConstraint());
			writer.setTypeConstraint(reader.getTypeConstraint());
			writer.setColumnSpecifier(reader.getColumnSpecifier());
			writer.setOrderingSpecifier(reader.getOrderingSpecifier());
			writer.setValueConstraint(reader.getValueConstraint());
			boolean ok = writer.getXPathQuery().equals(query);
			System.out.println(ok);
			if (!ok) {
				System.out.println(query);
				System.out.println(writer.getXPathQuery());
			}
				
		}

	}
}
