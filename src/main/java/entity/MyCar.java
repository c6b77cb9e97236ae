/*
 * Holds one car's fields for the screens. The setters store whatever they are given, and the text
 * helper swaps a stored null for "" only when a getter reads it. That means a null from a database
 * cursor is kept in the object but never reaches a caller. The default field values stand for "no
 * car".
 */
package entity;

/**
 * One row of the car table. A fresh MyCar means "no car": id 0 and every text "".
 * The String getters never return null, even when a setter was given null from a cursor.
 */
public class MyCar {

    /**
     * carId 0 is the "no car" id, and it is an int, so the getter needs no null mapping.
     */
    private int carId = 0;
    private String modelName = "";
    private String owner = "";
    private String reg_num = "";
    private String next_service_date = "";
    private String insurance_expiry = "";
    private String service_provider = "";
    private String insurance_provider = "";
    private String puc_expiry = "";
    private String car_photo_path = "";
    private String car_photo_attempt_path = "";
    private String insurance_document_name = "";
    private String puc_document_name = "";
    /**
     * Defaults to true, so a new MyCar counts as verified until setData_verified(false) is called.
     */
    private boolean data_verified = true;

    public MyCar() {
    }

    /**
     * Read-side null guard used by every String getter. For example, setOwner(null) followed by
     * getOwner() returns "".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getModelName() {
        return text(modelName);
    }

    /**
     * Stores null as given; only the getter maps it to "", so comparing fields directly inside
     * this class must allow for null.
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getOwner() {
        return text(owner);
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getReg_num() {
        return text(reg_num);
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public String getNext_service_date() {
        return text(next_service_date);
    }

    public void setNext_service_date(String next_service_date) {
        this.next_service_date = next_service_date;
    }

    public String getInsurance_expiry() {
        return text(insurance_expiry);
    }

    public void setInsurance_expiry(String insurance_expiry) {
        this.insurance_expiry = insurance_expiry;
    }

    public String getService_provider() {
        return text(service_provider);
    }

    public void setService_provider(String service_provider) {
        this.service_provider = service_provider;
    }

    public String getInsurance_provider() {
        return text(insurance_provider);
    }

    public void setInsurance_provider(String insurance_provider) {
        this.insurance_provider = insurance_provider;
    }

    public String getPuc_expiry() {
        return text(puc_expiry);
    }

    public void setPuc_expiry(String puc_expiry) {
        this.puc_expiry = puc_expiry;
    }

    public String getCar_photo_path() {
        return text(car_photo_path);
    }

    public String getCar_photo_attempt_path() {
        return text(car_photo_attempt_path);
    }

    public String getInsurance_document_name() {
        return text(insurance_document_name);
    }

    public String getPuc_document_name() {
        return text(puc_document_name);
    }

    public boolean isData_verified() {
        return data_verified;
    }

    public void setData_verified(boolean data_verified) {
        this.data_verified = data_verified;
    }
}
