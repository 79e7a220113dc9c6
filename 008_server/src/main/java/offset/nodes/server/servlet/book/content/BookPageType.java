/*
 * Classifies a hyperlink target; PageParser.getBookPageType picks the value from repository
 * lookups.
 */
package offset.nodes.server.servlet.book.content;

public enum BookPageType {
  noBookPage,
  unknown,
  outsideTree,
  inTree
}
