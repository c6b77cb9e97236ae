package entity;

/**
 * One row of chat_list. Role ids: 1 the app user, -1 the CEO, -2 the Service Advisor.
 * Message type 0 is text, 1 an image (the message is then the picture's file name or path).
 */
public class ChatMessages {

    /**
     * Row id in chat_list.
     */
    private int uid;
    private int senderId;
    private int receiverId;
    private int messageType;
    private String message;
    private String date;
    private boolean read;
    private int deliveryFlag;
    private String city;

    /**
     * city is the only argument that gets a null replaced. The other strings are kept as given.
     */
    public ChatMessages(int uid, int senderId, int receiverId, int messageType, String message,
                        String date, boolean read, int deliveryFlag, String city) {
        this.uid = uid;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.messageType = messageType;
        this.message = message;
        this.date = date;
        this.read = read;
        this.deliveryFlag = deliveryFlag;
        // BackgroundService sends the city as a StringBody, which does not take null
        this.city = (city == null) ? "" : city;
    }

    public int getUid() {
        return uid;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The row's timestamp text, shown as is.
     */
    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public String getCity() {
        return city;
    }

    /**
     * Display name of the sender role; "" for an unknown role.
     */
    public String getSenderName() {
        // Ids follow the role ids in the class comment. Any other sender shows no name.
        switch (senderId) {
            case 1:
                return "You";
            case -1:
                return "CEO";
            case -2:
                return "Service Advisor";
            default:
                return "";
        }
    }
}
