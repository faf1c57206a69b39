// Stand-in for the lottery server that can't be had: the place for handlers of the requests the
// record, message and draw screens send (search.jsp, message.jsp lists, draw results).
package stub.server;

import static stub.server.LotteryServer.CLIENT;
import static stub.server.LotteryServer.lines;
import static stub.server.LotteryServer.number;
import static stub.server.State.yuan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.server.LotteryServer.Fail;
import stub.server.State.Account;
import stub.server.State.Game;
import stub.server.State.Issue;
import stub.server.State.Message;
import stub.server.State.Plan;
import stub.server.State.Record;
import stub.server.State.Sale;

/**
 * Paged lists: "0</br>page</br>page count" then one "key</br>text</br>RRGGBB</br>detail..." paragraph
 * per row, no trailing "</p>"; rows are newest first, at most as many as the client asks for.
 */
class MoreHandlers {

	/** Account record kinds by the "type" the account records screen sends; nothing is ever "prize". */
	static final String[][] RECORD_TYPES = { { "3", State.RECHARGE }, { "4", State.PAYMENT }, { "5", "prize" },
			{ "7", State.WITHDRAWAL } };

	static void addTo(final LotteryServer s) {
		final State st = s.state;

		// account records (503f): all, or one kind
		s.on(CLIENT + "search.jsp?cmd=401", q -> {
			Account a = s.user(q);
			String kind = null;
			for (String[] t : RECORD_TYPES) {
				kind = t[0].equals(q.get("type")) ? t[1] : kind;
			}
			if (kind == null && !"0".equals(q.get("type"))) {
				throw new Fail("1", "记录类型不正确");
			}
			List<String> rows = new ArrayList<String>();
			for (int k = 0; k < a.records.size(); k++) {
				Record r = a.records.get(k);
				if (kind == null || kind.equals(r.kind)) {
					String label = State.RECHARGE.equals(r.kind) ? "充值" : State.PAYMENT.equals(r.kind) ? "付款" : "提现";
					rows.add(0, lines("R" + k, day(r.time, "MM-dd") + " " + label + " " + (r.amount > 0 ? "+" : "") + yuan(r.amount),
							r.amount > 0 ? "008000" : "213b5c", r.note, "余额 " + yuan(r.balanceAfter) + "元",
							"时间 " + day(r.time, "yyyy-MM-dd HH:mm")));
				}
			}
			return page(rows, q.get("currpg"), q.get("displaypg"), "");
		});

		// the account's bets (506f) and its 守号 bets over several issues (5027_2)
		s.on(CLIENT + "search.jsp?cmd=405", q -> page(sales(st, s.user(q), false), q.get("currpg"), q.get("displaypg"), ""));
		s.on(CLIENT + "search.jsp?cmd=403", q -> page(sales(st, s.user(q), true), q.get("currpg"), q.get("displaypg"), ""));

		// group-buy plans the account started or joined (5041)
		s.on(CLIENT + "search.jsp?cmd=404", q -> {
			Account a = s.user(q);
			List<String> rows = new ArrayList<String>();
			for (Plan p : st.plans.values()) {
				if (p.buyers.containsKey(a.id)) {
					String status = p.sold >= p.shares ? "已满员" : GameHandlers.closed(st, p) ? "已截止" : "进行中";
					rows.add(0, lines(p.id, st.games.get(p.game).name + " " + p.id + " 认购" + p.buyers.get(a.id) + "份",
							"213b5c", (p.creator.equals(a.id) ? "发起" : "参与") + " 第" + p.issue + "期",
							"方案" + yuan(p.total) + "元 共" + p.shares + "份", "进度" + p.sold * 100 / p.shares + "% " + status));
				}
			}
			return page(rows, q.get("currpg"), q.get("displaypg"), "");
		});

		// latest draw of every lottery (3043), one page; no login needed
		s.on(CLIENT + "playgame.jsp?cmd=110", q -> {
			List<String> rows = new ArrayList<String>();
			for (Game g : st.games.values()) {
				List<Issue> drawn = g.drawn();
				Issue i = drawn.isEmpty() ? null : drawn.get(0);
				rows.add(lines(g.code, g.name + " " + (i == null ? "暂未开奖" : i.label + "期"), i == null ? "666666" : "213b5c",
						i == null ? "" : "开奖号码 " + i.draw));
			}
			return page(rows, "1", String.valueOf(rows.size()), "");
		});

		// drawn issues of one lottery (3046), newest first
		s.on(CLIENT + "playgame.jsp?cmd=108", q -> {
			Game g = GameHandlers.game(st, q.get("playname"));
			List<String> rows = new ArrayList<String>();
			for (Issue i : g.drawn()) {
				rows.add(lines(i.label, i.label + " " + i.draw, "d00000", "开奖日期 " + day(i.deadline, "yyyy-MM-dd")));
			}
			return page(rows, q.get("pageindex"), q.get("pagesize"), "");
		});

		// the account's messages (3216); the page line also carries the unread count
		s.on(CLIENT + "message.jsp?cmd=201", q -> {
			Account a = s.user(q);
			List<String> rows = new ArrayList<String>();
			for (int k = 0; k < a.messages.size(); k++) {
				Message m = a.messages.get(k);
				boolean unread = !m.read && !Message.FEEDBACK.equals(m.kind);
				String title = (Message.FEEDBACK.equals(m.kind) ? "我的反馈：" : "") + m.text;
				rows.add(0, lines("M" + k, title.length() > 11 ? title.substring(0, 11) + "…" : title,
						unread ? "FF0000" : "666666", day(m.time, "yyyy-MM-dd HH:mm")));
			}
			return page(rows, q.get("pageindex"), q.get("pagesize"), "</br>" + a.unread());
		});

		// one message (3218), marked read: 0, unread count left, then the lines shown
		s.on(CLIENT + "message.jsp?cmd=202", q -> {
			Account a = s.user(q);
			String id = q.get("msgid");
			int k = id != null && id.matches("M\\d+") ? Integer.parseInt(id.substring(1)) : -1;
			if (k < 0 || k >= a.messages.size()) {
				throw new Fail("1", "消息不存在");
			}
			Message m = a.messages.get(k);
			m.read = true;
			return lines("0", a.unread(), Message.FEEDBACK.equals(m.kind) ? "我的反馈" : "系统通知",
					"发送时间 " + day(m.time, "yyyy-MM-dd HH:mm"), m.text);
		});
	}

	/** The rows of one page: "0</br>page</br>page count" + extra, then the page's paragraphs. */
	static String page(List<String> rows, String pageText, String sizeText, String extra) {
		int size = Math.max(1, number(sizeText, "pagesize"));
		int pages = Math.max(1, (rows.size() + size - 1) / size);
		int page = Math.min(pages, Math.max(1, number(pageText, "page")));
		StringBuilder b = new StringBuilder(lines("0", page, pages)).append(extra);
		for (String row : rows.subList((page - 1) * size, Math.min(rows.size(), page * size))) {
			b.append("</p>").append(row);
		}
		return b.toString();
	}

	/** The account's sales, newest first; only those over several issues (守号) when multi. */
	static List<String> sales(State st, Account a, boolean multi) {
		List<String> rows = new ArrayList<String>();
		for (Sale sale : st.sales) {
			if (sale.account.equals(a.id) && (!multi || sale.issues.size() > 1)) {
				Game g = st.games.get(sale.game);
				int drawn = 0;
				for (String label : sale.issues) {
					drawn += g.issue(label).draw == null ? 0 : 1;
				}
				String first = sale.issues.get(0), draw = g.issue(first).draw;
				String text = multi ? g.name + " 守" + sale.issues.size() + "期 已开" + drawn + "期"
						: g.name + " " + first + "期 " + sale.amount / 100 + "元";
				rows.add(0, lines(sale.id, text, "213b5c", "号码 " + sale.code, "倍数" + sale.multiple + " 共" + yuan(sale.amount) + "元",
						multi ? "第" + first + "期起" + (sale.winStop ? "，中奖后停止" : "")
								: draw == null ? "未开奖" : "开奖号码 " + draw));
			}
		}
		return rows;
	}

	static String day(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
