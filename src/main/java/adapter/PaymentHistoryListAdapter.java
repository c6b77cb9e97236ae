/*
 * Binds an array of payment history points to rows showing transaction type, timestamp and amount.
 * A new row is inflated through the context cast to Activity only when the list offers no view to
 * recycle. Otherwise the holder stored in the view's tag supplies the three TextViews directly,
 * without any lookups.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.PaymentHistoryDataPoint;

public class PaymentHistoryListAdapter extends ArrayAdapter<PaymentHistoryDataPoint> {

	Context context;
	int layoutResId;
	
	PaymentHistoryDataPoint[] history = null;
	
	public PaymentHistoryListAdapter (Context context, int layoutResId, PaymentHistoryDataPoint[] history) {
		super(context, layoutResId, history);
		this.context = context;
		this.layoutResId = layoutResId;
		this.history = history;
	}
	
	// view holder design pattern
	static class HistoryHolder {
		TextView tvStatus;
		TextView tvDate;
		TextView tvAmount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View hView;
		HistoryHolder holder;
		if(convertView == null) {
			hView = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
			holder = new HistoryHolder();
			
			holder.tvStatus = (TextView)hView.findViewById(R.id.row_list_transaction_status);
			holder.tvDate = (TextView)hView.findViewById(R.id.row_list_transaction_date);
			holder.tvAmount = (TextView)hView.findViewById(R.id.row_list_transaction_amount);
			
			hView.setTag(holder);
		} else {
			// A recycled view was tagged when it was inflated, so its holder is always present.
			hView = convertView;
			holder = (HistoryHolder) hView.getTag();
		}
		
		PaymentHistoryDataPoint data = history[position];
		// The transaction type fills the status column.
		holder.tvStatus.setText(data.getTransaction_types());
		holder.tvDate.setText(data.getTransaction_timestamps());
		holder.tvAmount.setText(data.getTransaction_amounts());
		
		return hView;
	}
}
