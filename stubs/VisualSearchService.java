/*
 * Stand-in for the visual-search web service, which can't be had here. It answers the SOAP
 * methods RaltaRo calls from the small catalogue beside it (visualsearch-data.txt), serves each
 * product's image and the companion app's APK, all on 127.0.0.1 port 80; stubs/hosts maps the
 * service's host names there.
 *
 * Run: java stubs/VisualSearchService.java [catalogue file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VisualSearchService {
	static final String NAMESPACE = "http://www.visualsearch.example/cellphoneservicev2/";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String IMAGE_URL = "http://img.visualsearch.example/images/";
	static final String WEB_URL = "http://shop.visualsearch.example/item/";
	// the app's placeholder credentials, which its hash codes are signed with
	static final String PASSWORD = "YOUR_PASSWORD";
	static final String SECRET_CODE = "YOUR_SECRET_CODE";
	static final int RESULT_OK = 0, RESULT_BAD_HASH = 2, RESULT_BAD_PHOTO = 4, RESULT_NO_IMAGE = 5;

	record Category(int id, int parent, int menuFlag, String name) {}

	record Product(String productID, int type, int rgb, String price, String srcName, String brand, String title) {
		String imageID() {
			return "img" + productID;
		}
	}

	static final List<Category> categories = new ArrayList<>();
	static final List<Product> products = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		load(Path.of(args.length > 0 ? args[0] : "stubs/visualsearch-data.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", VisualSearchService::handle);
		server.start();
		System.out.println("stand-in visual-search service on 127.0.0.1:80");
	}

	static void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(" ", 7);
			if (f[0].equals("category")) {
				int id = Integer.parseInt(f[1]), parent = Integer.parseInt(f[2]);
				categories.add(new Category(id, parent, Integer.parseInt(f[3]), f[4]));
				if (categories.stream().anyMatch(c -> c.id() == parent && c.parent() == 0)) {
					// a second level: its third level starts with 全部
					categories.add(new Category(id * 100, id, 1, "全部"));
				}
			} else if (f[0].equals("product")) {
				products.add(new Product(Integer.toString(1001 + products.size()), Integer.parseInt(f[1]),
						Integer.parseInt(f[2], 16), f[3], f[4], f[5], f[6]));
			}
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.endsWith(".asmx")) {
				soap(exchange);
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				String imageID = path.substring(8, path.length() - 4);
				Product product = products.stream().filter(p -> p.imageID().equals(imageID)).findFirst().orElse(null);
				if (product == null) {
					send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
					return;
				}
				BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 160; y++) {
					for (int x = 0; x < 160; x++) {
						image.setRGB(x, y, product.rgb());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				// not image/png: the desktop JVM that hosts the app would turn URL.getContent() into an
				// ImageProducer for image types, where Android gives the stream the app reads
				send(exchange, 200, "application/octet-stream", png.toByteArray());
			} else if (exchange.getRequestURI().toString().endsWith("/d/MobileDressBooks.apk")) {
				// The body is 600 KiB of repeating filler bytes, not a ZIP archive, so it cannot
				// be unpacked or installed, unlike a real Android package file, which is always a
				// ZIP archive.
				byte[] apk = new byte[600 * 1024];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) (i * 31);
				}
				send(exchange, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void soap(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
				.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		Element call = firstElement(body);
		String method = call.getLocalName();
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		if (!action.equals(NAMESPACE + method) || !NAMESPACE.equals(call.getNamespaceURI())) {
			send(exchange, 500, "text/plain", ("unknown SOAPAction " + action).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> in = new HashMap<>();
		for (Element e = firstElement(call); e != null; e = nextElement(e)) {
			in.put(e.getLocalName(), e.getTextContent());
		}
		StringBuilder out = new StringBuilder();
		int result = switch (method) {
			case "AppGetAppParams" -> appParams(in, out);
			case "AppGetCategoryListsEx" -> categoryLists(in, out);
			case "AppCellPhoneVisualSearch" -> visualSearch(in, out);
			case "AppCellPhoneFindSimilar" -> findSimilar(in, out);
			default -> -1;
		};
		if (result < 0) {
			send(exchange, 500, "text/plain", ("unknown method " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + result + "</" + method + "Result>"
				+ "<OutArrayData>" + (result == RESULT_OK ? out : "") + "</OutArrayData></" + method + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	/** The request's InHashCode must be the MD5, in upper-case hex, of these fields and the secret. */
	static boolean signed(Map<String, String> in, String secret, String... fields) throws Exception {
		StringBuilder source = new StringBuilder();
		for (String field : fields) {
			source.append(in.getOrDefault(field, ""));
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(source.append(secret).toString().getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().withUpperCase().formatHex(md5).equals(in.get("InHashCode"));
	}

	static int appParams(Map<String, String> in, StringBuilder out) throws Exception {
		if (!signed(in, PASSWORD, "InAppID", "InMarketID", "InVersion", "InTimeStamp")) {
			return RESULT_BAD_HASH;
		}
		String[][] params = {{"VERSION", "1.0"}, {"FILEURL", "http://downloads.example/d/RaltaRo.apk"},
				{"VERSIONSTATUS", "1"}, {"visualsearch_count", "30"}, {"findsimilar_count", "12"},
				{"price_dispaly", "1"}, {"ad_display", "0"}};
		for (String[] p : params) {
			out.append("<AppParam><name>").append(p[0]).append("</name><value>").append(escape(p[1])).append("</value></AppParam>");
		}
		return RESULT_OK;
	}

	static int categoryLists(Map<String, String> in, StringBuilder out) throws Exception {
		if (!signed(in, PASSWORD, "InCategoryNo", "InSubCategoryNo", "InTimeStamp")) {
			return RESULT_BAD_HASH;
		}
		appendCategories(out, 0, 1);
		return RESULT_OK;
	}

	/**
	 * Levels 1 and 2 carry their children in arraySubItems; level 3 is the product type. 全部 counts
	 * all of its sub-category.
	 */
	static void appendCategories(StringBuilder out, int parent, int level) {
		for (Category c : categories) {
			if (c.parent() != parent) {
				continue;
			}
			out.append("<ClientCategory><name>").append(escape(c.name())).append("</name><id>").append(c.id())
					.append("</id><recordCount>").append(productsUnder(c.id() == c.parent() * 100 ? c.parent() : c.id()).size()).append("</recordCount><menuFlag>")
					.append(c.menuFlag()).append("</menuFlag>");
			if (level < 3) {
				out.append("<arraySubItems>");
				appendCategories(out, c.id(), level + 1);
				out.append("</arraySubItems>");
			}
			out.append("</ClientCategory>");
		}
	}

	/** The products of that category and of all below it. */
	static List<Product> productsUnder(int category) {
		return products.stream().filter(p -> p.type() == category || isUnder(p.type(), category)).toList();
	}

	static boolean isUnder(int id, int ancestor) {
		for (Category c : categories) {
			if (c.id() == id) {
				return c.parent() == ancestor || (c.parent() != 0 && isUnder(c.parent(), ancestor));
			}
		}
		return false;
	}

	/** The products of that type; where the type has none (such as 全部), those of the sub-category. */
	static List<Product> candidates(int productType, int subCategory) {
		List<Product> ofType = products.stream().filter(p -> p.type() == productType).toList();
		return !ofType.isEmpty() ? ofType : products.stream().filter(p -> isUnder(p.type(), subCategory)).toList();
	}

	static int visualSearch(Map<String, String> in, StringBuilder out) throws Exception {
		if (!signed(in, SECRET_CODE, "InTopNum", "InSrcType", "InSimilarType", "InDeviceID", "InDeviceType",
				"InSubCategoryNo", "InProductTypeNo", "InPointsArray", "InUserID", "InTimeStamp")) {
			return RESULT_BAD_HASH;
		}
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(in.getOrDefault("InArrayImageData", ""))));
		if (photo == null) {
			return RESULT_BAD_PHOTO;
		}
		long r = 0, g = 0, b = 0;
		for (int y = 0; y < photo.getHeight(); y++) {
			for (int x = 0; x < photo.getWidth(); x++) {
				int rgb = photo.getRGB(x, y);
				r += (rgb >> 16) & 0xff;
				g += (rgb >> 8) & 0xff;
				b += rgb & 0xff;
			}
		}
		long pixels = (long) photo.getWidth() * photo.getHeight();
		int mean = (int) (r / pixels) << 16 | (int) (g / pixels) << 8 | (int) (b / pixels);
		appendNearest(out, candidates(Integer.parseInt(in.get("InProductTypeNo")), Integer.parseInt(in.get("InSubCategoryNo"))),
				mean, null, Integer.parseInt(in.get("InTopNum")));
		return RESULT_OK;
	}

	static int findSimilar(Map<String, String> in, StringBuilder out) throws Exception {
		if (!signed(in, SECRET_CODE, "InTopNum", "InSrcType", "InSimilarType", "InDeviceID", "InDeviceType",
				"InSubCategoryNo", "InProductTypeNo", "InImageID", "InUserID", "InTimeStamp")) {
			return RESULT_BAD_HASH;
		}
		Product source = products.stream().filter(p -> p.imageID().equals(in.get("InImageID"))).findFirst().orElse(null);
		if (source == null) {
			return RESULT_NO_IMAGE;
		}
		appendNearest(out, candidates(source.type(), 0), source.rgb(), source, Integer.parseInt(in.get("InTopNum")));
		return RESULT_OK;
	}

	static void appendNearest(StringBuilder out, List<Product> candidates, int rgb, Product leftOut, int topNum) {
		candidates.stream().filter(p -> p != leftOut).sorted(Comparator.comparingInt(p -> distance(p.rgb(), rgb))).limit(topNum)
				.forEach(p -> out.append("<ClientProductListForCellPhone><productID>").append(p.productID())
						.append("</productID><productTitle>").append(escape(p.title()))
						.append("</productTitle><imageID>").append(p.imageID())
						.append("</imageID><mediumImageURL>").append(IMAGE_URL).append(p.imageID()).append(".png")
						.append("</mediumImageURL><webURL>").append(WEB_URL).append(p.productID()).append(".html")
						.append("</webURL><price>").append(p.price()).append("</price><srcName>").append(escape(p.srcName()))
						.append("</srcName><brand>").append(escape(p.brand())).append("</brand></ClientProductListForCellPhone>"));
	}

	static int distance(int a, int b) {
		int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff), dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff), db = (a & 0xff) - (b & 0xff);
		return dr * dr + dg * dg + db * db;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
