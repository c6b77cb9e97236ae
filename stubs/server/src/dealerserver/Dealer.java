/*
 * Stand-in for the dealer's server (not the real one): what the dealer holds, loaded from the data
 * file, and the answer of each API endpoint, computed from that state and the request. What the app
 * sends changes the state for the run.
 */
package dealerserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dealer {
    private static final String PASSWORD_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** Endpoints that the app calls without the API credentials. */
    private static final List<String> OPEN_ENDPOINTS = List.of("registerrequest", "applogin", "referafriend");

    private final File files;
    private final Map<String, String> settings = new HashMap<>();
    /** Records of the data file by kind; each record is its fields after the kind. */
    private final Map<String, List<String[]>> records = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Change count of each number's cars, starting at 1. */
    private final Map<String, Integer> carChangesets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** What the app sent that the dealer keeps: enquiries, call logs, referrals, ratings, offers availed. */
    private final List<Map<String, String>> received = new ArrayList<>();
    /** Inbox message ids already delivered to each number. */
    private final Map<String, List<String>> delivered = new HashMap<>();
    private int lastChatId = 1000;
    private int lastBookingId = 5000;

    Dealer(File data, File files) throws IOException {
        this.files = files;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            String[] rest = new String[fields.length - 1];
            System.arraycopy(fields, 1, rest, 0, rest.length);
            if (fields[0].equals("setting")) {
                settings.put(rest[0], rest[1]);
            } else {
                records(fields[0]).add(rest);
            }
        }
    }

    private List<String[]> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    File file(String kind, String name) throws IOException {
        File file = new File(new File(files, kind), name);
        if (!file.getCanonicalPath().startsWith(files.getCanonicalPath()) || !file.isFile()) {
            throw new IOException("no file " + kind + "/" + name);
        }
        return file;
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String text) {
        return object("error", "true", "text", text);
    }

    /** True when the request carries every field of the API credentials (setting cms_pass), over https. */
    private boolean hasCredentials(DealerServer.Request request) {
        if (!request.secure) {
            return false;
        }
        for (String pair : settings.get("cms_pass").split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (!request.get(keyValue[0]).equals(keyValue[1])) {
                return false;
            }
        }
        return true;
    }

    synchronized Object answer(String endpoint, DealerServer.Request request) {
        if (!OPEN_ENDPOINTS.contains(endpoint) && !hasCredentials(request)) {
            return error("Invalid API credentials.");
        }
        String phone = request.get("phone");
        switch (endpoint) {
            case "registerrequest":
                return registerRequest(phone);
            case "applogin":
                return appLogin(phone, request.get("otp"));
            case "appbuffer":
                return carData(phone);
            case "appdata":
                return appData(phone, request);
            case "updatecar":
                return updateCar(phone, request);
            case "deletecar":
                return deleteCar(phone, request.get("car_id"));
            case "addcar":
                return addCar(phone, request);
            case "datesrecord":
                return recordDates(phone, request);
            case "getalllocations":
                return locations();
            case "bookservicewithcancellation":
                return bookService(phone, request);
            case "enquiry":
                return enquiry(phone, request);
            case "gethotlines":
                return hotlines();
            case "loghotlines":
                return logHotline(request);
            case "referafriend":
                return referAFriend(request);
            case "logpsfratings":
                return logRating(phone, request);
            case "logoffers":
                return logOffer(request);
            case "chat":
                return chat(request);
            default:
                return error("Unknown request " + endpoint);
        }
    }

    /** Makes and keeps a one-time password for a 10-digit number, and "sends" it through the log. */
    private Object registerRequest(String phone) {
        if (!phone.matches("[0-9]{10}")) {
            return object("error", "Please enter a valid 10-digit mobile number.");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            password.append(PASSWORD_LETTERS.charAt(random.nextInt(PASSWORD_LETTERS.length())));
        }
        passwords.put(phone, password.toString());
        DealerServer.log("SMS to " + phone + ": your one-time password is " + password);
        return object("success", "Password sent to " + phone);
    }

    private Object appLogin(String phone, String otp) {
        if (passwords.containsKey(phone) && passwords.get(phone).equalsIgnoreCase(otp)) {
            return object("success", "Logged in");
        }
        return object("error", "Incorrect password");
    }

    private List<String[]> carsOf(String phone) {
        List<String[]> cars = new ArrayList<>();
        for (String[] car : records("car")) {
            if (car[0].equals(phone)) {
                cars.add(car);
            }
        }
        return cars;
    }

    private String ownerOf(String phone) {
        for (String[] user : records("user")) {
            if (user[0].equals(phone)) {
                return user[1];
            }
        }
        return null;
    }

    /** appbuffer: the number's cars with their service history. */
    private Object carData(String phone) {
        String owner = ownerOf(phone);
        if (owner == null) {
            return error("No details found for the phone number.");
        }
        List<Object> cars = new ArrayList<>();
        for (String[] car : carsOf(phone)) {
            List<Object> history = new ArrayList<>();
            for (String[] visit : records("history")) {
                if (visit[0].equals(car[1])) {
                    history.add(object("service_date", visit[1], "work_type", visit[2], "mileage", visit[3],
                            "amount", visit[4], "advisor", visit[5], "technician", visit[6], "outlet", visit[7]));
                }
            }
            cars.add(object("car_id", car[1], "model", car[2], "reg_num", car[3], "next_service_date", car[4],
                    "insurance_expiry", car[5], "puc_expiry", car[6], "service_provider", car[7],
                    "insurance_provider", car[8], "service_history", history));
        }
        return object("error", "false", "changeset", carChangesets.getOrDefault(phone, 1),
                "text", object("car_details", cars, "user_details", object("owner", owner)));
    }

    private String[] carOf(String phone, String carId) {
        for (String[] car : carsOf(phone)) {
            if (car[1].equals(carId)) {
                return car;
            }
        }
        return null;
    }

    private void carsChanged(String phone) {
        carChangesets.put(phone, carChangesets.getOrDefault(phone, 1) + 1);
    }

    private void setOwner(String phone, String owner) {
        for (String[] user : records("user")) {
            if (user[0].equals(phone)) {
                user[1] = owner;
                return;
            }
        }
        records("user").add(new String[] {phone, owner});
    }

    private Object updateCar(String phone, DealerServer.Request request) {
        String[] car = carOf(phone, request.get("car_id"));
        if (car == null) {
            return error("No such car is registered with your number.");
        }
        car[2] = request.get("model");
        car[3] = request.get("reg_num");
        setOwner(phone, request.get("owner_name"));
        carsChanged(phone);
        return object("error", "false", "text", "Your car details have been updated.");
    }

    private Object deleteCar(String phone, String carId) {
        String[] car = carOf(phone, carId);
        if (car == null) {
            return error("No such car is registered with your number.");
        }
        records("car").remove(car);
        carsChanged(phone);
        return object("error", "false", "text", "Your car has been removed.");
    }

    private Object addCar(String phone, DealerServer.Request request) {
        String reg = request.get("reg_num");
        int carId = 0;
        for (String[] car : records("car")) {
            if (car[0].equals(phone) && car[3].equalsIgnoreCase(reg)) {
                return error("A car with this registration number is already registered.");
            }
            carId = Math.max(carId, Integer.parseInt(car[1]));
        }
        carId++;
        records("car").add(new String[] {phone, "" + carId, request.get("model"), reg, "", "", "", "", ""});
        if (ownerOf(phone) == null) {
            setOwner(phone, request.get("owner_name"));
        }
        carsChanged(phone);
        return object("error", "false", "car_id", carId, "text", "Your car has been added.");
    }

    /** datesrecord: the next service, insurance and PUC dates that the user set. */
    private Object recordDates(String phone, DealerServer.Request request) {
        String[] car = carOf(phone, request.get("car_id"));
        if (car == null) {
            return error("No such car is registered with your number.");
        }
        car[4] = request.get("date_serv");
        car[5] = request.get("date_insu");
        car[6] = request.get("date_puc");
        car[7] = request.get("service_provider");
        car[8] = request.get("insurance_provider");
        carsChanged(phone);
        return object("error", "false", "text", "Your dates have been recorded.");
    }

    private Object locations() {
        List<Object> list = new ArrayList<>();
        for (String[] location : records("location")) {
            list.add(object("id", location[0], "name", location[1], "service_enabled", location[2],
                    "chat_ceo_enabled", location[3], "chat_advisor_enabled", location[4], "enquiry_enabled", location[5],
                    "payment_enabled", location[6], "test_drive_enabled", location[7]));
        }
        return object("error", "false", "text", object("change_set", settings.get("locations_changeset"), "locations", list));
    }

    private String[] location(String id) {
        for (String[] location : records("location")) {
            if (location[0].equals(id)) {
                return location;
            }
        }
        return null;
    }

    /** Books a service; the booking's inbox message reaches the app with the next appdata. */
    private Object bookService(String phone, DealerServer.Request request) {
        String[] car = carOf(phone, request.get("car_id"));
        String[] location = location(request.get("location_id"));
        if (car == null) {
            return error("Please choose one of your registered cars.");
        }
        if (location == null || !location[2].equals("1")) {
            return error("Service booking is not available at this location.");
        }
        if (!request.get("date").matches("\\d\\d-\\d\\d-\\d{4}") || !request.get("time").matches("\\d\\d:\\d\\d")) {
            return error("Please choose a date and a time.");
        }
        String bookingId = "SB" + (++lastBookingId);
        String messageId = "" + nextMessageId();
        records("message").add(new String[] {phone, messageId, "Service booking " + bookingId + " received",
                "Your " + car[2] + " (" + car[3] + ") is booked for service at " + location[1] + " on "
                        + request.get("date") + " at " + request.get("time")
                        + (request.get("pick_up").equals("1") ? ", with pick-up" : "") + ". We will confirm it shortly.",
                today(), "0", "", ""});
        return object("error", "false", "message_id", messageId, "service_booking_id", bookingId, "car_id", car[1]);
    }

    private int nextMessageId() {
        int id = 0;
        for (String[] message : records("message")) {
            id = Math.max(id, Integer.parseInt(message[1]));
        }
        return id + 1;
    }

    private static String today() {
        return new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
    }

    private void keep(String what, DealerServer.Request request) {
        Map<String, String> fields = new LinkedHashMap<>(request.fields);
        fields.keySet().removeAll(List.of(settings.get("cms_pass").replaceAll("=[^&]*", "").split("&")));
        fields.put("call", what);
        received.add(fields);
    }

    private Object enquiry(String phone, DealerServer.Request request) {
        if (request.get("query").isEmpty()) {
            return object("error", "true", "text", "Please type your query.");
        }
        keep("enquiry", request);
        return object("error", "false", "text", "Thank you! Your " + request.get("enquiry_about")
                + " enquiry has been received. Our team will call you on " + phone + " shortly.");
    }

    @SuppressWarnings("unchecked")
    private Object hotlines() {
        Map<String, Map<String, Object>> departments = new LinkedHashMap<>();
        for (String[] hotline : records("hotline")) {
            Map<String, Object> department = departments.computeIfAbsent(hotline[0], id -> object("id", id,
                    "flag", hotline[1], "department_name", hotline[2], "numbers", new ArrayList<Object>()));
            ((List<Object>) department.get("numbers")).add(object("name", hotline[3], "number", hotline[4]));
        }
        return object("error", "false", "text", object("change_set", settings.get("hotlines_changeset"),
                "hotlines", new ArrayList<>(departments.values())));
    }

    private Object logHotline(DealerServer.Request request) {
        if (request.get("mobile").isEmpty() || request.get("hotline_type").isEmpty()) {
            return error("Missing caller or hotline.");
        }
        keep("loghotlines", request);
        return object("error", "false", "text", "Call logged.");
    }

    private Object referAFriend(DealerServer.Request request) {
        if (!request.get("referee_num").matches("[0-9]{10,13}") || request.get("referer").isEmpty()) {
            return object("success", "false");
        }
        keep("referafriend", request);
        return object("success", "true");
    }

    private Object logRating(String phone, DealerServer.Request request) {
        double rating;
        try {
            rating = Double.parseDouble(request.get("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            return object("error", true, "text", "Please rate from 1 to 5 stars.");
        }
        keep("logpsfratings", request);
        return object("error", false, "text", "Thank you for rating our service!");
    }

    private Object logOffer(DealerServer.Request request) {
        for (String[] offer : records("offer")) {
            if (offer[0].equals(request.get("offer_id"))) {
                keep("logoffers", request);
                return object("error", "false", "text", "Your request for " + offer[1] + " has been received.");
            }
        }
        return error("This offer has ended.");
    }

    /** A chat message from the app to the CEO (-1) or the service advisor (-2): a text or a photo. */
    private Object chat(DealerServer.Request request) {
        String text = request.fields.containsKey("message") ? request.get("message") : null;
        byte[] photo = request.files.get("img");
        String receiver = request.get("receiver");
        if ((text == null || text.isEmpty()) && photo == null || !(receiver.equals("-1") || receiver.equals("-2"))) {
            return object("error", true, "reqId", request.get("reqId"));
        }
        int id = ++lastChatId;
        records("chat").add(new String[] {request.get("sender"), "" + id, "1", receiver,
                photo != null ? "photo of " + photo.length + " bytes" : text, now(), request.get("city")});
        return object("error", false, "reqId", Integer.parseInt(request.get("reqId")), "msgInsertId", id);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /**
     * The dealer's desk answers a number's chat: role -1 is the CEO, -2 the service advisor. The
     * app gets the reply with its next appdata.
     */
    public synchronized void reply(String phone, int role, String text) {
        records("chat").add(new String[] {phone, "" + (++lastChatId), "" + role, "1", text, now(), ""});
        DealerServer.log((role == -1 ? "CEO" : "service advisor") + " replies to " + phone + ": " + text);
    }

    /** The dealer credits (or, below 0, debits) a number's reward points; the app gets them with its next appdata. */
    public synchronized void award(String phone, int points, String type, String remarks) {
        records("reward").add(new String[] {phone, "" + points, type, new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()), remarks});
        DealerServer.log("reward for " + phone + ": " + points + " " + type);
    }

    /** The chat messages kept for a number, sent and received, oldest first: sender, receiver, text. */
    public synchronized List<String> chatOf(String phone) {
        List<String> lines = new ArrayList<>();
        for (String[] chat : records("chat")) {
            if (chat[0].equals(phone)) {
                lines.add(chat[2] + " -> " + chat[3] + ": " + chat[4]);
            }
        }
        return lines;
    }

    /** What the app sent to that call and the dealer kept, oldest first. */
    public synchronized List<Map<String, String>> received(String call) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> fields : received) {
            if (fields.get("call").equals(call)) {
                list.add(fields);
            }
        }
        return list;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** appdata: what the number has not had yet, after the changesets that the app sends. */
    private Object appData(String phone, DealerServer.Request request) {
        Map<String, Object> reply = object("android_version", settings.get("android_version"));

        List<String[]> rewards = new ArrayList<>();
        for (String[] reward : records("reward")) {
            if (reward[0].equals(phone)) {
                rewards.add(reward);
            }
        }
        if (rewards.size() > number(request.get("rewards_changeset"))) {
            List<Object> history = new ArrayList<>();
            int total = 0;
            for (int i = rewards.size() - 1; i >= 0; i--) {
                String[] reward = rewards.get(i);
                total += Integer.parseInt(reward[1]);
                if (i >= number(request.get("rewards_changeset"))) {
                    history.add(object("points", reward[1], "type", reward[2], "scheme_offered_on", reward[3], "remarks", reward[4]));
                }
            }
            reply.put("rewards", object("latest_rp_trxn_id", rewards.size(), "rewards_history", history, "total_points", total));
        }

        List<Object> messages = new ArrayList<>();
        List<String> sent = delivered.computeIfAbsent(phone, p -> new ArrayList<>());
        for (String[] message : records("message")) {
            if (message[0].equals(phone) && !sent.contains(message[1])) {
                sent.add(message[1]);
                messages.add(object("id", Integer.parseInt(message[1]), "subject", message[2], "text", message[3],
                        "date", message[4], "cfa_type", Integer.parseInt(message[5]), "cfa_details", message[6], "img", message[7]));
            }
        }
        if (!messages.isEmpty()) {
            reply.put("new_messages", messages);
        }

        if (number(settings.get("tooltips_changeset")) > number(request.get("changeset"))) {
            List<Object> tips = new ArrayList<>();
            for (String[] tip : records("tip")) {
                tips.add(object("subject", tip[0], "teaser", tip[1], "body", tip[2], "images", List.of(tip[3].split(","))));
            }
            reply.put("tooltips", object("arr", tips, "changeset", settings.get("tooltips_changeset")));
        }

        List<Object> chats = new ArrayList<>();
        for (String[] chat : records("chat")) {
            if (chat[0].equals(phone) && chat[3].equals("1") && Integer.parseInt(chat[1]) > number(request.get("chat_changeset"))) {
                chats.add(object("msgId", Integer.parseInt(chat[1]), "msg", chat[4], "msgSender", Integer.parseInt(chat[2]), "msgTime", chat[5]));
            }
        }
        if (!chats.isEmpty()) {
            reply.put("chat", object("chat_data", chats));
        }

        if (number(settings.get("offers_changeset")) > number(request.get("offers_changeset"))) {
            List<Object> offers = new ArrayList<>();
            for (String[] offer : records("offer")) {
                List<Object> actions = new ArrayList<>();
                for (String action : offer[7].isEmpty() ? new String[0] : offer[7].split(";")) {
                    String[] parts = action.split("\\|", -1);
                    actions.add(object("type", Integer.parseInt(parts[0]), "title", parts[1], "details", parts[2]));
                }
                offers.add(object("id", Integer.parseInt(offer[0]), "title", offer[1], "body", offer[2], "teaser", offer[3],
                        "type", offer[4], "ribbon", offer[5], "img", offer[6], "cfa", actions));
            }
            reply.put("offers", object("arr", offers, "changeset", settings.get("offers_changeset")));
        }
        return reply;
    }
}
