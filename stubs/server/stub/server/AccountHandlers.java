// Stand-in for the lottery server that can't be had: accounts, login, phone binding, feedback, help.
package stub.server;

import static stub.server.LotteryServer.CLIENT;
import static stub.server.LotteryServer.SMS_GATEWAY;
import static stub.server.LotteryServer.lines;

import stub.server.LotteryServer.Fail;
import stub.server.State.Account;

class AccountHandlers {

	static final String[] GAME_BY_MENU = { "B001", "107", "D3", "113", "108", "QL730" };

	static void addTo(final LotteryServer s) {
		final State st = s.state;

		// register (3102): 0, account id, number to send the binding SMS to
		s.on(CLIENT + "user.jsp?cmd=002", q -> {
			String name = q.get("account");
			if (name == null || "".equals(name)) {
				throw new Fail("1", "用户名不能为空");
			}
			if (st.account(name) != null) {
				throw new Fail("1", "用户名已存在");
			}
			return lines("0", st.addAccount(name, q.get("pwd")).id, st.smsGatewayNumber);
		});

		// login (3016): user, profile, balance, version, then the open issues of the game
		// picked before logging in (startMode 0, menu cell 0..5), with a closing "</p>"
		s.on(CLIENT + "user.jsp?cmd=008", q -> {
			Account a = st.account(q.get("account"));
			if (a == null || !a.password.equals(q.get("pwd"))) {
				throw new Fail("1", "用户名或密码错误");
			}
			StringBuilder b = new StringBuilder();
			b.append(lines("0", a.id, "", "", "1", "0", "0", "0", "0", "0", String.valueOf(a.unread()), "", ""));
			b.append("</p>").append(lines("0", a.name, a.name, a.phone));
			b.append("</p>").append(State.yuan(a.balance));
			String version = q.get("bigver") + "." + q.get("smaver");
			String latest = st.latestBigVersion + "." + st.latestSmallVersion;
			b.append("</p>").append(version.compareTo(latest) < 0
					? lines("0", "", st.latestBigVersion, st.latestSmallVersion, "", "新版本已发布") : "1");
			int menu = LotteryServer.number(q.get("indexchannel"), "indexchannel");
			if ("0".equals(q.get("itemid")) && menu >= 0 && menu < GAME_BY_MENU.length) {
				b.append("</p>").append(GameHandlers.issueList(st, GAME_BY_MENU[menu]));
			}
			return b.toString();
		});

		// find password (3126 sends a code by SMS to the bound phone, 3126_2 checks it)
		s.on(CLIENT + "user.jsp?cmd=003", q -> {
			String phone = q.get("account");
			Account a = "".equals(phone) ? null : st.account(phone);
			if (a == null || !phone.equals(a.phone)) {
				throw new Fail("1", "该手机号码没有绑定账户");
			}
			if ("".equals(q.get("code"))) {
				String code = LotteryServer.code6(st);
				st.findPasswordCodes.put(phone, code);
				System.out.println("SMS to " + phone + ": 找回密码验证码 " + code);
				return "0";
			}
			if (!q.get("code").equals(st.findPasswordCodes.get(phone))) {
				throw new Fail("1", "验证码错误");
			}
			st.findPasswordCodes.remove(phone);
			a.password = q.get("pwd");
			return "0";
		});

		// number to send "JHZH <account>" to (319a)
		s.on(CLIENT + "user.jsp?cmd=004", q -> {
			s.user(q);
			return lines("0", st.smsGatewayNumber);
		});

		// has the binding SMS arrived? (3196)
		s.on(CLIENT + "user.jsp?cmd=006", q -> {
			if ("".equals(s.user(q).phone)) {
				throw new Fail("1", "尚未收到绑定短信，请稍后再试");
			}
			return "0";
		});

		// change password (3112)
		s.on(CLIENT + "user2.jsp?cmd=302", q -> {
			Account a = s.user(q);
			if (!a.password.equals(q.get("oldpwd"))) {
				throw new Fail("1", "原密码错误");
			}
			a.password = q.get("pwd");
			return "0";
		});

		// real name and ID number (3116)
		s.on(CLIENT + "user2.jsp?cmd=303", q -> {
			Account a = s.user(q);
			String name = q.get("name"), id = q.get("serialNumber");
			if (!"".equals(a.realName) && !(a.realName.equals(name) && a.idNumber.equals(id))) {
				throw new Fail("1", "身份信息已完善，不能修改");
			}
			if ("".equals(name) || id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) {
				throw new Fail("1", "请填写正确的姓名和身份证号");
			}
			a.realName = name;
			a.idNumber = id;
			return "0";
		});

		// balance for the account tab (5026, its 刷新)
		s.on(CLIENT + "user2.jsp?cmd=304", q -> lines("0", State.yuan(s.user(q).balance)));

		// unbind the phone: an empty checkcode sends a code by SMS (3198_2), a code unbinds (3198)
		s.on(CLIENT + "user2.jsp?cmd=305", q -> {
			Account a = s.user(q);
			if ("".equals(a.phone)) {
				throw new Fail("1", "您尚未绑定手机");
			}
			if ("".equals(q.get("checkcode"))) {
				a.unbindCode = LotteryServer.code6(st);
				System.out.println("SMS to " + a.phone + ": 解除绑定验证码 " + a.unbindCode);
				return "0";
			}
			if (!q.get("checkcode").equals(a.unbindCode)) {
				throw new Fail("1", "验证码错误");
			}
			a.unbindCode = null;
			a.phone = "";
			return "0";
		});

		// feedback (3257)
		s.on(CLIENT + "message.jsp?cmd=303", q -> {
			Account a = s.user(q);
			if ("".equals(q.get("content"))) {
				throw new Fail("1", "留言内容不能为空");
			}
			a.messages.add(new State.Message(State.Message.FEEDBACK, q.get("content")));
			return lines("0", "发送成功");
		});

		// help text (601): one list line per "</br>" line
		s.on(CLIENT + "help.jsp?cmd=601", q -> {
			String[] text = st.helpTexts.get(q.get("helpid"));
			return text == null ? "暂无帮助信息" : lines((Object[]) text);
		});

		// the operator's SMS gateway passes on texts sent to smsGatewayNumber: "JHZH <account>"
		// binds the sender's phone to that account (a phone is bound to one account at a time)
		s.on(SMS_GATEWAY + "send", q -> {
			String text = q.get("text").trim(), from = q.get("from");
			System.out.println("SMS from " + from + " to " + q.get("to") + ": " + text);
			Account a = text.startsWith("JHZH ") ? st.account(text.substring(5).trim()) : null;
			if (q.get("to").endsWith(st.smsGatewayNumber) && a != null) {
				for (Account other : st.accounts.values()) {
					if (from.equals(other.phone)) {
						other.phone = "";
					}
				}
				a.phone = from;
			}
			return "0";
		});
	}
}
