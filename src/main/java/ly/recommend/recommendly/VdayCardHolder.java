/*
 * A RelativeLayout that fills itself from the vday_card layout on demand; the three constructors
 * only pass through to RelativeLayout.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * One Valentine card of VdaySpecial; its child views exist only after initHeader inflates
 * vday_card into it.
 */
public class VdayCardHolder extends RelativeLayout
{

	public static final String TAG = VdayCardHolder.class.getSimpleName();


	public VdayCardHolder(Context context)
	{
		super(context);
	}


	public VdayCardHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public VdayCardHolder(Context context, AttributeSet attrs, int defStyle)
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
		// Passing this as root attaches the inflated views as children, so findViewById on the
		// holder finds them; each call adds another copy.
		inflater.inflate(R.layout.vday_card, this);

	}

}
