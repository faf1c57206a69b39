/*
 * Static helpers for a Java ME client (javax.microedition.lcdui) fall into four groups: UTF-8 and
 * percent-encoding of strings, building LotteryConfig ticket descriptions as '#'- and
 * '@'-delimited strings, splitting and pixel-width wrapping of text, and small number formatting
 * and rounding. The only shared state is the hexDigits table, filled once by the static
 * initializer and then only read by urlEncode. urlEncode depends on toUtf8, and wrapLines depends
 * on split and wrapText, which measures text with Fonts.textMetrics. Each ticket factory first
 * turns the screen width into a column count, then appends header and section fields to a
 * StringBuffer and hands the finished string to LotteryConfig.
 */
package app.lottery.util;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.lottery.rules.LotteryConfig;

/**
 * All members are static and no method keeps state between calls.
 */
public class LotteryUtils {
	
	/**
	 * Null gives false, and so does a string with only tabs or other whitespace, because the only
	 * byte tested is 0x20.
	 */
	public static boolean containsSpace(String str) {
		if (str != null) {
			// getBytes uses the platform default charset, so the scan works on encoded bytes
			// rather than chars.
			byte[] tmp = str.getBytes();
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] == 0x20)
					return true;
			}
		}

		return false;
	}


	/**
	 * Each char is encoded on its own, by range, into one to three bytes. For example "é" (0xE9)
	 * becomes 0xC3 0xA9.
	 */
	public static byte[] toUtf8(String input) {
		int len = input.length();
		// Four bytes per char is the upper bound of any branch below, so the loop can write
		// without bounds checks; three chars reserve 12 bytes.
		byte utf8_bytes[] = new byte[len << 2];

		int count = 0;
		for (int loop = 0; loop < len; loop++) {
			char ch = input.charAt(loop);
			if (ch < 0x80) {
				// 0x00 to 0x7F are copied as a single byte, so ASCII input comes out unchanged.
				utf8_bytes[count++] = (byte) ch;
			} else if (ch < 0x800) {
				// Two-byte form: the high 5 bits go under the 0xC0 prefix and the low 6 bits under
				// 0x80. For 0xE9 that is 0xE9>>6 = 3, giving 0xC3, and 0xE9&0x3F = 0x29, giving
				// 0xA9.
				utf8_bytes[count++] = (byte) (0xc0 | ((ch >> 6) & 0x1f));
				utf8_bytes[count++] = (byte) (0x80 | (ch & 0x3f));
			} else if (ch < 0x10000) {
				// Three-byte form: the 4, 6 and 6 bit groups go under 0xE0, 0x80 and 0x80. For 中
				// (0x4E2D) the result is 0xE4 0xB8 0xAD.
				utf8_bytes[count++] = (byte) (0xe0 | ((ch >> 12) & 0x0f));
				utf8_bytes[count++] = (byte) (0x80 | ((ch >> 6) & 0x3f));
				utf8_bytes[count++] = (byte) (0x80 | (ch & 0x3f));
			} else if (ch < 0x200000) {
				utf8_bytes[count++] = (byte) (0xf8 | ((ch >> 18) & 0x07));
				utf8_bytes[count++] = (byte) (0x80 | ((ch >> 12) & 0x3f));
				utf8_bytes[count++] = (byte) (0x80 | ((ch >> 6) & 0x3f));
				utf8_bytes[count++] = (byte) (0x80 | (ch & 0x3f));
			}
		}

		// Copying into an array of exactly count bytes means callers see only the written bytes
		// and not the unused tail of the oversized buffer.
		byte bufferBytes[] = new byte[count];
		for (int loop = 0; loop < count; loop++)
			bufferBytes[loop] = utf8_bytes[loop];

		return bufferBytes;
	}

	/**
	 * Returns null when createImage throws IOException, so callers must check for null before
	 * drawing. Runtime exceptions from createImage are not caught.
	 */
	public static Image loadImage(String imgPath) {
		try {
			return Image.createImage(imgPath);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Maps 0 to 15 onto '0'..'9' and then 'A'..'F', so urlEncode writes uppercase hex.
	 */
	private static final char[] hexDigits = new char[16];

	static {
		// Indexes 0 to 9 get '0' to '9'; loop and ch advance together.
		char ch = '0';
		for (int loop = 0; ch <= '9'; ch++, loop++)
			hexDigits[loop] = ch;

		// Indexes 10 to 15 get 'A' to 'F', continuing where the digit loop stopped.
		ch = 'A';
		for (int loop = 10; ch <= 'F'; ch++, loop++)
			hexDigits[loop] = ch;
	}

	/**
	 * Letters, digits and . _ - * pass through; every other char becomes %XX for each of its UTF-8
	 * bytes. "a b" gives "a%20b" and "é" gives "%C3%A9". A null input throws NullPointerException
	 * at input.length().
	 */
	public static String urlEncode(String input) {
		StringBuffer encodedURL = new StringBuffer();
		int len = input.length();

		for (int loop = 0; loop < len; loop++) {
			char ch = input.charAt(loop);

			if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))
					|| ((ch >= '0') && (ch <= '9')) || (ch == '.') || (ch == '_')
					|| (ch == '-') || (ch == '*')) {
				encodedURL.append(ch);
			} else {
				// everything else, a space too, is percent-encoded as UTF-8
				byte[] temp = toUtf8(String.valueOf(ch));
				for (int i = 0; i < temp.length; i++) {
					byte tmp = temp[i];
					// The low nibble gives the second hex digit.
					int val = ((int) tmp) & 0x0F;
					// Masking with 0xF0 after widening removes the sign extension of negative
					// bytes, so index stays within 0 to 15. For byte 0xC3, index is 12 ('C') and
					// val is 3.
					int index = ((((int) tmp) & 0xF0) >> 4);

					encodedURL.append('%');
					encodedURL.append(hexDigits[index]);
					encodedURL.append(hexDigits[val]);
				}
			}
		}

		return encodedURL.toString();
	}


	/**
	 * Builds one ticket config as a string: top-level fields are separated by '#', and each '@'
	 * starts a number-area section with its own '#' fields. The width picks the column count.
	 */
	public static LotteryConfig createDoubleColorTicket(String issue,
			String deadline, int width) {
		// Columns by width: 480 and up gives 12, 360–479 gives 8, 320–359 gives 9, 240–319 gives
		// 8, and anything lower keeps 7. The count does not rise steadily with width.
		int columns = 7;
		if (width >= 480) {
			columns = 12;
		} else if (width >= 360) {
			columns = 8;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		}

		// The header has nine '#'-separated values, with issue fifth and deadline sixth. Sections
		// follow the ninth value with no '#' because each starts with '@'. issue and deadline are
		// inserted as given, so a '#' or '@' inside them would look like a separator in the built
		// string.
		StringBuffer config = new StringBuffer()
				.append("B001")
				.append('#')
				.append("双色球")
				.append('#')
				.append("双色球")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#').append(2)
				.append('#').append(100000)
				.append('#').append(1)
				.append(
						new StringBuffer().append('@')
								.append(33)
								.append('#').append("0").append('#').append(
										columns).append('#').append(1)
								.append('#').append("红球")
								.append('#').append("6")
								.append('#').append("20")
								.append('#').append("6-6-6"))
				.append(
						new StringBuffer().append('@')
								.append(16)
								.append('#').append("-1").append('#').append(
										columns).append('#').append(2)
								.append('#').append("蓝球")
								.append('#').append("1")
								.append('#').append(16)
								.append('#').append("1-1-1"));

		// Only the finished string is passed on; LotteryConfig does the splitting.
		return new LotteryConfig(config.toString());
	}

	/**
	 * Returns twelve play types that share the issue, deadline and column count. Each uses one
	 * 11-number section, except the positional plays, which use one section per position.
	 */
	public static LotteryConfig[] createYunDuoTickets(String issue,
			String deadline, int width) {
		
		// The thresholds match createDoubleColorTicket except that 480 and up gives 10. The 176
		// branch sets the same 7 as the default, so every width below 240 yields 7.
		int columns = 7;
		if (width >= 480) {
			columns = 10;
		} else if (width >= 360) {
			columns = 8;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		} else if (width >= 176) {
			columns = 7;
		}

		// In every config of this method the ninth header value is a prize description text rather
		// than the 1 the other factories use. Each later block rebuilds config from scratch and
		// changes only the code, the play name, the text and the section values.
		StringBuffer config = new StringBuffer()
				.append("10701").append('#').append("11运夺金").append('#')
				.append("前一").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选择1个号码,选号与开奖号码第1位一致即中奖13元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
				);
		// This and each later config is created as soon as its string is built, so reusing the
		// config variable for the next play does not affect it.
		LotteryConfig q1 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10702").append('#').append("11运夺金").append('#')
				.append("任二").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选2个号码,选号与开奖号码任意2位一致即中奖6元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(2)
								.append('#').append(11)
								.append('#').append("2-2-2")
				);
		LotteryConfig q2 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10703").append('#').append("11运夺金").append('#')
				.append("任三").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选3个号码,选号与开奖号码任意3位一致即中奖19元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(3)
								.append('#').append(11)
								.append('#').append("3-3-3")
				);
		LotteryConfig q3 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10704").append('#').append("11运夺金").append('#')
				.append("任四").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选4个号码,选号与开奖号码任意4位一致即中奖78元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(4)
								.append('#').append(11)
								.append('#').append("4-4-4")
				);
		LotteryConfig q4 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10705").append('#').append("11运夺金").append('#')
				.append("任五").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选5个号码,选号与开奖号码全部一致即中奖540元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(5)
								.append('#').append(11)
								.append('#').append("5-5-5")
				);
		LotteryConfig q5 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10706").append('#').append("11运夺金").append('#')
				.append("任六").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选6个号码,选号任意5位与开奖号码一致即中奖90元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(6)
								.append('#').append(11)
								.append('#').append("6-6-6")
				);
		LotteryConfig q6 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10707").append('#').append("11运夺金").append('#')
				.append("任七").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选7个号码,选号任意5位与开奖号码一致即中奖26元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(7)
								.append('#').append(11)
								.append('#').append("7-7-7")
				);
		LotteryConfig q7 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10708").append('#').append("11运夺金").append('#')
				.append("任八").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选8个号码,选号任意5位与开奖号码一致即中奖9元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(8)
								.append('#').append(11)
								.append('#').append("8-8-8")
				);
		LotteryConfig q8 = new LotteryConfig(config.toString());

		// This positional play has two sections, one per position, each with 11 numbers. The other
		// plays in this method use a single section.
		config = new StringBuffer()
				.append("10709").append('#').append("11运夺金").append('#')
				.append("前2直").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("每位至少选1个号码,与开奖的前2位相同且顺序一致即中奖130元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("万位")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("千位")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
				);
		LotteryConfig q9 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10711").append('#').append("11运夺金").append('#')
				.append("前2组").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选2个号码,选号与开奖号码的前2位一致(顺序不限),即中奖65元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(2)
								.append('#').append(11)
								.append('#').append("2-2-2")
				);
		LotteryConfig q10 = new LotteryConfig(config.toString());

		// Code 10710 is built after 10711, so code order and variable order differ here.
		config = new StringBuffer()
				.append("10710").append('#').append("11运夺金").append('#')
				.append("前3直").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("每位选1个号,与开奖的前3位相同且顺序一致即中1170元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("万位")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("千位")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("百位")
								.append('#').append(1)
								.append('#').append(11)
								.append('#').append("1-1-1")
				);
		// Three positional sections, one for each of the first three places.
		LotteryConfig q11 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10712").append('#').append("11运夺金").append('#')
				.append("前3组").append('#').append(50).append('#')
				.append(issue).append('#').append(deadline).append('#')
				.append(2).append('#').append(20000).append('#')
				.append("至少选择3个号码,选号与开奖号码的前3位一致(顺序不限),即中奖195元.")
				.append(
						(new StringBuffer())
								.append('@').append(11)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("号码")
								.append('#').append(3)
								.append('#').append(11)
								.append('#').append("3-3-3")
				);
		LotteryConfig q12 = new LotteryConfig(config.toString());

		// The array order is fixed as q1..q12, which places 10711 before 10710; any caller that
		// picks a play by index depends on this order.
		return new LotteryConfig[] { q1, q2, q3, q4, q5, q6, q7, q8, q9, q10,
				q11, q12 };
	}

	/**
	 * Returns three configs: a direct play with one 10-number section per digit position, followed
	 * by two single-section group plays. Column selection is the same as in createYunDuoTickets.
	 */
	public static LotteryConfig[] create3DTickets(String issue,
			String deadline, int width) {
		
		int columns = 7;
		if (width >= 480) {
			columns = 10;
		} else if (width >= 360) {
			columns = 8;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		} else if (width >= 176) {
			columns = 7;
		}

		// This header keeps the ninth value 1, and the three positional sections each have 10
		// numbers.
		StringBuffer config = new StringBuffer()
				.append("D3")
				.append('#')
				.append("3D")
				.append('#')
				.append("直选")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(100000)
				.append('#')
				.append(1)
				.append(
						(new StringBuffer())
								.append('@').append(10)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("百位")
								.append('#').append(1)
								.append('#').append(10)
								.append('#').append("1-1-1")
								.append('@').append(10)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("十位")
								.append('#').append(1)
								.append('#').append(10)
								.append('#').append("1-1-1")
								.append('@').append(10)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("个位")
								.append('#').append(1)
								.append('#').append(10)
								.append('#').append("1-1-1")
				);
		LotteryConfig d3 = new LotteryConfig(config.toString());

		// A single-section group play; its last triple is "2-1-1", while the group-six variant
		// below uses "3-3-3".
		config = new StringBuffer()
				.append("D301")
				.append('#')
				.append("3D")
				.append('#')
				.append("组三")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(100000)
				.append('#')
				.append(1)
				.append(
						(new StringBuffer())
								.append('@').append(10)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("组三")
								.append('#').append(2)
								.append('#').append(10)
								.append('#').append("2-1-1")
				);
		LotteryConfig d3Group3 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("D302")
				.append('#')
				.append("3D")
				.append('#')
				.append("组六")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(100000)
				.append('#')
				.append(1)
				.append(
						(new StringBuffer())
								.append('@').append(10)
								.append('#').append("-1")
								.append('#').append(columns)
								.append('#').append(1)
								.append('#').append("组六")
								.append('#').append(3)
								.append('#').append(10)
								.append('#').append("3-3-3")
				);
		LotteryConfig d3Group6 = new LotteryConfig(config.toString());

		return new LotteryConfig[] { d3, d3Group3, d3Group6 };
	}

	/**
	 * Builds one config whose inner buffer holds two sections back to back: 35 numbers with "0" as
	 * second field and group 1, then 12 numbers with "-1" and group 2. Column selection is the
	 * same as in createDoubleColorTicket.
	 */
	public static LotteryConfig createDaLeTouTicket(String issue,
			String deadline, int width) {
		
		int columns = 7;
		if (width >= 480) {
			columns = 12;
		} else if (width >= 360) {
			columns = 8;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		}

		// This header uses 20000 as the eighth value, where createDoubleColorTicket uses 100000.
		StringBuffer config = new StringBuffer()
				.append("113")
				.append('#')
				.append("大乐透")
				.append('#')
				.append("大乐透")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(20000)
				.append('#')
				.append(1)
				.append(
						(new StringBuffer())
								.append('@')
								.append(35)
								.append('#')
								.append("0")
								.append('#')
								.append(columns)
								.append('#')
								.append(1)
								.append('#')
								.append("前区")
								.append('#')
								.append(5)
								.append('#')
								.append(18)
								.append('#')
								.append("5-5-5")
								.append('@').append(12).append('#').append("-1")
								.append('#').append(columns).append('#')
								.append(2).append('#').append("后区")
								.append('#').append(2)
								.append('#').append(12).append('#')
								.append("2-2-2")
				);

		return new LotteryConfig(config.toString());
	}

	/**
	 * Has the same layout as create3DTickets (one three-position direct play and two group plays)
	 * but different codes and 20000 as the eighth header value.
	 */
	public static LotteryConfig[] createPaiLie3Tickets(String issue,
			String deadline, int width) {
		
		int columns = 7;
		if (width >= 480) {
			columns = 10;
		} else if (width >= 360) {
			columns = 8;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		} else if (width >= 176) {
			columns = 7;
		}

		StringBuffer config = new StringBuffer()
				.append("108")
				.append('#')
				.append("排列三")
				.append('#')
				.append("单选")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(20000)
				.append('#')
				.append(1)
				.append(
						new StringBuffer().append('@')
								.append(10).append('#').append("-1").append('#')
								.append(columns).append('#').append(1)
								.append('#').append("百位").append('#').append(1)
								.append('#').append(10).append('#').append("1-1-1")
								.append('@').append(10).append('#').append("-1")
								.append('#').append(columns).append('#').append(1)
								.append('#').append("十位").append('#').append(1)
								.append('#').append(10).append('#').append("1-1-1")
								.append('@').append(10).append('#').append("-1")
								.append('#').append(columns).append('#').append(1)
								.append('#').append("个位").append('#').append(1)
								.append('#').append(10).append('#').append("1-1-1")
				);
		LotteryConfig pl3 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10801")
				.append('#')
				.append("排列三")
				.append('#')
				.append("组三")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(20000)
				.append('#')
				.append(1)
						.append(
								(new StringBuffer())
										.append('@')
										.append(10)
										.append('#')
										.append("-1")
										.append('#')
										.append(columns)
										.append('#')
										.append(1)
										.append('#')
										.append("组三")
										.append('#')
										.append(2)
										.append('#')
										.append(10)
										.append('#')
										.append("2-1-1")
						);
		LotteryConfig pl3Group3 = new LotteryConfig(config.toString());

		config = new StringBuffer()
				.append("10802")
				.append('#')
				.append("排列三")
				.append('#')
				.append("组六")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(2)
				.append('#')
				.append(20000)
				.append('#')
				.append(1)
				.append(
						(new StringBuffer())
								.append('@')
								.append(10)
								.append('#')
								.append("-1")
								.append('#')
								.append(columns)
								.append('#')
								.append(1)
								.append('#')
								.append("组六")
								.append('#')
								.append(3)
								.append('#')
								.append(10)
								.append('#')
								.append("3-3-3")
				);
		LotteryConfig pl3Group6 = new LotteryConfig(config.toString());

		return new LotteryConfig[] { pl3, pl3Group3, pl3Group6 };
	}

	/**
	 * Here width 360–479 gives 7 columns, while 320–359 gives 9 and 240–319 gives 8.
	 */
	public static LotteryConfig createQiLeCaiTicket(String issue,
			String deadline, int width) {
		
		int columns = 7;
		if (width >= 480) {
			columns = 12;
		} else if (width >= 360) {
			columns = 7;
		} else if (width >= 320) {
			columns = 9;
		} else if (width >= 240) {
			columns = 8;
		}

		// The seventh header value is 3, while the other factories use 2, and the single section
		// holds 30 numbers.
		StringBuffer config = new StringBuffer()
				.append("QL730")
				.append('#')
				.append("七乐彩")
				.append('#')
				.append("七乐彩")
				.append('#')
				.append(50)
				.append('#')
				.append(issue)
				.append('#')
				.append(deadline)
				.append('#')
				.append(3)
				.append('#')
				.append(100000)
				.append('#')
				.append(1)
					.append(
						new StringBuffer().append('@')
							.append(30)
							.append('#')
							.append("0")
							.append('#')
							.append(columns)
							.append('#')
							.append(1)
							.append('#')
							.append("球号")
							.append('#')
							.append(7)
							.append('#')
							.append(20)
							.append('#')
							.append("7-7-7")
				);
				
		return new LotteryConfig(config.toString());
	}

	/**
	 * Null or empty input returns "". A longer string is cut to its first length chars.
	 */
	public static String substringTo(String str, int length) {
		if (str == null || (str != null && str.length() <= 0)) {
			return "";
		}
		// A length beyond the string returns it unchanged; a negative length makes substring
		// throw.
		if (length <= str.length()) {
			str = str.substring(0, length);
		}
		return str;
	}

	/**
	 * A longer string is cut to length-1 chars plus "..", so "abcdef" with 4 gives "abc.." of five
	 * chars. Null or empty returns "". If length is 0 and the string is not empty, substring(0,
	 * -1) throws.
	 */
	public static String ellipsize(String str, int length) {
		if (str == null || (str != null && str.length() <= 0)) {
			return "";
		}
		if (length < str.length()) {
			str = str.substring(0, length - 1) + "..";
		}
		return str;
	}

	/**
	 * value is a count of seconds. 5400 gives hour 1 and "距截止1小时", while 1799 gives hour 0 and
	 * "距截止29分钟". Both units are truncated, not rounded.
	 */
	public static String formatDeadline(int value) {
		String content = "";

		int hour = 0;
		int minute = 0;
		int second = 0;

		second = value;
		hour = value / 3600;
		if (hour == 0) {
			minute = value / 60;
			content = "距截止" + minute + "分钟";
		} else {
			content = "距截止" + hour + "小时";
		}
		return content;
	}

	/**
	 * Same output as formatDeadline, but the seconds arrive as a decimal string.
	 */
	public static String formatDeadlineSeconds(String value) {
		String content = "";

		int hour = 0;
		int minute = 0;
		int second = 0;
		// An empty string gives the label with no number. A null or non-numeric value reaches
		// parseInt, which throws NumberFormatException.
		if (!"".equals(value)) {
			second = Integer.parseInt(value);
			hour = second / 3600;
			if (hour == 0) {
				minute = second / 60;
				content = "距截止" + minute + "分钟";
			} else {
				content = "距截止" + hour + "小时";
			}
		} else {
			content = "距截止分钟";
		}
		return content;
	}

	/**
	 * Adds at most one '0': "7" with 2 gives "07", and "7" with 3 also gives "07".
	 */
	public static String padLeft(String str, int length) {
		if (str.length() < length) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Left-pads with as many zeros as needed, so 7 with length 3 gives "007". If the number
	 * already has length digits or more, it is returned unchanged.
	 */
	public static String padNumber(int num, int length) {
		StringBuffer tmp = new StringBuffer();
		tmp.append(num);
		int len = length - tmp.length();
		for (int i = 0; i < len; i++) {
			// insert(0, 0) inserts the int 0, which is written as the char '0'.
			tmp.insert(0, 0);
		}
		return tmp.toString();
	}

	/**
	 * Greedy wrap: the line grows one char at a time until Fonts.textMetrics reports it wider than
	 * width, then it ends just before the last char added. At 10 px per char and width 25,
	 * "abcdef" gives ["ab", "cd", "ef"].
	 */
	public static String[] wrapText(int width, String content) {
		Vector strs = new Vector();
		int startIndex = 0;
		for (int i = 1; i < content.length(); i++) {
			String s = content.substring(startIndex, i);
			int strWidth = Fonts.textMetrics.stringWidth(s);
			if (strWidth > width) {
				// s covers startIndex..i-1 and is too wide, so the line stops before index i-1 and
				// the next line starts with that char.
				String substr = content.substring(startIndex, i - 1);
				strs.addElement(substr);
				startIndex = i - 1;
			}
		}
		// The remainder is always added, so empty content gives a single empty string.
		strs.addElement(content.substring(startIndex, content.length()));
		String[] result = new String[strs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) strs.elementAt(i);
		}
		return result;
	}

	/**
	 * Finds break points by the same rule as wrapText, so the result is one less than the length
	 * of wrapText's array for the same input. The "abcdef" example above gives 2.
	 */
	public static int countWrappedLines(int width, String content) {
		int count = 0;
		int startIndex = 0;
		for (int i = 1; i < content.length(); i++) {
			String s = content.substring(startIndex, i);
			int strWidth = Fonts.textMetrics.stringWidth(s);
			if (strWidth > width) {
				count++;
				startIndex = i - 1;
			}
		}
		return count;
	}

	/**
	 * Returns the pieces between occurrences of flag, with empty pieces kept. "a</br></br>b</br>"
	 * gives ["a", "", "b", ""].
	 */
	public static String[] split(String content, String flag) {
		Vector strs = new Vector();
		int startIndex = 0;
		int endIndex = 0;
		while ((endIndex = content.indexOf(flag, startIndex)) != -1) {
			String substr = content.substring(startIndex, endIndex);
			strs.addElement(substr);
			// Skipping flag.length() chars moves the search past the whole separator; this needs a
			// non-empty flag to advance.
			startIndex = endIndex + flag.length();
		}
		strs.addElement(content.substring(startIndex, content.length()));
		String[] result = new String[strs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) strs.elementAt(i);
		}
		return result;
	}

	/**
	 * Splits on the "</p>" tag.
	 */
	public static String[] splitParagraphs(String content) {
		return split(content, "</p>");
	}

	/**
	 * Splits on the "</br>" tag.
	 */
	public static String[] splitLines(String content) {
		return split(content, "</br>");
	}

	/**
	 * The first pass wraps each "</br>" line and adds up the pieces to size the result array
	 * exactly; the second pass copies them in order. Two lines that wrap to 2 and 1 pieces
	 * therefore give three entries.
	 */
	public static String[] wrapLines(int width, String content) {
		String[] result = null;
		int total = 0;
		String[] lines = LotteryUtils.split(content, "</br>");
		String[][] wrappedLines = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			wrappedLines[i] = LotteryUtils.wrapText(width, lines[i]);
			total = total + wrappedLines[i].length;
		}
		result = new String[total];
		int idx = 0;
		for (int i = 0; i < wrappedLines.length; i++) {
			for (int j = 0; j < wrappedLines[i].length; j++) {
				result[idx++] = wrappedLines[i][j];
			}
		}
		return result;
	}

	/**
	 * Puts a space after every two chars, so "010203" gives "01 02 03 " with a trailing space.
	 * Null, strings shorter than two chars and odd lengths are returned as given.
	 */
	public static String spaceOutPairs(String source) {
		String result = "";
		if (source == null || source.length() < 2 || source.length() % 2 != 0) {
			return source;
		}
		int index = 0;

		while (index < source.length()) {
			result += source.substring(index, index + 2) + " ";
			index += 2;
		}
		return result;
	}

	/**
	 * Takes percent of totalCount and rounds up: "12.5" of "10" is 1.25, which becomes 2. Either
	 * string must parse, otherwise a NumberFormatException is thrown.
	 */
	public static int percentCeil(String percent, String totalCount) {
		float count = (Float.parseFloat(percent) / 100)
				* Integer.parseInt(totalCount);
		int intValue = (int) count;
		if (count > intValue) {
			intValue = intValue + 1;
		}
		return intValue;
	}

	/**
	 * Counts whole hundreds and rounds up any remainder: "250" gives 3 and "200" gives 2.
	 */
	public static int ceilHundreds(String money) {
		int amount = Integer.parseInt(money);
		int hundreds = amount / 100;
		if (((amount % 100) != 0)) {
			hundreds = hundreds + 1;
		}
		return hundreds;
	}

}
