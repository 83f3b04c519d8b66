/*
 * Keeps recent search queries as suggestions; SearchViewPage saves each query with the same AUTH
 * and MODE set here.
 */
package ly.recommend.recommendly;

import android.content.SearchRecentSuggestionsProvider;

public class RecoSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTH = "ly.recommend.recommendly.RecoSuggestionProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public RecoSuggestionProvider() {
		setupSuggestions(AUTH, MODE);
	}
}
