// Stand-in for the lottery server that can't be had: issues, bets and group buys (合买).
package stub.server;

import static stub.server.LotteryServer.CLIENT;
import static stub.server.LotteryServer.lines;
import static stub.server.LotteryServer.number;
import static stub.server.State.yuan;

import java.util.ArrayList;
import java.util.List;

import stub.server.LotteryServer.Fail;
import stub.server.State.Account;
import stub.server.State.Game;
import stub.server.State.Issue;
import stub.server.State.Plan;
import stub.server.State.Sale;

class GameHandlers {

	static final String[] SECRECY = { "所有人可见", "参与人可见", "完全保密" };

	/**
	 * The next open issues as "issue</br>seconds left</p>" entries (the client drops the last, empty
	 * paragraph). The seconds are rounded up: 11运夺金's countdown asks for the next issue once they
	 * have run out, which must not be before the deadline.
	 */
	static String issueList(State st, String gameCode) {
		StringBuilder b = new StringBuilder();
		long now = st.now();
		for (Issue i : st.games.get(gameCode).open(now, 5)) {
			b.append(lines(i.label, (i.deadline - now + 999) / 1000)).append("</p>");
		}
		return b.toString();
	}

	static void addTo(final LotteryServer s) {
		final State st = s.state;

		// open issues of a game (B001_0 ... QL730_5 from the menu, 3079 from the bet screens)
		s.on(CLIENT + "playgame.jsp?cmd=111", q -> issueList(st, game(st, q.get("playname")).code));

		// bet (3099): 0, message, ticket password, new balance; 52003 when the balance is too low
		s.on(CLIENT + "playgame.jsp?cmd=112", q -> {
			Account a = s.user(q);
			Game g = game(st, q.get("playname"));
			Issue first = open(st, g, q.get("selltermcode"));
			int multiple = number(q.get("zs"), "倍数"), periods = number(q.get("zh"), "守号期数");
			long amount = number(q.get("paymoney"), "投注金额") * 100L;
			if (multiple < 1 || periods < 1 || periods > 50 || amount <= 0 || "".equals(q.get("code"))) {
				throw new Fail("1", "投注内容不正确");
			}
			if (a.balance < amount) {
				throw new Fail("52003", "您的余额为" + yuan(a.balance) + "元，本次投注需" + yuan(amount) + "元");
			}
			Sale sale = new Sale();
			sale.id = st.newId("T");
			sale.account = a.id;
			sale.game = g.code;
			sale.play = q.get("playname");
			sale.code = q.get("code");
			sale.multiple = multiple;
			sale.winStop = "1".equals(q.get("winstop"));
			sale.amount = amount;
			sale.channel = q.get("sellchannel");
			sale.password = LotteryServer.code6(st);
			sale.issues.add(first.label);
			for (Issue i = first; sale.issues.size() < periods; sale.issues.add(i.label)) {
				i = g.after(i);
			}
			st.sales.add(sale);
			a.book(State.PAYMENT, -amount, g.name + "第" + first.label + "期投注" + (periods > 1 ? "，守号" + periods + "期" : ""));
			return lines("0", "投注成功", sale.password, yuan(a.balance));
		});

		// group-buy hall (3085): 0, page, page count, then per plan: id, two display lines, colour
		s.on(CLIENT + "playgame2.jsp?cmd=501", q -> {
			boolean full = "2".equals(q.get("type"));
			List<Plan> found = new ArrayList<Plan>();
			for (Plan p : st.plans.values()) {
				if (p.game.equals(q.get("playname")) && (full ? p.sold >= p.shares : p.sold < p.shares && !closed(st, p))) {
					found.add(0, p);
				}
			}
			int size = Math.max(1, number(q.get("pagesize"), "pagesize"));
			int pages = Math.max(1, (found.size() + size - 1) / size);
			int page = Math.min(pages, Math.max(1, number(q.get("pageindex"), "pageindex")));
			StringBuilder b = new StringBuilder(lines("0", page, pages));
			for (Plan p : found.subList((page - 1) * size, Math.min(found.size(), page * size))) {
				int progress = p.sold * 100 / p.shares;
				b.append("</p>").append(lines(p.id, p.nickname + "  " + yuan(p.total) + "元  " + progress + "%",
						"第" + p.issue + "期 " + p.title, progress >= 50 ? "CC0000" : "333333"));
			}
			return b.toString();
		});

		// start a plan (3081): 0, message, new balance
		s.on(CLIENT + "playgame2.jsp?cmd=502", q -> {
			Account a = s.user(q);
			Game g = game(st, q.get("playname"));
			String[] hm = q.get("hminfo").split(":");
			Issue issue = open(st, g, hm[0]);
			int total = number(q.get("allmoney"), "方案金额"), shares = number(q.get("fs"), "份数");
			int bought = count(q.get("rgfs")), guarantee = count(q.get("bdfs"));
			int commission = number(q.get("tc"), "提成"), secrecy = number(q.get("bm"), "保密类型");
			if (total < 8 || shares < 1 || total * 100 % shares != 0 || "".equals(q.get("code"))) {
				throw new Fail("1", "合买方案不能低于8元，每份金额须为整分");
			}
			if (commission < 0 || commission > 10 || secrecy < 0 || secrecy > 2) {
				throw new Fail("1", "提成或保密设置不正确");
			}
			int least = (shares * Math.max(commission, 1) + 99) / 100;
			if (bought < least || bought + guarantee > shares) {
				throw new Fail("1", "认购不能低于" + least + "份，认购与保底之和不能超过" + shares + "份");
			}
			Plan p = new Plan();
			p.price = total * 100L / shares;
			long pay = p.price * (bought + guarantee);
			if (a.balance < pay) {
				throw new Fail("52003", "余额不足，需" + yuan(pay) + "元");
			}
			p.id = st.newId("H");
			p.creator = a.id;
			p.nickname = a.name;
			p.game = g.code;
			p.issue = issue.label;
			p.multiple = hm.length > 1 ? number(hm[1], "倍数") : 1;
			p.code = q.get("code");
			p.title = q.get("title");
			p.total = total * 100L;
			p.shares = shares;
			p.sold = bought;
			p.guarantee = guarantee;
			p.commission = commission;
			p.secrecy = secrecy;
			p.buyers.put(a.id, bought);
			st.plans.put(p.id, p);
			a.book(State.PAYMENT, -pay, "发起" + g.name + "合买" + p.id + "，认购" + bought + "份" + (guarantee > 0 ? "，保底" + guarantee + "份" : ""));
			return lines("0", "发起合买成功", yuan(a.balance));
		});

		// buy shares (3083): 0, message, new balance
		s.on(CLIENT + "playgame2.jsp?cmd=503", q -> {
			Account a = s.user(q);
			Plan p = plan(st, q.get("sellid"));
			if (!p.game.equals(q.get("playname"))) {
				throw new Fail("1", "彩种与方案不符");
			}
			if (closed(st, p)) {
				throw new Fail("1", "该方案已截止");
			}
			int n = number(q.get("fs"), "认购份数");
			if (p.sold >= p.shares) {
				throw new Fail("1", "该方案已满员");
			}
			if (n < 1 || n > p.shares - p.sold) {
				throw new Fail("1", "认购份数须在1到" + (p.shares - p.sold) + "份之间");
			}
			long pay = p.price * n;
			if (a.balance < pay) {
				throw new Fail("52003", "余额不足，需" + yuan(pay) + "元");
			}
			p.sold += n;
			p.buyers.put(a.id, n + (p.buyers.containsKey(a.id) ? p.buyers.get(a.id) : 0));
			a.book(State.PAYMENT, -pay, "认购" + st.games.get(p.game).name + "合买" + p.id + "，" + n + "份");
			return lines("0", "合买成功", yuan(a.balance));
		});

		// plan numbers, paged (30b9): 0, page, page count, then one ticket's numbers per paragraph
		s.on(CLIENT + "playgame2.jsp?cmd=505_2", q -> {
			Plan p = plan(st, q.get("hmid"));
			String viewer = q.get("account");
			if (!(p.secrecy == 0 || p.creator.equals(viewer) || closed(st, p) || p.secrecy == 1 && p.buyers.containsKey(viewer))) {
				throw new Fail("1", p.secrecy == 1 ? "该方案仅对参与人公开" : "该方案截止后公开");
			}
			String[] schemes = p.code.split("\\|\\|");
			int size = Math.max(1, number(q.get("pagesize"), "pagesize"));
			int pages = Math.max(1, (schemes.length + size - 1) / size);
			int page = Math.min(pages, Math.max(1, number(q.get("pageindex"), "pageindex")));
			StringBuilder b = new StringBuilder(lines("0", page, pages));
			for (int k = (page - 1) * size; k < Math.min(schemes.length, page * size); k++) {
				b.append("</p>").append(numbers(schemes[k]));
			}
			return b.toString();
		});

		// plan detail (30c3): game, share price, shares left, issue, display lines..., plan id (not shown)
		s.on(CLIENT + "playgame2.jsp?cmd=506_2", q -> {
			Plan p = plan(st, q.get("sellid"));
			int left = p.shares - p.sold;
			return lines(p.game, yuan(p.price), left, p.issue,
					"发起人：" + p.nickname,
					"彩种：" + st.games.get(p.game).name + " 第" + p.issue + "期",
					"方案金额：" + yuan(p.total) + "元，共" + p.shares + "份",
					"每份：" + yuan(p.price) + "元，剩余" + left + "份",
					"进度：" + p.sold * 100 / p.shares + "%，保底" + p.guarantee + "份",
					"提成：" + p.commission + "%，" + SECRECY[p.secrecy],
					"宣言：" + p.title,
					p.id);
		});
	}

	static Game game(State st, String code) {
		Game g = st.game(code);
		if (g == null) {
			throw new Fail("1", "没有这个彩种");
		}
		return g;
	}

	static Issue open(State st, Game g, String label) {
		Issue i = g.issue(label);
		if (i == null || i.deadline <= st.now()) {
			throw new Fail("1", "第" + label + "期已截止销售");
		}
		return i;
	}

	static Plan plan(State st, String id) {
		Plan p = st.plans.get(id);
		if (p == null) {
			throw new Fail("1", "方案不存在");
		}
		return p;
	}

	static boolean closed(State st, Plan p) {
		return st.games.get(p.game).issue(p.issue).deadline <= st.now();
	}

	/** "B001*010203040506~06~" as "01 02 03 04 05 06 | 06": two digits a number, "~" ends a zone. */
	static String numbers(String ticket) {
		StringBuilder b = new StringBuilder();
		for (String zone : ticket.substring(ticket.indexOf('*') + 1).split("~")) {
			b.append(b.length() > 0 ? " | " : "");
			for (int k = 0; k + 2 <= zone.length(); k += 2) {
				b.append(k > 0 ? " " : "").append(zone, k, k + 2);
			}
		}
		return b.toString();
	}

	static int count(String s) {
		return s == null || "".equals(s) ? 0 : number(s, "份数");
	}
}
