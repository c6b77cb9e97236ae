/*
 * Binds an array of Offers to rows with a title, a teaser, a type icon and an optional ribbon
 * label. The icon resource is looked up in Offers.TYPE_RESOURCE_MAP using the offer's type, and
 * the ribbon is hidden when its text is blank. As in the other adapters, rows are inflated through
 * the context cast to Activity, and a tag-held holder is reused for recycled rows.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.Offers;

public class OffersAdapter extends ArrayAdapter<Offers> {

	int layoutResId;
	
	Context context;

	Offers[] offers = null;
	
	public OffersAdapter(Context context, int layoutResourceId, Offers[] offersList) {
		super(context, layoutResourceId, offersList);
		
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.offers = offersList;		
	}
	
	// view holder desing pattern
	static class OffersHolder {
		TextView tvTitle;
		TextView tvTeaser;
		TextView tvRibbonText;
		ImageView imgType;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OffersHolder holder;
		View hview = convertView;
		if (hview == null) {
			hview = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder =  new OffersHolder();
			
			holder.tvTeaser = (TextView)hview.findViewById(R.id.text_offers_teaser);
			holder.tvRibbonText = (TextView)hview.findViewById(R.id.text_offers_ribbon_txt);
			holder.tvTitle = (TextView) hview.findViewById(R.id.text_offers_title);
			holder.imgType = (ImageView) hview.findViewById(R.id.img_offers_type);
			hview.setTag(holder);
		} else {
			holder = (OffersHolder) hview.getTag();
		}
		
		Offers off = offers[position];
		try {
			holder.tvTitle.setText(off.getSubject());
		} catch(NullPointerException e) {
			if(holder != null) {
				TextView title = holder.tvTitle;
			}
		}
		
		holder.tvTeaser.setText(off.getTeaser());
		// Selecting the title is what lets a TextView with marquee ellipsizing scroll, if the
		// layout sets it.
		holder.tvTitle.setSelected(true);
		
		// A type missing from the map gets a transparent drawable, which also clears any icon left
		// on a recycled row.
		final Integer idxType = Offers.TYPE_RESOURCE_MAP.get(off.getType());
		if(idxType != null) {
			holder.imgType.setImageResource(idxType);	
		} else {
			holder.imgType.setImageResource(android.R.color.transparent);
		}
		
		// Whitespace-only ribbon text counts as empty: "  " trims to "" and the ribbon is hidden.
		// getRibbonText must not return null here.
		if(off.getRibbonText().trim().equalsIgnoreCase("")){
			holder.tvRibbonText.setVisibility(View.GONE);
		}else{
			holder.tvRibbonText.setVisibility(View.VISIBLE);
			holder.tvRibbonText.setText(off.getRibbonText());
		}
		
		return hview;
	}

}
