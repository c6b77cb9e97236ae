/*
 * Holds one payment record as three strings that the constructor sets and the getters return
 * unchanged; nothing here parses or checks them.
 */
package entity;

/**
 * One payment of the payment history: its type (status), time and amount, as text.
 */
public class PaymentHistoryDataPoint {

    private String transaction_type;
    private String transaction_timestamp;
    private String transaction_amount;

    public PaymentHistoryDataPoint(String transaction_type, String transaction_timestamp,
                                   String transaction_amount) {
        this.transaction_type = transaction_type;
        this.transaction_timestamp = transaction_timestamp;
        this.transaction_amount = transaction_amount;
    }

    /**
     * Despite the plural name, returns the single type string given to the constructor, as do the
     * two getters below.
     */
    public String getTransaction_types() {
        return transaction_type;
    }

    public String getTransaction_timestamps() {
        return transaction_timestamp;
    }

    public String getTransaction_amounts() {
        return transaction_amount;
    }
}
