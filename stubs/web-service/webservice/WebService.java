/*
 * Stand-in for the diabetes programme's web service, the maker's server, which can't be had here.
 * JDK only. Its accounts, patients and appointments come from patients.tsv beside this file, and the
 * profile pictures from pictures/<picFileId>.png. From the project root:
 *     java stubs/web-service/webservice/WebService.java
 * serves http://localhost:8365/, the app's serverUrl. Every answer is worked out from the request and
 * that data; the JSON names are the app's VO field names.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WebService {
    public static final int PORT = 8365;
    private static final Path FOLDER = Path.of("stubs/web-service/webservice");
    private static final String[] PATIENT_FIELDS =
            {"patientId", "relationship", "firstName", "dateOfBirth", "gender", "picFileId", "picFileName"};
    private static final String[] APPOINTMENT_FIELDS =
            {"timeOfAppointment", "orgRegistrationId", "orgPhoneNumber", "appointmentWithFirstName"};
    private static final Set<String> NUMBERS = Set.of("patientId", "gender", "picFileId");

    /** An account: its email and password, then its patients. */
    private static class Account {
        String[] login;
        List<Patient> patients = new ArrayList<>();
    }

    private static class Patient {
        String[] fields;
        List<String[]> appointments = new ArrayList<>();
    }

    private final List<Account> accounts = new ArrayList<>();

    private WebService() throws IOException {
        for (String line : Files.readAllLines(FOLDER.resolve("patients.tsv"))) {
            String[] cells = line.split("\t");
            List<Patient> patients = accounts.isEmpty() ? null : accounts.get(accounts.size() - 1).patients;
            switch (cells[0]) {
                case "account":
                    Account account = new Account();
                    account.login = new String[]{cells[1], cells[2]};
                    accounts.add(account);
                    break;
                case "patient":
                    Patient patient = new Patient();
                    patient.fields = Arrays.copyOfRange(cells, 1, cells.length);
                    patients.add(patient);
                    break;
                case "appointment":
                    patients.get(patients.size() - 1).appointments.add(
                            Arrays.copyOfRange(cells, 1, cells.length));
                    break;
                default:
                    break;
            }
        }
    }

    public static HttpServer start(int port) throws IOException {
        WebService service = new WebService();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webservices/login", exchange -> service.login(exchange));
        server.createContext("/patientWebservices/getPatientNextAppointment",
                exchange -> service.nextAppointment(exchange));
        server.createContext("/webservices/getUploadedImage/", exchange -> picture(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Web service stand-in on http://localhost:" + PORT + "/");
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        for (Account account : accounts) {
            if (!account.login[0].equalsIgnoreCase(form.getOrDefault("email", ""))) {
                continue;
            }
            if (!account.login[1].equals(form.get("password"))) {
                send(exchange, "{\"code\":201,\"response\":\"Wrong password\"}");
                return;
            }
            List<String[]> appointments = new ArrayList<>();
            for (Patient patient : account.patients) {
                if ("Self".equals(patient.fields[1])) {
                    appointments = upcoming(patient);
                }
            }
            send(exchange, "{\"code\":0,\"patientUserVO\":[" + account.patients.stream()
                    .map(patient -> object(PATIENT_FIELDS, patient.fields)).collect(Collectors.joining(","))
                    + "],\"appointments\":" + array(appointments) + "}");
            return;
        }
        send(exchange, "{\"code\":202,\"response\":\"No account for that email\"}");
    }

    private void nextAppointment(HttpExchange exchange) throws IOException {
        String patientId = parameters(exchange.getRequestURI().getRawQuery()).getOrDefault("patientId", "");
        for (Account account : accounts) {
            for (Patient patient : account.patients) {
                if (patient.fields[0].equals(patientId)) {
                    List<String[]> upcoming = upcoming(patient);
                    send(exchange, "{\"code\":0,\"appointments\":"
                            + array(upcoming.isEmpty() ? upcoming : upcoming.subList(0, 1)) + "}");
                    return;
                }
            }
        }
        send(exchange, "{\"code\":204,\"response\":\"No patient with id " + json(patientId) + "\"}");
    }

    private static void picture(HttpExchange exchange) throws IOException {
        String picFileId = exchange.getRequestURI().getPath().substring("/webservices/getUploadedImage/".length());
        Path file = FOLDER.resolve("pictures").resolve(picFileId + ".png");
        if (!picFileId.matches("\\d+") || !Files.exists(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, Files.readAllBytes(file));
    }

    /** The patient's appointments after now, soonest first. */
    private static List<String[]> upcoming(Patient patient) {
        Instant now = Instant.now();
        return patient.appointments.stream()
                .filter(appointment -> Instant.parse(appointment[0]).isAfter(now))
                .sorted(Comparator.comparing(appointment -> Instant.parse(appointment[0])))
                .collect(Collectors.toList());
    }

    private static String array(List<String[]> appointments) {
        return appointments.stream().map(appointment -> object(APPOINTMENT_FIELDS, appointment))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** A JSON object of the names and values; "-" is null. */
    private static String object(String[] names, String[] values) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String value = values[i];
            members.add("\"" + names[i] + "\":" + (value.equals("-") ? "null"
                    : NUMBERS.contains(names[i]) ? value
                    : "\"" + json(value) + "\""));
        }
        return "{" + String.join(",", members) + "}";
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
