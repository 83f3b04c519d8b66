/*
 * A RelativeLayout that becomes a birthday card when initHeader inflates R.layout.bday_card into
 * it; the three constructors only pass through, so code or XML layouts can create it.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * One friend's birthday card. Its child views exist only after initHeader inflates bday_card into it.
 */
public class BdayCardHolder extends RelativeLayout {

    public BdayCardHolder(Context context) {
        super(context);
    }

    public BdayCardHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BdayCardHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initHeader() {

        inflateHeader();

    }

    private void inflateHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the inflated children attach directly to the holder, so each call
        // adds another copy of the layout.
        inflater.inflate(R.layout.bday_card, this);
    }

}
