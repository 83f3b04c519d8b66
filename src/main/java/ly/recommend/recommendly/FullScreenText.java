/*
 * A RelativeLayout whose content is fullscreen_text, inflated into itself when initHeader is
 * called, with its children placed at the bottom. The constructors only pass their arguments on,
 * so the view stays empty until initHeader runs. Each call to initHeader inflates another copy of
 * the layout.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class FullScreenText extends RelativeLayout {
    public static final String TAG = FullScreenText.class.getSimpleName();

    // ============================================================================================
    // Constructors
    // ============================================================================================

    public FullScreenText(Context context) {
        super(context);
    }

    public FullScreenText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ============================================================================================
    // Init
    // ============================================================================================

    public void initHeader() {
        inflateHeader();
    }

    private void inflateHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views directly as children of
        // this view.
        inflater.inflate(R.layout.fullscreen_text, this);

        setVerticalGravity(Gravity.BOTTOM);
    }

}
