/*
 * Each POST is read in handle, answered by the synchronized answer and written back serialized; a
 * request that fails to deserialize or cast gets a 400 reply. answer first takes the request's
 * first login whose usercode and password match, then routes each action through act to one
 * handler. Any runtime exception in a handler makes only that action's reply flag 1 with an empty
 * returnvalue. Saving needs a prior check: checkNewOrder binds a random service code to the
 * customer, and saveNewOrder accepts only that code for that customer, removing it once the orders
 * are saved.
 */
package wa.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import wa.android.server.StandInData.Commodity;
import wa.android.server.StandInData.Line;
import wa.android.server.StandInData.Order;

/**
 * Stand-in for the WA server, started on loopback by the tests and the start command. It answers
 * the login (component WALOGIN) and every action of the sales-order module (component WA00030),
 * each answer computed from its data file (stubs/wa-server-data.txt) and the request. Favourites,
 * saved orders and issued service codes are kept in memory while it runs. Plain JDK only.
 * <p>
 * Wire format: an HTTP POST whose body is a Java-serialized ArrayList of HashMaps, one per action
 * (componentid, actiontype, servicecode, params); the answer is an ArrayList of HashMaps in the same
 * order (actiontype, flag (Integer, 0 = success), desc, servicecode, returnvalue: a tree of HashMap,
 * ArrayList and String).
 */
public final class WAServerStandIn {

	private static final String STATUS_NEW = "待审核";

	/** A refusal: the action is answered with flag 1 and this desc. */
	private static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String desc) {
			super(desc);
		}
	}

	private final StandInData data;
	private final HttpServer http;
	private final ExecutorService executor;
	/** customer id -> favourite commodity ids, in the order added */
	private final Map<String, LinkedHashSet<String>> favourites = new HashMap<String, LinkedHashSet<String>>();
	/** service code issued by checkNewOrder -> customer id */
	private final Map<String, String> serviceCodes = new HashMap<String, String>();
	private int savedOrders;

	private WAServerStandIn(int port, File dataFile) throws IOException {
		data = new StandInData(dataFile);
		for (String[] f : data.all("favourite")) {
			favouritesOf(f[0]).add(f[1]);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "wa-server-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	public static WAServerStandIn start(int port, File dataFile) throws IOException {
		WAServerStandIn server = new WAServerStandIn(port, dataFile);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File file = new File(args.length > 1 ? args[1] : "stubs/wa-server-data.txt");
		System.out.println(start(port, file).getAddress());
	}

	// ---- transport ----

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange exchange) throws IOException {
		try {
			List<Map<String, Object>> actions;
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				actions = (List<Map<String, Object>>) in.readObject();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(answer(actions));
			}
			send(exchange, 200, bytes.toByteArray());
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			send(exchange, 400, ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers a request's actions in order; a login anywhere in it names the user for the others. */
	synchronized ArrayList<HashMap<String, Object>> answer(List<Map<String, Object>> actions) {
		String[] user = null;
		for (Map<String, Object> action : actions) {
			if ("login".equals(action.get("actiontype")) && user == null) {
				user = user(params(action));
			}
		}
		ArrayList<HashMap<String, Object>> replies = new ArrayList<HashMap<String, Object>>();
		for (Map<String, Object> action : actions) {
			String type = (String) action.get("actiontype");
			HashMap<String, Object> reply = new HashMap<String, Object>();
			reply.put("actiontype", type);
			reply.put("servicecode", action.get("servicecode"));
			try {
				reply.put("returnvalue", act((String) action.get("componentid"), type, action, user, reply));
				reply.put("flag", 0);
				reply.put("desc", null);
			} catch (RuntimeException e) {
				reply.put("returnvalue", new HashMap<String, Object>());
				reply.put("flag", 1);
				reply.put("desc", e instanceof Refused ? e.getMessage() : "服务器处理" + type + "出错: " + e);
			}
			replies.add(reply);
		}
		return replies;
	}

	private HashMap<String, Object> act(String component, String type, Map<String, Object> action, String[] user,
			HashMap<String, Object> reply) {
		Map<String, Object> p = params(action);
		if ("WALOGIN".equals(component) && "login".equals(type)) {
			return login(p);
		}
		if (!"WA00030".equals(component)) {
			throw new Refused("未知的组件: " + component);
		}
		switch (type == null ? "" : type) {
		case "getCustomerInfo": return customerInfo(user);
		case "getAdditionButtons": return additionButtons(user);
		case "getOrderList": return orderList(p);
		case "getOrderDetail": return orderDetail(p);
		case "getOrderLineDetail": return orderLineDetail(p);
		case "getCommodityContents": return commodityContents(p);
		case "queryCommoditylist": return commodityList(p);
		case "searchCommodity": return searchCommodity(p);
		case "queryCommoditydetail": return commodityDetail(p);
		case "getCommodityIcon": return commodityIcon(p);
		case "getFavourite": return favourite(p);
		case "addCommodityToFavourite": return changeFavourite(p, true);
		case "delCommodityFromFavourite": return changeFavourite(p, false);
		case "getOrderDefault": return orderDefault(p);
		case "queryCommodityPrice": return commodityPrice(p);
		case "getShippingAddress": return customerList(p, "address", "addresslist", "address", "addressid", "addressname");
		case "getSettleMode": return customerList(p, "settle", "settlemodelist", "settlemode", "sid", "sname");
		case "getTransportMode": return customerList(p, "transport", "transportmodelist", "transportmode", "tid", "tname");
		case "getInvoice": return customerList(p, "invoice", "invoicelist", "invoice", "invoiceid", "invoicehead");
		case "getCreditSum": return creditSum(p);
		case "checkNewOrder": return checkNewOrder(p, reply);
		case "saveNewOrder": return saveNewOrder(p, (String) action.get("servicecode"));
		default: throw new Refused("未知的操作: " + type);
		}
	}

	// ---- login and the user's customer ----

	private String[] user(Map<String, Object> p) {
		String[] user = data.find("user", 0, String.valueOf(str(p, "usercode")));
		return user != null && user[1].equals(str(p, "password")) ? user : null;
	}

	private HashMap<String, Object> login(Map<String, Object> p) {
		String[] user = user(p);
		if (user == null) {
			throw new Refused("用户名或密码错误");
		}
		return map("user", map("usercode", user[0], "name", user[2]));
	}

	private String[] loggedInCustomer(String[] user) {
		if (user == null) {
			throw new Refused("请先登录: 同一请求中没有成功的登录");
		}
		return customer(user[3]);
	}

	private HashMap<String, Object> customerInfo(String[] user) {
		String[] customer = loggedInCustomer(user);
		return map("customer", map("id", customer[0], "name", customer[1]));
	}

	private HashMap<String, Object> additionButtons(String[] user) {
		ArrayList<Object> buttons = new ArrayList<Object>();
		for (String[] f : data.of("button", loggedInCustomer(user)[0])) {
			buttons.add(map("btnname", f[1], "btnposition", f[2], "btnurl", f[3], "btnurltoken", f[4]));
		}
		return nest("buttonlist", "button", buttons);
	}

	// ---- orders ----

	private HashMap<String, Object> orderList(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		String condition = str(p, "condition") == null ? "" : str(p, "condition").trim().toLowerCase();
		List<Order> orders = new ArrayList<Order>();
		for (Order o : data.orders) {
			if (o.customer.equals(customer) && o.orderno.toLowerCase().contains(condition)) {
				orders.add(o);
			}
		}
		orders.sort(Comparator.comparing((Order o) -> o.date).thenComparing(o -> o.orderno).reversed());
		ArrayList<Object> groups = new ArrayList<Object>();
		ArrayList<Object> group = null;
		String date = null;
		for (Order o : page(orders, p)) {
			if (!o.date.equals(date)) {
				date = o.date;
				group = new ArrayList<Object>();
				groups.add(map("date", date, "order", group));
			}
			String[] org = org(o.org);
			String total = money(total(o), org);
			group.add(map("id", o.id, "orderno", o.orderno, "date", o.date, "status", o.status, "total", total,
					"totalshow", total, "listtotal", "共" + o.lines.size() + "种商品", "currency", org[3],
					"accuracy", org[4]));
		}
		return nest("ordlist", "orderlistgroup", groups);
	}

	private HashMap<String, Object> orderDetail(Map<String, Object> p) {
		Order o = order(str(p, "orderid"));
		String[] org = org(o.org);
		ArrayList<Object> lines = new ArrayList<Object>();
		for (Line l : o.lines) {
			Commodity c = commodity(l.commodity);
			String[] unit = unit(c.unit);
			lines.add(map("id", c.id, "name", c.name, "code", c.code, "unit", unit[1], "price", money(l.price, org),
					"priceshow", money(l.price, org), "priceacc", org[4], "accuracy", org[4], "currency", org[3],
					"count", amount(l.count, unit[2]), "countshow", amount(l.count, unit[2]), "countacc", unit[2],
					"stock", c.stock, "stockacc", unit[2]));
		}
		return nest("orderdel", "ordercommodity", lines);
	}

	private HashMap<String, Object> orderLineDetail(Map<String, Object> p) {
		Order o = order(str(p, "orderid"));
		String customer = str(p, "customerid");
		if (customer != null && !customer.equals(o.customer)) {
			throw new Refused("订单" + o.orderno + "不属于该客户");
		}
		for (Line l : o.lines) {
			if (l.commodity.equals(str(p, "commodityid"))) {
				Commodity c = commodity(l.commodity);
				String[] org = org(o.org);
				String[] unit = unit(c.unit);
				String noTax = money(l.price / (1 + l.taxrate / 100), org);
				String sum = money(l.price * l.count, org);
				String status = l.returned > 0 ? "部分退货" : l.signed >= l.count ? "已签收"
						: l.sent >= l.count ? "已发货" : l.sent > 0 ? "部分发货" : "未发货";
				return map("orderline", map("code", c.code, "name", c.name, "unit", unit[1], "status", status,
						"currency", org[3], "accuracy", org[4], "taxprice", money(l.price, org),
						"tshow", money(l.price, org), "price", noTax, "priceshow", noTax, "taxrate", rate(l.taxrate) + "%",
						"sum", sum, "sumshow", sum, "sumacc", org[4], "countacc", unit[2],
						"countshow", amount(l.count, unit[2]), "sendcount", amount(l.sent, unit[2]),
						"sendshow", amount(l.sent, unit[2]), "signcount", amount(l.signed, unit[2]),
						"signshow", amount(l.signed, unit[2]), "backcount", amount(l.returned, unit[2]),
						"backshow", amount(l.returned, unit[2])));
			}
		}
		throw new Refused("订单" + o.orderno + "没有该商品的订单行");
	}

	// ---- catalogue ----

	private HashMap<String, Object> commodityContents(Map<String, Object> p) {
		customer(str(p, "customerid"));
		String superid = str(p, "superid") == null ? "" : str(p, "superid");
		int count = (int) number(str(p, "count"), 3);
		ArrayList<Object> classes = new ArrayList<Object>();
		for (String[] f : data.all("category")) {
			if (f[1].equals(superid)) {
				List<String> children = new ArrayList<String>();
				for (String[] child : data.all("category")) {
					if (child[1].equals(f[0])) {
						children.add(child[2]);
					}
				}
				boolean leaf = children.isEmpty();
				if (leaf) {
					// a final category's hint names its commodities
					for (Commodity c : data.commodities.values()) {
						if (c.category.equals(f[0])) {
							children.add(c.name);
						}
					}
				}
				String hint = String.join("、", children.subList(0, Math.max(0, Math.min(count, children.size()))));
				classes.add(map("id", f[0], "name", f[2], "isfinal", leaf ? "Y" : "N", "childlist", hint));
			}
		}
		return nest("contents", "contentclass", classes);
	}

	private HashMap<String, Object> commodityList(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		List<Commodity> found = new ArrayList<Commodity>();
		String id = str(p, "id");
		for (Commodity c : data.commodities.values()) {
			if (id != null && inCategory(c.category, id)) {
				found.add(c);
			}
		}
		return commodityRows(page(found, p), customer);
	}

	private boolean inCategory(String category, String id) {
		for (String[] f = data.find("category", 0, category); f != null; f = data.find("category", 0, f[1])) {
			if (f[0].equals(id)) {
				return true;
			}
		}
		return false;
	}

	private HashMap<String, Object> searchCommodity(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		String condition = str(p, "condition") == null ? "" : str(p, "condition").trim().toLowerCase();
		List<Commodity> found = new ArrayList<Commodity>();
		for (Commodity c : data.commodities.values()) {
			if (c.name.toLowerCase().contains(condition) || c.code.toLowerCase().contains(condition)) {
				found.add(c);
			}
		}
		return commodityRows(page(found, p), customer);
	}

	private HashMap<String, Object> commodityRows(List<Commodity> commodities, String customer) {
		ArrayList<Object> rows = new ArrayList<Object>();
		for (Commodity c : commodities) {
			rows.add(commodityRow(c, customer));
		}
		return nest("commoditylist", "commodity", rows);
	}

	/** A commodity as the lists show it: the customer's price ("" without one), stock and stock type. */
	private HashMap<String, Object> commodityRow(Commodity c, String customer) {
		String[] org = org(c.org);
		String[] unit = unit(c.unit);
		Double price = c.prices.get(customer);
		String shown = price == null ? "" : money(price, org);
		return map("id", c.id, "iconid", c.id, "code", c.code, "name", c.name, "currency", org[3], "price", shown,
				"priceshow", shown, "priceacc", org[4], "stock", c.stock, "stockacc", unit[2], "unit", unit[1],
				"stocktype", c.stocktype);
	}

	private HashMap<String, Object> commodityDetail(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		Commodity c = commodity(str(p, "id"));
		HashMap<String, Object> detail = commodityRow(c, customer);
		detail.put("brand", c.brand);
		detail.put("productline", c.productline);
		detail.put("org", org(c.org)[1]);
		detail.put("stdprice", money(c.stdprice, org(c.org)));
		detail.put("iscollected", favouritesOf(customer).contains(c.id) ? "Y" : "N");
		return map("commodity", detail);
	}

	private HashMap<String, Object> commodityIcon(Map<String, Object> p) {
		Commodity c = data.commodities.get(str(p, "id"));
		if (c == null || c.picture.isEmpty()) {
			return new HashMap<String, Object>(); // no picture: flag 0 without attachmentdetail
		}
		byte[] bytes;
		try {
			bytes = picture(Files.readAllBytes(new File(data.dir, c.picture).toPath()), str(p, "size"));
		} catch (IOException e) {
			throw new Refused("图片读取失败: " + c.picture);
		}
		return map("attachmentdetail", map("id", c.id, "content", Base64.getEncoder().encodeToString(bytes)));
	}

	/** The picture scaled to the requested "W*H" as PNG; the file's own bytes when that is not possible. */
	private static byte[] picture(byte[] bytes, String size) {
		try {
			String[] wh = size.split("\\*");
			int w = Integer.parseInt(wh[0].trim());
			int h = Integer.parseInt(wh[1].trim());
			BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(source, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(scaled, "png", out);
			return out.toByteArray();
		} catch (Exception | LinkageError e) {
			return bytes;
		}
	}

	// ---- favourites ----

	private LinkedHashSet<String> favouritesOf(String customer) {
		return favourites.computeIfAbsent(customer, k -> new LinkedHashSet<String>());
	}

	private HashMap<String, Object> favourite(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		List<Commodity> found = new ArrayList<Commodity>();
		for (String id : favouritesOf(customer)) {
			found.add(commodity(id));
		}
		return commodityRows(page(found, p), customer);
	}

	private HashMap<String, Object> changeFavourite(Map<String, Object> p, boolean add) {
		String customer = customer(str(p, "customerid"))[0];
		List<String> ids = strings(p, "commodids");
		if (ids.isEmpty()) {
			throw new Refused("没有选择商品");
		}
		for (String id : ids) {
			if (add) {
				commodity(id);
			}
		}
		if (add) {
			favouritesOf(customer).addAll(ids);
		} else {
			favouritesOf(customer).removeAll(ids);
		}
		return map("commodids", new ArrayList<String>(ids));
	}

	// ---- order header choices, prices and credit ----

	private HashMap<String, Object> orderDefault(Map<String, Object> p) {
		String[] cu = customer(str(p, "customerid"));
		String[] address = choice("address", cu[0], cu[2]);
		String[] invoice = choice("invoice", cu[0], cu[3]);
		String[] settle = choice("settle", cu[0], cu[4]);
		String[] transport = choice("transport", cu[0], cu[5]);
		return map("orderdefault", map("addressid", field(address, 1), "addressname", field(address, 2),
				"invoiceid", field(invoice, 1), "invoicehead", field(invoice, 2), "sid", field(settle, 1),
				"sname", field(settle, 2), "tid", field(transport, 1), "tname", field(transport, 2)));
	}

	private HashMap<String, Object> commodityPrice(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		ArrayList<Object> prices = new ArrayList<Object>();
		for (String id : strings(p, "commoditys")) {
			Commodity c = data.commodities.get(id);
			if (c != null) {
				String[] org = org(c.org);
				Double price = c.prices.get(customer);
				String shown = price == null ? "" : money(price, org);
				prices.add(map("id", c.id, "price", shown, "priceshow", shown, "accuracy", org[4], "currency", org[3]));
			}
		}
		return nest("commodityprice", "ordercommodity", prices);
	}

	private HashMap<String, Object> customerList(Map<String, Object> p, String kind, String root, String node,
			String idKey, String nameKey) {
		ArrayList<Object> rows = new ArrayList<Object>();
		for (String[] f : data.of(kind, customer(str(p, "customerid"))[0])) {
			rows.add(map(idKey, f[1], nameKey, f[2]));
		}
		return nest(root, node, rows);
	}

	private HashMap<String, Object> creditSum(Map<String, Object> p) {
		String customer = customer(str(p, "customerid"))[0];
		LinkedHashMap<String, HashMap<String, Object>> regions = new LinkedHashMap<String, HashMap<String, Object>>();
		for (String[] f : data.of("credit", customer)) {
			// f: customer, region, ss name, product line, control mode, limit, currency
			HashMap<String, Object> region = regions.computeIfAbsent(f[1],
					k -> map("crgname", f[1], "ssname", f[2], "plinegroup", new ArrayList<Object>()));
			List<Object> plines = list(region.get("plinegroup"));
			HashMap<String, Object> pline = null;
			for (Object o : plines) {
				if (f[3].equals(((Map<?, ?>) o).get("pline"))) {
					pline = cast(o);
				}
			}
			if (pline == null) {
				pline = map("pline", f[3], "cmodegroup", new ArrayList<Object>());
				plines.add(pline);
			}
			double used = 0;
			for (Order o : data.orders) {
				for (Line l : o.lines) {
					if (o.customer.equals(customer) && commodity(l.commodity).productline.equals(f[3])) {
						used += round(l.count * l.price, 2);
					}
				}
			}
			double limit = number(f[5], 0);
			HashMap<String, Object> credit = map("creditsum", money(limit, 2), "sumshow", money(limit, 2),
					"creditused", money(used, 2), "usedshow", money(used, 2), "creditlast", money(limit - used, 2),
					"lastshow", money(limit - used, 2), "currency", f[6], "accurancy", "2");
			ArrayList<Object> credits = new ArrayList<Object>();
			credits.add(credit);
			list(pline.get("cmodegroup")).add(map("cmode", f[4], "credit", credits));
		}
		return map("creditsum", map("creditregion", new ArrayList<Object>(regions.values())));
	}

	// ---- checking and saving an order ----

	private HashMap<String, Object> checkNewOrder(Map<String, Object> p, HashMap<String, Object> reply) {
		List<Map<String, Object>> heads = records(p.get("neworderlist"));
		if (heads.isEmpty()) {
			throw new Refused("缺少订单信息(neworderlist)");
		}
		Map<String, Object> head = heads.get(0);
		String[] cu = customer(str(head, "customerid"));
		String[] address = choice("address", cu[0], or(str(head, "addressid"), cu[2]));
		String[] settle = choice("settle", cu[0], or(str(head, "sid"), cu[4]));
		String[] transport = choice("transport", cu[0], or(str(head, "tid"), cu[5]));
		if (address == null || settle == null || transport == null) {
			throw new Refused(address == null ? "收货地址不存在" : settle == null ? "结算方式不存在" : "运输方式不存在");
		}
		String invoiceHead = or(str(head, "invoicename"), field(choice("invoice", cu[0], cu[3]), 2));
		String[] invoice = null;
		for (String[] f : data.of("invoice", cu[0])) {
			invoice = invoice == null && f[2].equals(invoiceHead) ? f : invoice;
		}
		List<Map<String, Object>> items = records(head.get("list"));
		if (items.isEmpty()) {
			throw new Refused("订单没有商品");
		}
		LinkedHashMap<String, HashMap<String, Object>> groups = new LinkedHashMap<String, HashMap<String, Object>>();
		Map<String, Double> totals = new HashMap<String, Double>();
		for (Map<String, Object> item : items) {
			Commodity c = commodity(str(item, "id"));
			String[] org = org(c.org);
			String[] unit = unit(c.unit);
			double count = round(number(str(item, "count"), 0), (int) number(unit[2], 0));
			Double price = c.prices.get(cu[0]);
			if (count <= 0 || price == null) {
				throw new Refused("商品" + c.name + (price == null ? "没有价格" : "的数量必须大于0"));
			}
			String key = org[0] + "/" + org[2];
			HashMap<String, Object> group = groups.computeIfAbsent(key, k -> map("orgid", org[0], "groupname", org[1],
					"currencyid", org[2], "currency", org[3], "accuracy", org[4], "ordercommodity", new ArrayList<Object>()));
			double sum = round(price * count, accuracy(org));
			totals.merge(key, sum, Double::sum);
			list(group.get("ordercommodity")).add(map("id", c.id, "code", c.code, "name", c.name,
					"unit", c.unit, "unitname", unit[1], "count", amount(count, unit[2]), "countacc", unit[2],
					"price", money(price, org), "priceshow", money(price, org), "priceacc", org[4],
					"pricenotax", money(price / (1 + c.taxrate / 100), org), "stdprice", money(c.stdprice, org),
					"stdshow", money(c.stdprice, org), "stdpricenotax", money(c.stdprice / (1 + c.taxrate / 100), org),
					"taxrat", rate(c.taxrate), "sum", money(sum, org), "sumshow", money(sum, org), "sumacc", org[4],
					"currency", org[3], "accuracy", org[4]));
		}
		double total = 0;
		for (Map.Entry<String, HashMap<String, Object>> e : groups.entrySet()) {
			String[] org = org((String) e.getValue().get("orgid"));
			e.getValue().put("totalprice", money(totals.get(e.getKey()), org));
			e.getValue().put("tpshow", money(totals.get(e.getKey()), org));
			total += totals.get(e.getKey());
		}
		String code = UUID.randomUUID().toString();
		serviceCodes.put(code, cu[0]);
		reply.put("servicecode", code);
		return map("checkneworder", map("customername", cu[1], "edate", str(head, "edate"),
				"remark", str(head, "remark"), "aid", address[1], "aname", address[2], "aareaid", address[3],
				"sid", settle[1], "sname", settle[2], "tid", transport[1], "tname", transport[2],
				"iid", field(invoice, 1), "ihead", invoiceHead, "orderlisttotal", money(total, 2),
				"orderdetailgroup", new ArrayList<Object>(groups.values())));
	}

	private HashMap<String, Object> saveNewOrder(Map<String, Object> p, String serviceCode) {
		String customer = customer(str(p, "customerid"))[0];
		if (serviceCode == null || !customer.equals(serviceCodes.get(serviceCode))) {
			throw new Refused("订单未经检查或已经提交(服务码无效)，请重新确认订单");
		}
		List<Map<String, Object>> groups = records(p.get("orderlist"));
		if (groups.isEmpty()) {
			throw new Refused("订单没有商品");
		}
		String today = LocalDate.now().toString();
		List<Order> orders = new ArrayList<Order>();
		for (Map<String, Object> group : groups) {
			Order o = new Order();
			o.customer = customer;
			o.date = today;
			o.status = STATUS_NEW;
			o.address = str(p, "aid");
			o.settle = str(p, "sid");
			o.transport = str(p, "tid");
			o.edate = str(p, "edate");
			o.remark = str(p, "remark");
			o.invoicehead = str(p, "invoicename");
			for (Map<String, Object> item : records(group.get("list"))) {
				Commodity c = commodity(str(item, "id"));
				Line l = new Line();
				l.commodity = c.id;
				l.count = number(str(item, "count"), 0);
				Double price = c.prices.get(customer);
				l.price = number(str(item, "price"), price == null ? -1 : price);
				l.taxrate = number(str(item, "taxrat"), c.taxrate);
				if (l.count <= 0 || l.price < 0) {
					throw new Refused("商品" + c.name + (l.price < 0 ? "没有价格" : "的数量必须大于0"));
				}
				o.lines.add(l);
			}
			if (o.lines.isEmpty()) {
				throw new Refused("订单没有商品");
			}
			String orgid = str(group, "orgid");
			o.org = data.find("org", 0, String.valueOf(orgid)) != null ? orgid : commodity(o.lines.get(0).commodity).org;
			orders.add(o);
		}
		ArrayList<Object> saved = new ArrayList<Object>();
		for (Order o : orders) {
			savedOrders++;
			o.id = "N" + String.format("%03d", savedOrders);
			o.orderno = "SO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", 900 + savedOrders);
			data.orders.add(o);
			saved.add(map("id", o.id, "orderno", o.orderno, "total", money(total(o), org(o.org))));
		}
		serviceCodes.remove(serviceCode);
		return map("neworder", saved);
	}

	// ---- lookups ----

	private String[] customer(String id) {
		String[] customer = data.find("customer", 0, String.valueOf(id));
		if (customer == null) {
			throw new Refused("客户不存在: " + id);
		}
		return customer;
	}

	private Commodity commodity(String id) {
		Commodity c = data.commodities.get(id);
		if (c == null) {
			throw new Refused("商品不存在: " + id);
		}
		return c;
	}

	private Order order(String id) {
		for (Order o : data.orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		throw new Refused("订单不存在: " + id);
	}

	/** org|id|name|currency id|currency symbol|accuracy (without its kind); the first one if unknown */
	private String[] org(String id) {
		String[] org = data.find("org", 0, String.valueOf(id));
		return org != null ? org : data.all("org").get(0);
	}

	/** unit|id|name|accuracy (without its kind) */
	private String[] unit(String id) {
		String[] unit = data.find("unit", 0, String.valueOf(id));
		return unit != null ? unit : new String[] {id, id, "0"};
	}

	/** One of the customer's records of a kind (customer, id, name, ...) by id, or null. */
	private String[] choice(String kind, String customer, String id) {
		for (String[] f : data.of(kind, customer)) {
			if (f[1].equals(id)) {
				return f;
			}
		}
		return null;
	}

	private double total(Order o) {
		double total = 0;
		for (Line l : o.lines) {
			total += round(l.count * l.price, accuracy(org(o.org)));
		}
		return total;
	}

	// ---- small helpers ----

	private static Map<String, Object> params(Map<String, Object> action) {
		Object params = action.get("params");
		return params instanceof Map ? cast(params) : new HashMap<String, Object>();
	}

	private static String str(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof String ? (String) value : null;
	}

	private static List<String> strings(Map<String, Object> map, String key) {
		List<String> strings = new ArrayList<String>();
		if (map.get(key) instanceof List) {
			for (Object o : (List<?>) map.get(key)) {
				if (o != null) {
					strings.add(o.toString());
				}
			}
		}
		return strings;
	}

	/** The records of a parameter group (a list of maps). */
	private static List<Map<String, Object>> records(Object group) {
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		if (group instanceof List) {
			for (Object o : (List<?>) group) {
				if (o instanceof Map) {
					records.add(cast(o));
				}
			}
		}
		return records;
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o) {
		return (T) o;
	}

	private static List<Object> list(Object o) {
		return cast(o);
	}

	private static String or(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}

	private static String field(String[] record, int i) {
		return record == null ? "" : record[i];
	}

	private static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Rows startline (1-based) .. startline + count - 1; past the end an empty page. */
	private static <T> List<T> page(List<T> all, Map<String, Object> p) {
		int start = (int) Math.max(1, number(str(p, "startline"), 1));
		int count = (int) Math.max(0, number(str(p, "count"), 25));
		int from = Math.min(all.size(), start - 1);
		return new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), (long) from + count)));
	}

	private static int accuracy(String[] org) {
		return (int) number(org[4], 2);
	}

	private static double round(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	private static String money(double value, String[] org) {
		return money(value, accuracy(org));
	}

	private static String money(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	private static String amount(double value, String accuracy) {
		return money(value, (int) number(accuracy, 0));
	}

	private static String rate(double rate) {
		return BigDecimal.valueOf(rate).stripTrailingZeros().toPlainString();
	}

	/** A HashMap of key, value pairs; a null value becomes "" (leaves are never null). */
	private static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return map;
	}

	/** {outer: {inner: rows}} */
	private static HashMap<String, Object> nest(String outer, String inner, ArrayList<Object> rows) {
		return map(outer, map(inner, rows));
	}
}
