// 应用后台的替身（测试与启动器使用）：后台保存的全部状态，启动时从 stubs/server/seed.json 读入。
// 字段名即种子文件的键；种子里的时间写成 ago（几分钟前），读入后换算成 time（毫秒）。
package com.veltanex.alym.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class State {
	/** 设备状态：在库、已出库待配送、已安装、待回收、已回收待入库、报废 */
	public static final String STOCK = "STOCK", BOUND = "BOUND", INSTALLED = "INSTALLED", PICKUP = "PICKUP",
			RETURNED = "RETURNED", SCRAPPED = "SCRAPPED";

	public static class User { public String userId, userName, pwd, name, tel, role, branch, manager; }
	public static class Branch { public String id, name; }
	public static class Store {
		public long id; public String storeCode, name, tel, address, owner, branch, remark; public double lat, lng; public int category;
		public List<Upload> photos = new ArrayList<>();
	}
	public static class Model { public long id; public String name; }
	public static class Brand { public long id; public String name; public List<Model> model = new ArrayList<>(); }
	/** store：所在（或最后所在）门店；app：出库所属的申请；time：进入当前状态的时间；reason：回收/返厂原因 */
	public static class Device {
		public long id, brand, model, time, ago; public String code, status, reason; public Long store, app; public double lat, lng;
	}
	public static class Application {
		public long id, store, brand, model, time, ago; public String rep; public int amount, bound, installed; public boolean refused;
	}
	public static class Visit { public String rep; public long store, device, time, ago; }
	/** 报修（eventType 1）或召回（eventType 3）；open：报修尚未处理 */
	public static class Request {
		public long id, device, store, time, ago; public String rep, reasonCode, reason, remark; public int eventType; public boolean open;
	}
	public static class Reason { public int type; public String reasonCode, reason; }
	/** kind：check 检查、vivid 陈列、repair 维修、inspect 检修、stockin 回收入库 */
	public static class Record {
		public long id, device, time, ago; public Long store; public String kind, user, rep, type, remark;
		public List<Upload> files = new ArrayList<>();
	}
	public static class Upload {
		public String name; public byte[] bytes;
		Upload(String name, byte[] bytes) { this.name = name; this.bytes = bytes; }
	}

	public String latestVersion, updateNotes;
	public byte[] apk;
	public List<User> users = new ArrayList<>();
	public List<Branch> yys = new ArrayList<>();
	public List<Store> stores = new ArrayList<>();
	public List<Brand> brands = new ArrayList<>();
	public List<Device> devices = new ArrayList<>();
	public List<Application> applications = new ArrayList<>();
	public List<Visit> visits = new ArrayList<>();
	public List<Reason> reasons = new ArrayList<>();
	public List<Request> requests = new ArrayList<>();
	public List<Record> records = new ArrayList<>();
	/** 会话号 → userId */
	public Map<String, String> sessions = new HashMap<>();
	private long nextId = 1000;

	static State load(String path) {
		try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			State s = new Gson().fromJson(in, State.class);
			long now = System.currentTimeMillis();
			s.devices.forEach(d -> d.time = at(d.ago, now));
			s.applications.forEach(a -> a.time = at(a.ago, now));
			s.visits.forEach(v -> v.time = at(v.ago, now));
			s.requests.forEach(q -> q.time = at(q.ago, now));
			s.records.forEach(r -> r.time = at(r.ago, now));
			s.apk = new byte[48 * 1024];
			for (int i = 0; i < s.apk.length; i++) s.apk[i] = (byte) (i * 31 + 7);
			return s;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** 几分钟前 → 毫秒；不足 1000 分钟的一律落在本月内（月初刚过时按比例压进本月），先后次序不变 */
	static long at(long ago, long now) {
		long t = now - ago * 60000, start = monthStart(YearMonth.now());
		return ago < 1000 && t < start ? start + (now - start) * (1000 - ago) / 1000 : t;
	}

	public static long monthStart(YearMonth ym) {
		return ym.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	long newId() { return ++nextId; }

	public User user(String userId) {
		return users.stream().filter(u -> Objects.equals(u.userId, userId)).findFirst().orElse(null);
	}
	public Store store(Long id) { return stores.stream().filter(x -> id != null && x.id == id).findFirst().orElse(null); }
	public Device device(long id) { return devices.stream().filter(x -> x.id == id).findFirst().orElse(null); }
	public Device deviceByCode(String code) {
		return devices.stream().filter(x -> x.code.equalsIgnoreCase(String.valueOf(code).trim())).findFirst().orElse(null);
	}
	public Application application(long id) { return applications.stream().filter(x -> x.id == id).findFirst().orElse(null); }
	public Request request(long id) { return requests.stream().filter(x -> x.id == id).findFirst().orElse(null); }
	Brand brand(long id) { return brands.stream().filter(x -> x.id == id).findFirst().orElse(null); }
	Model model(long brand, long id) {
		Brand b = brand(brand);
		return b == null ? null : b.model.stream().filter(x -> x.id == id).findFirst().orElse(null);
	}
	String modelName(long id) {
		return brands.stream().flatMap(b -> b.model.stream()).filter(m -> m.id == id).map(m -> m.name).findFirst().orElse("");
	}
	String brandName(long id) { Brand b = brand(id); return b == null ? "" : b.name; }
	String branchName(String id) { return yys.stream().filter(b -> b.id.equals(id)).map(b -> b.name).findFirst().orElse(""); }
	/** 设备最近一次被拜访的时间，没有则 null */
	Long lastVisit(long device) {
		return visits.stream().filter(v -> v.device == device).map(v -> v.time).max(Long::compare).orElse(null);
	}
	/** 门店在 [from, to) 内是否被拜访过（rep 为 null 时不限业代） */
	boolean visited(long store, String rep, long from, long to) {
		return visits.stream().anyMatch(v -> v.store == store && (rep == null || rep.equals(v.rep)) && v.time >= from && v.time < to);
	}
	static long thisMonth() { return monthStart(YearMonth.now()); }
	static long nextMonth() { return monthStart(YearMonth.now().plusMonths(1)); }
}
