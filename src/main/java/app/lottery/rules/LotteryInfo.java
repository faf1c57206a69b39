/*
 * Supplies fixed display text for the app: an intro paragraph, an agreement title and a rules
 * description chosen by game name. It also returns the channel string read from a classpath
 * resource. The text methods build their strings from literals on each call and share no state.
 * readChanFile is the only method that does I/O, and it always returns a non-null string, falling
 * back to a built-in default when the resource is absent or unreadable.
 */
package app.lottery.rules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LotteryInfo {

    private InputStream stream;

    /**
     * Puts a carriage return, a space and a newline between the intro sentences and the version
     * line.
     */
    public String getIntroText() {
        return "示例网(sampleco.example)是一家专业的彩票服务提供商，作为福彩中心的正式合作伙伴，我们向用户提供快捷的彩票购买解决方案和彩票数据服务。并致力于让广大彩民可以获得更为安全、便捷、轻松的购彩体验。"
                + "如果您希望对我们有更多了解，可以拨打客服电话4000000000。\r \n"
        + "版本：" + "V2.7";
    }

    public String getAgreementText(){
        return "用户使用协议";
    }

    /**
     * Matches gameName exactly against the Chinese game names; any other value, including null,
     * returns null, so callers must handle a missing rules text.
     */
    public String getGameRules(String gameName){

        String tips= null;

        // Calling equals on the literal keeps a null gameName from throwing; matching is exact, so
        // a name with extra spaces or different characters gets no rules.
        if ("双色球".equals(gameName)) {
            // Rules lines are separated by a carriage return plus a space, not by a newline.
            tips = new StringBuilder()
                    .append("游戏方法 \r ")
                    .append("双色球分为红色球(01-33)和蓝色球(01-16);选择6个或以上(复式)红球和1个蓝球或以上(复式)进行投注。")
                    .append("奖金设置 \r ")
                    .append("一等奖：中6个红球+1个蓝球；最高500万元 \r ")
                    .append("二等奖：中6个红球；当期高等奖奖金的30% \r ")
                    .append("三等奖：中5个红球+1个蓝球；奖金3000元 \r ")
                    .append("四等奖：中5个红球，或者4个红球+1个蓝球;奖金200元 \r ")
                    .append("五等奖：中4个红球，或者3个红球+1个蓝球；奖金10元 \r ")
                    .append("六等奖：中1个蓝球；奖金5元 \r ")
                    .append("开奖时间  \r ")
                    .append("每周二、周四、周日晚21:30分开奖 \r ").toString();
        } else if ("11选5".equals(gameName)){
            tips = new StringBuilder()
                    .append("游戏方法及奖金\r ")
                    .append("选前一中1，单注固定奖金13元 \r ")
                    .append("任选二中2，单注固定奖金6元； \r ")
                    .append("选前二组选，单注固定奖金65元； \r ")
                    .append("选前二直选，单注固定奖金130元。 \r ")
                    .append("任选三中3，单注固定奖金19元； \r ")
                    .append("选前三组选，单注固定奖金195元； \r ")
                    .append("选前三直选，单注固定奖金1170元。 \r ")
                    .append("任选四中4，单注固定奖金78元。 \r ")
                    .append("任选五中5，单注固定奖金540元。 \r ")
                    .append("任选六中5，单注固定奖金90元。 \r ")
                    .append("任选七中5，单注固定奖金26元。 \r ")
                    .append("任选八中5，单注固定奖金9元。 \r ")
                    .append("开奖时间 \r ")
                    .append("每12分钟一期，10分钟销售，2分钟开奖，每天65期 \r ").toString();
        } else if ("3D".equals(gameName)) {
            tips = new StringBuilder()
                    .append("游戏方法  \r ")
                    .append("单选：百位0-9、十位0-9、个位0-9.每位任意选择1个号码为单式投注；选择2个或以上的号码为复式投注； \r ")
                    .append("组3：直接从0-9中任意选择2个或以上的号码进行投注；  \r ")
                    .append("组6：直接从0-9中任意选择3个或以上的号码进行投注。  \r ")
                    .append("2、中奖规则  \r ")
                    .append("单选：投注号码与开奖号码相同且顺序一致。例如：开奖结果为543，所投注号码为：543；  \r ")
                    .append("组3：选号3个数字中有两个相同（如：选号4和5，则组合为445，554）。选号与开奖号码相同顺序不限（如：开奖445，454，544）。则为中奖 \r ")
                    .append("组6：投注号码3个数字与开奖号码相同，顺序不限。 \r ")
                    .append("3、奖金设置  \r ")
                    .append("单选：每注奖金1000元；  \r ")
                    .append("组选3：每注奖金320元；  \r ")
                    .append("组选6：每注奖金160元。  \r ")
                    .append("4、开奖时间  \r ")
                    .append("每日开奖一次").toString();
        } else if ("排列三".equals(gameName)) {
            // Builds text identical to the "3D" branch, so a change to one set of these rules
            // needs the same change in the other.
            tips = new StringBuilder()
                    .append("游戏方法  \r ")
                    .append("单选：百位0-9、十位0-9、个位0-9.每位任意选择1个号码为单式投注；选择2个或以上的号码为复式投注； \r ")
                    .append("组3：直接从0-9中任意选择2个或以上的号码进行投注；  \r ")
                    .append("组6：直接从0-9中任意选择3个或以上的号码进行投注。  \r ")
                    .append("2、中奖规则  \r ")
                    .append("单选：投注号码与开奖号码相同且顺序一致。例如：开奖结果为543，所投注号码为：543；  \r ")
                    .append("组3：选号3个数字中有两个相同（如：选号4和5，则组合为445，554）。选号与开奖号码相同顺序不限（如：开奖445，454，544）。则为中奖 \r ")
                    .append("组6：投注号码3个数字与开奖号码相同，顺序不限。 \r ")
                    .append("3、奖金设置  \r ")
                    .append("单选：每注奖金1000元；  \r ")
                    .append("组选3：每注奖金320元；  \r ")
                    .append("组选6：每注奖金160元。  \r ")
                    .append("4、开奖时间  \r ")
                    .append("每日开奖一次").toString();
        } else  if ("大乐透".equals(gameName)) {
            tips = new StringBuilder()
                    .append("大乐透分为前区(01-35)和后区(01-12)； \r ")
                    .append("选择5个或以上(复式)前区和2个后区或以上(复式)进行投注。 \r 2、奖金设置  \r ")
                    .append("一等奖：中5个前区+2个后区；最高500万元 \r ")
                    .append("二等奖：中5个前区和1个后区；高等奖金20% \r ")
                    .append("三等奖：中5个前区；高等奖金5% \r ")
                    .append("四等奖：中4个前区和2个后区；奖金3000元 \r ")
                    .append("五等奖：中4个前区和1个后区；600元 \r ")
                    .append("六等奖：中3个前区和2个后区，或者中4个前区；100元 \r ")
                    .append("七等奖：中3个前区和1个后区，或者中2个前区和2个后区；10元 \r ")
                    .append("八等奖：中3个前区，或者任意1个前区及2个后区，或者任意2个前区及任意1个后区，或者2个后区。5元").toString();
        } else if ("七乐彩".equals(gameName)) {
            tips = new StringBuilder()
                    .append("游戏方法  \r ")
                    .append("七乐彩共有号码01-30。从01-30中选择7个或以上(复式)号码进行投注； \r ")
                    .append("中奖规则  \r ")
                    .append("一等奖：中7个基本号码 （顺序不限，下同）当期高等奖奖金的70%； \r ")
                    .append("二等奖：中6个基本号码及特别号码，当期高等奖奖金的10%； \r ")
                    .append("三等奖：中6个基本号码，当期高等奖奖金的20%； \r ")
                    .append("四等奖：中5个基本号码及特别号码，奖金200元； \r ")
                    .append("五等奖：中5个基本号码， 奖金50元； \r ")
                    .append("六等奖：中4个基本号码及特别号码，奖金10元； \r ")
                    .append("七等奖：中4个基本号码，奖金5元。 \r 3、开奖时间  \r ")
                    .append("七乐彩由中福彩中心统一开奖，每周一、三、五开奖 ").toString();
        }
        return tips;
    }

    // Reads the bundled channel id from /chan.txt, falling back to the default value
    public String readChanFile() {
        // Returned whenever /chan.txt is not on the classpath or reading it throws.
        final String defaultChannel = "sampleco||sampleco_jar";

        // The leading slash makes the lookup start at the classpath root instead of this class's
        // package.
        InputStream in = getClass().getResourceAsStream("/chan.txt");
        if (in == null) return defaultChannel;
        String s = defaultChannel;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int b;
            // Copies one byte per read call until read returns -1 at end of stream.
            while ((b = in.read()) != -1) {
                bao.write(b);
            }
            bao.flush();
            // Decoding happens only after the whole stream is buffered, so a read failure midway
            // leaves s at the default and not a partial value; the content is returned as is, so a
            // trailing newline in the file stays in the result.
            s = new String(bao.toByteArray(), "UTF-8");

        } catch (Exception e) {
            // Failures are only printed, and the caller still gets the default string.
            e.printStackTrace();
        } finally {
            // Closing runs on success and failure alike, and an exception from close is ignored so
            // it cannot replace the value being returned.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        return s;
    }

}
