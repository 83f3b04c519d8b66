/*
 * Adapts a list of headers and a map from each header to its children for an ExpandableListView.
 * Rows are inflated from list_group and list_item, and a recycled convertView is reused when one
 * is given. Group and child ids are simply their positions.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Side menu: one group per header, its children the strings listDataChild holds for it. The
 * child lists are read live, so notifyDataSetChanged shows their reloads. bdayCount (today,
 * tomorrow, all; may be null) puts today's count beside the "Friends' Birthdays" entry.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * The caller's lists and map are stored as-is, not copied.
	 */
	private Context _context;
	private List<String> _listDataHeader;
	private HashMap<String, List<String>> _listDataChild;
	private ArrayList<String> _bdayCount;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData, ArrayList<String> bdayCount) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this._bdayCount = bdayCount;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A child list is found by its header string, so every header must be a key in the map, or
		// this and getChildrenCount throw.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing no parent inflates the row without attaching it; the list attaches the
			// returned view itself.
			convertView = inflater.inflate(R.layout.list_item, null);
		}
		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
		txtListChild.setText(childText);
		TextView txtCount = (TextView) convertView.findViewById(R.id.lblListCount);
		// Only the child whose text is exactly "Friends' Birthdays" shows element 0, today's
		// count, and only when the list is non-empty.
		if (_bdayCount != null && _bdayCount.size() > 0 && childText.equals("Friends' Birthdays")) {
			txtCount.setText(_bdayCount.get(0));
			txtCount.setVisibility(View.VISIBLE);
		} else {
			// The count is hidden explicitly because a recycled row may still show the count from
			// another child.
			txtCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for HomeActivity's OnChildClickListener to fire.
		return true;
	}
}
