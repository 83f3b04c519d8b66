package ly.recommend.recommendly;

/**
 * Only a field type in BirthdayView; nothing builds or uses one.
 */
public class SeparatedListAdapter {
}
