/*
 * Turns one delimited text record into a lottery play configuration. The record is split on '@'
 * into groups: the first group, split on '#', gives the header fields stored in this object, and
 * every later group, split on '#', becomes one Pagination in bets, in the same order. Getters and
 * setters expose the fields directly. The no-argument constructor leaves the fields at their
 * defaults for callers that fill them by setter.
 */
package app.lottery.rules;

import app.lottery.util.LotteryUtils;


public class LotteryConfig {

    public String gameType;
    public String gameName;
    public String extra;
    public int maxMultiple = 50;
    /**
     * Has no default, so it stays 0 unless the parsing constructor or setMultiplier sets it.
     */
    public int multiplier;
    public int maxAmount = 100000;
    public int unitPrice = 2;
    public Pagination[] bets;
    public String playName;
    /**
     * Package-private and never filled by either constructor; only setOptions and setExtraOptions
     * give these arrays values.
     */
    String[] options;
    String[] extraOptions;
    public String issue;
    public String deadline;

    public LotteryConfig(String data){
        // A missing field makes this constructor throw an index error, and a non-numeric value in
        // a numeric position makes Integer.parseInt throw NumberFormatException; nothing is caught
        // here.
        String[] groups = LotteryUtils.split(data, "@");
        int total = groups.length;
        // One Pagination per group after the header: if split returns three groups for "h@s1@s2",
        // subs is 2.
        int subs = total - 1;
        String[] fields = LotteryUtils.split(groups[0], "#");

        // Header field order: 0 game type, 1 game name, 2 play name, 3 max multiple, 4 issue, 5
        // deadline, 6 multiplier, 7 max amount, 8 extra.
        setMultiplier(Integer.parseInt(fields[6]));
        setMaxAmount(Integer.parseInt(fields[7]));
        setDeadline(fields[5]);
        setIssue(fields[4]);
        setMaxMultiple(Integer.parseInt(fields[3]));
        setGameName(fields[1]);
        setPlayName(fields[2]);
        setGameType(fields[0]);
        setExtra(fields[8]);

        // Group i goes to slot i-1, so bets keeps the group order with no gap for the header; with
        // no group after the header the array is empty.
        final Pagination[] paras = new Pagination[subs];
        for (int i=1;i<total; ++i){
            String[] sgs = LotteryUtils.split(groups[i], "#");
            Pagination p;
            p = new Pagination(Integer.parseInt(sgs[0]));
            // A second field of exactly "0" makes the section enabled with cursor 0; any other
            // value, such as "1", disables it with cursor -1.
            if("0".equals(sgs[1])) {
                p.setCursor(0);
                p.setEnabled(true);
            } else {
                p.setCursor(-1);
                p.setEnabled(false);
            }
            // The remaining section fields in order are 2 columns, 3 ball type, 4 label, 5 minimum
            // picks, 6 maximum picks and 7 title; field 0 already went to the Pagination
            // constructor.
            p.setColumns(Integer.parseInt(sgs[2]));
            p.setBallType(Integer.parseInt(sgs[3]));
            p.setLabel(sgs[4]);
            p.setMinPicks(Integer.parseInt(sgs[5]));
            p.setMaxPicks(Integer.parseInt(sgs[6]));
            p.setTitle(sgs[7]);

            paras[i-1] = p;
        }
        setBets(paras);
    }

    /**
     * Leaves the defaults maxMultiple 50, maxAmount 100000 and unitPrice 2; the parsing constructor
     * overwrites the first two but never sets unitPrice.
     */
    public LotteryConfig() {}

    public Pagination[] getBets() {
        return this.bets;
    }

    public String getGameType() {
        return this.gameType;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getMaxMultiple() {
        return this.maxMultiple;
    }

    public int getMaxAmount() {
        return this.maxAmount;
    }

    public int getMultiplier() {
        return this.multiplier;
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    public String getPlayName() {
        return this.playName;
    }

    public String[] getOptions() {
        return this.options;
    }

    public String[] getExtraOptions() {
        return this.extraOptions;
    }

    public String getIssue() {
        return this.issue;
    }

    public String getDeadline() {
        return this.deadline;
    }

    public void setBets(Pagination[] bets) {
        this.bets = bets;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMaxMultiple(int maxMultiple) {
        this.maxMultiple = maxMultiple;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setExtraOptions(String[] extraOptions) {
        this.extraOptions = extraOptions;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
