/*
 * A RelativeLayout that adds the vcardubox layout as its own children only when initHeader is
 * called. Its three constructors just pass through, so an instance made in code or from XML stays
 * empty until then.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class VdayUBoxHolder extends RelativeLayout 
{

    public static final String TAG = VdayUBoxHolder.class.getSimpleName();


    public VdayUBoxHolder(Context context)
    {
        super(context);
    }


    public VdayUBoxHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public VdayUBoxHolder(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public void initHeader()
    {
        inflateHeader();
    }


    private void  inflateHeader() 
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vcardubox, this);
        
    }
    
}
