// Stand-in for the app's back end, which can't be had here: one small in-memory program (JDK only)
// that serves the HTTP interface, the call-signalling bridge (TCP 8800, XOR 0x56), UDP ping echo
// (8801) and a per-call RTP echo. Payment answers unpaid; SMS and codes are logged, not sent.
// Address setting: environment variable STANDIN_ADDR = "host:port" of the HTTP listener.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every account, message, contact and call in memory and answers the app over two channels:
 * HTTP and a TCP signalling socket whose bytes are XOR-masked. Each HTTP request goes through
 * handle, which merges the query and body parameters (passing strmxl and sid on without decoding),
 * then calls route while holding the server's lock, so route's reads and changes of the shared
 * lists never overlap. route picks the reply by the last path segment and checks most requests
 * against an MD5 built from a salted form of the user name and password. Each signalling
 * connection runs on its own thread in serveCall, which splits messages at blank lines and refuses
 * a MakeCall if the password check fails or the balance is zero or below; otherwise it opens a UDP
 * echo port for voice and reports Ringing, then Established. shared() creates and starts one
 * instance on first use, and stop() closes every listener and clears shared again.
 */
public class StandInServer {
	public static final int SIGNAL_PORT = 8800, PING_PORT = 8801;
	static final String RECHARGE_HELP = "<p>在“充值”页面提交充值卡卡号和密码。</p>";
	static final String[] QUESTIONS = { "父亲的名字?", "母亲的名字?", "配偶的名字?", "爷爷的名字?", "奶奶的名字?",
			"小学的校名?", "中学的校名?", "小学班主任姓名?", "初中班主任姓名?" };

	/** One user account. Only test code may set balance; nothing in the server raises it. */
	public static class Account {
		public final String user;
		public volatile String password;
		public volatile double balance;
		public volatile String phone = "";
		public final List<Contact> contacts = new ArrayList<>();
		public final List<String> family = new ArrayList<>();
		public final List<Sms> inbox = new ArrayList<>();
		String pendingPhone, pendingCode;
		String[] protection; // question index, answer, name, id type, id number

		Account(String user, String password) {
			this.user = user;
			this.password = password;
		}

		String sender() {
			return phone.isEmpty() ? user : phone;
		}
	}

	public static class Contact {
		public final int id;
		public volatile String name, mobile, phone;

		Contact(int id, String name, String mobile, String phone) {
			this.id = id;
			this.name = name;
			this.mobile = mobile;
			this.phone = phone;
		}
	}

	public static class Sms {
		public final int id;
		public final String from, time, text;
		public volatile boolean read;

		Sms(int id, String from, String time, String text) {
			this.id = id;
			this.from = from;
			this.time = time;
			this.text = text;
		}
	}

	public static class Call {
		public final String user, number;
		public final long start = System.currentTimeMillis();
		public volatile String result = "calling";
		public volatile long end;
		/** The DTMF keys the app sent during the call, in order. */
		public final StringBuffer dtmf = new StringBuffer();

		Call(String user, String number) {
			this.user = user;
			this.number = number;
		}
	}

	public record BugReport(String user, String ver, String ip, String error) {}

	public record News(int id, String title, String body, String time) {}

	record Reply(String type, byte[] body) {}

	private static StandInServer shared;

	/** Update offer served in /sc.asp: "0" none, "1" optional, "2" forced. */
	public volatile String update = "0";
	public volatile String updateDesc = "当前已是最新版本";
	public volatile byte[] updateApk = "stand-in update package".getBytes(StandardCharsets.UTF_8);

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<String> codes = new ArrayList<>();
	private final List<News> news = new ArrayList<>();
	private final List<String[]> templates = new ArrayList<>(); // {type, text}
	private final List<BugReport> bugs = new CopyOnWriteArrayList<>();
	private final List<String[]> feedback = new CopyOnWriteArrayList<>(); // {user, text}
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	private final List<String[]> callBacks = new CopyOnWriteArrayList<>(); // {user, number}
	/** Every SMS the stand-in would have sent to a phone, as "number: text". */
	public final List<String> smsLog = new CopyOnWriteArrayList<>();
	private final List<AutoCloseable> open = new CopyOnWriteArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	private String addr, host;
	private InetAddress bind;
	private HttpServer http;
	private ExecutorService pool;

	public StandInServer() {
		addNews("系统公告", "欢迎使用网络电话。通话、短信和充值说明请查看帮助中心。");
		String[][] t = { { "0", "今天笑一笑,明天更美好。" }, { "1", "想你的时候,连风都是甜的。" },
				{ "2", "节日快乐,愿你阖家团圆!" }, { "3", "祝你身体健康,万事如意!" }, { "4", "回头看看,你身后有人!骗你的。" },
				{ "5", "海内存知己,天涯若比邻。" } };
		for (String[] x : t)
			addTemplate(Integer.parseInt(x[0]), x[1]);
	}

	public static synchronized StandInServer shared() {
		if (shared == null) {
			try {
				shared = new StandInServer().start();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		new StandInServer().start();
		Thread.currentThread().join();
	}

	/** Starts every listener on the host of STANDIN_ADDR (default 127.0.0.1:8080). */
	public StandInServer start() throws IOException {
		String env = System.getenv("STANDIN_ADDR");
		addr = env == null || env.isBlank() ? "127.0.0.1:8080" : env.trim();
		host = addr.substring(0, addr.lastIndexOf(':'));
		bind = InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(addr.substring(addr.lastIndexOf(':') + 1))), 50);
		http.setExecutor(pool = Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
		http.createContext("/", this::handle);
		http.start();
		ServerSocket signal = new ServerSocket();
		signal.setReuseAddress(true);
		signal.bind(new InetSocketAddress(bind, SIGNAL_PORT));
		open.add(signal);
		daemon(() -> {
			while (!signal.isClosed())
				try {
					Socket s = signal.accept();
					daemon(() -> serveCall(s), "standin-call").start();
				} catch (IOException e) {
					return;
				}
		}, "standin-signal").start();
		DatagramSocket ping = new DatagramSocket(new InetSocketAddress(bind, PING_PORT));
		open.add(ping);
		daemon(() -> echo(ping), "standin-ping").start();
		log("listening: http://" + addr + ", signalling " + host + ":" + SIGNAL_PORT + ", ping udp " + PING_PORT);
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
		for (AutoCloseable c : open)
			try {
				c.close();
			} catch (Exception e) {
			}
		open.clear();
		synchronized (StandInServer.class) {
			if (shared == this)
				shared = null;
		}
		log("stopped");
	}

	public String baseUrl() {
		return "http://" + addr;
	}

	public String host() {
		return host;
	}

	public synchronized Account account(String user) {
		return accounts.get(user);
	}

	/** Creates an account (balance 0) as regm.asp does; null if the name is taken or invalid. */
	public synchronized Account register(String user, String password) {
		if (user == null || !user.matches("[A-Za-z0-9_]{4,20}") || accounts.containsKey(user)
				|| password == null || password.length() < 6 || password.length() > 20)
			return null;
		Account a = new Account(user, password);
		accounts.put(user, a);
		log("registered " + user);
		return a;
	}

	/** The last phone-binding code generated for user (what the SMS would have carried). */
	public synchronized String lastCode(String user) {
		Account a = accounts.get(user);
		return a == null ? null : a.pendingCode;
	}

	public List<BugReport> bugReports() {
		return new ArrayList<>(bugs);
	}

	public List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	public List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** Call-back requests taken, as {user, number}. */
	public List<String[]> callBacks() {
		return new ArrayList<>(callBacks);
	}

	public synchronized News addNews(String title, String body) {
		News n = new News(nextId++, title, body, now());
		news.add(n);
		return n;
	}

	public synchronized void addTemplate(int type, String text) {
		templates.add(new String[] { String.valueOf(type), text });
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = new HashMap<>();
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			log(ex.getRequestMethod() + " " + path + " " + p.keySet());
			Reply r;
			try {
				synchronized (this) {
					r = route(path, name, p);
				}
			} catch (RuntimeException e) {
				log("error on " + path + ": " + e);
				r = xml(e(1, "服务器处理出错", ""));
			}
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(200, r.body().length);
			ex.getResponseBody().write(r.body());
		}
	}

	private static void params(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		int s = raw.startsWith("strmxl=") ? 0 : raw.indexOf("&strmxl=");
		if (s >= 0) { // raw to the end: the XML inside is not escaped
			into.put("strmxl", raw.substring(raw.indexOf('=', s) + 1));
			raw = raw.substring(0, s);
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				into.put(dec(kv.substring(0, eq)), kv.startsWith("sid=") ? kv.substring(4) : dec(kv.substring(eq + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private Reply route(String path, String name, Map<String, String> p) {
		String u = p.getOrDefault("username", "");
		Account a = accounts.get(u);
		if (name.startsWith("shownews"))
			return newsPage(name);
		switch (name) {
		case "sc.asp":
			return serverList(p.getOrDefault("sid", ""));
		case "alicall.apk":
			return new Reply("application/vnd.android.package-archive", updateApk);
		case "regm.asp":
			return xml(register(u, p.get("pwd")) != null ? e(0, "注册成功", "")
					: e(1, accounts.containsKey(u) ? "该账号已被注册" : "账号须为4-20位字母、数字或下划线,密码须为6-20位", ""));
		case "logincheckm.asp":
			if (a == null)
				return xml(e(1, "账号不存在", ""));
			if (!signed(a, p, "SALT_PREFIX_PLACEHOLDER{U}{P}SALT_SUFFIX_PLACEHOLDER", "nv$#{U}{P}34JDS*(^"))
				return xml(e(2, "密码错误,请重新输入", ""));
			return xml(e(0, "登录成功", "<authen>" + (a.phone.isEmpty() ? 0 : 1) + "</authen><mobile>" + a.phone + "</mobile>"));
		case "modipassm.asp":
			if (!signed(a, p, "password{U}{P}"))
				return xml(e(2, "旧密码错误", ""));
			String np = p.getOrDefault("newpwd", "");
			if (np.length() < 6 || np.length() > 20)
				return xml(e(1, "新密码须为6-20位", ""));
			a.password = np;
			return xml(e(0, "密码修改成功", ""));
		case "findpassm.asp":
			return xml(findPassword(a, p.getOrDefault("number", ""), p.getOrDefault("pwd", "")));
		case "checkprom1.asp":
			if (a == null || a.protection == null)
				return xml(e(1, "您还没有设置密码保护,是否现在设置?", ""));
			return xml(e(0, QUESTIONS[Integer.parseInt(a.protection[0])], ""));
		case "checkprom2.asp":
		case "checkprom3.asp":
			if (a == null || a.protection == null || !a.protection[1].equals(p.get("answer")) || !a.protection[2].equals(p.get("name"))
					|| !a.protection[3].equals(p.get("leixing")) || !a.protection[4].equals(p.get("number")))
				return xml(e(1, "密保资料不正确", ""));
			if (name.equals("checkprom2.asp"))
				return xml(e(0, "密保验证通过,请设置新密码", ""));
			String pass = p.getOrDefault("pass", "");
			if (pass.length() < 6 || pass.length() > 20)
				return xml(e(1, "新密码须为6-20位", ""));
			a.password = pass;
			return xml(e(0, "密码重置成功,请使用新密码登录", ""));
		case "addpassprom.asp":
			if (!signed(a, p, "SALT_PLACEHOLDER{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			if (a.protection != null)
				return xml(e(1, "您已经设置过密码保护", ""));
			int q = Integer.parseInt(p.getOrDefault("question", "0"));
			if (q < 0 || q >= QUESTIONS.length || p.getOrDefault("answer", "").isEmpty())
				return xml(e(1, "密保资料不完整", ""));
			a.protection = new String[] { String.valueOf(q), p.get("answer"), p.getOrDefault("name", ""),
					p.getOrDefault("leixing", ""), p.getOrDefault("number", "") };
			return xml(e(0, "密码保护设置成功", ""));
		case "handbindmobile.asp":
			return xml(bind(a, p));
		case "getvaluem.asp":
			if (!signed(a, p, "{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			return xml(e(0, "查询成功", "<reText>余额:" + money(a) + "元</reText>"));
		case "sendcallbackm.asp":
			if (!signed(a, p, "{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			if (a.phone.isEmpty())
				return xml(e(3, "请先认证您的手机号码", ""));
			callBacks.add(new String[] { a.user, p.get("number") });
			log("call-back request: ring " + a.phone + ", then connect " + p.get("number"));
			return xml(e(0, "回拨请求已发送", ""));
		case "displaycontact.asp":
			if (!signed(a, p, "#&$%#@$SDFG{U}{P}", "LIST_SALT_PLACEHOLDER{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			return xml(contactList(a, p));
		case "batchcontact.asp":
			if (!signed(a, p, "#$%@#&^%^&{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			if (a.phone.isEmpty())
				return xml(e(3, "请先认证您的手机号码再备份通讯录", ""));
			return xml(e(0, "成功备份" + backup(a, p.getOrDefault("strmxl", "")) + "个联系人", ""));
		case "modifcontact.asp":
		case "delcontact.asp": {
			boolean del = name.startsWith("del");
			if (!signed(a, p, del ? "DELETE_SALT_PLACEHOLDER{U}{P}" : "MODIFY_SALT_PLACEHOLDER{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			Contact c = a.contacts.stream().filter(x -> String.valueOf(x.id).equals(p.get("ID"))).findFirst().orElse(null);
			if (c == null)
				return xml(e(1, "联系人不存在", ""));
			if (del) {
				a.contacts.remove(c);
				return xml(e(0, "联系人已删除", ""));
			}
			c.name = p.getOrDefault("contactname", "");
			c.mobile = p.getOrDefault("contactmoblie", "");
			c.phone = p.getOrDefault("contactphone", "");
			return xml(e(0, "联系人修改成功", ""));
		}
		case "addfriendm.asp":
		case "modfriendm.asp":
		case "getfriendm.asp":
			if (!signed(a, p, "nv34JDS*(^$#{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			return xml(family(a, name, p.getOrDefault("number", ""), p.getOrDefault("newnumber", "")));
		case "sendmsg.asp":
			if (!signed(a, p, "PWD_SALT_PLACEHOLDER{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			String text = p.getOrDefault("msg", "");
			if (text.isEmpty() || p.getOrDefault("receive", "").isEmpty())
				return xml(e(1, "收信人和内容不能为空", ""));
			for (String to : p.get("receive").split(",")) {
				Account r = who(to);
				if (r != null)
					r.inbox.add(new Sms(nextId++, a.sender(), now(), text));
				else
					sms(to.trim(), text);
			}
			return xml(e(0, "发送成功", ""));
		case "msgreceive.asp":
			if (!signed(a, p, "<SMS_RECEIVE_SALT>{U}{P}", "!@#%$%^{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			return xml(inbox(a, p));
		case "readmsgreceive.asp":
			if (!signed(a, p, "<SMS_READ_SALT>{U}{P}", "@$%#&^%&*{U}{P}"))
				return xml(e(2, "账号或密码错误", ""));
			a.inbox.stream().filter(m -> String.valueOf(m.id).equals(p.get("id"))).forEach(m -> m.read = true);
			return xml(e(0, "已读", ""));
		case "rmvmsg.asp":
			if (a == null)
				return xml(e(1, "账号不存在", ""));
			a.inbox.removeIf(m -> m.from.equals(p.get("number")));
			return xml(e(0, "已删除", ""));
		case "msm_collect.asp":
			if (a == null || !md5("@#$%SDFG" + u + "$#%D").equals(p.get("pwd")))
				return xml(e(2, "账号或密码错误", ""));
			return xml(templates(p));
		case "newsm.asp": {
			if (news.isEmpty())
				return xml(e(1, "暂无公告", ""));
			News n = news.get(news.size() - 1);
			boolean unread = a != null && a.inbox.stream().anyMatch(m -> !m.read);
			return xml(e(0, n.title(), "<id>" + n.id() + "</id><url>" + baseUrl() + "/mini/news/shownews" + n.id()
					+ ".asp</url><cmd>" + (unread ? 1 : 0) + "</cmd>"));
		}
		case "buginfo_api.asp":
			if (!md5("vnr8#" + u + p.get("ver") + "$%^#$").equals(p.get("pwd")))
				return xml(e(2, "校验失败", ""));
			bugs.add(new BugReport(u, p.get("ver"), p.get("ip"), p.getOrDefault("error", "")));
			log("bug report from " + u);
			return xml(e(0, "已收到", ""));
		default:
			return page(path, name, a, p);
		}
	}

	private Reply serverList(String sid) {
		String who = "";
		try {
			who = new String(Base64.getMimeDecoder().decode(sid), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
		}
		log("server list for sid " + who);
		String ip = bind.getHostAddress(), enc = "";
		String[] d = ip.split("\\.");
		if (d.length == 4) // the app reads w.x.y.z back from "(w+1).y.x.(z+2)"
			enc = Base64.getEncoder().encodeToString(((Integer.parseInt(d[0]) + 1) + "." + d[2] + "." + d[1] + "."
					+ (Integer.parseInt(d[3]) + 2)).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><voip uid=\"0\">");
		for (int i = 1; i <= 2; i++)
			sb.append("<server type=\"VOIP\"><alias>VOIP").append(i).append("</alias><ip>").append(enc)
					.append("</ip><port>").append(SIGNAL_PORT).append("</port></server>");
		sb.append("<update>").append(update).append("</update><desc>").append(updateDesc).append("</desc><downurl>")
				.append(baseUrl()).append("/dl/Alicall.apk</downurl></voip>");
		return xml(sb.toString());
	}

	private String findPassword(Account a, String number, String pwd) {
		if (a == null)
			a = who(number);
		if (!md5("vnr8^*98UR@#" + number).equals(pwd) && !md5("YOUR_SALT_HERE" + number).equals(pwd))
			return e(2, "校验失败", "");
		if (a == null || a.phone.isEmpty() || !a.phone.equals(number))
			return e(1, "该号码不是此账号认证的手机号码", "");
		sms(number, "您的账号" + a.user + "的密码是:" + a.password);
		return e(0, "密码已发送到您的手机" + number + ",请注意查收", "");
	}

	private String bind(Account a, Map<String, String> p) {
		String number = p.getOrDefault("newnumber", ""), code = p.getOrDefault("code", "");
		if (a == null || !md5(a.user + "YOUR_SALT").equals(p.get("pwd")))
			return e(2, "账号校验失败", "");
		if (!number.matches("1[3458]\\d{9}"))
			return e(1, "手机号码不规范", "");
		Account other = who(number);
		if (other != null && other != a)
			return e(1, "该号码已被其他账号认证", "");
		if (code.isEmpty()) {
			a.pendingPhone = number;
			a.pendingCode = String.format("%06d", random.nextInt(1000000));
			sms(number, "您的验证码是:" + a.pendingCode);
			return e(0, "验证码已发送到" + number + ",请注意查收", "");
		}
		if (!number.equals(a.pendingPhone) || !code.equals(a.pendingCode))
			return e(1, "验证码错误,请重新输入", "");
		a.phone = number;
		a.pendingCode = a.pendingPhone = null;
		return e(0, "手机号码认证成功", "");
	}

	private String contactList(Account a, Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<result><count>" + a.contacts.size() + "</count>");
		int size = num(p.get("pagtotal")), page = Math.max(1, num(p.get("pags")));
		for (int i = (page - 1) * size; i < Math.min(a.contacts.size(), page * size); i++) {
			Contact c = a.contacts.get(i);
			sb.append("<contact><id>").append(c.id).append("</id><name>").append(c.name).append("</name><mobile>")
					.append(c.mobile).append("</mobile><phone>").append(c.phone).append("</phone></contact>");
		}
		return sb.append("</result>").toString();
	}

	private int backup(Account a, String strmxl) {
		Matcher m = Pattern.compile("<contact>(.*?)</contact>", Pattern.DOTALL).matcher(strmxl);
		int n = 0;
		while (m.find()) {
			String name = dec(tag(m.group(1), "contactname")), mobile = tag(m.group(1), "contactmoblie"), phone = tag(m.group(1), "contactphone");
			if (mobile.isEmpty() && phone.isEmpty())
				continue;
			n++;
			if (a.contacts.stream().noneMatch(c -> c.name.equals(name) && c.mobile.equals(mobile) && c.phone.equals(phone)))
				a.contacts.add(new Contact(nextId++, name, mobile, phone));
		}
		return n;
	}

	private static String tag(String s, String t) {
		Matcher m = Pattern.compile("<" + t + ">(.*?)</" + t + ">", Pattern.DOTALL).matcher(s);
		return m.find() ? m.group(1).trim() : "";
	}

	private String family(Account a, String name, String number, String newnumber) {
		switch (name) {
		case "addfriendm.asp":
			if (number.isEmpty() || a.family.contains(number))
				return e(1, "该亲情号码已存在或为空", "");
			a.family.add(number);
			return e(0, "亲情号码添加成功", "");
		case "modfriendm.asp":
			int i = a.family.indexOf(number);
			if (i < 0 || newnumber.isEmpty())
				return e(1, "要修改的亲情号码不存在", "");
			a.family.set(i, newnumber);
			return e(0, "亲情号码修改成功", "");
		default:
			return e(0, a.family.isEmpty() ? "您还没有设置亲情号码" : "#" + String.join("#", a.family), "");
		}
	}

	private String inbox(Account a, Map<String, String> p) {
		List<Sms> all = new ArrayList<>(a.inbox);
		all.sort((x, y) -> x.read == y.read ? y.id - x.id : x.read ? 1 : -1); // unread first, newest first
		StringBuilder sb = new StringBuilder("<result><count>" + all.size() + "</count>");
		int size = Math.max(1, num(p.get("pagtotal"))), page = Math.max(1, num(p.get("pags")));
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			Sms m = all.get(i);
			sb.append("<msg><id>").append(m.id).append("</id><replay>").append(m.from).append('#').append(m.time)
					.append("</replay><content>").append(m.text).append("</content><msgstat>").append(m.read ? 1 : 0)
					.append("</msgstat></msg>");
		}
		return sb.append("</result>").toString();
	}

	private String templates(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		List<String> list = new ArrayList<>();
		for (String[] t : templates)
			if (type.isEmpty() || t[0].equals(type))
				list.add(t[1]);
		int size = Math.max(1, num(p.get("pagtotal"))), page = Math.max(1, num(p.get("pags")));
		StringBuilder sb = new StringBuilder("<result><count>" + list.size() + "</count>");
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
			sb.append("<msg><content>").append(list.get(i)).append("</content></msg>");
		return sb.append("</result>").toString();
	}

	// ---------------------------------------------------------------- web pages

	private Reply page(String path, String name, Account a, Map<String, String> p) {
		String user = esc(p.getOrDefault("username", ""));
		switch (name) {
		case "index.asp":
			if (path.contains("/share/"))
				return html("分享赚话费", "<p>邀请好友安装本软件,好友激活后您将获得通话奖励。</p>"
						+ "<p><a href=\"ailiao://invite\">短信邀请通讯录好友</a></p>"
						+ "<p><a href=\"ailiao://copypast|" + enc("我在用网络电话打电话,下载地址: " + baseUrl() + "/dl/Alicall.apk")
						+ "\">复制邀请链接</a></p><p><a href=\"ailiao://targeturl|" + baseUrl() + "/dl/Alicall.apk\">下载页面</a></p>");
			return html("帮助中心", "<h3>资费与使用说明</h3><p>直拨: 通过网络拨打,按账户余额计费;余额不足时无法拨出。</p>"
					+ "<p>回拨: 服务器先呼叫您认证的手机,接听后再接通对方。</p><p>网络短信: 发送给本软件用户。</p>"
					+ "<ul><li><a href=\"" + baseUrl() + "/mini/sys/about.asp?username=" + user + "\">关于我们</a></li></ul>"
					+ "<h3 id=\"t3\">充值帮助</h3>" + RECHARGE_HELP);
		case "help.asp":
			return html("充值帮助", RECHARGE_HELP);
		case "about.asp":
			return html("关于我们", "<p>网络电话 " + esc(p.getOrDefault("ver", "")) + "</p>");
		case "feedback.asp":
			if (!p.getOrDefault("content", "").isEmpty()) {
				feedback.add(new String[] { p.getOrDefault("username", ""), p.get("content") });
				return html("意见反馈", "<p>感谢您的反馈,我们会尽快处理。</p>");
			}
			return html("意见反馈", "<form method=\"post\" action=\"" + baseUrl() + "/mini/sys/feedback.asp\">"
					+ "<input type=\"hidden\" name=\"username\" value=\"" + user + "\"/><textarea name=\"content\"></textarea>"
					+ "<input type=\"submit\" value=\"提交\"/></form>");
		case "getuserval.asp":
			if (a == null || !md5(a.user + "SALT_PLACEHOLDER" + a.password).equals(p.get("pwd")))
				return html("余额查询", "<p>账号或密码错误,请重新登录。</p>");
			return html("余额查询", "<p>账号: " + esc(a.user) + "</p><p>余额: " + money(a) + "元</p><p>认证号码: "
					+ (a.phone.isEmpty() ? "未认证" : a.phone) + "</p>");
		case "pay.asp":
			if (p.containsKey("card")) { // payment is not available here: never paid, never credited
				log("recharge attempt by " + p.get("username") + ": unpaid, balance unchanged");
				return html("充值", "<p>支付未完成:充值服务暂不可用,未付款,账户余额未变动。</p>");
			}
			if (a == null || !md5(a.user + "$%^2cDFs3" + a.password).equals(p.get("pwd")))
				return html("充值", "<p>账号或密码错误,请重新登录。</p>");
			return html("充值", "<p>账号: " + esc(a.user) + " 余额: " + money(a) + "元</p><form method=\"post\" action=\""
					+ baseUrl() + "/mini/pay/pay.asp\"><input type=\"hidden\" name=\"username\" value=\"" + user
					+ "\"/>卡号<input name=\"card\"/>密码<input name=\"cardpwd\" type=\"password\"/>"
					+ "<input type=\"submit\" value=\"充值\"/></form>");
		default:
			log("unknown request " + path);
			return xml(e(1, "未知请求", ""));
		}
	}

	private Reply newsPage(String name) {
		int id = num(name.replaceAll("\\D", ""));
		for (News n : news)
			if (n.id() == id)
				return html(esc(n.title()), "<p>" + n.time() + "</p><p>" + esc(n.body()) + "</p>");
		return html("公告", "<p>该公告不存在。</p>");
	}

	// ---------------------------------------------------------------- call signalling and voice

	private void serveCall(Socket s) {
		Call call = null;
		DatagramSocket rtp = null;
		open.add(s);
		try (s) {
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder buf = new StringBuilder();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				for (int i = 0; i < n; i++)
					b[i] ^= 0x56;
				buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
				for (int end; (end = buf.indexOf("\r\n\r\n")) >= 0; buf.delete(0, end + 4)) {
					Map<String, String> m = new HashMap<>();
					for (String line : buf.substring(0, end).split("\r\n"))
						if (line.indexOf(':') > 0)
							m.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
					String type = m.getOrDefault("Type", "");
					if (type.equals("MakeCall") && call == null) {
						String user = m.getOrDefault("UserName", "");
						call = new Call(user, m.getOrDefault("CalledNumber", ""));
						calls.add(call);
						Account a = account(user);
						String refuse = a == null || !md5("A" + a.password + "FFFF").equals(m.get("Password")) ? "账号或密码错误"
								: a.balance <= 0 ? "您的账户余额不足,请充值后再拨打" : null;
						log("MakeCall " + user + " -> " + call.number + (refuse == null ? " accepted" : " refused: " + refuse));
						if (refuse != null) {
							call.result = "refused";
							send(out, "Type: MakeCall\r\nResult: Refused\r\nErrorMsg: " + b64(refuse) + "\r\n\r\n");
							continue;
						}
						rtp = new DatagramSocket(new InetSocketAddress(bind, 0));
						open.add(rtp);
						DatagramSocket voice = rtp;
						daemon(() -> echo(voice), "standin-rtp").start();
						send(out, "Type: MakeCall\r\nResult: Accepted\r\nPort: " + rtp.getLocalPort() + "\r\n\r\n");
						Call c = call;
						daemon(() -> {
							send(out, "Type: CallStatus\r\nStatus: Ringing\r\n\r\n");
							pause(800);
							if (c.end == 0 && send(out, "Type: CallStatus\r\nStatus: Established\r\n\r\n"))
								c.result = "established";
						}, "standin-progress").start();
					} else if (type.equals("Hungup")) {
						if (call != null)
							call.result = "hungup";
						send(out, "Type: CallStatus\r\nStatus: Cleared\r\nClearedReason: " + b64("通话结束") + "\r\n\r\n");
						return;
					} else if (type.equals("DTMF")) {
						log("DTMF " + m.get("Char"));
						if (call != null)
							call.dtmf.append(m.getOrDefault("Char", ""));
					}
				}
			}
		} catch (IOException e) {
		} finally {
			open.remove(s);
			if (call != null && call.end == 0)
				call.end = System.currentTimeMillis();
			if (rtp != null) {
				rtp.close();
				open.remove(rtp);
			}
		}
	}

	private boolean send(OutputStream out, String msg) {
		byte[] b = msg.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++)
			b[i] ^= 0x56;
		try {
			synchronized (out) {
				out.write(b);
				out.flush();
				pause(250); // the app reads one message per read()
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sends every datagram back to where it came from, unchanged (ping replies and voice). */
	private static void echo(DatagramSocket sock) {
		byte[] b = new byte[2048];
		while (!sock.isClosed())
			try {
				DatagramPacket d = new DatagramPacket(b, b.length);
				sock.receive(d);
				sock.send(new DatagramPacket(d.getData(), d.getLength(), d.getSocketAddress()));
			} catch (IOException e) {
				if (sock.isClosed())
					return;
			}
	}

	// ---------------------------------------------------------------- helpers

	/** Whether pwd is the MD5 the app builds from one of the forms ({U} user, {P} password). */
	private static boolean signed(Account a, Map<String, String> p, String... forms) {
		if (a == null)
			return false;
		for (String f : forms)
			if (md5(f.replace("{U}", a.user).replace("{P}", a.password)).equals(p.get("pwd")))
				return true;
		log("signature mismatch for " + a.user);
		return false;
	}

	private Account who(String id) {
		String n = id.trim();
		if (n.startsWith("+86"))
			n = n.substring(3);
		else if (n.startsWith("86") && n.length() > 11)
			n = n.substring(2);
		if (accounts.containsKey(n))
			return accounts.get(n);
		for (Account a : accounts.values())
			if (!a.phone.isEmpty() && a.phone.equals(n))
				return a;
		return null;
	}

	private void sms(String number, String text) {
		smsLog.add(number + ": " + text);
		log("SMS (not sent) to " + number + ": " + text);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String e(int ret, String msg, String extra) {
		return "<result><retVal>" + ret + "</retVal><msg>" + msg + "</msg>" + extra + "</result>";
	}

	private static Reply xml(String s) {
		return new Reply("text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		return new Reply("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title
				+ "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String money(Account a) {
		return String.format(Locale.ROOT, "%.2f", a.balance);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void log(String s) {
		System.out.println("[stand-in] " + s);
	}
}
