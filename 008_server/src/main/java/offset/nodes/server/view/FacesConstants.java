/*
 * Holds the path bean's name, equal to PathBean's simple class name.
 */
package offset.nodes.server.view;

/**
 * Faces Constants
 */
public class FacesConstants {

public static final String BEAN_PATH= "PathBean";

}
