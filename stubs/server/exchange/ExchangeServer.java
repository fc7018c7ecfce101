package exchange;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.selbeto.EXC.App.legacy.Aes256;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the exchange company's server, which is not available. A small HTTP server (JDK
 * com.sun.net.httpserver) that answers the app's calls under /api/: the data lists, phone check,
 * account opening, login, the record lists and the form calls posted to /api/ itself (FormName,
 * What, Method, Data). Its state lives in memory, loaded from
 * stubs/server/data.json (or the file given to start / the system property "exchange.data").
 * Replies are shaped like the real server's: a JSON string holding escaped JSON, Arabic keys,
 * "[]" for no rows and "Result: ..." texts for refusals.
 */
public class ExchangeServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] DATE_PATTERNS = {"yyyy-M-d", "yyyy/M/d", "d-M-yyyy", "d/M/yyyy"};
    /** GetDataList numbers → the data.json list they serve. */
    private static final Map<Integer, String> LISTS = Map.of(0, "branches", 1, "currencies", 2, "targets",
            5, "purposes", 7, "categories", 8, "classes", 9, "banks", 10, "services", 11, "transferTypes",
            12, "branches");

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, t, c) ->
                    d == Math.rint(d) && !d.isInfinite() ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
            .create();
    private final Map<String, Object> data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final HttpServer http;

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        final String device;
        final Map<String, Object> user;

        Session(String device, Map<String, Object> user) {
            this.device = device;
            this.user = user;
        }
    }

    /** Thrown to end a call with the given reply body; text is the refusal in plain words. */
    private static final class Reply extends RuntimeException {
        final String body;
        final String text;

        Reply(String body) {
            this(body, body);
        }

        Reply(String body, String text) {
            super(body, null, false, false);
            this.body = body;
            this.text = text;
        }
    }

    /** Calls whose handler shows the reply as it comes: they are refused in plain words. */
    private static final Set<String> PLAIN_REFUSALS = Set.of("SubscriberTopup.frmSubscriberTopup.GetCustomerBalance",
            "Android.frmTransfersDelivering#0", "Android.frmElc_ElectricityBillsPayment#0",
            "Android.frmWtr_WaterBillsPayment#0", "Android.frmAndroidBuyCurrenciesOrder#0",
            "Android.frmAndroidSellCurrenciesOrder#0");

    private ExchangeServer(int port, Map<String, Object> data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Starts on the port (0 = a free one), with data from "exchange.data" or stubs/server/data.json. */
    public static ExchangeServer start(int port) {
        return start(port, System.getProperty("exchange.data", "stubs/server/data.json"));
    }

    public static ExchangeServer start(int port, String dataFile) {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            Map<String, Object> data = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
            return new ExchangeServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (seed lists and stored records); a test may change it. */
    public Map<String, Object> data() {
        return data;
    }

    /**
     * The live list of one kind: transfers, payouts, requests, ties, topups, orders, billPayments,
     * accountRequests, entries (or any seed list such as currencies).
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> records(String kind) {
        return (List<Map<String, Object>>) data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public static void main(String[] args) {
        ExchangeServer server = args.length > 1 ? start(Integer.parseInt(args[0]), args[1])
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                reply = route(path, body);
            }
        } catch (Reply r) {
            reply = r.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = wrap("Result: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String path, String body) {
        if (path.isEmpty()) return envelope(obj(body));
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "GetDataList":
            case "GetCustomDataList":
                return dataList(parts.length > 1 ? (int) num(parts[1]) : -1);
            case "Check_Phone_Number":
                return isRegisteredPhone(str(obj(body).get("PhoneNumber"))) ? "true" : "false";
            case "Check_ActivationCode":
                return "false"; // the licence check: no code is ever accepted here
            case "OpenAccountRequest":
                return openAccount(obj(body));
            case "Login":
                return login(obj(body));
            case "AddTransferRequest":
                return addTransferRequest(obj(body));
            case "GetTransfersListPost":
            case "GetListTransfersDelivering":
            case "GetListSimpleTies":
            case "GetListViewMain":
            case "GetListSubscriberTopup":
                return list(parts[0], obj(body));
            default:
                return wrap("Result: unknown call " + path);
        }
    }

    // ------------------------------------------------------------------ REST calls

    private String dataList(int n) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (LISTS.containsKey(n)) {
            for (Map<String, Object> e : records(LISTS.get(n))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Id", lng(e.get("Id")));
                row.put("Name", str(e.get("Name")));
                row.put("ExtraId", n == 12 ? 0 : lng(e.get("ExtraId")));
                row.put("ExtraName", str(e.get("ExtraName")));
                rows.add(row);
            }
        }
        return json(Map.of("DataList", rows));
    }

    private boolean isRegisteredPhone(String phone) {
        String p = phone(phone);
        if (p.isEmpty()) return false;
        for (Object o : records("phones")) if (p.equals(phone(str(o)))) return true;
        for (Map<String, Object> r : records("accountRequests")) if (p.equals(phone(str(r.get("PhoneNumber"))))) return true;
        return false;
    }

    private String openAccount(Map<String, Object> m) {
        String phone = str(m.get("PhoneNumber")), userName = str(m.get("UserName")).trim();
        if (str(m.get("CustomerName")).isBlank() || phone.isBlank() || userName.isEmpty())
            return "البيانات غير مكتملة، الرجاء إدخال الاسم ورقم الهاتف واسم المستخدم";
        if (isRegisteredPhone(phone)) return "رقم الهاتف مسجل مسبقاً لدى الصراف";
        if (find(records("users"), "UserName", userName) != null
                || find(records("accountRequests"), "UserName", userName) != null)
            return "اسم المستخدم مستخدم مسبقاً، الرجاء اختيار اسم آخر";
        Map<String, Object> r = new LinkedHashMap<>(m);
        r.put("ID", nextId("accountRequests"));
        r.put("TheDate", now());
        r.put("State", 0);
        records("accountRequests").add(r);
        return "true";
    }

    private String login(Map<String, Object> m) {
        Map<String, Object> user = find(records("users"), "UserName", str(m.get("UserName")));
        String password = decryptOrNull(str(m.get("Password")));
        Map<String, Object> r = new LinkedHashMap<>();
        if (user == null || !str(user.get("Password")).equals(password)) {
            r.put("Result", false);
            r.put("Message", "اسم المستخدم أو كلمة المرور غير صحيحة");
            return json(r);
        }
        Session s = new Session(str(m.get("DeviceID")), user);
        sessions.put(s.id, s);
        boolean enc = encrypted(s);
        r.put("Result", true);
        r.put("UserID", lng(user.get("UserID")));
        r.put("UserName", str(user.get("UserName")));
        r.put("FullName", enc ? encrypt(str(user.get("FullName"))) : str(user.get("FullName")));
        r.put("AccountName", enc ? encrypt(accountName(s)) : accountName(s));
        r.put("AccountNumber", str(user.get("AccountNumber")));
        r.put("BranchName", str(byId("branches", user.get("BranchId")).get("Name")));
        r.put("BranchId", lng(user.get("BranchId")));
        r.put("SourceName", enc ? encrypt(str(user.get("SourceName"))) : str(user.get("SourceName")));
        r.put("IsVersionEncrypted", enc);
        r.put("SessionID", s.id);
        r.put("AccessToken", s.token);
        return json(r);
    }

    private String addTransferRequest(Map<String, Object> m) {
        Session s = session(m);
        String number = str(m.get("TransferNumber")).trim();
        if (!number.matches("[0-9]{4,12}")) return "رقم الحوالة غير صحيح";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", nextId("requests"));
        r.put("TransferNumber", Long.parseLong(number));
        r.put("UserID", userId(s));
        r.put("PhoneNumber", str(m.get("PhoneNumber")));
        r.put("Notes", str(m.get("Notes")));
        r.put("EnterTime", now());
        r.put("State", 0);
        r.put("Reason", "");
        records("requests").add(r);
        return "true";
    }

    /** The five list screens: the session agent's records in the period, with the "-"-unless-set filters. */
    private String list(String call, Map<String, Object> q) {
        Session s = session(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (call) {
            case "GetTransfersListPost":
                for (Map<String, Object> t : records("transfers"))
                    if (userId(s) == lng(t.get("UserID")) && matches(t, q, "ReceiverName")) rows.add(transferRow(t));
                break;
            case "GetListTransfersDelivering":
                for (Map<String, Object> p : records("payouts"))
                    if (userId(s) == lng(p.get("UserID")) && matches(p, q, "ReceiverName")) rows.add(payoutRow(p));
                break;
            case "GetListSimpleTies":
                for (Map<String, Object> t : records("ties"))
                    if (userId(s) == lng(t.get("UserID")) && matches(t, q, "ToAccount")) rows.add(tieRow(t));
                break;
            case "GetListSubscriberTopup":
                for (Map<String, Object> t : records("topups"))
                    if (userId(s) == lng(t.get("UserID")) && matches(t, q, null)) rows.add(topupRow(t));
                break;
            default: // GetListViewMain: the agent's account entries
                for (Map<String, Object> e : entries(s))
                    if (matches(e, q, "Notes")) rows.add(viewMainRow(s, e));
        }
        return wrap(json(rows));
    }

    private boolean matches(Map<String, Object> r, Map<String, Object> q, String receiverKey) {
        if (!inPeriod(date(r.get("TheDate")), str(q.get("PeriodType")), str(q.get("TheStartDate")), str(q.get("TheEndDate"))))
            return false;
        String amount = given(q.get("Amount")), receiver = given(q.get("ReceiverName")),
                notes = given(q.get("Notes")), subscriber = given(q.get("SubscriberNumber"));
        double value = r.containsKey("Amount") ? num(r.get("Amount")) : num(r.get("Dain")) - num(r.get("Madeen"));
        if (amount != null && Math.abs(Math.abs(value) - num(amount)) > 0.001) return false;
        if (receiver != null && receiverKey != null && !str(r.get(receiverKey)).contains(receiver)) return false;
        if (notes != null && !str(r.get("Notes")).contains(notes)) return false;
        return subscriber == null || str(r.get("SubscriberNumber")).contains(subscriber);
    }

    // ------------------------------------------------------------------ the envelope (RPC)

    @SuppressWarnings("unchecked")
    private String envelope(Map<String, Object> m) {
        Session s = session(m);
        String form = str(m.get("FormName"));
        if (form.startsWith("EBS.")) form = form.substring(4);
        int what = (int) num(m.get("What"));
        Object d = m.get("Data");
        Map<String, Object> rec = d instanceof Map ? (Map<String, Object>) d : obj(str(d));
        if (encrypted(s))
            for (String k : new String[]{"AccountName", "DebitAccount", "SubscriberName"})
                if (rec.get(k) != null) rec.put(k, decrypt(str(rec.get(k))));
        Map<String, Object> method = m.get("Method") instanceof Map ? (Map<String, Object>) m.get("Method") : null;
        List<String> a = new ArrayList<>();
        if (method != null && method.get("Args") instanceof List)
            for (Object arg : (List<Object>) method.get("Args")) a.add(encrypted(s) ? decrypt(str(arg)) : str(arg));
        String call = form + (what == 4 && method != null ? "." + str(method.get("Name")) : "#" + what);
        try {
            return answer(s, call, rec, a);
        } catch (Reply r) {
            if (PLAIN_REFUSALS.contains(call)) return r.text;
            throw r;
        }
    }

    private String answer(Session s, String call, Map<String, Object> rec, List<String> a) {
        switch (call) {
            case "Transfers.frmTransfersReceiving.GetTransferCommission":
                return transferCommission(a);
            case "Transfers.frmTransfersReceiving.GetTargetInfo":
                return targetInfo(arg(a, 0));
            case "Transfers.frmTransfersReceiving.GetRercevingName":
                return receiverName(arg(a, 0));
            case "Transfers.frmTransfersReceiving#0":
                return sendTransfer(s, rec);
            case "Transfers.frmTransfersReceiving#1":
                return editTransfer(s, rec);
            case "Android.frmTransfersDelivering.Transfer_Search":
                return wrap(json(List.of(transferRow(payable(s, find(records("transfers"), "PublicNumber", arg(a, 0)))))));
            case "Android.frmTransfersDelivering#0":
                return payout(s, rec);
            case "Transfers.frmAndroidTransferDeliveringRequests.GetTransferRequests":
                return transferRequests(s, a);
            case "Accounts.frmAccounts.One_Account":
                return statement(s, a);
            case "Accounts.frmAccounts.GetAccountName": {
                Map<String, Object> acc = find(records("accounts"), "Number", arg(a, 0));
                return wrap(acc == null ? "null" : json(Map.of("Result", str(acc.get("Name")))));
            }
            case "Accounts.frmSimpleTies#0":
                return simpleTie(s, rec);
            case "SubscriberTopup.frmSubscriberTopup.GetCustomerBalance":
                return customerBalance(arg(a, 0), arg(a, 1));
            case "SubscriberTopup.frmSubscriberTopup.GetAmountCommission": {
                double amount = positive(arg(a, 0));
                return wrap(fmt(amount + topupCommission(service(arg(a, 1)), amount)));
            }
            case "SubscriberTopup.frmSubscriberTopup#0":
                return topup(s, rec);
            case "Android.frmElc_ElectricityBillsPayment.Bill_Search":
                return billSearch("electricity", arg(a, 0));
            case "Android.frmElc_ElectricityBillsPayment#0":
                return payBill(s, "electricity", rec);
            case "Android.frmWtr_WaterBillsPayment.Bill_Search":
                return billSearch("water", arg(a, 0));
            case "Android.frmWtr_WaterBillsPayment#0":
                return payBill(s, "water", rec);
            case "Android.frmAndroidBuyCurrenciesOrder.showBuyPriceCurrency":
                return wrap(json(Map.of("Result", fmt(price(true, arg(a, 1), arg(a, 2))))));
            case "Android.frmAndroidSellCurrenciesOrder.showSellPriceCurrency":
                return wrap(json(Map.of("Result", fmt(price(false, arg(a, 1), arg(a, 2))))));
            case "Android.frmAndroidBuyCurrenciesOrder#0":
                return order(s, true, rec);
            case "Android.frmAndroidSellCurrenciesOrder#0":
                return order(s, false, rec);
            default:
                return wrap("Result: العملية غير معروفة " + call);
        }
    }

    // ------------------------------------------------------------------ sending transfers

    private String transferCommission(List<String> a) {
        double amount = positive(arg(a, 1));
        long[] c = commission(amount, currency(arg(a, 2)));
        return wrap(fmt(c[0] + c[1]));
    }

    /** {branch part, centre part} of the commission rule of the currency. */
    private long[] commission(double amount, Map<String, Object> currency) {
        Map<String, Object> rule = find(records("commissions"), "Currency", str(currency.get("Name")));
        if (rule == null) return new long[]{0, 0};
        long total = Math.round(Math.max(num(rule.get("Minimum")), amount * num(rule.get("Percent")) / 100));
        long branch = Math.round(total * num(rule.get("BranchShare")) / 100);
        return new long[]{branch, total - branch};
    }

    private String targetInfo(String name) {
        Map<String, Object> t = find(records("targets"), "Name", name);
        String info = t == null ? "الجهة غير موجودة"
                : name + " - " + str(byId("branches", t.get("ExtraId")).get("Name")) + " - " + str(t.get("Info"));
        return wrap(json(Map.of("TargetName", info)));
    }

    private String receiverName(String phone) {
        String name = null;
        for (Map<String, Object> t : records("transfers"))
            if (!phone(phone).isEmpty() && phone(phone).equals(phone(str(t.get("ReceiverPhone")))))
                name = str(t.get("ReceiverName"));
        return wrap(name == null ? "Result: لا يوجد اسم مسجل لهذا الرقم" : json(Map.of("FullName", name)));
    }

    private String sendTransfer(Session s, Map<String, Object> rec) {
        double amount = positive(str(get(rec, "Amount")));
        Map<String, Object> cur = currency(str(get(rec, "CurrencyName")));
        Map<String, Object> target = find(records("targets"), "Name", str(get(rec, "TargetName")));
        if (target == null) throw refuse("الجهة غير موجودة");
        if (str(get(rec, "ReceiverName")).isBlank()) throw refuse("الرجاء إدخال اسم المستلم");
        long[] c = commission(amount, cur);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("ID", nextId("transfers"));
        t.put("PublicNumber", nextNumber("transfers", "PublicNumber"));
        t.put("ReceiptNumber", nextNumber("transfers", "ReceiptNumber"));
        t.put("Amount", amount);
        t.put("Currency", str(cur.get("Name")));
        t.put("BranchCommission", c[0]);
        t.put("CenterCommission", c[1]);
        t.put("CommissionCurrency", str(cur.get("Name")));
        t.put("SenderName", or(str(get(rec, "SenderName")), str(s.user.get("FullName"))));
        t.put("SenderPhone", str(get(rec, "SenderPhone")));
        t.put("ReceiverName", str(get(rec, "ReceiverName")));
        t.put("ReceiverPhone", str(get(rec, "ReceiverPhone")));
        t.put("Target", str(target.get("Name")));
        t.put("Region", str(byId("branches", target.get("ExtraId")).get("Name")));
        t.put("Source", or(str(get(rec, "SourceName")), str(s.user.get("SourceName"))));
        t.put("Purpose", str(get(rec, "TransferPurpose")));
        t.put("Notes", str(get(rec, "Notes")));
        t.put("Reference", "");
        t.put("TheDate", now());
        t.put("UserID", userId(s));
        t.put("Delivered", false);
        t.put("RowVersion", 1L);
        records("transfers").add(t);
        post(accountNumber(s), t.get("Currency"), 0, amount + c[0] + c[1], "حوالة صادرة", t.get("ReceiptNumber"),
                "حوالة رقم " + t.get("PublicNumber") + " إلى " + t.get("ReceiverName"));
        return wrap(json(List.of(transferRow(t))));
    }

    /** What 1: the sender agent changes receiver name, receiver phone and notes of a transfer not yet paid. */
    private String editTransfer(Session s, Map<String, Object> rec) {
        Map<String, Object> t = null;
        for (Map<String, Object> x : records("transfers"))
            if (lng(x.get("UserID")) == userId(s) && (str(x.get("PublicNumber")).equals(str(get(rec, "PublicNumber")))
                    || str(x.get("ID")).equals(str(get(rec, "ID", "TransferID"))))) t = x;
        if (t == null) throw refuse("لا توجد حوالة بهذا الرقم");
        if (bool(t.get("Delivered"))) throw refuse("لا يمكن تعديل حوالة مصروفة");
        Object receiver = get(rec, "ReceiverName", "Receiver"), phone = get(rec, "ReceiverPhone"), notes = get(rec, "Notes");
        if (receiver != null && !str(receiver).isBlank()) t.put("ReceiverName", str(receiver));
        if (phone != null) t.put("ReceiverPhone", str(phone));
        if (notes != null) t.put("Notes", str(notes));
        t.put("RowVersion", lng(t.get("RowVersion")) + 1);
        return wrap(json(List.of(transferRow(t))));
    }

    private Map<String, Object> transferRow(Map<String, Object> t) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", lng(t.get("ID")));
        r.put("الرقم العام", lng(t.get("PublicNumber")));
        r.put("الإكسبرس المرجعي", str(t.get("Reference")));
        r.put("مبلغ الحوالة", num(t.get("Amount")));
        r.put("عملة الحوالة", str(t.get("Currency")));
        r.put("عمولة الفرع", lng(t.get("BranchCommission")));
        r.put("عمولة المركز", lng(t.get("CenterCommission")));
        r.put("عملة العمولة", str(t.get("CommissionCurrency")));
        r.put("رقم السند", lng(t.get("ReceiptNumber")));
        r.put("المرسل", str(t.get("SenderName")));
        r.put("هاتف المرسل", str(t.get("SenderPhone")));
        r.put("المستلم", str(t.get("ReceiverName")));
        r.put("هاتف المستلم", str(t.get("ReceiverPhone")));
        r.put("الجهة", str(t.get("Target")));
        r.put("المنطقة", str(t.get("Region")));
        r.put("المصدر", str(t.get("Source")));
        r.put("غرض التحويل", str(t.get("Purpose")));
        r.put("ملاحظات", str(t.get("Notes")));
        r.put("التاريخ", str(t.get("TheDate")));
        r.put("RowVersion", lng(t.get("RowVersion")));
        r.put("Delivered", bool(t.get("Delivered")));
        r.put("الحالة", "معتمدة");
        return r;
    }

    // ------------------------------------------------------------------ paying transfers out

    /** A transfer the agent may pay: it exists, another sender sent it, and it is not paid yet. */
    private Map<String, Object> payable(Session s, Map<String, Object> t) {
        if (t == null) throw refuse("لا توجد حوالة بهذا الرقم");
        if (lng(t.get("UserID")) == userId(s)) throw refuse("لا يمكن صرف حوالة صادرة منك");
        if (bool(t.get("Delivered"))) throw refuse("تم صرف هذه الحوالة مسبقاً");
        return t;
    }

    private String payout(Session s, Map<String, Object> rec) {
        Map<String, Object> t = find(records("transfers"), "ID", str(get(rec, "TransferID")));
        if (t == null) t = find(records("transfers"), "PublicNumber", str(get(rec, "PublicNumber")));
        payable(s, t);
        t.put("Delivered", true);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("ID", nextId("payouts"));
        p.put("TransferID", lng(t.get("ID")));
        p.put("PublicNumber", lng(t.get("PublicNumber")));
        p.put("Amount", num(t.get("Amount")));
        p.put("Currency", str(t.get("Currency")));
        p.put("ReceiptNumber", nextNumber("payouts", "ReceiptNumber"));
        p.put("BranchCommission", lng(t.get("BranchCommission")));
        p.put("CenterCommission", lng(t.get("CenterCommission")));
        p.put("CommissionCurrency", str(t.get("CommissionCurrency")));
        p.put("ReceiverName", str(t.get("ReceiverName")));
        p.put("SenderName", str(t.get("SenderName")));
        p.put("Target", str(t.get("Target")));
        p.put("Source", str(t.get("Source")));
        p.put("Notes", str(t.get("Notes")));
        p.put("TransferDate", str(t.get("TheDate")));
        p.put("TheDate", now());
        p.put("ExchangeAccount", accountName(s));
        p.put("UserID", userId(s));
        records("payouts").add(p);
        for (Map<String, Object> r : records("requests"))
            if (str(r.get("TransferNumber")).equals(str(t.get("PublicNumber"))) && lng(r.get("State")) == 0) r.put("State", 1);
        post(accountNumber(s), p.get("Currency"), num(p.get("Amount")), 0, "صرف حوالة", p.get("ReceiptNumber"),
                "صرف الحوالة رقم " + p.get("PublicNumber") + " للمستلم " + p.get("ReceiverName"));
        return wrap(json(List.of(payoutRow(p))));
    }

    private Map<String, Object> payoutRow(Map<String, Object> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", lng(p.get("ID")));
        r.put("TransferID", lng(p.get("TransferID")));
        r.put("الرقم العام", lng(p.get("PublicNumber")));
        r.put("مبلغ الحوالة", num(p.get("Amount")));
        r.put("مبلغ الصرف", num(p.get("Amount")));
        r.put("عملة الصرف", str(p.get("Currency")));
        r.put("عملة الحوالة", str(p.get("Currency")));
        r.put("المستلم", str(p.get("ReceiverName")));
        r.put("رقم السند", lng(p.get("ReceiptNumber")));
        r.put("عمولة الفرع", lng(p.get("BranchCommission")));
        r.put("فارق العمولة", lng(p.get("CenterCommission")));
        r.put("عملة العمولة", str(p.get("CommissionCurrency")));
        r.put("التاريخ", str(p.get("TheDate")));
        r.put("تاريخ الحوالة", str(p.get("TransferDate")));
        r.put("المرسل", str(p.get("SenderName")));
        r.put("حساب الصرف", str(p.get("ExchangeAccount")));
        r.put("الجهة", str(p.get("Target")));
        r.put("المصدر", str(p.get("Source")));
        r.put("ملاحظات", str(p.get("Notes")));
        return r;
    }

    /** GetTransferRequests(userId, from, to): the payout requests the user made in those days. */
    private String transferRequests(Session s, List<String> a) {
        long user = arg(a, 0).matches("[0-9]+") ? Long.parseLong(arg(a, 0)) : userId(s);
        LocalDate from = orToday(parseDate(arg(a, 1))), to = parseDate(arg(a, 2));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : records("requests")) {
            LocalDate d = date(r.get("EnterTime"));
            if (lng(r.get("UserID")) != user || d == null || d.isBefore(from) || d.isAfter(to == null ? from : to)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TransferNumber", lng(r.get("TransferNumber")));
            row.put("EnterTime", str(r.get("EnterTime")));
            row.put("Notes", str(r.get("Notes")));
            row.put("State", lng(r.get("State")));
            row.put("Reason", str(r.get("Reason")));
            rows.add(row);
        }
        return wrap(json(rows));
    }

    // ------------------------------------------------------------------ accounts

    /**
     * One_Account(UserID, currency, fromDate, toDate, period[, reportType]): 0 balances by currency,
     * 1 movements grouped by currency, 2 totals by document and currency, 3 statement of one
     * currency with a running balance. Without a report type: 3 for a known currency, else 0.
     */
    private String statement(Session s, List<String> a) {
        Map<String, Object> cur = find(records("currencies"), "Name", arg(a, 1));
        if (cur == null) cur = find(records("currencies"), "Id", arg(a, 1));
        int type = a.size() > 5 ? (int) num(arg(a, 5)) : cur != null ? 3 : 0;
        String from = arg(a, 2), to = arg(a, 3), period = arg(a, 4);
        LocalDate low = lowerBound(period, orToday(parseDate(from)));
        List<Map<String, Object>> in = new ArrayList<>(), before = new ArrayList<>();
        for (Map<String, Object> e : entries(s)) {
            if (cur != null && (type == 1 || type == 3) && !str(e.get("Currency")).equals(str(cur.get("Name")))) continue;
            LocalDate d = date(e.get("TheDate"));
            if (inPeriod(d, period, from, to)) in.add(e);
            else if (low != null && d != null && d.isBefore(low)) before.add(e);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (type == 3) {
            double balance = 0;
            if (!before.isEmpty()) {
                for (Map<String, Object> e : before) balance += num(e.get("Dain")) - num(e.get("Madeen"));
                rows.add(sheetRow(Math.max(balance, 0), Math.max(-balance, 0), balance, "", "رصيد سابق", "", ""));
            }
            for (Map<String, Object> e : in) {
                balance += num(e.get("Dain")) - num(e.get("Madeen"));
                rows.add(sheetRow(num(e.get("Dain")), num(e.get("Madeen")), balance, str(e.get("TheDate")),
                        str(e.get("DocumentName")), str(e.get("RecordNumber")), str(e.get("Notes"))));
            }
        } else if (type == 2) {
            Map<String, Map<String, Object>> byDocument = new LinkedHashMap<>();
            Map<String, Object> total = totalsRow("الإجمالي");
            for (Map<String, Object> e : in) {
                Map<String, Object> c = find(records("currencies"), "Name", str(e.get("Currency")));
                String code = c == null ? "" : str(c.get("Code"));
                if (code.isEmpty()) continue;
                for (Map<String, Object> row : List.of(byDocument.computeIfAbsent(str(e.get("DocumentName")), this::totalsRow), total)) {
                    row.put(code + "M", num(row.get(code + "M")) + num(e.get("Madeen")));
                    row.put(code + "D", num(row.get(code + "D")) + num(e.get("Dain")));
                }
            }
            rows.addAll(byDocument.values());
            if (!rows.isEmpty()) rows.add(total);
        } else {
            for (Map<String, Object> c : records("currencies")) {
                double dain = 0, madeen = 0;
                List<Map<String, Object>> group = new ArrayList<>();
                for (Map<String, Object> e : in) {
                    if (!str(e.get("Currency")).equals(str(c.get("Name")))) continue;
                    dain += num(e.get("Dain"));
                    madeen += num(e.get("Madeen"));
                    group.add(movementRow(e.get("Dain"), e.get("Madeen"), c.get("Name"), e.get("DocumentName"),
                            e.get("TheDate"), e.get("Notes"), e.get("RecordNumber")));
                }
                if (group.isEmpty()) continue;
                if (type == 1) {
                    rows.addAll(group); // a row with empty notes and document name closes the group
                    rows.add(movementRow(0, 0, c.get("Name"), "", "", "", ""));
                } else {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("Dain", dain);
                    row.put("Madeen", madeen);
                    row.put("CurrencyName", str(c.get("Name")));
                    rows.add(row);
                }
            }
        }
        return wrap(json(rows));
    }

    private Map<String, Object> sheetRow(double dain, double madeen, double balance, String date, String document,
                                         String record, String notes) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Dain", dain);
        r.put("Madeen", madeen);
        r.put("Balance", Math.round(balance * 100) / 100.0);
        r.put("BalanceState", balance > 0 ? "لكم" : balance < 0 ? "عليكم" : "");
        r.put("TheDate", date);
        r.put("DocumentName", document);
        r.put("RecordNumber", record);
        r.put("Notes", notes);
        return r;
    }

    private Map<String, Object> movementRow(Object dain, Object madeen, Object currency, Object document, Object date,
                                            Object notes, Object record) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("DAIN", num(dain));
        r.put("MADEEN", num(madeen));
        r.put("CURRENCYNAME", str(currency));
        r.put("DOCUMENTNAME", str(document));
        r.put("THEDATE", str(date));
        r.put("NOTES", str(notes));
        r.put("RECORDNUMBER", str(record));
        return r;
    }

    private Map<String, Object> totalsRow(String notes) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String code : new String[]{"Yemeny", "Soody", "Dolar", "drhm"}) {
            r.put(code + "M", 0.0);
            r.put(code + "D", 0.0);
        }
        r.put("ملاحظات", notes);
        return r;
    }

    private Map<String, Object> viewMainRow(Session s, Map<String, Object> e) {
        Map<String, Object> account = find(records("accounts"), "Number", accountNumber(s));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", lng(e.get("ID")));
        r.put("Amount", num(e.get("Dain")) - num(e.get("Madeen")));
        r.put("CurrencyName", str(e.get("Currency")));
        r.put("AccountID", account == null ? 0 : lng(account.get("ID")));
        r.put("AccountNumber", lng(e.get("AccountNumber")));
        r.put("TheDate", str(e.get("TheDate")));
        r.put("DocumentName", str(e.get("DocumentName")));
        r.put("RecordNumber", lng(e.get("RecordNumber")));
        r.put("BranchName", str(byId("branches", s.user.get("BranchId")).get("Name")));
        r.put("AccountName", accountName(s));
        r.put("Notes", str(e.get("Notes")));
        return r;
    }

    /** The agent's account entries (seed and posted), oldest first. */
    private List<Map<String, Object>> entries(Session s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : records("entries"))
            if (str(e.get("AccountNumber")).equals(accountNumber(s))) list.add(e);
        list.sort((x, y) -> str(x.get("TheDate")).compareTo(str(y.get("TheDate"))));
        return list;
    }

    private void post(String account, Object currency, double dain, double madeen, String document, Object record,
                      String notes) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ID", nextId("entries"));
        e.put("AccountNumber", account);
        e.put("Currency", str(currency));
        e.put("Dain", dain);
        e.put("Madeen", madeen);
        e.put("TheDate", now());
        e.put("DocumentName", document);
        e.put("RecordNumber", lng(record));
        e.put("Notes", notes);
        records("entries").add(e);
    }

    /** What 0 on Accounts.frmSimpleTies: the agent moves an amount to another account (two entries). */
    private String simpleTie(Session s, Map<String, Object> rec) {
        String toNumber = str(get(rec, "ExchangerAccountNumber")).trim();
        Map<String, Object> to = find(records("accounts"), "Number", toNumber);
        if (to == null) throw refuse("لا يوجد حساب بهذا الرقم");
        if (toNumber.equals(accountNumber(s))) throw refuse("لا يمكنك التحويل من حسابك إلى نفس حسابك");
        double amount = positive(str(get(rec, "Amount")));
        Map<String, Object> cur = currency(str(get(rec, "CurrncyName", "CurrencyName")));
        long id = nextId("ties");
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("ID", id);
        t.put("Number", id);
        t.put("Amount", amount);
        t.put("Currency", str(cur.get("Name")));
        t.put("FromAccount", accountName(s));
        t.put("ToAccount", str(to.get("Name")));
        t.put("ToAccountNumber", toNumber);
        t.put("Notes", str(get(rec, "Notes")));
        t.put("TheDate", now());
        t.put("UserID", userId(s));
        records("ties").add(t);
        post(accountNumber(s), t.get("Currency"), 0, amount, "قيد بسيط", id, "تحويل إلى حساب " + t.get("ToAccount"));
        post(toNumber, t.get("Currency"), amount, 0, "قيد بسيط", id, "تحويل من حساب " + t.get("FromAccount"));
        return wrap(json(List.of(tieRow(t))));
    }

    private Map<String, Object> tieRow(Map<String, Object> t) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", lng(t.get("ID")));
        r.put("الرقم", lng(t.get("Number")));
        r.put("المبلغ", num(t.get("Amount")));
        r.put("العملة", str(t.get("Currency")));
        r.put("من حساب", str(t.get("FromAccount")));
        r.put("الى حساب", str(t.get("ToAccount")));
        r.put("ملاحظات", str(t.get("Notes")));
        r.put("التاريخ", str(t.get("TheDate")));
        return r;
    }

    // ------------------------------------------------------------------ top-up

    private String customerBalance(String phone, String service) {
        for (Map<String, Object> c : records("subscribers"))
            if (phone(phone).equals(phone(str(c.get("Phone")))) && (service.isBlank() || service.equals(str(c.get("Service")))))
                return "رصيد المشترك " + phone + " في " + c.get("Service") + " : " + fmt(num(c.get("Balance"))) + " ريال";
        throw refuse("لا يوجد مشترك بهذا الرقم في " + service);
    }

    private Map<String, Object> service(String name) {
        Map<String, Object> svc = find(records("services"), "Name", name);
        if (svc == null) throw refuse("نوع الخدمة غير معروف");
        return svc;
    }

    private long topupCommission(Map<String, Object> service, double amount) {
        return Math.round(amount * num(service.get("CommissionPercent")) / 100);
    }

    private String topup(Session s, Map<String, Object> rec) {
        Map<String, Object> svc = service(str(get(rec, "ServiceName")));
        String phone = str(get(rec, "SubscriberNumber")).trim(), className = str(get(rec, "ClassName"));
        if (phone.isEmpty()) throw refuse("الرجاء إدخال رقم الهاتف");
        double amount = num(get(rec, "Amount"));
        if (amount <= 0 && !className.isBlank()) { // a package: its price is the amount
            Map<String, Object> c = find(records("classes"), "Id", className);
            if (c == null) c = find(records("classes"), "Name", className);
            if (c != null) {
                amount = num(c.get("Price"));
                className = str(c.get("Name"));
            }
        }
        if (amount <= 0) throw refuse("المبلغ غير صحيح");
        long id = nextId("topups"), commission = topupCommission(svc, amount);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("ID", id);
        t.put("Number", id);
        t.put("Amount", amount);
        t.put("Commission", commission);
        t.put("Service", str(svc.get("Name")));
        t.put("SubscriberNumber", phone);
        t.put("ClassName", className);
        t.put("Notes", "");
        t.put("TheDate", now());
        t.put("UserID", userId(s));
        records("topups").add(t);
        Map<String, Object> subscriber = null;
        for (Map<String, Object> c : records("subscribers"))
            if (phone(phone).equals(phone(str(c.get("Phone")))) && str(svc.get("Name")).equals(str(c.get("Service")))) subscriber = c;
        if (subscriber == null) {
            subscriber = new LinkedHashMap<>(Map.of("Phone", phone, "Service", str(svc.get("Name")), "Balance", 0.0));
            records("subscribers").add(subscriber);
        }
        subscriber.put("Balance", num(subscriber.get("Balance")) + amount);
        post(accountNumber(s), baseCurrency(), 0, amount + commission, "شحن رصيد", id,
                "شحن " + svc.get("Name") + " للرقم " + phone);
        return wrap(json(List.of(topupRow(t))));
    }

    private Map<String, Object> topupRow(Map<String, Object> t) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", lng(t.get("ID")));
        r.put("الرقم", lng(t.get("Number")));
        r.put("المبلغ", num(t.get("Amount")));
        r.put("موبايل المشترك", str(t.get("SubscriberNumber")));
        r.put("نوع الخدمة", str(t.get("Service")));
        r.put("التاريخ", str(t.get("TheDate")));
        return r;
    }

    // ------------------------------------------------------------------ electricity and water bills

    private String billSearch(String kind, String number) {
        Map<String, Object> bill = find(records(kind + "Bills"), "BillNo", number);
        if (bill == null) bill = find(records(kind + "Bills"), "Contract_No", number);
        if (bill == null) throw refuse("لا توجد فاتورة بهذا الرقم");
        if (num(bill.get(owedKey(kind))) <= 0) throw refuse("لا توجد مديونية على هذه الفاتورة");
        Map<String, Object> row = new LinkedHashMap<>(bill);
        row.remove("BillNo");
        return wrap(json(List.of(row)));
    }

    private static String owedKey(String kind) {
        return kind.equals("electricity") ? "Total_Amd_Owed" : "Total_Amount";
    }

    private String payBill(Session s, String kind, Map<String, Object> rec) {
        boolean power = kind.equals("electricity");
        String idKey = power ? "ElectricityBillID" : "WaterBillID";
        Map<String, Object> bill = find(records(kind + "Bills"), idKey, str(get(rec, idKey)));
        if (bill == null) throw refuse("الفاتورة غير موجودة");
        double amount = positive(str(get(rec, "Amount"))), owed = num(bill.get(owedKey(kind)));
        if (amount > owed) throw refuse("مبلغ التسديد أكبر من المديونية (" + fmt(owed) + ")");
        bill.put(owedKey(kind), owed - amount);
        long id = nextId("billPayments");
        bill.put(power ? "ElectricityBillsPaymentID" : "WaterBillsPaymentID", id);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("ID", id);
        p.put("Kind", kind);
        p.put("BillID", lng(bill.get(idKey)));
        p.put("BillNo", str(bill.get("BillNo")));
        p.put("Name", str(bill.get("Name")));
        p.put("Amount", amount);
        p.put("Remaining", owed - amount);
        p.put("Notes", str(get(rec, "Notes")));
        p.put("TheDate", now());
        p.put("UserID", userId(s));
        records("billPayments").add(p);
        post(accountNumber(s), baseCurrency(), 0, amount, power ? "تسديد فاتورة كهرباء" : "تسديد فاتورة مياه", id,
                "فاتورة رقم " + p.get("BillNo") + " - " + p.get("Name"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", id);
        row.put("رقم الفاتورة", p.get("BillNo"));
        row.put("المبلغ", amount);
        row.put("المتبقي", owed - amount);
        row.put("التاريخ", p.get("TheDate"));
        return wrap(json(List.of(row)));
    }

    // ------------------------------------------------------------------ buying and selling currencies

    /**
     * Price of one unit of currency in exchangeCurrency from the rates in Yemeni rials: a buy order
     * (the customer buys) uses the currency's sell rate, a sell order its buy rate. 0 without a rate.
     */
    private double price(boolean buy, String currency, String exchangeCurrency) {
        String c = str(currency(currency).get("Name")), x = str(currency(exchangeCurrency).get("Name"));
        if (c.equals(x)) return 1;
        Map<String, Object> rc = find(records("rates"), "Currency", c), rx = find(records("rates"), "Currency", x);
        if (rc == null || rx == null) return 0;
        double p = num(rc.get(buy ? "Sell" : "Buy")) / num(rx.get(buy ? "Buy" : "Sell"));
        return Math.round(p * 10000) / 10000.0;
    }

    private String order(Session s, boolean buy, Map<String, Object> rec) {
        double amount = positive(str(get(rec, "Amount")));
        String c = str(currency(str(get(rec, "CurrencyName"))).get("Name"));
        String x = str(currency(str(get(rec, "ExchangeCurrencyName"))).get("Name"));
        double price = price(buy, c, x);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ID", nextId("orders"));
        o.put("Kind", buy ? "buy" : "sell");
        o.put("Amount", amount);
        o.put("Currency", c);
        o.put("ExchangeCurrency", x);
        o.put("Price", price);
        o.put("ExchangeAmount", Math.round(amount * price * 100) / 100.0);
        o.put("Notes", str(get(rec, "Notes")));
        o.put("TheDate", now());
        o.put("UserID", userId(s));
        o.put("State", "قيد التنفيذ");
        records("orders").add(o);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", o.get("ID"));
        row.put("المبلغ", amount);
        row.put("العملة", c);
        row.put("عملة المقابل", x);
        row.put("السعر", price);
        row.put("مبلغ المقابل", o.get("ExchangeAmount"));
        row.put("التاريخ", o.get("TheDate"));
        return wrap(json(List.of(row)));
    }

    // ------------------------------------------------------------------ sessions and agents

    private Session session(Map<String, Object> m) {
        Session s = sessions.get(str(m.get("SessionID")));
        if (s == null) throw new Reply(wrap("Invalid Session"));
        if (!Objects.equals(s.device, str(m.get("DeviceID")))) throw new Reply("PC Is Not Licenced");
        return s;
    }

    private static boolean encrypted(Session s) {
        return bool(s.user.get("IsVersionEncrypted"));
    }

    private static long userId(Session s) {
        return lng(s.user.get("UserID"));
    }

    private static String accountNumber(Session s) {
        return str(s.user.get("AccountNumber"));
    }

    private String accountName(Session s) {
        Map<String, Object> acc = find(records("accounts"), "Number", accountNumber(s));
        return acc == null ? "" : str(acc.get("Name"));
    }

    private Map<String, Object> currency(String nameOrId) {
        Map<String, Object> c = find(records("currencies"), "Name", nameOrId);
        if (c == null) c = find(records("currencies"), "Id", nameOrId);
        if (c == null) throw refuse("العملة غير معروفة");
        return c;
    }

    private String baseCurrency() {
        return str(byId("currencies", 1).get("Name"));
    }

    private Map<String, Object> byId(String list, Object id) {
        Map<String, Object> e = find(records(list), "Id", str(id));
        return e == null ? Collections.emptyMap() : e;
    }

    // ------------------------------------------------------------------ helpers

    private static Reply refuse(String message) {
        return new Reply(gson.toJson("Result: " + message), message);
    }

    /** The reply encoding of the real server: a JSON string literal holding the text. */
    private static String wrap(String text) {
        return gson.toJson(text);
    }

    private String json(Object o) {
        return gson.toJson(o);
    }

    private Map<String, Object> obj(String body) {
        try {
            Map<String, Object> m = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            return m == null ? new LinkedHashMap<>() : m;
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** The first entry whose key holds the value (numbers compared as text, e.g. 5.0 as "5"). */
    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> e : list)
            if (!value.isBlank() && str(e.get(key)).trim().equals(value.trim())) return e;
        return null;
    }

    /** A field of an entity sent by the app, whatever the case of its name. */
    private static Object get(Map<String, Object> m, String... keys) {
        for (String key : keys)
            for (Map.Entry<String, Object> e : m.entrySet())
                if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null) return e.getValue();
        return null;
    }

    private String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    private long nextId(String kind) {
        return nextNumber(kind, "ID");
    }

    private long nextNumber(String kind, String key) {
        long max = 0;
        for (Map<String, Object> e : records(kind)) max = Math.max(max, lng(e.get(key)));
        return max + 1;
    }

    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double) {
            double d = (Double) o;
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return o.toString();
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long lng(Object o) {
        return Math.round(num(o));
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(str(o));
    }

    private static double positive(String amount) {
        double v = num(amount);
        if (v <= 0) throw refuse("المبلغ غير صحيح");
        return v;
    }

    private static String or(String value, String fallback) {
        return value.isBlank() ? fallback : value;
    }

    /** A filter value, or null when the app sent it unset ("-"). */
    private static String given(Object o) {
        String s = str(o).trim();
        return s.isEmpty() || s.equals("-") || s.equals("null") ? null : s;
    }

    /** Amounts without a needless ".0" and without grouping, e.g. 1500 or 3.7736. */
    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Digits of a Yemeni phone number without the country prefix. */
    private static String phone(String p) {
        String d = p.replaceAll("[^0-9]", "");
        if (d.startsWith("00967")) d = d.substring(5);
        else if (d.startsWith("967") && d.length() > 9) d = d.substring(3);
        return d;
    }

    private static String now() {
        return LocalDateTime.now().format(ISO);
    }

    private static LocalDate date(Object o) {
        return parseDate(str(o));
    }

    /** yyyy-MM-dd, yyyy/MM/dd, dd-MM-yyyy or dd/MM/yyyy, with or without a time part; else null. */
    private static LocalDate parseDate(String s) {
        String d = s.trim().split("[T ]")[0];
        for (String pattern : DATE_PATTERNS) {
            try {
                return LocalDate.parse(d, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static LocalDate orToday(LocalDate d) {
        return d == null ? LocalDate.now() : d;
    }

    /** The period types of the list screens; an unset start or end date means today. */
    private static boolean inPeriod(LocalDate d, String period, String start, String end) {
        if (d == null) return true;
        LocalDate from = orToday(parseDate(start)), to = orToday(parseDate(end));
        switch (period.trim()) {
            case "حتى يوم":
                return !d.isAfter(from);
            case "خلال يوم":
                return d.equals(from);
            case "خلال شهر":
                return YearMonth.from(d).equals(YearMonth.from(from));
            case "خلال الفترة من":
                return !d.isBefore(from) && !d.isAfter(to);
            default:
                return true;
        }
    }

    /** First day of a period, before which entries make the opening balance; null for "حتى يوم". */
    private static LocalDate lowerBound(String period, LocalDate from) {
        switch (period.trim()) {
            case "خلال يوم":
            case "خلال الفترة من":
                return from;
            case "خلال شهر":
                return from.withDayOfMonth(1);
            default:
                return null;
        }
    }

    private static String encrypt(String text) {
        try {
            return Aes256.encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptOrNull(String text) {
        try {
            return Aes256.decrypt(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** An argument the app may have encrypted; sent as plain text when decryption fails. */
    private static String decrypt(String text) {
        String plain = decryptOrNull(text);
        return plain == null ? text : plain;
    }
}
