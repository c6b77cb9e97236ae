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

    /** True when the request carries every field of the API credentials (setting cms_pass). */
    private boolean hasCredentials(DealerServer.Request request) {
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

    /** appdata: what the number has not had yet. */
    private Object appData(String phone, DealerServer.Request request) {
        return object("android_version", settings.get("android_version"));
    }
}
