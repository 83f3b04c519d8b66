/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ly.recommend.recommendly;

public class DefaultActivity {

}
