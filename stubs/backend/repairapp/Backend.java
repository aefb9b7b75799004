// Stand-in for the app's shop backend (www.repairapp.example), which can't be had: serves the act=master ops
// the app posts, with real rules over in-memory state loaded from stubs/backend/data.json; SMS codes go to System.out,
// and the avatar URL it hands out serves stubs/backend/avatar.png.
package repairapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private static final String AVATAR = "https://www.repairapp.example/avatar.png";
	private static final String PHONE = "1\\d{10}";
	private final HttpsServer server;
	private final JSONObject data;
	private final JSONArray members, orders;
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> checked = new HashSet<>();
	private final SecureRandom rnd = new SecureRandom();

	// A refusal: answered as HTTP 200 with code "400" and this msg.
	private static class No extends RuntimeException {
		No(String msg) { super(msg); }
	}

	private Backend() throws IOException {
		try {
			data = new JSONObject(Files.readString(Path.of("stubs/backend/data.json")));
			members = data.getJSONArray("members");
			orders = data.getJSONArray("orders");
		} catch (JSONException e) {
			throw new IOException("bad stubs/backend/data.json", e);
		}
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
	}

	// TLS with the test certificate in stubs/backend/backend.p12 (www.repairapp.example), which the test JVM trusts.
	private static SSLContext tls() throws IOException {
		try (var in = Files.newInputStream(Path.of("stubs/backend/backend.p12"))) {
			char[] pass = "repairapp".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException("bad stubs/backend/backend.p12", e);
		}
	}

	public static Backend start() throws IOException {
		Backend b = new Backend();
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized String orderMessage(String orderId) {
		try {
			JSONObject o = find(orders, "order_id", orderId);
			if (o == null) return null;
			JSONObject m = new JSONObject().put("yuyue", o.optInt("yuyue"));
			for (String k : new String[] {"name", "address", "type", "tel", "scost", "order_id"}) m.put(k, o.optString(k));
			if (o.optInt("yuyue") == 1) m.put("apptime", o.optString("apptime"));
			return m.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("repairapp backend listening on https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":443/shop/index.php");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try (ex) {
			if (ex.getRequestURI().getPath().equals("/avatar.png")) { // where member_avatar points
				byte[] png = Files.readAllBytes(Path.of("stubs/backend/avatar.png"));
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
				return;
			}
			JSONObject out;
			try {
				Map<String, String> f = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), f);
				String act = f.remove("act"), op = f.remove("op");
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
				out = "/shop/index.php".equals(ex.getRequestURI().getPath()) && "master".equals(act) && op != null ? op(op, f) : null;
			} catch (No n) {
				out = reply("400", n.getMessage(), "");
			} catch (IllegalArgumentException e) {
				out = reply("400", "请求格式错误", "");
			} catch (Exception e) {
				e.printStackTrace();
				out = reply("500", "服务器错误", "");
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject op(String op, Map<String, String> f) throws Exception {
		String phone = f.getOrDefault("phone", ""), pw = f.getOrDefault("password", "");
		switch (op) {
		case "phonenum" -> {
			String type = f.getOrDefault("type", "");
			if (!phone.matches(PHONE)) throw new No("手机号格式错误");
			if (!type.matches("[134]")) throw new No("验证码类型错误");
			if (type.equals("1") && byPhone(phone) != null) throw new No("该手机号已注册");
			if (type.equals("3") && byPhone(phone) == null) throw new No("该手机号未注册");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, code);
			checked.remove(phone);
			System.out.println("SMS to " + phone + ": " + code);
			return ok("验证码已发送", "");
		}
		case "check_sms_captcha" -> {
			if (!f.getOrDefault("captcha", "").equals(codes.get(phone))) throw new No("验证码错误");
			checked.add(phone);
			return ok("验证成功", "");
		}
		case "registe" -> {
			String mobile = f.getOrDefault("member_mobile", ""), name = f.getOrDefault("member_name", "");
			if (name.isEmpty() || f.getOrDefault("moneycard", "").isEmpty() || f.getOrDefault("card", "").isEmpty()) throw new No("请填写完整信息");
			if (pw.isEmpty() || !pw.equals(f.get("repassword"))) throw new No("两次密码不一致");
			if (!mobile.matches(PHONE)) throw new No("手机号格式错误");
			if (byPhone(mobile) != null) throw new No("该手机号已注册");
			if (!checked.remove(mobile)) throw new No("请先验证手机号");
			int id = 1;
			for (int i = 0; i < members.length(); i++) id = Math.max(id, members.getJSONObject(i).optInt("member_id") + 1);
			members.put(new JSONObject().put("member_id", id).put("member_mobile", mobile).put("password", pw).put("member_name", name)
					.put("member_truename", name).put("moneycard", f.get("moneycard")).put("card", f.get("card"))
					.put("member_qq", f.getOrDefault("menber_qq", "")).put("amount", "0.00").put("member_avatar", AVATAR).put("key", ""));
			return ok("注册成功", "");
		}
		case "login" -> {
			JSONObject m = byPhone(f.getOrDefault("username", ""));
			if (m == null || pw.isEmpty() || !pw.equals(m.optString("password"))) throw new No("用户名或密码错误");
			byte[] r = new byte[16];
			rnd.nextBytes(r);
			StringBuilder key = new StringBuilder();
			for (byte x : r) key.append(String.format("%02x", x));
			m.put("key", key.toString()).put("city", f.getOrDefault("city", "")).put("rid", f.getOrDefault("rid", ""));
			return ok("登录成功", new JSONObject().put("key", key.toString()));
		}
		case "gonggao" -> { return ok("获取成功", data.optString("gonggao")); }
		case "chepwd" -> {
			if (!f.getOrDefault("key", "").isEmpty()) me(f);
			JSONObject m = byPhone(phone);
			if (m == null) throw new No("该手机号未注册");
			if (pw.isEmpty() || !pw.equals(f.get("repassword"))) throw new No("两次密码不一致");
			if (!checked.remove(phone)) throw new No("请先验证手机号");
			m.put("password", pw);
			return ok("密码修改成功", "");
		}
		case "myinfo", "orderlist", "mobilebd", "kiting", "setorder", "cforder", "wxorder", "endorder", "editmyinfo" -> { return keyed(op, me(f), f); }
		default -> { return null; }
		}
	}

	private JSONObject keyed(String op, JSONObject me, Map<String, String> f) throws Exception {
		int id = me.getInt("member_id");
		switch (op) {
		case "myinfo" -> {
			JSONObject d = new JSONObject();
			for (String k : new String[] {"member_name", "member_mobile", "amount", "member_truename", "member_avatar", "moneycard"}) d.put(k, me.optString(k));
			return ok("获取成功", d);
		}
		case "orderlist" -> {
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.optInt("wxstate") != 4 || o.optInt("member_id", -1) != id) continue;
				rows.add(new JSONObject().put("finnshed_time", o.optString("finnshed_time")).put("amount", o.optString("amount"))
						.put("wxstate", o.optString("wxstate")).put("type", o.optString("type")).put("buyer_name", o.optString("name"))
						.put("address", o.optString("address")).put("order_id", o.optString("order_id")).put("payment_code", o.optString("payment_code")));
			}
			rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("finnshed_time")).reversed());
			return ok("获取成功", new JSONObject().put("list", new JSONArray(rows)));
		}
		case "mobilebd" -> {
			String tel = f.getOrDefault("tel", "");
			if (!tel.matches(PHONE)) throw new No("手机号格式错误");
			if (byPhone(tel) != null) throw new No("该手机号已被绑定");
			if (!checked.remove(tel)) throw new No("请先验证手机号");
			me.put("member_mobile", tel);
			return ok("绑定成功", "");
		}
		case "kiting" -> {
			BigDecimal m;
			try { m = new BigDecimal(f.getOrDefault("money", "").trim()); } catch (NumberFormatException e) { m = BigDecimal.ZERO; }
			if (m.signum() <= 0 || m.stripTrailingZeros().scale() > 2) throw new No("请输入正确的金额"); // two decimals at most
			BigDecimal bal = new BigDecimal(me.optString("amount", "0"));
			if (m.compareTo(bal) > 0) throw new No("余额不足");
			me.put("amount", bal.subtract(m).setScale(2, RoundingMode.HALF_UP).toPlainString());
			return ok("提现申请已提交", new JSONObject().put("amount", me.optString("amount")));
		}
		case "setorder" -> {
			JSONObject o = order(f);
			if (o.optInt("wxstate") != 0) throw new No("订单已被抢");
			o.put("wxstate", 1).put("member_id", id);
			return ok("接单成功", "");
		}
		case "cforder", "wxorder", "endorder" -> {
			int from = op.equals("cforder") ? 1 : op.equals("wxorder") ? 2 : 3;
			JSONObject o = order(f);
			// an urgent order (yuyue 2) is dispatched, not grabbed: the technician departing takes it
			if (from == 1 && o.optInt("yuyue") == 2 && o.optInt("wxstate") == 0) o.put("wxstate", 1).put("member_id", id);
			if (o.optInt("member_id", -1) != id) throw new No("不是您的订单");
			if (o.optInt("wxstate") != from) throw new No("订单状态不符");
			o.put("wxstate", from + 1);
			if (from < 3) return ok(from == 1 ? "已出发" : "维修中", "");
			o.put("finnshed_time", String.valueOf(System.currentTimeMillis() / 1000));
			BigDecimal bal = new BigDecimal(me.optString("amount", "0")).add(new BigDecimal(o.optString("amount", "0")));
			me.put("amount", bal.setScale(2, RoundingMode.HALF_UP).toPlainString());
			return ok("维修完成", "");
		}
		default -> {
			me.put("key", "");
			return ok("已退出登录", "");
		}
		}
	}

	private JSONObject me(Map<String, String> f) throws JSONException {
		String key = f.getOrDefault("key", "");
		JSONObject m = key.isEmpty() ? null : find(members, "key", key);
		if (m == null) throw new No("请重新登录");
		return m;
	}

	private JSONObject order(Map<String, String> f) throws JSONException {
		JSONObject o = find(orders, "order_id", f.getOrDefault("order_id", ""));
		if (o == null) throw new No("订单不存在");
		return o;
	}

	private JSONObject byPhone(String phone) throws JSONException {
		return find(members, "member_mobile", phone);
	}

	private static JSONObject find(JSONArray a, String field, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
		return null;
	}

	private static JSONObject ok(String msg, Object date) throws JSONException {
		return reply("200", msg, date);
	}

	private static JSONObject reply(String code, String msg, Object date) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("date", date);
	}

	private static void parse(String s, Map<String, String> f) {
		if (s == null) return;
		for (String p : s.split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			f.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
	}
}
