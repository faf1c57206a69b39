/*
 * Checks how the three bet panels count 注数 and stake for lottery configs built by LotteryUtils,
 * and what their random mode, setMode(1), produces. Each test builds a config, wraps it in a panel
 * laid out over a fixed 240-wide area, marks numbers in the config's zone buffers and reads the
 * count. Picks made after the panel is built still count, since the panel reads the same buffers.
 * Random-mode tests take the encoded tickets apart with checkTickets and check their number, range
 * and order.
 */
package app.lottery.util;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import app.lottery.rules.LotteryConfig;
import app.lottery.ui.*;
import app.ui3.AppController;
import app.ui3.Emu;

/**
 * 注数 of the configs built here, as the bet panels count them (product over zones of the
 * "r-m-s" titles), and their 机选 tickets. Runs in the headless emulator.
 */
public class LotteryUtilsTest {

    /**
     * Controller of the emulator, passed to every panel built here.
     */
    static AppController app;

    @BeforeClass
    public static void headlessDevice() throws Exception {
        app = Emu.start();
    }

    /**
     * A listener whose methods all do nothing and return null, for the panels' required listener
     * that these tests never observe.
     */
    static <T> T nop(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> null));
    }

    /**
     * One issue with its seconds, the pick-list values every panel gets.
     */
    static final String[] QS = {"2012100"}, SECONDS = {"3600"};

    static BetPanel panel(LotteryConfig config) {
        BetPanel p = new BetPanel(app, nop(PagerListener.class));
        p.setOptions(QS, SECONDS);
        p.setLayout(0, 30, 240, 260, config, 0);
        return p;
    }

    static BetPanel2 panel2(LotteryConfig[] configs, int play) {
        BetPanel2 p = new BetPanel2(app, nop(PaintListener.class));
        p.setPickList(QS, SECONDS);
        p.init(0, 30, 240, 260, configs, 0);
        // onSelect picks the play index among the configs, so panel2(c, 1) works on c[1].
        p.onSelect(null, play);
        return p;
    }

    /** 11运夺金 play by lottery code. */
    static LotteryConfig play(String code) {
        LotteryConfig[] all = LotteryUtils.createYunDuoTickets("2012100", "3600", 240);
        // Linear search by game type; an unknown code fails the test with the code as its message.
        for (int i = 0; i < all.length; i++) if (code.equals(all[i].getGameType())) return all[i];
        throw new AssertionError(code);
    }

    static BetPanel3 panel3(LotteryConfig config) {
        BetPanel3 p = new BetPanel3(app, nop(DialogListener.class));
        p.setOptions(QS, SECONDS);
        p.setup(0, 30, 240, 260, new LotteryConfig[] {config});
        return p;
    }

    /** Marks numbers (buffer indexes) as picked in zone z; the panels share the config's zones. */
    static void pick(LotteryConfig c, int z, int... idx) {
        // Setting buffer[i] to 1 marks index i as picked.
        for (int i : idx) c.getBets()[z].buffer[i] = 1;
    }

    /**
     * Checks a 机选 code string "z~z~||z~z~": each ticket zone holds exactly n distinct ascending
     * 2-digit numbers in [lo, hi]; countAndHi gives (n, hi) per zone.
     */
    static void checkTickets(String code, int tickets, int lo, int... countAndHi) {
        // checkTickets(code, 5, 1, 6, 33, 1, 16) expects 5 tickets, each with 6 numbers from 1 to
        // 33 and then 1 number up to 16, so zone 0 is 12 characters; the trailing "~" leaves one
        // more piece, hence the + 1.
        String[] t = LotteryUtils.split(code, "||");
        assertEquals(tickets, t.length);
        for (String ticket : t) {
            String[] zones = LotteryUtils.split(ticket, "~");
            assertEquals(ticket, countAndHi.length / 2 + 1, zones.length);
            for (int z = 0; z < countAndHi.length / 2; z++) {
                assertEquals(ticket, 2 * countAndHi[2 * z], zones[z].length());
                // last starts at lo - 1, so the first number must be at least lo; each next one
                // must be strictly greater, which proves the zone's numbers distinct and
                // ascending.
                for (int k = 0, last = lo - 1; k < countAndHi[2 * z]; k++) {
                    int v = Integer.parseInt(zones[z].substring(2 * k, 2 * k + 2));
                    assertTrue(ticket, v > last && v <= countAndHi[2 * z + 1]);
                    last = v;
                }
            }
        }
    }

    @Test
    public void doubleColorCompoundIsProductOfCombinationsAndPricedAt2Yuan() {
        LotteryConfig c = LotteryUtils.createDoubleColorTicket("2012100", "3600", 240);
        BetPanel p = panel(c);
        pick(c, 0, 0, 4, 11, 17, 22, 29, 32);
        pick(c, 1, 6, 15);
        assertEquals(14, p.computeCombinationCount()); // C(7,6) * C(2,1)
        p.setMultiple(3);
        // Stake is count × 2 yuan × multiple: 14 × 2 × 3 = 84.
        assertEquals(14 * 2 * 3, p.computeStake());
    }

    @Test
    public void fewerPicksThanTheZoneMinimumCountNothing() {
        LotteryConfig c = LotteryUtils.createDoubleColorTicket("2012100", "3600", 240);
        BetPanel p = panel(c);
        // Five reds are one fewer than the six a ticket needs, so the product is 0 whatever the
        // blue.
        pick(c, 0, 0, 1, 2, 3, 4);
        pick(c, 1, 0);
        assertEquals(0, p.computeCombinationCount());
    }

    @Test
    public void threeDStraightMultipliesPositions() {
        LotteryConfig[] c = LotteryUtils.create3DTickets("2012100", "3600", 240);
        BetPanel2 p = panel2(c, 0);
        pick(c[0], 0, 1, 2);
        pick(c[0], 1, 3, 4, 5);
        pick(c[0], 2, 9);
        assertEquals(6, p.computeCombinations()); // 2 * 3 * 1
    }

    @Test
    public void groupThreeCountsOrderedPairs() {
        LotteryConfig[] c = LotteryUtils.create3DTickets("2012100", "3600", 240);
        BetPanel2 p = panel2(c, 1);
        pick(c[1], 0, 0, 3, 5, 8);
        assertEquals(12, p.computeCombinations()); // 2 * C(4,2)
    }

    @Test
    public void groupSixIsCombination() {
        LotteryConfig[] c = LotteryUtils.createPaiLie3Tickets("2012100", "3600", 240);
        BetPanel2 p = panel2(c, 2);
        pick(c[2], 0, 0, 2, 4, 6, 8);
        assertEquals(10, p.computeCombinations()); // C(5,3)
    }

    @Test
    public void elevenFiveAnyFiveIsCombination() {
        LotteryConfig c = play("10705");
        BetPanel3 p = panel3(c);
        pick(c, 0, 0, 1, 2, 3, 4, 5, 6);
        assertEquals(21, p.computeCombinations()); // C(7,5)
    }

    @Test
    public void randomDoubleColorTicketsHoldTheMinimumPicks() {
        LotteryConfig c = LotteryUtils.createDoubleColorTicket("2012100", "3600", 240);
        BetPanel p = panel(c);
        pick(c, 0, 0, 1, 2, 3, 4, 5, 6);
        p.setMode(1);
        // Random mode drops the hand picks, and the count comes from the 5 drawn tickets.
        assertEquals(0, p.countSelected(c.getBets()[0].buffer)); // hand picks dropped
        assertEquals(5, p.computeCombinationCount()); // 5 tickets * C(6,6) * C(1,1)
        checkTickets(p.encodeSelection(), 5, 1, 6, 33, 1, 16);
    }

    @Test
    public void randomGroupThreeTicketsAreDigitPairsWorthTwoEach() {
        BetPanel2 p = panel2(LotteryUtils.create3DTickets("2012100", "3600", 240), 1);
        p.setMode(1);
        // 5 random group-three tickets, each worth 2 注.
        assertEquals(5 * 2, p.computeCombinations());
        checkTickets(p.encodeSelection(), 5, 0, 2, 9);
    }

    @Test
    public void randomFirstThreeStraightNeverRepeatsANumberAcrossPositions() {
        BetPanel3 p = panel3(play("10710"));
        // Repeated 20 times because the tickets are random, so a repeated number across positions
        // is likely to show.
        for (int run = 0; run < 20; run++) {
            p.setMode(1);
            assertEquals(5, p.computeCombinations());
            String code = p.getSelectionCode();
            checkTickets(code, 5, 1, 1, 11, 1, 11, 1, 11);
            for (String t : LotteryUtils.split(code, "||")) {
                // A ticket reads "aa~bb~cc~", so its three numbers start at offsets 0, 3 and 6.
                String a = t.substring(0, 2), b = t.substring(3, 5), d = t.substring(6, 8);
                assertTrue(t, !a.equals(b) && !a.equals(d) && !b.equals(d));
            }
        }
    }
}
