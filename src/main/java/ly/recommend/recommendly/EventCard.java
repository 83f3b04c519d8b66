/*
 * A RelativeLayout that fills itself from the event_card layout only when initHeader is called;
 * all three constructors just pass through to RelativeLayout, so a new card stays empty until
 * then.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class EventCard extends RelativeLayout {

    /**
     * Holds the simple name of the Header class, not of EventCard.
     */
    public static final String TAG = Header.class.getSimpleName();

    public EventCard(Context context) {
        super(context);
    }

    public EventCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initHeader() {

        inflateHeader();

    }

    private void inflateHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this card as root attaches the layout's views as its children.
        inflater.inflate(R.layout.event_card, this);
    }

    private AssetManager getAssets() {
        return null;
    }

}
