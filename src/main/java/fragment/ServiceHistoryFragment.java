/*
 * Lists service records for the currently selected car and lets the user switch cars through a
 * spinner. The spinner shows the shared car name list from StaticConfig. Picking an entry finds
 * the car with that model name and registration number and makes it the current car. Its position
 * is saved both in StaticConfig and in the user details store, then the spinner is refreshed and
 * the list reloaded. populateData reads service history rows and keeps those whose car id matches
 * StaticConfig.myCar, so that car must be set before onResume runs.
 */
package fragment;

import adapter.ServiceHistoryListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.ServiceHistoryDataSource;
import db.UserDetailsDataSource;

import entity.ServiceHistoryDataPoint;

import googleAnalytics.GATrackerMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ServiceHistoryFragment extends MyFragment {

	ServiceHistoryDataPoint[]	historyData;
	ListView					historyListView;
	TextView					tvListEmptyNote, tvExtra;
	Spinner 					carList;
	LinearLayout 				carSpinnerLL;
	ArrayAdapter<String> 		dataAdapter;
	
	protected Dialog 			dlgChangeCar;

	final public static String	INTENT_EXTRA_KEY_TIP_INDEX	= "open_detail_tip_index";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		historyData = new ServiceHistoryDataPoint[0];
		View v = inflater.inflate(R.layout.frag_service_history, container, false);
		tvExtra = (TextView) v.findViewById(R.id.frag_list_extra);
		historyListView = (ListView) v.findViewById(R.id.list);
		tvListEmptyNote = (TextView) v.findViewById(R.id.textListEmptyNote);		
		carList = (Spinner) v.findViewById(R.id.car_list); 
		carSpinnerLL = (LinearLayout) v.findViewById(R.id.select_car_layout);
		
		// The adapter is given StaticConfig.myCarListNames itself, so notifyDataSetChanged in
		// setSpinnerData picks up changes made to that shared list.
		dataAdapter = new ArrayAdapter<String>(getActivity(),
		        R.layout.simple_spinner_multiplecar, StaticConfig.myCarListNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carList.setAdapter(dataAdapter);
		carList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        String item = parent.getItemAtPosition(position).toString();
		        
		        // Spinner entries are "model name, registration number"
		        StringTokenizer st = new StringTokenizer(item, ",");
		    	// Each entry needs a comma, or the second nextToken throws NoSuchElementException.
		    	// The model name is compared untrimmed while the registration is trimmed, so "i20,
		    	// AB12" matches model "i20" and registration "AB12".
		    	String model_name = st.nextToken();
		    	String reg_num = st.nextToken();
		    	reg_num = reg_num.trim();
		    	// Every car whose model and registration both match, ignoring case, is applied in
		    	// turn, so with duplicates the last match wins.
		    	for(int i = 0; i< StaticConfig.myCarList.size(); i++){
		    		if(StaticConfig.myCarList.get(i).getModelName().equalsIgnoreCase(model_name)){
		    			if(StaticConfig.myCarList.get(i).getReg_num().equalsIgnoreCase(reg_num)){
		    				StaticConfig.myCar = StaticConfig.myCarList.get(i);
		    				StaticConfig.position = position;
		    				UserDetailsDataSource udds = new UserDetailsDataSource(getActivity());
		    				ContentValues cv = new ContentValues();
		    				// Persists the chosen spinner position as last_pos in the user details
		    				// store.
		    				cv.put("last_pos", position);
		    				udds.updateUserDetails(cv);
		    			}
		    		}
		    	}
		    	
		    	// Runs even when no car matched, so the list reloads for whichever car was already
		    	// current.
		    	setSpinnerData();
		    	populateData();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		       
		    }
		});
		return v;
	}
	
	public void setSpinnerData(){	
	  	// When names exist, StaticConfig.position must be a valid index into them for
	  	// setSelection.
	  	if(StaticConfig.myCarListNames.size() <= 0){			
			carList.setVisibility(View.GONE);
			carSpinnerLL.setVisibility(View.GONE);
		}
		else{			
			dataAdapter.notifyDataSetChanged();
			carList.setSelection(StaticConfig.position);
		}					
	}
 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	@Override
	public void onResume() {
		super.onResume();		
		toolbarListener.setText("Service History");
		// Restores the spinner before loading so the car shown and the history listed agree.
		setSpinnerData();
		tracker.send(GATrackerMaps.VIEW_MYCAR_SERVICE_HISTORY);
		cleverTap.event.push("Opened Service History Screen");
		populateData();
	}

	private void populateData() {
		
		historyData = getHistoryFromDB();
		// Reads StaticConfig.myCar, so a null current car fails here before any list work.
		System.out.println("HISTORY FOR CAR: "+ StaticConfig.myCar.getModelName()+ "CAR ID: "+ StaticConfig.myCar.getCarId());
	    if (historyData.length > 0) {
			historyListView.setVisibility(View.VISIBLE);
			tvListEmptyNote.setVisibility(View.GONE);
			ServiceHistoryListAdapter historyLA = new ServiceHistoryListAdapter(getActivity(), R.layout.row_service_history_list,
					historyData);
			historyListView.setAdapter(historyLA);
			// The count is the number of matching rows, e.g. three rows give "Serviced 3 times".
			String extraTxt = "Serviced " + historyData.length + " times";
			tvExtra.setText(extraTxt);
		}
		else {
			nothingToDisplay();
		}
		
	}

	private ServiceHistoryDataPoint[] getHistoryFromDB() {
		ServiceHistoryDataSource sda = new ServiceHistoryDataSource(getActivity());
		// Rows are also filtered by service_car_id in the loop below, so only records for
		// StaticConfig.myCar reach the list.
		Cursor csr = sda.getAllServiceHistoryOfTheCarId();
		
		List<ServiceHistoryDataPoint> sData = new ArrayList<ServiceHistoryDataPoint>();
		ServiceHistoryDataPoint[] data;
		
		// moveToFirst returns false on an empty cursor, which skips the loop and leaves a
		// zero-length array.
		if(csr.moveToFirst()){
			do{
				if(csr.getInt(csr.getColumnIndex("service_car_id")) == StaticConfig.myCar.getCarId()){
					String sDate = csr.getString(csr.getColumnIndex("service_date"));
					String wType = csr.getString(csr.getColumnIndex("work_type"));
					String mileage = csr.getString(csr.getColumnIndex("mileage"));
					String amount = csr.getString(csr.getColumnIndex("amount"));
					sData.add(new ServiceHistoryDataPoint(sDate, wType, mileage, amount));
					System.out.println("SERVICE HISTORY:"+sDate+":"+wType+":"+mileage+":"+amount);
				}
			}
			while(csr.moveToNext());
		}
		
		data = new ServiceHistoryDataPoint[sData.size()];
		for(int i = 0; i< sData.size(); i++)
			data[i] = sData.get(i);
		
		// The cursor and the data source are both closed before returning, so only the array
		// outlives this call.
		csr.close();
		sda.close();
		return data;
	}

	private void nothingToDisplay() {
		historyListView.setVisibility(View.GONE);
		tvListEmptyNote.setVisibility(View.VISIBLE);
		tvListEmptyNote.setText("No service history data to display!");
		// Clears the service count so an earlier car's figure does not remain.
		tvExtra.setText("");
	}

}
