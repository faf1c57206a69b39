// Stand-in for the lottery server that can't be had: everything it knows, kept in memory.
package stub.server;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** All amounts are in fen (1/100 yuan). Tests may read and change every field. */
public class State {

	public static final String RECHARGE = "recharge", PAYMENT = "payment", WITHDRAWAL = "withdrawal";
	/** Past issues each game starts with. */
	static final int HISTORY = 20;

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by id
	public final Map<String, Game> games = new LinkedHashMap<String, Game>(); // by code
	public final List<Sale> sales = new ArrayList<Sale>();
	public final Map<String, Plan> plans = new LinkedHashMap<String, Plan>(); // by id
	public final Map<String, String[]> helpTexts = HelpTexts.all(); // helpid ("1h0") -> lines
	public final Set<String> usedCards = new HashSet<String>(); // "<type>:<card number>"
	public final Map<String, String> findPasswordCodes = new HashMap<String, String>(); // phone -> code
	/** Number the phone sends "JHZH <account>" to; the SMS gateway hands such texts to this server. */
	public String smsGatewayNumber = "106575550001";
	/** Newest client version; an older bigver/smaver at login gets the update paragraph. */
	public String latestBigVersion = "002", latestSmallVersion = "007";
	public final Random random = new Random();
	int nextId = 1000;

	public State() {
		addGame("B001", "双色球", 1440);
		addGame("107", "11运夺金", 10);
		addGame("D3", "3D", 1440);
		addGame("113", "大乐透", 1440);
		addGame("108", "排列3", 1440);
		addGame("QL730", "七乐彩", 1440);
	}

	public long now() {
		return System.currentTimeMillis();
	}

	String newId(String prefix) {
		return prefix + (++nextId);
	}

	public Account addAccount(String name, String password) {
		Account a = new Account(newId("U"), name, password);
		accounts.put(a.id, a);
		return a;
	}

	/** Finds an account by id, by name or by bound phone; null if none. */
	public Account account(String key) {
		if (key == null || "".equals(key)) {
			return null;
		}
		if (accounts.containsKey(key)) {
			return accounts.get(key);
		}
		for (Account a : accounts.values()) {
			if (key.equals(a.name) || key.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** The game a play code belongs to: "10701" is 107, "D301" is D3, "10801" is 108. */
	public Game game(String code) {
		if (code == null) {
			return null;
		}
		for (Game g : games.values()) {
			if (code.startsWith(g.code)) {
				return g;
			}
		}
		return null;
	}

	/** Adds the game with its last HISTORY issues, closed; drawDue draws them. */
	void addGame(String code, String name, int minutes) {
		Game g = new Game(code, name, minutes, random);
		games.put(code, g);
		for (long d = g.deadlineAfter(now() - HISTORY * minutes * 60000L); d <= now(); d = g.deadlineAfter(d)) {
			g.add(d);
		}
	}

	/** Draws every issue whose deadline has passed. */
	public void drawDue() {
		for (Game g : games.values()) {
			for (Issue i : g.issues) {
				if (i.draw == null && i.deadline <= now()) {
					i.draw = g.draw();
				}
			}
		}
	}

	public static String yuan(long fen) {
		return (fen < 0 ? "-" : "") + Math.abs(fen) / 100 + "." + String.format("%02d", Math.abs(fen) % 100);
	}

	public static class Account {
		public final String id;
		public String name, password; // password as the client's PasswordEncoder sent it
		public String phone = "", realName = "", idNumber = "";
		public long balance;
		public BankCard card;
		public String unbindCode;
		public final List<Record> records = new ArrayList<Record>();
		public final List<Message> messages = new ArrayList<Message>();

		Account(String id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}

		public int unread() {
			int n = 0;
			for (Message m : messages) {
				if (!m.read && !Message.FEEDBACK.equals(m.kind)) {
					n++;
				}
			}
			return n;
		}

		/** Changes the balance, keeps the record and leaves a notice. */
		void book(String kind, long amount, String text) {
			balance += amount;
			records.add(new Record(kind, amount, balance, text));
			messages.add(new Message(Message.NOTICE, text + "，余额" + yuan(balance) + "元"));
		}
	}

	public static class BankCard {
		public String bankCode, bankName, region = "", branch = "", cardNo;

		BankCard(String bankCode, String bankName, String cardNo) {
			this.bankCode = bankCode;
			this.bankName = bankName;
			this.cardNo = cardNo;
		}
	}

	public static class Record {
		public final long time = System.currentTimeMillis();
		public final String kind, note;
		public final long amount, balanceAfter;

		Record(String kind, long amount, long balanceAfter, String note) {
			this.kind = kind;
			this.amount = amount;
			this.balanceAfter = balanceAfter;
			this.note = note;
		}
	}

	public static class Message {
		public static final String NOTICE = "notice", FEEDBACK = "feedback";
		public final long time = System.currentTimeMillis();
		public final String kind, text;
		public boolean read;

		public Message(String kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}

	public static class Issue {
		public final String game, label;
		public long deadline;
		public String draw; // null until drawn

		Issue(String game, String label, long deadline) {
			this.game = game;
			this.label = label;
			this.deadline = deadline;
		}
	}

	public static class Game {
		static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
		public final String code, name;
		/** Minutes between issues: 10, or 1440 for a daily issue closing at 20:00. */
		public final int minutes;
		public final List<Issue> issues = new ArrayList<Issue>();
		final Random random;

		Game(String code, String name, int minutes, Random random) {
			this.code = code;
			this.name = name;
			this.minutes = minutes;
			this.random = random;
		}

		/** The first n issues still open at time now, creating them as needed. */
		public List<Issue> open(long now, int n) {
			List<Issue> r = new ArrayList<Issue>();
			for (Issue i : issues) {
				if (i.deadline > now && r.size() < n) {
					r.add(i);
				}
			}
			while (r.size() < n) {
				r.add(r.isEmpty() ? add(deadlineAfter(now)) : after(r.get(r.size() - 1)));
			}
			return r;
		}

		/** The drawn issues, newest first. */
		public List<Issue> drawn() {
			List<Issue> r = new ArrayList<Issue>();
			for (Issue i : issues) {
				if (i.draw != null) {
					r.add(0, i);
				}
			}
			return r;
		}

		/** The newest issue with this label, or null. */
		public Issue issue(String label) {
			for (int k = issues.size() - 1; k >= 0; k--) {
				if (issues.get(k).label.equals(label)) {
					return issues.get(k);
				}
			}
			return null;
		}

		public Issue after(Issue i) {
			int k = issues.indexOf(i);
			return k + 1 < issues.size() ? issues.get(k + 1) : add(deadlineAfter(i.deadline));
		}

		Issue add(long deadline) {
			ZoneId z = ZoneId.systemDefault();
			LocalDateTime d = LocalDateTime.ofInstant(Instant.ofEpochMilli(deadline), z);
			String label = d.format(DAY);
			if (minutes == 10) {
				LocalDateTime start = d.minusMinutes(10);
				label = start.format(DAY) + String.format("%03d", (start.getHour() * 60 + start.getMinute()) / 10 + 1);
			}
			Issue i = new Issue(code, label, deadline);
			issues.add(i);
			return i;
		}

		long deadlineAfter(long t) {
			ZoneId z = ZoneId.systemDefault();
			LocalDateTime lt = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), z);
			LocalDateTime d;
			if (minutes == 10) {
				d = lt.truncatedTo(ChronoUnit.HOURS).plusMinutes(lt.getMinute() / 10 * 10 + 10);
			} else {
				d = lt.toLocalDate().atTime(20, 0);
				if (!d.isAfter(lt)) {
					d = d.plusDays(1);
				}
			}
			return d.atZone(z).toInstant().toEpochMilli();
		}

		/** Random winning numbers valid for this game, e.g. "03,09,14,20,27,31+07" or "4,0,9". */
		public String draw() {
			if ("B001".equals(code)) {
				return pick(6, 33) + "+" + pick(1, 16);
			} else if ("113".equals(code)) {
				return pick(5, 35) + "+" + pick(2, 12);
			} else if ("QL730".equals(code)) {
				List<Integer> all = shuffled(30);
				List<Integer> basic = new ArrayList<Integer>(all.subList(0, 7));
				Collections.sort(basic);
				return join(basic) + "+" + String.format("%02d", all.get(7));
			} else if ("107".equals(code)) {
				return pick(5, 11);
			}
			return random.nextInt(10) + "," + random.nextInt(10) + "," + random.nextInt(10);
		}

		String pick(int count, int max) {
			List<Integer> n = new ArrayList<Integer>(shuffled(max).subList(0, count));
			Collections.sort(n);
			return join(n);
		}

		List<Integer> shuffled(int max) {
			List<Integer> all = new ArrayList<Integer>();
			for (int k = 1; k <= max; k++) {
				all.add(k);
			}
			Collections.shuffle(all, random);
			return all;
		}

		static String join(List<Integer> n) {
			StringBuilder b = new StringBuilder();
			for (int k : n) {
				b.append(b.length() > 0 ? "," : "").append(String.format("%02d", k));
			}
			return b.toString();
		}
	}

	/** One bet: a ticket for one issue, or a 守号 sale over several issues. */
	public static class Sale {
		public final long time = System.currentTimeMillis();
		public String id, account, game, play, code, password, channel;
		public List<String> issues = new ArrayList<String>();
		public int multiple;
		public boolean winStop;
		public long amount;
	}

	/** A group-buy plan (合买). */
	public static class Plan {
		public final long time = System.currentTimeMillis();
		public String id, creator, nickname, game, issue, code, title;
		public int multiple, shares, sold, guarantee, commission, secrecy; // secrecy 0 all, 1 buyers, 2 nobody
		public long total, price; // whole plan, one share
		public final Map<String, Integer> buyers = new LinkedHashMap<String, Integer>(); // account id -> shares
	}
}
