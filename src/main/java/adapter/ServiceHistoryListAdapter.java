/*
 * Binds an array of service history points to rows with date, work type, mileage and amount
 * columns. A row is inflated through the context cast to Activity only when no view is offered for
 * recycling. The holder kept in the view's tag then gives the four TextViews on later binds, and
 * every column is rewritten each time so no stale text remains.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.ServiceHistoryDataPoint;

public class ServiceHistoryListAdapter extends ArrayAdapter<ServiceHistoryDataPoint> {

	int layoutResId;
	
	Context context;

	ServiceHistoryDataPoint[] history = null;
	
	public ServiceHistoryListAdapter(Context context, int layoutResourceId, ServiceHistoryDataPoint[] hisory) {
		super(context, layoutResourceId, hisory);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.history = hisory;		
	}
	
	// view holder desing pattern
	static class HistoryHolder {
		TextView tvDate;
		TextView tvWorkType;
		TextView tvMileage;
		TextView tvAmount;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHolder holder;
		View hview = convertView;
		// The holder is built and tagged only once per inflated row.
		if (hview == null) {
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new HistoryHolder();
			
			holder.tvDate = (TextView) hview.findViewById(R.id.row_list_service_date);
			holder.tvWorkType = (TextView)hview.findViewById(R.id.row_list_worktype);
			holder.tvMileage = (TextView)hview.findViewById(R.id.row_list_mileage);
			holder.tvAmount = (TextView)hview.findViewById(R.id.row_list_amount);
			hview.setTag(holder);
		} else {
			// Recycled views were tagged at inflation, so this cast always finds a holder.
			holder = (HistoryHolder) hview.getTag();
		}
		
		ServiceHistoryDataPoint serv = history[position];
		holder.tvDate.setText(serv.getDisplayDate());
		holder.tvWorkType.setText(serv.getServiceType());
		// The mileage column shows getMileage, which is a separate value from the amount
		// column below.
		holder.tvMileage.setText(serv.getMileage());
		holder.tvAmount.setText(serv.getAmount());
		
		return hview;
	}

}
