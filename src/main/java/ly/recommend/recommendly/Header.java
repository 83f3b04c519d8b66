package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * Section heading of the home screen (title and description). Its child views exist only after
 * initHeader inflates header into it.
 */
public class Header extends RelativeLayout {

	public static final String TAG = Header.class.getSimpleName();

	public Header(Context context) {
		super(context);
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Header(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initHeader() {
		inflateHeader();
	}

	private void inflateHeader() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.header, this);
	}

}
