/*
 * ViewPager that ignores swipes until setPagingEnabled(true) is called; paging starts disabled.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyPagerView extends ViewPager {

    private boolean isPagingEnabled = false;

    public MyPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While paging is disabled, both touch methods return false, so the pager neither consumes nor
     * intercepts swipes and touches reach its children.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }
}
