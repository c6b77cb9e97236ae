package entity;

/**
 * Name and number of a picked phone contact. The number holds digits only.
 */
public class ContactHolder {

    private String name;
    private String number;

    /**
     * getContactDetails passes a non-empty, digits-only number and a non-null name.
     */
    public ContactHolder(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
