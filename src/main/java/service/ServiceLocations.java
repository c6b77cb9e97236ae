/*
 * Loads six lists of location strings from LocationsDataSource, querying each by its key with the
 * same argument 1, and stores them as arrays in StaticConfig's static fields. Each call replaces
 * all six arrays, so code that reads those fields sees the database's current lists only after
 * this has run.
 */
package service;

import android.content.Context;

import config.StaticConfig;

import db.LocationsDataSource;

import java.util.ArrayList;

public class ServiceLocations {
	
	public static void setLocations(Context context) {
		LocationsDataSource db = new LocationsDataSource(context);
		ArrayList<String> chatAdvisorLocs = db.getLocation("loc_chat_advisor", 1);
		ArrayList<String> chatCeoLocs = db.getLocation("loc_chat_ceo", 1);
		ArrayList<String> enquiryLocs = db.getLocation("loc_enquiry", 1);
		ArrayList<String> paymentLocs = db.getLocation("loc_payment", 1);
		ArrayList<String> serviceLocs = db.getLocation("loc_service", 1);
		ArrayList<String> testDriveLocs = db.getLocation("loc_test_drive", 1);
		// Each array is sized from its list before copying, so the copy loops below stay in range;
		// an empty list gives a zero-length array, not null.
		StaticConfig.LOCS_CHAT_ADVISOR = new String[chatAdvisorLocs.size()];
		StaticConfig.LOCS_CHAT_CEO = new String[chatCeoLocs.size()];
		StaticConfig.LOCS_ENQUIRY = new String[enquiryLocs.size()];
		StaticConfig.LOCS_PAYMENT = new String[paymentLocs.size()];
		StaticConfig.LOCS_SERVICE_STATIONS = new String[serviceLocs.size()];
		StaticConfig.LOCS_TEST_DRIVE = new String[testDriveLocs.size()];

		// The element-by-element copies keep the list order and put each entry in unchanged.
		for (int i = 0; i < StaticConfig.LOCS_CHAT_ADVISOR.length; i++) {
			StaticConfig.LOCS_CHAT_ADVISOR[i] = chatAdvisorLocs.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_CHAT_CEO.length; i++) {
			StaticConfig.LOCS_CHAT_CEO[i] = chatCeoLocs.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_ENQUIRY.length; i++) {
			StaticConfig.LOCS_ENQUIRY[i] = enquiryLocs.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_PAYMENT.length; i++) {
			StaticConfig.LOCS_PAYMENT[i] = paymentLocs.get(i);
		}

		for (int i = 0; i < StaticConfig.LOCS_SERVICE_STATIONS.length; i++) {
			StaticConfig.LOCS_SERVICE_STATIONS[i] = serviceLocs.get(i);
		} 

		for (int i = 0; i < StaticConfig.LOCS_TEST_DRIVE.length; i++) {
			StaticConfig.LOCS_TEST_DRIVE[i] = testDriveLocs.get(i);
		}
	}
}
