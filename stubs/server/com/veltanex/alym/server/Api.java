// 应用后台的替身（测试与启动器使用）：Protocol.ProtocolType 的每个路径，答复全部由 State 和会话用户算出，提交都会改 State。
// 调用方已在 state 上加锁。逻辑错误抛 Fail，答复 success 0 和中文提示。
package com.veltanex.alym.server;

import com.veltanex.alym.server.State.Application;
import com.veltanex.alym.server.State.Device;
import com.veltanex.alym.server.State.Record;
import com.veltanex.alym.server.State.Request;
import com.veltanex.alym.server.State.Store;
import com.veltanex.alym.server.State.User;
import com.veltanex.alym.server.StubServer.Req;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Api {
	static final Set<String> PATHS = Set.of("user/userLogin", "user/changePwd", "user/checkUpdate", "common/getMessages",
			"common/getModel", "common/address", "common/scan", "common/yys", "ps/getEquById", "yedai/visitList",
			"yedai/visitDetail", "yedai/scan", "yedai/editStore", "yedai/vivid", "yedai/queryStore", "yedai/applyEqu",
			"yedai/applyStoreAndEqu", "yedai/seachEqu", "yedai/getReason", "yedai/applyRepairOrRecall",
			"yedai/getApplyEqu", "yedai/getRepairOrRecall", "ps/equList", "ps/initEqu", "ps/reEquList", "ps/reEqu",
			"cc/shipment", "cc/chDetail", "cc/outScan", "cc/relation", "cc/confirm", "cc/inStock", "cc/scan",
			"cc/inStock2", "marager2/getCheck", "marager2/saveByCheck", "marager2/queryRank", "marager2/statistics",
			"wx/equList", "wx/detail", "wx/checkScan", "wx/updateEqu", "wx/scan", "wx/updateEqu2", "leader/queryByYys");

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) { super(message, null, false, false); }
	}

	private final State s;

	Api(State s) { this.s = s; }

	Object call(String path, Req r) {
		try {
			if (!path.equals("user/userLogin") && !path.equals("user/checkUpdate")) {
				r.user = s.user(r.sid == null ? null : s.sessions.get(r.sid));
				need(r.user != null, "请先登录");
			}
			return switch (path) {
			case "user/userLogin" -> login(r);
			case "user/changePwd" -> changePwd(r);
			case "user/checkUpdate" -> checkUpdate(r);
			case "common/getMessages" -> ok(page(s.applications.stream().filter(a -> a.rep.equals(r.user.userId))
					.sorted(newest(a -> a.time, a -> a.id)).map(this::notice), r));
			case "common/getModel" -> ok(s.brands.stream().map(b -> m("id", b.id, "name", b.name,
					"model", b.model.stream().map(x -> m("id", x.id, "name", x.name)).collect(Collectors.toList()))));
			case "common/address" -> contacts(r);
			case "common/scan" -> managerScan(r);
			case "common/yys" -> ok(s.yys.stream().map(b -> m("id", b.id, "name", b.name)));
			// lastTime：设备进入当前状态的时间（出库绑定或召回/返厂），配送界面把它当作通知时间显示
			case "ps/getEquById" -> { Device d = dev(num(r, "id")); Map<String, Object> c = card(d); c.put("lastTime", d.time); yield ok(c); }
			case "yedai/visitList" -> visitList(r);
			case "yedai/visitDetail" -> ok(s.devices.stream().filter(d -> INSTALLED(d) && d.store == num(r, "storeId"))
					.map(d -> m("equId", d.id, "equCode", d.code, "equModel", s.modelName(d.model), "lastVisit", s.lastVisit(d.id))));
			case "yedai/scan" -> repScan(r);
			case "yedai/editStore" -> editStore(r);
			case "yedai/vivid" -> { Device d = atStore(dev(num(r, "equId"))); record("vivid", r, d, null, str(r, "remark")); yield ok("陈列照片已上传"); }
			case "yedai/queryStore" -> queryStore(r);
			case "yedai/applyEqu" -> { Store st = store(num(r, "storeId")); long[] bma = brandModelAmount(r); apply(r, st, bma); yield ok("设备申请已提交"); }
			case "yedai/applyStoreAndEqu" -> applyStoreAndEqu(r);
			case "yedai/seachEqu" -> searchDevices(r);
			case "yedai/getReason" -> { int t = (int) num(r, "type"); yield ok(s.reasons.stream().filter(x -> x.type == t)
					.map(x -> m("reason", x.reason, "reasonCode", x.reasonCode))); }
			case "yedai/applyRepairOrRecall" -> repairOrRecall(r);
			case "yedai/getApplyEqu" -> ok(s.applications.stream().filter(a -> a.rep.equals(r.user.userId)).sorted(newest(a -> a.time, a -> a.id))
					.map(a -> m("id", a.id, "storeName", store(a.store).name, "equModel", s.modelName(a.model), "createTime", a.time)));
			case "yedai/getRepairOrRecall" -> ok(s.requests.stream().filter(q -> q.rep.equals(r.user.userId)).sorted(newest(q -> q.time, q -> q.id))
					.map(q -> m("id", q.id, "storeName", store(q.store).name, "equCode", dev(q.device).code, "reason", q.reason,
							"eventType", q.eventType, "createTime", q.time)));
			case "ps/equList" -> ok(page(deliveryRows(State.BOUND), r));
			case "ps/reEquList" -> ok(page(deliveryRows(State.PICKUP), r));
			case "ps/initEqu" -> install(r);
			case "ps/reEqu" -> { Device d = dev(num(r, "id")); need(State.PICKUP.equals(d.status), "该设备不在待回收列表");
					d.status = State.RETURNED; d.time = now(); yield ok("回收确认成功"); }
			case "cc/shipment" -> ok(page(s.applications.stream().filter(a -> !a.refused && a.bound < a.amount)
					.sorted(Comparator.<Application>comparingLong(a -> a.time).thenComparingLong(a -> a.id))
					.map(a -> m("id", a.id, "storeName", store(a.store).name, "equModel", s.modelName(a.model),
							"amount", a.amount - a.bound, "createTime", a.time)), r));
			case "cc/chDetail" -> ok(appCard(app(num(r, "id")), null));
			case "cc/outScan" -> outScan(r);
			case "cc/relation" -> { Application a = app(num(r, "id")); yield ok(appCard(a, toShip(a, str(r, "equCode")))); }
			case "cc/confirm" -> { Application a = app(num(r, "id")); Device d = toShip(a, str(r, "equCode"));
					d.status = State.BOUND; d.store = a.store; d.app = a.id; d.time = now(); a.bound++; yield ok("出库成功，设备已关联门店"); }
			case "cc/inStock" -> inStock(r);
			case "cc/scan" -> returnedScan(r);
			case "cc/inStock2" -> { Device d = dev(num(r, "equId")); need(State.RETURNED.equals(d.status), "该设备不在待入库列表");
					record("stockin", r, d, str(r, "type"), null); toStock(d); yield ok("入库成功"); }
			case "marager2/getCheck" -> ok(s.records.stream().filter(x -> "check".equals(x.kind) && r.user.userId.equals(x.user))
					.sorted(newest(x -> x.time, x -> x.id)).map(this::checkRow));
			case "marager2/saveByCheck" -> saveCheck(r);
			case "marager2/queryRank" -> rank(r);
			case "marager2/statistics" -> statistics(r);
			case "wx/equList" -> ok(page(s.requests.stream().filter(q -> q.eventType == 1 && q.open).sorted(newest(q -> q.time, q -> q.id))
					.map(q -> { Store st = store(q.store); Device d = dev(q.device);
						return m("id", q.id, "storeName", st.name, "address", st.address, "equCode", d.code,
								"equModel", s.modelName(d.model), "createTime", q.time); }), r));
			case "wx/detail" -> repairDetail(r);
			case "wx/checkScan" -> ok(card(byCode(str(r, "uCode"))));
			case "wx/updateEqu" -> repair(r);
			case "wx/scan" -> ok(card(byCode(str(r, "uCode"))));
			case "wx/updateEqu2" -> inspect(r);
			case "leader/queryByYys" -> { String b = str(r, "yysid"); yield ok(s.stores.stream().filter(st -> b.equals(st.branch))
					.map(st -> m("address", st.address, "storeName", st.name, "storeId", st.id, "tel", st.tel, "lat", st.lat, "lng", st.lng))); }
			default -> throw new Fail("不支持的请求");
			};
		} catch (Fail f) {
			return m("success", 0, "message", f.getMessage());
		}
	}

	// ---------- user/ ----------

	private Object login(Req r) {
		String name = str(r, "userName").trim(), pwd = str(r, "pwd");
		User u = s.users.stream().filter(x -> x.userName.equals(name) && x.pwd.equals(pwd)).findFirst().orElse(null);
		need(u != null, "用户名或密码错误");
		r.newSid = StubServer.newSid();
		s.sessions.put(r.newSid, u.userId);
		return ok("登录成功", m("userId", u.userId, "name", u.name, "role", u.role));
	}

	private Object changePwd(Req r) {
		need(r.user.pwd.equals(str(r, "pwd")), "原密码错误");
		need(!str(r, "newPwd").isEmpty(), "新密码不能为空");
		r.user.pwd = str(r, "newPwd");
		return ok("密码修改成功");
	}

	private Object checkUpdate(Req r) {
		if (older(str(r, "version"), s.latestVersion)) {
			return m("success", 1, "message", "发现新版本 " + s.latestVersion,
					"result", m("url", "http://" + r.host + StubServer.PREFIX + StubServer.APK_PATH, "message", s.updateNotes));
		}
		return ok("已是最新版本");
	}

	/** 点分版本号逐段比较，a 比 b 旧时为真 */
	static boolean older(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) return p < q;
		}
		return false;
	}

	// ---------- common/ ----------

	private Map<String, Object> notice(Application a) {
		Store st = store(a.store);
		return m("id", a.id, "storeName", st.name, "address", st.address, "tel", st.tel, "createTime", a.time,
				"type", a.refused ? 3 : a.installed >= a.amount ? 2 : 1);
	}

	/** type 1：经理名下的业代；type 2：领导名下的经理 */
	private Object contacts(Req r) {
		String role = "2".equals(str(r, "type")) ? "MARAGER" : "YEDAI";
		return ok(s.users.stream().filter(u -> role.equals(u.role) && r.user.userId.equals(u.manager))
				.map(u -> m("id", Long.parseLong(u.userId), "name", u.name, "tel", u.tel, "yyt", s.branchName(u.branch))));
	}

	private Object managerScan(Req r) {
		Device d = byCode(str(r, "ucode"));
		Store st = State.INSTALLED.equals(d.status) ? store(d.store) : null;
		User rep = st == null ? null : s.user(st.owner);
		need(rep != null && r.user.userId.equals(rep.manager), "该设备不在您管辖的门店");
		return ok(card(d));
	}

	// ---------- yedai/ ----------

	private Object visitList(Req r) {
		boolean visited = "2".equals(str(r, "type"));
		String q = str(r, "storeName").toLowerCase();
		long from = State.thisMonth(), to = State.nextMonth();
		return ok(page(s.stores.stream().filter(st -> r.user.userId.equals(st.owner))
				.filter(st -> s.visited(st.id, r.user.userId, from, to) == visited)
				.filter(st -> st.name.toLowerCase().contains(q))
				.map(st -> m("storeName", st.name, "address", st.address, "storeId", st.id, "type", st.category,
						"tel", st.tel, "lat", st.lat, "lng", st.lng)), r));
	}

	private Object repScan(Req r) {
		Device d = s.deviceByCode(str(r, "ucode"));
		Store st = d != null && State.INSTALLED.equals(d.status) ? store(d.store) : null;
		need(st != null && r.user.userId.equals(st.owner), "未找到该设备，或设备不在您负责的门店");
		Map<String, Object> c = card(d);
		State.Visit v = new State.Visit();
		v.rep = r.user.userId;
		v.store = st.id;
		v.device = d.id;
		v.time = now();
		s.visits.add(v);
		return ok(c);
	}

	private Object editStore(Req r) {
		Store st = store(atStore(dev(num(r, "equId"))).store);
		if (r.params.containsKey("storeName")) st.name = str(r, "storeName");
		if (r.params.containsKey("tel")) st.tel = str(r, "tel");
		if (r.params.containsKey("address")) st.address = str(r, "address");
		if (r.params.containsKey("remark")) st.remark = str(r, "remark");
		st.photos.addAll(r.files);
		return ok("门店信息已更新");
	}

	private Object queryStore(Req r) {
		String q = str(r, "store").toLowerCase();
		double lat = dbl(r, "lat"), lng = dbl(r, "lng");
		Comparator<Store> order = lat != 0 || lng != 0 ? Comparator.comparingDouble(st -> distance(st, lat, lng))
				: Comparator.comparing(st -> st.name);
		return ok(s.stores.stream().filter(st -> st.name.toLowerCase().contains(q) || st.storeCode.toLowerCase().contains(q)).sorted(order)
				.map(st -> m("id", st.id, "name", st.name, "storeCode", st.storeCode, "tel", st.tel, "addr", st.address,
						"lat", st.lat, "lng", st.lng)));
	}

	/** 没有位置的门店排在最后 */
	private static double distance(Store st, double lat, double lng) {
		return st.lat == 0 && st.lng == 0 ? Double.MAX_VALUE : Math.hypot(st.lat - lat, (st.lng - lng) * Math.cos(Math.toRadians(lat)));
	}

	private long[] brandModelAmount(Req r) {
		long brand = num(r, "equBrand"), model = num(r, "equModel"), amount = num(r, "amount");
		need(s.brand(brand) != null, "品牌不存在");
		need(s.model(brand, model) != null, "该品牌下没有此型号");
		need(amount >= 1, "申请数量至少为 1");
		return new long[] {brand, model, amount};
	}

	private void apply(Req r, Store st, long[] bma) {
		Application a = new Application();
		a.id = s.newId();
		a.rep = r.user.userId;
		a.store = st.id;
		a.brand = bma[0];
		a.model = bma[1];
		a.amount = (int) bma[2];
		a.time = now();
		s.applications.add(a);
	}

	private Object applyStoreAndEqu(Req r) {
		String code = str(r, "storeCode").trim();
		need(!code.isEmpty() && !str(r, "storeName").isEmpty(), "门店编码和名称不能为空");
		need(s.stores.stream().noneMatch(st -> st.storeCode.equalsIgnoreCase(code)), "门店编码已存在");
		long[] bma = brandModelAmount(r);
		Store st = new Store();
		st.id = s.newId();
		st.storeCode = code;
		st.name = str(r, "storeName");
		st.tel = str(r, "tel");
		st.address = str(r, "address");
		st.category = 1;
		st.owner = r.user.userId;
		st.branch = r.user.branch;
		s.stores.add(st);
		apply(r, st, bma);
		return ok("门店和设备申请已提交");
	}

	private Object searchDevices(Req r) {
		String q = str(r, "equCode").toLowerCase();
		double lat = dbl(r, "lat"), lng = dbl(r, "lng");
		Comparator<Device> order = lat != 0 || lng != 0 ? Comparator.comparingDouble(d -> distance(store(d.store), lat, lng))
				: Comparator.comparingLong(d -> d.id);
		return ok(s.devices.stream().filter(d -> INSTALLED(d) && r.user.userId.equals(store(d.store).owner))
				.filter(d -> d.code.toLowerCase().contains(q)).sorted(order)
				.map(d -> m("equId", d.id, "storeName", store(d.store).name, "equCode", d.code, "equModel", s.modelName(d.model))));
	}

	private Object repairOrRecall(Req r) {
		Device d = dev(num(r, "equId"));
		need(INSTALLED(d), "该设备当前不在门店");
		int et = (int) num(r, "eventType");
		need(et == 1 || et == 3, "申请类型无效");
		String code = str(r, "reasonCode");
		State.Reason reason = s.reasons.stream().filter(x -> x.type == (et == 1 ? 0 : 1) && x.reasonCode.equals(code)).findFirst().orElse(null);
		need(reason != null, "请选择原因");
		Request q = new Request();
		q.id = s.newId();
		q.rep = r.user.userId;
		q.device = d.id;
		q.store = d.store;
		q.eventType = et;
		q.reasonCode = code;
		q.reason = reason.reason;
		q.remark = str(r, "remark");
		q.open = true;
		q.time = now();
		s.requests.add(q);
		if (et == 3) {
			d.status = State.PICKUP;
			d.time = q.time;
			d.reason = reason.reason;
		}
		return ok(et == 1 ? "报修申请已提交" : "召回申请已提交");
	}

	// ---------- ps/ ----------

	/** 待配送（BOUND）或待回收（PICKUP）的设备，最早的在前 */
	private Stream<Map<String, Object>> deliveryRows(String status) {
		return s.devices.stream().filter(d -> status.equals(d.status))
				.sorted(Comparator.<Device>comparingLong(d -> d.time).thenComparingLong(d -> d.id))
				.map(d -> m("id", d.id, "storeName", store(d.store).name, "equCode", d.code, "equModel", s.modelName(d.model), "createTime", d.time));
	}

	private Object install(Req r) {
		Device d = dev(num(r, "id"));
		need(State.BOUND.equals(d.status), "该设备不在待配送列表");
		d.status = State.INSTALLED;
		d.time = now();
		d.lat = dbl(r, "lat");
		d.lng = dbl(r, "lng");
		Store st = store(d.store);
		if (st.lat == 0 && st.lng == 0) {
			st.lat = d.lat;
			st.lng = d.lng;
		}
		Application a = d.app == null ? null : s.application(d.app);
		if (a != null) a.installed++;
		return ok("安装确认成功");
	}

	// ---------- cc/ ----------

	/** 申请单的门店、业代；d 非空时带上该设备的编码、品牌、型号 */
	private Map<String, Object> appCard(Application a, Device d) {
		Store st = store(a.store);
		User rep = s.user(a.rep);
		return m("id", a.id, "storeName", st.name, "createTime", a.time, "address", st.address, "amount", a.amount - a.bound,
				"equCode", d == null ? "" : d.code, "equModel", s.modelName(d == null ? a.model : d.model),
				"equBrand", s.brandName(d == null ? a.brand : d.brand), "yedai", rep == null ? "" : rep.name, "tel", st.tel);
	}

	/** 出库前的检查：设备在库、型号与申请相符、申请尚未出齐 */
	private Device toShip(Application a, String code) {
		Device d = byCode(code);
		need(State.STOCK.equals(d.status), "该设备不在库存中");
		need(d.brand == a.brand && d.model == a.model, "设备品牌型号与申请不符");
		need(!a.refused && a.bound < a.amount, "该申请的设备已全部出库");
		return d;
	}

	private Object outScan(Req r) {
		Application a = app(num(r, "id"));
		Device d = toShip(a, str(r, "uCode"));
		Map<String, Object> c = appCard(a, d);
		c.put("equMode", s.modelName(d.model));
		c.put("lastTime", 0L);
		return ok(c);
	}

	private Object inStock(Req r) {
		long brand = num(r, "equBrand"), model = num(r, "equModel");
		need(s.model(brand, model) != null, "该品牌下没有此型号");
		String a = str(r, "startCode").trim().toUpperCase(), b = str(r, "endCode").trim().toUpperCase();
		need(a.length() == 12 && b.length() == 12, "设备编码须为 12 位");
		need(a.substring(0, 8).equals(b.substring(0, 8)), "起止编码的前 8 位须相同");
		need(a.substring(8).matches("\\d{4}") && b.substring(8).matches("\\d{4}"), "编码后 4 位须为数字");
		int from = Integer.parseInt(a.substring(8)), to = Integer.parseInt(b.substring(8));
		need(to >= from, "结束编码不能小于起始编码");
		for (int i = from; i <= to; i++) {
			String code = a.substring(0, 8) + String.format("%04d", i);
			need(s.deviceByCode(code) == null, "设备编码已存在：" + code);
		}
		for (int i = from; i <= to; i++) {
			Device d = new Device();
			d.id = s.newId();
			d.code = a.substring(0, 8) + String.format("%04d", i);
			d.brand = brand;
			d.model = model;
			d.status = State.STOCK;
			d.time = now();
			s.devices.add(d);
		}
		return ok("入库成功，共 " + (to - from + 1) + " 台");
	}

	private Object returnedScan(Req r) {
		need(!str(r, "uCode").isEmpty(), "请扫描设备编码");
		Device d = byCode(str(r, "uCode"));
		need(State.RETURNED.equals(d.status), "该设备不在待入库列表");
		Map<String, Object> c = card(d);
		c.put("equId", d.id);
		c.put("reason", d.reason == null ? "" : d.reason);
		return ok(c);
	}

	private static void toStock(Device d) {
		d.status = State.STOCK;
		d.store = null;
		d.app = null;
		d.reason = null;
		d.time = now();
	}

	// ---------- marager2/ ----------

	private Map<String, Object> checkRow(Record x) {
		Device d = dev(x.device);
		Store st = store(x.store);
		User rep = s.user(x.rep);
		return m("id", x.id, "storeName", st == null ? "" : st.name, "equModel", s.modelName(d.model), "yedai", rep == null ? "" : rep.name,
				"createTime", x.time, "reason", "3".equals(x.type) ? "合格" : "不合格", "equCode", d.code);
	}

	private Object saveCheck(Req r) {
		Device d = atStore(dev(num(r, "equId")));
		String type = str(r, "type");
		need(type.equals("2") || type.equals("3"), "检查结果无效");
		record("check", r, d, type, null).rep = store(d.store).owner;
		return ok("检查结果已保存");
	}

	private List<User> reps(User manager) {
		return s.users.stream().filter(u -> "YEDAI".equals(u.role) && manager.userId.equals(u.manager)).collect(Collectors.toList());
	}

	/** 本月每个业代：ybf 已拜访门店数，amount 名下门店数；type 2 按完成率排，其余按 ybf 排 */
	private Object rank(Req r) {
		long from = State.thisMonth(), to = State.nextMonth();
		boolean ratio = "2".equals(str(r, "type"));
		ToIntFunction<User> own = u -> (int) s.stores.stream().filter(st -> u.userId.equals(st.owner)).count();
		ToIntFunction<User> ybf = u -> (int) s.stores.stream()
				.filter(st -> u.userId.equals(st.owner) && s.visited(st.id, u.userId, from, to)).count();
		ToDoubleFunction<User> key = u -> !ratio ? ybf.applyAsInt(u) : own.applyAsInt(u) == 0 ? 0 : ybf.applyAsInt(u) / (double) own.applyAsInt(u);
		return ok(reps(r.user).stream().sorted(Comparator.comparingDouble(key).reversed())
				.map(u -> m("yedai", u.name, "ybf", ybf.applyAsInt(u), "amount", own.applyAsInt(u))));
	}

	/** yearAndMonth 为 yyyy-MM（页面首次请求的格式）；无法解析时回 0 */
	private Object statistics(Req r) {
		String ym = str(r, "yearAndMonth").trim();
		YearMonth month = null;
		try {
			month = YearMonth.parse(ym, DateTimeFormatter.ofPattern("yyyy-MM"));
		} catch (RuntimeException e) {
			// 格式不对，下面回 0
		}
		if (month == null) return ok(m("visit", 0L, "amount", 0L));
		long from = State.monthStart(month), to = State.monthStart(month.plusMonths(1));
		Set<String> reps = reps(r.user).stream().map(u -> u.userId).collect(Collectors.toSet());
		List<Store> own = s.stores.stream().filter(st -> reps.contains(st.owner)).collect(Collectors.toList());
		long visit = own.stream().filter(st -> s.visited(st.id, null, from, to)).count();
		return ok(m("visit", visit, "amount", (long) own.size()));
	}

	// ---------- wx/ ----------

	private Object repairDetail(Req r) {
		Request q = s.request(num(r, "id"));
		need(q != null, "未找到该报修单");
		Device d = dev(q.device);
		Store st = store(q.store);
		User rep = s.user(q.rep);
		String reason = q.remark == null || q.remark.isEmpty() ? q.reason : q.reason + "（" + q.remark + "）";
		return ok(m("equCode", d.code, "equModel", s.modelName(d.model), "storeName", st.name, "tel", st.tel, "address", st.address,
				"yedai", rep == null ? "" : rep.name, "yedaiTel", rep == null ? "" : rep.tel, "createTime", q.time, "reason", reason));
	}

	/** type 1 现场维修，type 2 返厂（设备进入待回收）；都会关闭该设备的报修单 */
	private Object repair(Req r) {
		Device d = dev(num(r, "id"));
		String type = str(r, "type");
		need(type.equals("1") || type.equals("2"), "维修方式无效");
		need(type.equals("1") || INSTALLED(d), "该设备当前不在门店");
		record("repair", r, d, type, null);
		s.requests.stream().filter(q -> q.device == d.id && q.eventType == 1).forEach(q -> q.open = false);
		if (type.equals("2")) {
			d.status = State.PICKUP;
			d.time = now();
			d.reason = "返厂维修";
		}
		return ok("维修记录已提交");
	}

	/** type 5 报废，type 6 可再利用（回到库存） */
	private Object inspect(Req r) {
		Device d = dev(num(r, "id"));
		String type = str(r, "type");
		need(type.equals("5") || type.equals("6"), "检修结果无效");
		record("inspect", r, d, type, null);
		if (type.equals("5")) {
			d.status = State.SCRAPPED;
			d.time = now();
		} else {
			toStock(d);
		}
		return ok("检修结果已保存");
	}

	// ---------- 公用 ----------

	/** 设备卡片：设备、所在门店与门店业代、最近一次拜访（没有为 0）；各接口按需增改字段 */
	private Map<String, Object> card(Device d) {
		Store st = store(d.store);
		User rep = st == null ? null : s.user(st.owner);
		Long last = s.lastVisit(d.id);
		return m("id", d.id, "equCode", d.code, "equModel", s.modelName(d.model), "equBrand", s.brandName(d.brand),
				"storeName", st == null ? "" : st.name, "address", st == null ? "" : st.address, "tel", st == null ? "" : st.tel,
				"yedai", rep == null ? "" : rep.name, "yedaiTel", rep == null ? "" : rep.tel, "lastTime", last == null ? 0L : last);
	}

	private Record record(String kind, Req r, Device d, String type, String remark) {
		Record x = new Record();
		x.id = s.newId();
		x.kind = kind;
		x.user = r.user.userId;
		x.device = d.id;
		x.store = d.store;
		x.type = type;
		x.remark = remark;
		x.time = now();
		x.files.addAll(r.files);
		s.records.add(x);
		return x;
	}

	private static boolean INSTALLED(Device d) { return State.INSTALLED.equals(d.status); }

	private Device atStore(Device d) { need(INSTALLED(d) && store(d.store) != null, "该设备当前不在门店"); return d; }

	private Device dev(long id) { Device d = s.device(id); need(d != null, "未找到该设备"); return d; }

	private Device byCode(String code) { Device d = s.deviceByCode(code); need(d != null, "未找到该设备：" + code); return d; }

	private Store store(Long id) { return s.store(id); }

	private Store store(long id) { Store st = s.store(id); need(st != null, "未找到该门店"); return st; }

	private Application app(long id) { Application a = s.application(id); need(a != null, "未找到该申请"); return a; }

	private static long now() { return System.currentTimeMillis(); }

	private static void need(boolean ok, String message) { if (!ok) throw new Fail(message); }

	private static <T> Comparator<T> newest(ToLongFunction<T> time, ToLongFunction<T> id) {
		return Comparator.comparingLong(time).thenComparingLong(id).reversed();
	}

	static String str(Req r, String k) { return Objects.toString(r.params.get(k), ""); }

	static long num(Req r, String k) {
		try {
			return Long.parseLong(str(r, k).trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数错误：" + k);
		}
	}

	static double dbl(Req r, String k) {
		try {
			return Double.parseDouble(str(r, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 第 page 页（从 1 起，小于 1 当 1），每页 pageSize 行（缺省 10） */
	private static List<Object> page(Stream<? extends Object> rows, Req r) {
		long p = r.params.containsKey("page") ? Math.max(1, num(r, "page")) : 1;
		long size = r.params.containsKey("pageSize") ? num(r, "pageSize") : 10;
		if (size < 1) size = 10;
		return rows.skip((p - 1) * size).limit(size).collect(Collectors.toList());
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static Map<String, Object> ok(String message) { return m("success", 1, "message", message); }

	private static Map<String, Object> ok(String message, Object result) { return m("success", 1, "message", message, "result", result); }

	private static Map<String, Object> ok(Object result) {
		return ok("获取成功", result instanceof Stream ? ((Stream<?>) result).collect(Collectors.toList()) : result);
	}
}
