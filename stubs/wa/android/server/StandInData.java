package wa.android.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of the WA server stand-in's data file (stubs/wa-server-data.txt, whose header gives the
 * format): commodities and orders as objects, every other kind as its plain fields. Plain JDK only.
 */
final class StandInData {

	static final class Commodity {
		String id, code, name, category, unit, brand, productline, org, stocktype, stock, picture;
		double stdprice, taxrate;
		final Map<String, Double> prices = new HashMap<String, Double>();
	}

	static final class Order {
		String id, customer, orderno, date, status, address, settle, transport, remark, invoicehead, edate, org;
		final List<Line> lines = new ArrayList<Line>();
	}

	static final class Line {
		String commodity;
		double count, price, taxrate, sent, signed, returned;
	}

	final File dir;
	/** kind -> records of that kind, each without its kind field, in file order */
	private final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();
	final Map<String, Commodity> commodities = new LinkedHashMap<String, Commodity>();
	final List<Order> orders = new ArrayList<Order>();

	StandInData(File file) throws IOException {
		dir = file.getAbsoluteFile().getParentFile();
		Map<String, Order> byId = new HashMap<String, Order>();
		for (String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (text.trim().isEmpty() || text.startsWith("#")) {
				continue;
			}
			String[] all = text.split("\\|", -1);
			String[] f = new String[Math.max(all.length - 1, 16)];
			for (int i = 0; i < f.length; i++) {
				f[i] = i + 1 < all.length ? all[i + 1].trim() : "";
			}
			records.computeIfAbsent(all[0].trim(), k -> new ArrayList<String[]>()).add(f);
			if (all[0].equals("commodity")) {
				Commodity c = new Commodity();
				c.id = f[0]; c.code = f[1]; c.name = f[2]; c.category = f[3]; c.unit = f[4];
				c.brand = f[5]; c.productline = f[6]; c.org = f[7];
				c.stdprice = Double.parseDouble(f[8]);
				c.taxrate = Double.parseDouble(f[9]);
				c.stocktype = f[10]; c.stock = f[11]; c.picture = f[12];
				for (String price : f[13].split(";")) {
					if (price.contains("=")) {
						String[] kv = price.split("=");
						c.prices.put(kv[0].trim(), Double.valueOf(kv[1].trim()));
					}
				}
				commodities.put(c.id, c);
			} else if (all[0].equals("order")) {
				Order o = new Order();
				o.id = f[0]; o.customer = f[1]; o.orderno = f[2]; o.date = f[3]; o.status = f[4];
				o.address = f[5]; o.settle = f[6]; o.transport = f[7]; o.remark = f[8]; o.invoicehead = f[9];
				orders.add(o);
				byId.put(o.id, o);
			} else if (all[0].equals("line")) {
				Line l = new Line();
				l.commodity = f[1];
				l.count = Double.parseDouble(f[2]);
				l.price = Double.parseDouble(f[3]);
				l.sent = Double.parseDouble(f[4]);
				l.signed = Double.parseDouble(f[5]);
				l.returned = Double.parseDouble(f[6]);
				Commodity c = commodities.get(l.commodity);
				l.taxrate = c == null ? 0 : c.taxrate;
				Order o = byId.get(f[0]);
				o.lines.add(l);
				if (o.org == null && c != null) {
					o.org = c.org;
				}
			}
		}
	}

	/** All records of a kind. */
	List<String[]> all(String kind) {
		List<String[]> list = records.get(kind);
		return list == null ? new ArrayList<String[]>() : list;
	}

	/** The records of a kind whose first field (the customer id for per-customer kinds) is the given one. */
	List<String[]> of(String kind, String customer) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] f : all(kind)) {
			if (f[0].equals(customer)) {
				list.add(f);
			}
		}
		return list;
	}

	/** The first record of a kind whose field col equals value, or null. */
	String[] find(String kind, int col, String value) {
		for (String[] f : all(kind)) {
			if (f[col].equals(value)) {
				return f;
			}
		}
		return null;
	}
}
