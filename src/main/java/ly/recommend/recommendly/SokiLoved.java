/*
 * Shows two remote images, using options that display a placeholder while loading, for an empty
 * URI and on failure, scale images exactly, and cache them in memory and on disk.
 * RoundedBitmapDisplayer with a radius of 0 gives square corners. The shared ImageLoader singleton
 * must already be initialised, as UILApplication does at startup, before displayImage runs here.
 */
package ly.recommend.recommendly;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SokiLoved extends ActionBarActivity{
	
	DisplayImageOptions options;

	ImageView imageViewImg;
	ImageView imageViewImgw;


	protected ImageLoader imageLoader = ImageLoader.getInstance();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.patchtest);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bday_pholder)
		.showImageForEmptyUri(R.drawable.bday_pholder)
		.showImageOnFail(R.drawable.bday_pholder)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();	
		
		imageViewImg = (ImageView)findViewById(R.id.imageView1);
		final String imgurl="http://media.example/bday_images/bday21.jpg";
		imageLoader.displayImage(imgurl, imageViewImg, options, null);
		
		imageViewImgw = (ImageView)findViewById(R.id.imageView3);
		String imgurlw="http://upload.wikimedia.org/wikipedia/commons/thumb/8/83/Alec_Baldwin_at_the_2010_SAG_Awards.jpg/220px-Alec_Baldwin_at_the_2010_SAG_Awards.jpg";
		imageLoader.displayImage(imgurlw, imageViewImgw, options, null);
		

		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.imageView1s);
		
		// Tilts the whole container 2.5 degrees counter-clockwise, together with its child images.
		mainLayout.setRotation(-2.5f);
		
	}
	
}
