/*
 * Renders ConfigInfo.Launcher entries as menu rows. Each row has one TextView that shows the
 * entry's label with its drawable to the left. Entries are read by index from the ArrayList given
 * to the constructor, which is also handed to ArrayAdapter.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;

import java.util.ArrayList;

public class SlidingMenuRowAdapter extends ArrayAdapter<ConfigInfo.Launcher>{

	int layoutResId;
	
	Context context;

	ArrayList<ConfigInfo.Launcher> lInfo = null;
	
	public SlidingMenuRowAdapter(Context context, int layoutResourceId, ArrayList<ConfigInfo.Launcher> paramsInfo) {
		super(context, layoutResourceId, paramsInfo);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.lInfo = paramsInfo;
	}
	
	// view holder desing pattern
	static class RowHolder {
		TextView tvRow;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		View hview = convertView;
		if (hview == null) {
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new RowHolder();
			
			holder.tvRow = (TextView) hview.findViewById(R.id.menu_row_title);
			hview.setTag(holder);
		} else {
			holder = (RowHolder) hview.getTag();
		}
		
		ConfigInfo.Launcher launchInfo = lInfo.get(position);
		holder.tvRow.setText(launchInfo.getLabel());
		// The icon is drawn at its intrinsic size on the left. The zeros mean no top, right or
		// bottom drawable, and a zero id also leaves the left side empty.
		holder.tvRow.setCompoundDrawablesWithIntrinsicBounds(launchInfo.getDrawableResID(), 0, 0, 0);
		return hview;
	}

}
