package offset.nodes.server.core.services;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Detects which templates are used in the transformation.
 * 
 */
class TemplateUsageDetector {

  /**
   * Template names are read as the text between match=" and the next quote.
   */
  protected final String MATCH = "match=\"";

  HashSet<String> templates = new HashSet<String>();

  /**
   * Secondary query roots have the form /test/nodes:test. It can be
   * assumed that secondary query roots always start with a secondary query
   * name followed by / followed by the type which is returned by the
   * secondary query. The retrieved node is always mapped to the name /
   * secondary query name. The property which is retrieved in the secondary
   * query property if the secondary query returns a property.
   */
  List<String> secondaryQueryRoots = new LinkedList<String>();

  public TemplateUsageDetector(String transformation) {
    parse( transformation );
  }

  protected void parse(String transformation) {
    // Plain text splitting, not XML parsing: only templates written exactly as "<xsl:template "
    // with a double-quoted match attribute are found.
    String[] templateDeclarations = transformation.split( "<xsl:template " );

    for(String templateDeclaration : templateDeclarations) {
      int match = templateDeclaration.indexOf( MATCH );
      if( match >= 0 ) {
        String name = templateDeclaration.substring(
            match + MATCH.length(),
            templateDeclaration.indexOf( "\"", match + MATCH.length() ) );

        if( isSecondaryQueryRoot( name ) ) {
          secondaryQueryRoots.add( name );
        }
        templates.add( name );
      }
    }
  }
  
  public boolean isUsed(String path) {
    return templates.contains( path );
  }

  protected boolean isSecondaryQueryRoot(String name) {
    // A name is a secondary root when it has exactly two segments of letters and digits, the
    // second also allowing colons, e.g. /text/nodes:text; empty segments also match.
    if( name.matches( "/[a-zA-Z0-9]*/[a-zA-Z0-9:]*" ) ) {
      return true;
    }
    return false;
  }

  public List<String> getSecondaryQueryRoots() {
    return secondaryQueryRoots;
  }
}
