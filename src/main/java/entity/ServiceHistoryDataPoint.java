package entity;

import myJsonData.MyJSONData;

/**
 * One row of the service history table, as shown in the history list.
 */
public class ServiceHistoryDataPoint {

    private String serviceDate;
    private String workType;
    private String mileage;
    private String amount;

    /**
     * serviceDate is in the server format "dd-MM-yyyy".
     */
    public ServiceHistoryDataPoint(String serviceDate, String workType, String mileage, String amount) {
        // Nothing is checked here; a badly formatted date only shows later, as raw text.
        this.serviceDate = serviceDate;
        this.workType = workType;
        this.mileage = mileage;
        this.amount = amount;
    }

    /**
     * The service date as "MMM dd, yyyy".
     */
    public String getDisplayDate() {
        // A date not in "dd-MM-yyyy" comes back unchanged, so the list shows the raw text rather
        // than failing.
        return MyJSONData.formatDateServerToDisplay(serviceDate);
    }

    public String getServiceType() {
        return workType;
    }

    /**
     * The mileage at the service.
     */
    public String getMileage() {
        return mileage;
    }

    public String getAmount() {
        return amount;
    }
}
