/*
 * Backs the friend picker with a list of Planet rows that a text filter can narrow. planetList
 * holds what the rows show, and origPlanetList holds the list passed in. PlanetFilter builds a new
 * list of matches, publishResults swaps it in, and resetData swaps the original back. Each row
 * shows the name, the id and the Graph picture for that id.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend picker list: each typed filter narrows the rows shown by name, resetData() shows the
 * whole list again. Each row holds the friend's picture, raw id and name.
 */
public class PlanetAdapter extends BaseAdapter implements Filterable {

	private List<Planet> planetList;
	/**
	 * Kept so an empty filter or resetData can show every friend again; it is the caller's list
	 * itself.
	 */
	private List<Planet> origPlanetList;
	private Context context;
	private Filter planetFilter;

	public PlanetAdapter(List<Planet> planetList, Context ctx) {
		this.planetList = planetList;
		this.origPlanetList = planetList;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return planetList.size();
	}

	@Override
	public Planet getItem(int position) {
		return planetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the ListView passes one, and inflates a new row only when it
		// does not.
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.vday_friend_row, parent, false);
		}
		Planet p = planetList.get(position);
		((TextView) v.findViewById(R.id.userName)).setText(p.getName());
		((TextView) v.findViewById(R.id.userId)).setText(p.getId());
		ImageLoader.getInstance().displayImage("http://graph.facebook.com/" + p.getId() + "/picture",
				(ImageView) v.findViewById(R.id.imageView1));
		return v;
	}

	public void resetData() {
		planetList = origPlanetList;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Created on first use; later calls return the same filter.
		if (planetFilter == null)
			planetFilter = new PlanetFilter();
		return planetFilter;
	}

	private class PlanetFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty term gives back the full original list.
			if (constraint == null || constraint.length() == 0) {
				results.values = origPlanetList;
				results.count = origPlanetList.size();
			} else {
				String typed = constraint.toString().toLowerCase();
				List<Planet> nPlanetList = new ArrayList<Planet>();
				// Searches the list now shown, so each longer term narrows the previous result;
				// matching is a case-insensitive substring test, so "an" matches "Dana".
				for (Planet p : planetList) {
					if (p.getName().toLowerCase().contains(typed))
						nPlanetList.add(p);
				}
				results.values = nPlanetList;
				results.count = nPlanetList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list with the result; getCount and getView read from it from then
			// on.
			planetList = (List<Planet>) results.values;
			notifyDataSetChanged();
		}
	}
}
