/*
 * Turns an array of chat messages into list rows that use two layouts. Messages whose sender id is
 * 1 use the left layout, which has an image view. All others use the right layout, which can show
 * a book-service link. getItemViewType picks the layout, and getViewTypeCount tells the list there
 * are two, so a recycled row only comes back for the same layout and its cached holder matches.
 * Image taps are broadcast locally, and book-service taps go to the listener handed to the first
 * constructor.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.ChatMessages;

import fragment.ChatAdvisorFragment;

import java.io.File;

public class ChatAdapter extends BaseAdapter{

	/**
	 * Callback fired when the book-service link on a right-hand row is tapped.
	 */
	public interface BookServiceListner{
	public void bookServiceClicked();
	}
	private BookServiceListner bkBookServiceListner;
	
	private static final int TYPE_ROW_LEFT = 0;
	private static final int TYPE_ROW_RIGHT = 1;
	
	private static final int VIEW_TYPE_COUNT = 2;
	
	int layoutChatLeft;
	int layoutChatRight;
	
	LayoutInflater mInflater;
	
	private Activity context;

	ChatMessages[] chat = null;
	
	boolean visibility = true;
	
	/**
	 * Takes the listener as an Object and keeps it only if it implements BookServiceListner.
	 * Otherwise the cast fails, the field stays null, and link taps do nothing. Visibility stays
	 * true, so the link is shown.
	 */
	public ChatAdapter(Activity ctx, LayoutInflater inflater, int layoutResLeft, int layoutResRight, ChatMessages[] mess, Object listener) {
		super();
		
		this.context = ctx;
		
		this.layoutChatLeft = layoutResLeft;
		this.layoutChatRight = layoutResRight;	
		
		this.mInflater = inflater;
		this.chat = mess;
		
		try {
			bkBookServiceListner = (BookServiceListner) listener;
		} catch (ClassCastException e) {
		}
	}
	
	/**
	 * Sets no listener, so with vis true the link is shown but taps are ignored. With vis false
	 * the link is left as the layout defines it.
	 */
	public ChatAdapter(Activity ctx, LayoutInflater inflater, int layoutResLeft, int layoutResRight, ChatMessages[] mess, boolean vis) {
		super();
		
		this.context = ctx;
		
		this.layoutChatLeft = layoutResLeft;
		this.layoutChatRight = layoutResRight;	
		
		this.mInflater = inflater;
		this.chat = mess;
		
		this.visibility = vis;
	}
	
	
	// view holder desing pattern
	static class ChatHolder {
		TextView tvSender;
		TextView tvStatus;
		TextView tvMessage;
		TextView txtBookService;
		ImageView imgMsgImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		View hview = convertView;
		final ChatMessages msg = chat[position];
		
		int type = getItemViewType(position);
		
		// Views are inflated per view type. The link's click listener is attached only here, once
		// per inflated row, because it does not depend on the message.
		if (hview == null) {
			
			holder =  new ChatHolder();
			
			switch(type) {
			case TYPE_ROW_LEFT:
				hview = mInflater.inflate(layoutChatLeft, parent, false);
				holder.imgMsgImage = (ImageView)hview.findViewById(R.id.chat_message_image);
				break;
			case TYPE_ROW_RIGHT:
				hview = mInflater.inflate(layoutChatRight, parent, false);
				// Right rows have no image view, so the image branch below is skipped for them.
				holder.imgMsgImage = null;
				if(visibility) {
					holder.txtBookService = (TextView)hview.findViewById(R.id.bookServiceFromChat);
					holder.txtBookService.setVisibility(View.VISIBLE);
					holder.txtBookService.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(bkBookServiceListner!=null)
							{
								bkBookServiceListner.bookServiceClicked();
							}
						}
					});
				}
				
				break;
			}
			
			holder.tvMessage = (TextView) hview.findViewById(R.id.chat_message);
			holder.tvSender = (TextView)hview.findViewById(R.id.chat_sender);
			holder.tvStatus = (TextView)hview.findViewById(R.id.chat_status);
			hview.setTag(holder);
		} else {
			// A recycled view always comes from the same view type, so its holder fits this
			// layout.
			holder = (ChatHolder) hview.getTag();
		}
		
		holder.tvSender.setText(msg.getSenderName());
		holder.tvStatus.setText(msg.getDate());
		holder.tvMessage.setText(msg.getMessage());
		if(holder.imgMsgImage != null) {
			// The listener is reattached on every bind because it captures this row's message. A
			// tap broadcasts a "show image" intent whose bitmap extra is the message text, not
			// image data.
			holder.imgMsgImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent("show image");
					intent.putExtra("bitmap", msg.getMessage());
					System.out.println("MESSGAE IMAGE clicked:" +msg.getMessage());
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			});
			// message type 1 is an image message
			if(msg.getMessageType() == 1) {
				holder.tvMessage.setVisibility(View.GONE);
				holder.imgMsgImage.setVisibility(View.VISIBLE);
				Bitmap bitmap = null;
				// The message text is first tried as a file name inside the chat album directory.
				// If that does not decode, it is tried as a full path. If both fail, the bitmap is
				// null and the image view is cleared.
				File albumFile = new File(ChatAdvisorFragment.getAlbumDir(), msg.getMessage());
				if((bitmap = BitmapFactory.decodeFile(albumFile.getAbsolutePath()))!=null) {
					bitmap = BitmapFactory.decodeFile(albumFile.getAbsolutePath());
				}
				else {
					bitmap = BitmapFactory.decodeFile(msg.getMessage());
				}
				System.out.println("MESSGAE IMAGE:"+msg.getMessage());
				holder.imgMsgImage.setImageBitmap(bitmap);
			}
			else {
				holder.tvMessage.setVisibility(View.VISIBLE);
				holder.imgMsgImage.setVisibility(View.GONE);
			}
		}
		// Unread messages are bold. The else branch resets recycled rows that were bold before.
		if(!msg.isRead()) {
			holder.tvMessage.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			holder.tvMessage.setTypeface(Typeface.DEFAULT);
		}
		return hview;
	}

	@Override
	public int getCount() {
		return chat.length;
	}

	@Override
	public Object getItem(int pos) {
		return chat[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getItemViewType(int position) {
		final ChatMessages msg = (ChatMessages) getItem(position);
		
		// Sender id 1 selects the left layout; every other id selects the right one.
		if(msg.getSenderId() == 1) 
			return TYPE_ROW_LEFT;
		else
			return TYPE_ROW_RIGHT;

	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	
}
