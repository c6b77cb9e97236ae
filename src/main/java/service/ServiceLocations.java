package service;

import android.content.Context;

import config.StaticConfig;

import db.LocationsDataSource;

import java.util.ArrayList;

public class ServiceLocations {
	
	/**
	 * Overwrites all six StaticConfig location arrays with fresh ones built from the database
	 * lists.
	 */
	public static void setLocations(Context context) {
		LocationsDataSource db = new LocationsDataSource(context);
		ArrayList<String> data1 = db.getLocation("loc_chat_advisor", 1);
		ArrayList<String> data2 = db.getLocation("loc_chat_ceo", 1);
		ArrayList<String> data3 = db.getLocation("loc_enquiry", 1);
		ArrayList<String> data4 = db.getLocation("loc_payment", 1);
		ArrayList<String> data5 = db.getLocation("loc_service", 1);
		ArrayList<String> data6 = db.getLocation("loc_test_drive", 1);
		// Each array is sized from its list, so the copy loops below fill every slot. An empty
		// list gives an empty array, not null.
		StaticConfig.LOCS_CHAT_ADVISOR = new String[data1.size()];
		StaticConfig.LOCS_CHAT_CEO = new String[data2.size()];
		StaticConfig.LOCS_ENQUIRY = new String[data3.size()];
		StaticConfig.LOCS_PAYMENT = new String[data4.size()];
		StaticConfig.LOCS_SERVICE_STATIONS = new String[data5.size()];
		StaticConfig.LOCS_TEST_DRIVE = new String[data6.size()];

		for (int i = 0; i < StaticConfig.LOCS_CHAT_ADVISOR.length; i++) {
			StaticConfig.LOCS_CHAT_ADVISOR[i] = data1.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_CHAT_CEO.length; i++) {
			StaticConfig.LOCS_CHAT_CEO[i] = data2.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_ENQUIRY.length; i++) {
			StaticConfig.LOCS_ENQUIRY[i] = data3.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_PAYMENT.length; i++) {
			StaticConfig.LOCS_PAYMENT[i] = data4.get(i);
		}

		for (int i = 0; i < StaticConfig.LOCS_SERVICE_STATIONS.length; i++) {
			StaticConfig.LOCS_SERVICE_STATIONS[i] = data5.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_TEST_DRIVE.length; i++) {
			StaticConfig.LOCS_TEST_DRIVE[i] = data6.get(i);
		}
	}
}
