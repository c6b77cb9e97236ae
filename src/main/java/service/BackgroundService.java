/*
 * Keeps one worker thread polling a remote API every DELAY milliseconds, but only while user
 * details hold a phone number. Each pass first raises local service and insurance reminders for
 * stored cars. If the network is up, it then refreshes car data through a second endpoint: at most
 * twice a day, or once on demand. Next it requests app data, sending the changeset counters stored
 * in user details so only newer items come back, and writes the results to disk or the databases.
 * It pushes and pulls chat, then raises notifications or local broadcasts, depending on static
 * observer flags that screens set. onStartCommand starts the thread or wakes it to apply a new
 * delay, and onDestroy stops it.
 */
package service;

import activity.MainActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.CarDetailsDatasource;
import db.ChatDataSource;
import db.HotlinesDataSource;
import db.ServiceHistoryDataSource;
import db.UserDetailsDataSource;

import entity.ChatMessages;
import entity.Messages;
import entity.MyCar;
import entity.Offers;

import fragment.ChatAdvisorFragment;
import fragment.OffersListFragment;
import fragment.RewardHistoryFragment;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import myJsonData.MessagesData;
import myJsonData.MyJSONData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MyIO;
import utils.Preference;
import utils.Utils;

/**
 * The lint check is suppressed because both date formats are built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class BackgroundService extends Service
{
	/**
	 * Broadcast after new inbox messages are appended, but only while INBOX_MESSAGE_ROLE_OBSERVER
	 * is true.
	 */
	public static final String INTENT_FILTER_INBOX_MESSAGE_UPDATE_ACTION="com.valtevex.inboxMessageUpdate";
	
	public static final String INTENT_FILTER_PAYMENT_HISTORY_UPDATE_ACTION="com.valtevex.actions.paymentHistoryUpdate";
	
	/**
	 * Broadcast after new reward history arrives, but only while REWARD_HISTORY_ROLE_OBSERVER is
	 * true.
	 */
	public static final String INTENT_FILTER_REWARD_HISTORY_UPDATE_ACTION="com.valtevex.actions.rewardHistoryUpdate";
	
	/**
	 * Sent after the outgoing chat queue is processed, and instead of a notification when
	 * CHAT_ROLE_OBSERVER is negative.
	 */
	public static final String INTENT_FILTER_CHAT_UPDATE_ACTION="com.valtevex.actions.chatMessageUpdate";
	
	/**
	 * Read in onStartCommand; a start intent without this extra resets DELAY to DELAY_DEFAULT.
	 */
	public static final String INTENT_EXTRA_NEW_DELAY_KEY="new_delay";
	
	/**
	 * All delays are milliseconds: 300000 is 5 minutes, 10000 is 10 seconds, 30000 is 30 seconds
	 * and 1800000 is 30 minutes.
	 */
	public static final int DELAY_DEFAULT=300000;
	
	public static final int DELAY_EXPRESS=10000;
	
	public static final int DELAY_MEDIUM=30000;
	
	public static final int DELAY_LONG=1800000;
	
	private static final String TAG = "UpdaterService";
	
	/**
	 * Static, so the value outlives a service instance; every non-null start intent overwrites it.
	 */
	private static int DELAY=DELAY_DEFAULT; //default delay time, 5 minutes
	
	private static boolean INBOX_MESSAGE_ROLE_OBSERVER=false;
	
	private static boolean PAYMENT_HISTORY_ROLE_OBSERVER=false;
	
	private static boolean REWARD_HISTORY_ROLE_OBSERVER=false;
	
	/**
	 * Zero means no chat screen is registered; a negative value makes incoming chat send a
	 * broadcast instead of a notification.
	 */
	private static int CHAT_ROLE_OBSERVER=0;
	
	/**
	 * Loop condition of the worker thread: set when the thread is started, cleared in onDestroy.
	 */
	private boolean runFlag = false;
	
	/**
	 * True only around sleep(DELAY), so onStartCommand interrupts the thread only while it waits
	 * and never in the middle of a pass.
	 */
	private boolean threadIsSleeping=false;
	
	private boolean internalInterrupt=false;
	
	/**
	 * Created in onCreate but started only once, because a Thread cannot be started twice; runFlag
	 * guards the start.
	 */
	private Updater udtr;
	
	/**
	 * Filled from user details at the start of each connected pass; it is also used by
	 * checkAPImyCarUpdate and as the chat sender, so those run only after it is read.
	 */
	private long mobile=0;
	
	private NotificationManager notifyManager;
	
	private Context ctxt;

	/**
	 * These four counters hold the last synced changeset of each data kind; they are reloaded from
	 * the database each pass and sent to the server.
	 */
	private int changeset=0;
	
	private int offers_changeset=0;
	
	private int rewards_changeset=0;
	
	private int payment_changeset=0;
	
	/**
	 * sdf ("dd-MM-yyyy") parses and formats every stored date; sdf2 ("MMM dd, yyyy") formats only
	 * the display date of generated reminder messages.
	 */
	private SimpleDateFormat sdf,sdf2;
	
	private String otp="";
	
	private Tracker tracker;
	
	/**
	 * Set by raiseNotificationForCarUpdate when the car count changes; while true, the next pass
	 * skips reminderCheck, and the flag is cleared once that pass finds a network.
	 */
	private boolean firstReceive=false;
	
	private String registration="";
	
	/**
	 * Read from the default SharedPreferences key "regId"; when empty, device_token is left out of
	 * both request URLs.
	 */
	private String gcmRegId="";
	
	/**
	 * The data sources are constructed in Updater.run on the worker thread, so they stay null
	 * until the thread starts.
	 */
	public UserDetailsDataSource userDetailsDataSource;

	public CarDetailsDatasource carDetailDataSource;

	public ServiceHistoryDataSource servceHistryDataSource;

	public HotlinesDataSource hotlineDataSource;
	
	public ChatDataSource chatDataSource;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The thread object is only created here; onStartCommand starts it.
		udtr= new Updater();
		notifyManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		ctxt=getApplicationContext();
		sdf=new SimpleDateFormat("dd-MM-yyyy");
		sdf2=new SimpleDateFormat("MMM dd, yyyy");
		tracker= EasyTracker.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
		Log.d(TAG,"onStartCommand called!");
		
		boolean hasNewDelay=false;
		
		// The system passes a null intent when it restarts a sticky service, so DELAY keeps its
		// last value in that case.
		if(intent!=null)
		{
			// An intent without the extra still sets DELAY to 300000, but hasNewDelay stays false.
			// A running thread is then not woken, so the new value applies after the current sleep
			// ends.
			DELAY=intent.getIntExtra(INTENT_EXTRA_NEW_DELAY_KEY, DELAY_DEFAULT);
			hasNewDelay=intent.hasExtra(INTENT_EXTRA_NEW_DELAY_KEY);
		}
		
		// On the first start command, the thread is started; later commands can only wake it.
		if(!runFlag)
		{
			this.runFlag=true;
			
			udtr.start();
		}
		else
		{
			// Interrupting a sleeping thread makes sleep throw InterruptedException. The catch
			// resets the flags, the loop runs a pass at once, and the next sleep uses the new
			// DELAY.
			if(hasNewDelay && threadIsSleeping)
			{
				internalInterrupt=true;
				udtr.interrupt();
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; that restart
		// delivers a null intent.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// runFlag is cleared before the interrupt, so a sleeping thread wakes and leaves the loop
		// right away. A thread in the middle of a pass finishes that pass first.
		this.runFlag=false;
		
		udtr.interrupt();
		
		udtr=null;
		
	}
	
	private class Updater extends Thread //this is the main updation thread of background service
	{
		public Updater()
		{
			super("UpdaterService-Updater"); //call the thread constructor, with a specified name
		}
		
		@Override
		public void run()
		{
			BackgroundService inst=BackgroundService.this;
			
			carDetailDataSource= new CarDetailsDatasource(ctxt);
			userDetailsDataSource=new UserDetailsDataSource(ctxt);
			servceHistryDataSource= new ServiceHistoryDataSource(ctxt);
			hotlineDataSource= new HotlinesDataSource(ctxt);
			chatDataSource= new ChatDataSource(ctxt);
			
			ContentValues values= new ContentValues();
			
			while(inst.runFlag) //thread's main logic is implemented here
			{
				Log.d(TAG,"Updater Running");
				
				// Without a saved phone number, each pass only sleeps.
				if(userDetailsDataSource.isPhoneNumberExist()) //only run the updates once a mobile number is saved on the phone
				{				
					try
					{
						
						SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(ctxt);
						
						values=new ContentValues();
						
						MyJSONData myData= new MyJSONData(ctxt,0);
						
						JSONObject jObject;

						Calendar now=Calendar.getInstance();
						
						// Builds today's date zero-padded to match sdf, adding 1 because
						// Calendar.MONTH counts from 0. Day 5 of month index 2 becomes "05-03-"
						// followed by the year, and parsing it back gives local midnight for
						// date-only comparisons.
						String today=(now.get(Calendar.DATE)>9? now.get(Calendar.DATE) : "0"+now.get(Calendar.DATE))+"-"+(now.get(Calendar.MONTH)+1>9?(now.get(Calendar.MONTH)+1):"0"+(now.get(Calendar.MONTH)+1))+"-"+now.get(Calendar.YEAR);
						
						Date today_date=sdf.parse(today);
						
						// last_api_check is stored as "dd-MM-yyyy:A" or "dd-MM-yyyy:P": the date
						// of the last car-data call, and whether the first (A) or second (P) call
						// of that day was made.
						String[] all_lc=userDetailsDataSource.getLastApiCheck().split(":");
						
						Date last_check=sdf.parse(all_lc[0]);
						
						// A stored per-user hour: the first car-data call of a new day waits until
						// the hour of day reaches it.
						int rand=userDetailsDataSource.getRandomHr();
						
						int hrnow=now.get(Calendar.HOUR_OF_DAY);
						
						// Reminders run only when a car is selected, between hours 10 and 18
						// inclusive (hrnow>9 && hrnow<19), and not on the pass right after car
						// data arrived. They need no network.
						if(StaticConfig.myCar.getCarId()>0 && hrnow>9 && hrnow<19 && !firstReceive)
							reminderCheck(now,today_date,today);
						
						if(Utils.isNetworkConnected(ctxt))
						{
							firstReceive=false;
							
							// Every column is read from the cursor before the data source is
							// closed on the next lines.
							Cursor cursor=userDetailsDataSource.getUserDetails();
							mobile=cursor.getLong(cursor.getColumnIndex("own_num"));
							
							registration=URLEncoder.encode(cursor.getString(cursor.getColumnIndex("own_registration_number")), "UTF-8");
							
							changeset=cursor.getInt(cursor.getColumnIndex("tooltips_changeset"));
							
							offers_changeset=cursor.getInt(cursor.getColumnIndex("offers_changeset"));
							
							rewards_changeset=cursor.getInt(cursor.getColumnIndex("reward_changeset"));
							
							payment_changeset=cursor.getInt(cursor.getColumnIndex("payment_changeset"));
							
							userDetailsDataSource.close();
							
							otp=userDetailsDataSource.getUserOtp();
							
							gcmRegId=prefs.getString("regId", "");
							
							// With no car selected, and user details not reporting DATA_NOT_FOUND,
							// car data is fetched only when car_api_preference is set. The flag is
							// cleared first, so one setting causes one call. Otherwise the
							// twice-daily schedule below applies.
							if(!(StaticConfig.myCar.getCarId()>0) && !userDetailsDataSource.getError().trim().equalsIgnoreCase("DATA_NOT_FOUND"))
							{
								if(Preference.getBooleanPreference(getApplicationContext(), "car_api_preference", false))
								{
									Preference.setBooleanPreference(getApplicationContext(),"car_api_preference" , false);
									
									checkAPImyCarUpdate();
								}
							}
							else {
								
								
								values = new ContentValues();
								
								// Example with rand=8: last check was yesterday and hrnow=9, so a
								// call is made and today+":A" is stored. Later the same day,
								// hrnow>=20 (12+8) with marker A triggers a second call and ":P".
								// After P, no call is made until tomorrow. With rand>=12, new_rand
								// is at least 24, so only one call a day happens.
								if(last_check.before(today_date) && hrnow >= rand)
								{
									checkAPImyCarUpdate();
									
									values.put("last_api_check",today+":A");
									
									userDetailsDataSource.updateUserDetails(values);
								}
								else if(last_check.equals(today_date))
								{
									int new_rand=12+rand;
									if(hrnow >= new_rand && all_lc[1].equalsIgnoreCase("A"))
									{
										checkAPImyCarUpdate();
										
										values.put("last_api_check",today+":P");
										
										userDetailsDataSource.updateUserDetails(values);
									}
								}
							}
							
							Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
							
							// Each changeset tells the server what is already stored;
							// chat_changeset is the largest server message id held locally.
							String urlString="https://api.portal.example/dealer/apis/v2/appdata?phone="+mobile;
							
							urlString+="&changeset="+changeset;
							
							urlString+="&offers_changeset="+offers_changeset;
							
							urlString+="&rewards_changeset="+rewards_changeset;
							
							urlString+="&chat_changeset="+chatDataSource.getLargestServerMsgId();
							
							urlString+="&otp="+otp;
							
							urlString+="&device_type=android";
							
							urlString+="&payment_changeset="+payment_changeset;
							
							urlString+="&"+StaticConfig.getCMSPass();
							
							// URL-encoded first; when the result is empty, the parameter is left
							// out.
							String referral_code=URLEncoder.encode(userDetailsDataSource.getReferralCode(),"UTF-8");
							
							if(!referral_code.equalsIgnoreCase(""))
								urlString+="&referral_code="+referral_code;
							
							if(!gcmRegId.equalsIgnoreCase(""))
								urlString+="&device_token="+gcmRegId;
							
							// If connectJSON returns null, the has() call throws a
							// NullPointerException, which the matching catch below absorbs, and
							// the rest of the pass is skipped.
							jObject=RestClient.connectJSON(urlString);
							
							//store version data
							if(jObject.has("android_version"))
							{
								System.out.println("Android Version- "+jObject.getString("android_version").trim());
								
								values=new ContentValues();
								
								values.put("latest_version",jObject.getString("android_version").trim());
								
								userDetailsDataSource.updateUserDetails(values);
							}
							
							//reward history list
							boolean rflag;
							
							values=new ContentValues();
							
							// The reward changeset and total are stored only when
							// latest_rp_trxn_id is positive and a non-empty history was appended
							// successfully. If the append fails, the old changeset stays, so the
							// server sends the same records on the next pass.
							if(jObject.has("rewards"))
							{
								rflag=false;
								
								JSONObject rewards=jObject.getJSONObject("rewards");
								
								if(rewards.has("latest_rp_trxn_id"))
								{
									if(rewards.getInt("latest_rp_trxn_id")>0)
									{
										if(rewards.has("rewards_history"))
										{
											JSONArray jarr=rewards.getJSONArray("rewards_history");
											
											if(jarr.length()>0)
											{
												//append the new rewards history to the disk file
												
												rflag=RewardHistoryFragment.appendRewardsToDisk(ctxt, jarr);
												
												//notify the observers if enlisted
												
												if(REWARD_HISTORY_ROLE_OBSERVER)
												{
													// This broadcast depends only on the observer flag,
													// not on whether the append succeeded.
													LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(INTENT_FILTER_REWARD_HISTORY_UPDATE_ACTION));
												}
												
											}
										}
										
										if(rflag)
										{
											//store the latest reward changeset and points total
											
											values.put("reward_changeset",Integer.parseInt(rewards.getString("latest_rp_trxn_id")));
											
											values.put("reward_points_total",Integer.parseInt(rewards.getString("total_points")));
											
											userDetailsDataSource.updateUserDetails(values);
											
										}
									}
								}
							}
							
							//payment history list, read but not stored
							
							values=new ContentValues();
							
							if(jObject.has("payments"))
							{
								JSONObject payments=jObject.getJSONObject("payments");
								
								if(payments.has("latest_payment_trxn_id") && payments.getInt("latest_payment_trxn_id")>0 && payments.has("payment_history"))
								{
									payments.getJSONArray("payment_history").length();
								}
								
							}
							
							//new messages
							
							if(jObject.has("new_messages"))
							{
								String notification_msg="";
								int nmsg_cnt;
								
								JSONArray newMessages=jObject.getJSONArray("new_messages");
								JSONArray addMessages=new JSONArray(); //array to be pushed into disk
								
								nmsg_cnt=newMessages.length();
								
								if(nmsg_cnt>0)
								{
									JSONObject temp;
									
									for(int i=0;i<nmsg_cnt;i++)
									{
										temp=new JSONObject();
										
										temp=newMessages.getJSONObject(i);
										
										temp.put("read", false); //because they are new
										
										notification_msg=temp.getString("subject");
										
										addMessages.put(temp);
									}
									
									MessagesData.appendMessages(ctxt, addMessages);
									
									if(INBOX_MESSAGE_ROLE_OBSERVER)
									{
										LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(INTENT_FILTER_INBOX_MESSAGE_UPDATE_ACTION));
									}
									
									//notify your user!
									
									Notification.Builder nmBuilder= new Notification.Builder(ctxt);
									
									Intent i= new Intent(ctxt,MainActivity.class);
									
									i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 11);
									
									// A random request code in 0..9999 makes it unlikely that this
									// PendingIntent matches an earlier one; FLAG_CANCEL_CURRENT
									// cancels any that does match and creates a fresh one.
									PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);
									
									nmBuilder
									.setSmallIcon(R.drawable.messages)
									.setContentTitle("New Messages")
									.setContentText(notification_msg)
									.setContentIntent(pi);
									
									// Sound, count, auto-cancel and vibration are set on the built
									// Notification's fields. The vibrate array alternates off and
									// on durations in milliseconds. Tag "NewMessages" with id 1
									// makes a later batch replace the earlier notification.
									Notification notification=nmBuilder.getNotification();
									notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									notification.number=nmsg_cnt;
									notification.flags=Notification.FLAG_AUTO_CANCEL;
									notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
									notifyManager.notify("NewMessages", 1, notification);
									
									tracker.send(GATrackerMaps.getBackgroundNotifyEvent("New Messages", nmsg_cnt)); //put ga tracker data here
								}
								
							}
							
							// The tooltips file is overwritten with the full list from the server.
							// The changeset is advanced and the user notified only when the write
							// succeeds and the list is non-empty, so an empty list still
							// overwrites the file but leaves the changeset unchanged.
							ContentValues tvals=new ContentValues();
							
							if(jObject.has("tooltips"))
							{
								JSONObject tooltips=jObject.getJSONObject("tooltips");
								
								JSONArray array_tips=tooltips.getJSONArray("arr");
								
								JSONObject entire_tips_list=new JSONObject();
								
								entire_tips_list.put("tooltips_list", array_tips);
								
								if(MyIO.writeStringToFile(ctxt, MainActivity.TOOLTIPS_DATA_FILENAME, entire_tips_list.toString()) && array_tips.length()>0) //writing back to txt file
								{									
									tvals.put("tooltips_changeset",Integer.parseInt(tooltips.getString("changeset").trim()));
									
									userDetailsDataSource.updateUserDetails(tvals);
									
									//raise notification that tooltips have been updated hereby
									
									Notification.Builder nmBuilder= new Notification.Builder(ctxt);
									
									Intent i= new Intent(ctxt,MainActivity.class);
									
									i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 13);
									
									PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);
									
									nmBuilder
									.setSmallIcon(R.drawable.burger_tooltips)
									.setContentTitle("Tooltips")
									.setContentText("Sample Motors has updated new tips for you and your car!")
									.setContentIntent(pi);
									
									Notification notification=nmBuilder.getNotification();
									notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									notification.flags=Notification.FLAG_AUTO_CANCEL;
									notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
									notifyManager.notify("TooltipsUpdate", 1, notification);
									
									tracker.send(GATrackerMaps.getBackgroundNotifyEvent("Tooltips Updated", 0)); //put ga tracker data here
								}
								
							}
							
							//push all the queued messages to the server NOW!
							
							sendQueuedChatMessages();
							
							if(jObject.has("chat"))
							{
								JSONObject chatBucket=jObject.getJSONObject("chat");
								
								if(chatBucket.has("chat_data"))
								{
									JSONArray chatData=chatBucket.getJSONArray("chat_data");	
								
									if(chatData.length()>0)
									{
										//received message counts, indexed by sender id + 2
										int [] cntr={0, 0};
										
										for(int itr=0;itr<chatData.length();itr++)
										{
											JSONObject chatDataElem=chatData.getJSONObject(itr);
													
											values=new ContentValues();
											// Incoming rows are stored with receiver 1, unread,
											// type 0 and delivery_flag 1, keyed by the server's
											// msgId.
											values.put("server_msg_id",chatDataElem.getInt("msgId"));
											values.put("message",chatDataElem.getString("msg"));
											values.put("sender", chatDataElem.getInt("msgSender"));
											values.put("receiver", 1);
											values.put("read_flag", 0);
											values.put("type", 0);
											values.put("delivery_flag",1);
											values.put("timestamp",ChatDataSource.getServerTimeString(chatDataElem.getString("msgTime")));
										
											chatDataSource.insertServerMessages(values);
											
											// A msgSender of -2 counts in cntr[0] and -1 in
											// cntr[1].
											cntr[chatDataElem.getInt("msgSender")+2]++;
										}
										
										// While a chat screen has registered a negative role, it
										// gets a broadcast and no notification. Otherwise one
										// notification is raised, and advisor replies (cntr[0])
										// take precedence over CEO replies (cntr[1]) when both
										// arrived.
										if(CHAT_ROLE_OBSERVER<0)
											LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(INTENT_FILTER_CHAT_UPDATE_ACTION));
										else
										{
											Notification.Builder nmBuilder= new Notification.Builder(ctxt);
											
											Intent i= new Intent(ctxt,MainActivity.class);
											
											String notificationTag="";
											
											if(cntr[0]>0)
											{
												i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 18); //new chat reply from advisor
												
												nmBuilder.setSmallIcon(R.drawable.service_quote);
												
												notificationTag="NewChatByAdvisor";
												
												nmBuilder.setContentTitle(notificationTag)
			        		 					 .setContentText("New live quote response from Sample Motors Service Advisor!");
											}
											else if(cntr[1]>0)
											{
												i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 19); //new chat reply from CEO
												
												nmBuilder.setSmallIcon(R.drawable.you);
												
												notificationTag="NewChatByCEO";
												
												nmBuilder.setContentTitle(notificationTag)
			        		 					 .setContentText("Sample Motors CEO has replied to your feedback!");
											}
											
											PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);
											nmBuilder.setContentIntent(pi);
											
											Notification nm=nmBuilder.getNotification();
											nm.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
											nm.flags=Notification.FLAG_AUTO_CANCEL;
											nm.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
											notifyManager.notify(notificationTag, 1,nm);
										}
									}
								}
							}
							
							tvals=new ContentValues();
							
							if(jObject.has("offers"))
							{
								// Image names of the offers currently on disk are collected before
								// the file is overwritten, so they can be deleted once the new
								// list is saved.
								ArrayList<String> toBeStored= new ArrayList<String>();
								
								Offers [] previousOffersList=OffersListFragment.getOffersData(ctxt);
								
								for(int i=0;i<previousOffersList.length;i++)
								{
									if(!previousOffersList[i].getImage().trim().equalsIgnoreCase(""))
										toBeStored.add(previousOffersList[i].getImage().trim());
								}
								
								JSONObject offers=jObject.getJSONObject("offers");
								
								JSONArray array_offers=offers.getJSONArray("arr");
								
								JSONObject entire_offers_list=new JSONObject();
								
								entire_offers_list.put("offers_list", array_offers);
								
								// Only after a successful write are the old images deleted and the
								// new changeset stored. The notification is raised only when the
								// new list is non-empty.
								if(MyIO.writeStringToFile(ctxt, OffersListFragment.OFFERS_DATA_FILENAME, entire_offers_list.toString())) //writing back to txt file
								{
									for(String itr:toBeStored) //delete all previously stored offer images
									{
										ctxt.deleteFile(itr);
									}
										
									tvals.put("offers_changeset",Integer.parseInt(offers.getString("changeset").trim()));
									
									userDetailsDataSource.updateUserDetails(tvals);
									
									if(array_offers.length()>0)
									{
										//notify your user!
										
										Notification.Builder nmBuilder= new Notification.Builder(ctxt);
										
										Intent i= new Intent(ctxt,MainActivity.class);
										
										i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 14);
										
										PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);
										
										nmBuilder
										.setSmallIcon(R.drawable.offers)
										.setContentTitle("Offers Updated")
										.setContentText("Sample Motors has new Offers for you and your friends!")
										.setContentIntent(pi);
										
										Notification notification=nmBuilder.getNotification();
										notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										notification.flags=Notification.FLAG_AUTO_CANCEL;
										notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
										notifyManager.notify("NewOffers", 1, notification);
										
										tracker.send(GATrackerMaps.getBackgroundNotifyEvent("Offers Updated", 0)); //put ga tracker data here
									}
								}
								
							}
							
							//clear off the unused image files left on the disk around here
							
							if(myData.fetchData("unused_image_cleanup").trim().equalsIgnoreCase(""))
							{
							
								ArrayList<String> toBeStored= new ArrayList<String>();
								
								Messages [] genuineMessagesList=MessagesData.getMessagesFromFile(ctxt);
								
								for(int i=0;i<genuineMessagesList.length;i++)
								{
									if(!genuineMessagesList[i].getImage().trim().equalsIgnoreCase(""))
										toBeStored.add(genuineMessagesList[i].getImage().trim());
								}
								
								
								Offers [] offersList=OffersListFragment.getOffersData(ctxt);
								
								for(int i=0;i<offersList.length;i++)
								{
									if(!offersList[i].getImage().trim().equalsIgnoreCase(""))
										toBeStored.add(offersList[i].getImage().trim());
								}
								
								ArrayList<String> all_image_files=new ArrayList<String>(Arrays.asList(ctxt.fileList()));
								
								for(String itr:all_image_files) //any text file left around here must be ignored
								{
									// Compares the last three characters of the file name,
									// ignoring case.
									String ext=itr.substring(itr.length()-3, itr.length());
									
									if(!ext.equalsIgnoreCase("txt"))
									{
										if(!toBeStored.contains(itr)) //make sure that a valid and useful fileName is being deleted here
										{
											ctxt.deleteFile(itr);
											
											ctxt.getFileStreamPath(itr).length();
											
											
										}
										else
											ctxt.getFileStreamPath(itr).length();
									}
								}
								
								
								if(MyJSONData.dataFileExists(ctxt,0)) //store that the unused image have been cleared
								{
									MyJSONData.editMyData(ctxt, new String[]{"unused_image_cleanup"},new String[]{"done"},0);
								}
								else
								{
									MyJSONData.editMyData(ctxt, new String[]{"unused_image_cleanup"},new String[]{"done"},0);
								}
							
							}
							
						}
					}
					catch(JSONException e)
					{
												
					}
					catch (IOException e) {
						
					}
					catch(NullPointerException e) //thrown when trying to use a non-existent data resource
					{
						
					}
					catch(ParseException e) //thrown when parsing the String from the phone
					{
						
					}
					
				}
			
				try
				{
					// threadIsSleeping brackets only the sleep, which is the window onStartCommand
					// checks before interrupting.
					threadIsSleeping=true;
					
					sleep(DELAY);
					
					threadIsSleeping=false;
				}
				catch(InterruptedException ie)
				{
					// runFlag already tells a stop (onDestroy) from a wake-up (onStartCommand); a
					// second wake-up that arrives during a pass must not end the thread.
					internalInterrupt=false;
					
					threadIsSleeping=false;
				}
			}
		}
		
		
	}
	
	/**
	 * Builds the request from mobile, otp and gcmRegId, which the current pass has already loaded,
	 * so it must run only after those fields are read.
	 */
	private void checkAPImyCarUpdate()
	{

		Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		String churl="https://api.portal.example/dealer/apis/v2/appbuffer?phone="+String.valueOf(mobile);
		 churl+="&otp="+otp;
		 churl+="&device_type=android";
		 
		 if(!gcmRegId.equalsIgnoreCase(""))
				churl+="&device_token="+gcmRegId;
		 
		 churl+="&"+StaticConfig.getCMSPass();
		 
		 parseTheCarJson(RestClient.connectJSON(churl));
		
	}
	
	/**
	 * An "error" value of "true" stores the server text in user details, inserting a row with
	 * LOGGED_PHONE_NUMBER if no phone is stored yet. A value of "false" supplies a "text" object
	 * holding car_details and user_details. With any other value, replyText stays null, and the
	 * NullPointerException propagates to the handler in run.
	 */
	private void parseTheCarJson(JSONObject jObj)
	{
		JSONObject replyText=null;

		int changeset_new = 0;

		try {
			if(jObj.has("error") && jObj.getString("error").equalsIgnoreCase("true"))
			{
				ContentValues values = new ContentValues();
				values.put("text", jObj.getString("text"));

				if(userDetailsDataSource.isPhoneNumberExist())
				{
					userDetailsDataSource.updateUserDetails(values);
				}
				else
				{
					values.put("own_num", StaticConfig.LOGGED_PHONE_NUMBER);
					userDetailsDataSource.insertUserDetails(values);
				}
			}
			else {

				if(jObj.has("error") && jObj.getString("error").equalsIgnoreCase("false"))
				{
					replyText = jObj.getJSONObject("text");


					if(jObj.has("changeset"))
					{
						changeset_new = Integer.parseInt(jObj.getString("changeset").trim());
					}
					ContentValues val1 = new ContentValues();
					val1.put("text", "Has Data");

				}

				JSONArray data = null;

				data = replyText.getJSONArray("car_details");

				JSONObject userDetails = replyText.getJSONObject("user_details");



				// The car tables are rebuilt only when the server changeset is newer: stored 4 and
				// server 5 applies the update, while server 4 changes nothing.
				int stored_chageset = userDetailsDataSource.getStoredCarChangeSet();
				if(changeset_new > stored_chageset)
				{
					if(userDetails.has("owner"))
					{
						ContentValues values = new ContentValues();
						// The new changeset is saved before the rows are processed, so a later
						// failure does not cause the same data to be applied again.
						values.put("car_change_set", changeset_new);

						userDetailsDataSource.updateUserDetails(values);


						tracker.send(GATrackerMaps.getBackgroundAPIEvent("Car Data Update"));

						// Each stored row is updated in place, so checkLatesDates still reads its dates and
						// the local columns (photo, papers, reminders) stay; rows the dealer no longer
						// has are deleted after the loop.
						carDetailDataSource.getCarList();
						// A copy is taken because the shared car list is reloaded later in this
						// method, while the original ids are still needed for deletion.
						ArrayList<MyCar> storedCars = new ArrayList<MyCar>(StaticConfig.myCarList);
						ArrayList<Integer> dealerCarIds = new ArrayList<Integer>();
						// Service history is cleared for every car, then re-inserted per car from
						// the server data.
						servceHistryDataSource.deleteServiceHistory();
						for(int i=0;i<data.length();i++) 
						{

							JSONObject c = data.getJSONObject(i);

							// Each date keeps the later of the stored and server values, so a date
							// the user moved forward is not overwritten.
							String date_next = checkLatesDates(1,Integer.parseInt(c.optString("car_id")), c.optString("next_service_date").trim());
							String date_insurance = checkLatesDates(2,Integer.parseInt(c.optString("car_id")), c.optString("insurance_expiry").trim());
							String date_puc = checkLatesDates(3,Integer.parseInt(c.optString("car_id")), c.optString("puc_expiry").trim());



							JSONArray sh = c.getJSONArray("service_history");

							handleServiceHistory(sh,Integer.parseInt(c.optString("car_id")));



							ContentValues values1 = new ContentValues();

							values1.put("car_id", Integer.parseInt(c.optString("car_id")));
							values1.put("next_service_date", date_next);
							values1.put("insurance_expiry",date_insurance);
							values1.put("service_provider", c.optString("service_provider"));
							values1.put("insurance_provider",c.optString("insurance_provider"));
							values1.put("puc_expiry",date_puc);
							values1.put("reg_num",c.optString("reg_num"));
							values1.put("model", c.optString("model"));
							values1.put("owner", userDetails.optString("owner"));
							// updateCarDetails reports how many rows it changed; zero means the
							// car is new, so it is inserted instead.
							if(carDetailDataSource.updateCarDetails(values1, Integer.parseInt(c.optString("car_id")))==0)
								carDetailDataSource.insertCarDetails(values1);
							dealerCarIds.add(Integer.parseInt(c.optString("car_id")));


						}
						// Cars stored before this update but missing from the server list are
						// removed.
						for(MyCar stored : storedCars)
						{
							if(!dealerCarIds.contains(stored.getCarId()))
								carDetailDataSource.deleteACarFromDb(stored.getCarId());
						}
						carDetailDataSource.getCarList();

						raiseNotificationForCarUpdate(userDetails);
					}
					else
					{

						// Without an owner, only service history is cleared; the car changeset is
						// not advanced, so the next check retries.
						servceHistryDataSource.deleteServiceHistory();
					}
					
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Fires only when the number of cars differs from the last recorded total. It then records the
	 * new total and sets firstReceive, so the next pass skips reminders.
	 */
	private void raiseNotificationForCarUpdate(JSONObject ud)
	{

		if(StaticConfig.TOTAL_NUMBER_OF_CARS!=StaticConfig.myCarList.size())
		{
			tracker.send(GATrackerMaps.getBackgroundAPIEvent("Car Data Found"));

			StaticConfig.TOTAL_NUMBER_OF_CARS=StaticConfig.myCarList.size();

			firstReceive=true;

			//notify your user !

			Notification.Builder nmBuilder= new Notification.Builder(ctxt);

			Intent i= new Intent(ctxt,MainActivity.class);

			i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 12);

			PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);

			nmBuilder
			.setSmallIcon(R.drawable.mycar)
			.setContentTitle("MyCar")
			.setContentText("Your car data has been updated!")
			.setContentIntent(pi);

			Notification notification=nmBuilder.getNotification();
			notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.flags=Notification.FLAG_AUTO_CANCEL;
			notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
			notifyManager.notify("MyCarData", 1, notification);


			try {
				
				ud.put("phone", mobile);
				ArrayList<BasicNameValuePair> nm = new ArrayList<BasicNameValuePair>();
				String message = ud.toString();
				nm.add(new BasicNameValuePair("json",message));

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}
	/**
	 * dateType 1 reads the stored next service date, 2 the insurance expiry and 3 the PUC expiry;
	 * any other type leaves the stored value empty. An empty stored date returns the server date;
	 * an empty server date returns the stored one. Otherwise the later date wins, and a tie keeps
	 * the stored value. A date that fails to parse stays at the current time.
	 */
	private String checkLatesDates(int dateType, int car_id, String date)
	{
		String stored_date="";

		switch (dateType) {
		case 1:
			stored_date = carDetailDataSource.getNextServiceDate(car_id);
			break;
		case 2:
			stored_date = carDetailDataSource.getInsuranceExpiry(car_id);
			break;
		case 3:
			stored_date = carDetailDataSource.getPucExpiry(car_id);
			break;
		default:
			break;
		}

		if(stored_date.equalsIgnoreCase(""))
			return date;
		else if(!date.equalsIgnoreCase("")){
			Date stored_day=new Date();
			Date server_day=new Date();
			try{
				stored_day=sdf.parse(stored_date);
				server_day=sdf.parse(date);
			}catch(ParseException e){
				e.printStackTrace();
			}
			if(server_day.after(stored_day))
				return date;
			else
				return stored_date;

		}
		return stored_date;

	}
	
	/**
	 * One ContentValues object is reused, but every key is overwritten on each element, so no
	 * value leaks between rows; an element that fails to parse is skipped.
	 */
	private void handleServiceHistory(JSONArray array,int carid)
	{
		JSONObject jobj;

		ContentValues values=new ContentValues();

		for(int i=0;i<array.length();i++)
		{
				try {
					jobj=array.getJSONObject(i);
					values.put("service_car_id", carid);
					values.put("advisor",jobj.optString("advisor"));
					values.put("amount",jobj.optString("amount"));
					values.put("service_date",jobj.optString("service_date"));
					values.put("work_type",jobj.optString("work_type"));
					values.put("mileage",jobj.optString("mileage"));
					values.put("technician",jobj.optString("technician"));
					values.put("outlet",jobj.optString("outlet"));
					
					servceHistryDataSource.insertServiceHistory(values);


				} catch (JSONException e) {e.printStackTrace();}
			
		}

	}

	/**
	 * Reminder messages get negative ids that count down from the last stored one. When none is
	 * stored (0), the start is -10, so the first message is -11. The final id is saved after all
	 * cars are processed.
	 */
	private void reminderCheck(Calendar now, Date today_date,String today) throws ParseException{

		int message_new_id=userDetailsDataSource.getReminderMsgId();

		if(message_new_id==0)
			message_new_id=-10;

		for(MyCar car:StaticConfig.myCarList)
		{

			String date_next = carDetailDataSource.getNextServiceDate(car.getCarId());

			Date lastservice_date;
			try{
				// A missing or unparseable last-check date falls back to a fixed early date, so
				// the check counts as due.
				lastservice_date=sdf.parse(carDetailDataSource.getLastServiceReminderCheck(car.getCarId()));
			}
			catch(ParseException e){lastservice_date=sdf.parse("01-01-2013");}

			Date lastinsurance_date;
			try{
				lastinsurance_date=sdf.parse(carDetailDataSource.getLastInsuranceReminderCheck(car.getCarId()));
			}catch(ParseException e){lastinsurance_date=sdf.parse("01-01-2013");}

			Date lastpuc_date;
			try{
				lastpuc_date=sdf.parse(carDetailDataSource.getLastPUCReminderCheck(car.getCarId()));
			}catch(ParseException e){lastpuc_date=sdf.parse("01-01-2013");}


			// Each car is checked at most once a day: service_reminder_check is set to today
			// afterwards, whether or not a reminder was raised.
			if(!date_next.equalsIgnoreCase("") && lastservice_date.before(today_date))
			{
				Calendar next_date_service=Calendar.getInstance();

				next_date_service.setTime(sdf.parse(date_next));

				long millis_left=next_date_service.getTimeInMillis() - today_date.getTime();

				// Both times are local midnights, so the division is close to a whole number.
				// Rounding absorbs a daylight-saving hour: 15 days minus one hour still gives 15.
				int days=Math.round(millis_left/(1000f*60*60*24));

				String service_alarm_date=carDetailDataSource.getserviceAlarm(car.getCarId());

				// Reminders fire exactly 30, 15, 5 and 1 days before the date. At 1 day,
				// alarm_service is set to that date, which blocks any further service reminder for
				// it.
				if(!service_alarm_date.equalsIgnoreCase(date_next) && (days==30 || days==15 ||days==5 || days==1) )
				{
					message_new_id--;

					String hotline_number=" ";

					String msg="Your car service for "+car.getModelName()+", "+car.getReg_num()+" "+((millis_left>0)?"is":"was") +" due on "+date_next+".";

					JSONObject op=new JSONObject();
					JSONArray jarray=new JSONArray();

					// The number comes from the first entry of SERVICE_HOTLINE_SELECTOR, read
					// right after getTheHotline(3); a single space is used when the list is empty.
					getTheHotline(3);	
					if(!StaticConfig.SERVICE_HOTLINE_SELECTOR.isEmpty())
					{
						hotline_number=StaticConfig.SERVICE_HOTLINE_SELECTOR.get(0).getNumber();						
					}
					JSONObject c;
					try
					{
						// The message is built in the same shape as server messages and appended
						// to the same file: unread, cfa_type 1, with the hotline number as
						// cfa_details.
						c=op.put("id", message_new_id)
								.put("subject", msg)
								.put("text", "Dear Customer,\n\n"+msg+"\n\nPlease call our Hotline number below to set up an appointment at the earliest.")
								.put("date", sdf2.format(now.getTime()))
								.put("read",false)
								.put("cfa_type", 1)
								.put("cfa_details", hotline_number);
						jarray.put(c);

						MessagesData.appendMessages(ctxt, jarray);
						
						if(days==1){
							ContentValues values=new ContentValues();
							values.put("alarm_service",date_next.trim());
							carDetailDataSource.updateCarDetails(values, car.getCarId());
							
						}

						tracker.send(GATrackerMaps.getBackgroundReminderEvent("Service Due")); //put ga tracker data here
						
						Notification.Builder nmBuilder= new Notification.Builder(ctxt);

						Intent i= new Intent(ctxt,MainActivity.class);

						i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 15);

						PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);

						nmBuilder
						.setSmallIcon(R.drawable.services)
						.setContentText(msg)
						.setContentTitle("Service")
						.setContentIntent(pi);

						Notification notification=nmBuilder.getNotification();
						notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						notification.flags=Notification.FLAG_AUTO_CANCEL;
						notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
						notifyManager.notify("ServiceDue", 1, notification);

					}catch(JSONException e){}

				}

				ContentValues values=new ContentValues();
				values.put("service_reminder_check",today);
				carDetailDataSource.updateCarDetails(values, car.getCarId());

			}



			String insurance_date = carDetailDataSource.getInsuranceExpiry(car.getCarId());
			if(!insurance_date.equalsIgnoreCase("") &&lastinsurance_date.before(today_date) )
			{
				Calendar s_date_insurance=Calendar.getInstance();

				s_date_insurance.setTime(sdf.parse(insurance_date));

				long millis_left=s_date_insurance.getTimeInMillis()-today_date.getTime();

				int days=Math.round(millis_left/(1000f*60*60*24));
				
				String insurance_alarm_date=carDetailDataSource.getInsuranceAlarm(car.getCarId());

				// Insurance reminders fire at 75, 60, 45, 15 and 5 days. At 5 days,
				// alarm_insurance is set to the expiry date, which blocks repeats for that date.
				if(!insurance_alarm_date.equalsIgnoreCase(insurance_date) && (days==75 || days==60 || days==45 || days==15 ||days==5) )
				{
					
					message_new_id--;

					String hotline_number="";

					String msg="Your Car Insurance for "+car.getModelName()+", "+car.getReg_num()+((days>=0)?" is about to expire":" has expired")+" on "+insurance_date+".";					

					JSONObject op=new JSONObject();
					JSONArray jarray=new JSONArray();

					// INSURANCE_HOTLINE_SELECTOR is read as it stands; an empty string is used
					// when it has no entries.
					if(!StaticConfig.INSURANCE_HOTLINE_SELECTOR.isEmpty())
					{
						hotline_number=StaticConfig.INSURANCE_HOTLINE_SELECTOR.get(0).getNumber();

					}

					JSONObject c;
					try
					{
						c=op.put("id", message_new_id)
								.put("subject",msg)
								.put("text", "Dear Customer,\n\n"+msg+"\n\nPlease call our Hotline number below to renew your Insurance at the earliest.")
								.put("date", sdf2.format(now.getTime()))
								.put("read",false)
								.put("cfa_type", 1)
								.put("cfa_details", hotline_number);
						jarray.put(c);

						MessagesData.appendMessages(ctxt, jarray);


						if(days==5){
							ContentValues values=new ContentValues();
							values.put("alarm_insurance",insurance_date.trim());
							carDetailDataSource.updateCarDetails(values, car.getCarId());
						}
						tracker.send(GATrackerMaps.getBackgroundReminderEvent("Insurance Expiry")); //put ga tracker data here
						
						Notification.Builder nmBuilder= new Notification.Builder(ctxt);

						Intent i= new Intent(ctxt,MainActivity.class);

						i.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 16);

						PendingIntent pi=PendingIntent.getActivity(ctxt, new Random().nextInt(10000), i, PendingIntent.FLAG_CANCEL_CURRENT);

						nmBuilder
						.setSmallIcon(R.drawable.mycar)
						.setContentTitle("Mycar")
						.setContentText(msg)
						.setContentIntent(pi);

						Notification notification=nmBuilder.getNotification();
						notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						notification.flags=Notification.FLAG_AUTO_CANCEL;
						notification.vibrate=new long[] {0, 300, 150, 300, 750, 300, 150, 300};
						notifyManager.notify("InsuranceDue", 1, notification);


					}catch(JSONException e){}

				}

				ContentValues values=new ContentValues();
				values.put("insurance_reminder_check",today);
				carDetailDataSource.updateCarDetails(values, car.getCarId());

			}


		}
		ContentValues values=new ContentValues();
		values.put("last_reminder_message_id",message_new_id);
		userDetailsDataSource.updateUserDetails(values);
	}

	/**
	 * The return value of getHotlineFromId is ignored.
	 */
	private void getTheHotline(int key)
	{
		hotlineDataSource.getHotlineFromId(key);
	}

	/**
	 * Each queued message is posted as a multipart form carrying its local uid as reqId. It is
	 * marked delivery_flag 0 with a start time before the request. The reply's reqId selects the
	 * row to update: error false stores the server id, flag 1 and the current time, while error
	 * true or no error key sets -1. One broadcast follows if anything was queued.
	 */
	private void sendQueuedChatMessages()
	{
		ArrayList<ChatMessages> msgs=chatDataSource.selectForSending();
		
		File alb;
		
		Bitmap bmpTest;
		
		FileBody fileBody;
		
		for(ChatMessages cm:msgs)
		{
			try
			{
				MultipartEntity entity=new MultipartEntity();
				entity.addPart("reqId", new StringBody(cm.getUid()+""));
				entity.addPart("sender", new StringBody(mobile+""));
				entity.addPart("msgType", new StringBody(cm.getMessageType()+""));
				entity.addPart("receiver", new StringBody(cm.getReceiverId()+""));
				entity.addPart("city", new StringBody(cm.getCity()));
				
				if(cm.getMessageType()==0)
					entity.addPart("message", new StringBody(cm.getMessage()));
				else
				{
					// The stored message is first treated as a file name in the album directory.
					// If that file does not decode as a bitmap, the message text is used as a full
					// path.
					alb=new File(ChatAdvisorFragment.getAlbumDir(),cm.getMessage());
					
					bmpTest=BitmapFactory.decodeFile(alb.getAbsolutePath());
					
					if(bmpTest!=null)
						 fileBody=new FileBody(alb, "image/jpeg");
					else
					{
						alb=new File(cm.getMessage());
						
						fileBody=new FileBody(alb, "image/jpeg");
					}
					
					entity.addPart("img",fileBody);
				}
				
				ContentValues values=new ContentValues();
				
				values.put("delivery_flag", 0);
				
				values.put("sending_started_at",chatDataSource.getCurrentServerTime());
				
				chatDataSource.update(cm.getUid(), values);
				
				try
				{
					JSONObject returnedData=RestClient.connectJSONbyPost("https://api.portal.example/dealer/apis/v2/chat?"+StaticConfig.getCMSPass(), entity);
					
					int apiReqId,apiMsgId;
					
					if(returnedData.has("error") && returnedData.getBoolean("error")) //if any errors occur, set the delivery flag to sending error, so that a user retry can be initiated if required
					{
						apiReqId=returnedData.getInt("reqId");
						
						values=new ContentValues();
						
						values.put("delivery_flag", -1);
						
						chatDataSource.update(apiReqId, values);						
					}
					else if(returnedData.has("error") && !returnedData.getBoolean("error")) //if the message is successfully sent
					{
						apiReqId=returnedData.getInt("reqId");
						
						apiMsgId=returnedData.getInt("msgInsertId");
						
						values=new ContentValues();
						
						values.put("server_msg_id", apiMsgId);
						
						values.put("delivery_flag",1);
						
						values.put("timestamp",ChatDataSource.getCurrentTime());
						
						chatDataSource.update(apiReqId, values);
					}
					else 
					{
						// Reached when the reply has no "error" key; the message is then marked
						// failed like an error reply.
						apiReqId=returnedData.getInt("reqId");
						
						values=new ContentValues();
						
						values.put("delivery_flag", -1);
						
						chatDataSource.update(apiReqId, values);
					}
				}
				catch(JSONException e)
				{}
			}
			catch(UnsupportedEncodingException e){}
			
		}
		
		if(msgs.size()>0)
			LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(BackgroundService.INTENT_FILTER_CHAT_UPDATE_ACTION));
		
	}
	
	/**
	 * Screens call these static setters to register; the worker reads the flags on its next pass.
	 */
	public static void setChatRoleObserver(int roleId)
	{
		CHAT_ROLE_OBSERVER=roleId;
	}
	
	/**
	 * Zero means no chat screen is registered, so incoming chat raises notifications again.
	 */
	public static void unsetChatRoleObserver()
	{
		BackgroundService.setChatRoleObserver(0);
	}
	
	public static void setInboxMessageRoleObserver(boolean setupOrNot)
	{
		INBOX_MESSAGE_ROLE_OBSERVER=setupOrNot;
	}
	
	public static void setRewardHistoryRoleObserver(boolean setupOrNot)
	{
		REWARD_HISTORY_ROLE_OBSERVER=setupOrNot;
	}
	
	public static void setPaymentHistoryRoleObserver(boolean setupOrNot)
	{
		PAYMENT_HISTORY_ROLE_OBSERVER=setupOrNot;
	}
}
