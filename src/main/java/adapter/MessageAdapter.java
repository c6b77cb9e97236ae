/*
 * Binds an array of Messages to rows that show subject, body and date, with all three in bold
 * while the message is unread. Rows are inflated through the context cast to Activity, so the
 * context passed in must be an Activity. A holder cached in each view's tag saves repeated
 * findViewById calls when rows are recycled.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.Messages;

public class MessageAdapter extends ArrayAdapter<Messages> {

	int layoutResId;
	
	Context context;

	Messages[] mess = null;
	
	public MessageAdapter(Context context, int layoutResourceId, Messages[] messages) {
		super(context, layoutResourceId, messages);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.mess = messages;		
	}
	
	// view holder desing pattern
	static class MessageHolder {
		TextView tvSubject;
		TextView tvBody;
		TextView tvDate;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		View hview = convertView;
		if (hview == null) {
			// Runs only when the list has no row to recycle; otherwise the tagged holder below is
			// reused.
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new MessageHolder();
			
			holder.tvSubject = (TextView) hview.findViewById(R.id.row_list_subject);
			holder.tvBody = (TextView)hview.findViewById(R.id.row_list_detail);
			holder.tvDate = (TextView)hview.findViewById(R.id.row_list_date);
			hview.setTag(holder);
		} else {
			holder = (MessageHolder) hview.getTag();
		}
		
		Messages msg = mess[position];
		holder.tvSubject.setText(msg.getSubject());
		holder.tvBody.setText(msg.getBody());
		holder.tvDate.setText(msg.getDate());
		// Both branches set all three typefaces, so a recycled row never keeps the previous
		// message's style.
		if(msg.isRead()) {
			holder.tvSubject.setTypeface(Typeface.DEFAULT);
			holder.tvBody.setTypeface(Typeface.DEFAULT);
			holder.tvDate.setTypeface(Typeface.DEFAULT);
		} else {
			holder.tvSubject.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvBody.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvDate.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return hview;
	}

}
