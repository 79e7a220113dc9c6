package offset.nodes.client.xpath.model;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.SimpleNamespaceRegistry;

/**
 * 
 * Helper class that writes an xPath query based on a query tree.
 * 
 * Structure of a query
 * 
 * -----------------------------
 * 
 * Select the root node matching path
 * 
 * [0..*] with either a type
 * 
 * //element(*, <type>)
 * 
 * or provide a value constraint as the child of this node
 * 
 * [1] select :
 * A complex boolean clause traversing the nodes
 * 
 * [2] columns :
 * Calculated columns out of the result nodes
 * 
 * [3] order by :
 * Sort columns for ordering the results
 */
public class XPathQueryWriter {
  
  String typeConstraint; // Also describes the type of the root node
  String pathConstraint = "//"; // 1 or more path part
  
  DefaultMutableTreeNode valueConstraint; // 0,1..* A complex boolean clause (and/or) traversing the nodes
  String[] columnSpecifier; // 0..* Columns from the root nodes
  SortColumn[] orderingSpecifier; // 0..*
  
  /**
   * Provide a list of properties to be used as columns
   * @param columnSpecifier
   */
  public void setColumnSpecifier( String[] columnSpecifier ) {
    this.columnSpecifier = columnSpecifier;
  }
  
  /**
   * Path of what to select
   * @param pathConstraint
   */
  public void setPathConstraint( String pathConstraint ) {
    this.pathConstraint = pathConstraint;
  }
  
  /**
   * List of columns being used to sort the result
   * @param orderingSpecifier
   */
  public void setOrderingSpecifier( SortColumn[] orderingSpecifier ) {
    this.orderingSpecifier = orderingSpecifier;
  }
  
  /**
   * A type like hpajcr:book
   * @param typeConstraint
   */
  public void setTypeConstraint( String typeConstraint ) {
    this.typeConstraint = typeConstraint;
  }
  
  /**
   * A model of nodes providing And, Or or expression nodes, an expression may select deeply by
   * <some child>/<some attribute>
   * 
   * @param valueConstraint
   */
  public void setValueConstraint( DefaultMutableTreeNode valueConstraint ) {
    this.valueConstraint = valueConstraint;
  }
  
  /**
   * Treats null and zero-length arrays alike, so unset columns or sort columns produce no output
   * in either writer.
   */
  protected boolean empty( Object[] o ) {
    if (o == null || o.length == 0) {
      return true;
    }
    return false;
  }
  
  
  /**
   * Translates the model into a proper xPath expression
   *
   */
  class XPath {
    
    /**
     * Writes out the value constraint tree, nodes with more than one child are wrapped in
     * parentheses.
     * @param constraint
     * @return
     */
    protected String valueConstraintToString( DefaultMutableTreeNode constraint ) {
      if (constraint == null) {
        return "";
      }
      // Expression leaves rely on their own toString for the XPath fragment; any node whose user
      // object is an ExpressionNode is treated as a leaf and its children are ignored.
      if( constraint.getUserObject() instanceof ExpressionNode ) {
        
        return constraint.getUserObject().toString();
      }
      StringBuffer buf = new StringBuffer();
      // Stays null when the user object is neither And nor Or; with two or more children the
      // string "null" would then be appended between operands.
      String logicalOperator = null;
      if( constraint.getUserObject() instanceof AndNode ) {
        logicalOperator = " and ";
      }
      else if( constraint.getUserObject() instanceof OrNode ) {
        logicalOperator = " or ";
      }
      // Parentheses only when there are at least two operands, so a lone child is written bare and
      // nesting keeps and/or precedence explicit, e.g. (a and (b or c)).
      if( constraint.getChildCount() > 1 ) {
        buf.append( "(" );
      }
      for( int i = 0; i < constraint.getChildCount(); i++ ) {
        if( i > 0 ) {
          buf.append( logicalOperator );
        }
        buf.append( valueConstraintToString( (DefaultMutableTreeNode )constraint.getChildAt(i) ) );
        
      }
      if( constraint.getChildCount() > 1 ) {
        buf.append( ")" );
      }
      return buf.toString();
    }
    
    
    /**
     * /(@dc:self | @dc:title)
     * @return
     */
    protected String columnSpecifierToString( String[] columnNames ) {
      if( empty( columnNames ) ) {
        return "";
      }
      StringBuffer result = new StringBuffer();
      // Columns become a union of attribute steps appended after the predicate, e.g.
      // {"dc:self","dc:title"} gives "/(@dc:self | @dc:title)".
      result.append( "/(" );
      for( int i = 0; i < columnNames.length; i++ ) {
        if( i > 0 ) {
          result.append( " | " );
        }
        result.append( "@"+columnNames[i] );
      }
      result.append( ")" );
      return result.toString();
    }
    
    /**
     * " order by @<prop1> <dir1>,..."
     * @param sortColumns
     * @return
     */
    protected String orderingSpecifierToString( SortColumn[] sortColumns ) {
      if( empty( sortColumns ) ) {
        return "";
      }
      StringBuffer result = new StringBuffer();
      result.append( " order by " );
      for( int i = 0; i < sortColumns.length; i++ ) {
        if( i > 0 ) {
          result.append( ", " );
        }
        // Each direction is written as returned by getDirection, e.g. "@dc:title ascending"; no
        // separator follows the last column.
        result.append( "@"+sortColumns[i].getProperty()+" "+sortColumns[i].getDirection() );
      }
      return result.toString();
    }
    
    @Override
    public String toString() {
      // Path comes first and is written verbatim, except "/" and the default "//", which stand for
      // any path as in the description, so type "a:b" alone gives "//element(*, a:b)". Callers
      // setting a path normally end it without a trailing slash.
      StringBuffer result = new StringBuffer(pathConstraint.equals("/") || pathConstraint.equals("//") ? "" : pathConstraint);
      if( typeConstraint != null && typeConstraint.length() > 0 ) {   
        result.append( "//element(*, "+typeConstraint+")" );
      }
      // A value constraint root with no children is dropped entirely, so no empty " []" predicate
      // is ever emitted.
      if( valueConstraint != null && valueConstraint.getChildCount() > 0 ) {
        result.append( " ["+valueConstraintToString( valueConstraint )+"]" );
      } 
      result.append( columnSpecifierToString( columnSpecifier ) );
      result.append( orderingSpecifierToString( orderingSpecifier ) );
      return result.toString();
    }
  }

  /**
   * Traverses the query model producing a human readable description
   *
   */
  class HumanDescription {
    
    /**
     * The bundle is loaded for each new description, and getString throws MissingResourceException
     * if a key used here is absent.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
    
    /**
     * See if the child name is present, if so answer childName/propertyName
     * @param childName Name of the child node that may or may not be set
     * @param propertyName
     * @return
     */
    protected String getPropertyName( String childName, String propertyName ) {
      StringBuffer buf = new StringBuffer();
      if( childName != null && childName.length() > 0 ) {
        buf.append( childName+"/" );
      }
      buf.append( propertyName );
      return buf.toString();
    }
    
    /**
     * Translates the path into a english description
     * @param path
     * @return
     */
    protected String pathConstraintToString( String path ) {
      if( path == null || path.length() == 0 ) {
        return "";
      }
      // Only the bare "/" and the default "//" map to the any-path text; other paths lose their
      // leading slash below.
      if( path.equals( "/" ) || path.equals( "//" ) ) {
        return bundle.getString("xpathQuery.description.anyPath");
      }
      // The leading slash is removed so split does not produce an empty first component; "/a/b"
      // yields ["a","b"].
      if( path.startsWith( "/" ) ) {
        path = path.substring( 1 );
      }
      String[] pathComponents = path.split( "/" );
      StringBuffer result = new StringBuffer();
      // MessageFormat treats single quotes in the bundle patterns as escapes, so the resource
      // texts must double any literal apostrophes.
      result.append( MessageFormat.format( bundle.getString("xpathQuery.description.firstPathComponent"), pathComponents[0] ) );
      for( int i = 1; i < pathComponents.length; i++ ) {
        result.append( MessageFormat.format( bundle.getString("xpathQuery.description.pathComponent"), pathComponents[i] ) ); 
      }
      result.append( ".\n" );
      return result.toString();
    }
    
    /**
     * Equivalent to "with Type <type>"
     * @param type
     * @return
     */
    protected String typeConstraintToString( String type ) {
      return MessageFormat.format( bundle.getString("xpathQuery.description.typeConstraint"), type );
    }
    
    /**
     * Translates a single expression into a english description. If the child name is provided
     * prepends the child name to the property.
     * First decides whether the operator is an operator or a function call
     * "[<childName>/]<propertyName> <operator> '<value>'"
     * "[<childName>/]<propertyName> <function> '<value>'"
     * @param expression
     * @return
     */
    protected String expressionToString( ExpressionNode expression ) {
      // Operators unknown to XPathOperators, or of a type other than operator or function, yield
      // an empty string, which leaves a dangling " and " or " or " in the description.
      XPathOperator xop = XPathOperators.get( expression.getOperator() );
      if( xop != null ) {
        if( xop.getType() == XPathOperatorType.operator ) {
          return getPropertyName( expression.getChildName(), expression.getPropertyName() ) +" "+xop.getXPathOperator()+" '"+expression.getValue()+"'";
        }
        else if( xop.getType() == XPathOperatorType.function ) {
          // Function operators are shown by the local part of their qualified name, so a namespace
          // prefix on the function does not appear in the description.
          return getPropertyName( expression.getChildName(), expression.getPropertyName() )+" "
            +SimpleNamespaceRegistry.getInstance().toQName( xop.getXPathOperator() ).getLocalName()+" '"+expression.getValue()+"'";
        }
      }
      return "";
    }
    
    /**
     * Writes out the valueConstraint as an english expression.
     * The constraint tree consists of expression nodes under and/or nodes.
     * And and or nodes may contain further and/or nodes.
     * @return
     */
    protected String valueConstraintToString( DefaultMutableTreeNode constraint ) {
      if (constraint == null) {
        return "";
      }
      if( constraint.getUserObject() instanceof ExpressionNode ) {
        return expressionToString( (ExpressionNode)constraint.getUserObject() );
      }
      StringBuffer result = new StringBuffer();
       
      String logicalOperator = null;
      if( constraint.getUserObject() instanceof AndNode ) {
        logicalOperator = " and ";
      }
      else if( constraint.getUserObject() instanceof OrNode ) {
        logicalOperator = " or ";
      }
      if( constraint.getChildCount() > 1 ) {
        result.append( "(" );
      }

      for( int i = 0; i < constraint.getChildCount(); i++ ) {
        if( i > 0 ) {
          result.append( logicalOperator );
        }
        result.append( valueConstraintToString( (DefaultMutableTreeNode )constraint.getChildAt(i) ) );
        
      }
      if( constraint.getChildCount() > 1 ) {
        result.append( ")" );
      }
      return result.toString();

    }
    
    /**
     * " <columnConstraint> column1, column2,..."
     */
    protected String columnSpecifierToString( String[] columnNames ) {
      if( empty( columnNames ) ) {
        return "";
      }
      StringBuffer result = new StringBuffer();
      result.append( " " );
      result.append( bundle.getString("xpathQuery.description.columnConstraint")+" " );
      for( int i = 0; i < columnNames.length; i++ ) {
        if( i > 0 ) {
          result.append( ", " );
        }
        result.append( columnNames[i] );
      }
      return result.toString();
    }
    
    /**
     * "<orderBy> column1 direction1, column2 direction2..."
     * @param sortColumns
     * @return
     */
    protected String orderingSpecifierToString( SortColumn[] sortColumns ) {
      if( empty( sortColumns ) ) {
        return "";
      }
      StringBuffer result = new StringBuffer();
      // Unlike the XPath form, no leading space is written, so the text directly follows the
      // preceding column list or value constraint.
      result.append( bundle.getString("xpathQuery.description.orderBy")+" " );
      for( int i = 0; i < sortColumns.length; i++ ) {
        if( i > 0 ) {
          result.append( ", " );
        }
        result.append( sortColumns[i].getProperty()+" "+sortColumns[i].getDirection() );
      }
      result.append( "." );
      return result.toString();
    }
    
    @Override
    public String toString() {
      StringBuffer result = new StringBuffer(pathConstraintToString( pathConstraint ));
      if( typeConstraint != null && typeConstraint.length() > 0 ) { 
        result.append( typeConstraintToString( typeConstraint ) );
      }
      // Same emptiness rule as the query writer, so the description and the XPath query agree on
      // whether a constraint exists.
      if( valueConstraint != null && valueConstraint.getChildCount() > 0 )  {
        result.append( " \n" );
        result.append( bundle.getString("xpathQuery.description.valueConstraintStart") );
        result.append( " "+valueConstraintToString( valueConstraint ) );
        result.append( ". " );
      }
      result.append( columnSpecifierToString( columnSpecifier ) );
      // The column list carries no terminating period of its own; it is added here only when no
      // ordering follows, because the ordering text ends with its own period.
      if( !empty( columnSpecifier ) && empty( orderingSpecifier ) ) {
        result.append( "." );
      }
      result.append( orderingSpecifierToString( orderingSpecifier ) );
      return result.toString();
    }
    
  }
  
  /**
   * A fresh inner instance reads the current field values on each call, so setters may be called
   * between invocations.
   */
  public String getXPathQuery() {
    XPath xpath = new XPath();
    return xpath.toString();
  }
  
  public String getHumanDescription() {
    HumanDescription description = new HumanDescription();
    return description.toString();
  }
  
}
