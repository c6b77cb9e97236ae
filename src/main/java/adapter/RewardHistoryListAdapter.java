/*
 * Binds an array of reward history points to rows showing the reward, its action type, date and
 * remark. Rows are inflated through the context cast to Activity when the list gives no view to
 * reuse. Otherwise the holder kept in the view's tag supplies the four TextViews, so findViewById
 * runs once per inflated row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.RewardHistoryDataPoint;

public class RewardHistoryListAdapter extends ArrayAdapter<RewardHistoryDataPoint> {

	int layoutResId;
	
	Context context;

	RewardHistoryDataPoint[] history = null;
	
	public RewardHistoryListAdapter(Context context, int layoutResourceId, RewardHistoryDataPoint[] hisory) {
		super(context, layoutResourceId, hisory);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.history = hisory;		
	}
	
	// view holder desing pattern
	public static class HolderHistory {
		TextView tvReward;
		TextView tvRewardAction;
		TextView tvRewardDate;
		TextView tvRewardRemark;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderHistory holder;
		View hview = convertView;
		if (hview == null) {
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new HolderHistory();
			
			holder.tvReward = (TextView) hview.findViewById(R.id.row_list_reward);
			holder.tvRewardAction = (TextView)hview.findViewById(R.id.row_list_reward_action);
			holder.tvRewardDate = (TextView)hview.findViewById(R.id.row_list_reward_date);
			holder.tvRewardRemark = (TextView)hview.findViewById(R.id.row_list_reward_remark);
			hview.setTag(holder);
		} else {
			holder = (HolderHistory) hview.getTag();
		}
		
		RewardHistoryDataPoint reward = history[position];
		holder.tvReward.setText(reward.get_reward());
		// The action type is wrapped in parentheses with inner spaces, so "X" is shown as "( X )".
		holder.tvRewardAction.setText("( "+reward.get_actionType()+" )");
		holder.tvRewardDate.setText(reward.get_date());
		holder.tvRewardRemark.setText(reward.get_rewardRemark());
		
		return hview;
	}

}
