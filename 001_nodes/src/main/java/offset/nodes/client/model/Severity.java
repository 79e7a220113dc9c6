package offset.nodes.client.model;

/*
 * Defines the severity of an exception.
 *
 */
public enum Severity
{
  /**
   * Ordinal values rise from Debug to Error.
   */
  Debug, Info, Warning, Error
}
