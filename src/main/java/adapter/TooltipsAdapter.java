/*
 * Shows Tooltips in rows whose ids match the message rows: the subject id holds the title and the
 * detail id holds the teaser. Rows are inflated through the context cast to Activity and reuse a
 * holder tagged on the view.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.Tooltips;

public class TooltipsAdapter extends ArrayAdapter<Tooltips> {

	int layoutResId;
	
	Context context;

	Tooltips[] tips = null;
	
	public TooltipsAdapter(Context context, int layoutResourceId, Tooltips[] tooltips) {
		super(context, layoutResourceId, tooltips);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.tips = tooltips;		
	}
	
	// view holder desing pattern
	static class TipsHolder {
		TextView tvTitle;
		TextView tvTeaser;
		TextView tvExtra;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TipsHolder holder;
		View hview = convertView;
		if (hview == null) {
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new TipsHolder();
			
			holder.tvTitle = (TextView) hview.findViewById(R.id.row_list_subject);
			holder.tvTeaser = (TextView)hview.findViewById(R.id.row_list_detail);
			holder.tvExtra = (TextView)hview.findViewById(R.id.row_list_date);
			hview.setTag(holder);
		} else {
			holder = (TipsHolder) hview.getTag();
		}
		
		Tooltips tooltip = tips[position];
		holder.tvTitle.setText(tooltip.getSubject());
		holder.tvTeaser.setText(tooltip.getTeaser());
		// The teaser colour is set on every bind, so recycled rows always carry it.
		holder.tvTeaser.setTextColor(context.getResources().getColor(R.color.my_orange2));
		// The third text view is never filled here, so it is always hidden.
		holder.tvExtra.setVisibility(View.GONE);
		return hview;
	}

}
