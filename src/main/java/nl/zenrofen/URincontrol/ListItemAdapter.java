/*
 * Adapts a list of strings to list rows, each row showing one string in the item TextView of the
 * listline layout. getItem and getItemId both return the position itself, not the string.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> items;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances with one from its
	 * own activity.
	 */
	private static LayoutInflater inflater = null;
	
	ListItemAdapter (Activity activity, List<String> items){
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi; 
		String item = items.get(position);
		if(convertView != null){
			vi = convertView;
		}
		// Every call inflates a fresh row with no parent.
		vi = inflater.inflate(R.layout.listline, null);
		TextView title = (TextView) vi.findViewById(R.id.item);
		title.setText(item);
		
		
        return vi;
    }

}
