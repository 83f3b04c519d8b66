/*
 * Declares an empty class with no fields or methods.
 */
package ly.recommend.recommendly;

public class TopicMain {
}
