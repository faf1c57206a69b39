// Stand-in for the lottery server that can't be had: recharges, withdrawals and the bound bank card.
package stub.server;

import static stub.server.LotteryServer.CLIENT;
import static stub.server.LotteryServer.WAP;
import static stub.server.LotteryServer.fen;
import static stub.server.LotteryServer.lines;
import static stub.server.LotteryServer.number;
import static stub.server.State.yuan;

import java.util.Arrays;
import java.util.Map;

import stub.server.LotteryServer.Fail;
import stub.server.State.Account;
import stub.server.State.BankCard;

class PayHandlers {

	/** Banks the voice recharge works with: name, code (the codes of the withdrawal bank list). */
	static final String[][] VOICE_BANKS = { { "招商银行", "MERCHANTS" }, { "农业银行", "AGRICULTURAL" },
			{ "广东发展银行", "00052" }, { "深圳发展银行", "SDEVELOPMENT" } };
	static final String BRANCH_BANKS = "农业银行,交通银行,农村信用社,其他银行";
	static final long WITHDRAW_FEE = 200, WITHDRAW_MIN = 1000;
	static final String[] CARRIERS = { "中国移动", "中国联通", "中国电信" };
	/**
	 * Card type, name, card number rule, password rule, face values (yuan); 20% fee. What the client
	 * takes in a numeric field may be any digits: the card issuer checks them, not this stand-in.
	 */
	static final String[][] CARDS = {
			{ "JUNNET", "骏网一卡通", "\\d+", "\\d+", "5,10,15,30,50,100" },
			{ "QQCARD", "QQ卡", "\\d+", "\\d+", "5,10,15,20,30,60,100,200" },
			{ "SNDACARD", "盛大卡", ".+", ".+", "5,10,30,35,45,100,350,1000" },
			{ "ZHENGTU", "征途卡", ".+", ".+", "5,10,15,20,25,30,50,60,68,100,300,468" },
			{ "WANMEI", "完美卡", ".+", ".+", "15,30,50,100" },
			{ "JIUYOU", "久游卡", ".+", ".+", "10,30,50" },
			{ "NETEASE", "网易卡", ".+", ".+", "6,10,15,20,30,50" },
			{ "SOHU", "搜狐卡", ".+", ".+", "5,10,15,30,100" } };

	static void addTo(final LotteryServer s) {
		final State st = s.state;

		// mobile phone card (701)
		s.on(CLIENT + "pay.jsp?cmd=701", q -> {
			Account a = s.user(q);
			int money = number(q.get("money"), "充值卡面额");
			int carrier = number(q.get("cardname"), "充值卡类型");
			if (!Arrays.asList(5, 10, 20, 30, 50, 100).contains(money) || carrier < 0 || carrier > 2) {
				throw new Fail("1", "充值卡面额或类型不正确");
			}
			useCard(st, "MOBILE", q.get("cardid"), q.get("cardpwd"), "\\d{1,20}", "\\d{1,20}");
			a.book(State.RECHARGE, money * 100L, CARRIERS[carrier] + "充值卡充值" + money + "元");
			return lines("0", "充值请求已提交");
		});

		// game and prepaid cards (6102), 20% fee
		s.on(WAP + "depoCard.do", "24834", q -> {
			Account a = s.user(q);
			String[] card = null;
			for (String[] c : CARDS) {
				if (c[0].equals(q.get("cardTypeCombine"))) {
					card = c;
				}
			}
			if (card == null) {
				throw new Fail("1", "不支持该充值卡");
			}
			int money = number(q.get("payMoney"), "充值卡面额");
			if (!Arrays.asList(card[4].split(",")).contains(String.valueOf(money))) {
				throw new Fail("1", card[1] + "没有" + money + "元面额");
			}
			useCard(st, card[0], q.get("sn"), q.get("password"), card[2], card[3]);
			a.book(State.RECHARGE, money * 80L, card[1] + "充值" + money + "元，扣除手续费" + yuan(money * 20L) + "元");
			return "0";
		});

		// Alipay voice recharge (6108): Alipay phones the given mobile to confirm the payment
		s.on(WAP + "getZfbMclient.do?cmd=6108", "24840", q -> {
			Account a = s.user(q);
			long money = fen(q.get("alimoney"), "支付金额");
			String mobile = q.get("receive_mobile");
			if (mobile == null || !mobile.matches("\\d+")) {
				throw new Fail("1", "手机号码不正确");
			}
			System.out.println("Alipay calls " + mobile + " to confirm " + yuan(money) + " yuan for " + a.name);
			a.book(State.RECHARGE, money, "支付宝语音充值" + yuan(money) + "元");
			return "0";
		});

		// bank card voice recharge (6104): the bank phones the given mobile; the card becomes the bound card
		s.on(WAP + "depoDna.do", "24836", q -> {
			Account a = s.user(q);
			if ("".equals(a.realName) || !a.realName.equals(q.get("cn")) || !a.idNumber.equals(q.get("cardNo"))) {
				throw new Fail("1", "持卡人姓名或身份证号与实名信息不符");
			}
			long money = fen(q.get("money"), "充值金额");
			String phone = q.get("phone"), cardNo = q.get("bankCard");
			// the card is typed in a text field, or is the bound card; the phone in a numeric field
			boolean bound = a.card != null && a.card.cardNo.equals(cardNo);
			if (phone == null || !phone.matches("\\d+") || cardNo == null || !bound && !cardNo.matches("\\d{12,19}")) {
				throw new Fail("1", "手机号码或银行卡号不正确");
			}
			if (voiceBank(q.get("bankEnm")) == null) {
				throw new Fail("1", "语音充值暂不支持该银行");
			}
			BankCard c = bind(a, q.get("bankEnm"), voiceBank(q.get("bankEnm")), cardNo);
			c.region = q.get("bankCity");
			System.out.println("Bank calls " + phone + " to confirm " + yuan(money) + " yuan from card " + cardNo);
			a.book(State.RECHARGE, money, "银联语音充值" + yuan(money) + "元");
			return "0";
		});

		// identity and bound card for the voice recharge (3168): bound card, or the banks to pick from
		s.on(CLIENT + "user2.jsp?cmd=309", q -> {
			Account a = s.user(q);
			StringBuilder b = new StringBuilder(lines("0", a.realName, a.idNumber));
			BankCard c = a.card;
			if (c != null && voiceBank(c.bankCode) != null) {
				b.append("</p>").append(lines("0", c.bankCode, c.bankName, c.region, c.cardNo));
			} else {
				b.append("</p>").append(lines("1", "请选择银行"));
				for (String[] bank : VOICE_BANKS) {
					b.append("</p>").append(lines(bank[0], bank[1]));
				}
			}
			return b.toString();
		});

		// identity, balance, withdrawal settings and bound card for the withdrawal page (3158)
		s.on(CLIENT + "user2.jsp?cmd=308", q -> {
			Account a = s.user(q);
			BankCard c = a.card;
			// part 3: "1" when the bound card's bank needs a branch (开户行); part 4: the banks that do
			String branch = c != null && BRANCH_BANKS.contains(c.bankName) ? "1" : "0";
			String settings = a.name + "*" + yuan(WITHDRAW_MIN) + "*" + yuan(WITHDRAW_FEE) + "*" + branch + "*" + BRANCH_BANKS;
			String text = lines("0", a.realName, a.idNumber) + "</p>" + lines("0", yuan(a.balance)) + "</p>" + lines("0", settings);
			return c == null ? text : text + "</p>" + lines(c.bankName, c.branch, c.cardNo, c.bankCode);
		});

		// withdrawal fee (5050): 0, fee, amount paid out, remark
		s.on(CLIENT + "user2.jsp?cmd=306", q -> {
			long amount = withdrawable(s.user(q), q);
			return lines("0", yuan(WITHDRAW_FEE), yuan(amount - WITHDRAW_FEE), "预计1-3个工作日到账");
		});

		// withdrawal (5022): 0, new balance; the card becomes the bound card
		s.on(CLIENT + "user2.jsp?cmd=307", q -> {
			Account a = s.user(q);
			long amount = withdrawable(a, q);
			String cardNo = q.get("payeeAccount");
			if ("".equals(a.realName) || !a.realName.equals(q.get("name"))) {
				throw new Fail("1", "收款人姓名与实名信息不符");
			}
			if (cardNo == null || !cardNo.matches("\\d+")) {
				throw new Fail("1", "银行卡号不正确");
			}
			BankCard c = bind(a, q.get("bankbrief"), q.get("bankname"), cardNo);
			c.branch = "null".equals(q.get("subbankname")) ? c.branch : q.get("subbankname");
			a.book(State.WITHDRAWAL, -amount, "提现" + yuan(amount) + "元到" + c.bankName + "(尾号"
					+ cardNo.substring(cardNo.length() - 4) + ")，手续费" + yuan(WITHDRAW_FEE) + "元");
			return lines("0", yuan(a.balance));
		});
	}

	static void useCard(State st, String type, String number, String password, String numberRule, String passwordRule) {
		if (number == null || password == null || !number.matches(numberRule) || !password.matches(passwordRule)) {
			throw new Fail("1", "充值卡卡号或密码不正确");
		}
		if (!st.usedCards.add(type + ":" + number)) {
			throw new Fail("1", "该充值卡已使用");
		}
	}

	static long withdrawable(Account a, Map<String, String> q) {
		long amount = fen(q.get("amount"), "提现金额");
		if (amount < WITHDRAW_MIN || amount > a.balance) {
			throw new Fail("1", "提现金额须在" + yuan(WITHDRAW_MIN) + "元到可用余额" + yuan(a.balance) + "元之间");
		}
		return amount;
	}

	static String voiceBank(String code) {
		for (String[] bank : VOICE_BANKS) {
			if (bank[1].equals(code)) {
				return bank[0];
			}
		}
		return null;
	}

	/** Binds the card; the same card keeps its region and branch. */
	static BankCard bind(Account a, String bankCode, String bankName, String cardNo) {
		BankCard c = new BankCard(bankCode, bankName, cardNo);
		if (a.card != null && cardNo.equals(a.card.cardNo)) {
			c.region = a.card.region;
			c.branch = a.card.branch;
		}
		return a.card = c;
	}
}
