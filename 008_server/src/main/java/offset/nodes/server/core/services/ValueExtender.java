/*
 * Merges two JCR value arrays: addValues first turns every value of both arrays into a string
 * Value through the factory, then appends each additional value whose string is not among the
 * first array's strings.
 */
package offset.nodes.server.core.services;

import java.util.HashSet;

import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

/**
 * Extends an array of values with another array without having any
 * duplicates.
 * 
 */
public class ValueExtender {

  ValueFactory factory;

  public ValueExtender(ValueFactory factory) {
    this.factory = factory;
  }

  /**
   * Each call copies the whole array into a new one that is one longer, so appending k values
   * copies the array k times.
   */
  protected Value[] addValue(Value[] existingValues,
      Value additionalValue){
    Value[] result = new Value[existingValues.length + 1];
    for(int i = 0;i < existingValues.length; i++) {
      result[i] = existingValues[i];
    }
    result[result.length-1] = additionalValue;
    return result;
  }

  public Value[] addValues(Value[] values, Value[] additionalValues)
  throws RepositoryException {
    values = convertToString( values );
    additionalValues = convertToString( additionalValues );
    HashSet<String> existingValues = new HashSet<String>();
    for(Value value : values) {
      existingValues.add( value.getString() );
    }
    for(Value value : additionalValues) {
      if( !existingValues.contains( value.getString() ) ) {
        // The set holds only strings from the first array, so a string repeated within
        // additionalValues is appended each time, e.g. [a] plus [b, b] gives [a, b, b].
        values = addValue( values, value );
      }
    }
    return values;
  }

  public Value[] convertToString(Value[] values)
  throws RepositoryException {
    Value[] result = new Value[ values.length ];
    for(int i = 0;i < result.length; i++) {
      // Every value becomes a string Value whatever its original type, so the result loses the
      // original property types.
      result[i] = factory.createValue( values[i].getString() );
    }
    return result;
  }

}
