/*
 * Maps an original attribute value to its book name; PageParser supplies anonymous implementations
 * backed by the book's name builder.
 */
package offset.nodes.server.servlet.book.content;

interface Substituter
{
    String substitute(String value);
}
