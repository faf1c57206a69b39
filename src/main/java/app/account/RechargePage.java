/*
 * Runs the recharge screen: a menu of seven top-up methods and six form pages, all rebuilt into
 * one reused ListView by showPage. Choices from selectors reach onNameSelected and text from edit
 * fields reaches onOk; both copy values into plain string fields. validateInput checks those
 * strings, and submitPayment then either sends them through the RequestTask or opens a browser
 * URL. onData reads the server reply and shows a MessageBox, whose keys come back through
 * onPropertySet and onValueSet. pageIndex is the shared state that decides how keys, pointer
 * events and soft keys are routed, and the selectors exist only after showPage has built their
 * page.
 */
package app.account;

import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.ChoiceItem;
import app.ui2.ItemActionListener;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.NameListener;
import app.ui2.PropertyListener;
import app.ui2.ScrollBar;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Receives callbacks from the request task, the message box and every form item, because each of
 * them is created with this object as its listener.
 */
public class RechargePage extends BaseScreen implements HttpListener, NameListener, ItemActionListener, StatusListener, PropertyListener {
    /**
     * 0 is the menu, and 1 to 6 are the form pages in the same order as the menu items; only
     * showPage assigns it.
     */
    int pageIndex;
    /**
     * A single list is reused for every page: showPage clears it and adds new items each time.
     */
    ListView form; 
    /**
     * Created once in the constructor and added again each time page 6 is built.
     */
    ScrollBar spacer;
    /**
     * The dialog keys passed to show, such as "c01", "n8" or "n10", come back as the key argument
     * of onPropertySet and onValueSet.
     */
    MessageBox dialog;
    /**
     * While this task is active it takes all key and pointer input ahead of the form.
     */
    RequestTask payment = null;

    /**
     * Scratch reference, reassigned for each label that showPage adds.
     */
    TextLabel label;
    TextItem menuItem;
    /**
     * Recreated by every showPage that needs it; onOk reads the text back from whichever item's
     * key matches.
     */
    ValueItem cardNumberField;
    ValueItem passwordField;
    ValueItem amountField;
    ValueItem mobileField;

    /**
     * Each selector is built by showPage, so the input handlers check pageIndex before touching
     * one, to avoid a null or stale selector from another page.
     */
    ChoiceItem mobileTypeSelector; // 充值号码类型
    ChoiceItem regionSelector; // 移动充值卡地区
    ChoiceItem faceValueSelector; // 充值卡面额
    ChoiceItem gameSelector; // 游戏卡类型
    ChoiceItem payModeSelector;//支付模式

    /**
     * Each names array is matched by index with the codes array after it; the selectors show the
     * name and report the code at the same index.
     */
    final String[] carrierNames; // 所有运营商名称
    final String[] carrierCodes; // 所有运营商代码
    final String[] regionNames; // 所有地区名称
    final String[] regionCodes; // 所有地区代码
    final String[] faceValueLabels; // 都支持的充值面额标签
    final String[] faceValueCodes; // 都支持的充值面额代码
    final String[] gameNames;// 游戏名称
    final String[] gameCodes;// 游戏编码
    final String[] payModeNames;// 支付方式名称
    final String[] payModeCodes;// 支付方式代码
    /**
     * The label and value arrays from here down list the face values per card type; page 5 picks
     * one pair by gameType.
     */
    final String[] qqLabels; // QQ充值金额标签
    final String[] qqValues; // QQ充值金额代码
    final String[] ykt16Labels; // 16位一卡通金额标签
    final String[] ykt16Values; // 16位一卡通金额代码
    final String[] wanmeiLabels; // 完美充值金额标签
    final String[] wanmeiValues; // 完美充值金额代码
    final String[] zhengtuLabels; // 征途充值金额标签
    final String[] zhengtuValues; // 征途充值金额代码
    final String[] jiuyouLabels; // 久游充值金额标签
    final String[] jiuyouValues; // 久游充值金额代码
    final String[] neteaseLabels; // 网易充值金额标签
    final String[] neteaseValues; // 网易充值金额代码
    final String[] sndLabels; // 盛大充值金额标签
    final String[] sndValues; // 盛大充值金额代码
    final String[] sohuLabels; // 搜狐充值金额标签
    final String[] sohuValues; // 搜狐充值金额代码

    final String payMoneyKey;

    /**
     * Set to true in the constructor; while it is true the form is painted and gets key input.
     */
    private boolean menuVisible;
    /**
     * mobileType, payMode and gameType survive showPage, unlike the card number, password, amount
     * and mobile number strings, which showPage resets to empty.
     */
    String mobileType;// 充值号码类型
    String cardNumber;
    String cardPassword;
    String amount;
    String feeNotice;
    String payMode;
    String mobileNumber;
    String gameType;

    /**
     * The index of each entry becomes the item key "0h" + index, and onStatus maps that key back
     * to a page.
     */
    final String[] menuTexts;//主界面选项

    /**
     * The option arrays must be filled before the last call, showPage(0), because it reads
     * menuTexts and needs form to exist.
     */
    public RechargePage(AppController app) {
        super(app);
        dialog = null;
        form = null;
        menuVisible = true;
        pageIndex = 0;
        spacer = new ScrollBar(app.navigator, 10);
        menuItem = null;
        label = null;
        mobileField = null;
        cardNumberField = null;
        passwordField = null;
        amountField = null;
        faceValueSelector = null;
        gameSelector = null;
        payModeSelector=null;
        mobileTypeSelector = null;
        regionSelector = null;
        amount = "";
        cardNumber = "";
        cardPassword = "";
        // Starts at the first entry of gameCodes, so page 5 first opens on that game and its
        // face-value list.
        gameType = "SNDACARD";
        mobileNumber="";

        //支付宝充值方式
        payMode = "1";
   //手机充值卡报文的值
        mobileType="0";
        // Shown as an error-coloured label at the bottom of pages 2, 3 and 5.
        feeNotice="注：充值卡充值收取20%手续费,";

        // The order of these entries fixes the menu keys "0h0" to "0h6" and so the page each one
        // opens.
        menuTexts=new String[]{
        "银联语音充值</br>支持招行，农行，广发，深发五大银行，无需开通网银.",
        "手机充值卡充值",
        "骏网一卡通充值</br>仅支持卡号为16位，密码16位.(手续费20%,即充100到帐80)",
        "QQ 卡充值</br>仅支持卡号为9位（纯数字组成）的QQ卡.(手续费20%)",
        "支付宝充值",
        "游戏点卡充值</br>支持盛大,完美,征途,久游等多种游戏卡.(手续费20%)",
        "wap网银充值</br>点击后将跳转到wap页面充值。或者电脑登录www.rechargesite.example选择网银充值"};

        faceValueLabels = new String[]{"5", "10", "20", "30", "50", "100"};

        faceValueCodes = new String[]{"5", "10", "20", "30", "50", "100"};

        gameNames = new String[]{"盛大", "征途", "完美", "久游", "网易", "搜狐"};

        gameCodes = new String[]{"SNDACARD", "ZHENGTU", "WANMEI", "JIUYOU", "NETEASE", "SOHU"};

        payModeNames = new String[]{"语音充值", "即时充值"};

        payModeCodes = new String[]{"1", "2"};

        carrierNames = new String[]{"中国移动", "中国联通", "中国电信"};

        carrierCodes = new String[]{"0", "1", "2"};
        
        regionNames = new String[]{"全国通用", "辽宁本地", "江苏移动充值卡", "福建刮刮通", "广东本地", "浙江移动缴费卷"};

        regionCodes = new String[]{"0", "1", "2", "3", "4", "5"};

        payMoneyKey ="paymoney";

        qqLabels = new String[]{"5元", "10元", "15元", "20元", "30元", "60元", "100元", "200元"};

        qqValues = new String[]{"5", "10", "15", "20", "30", "60", "100", "200"};

        ykt16Labels = new String[]{"5元", "10元", "15元", "30元", "50元", "100元"};

        ykt16Values = new String[]{"5", "10", "15", "30", "50", "100"};

        sndLabels = new String[]{"5元", "10元", "30元", "35元", "45元", "100元", "350元", "1000元"};

        sndValues = new String[]{"5", "10", "30", "35", "45", "100", "350", "1000"};

        zhengtuLabels = new String[]{"5元", "10元", "15元", "20元", "25元", "30元", "50元", "60元", "68元", "100元", "300元", "468元"};

        zhengtuValues = new String[]{"5", "10", "15", "20", "25", "30", "50", "60", "68", "100", "300", "468"};

        wanmeiLabels = new String[]{"15元", "30元", "50元", "100元"};

        wanmeiValues = new String[]{"15", "30", "50", "100"};

        jiuyouLabels = new String[]{"10元", "30元", "50元"};

        jiuyouValues = new String[]{"10", "30", "50"};

        neteaseLabels = new String[]{"6元", "10元", "15元", "20元", "30元", "50元"};

        neteaseValues = new String[]{"6", "10", "15", "20", "30", "50"};

        sohuLabels = new String[]{"5元", "10元", "15元", "30元", "100元"};

        sohuValues = new String[]{"5", "10", "15", "30", "100"};

        // Both the task and the dialog are given this screen as their listener, so replies and
        // dialog results come back to onData, onPropertySet and onValueSet.
        payment = new RequestTask(app.navigator, this);
        dialog = new MessageBox(app.navigator, this);
        form = new ListView(app.navigator);
        // The list fills the area between the header and the soft-key bar; for example, a
        // 320-pixel-high screen with a 30-pixel header and a 30-pixel bar gives a viewport
        // starting at y 30 that is 260 pixels high.
        form.setViewport(0, app.navigator.headerHeight, app.getScreenWidth(), app.getScreenHeight() - app.navigator.headerHeight - app.navigator.barHeight);
        initScreen();
        showPage(0);
    }

    /**
     * Checks the required strings for the given page in a fixed order, shows a dialog for the
     * first one that is missing and returns false. A field counts as missing only when it is
     * exactly "", so a value of only spaces passes. Pages 0 and 6 fall through every branch and
     * always return true. Only the keys "c01", "c02" and "c03" get cursor handling in
     * onPropertySet.
     */
    public boolean validateInput(int page) {
        if (page == 1) {//手机充值卡充值验证输入
            if ("".equals(amount)) {
                dialog.show("c11", "请输入充值卡面额！");
                return false;
            } else if ("".equals(cardNumber)) {
                dialog.show("c12", "请输入充值卡卡号");
                return false;
            } else if ("".equals(cardPassword)) {
                dialog.show("c13", "请输入充值卡密码");
                return false;
            }
        } else if (page == 4) { //支付宝充值验证支付宝信息
            // In mode "2" the account is typed into the field stored as cardNumber, so that field
            // is checked here instead of mobileNumber.
            if ("2".equals(payMode)) {
                if ("".equals(cardNumber)) {
                    dialog.show("c42", "请输入支付宝帐户");
                    return false;
                }
                if ("".equals(amount)) {
                    dialog.show("c41", "请输入支付金额！");
                    return false;
                }
            } else {//语音充值
                if ("".equals(mobileNumber)) {
                    dialog.show("c42", "请输入手机号码");
                    return false;
                }
                if ("".equals(amount)) {
                    dialog.show("c41", "请输入支付金额！");
                    return false;
                }
            }
        } //骏网一卡通、QQ卡、游戏点卡充值验证充值卡信息
        else if (page == 2
                || page == 3 || page == 5) {
            // Order for these pages: card number, then password, then amount. The amount is
            // normally already set from the face-value selector's default choice.
            if ("".equals(cardNumber)) {
                dialog.show("c02", "请输入充值卡卡号");
                return false;
            } else if ("".equals(cardPassword)) {
                dialog.show("c03", "请输入充值卡密码");
                return false;
            } else if ("".equals(amount)) {
                dialog.show("c01", "请选择充值卡面额！");
                return false;
            }
        }
        return true;
    }

    /**
     * A statusCode of -1 is handled before anything else and reported as a connection failure.
     * Replies are then told apart first by the request token ("3168", "701") and then by the
     * response hex code ("6102", "6108"). Anything else, including any non-200 status, gets the
     * generic busy message.
     */
    public void onData(HttpResponse response, String token) {
        if (response.statusCode == -1) {
            dialog.show("n1","联网失败，请稍候重试，如需帮助请拨打客服电话");
            return;
        }

        if (response.statusCode == 200 && "3168".equals(token)) {
            // The first paragraph's fields are the status, the name and the ID number. When the
            // status is "0", the second paragraph is checked; if its own status is "0", its next
            // four fields are passed to the bank card page.
            String[] segments = LotteryUtils.splitParagraphs(response.text);
            int lines = segments.length;
            String[] parts = LotteryUtils.splitLines(segments[0]);
            if ("0".equals(parts[0])) {
                String name = parts[1];
                String idNumber = parts[2];
                // Only when both the name and the ID number are empty does this stop; the "n8"
                // dialog then leads to the account security form through onPropertySet.
                if ("".equals(name) && "".equals(idNumber)) {
                    dialog.show("n8", "请先完善身份信息，才能操作");
                    return;
                }
                if (lines > 1) {
                    parts = LotteryUtils.splitLines(segments[1]);
                    if ("0".equals(parts[0])) {
                        app.showBankCardPage("1", name, idNumber, parts[1], parts[2], parts[3], parts[4]);
                    } else if (lines > 2) {
                        String[] bankNames = new String[lines - 2];
                        String[] bankCodes = new String[lines - 2];
                        for (int i = 2; i < lines; i++) {
                            String[] tempParts = LotteryUtils.splitLines(segments[i]);
                            bankNames[i - 2] = tempParts[0];
                            bankCodes[i - 2] = tempParts[1];
                        }
                        app.showBankCardPageWithOptions("0", name, idNumber, "", "", "", "", bankNames, bankCodes);
                        return;
                    }
                }
            } else {
                dialog.show("n2", parts[1]);
            }
        } else if (response.statusCode == 200 && "701".equals(token)) {
            String[] seg = LotteryUtils.splitLines(response.text);
            if ("0".equals(seg[0])) {
                // Marks the balance stale so it is fetched again, then the "ss3" dialog returns
                // the user to the menu through onPropertySet.
                app.userSession.setBalanceStale(true);
                dialog.show("ss3", "充值请求已提交，请稍后查询账户！");
            } else {
                dialog.show("n2",seg[1]);
            }
        } else if (response.statusCode == 200 && "6102".equals(response.getHexCode())) {
            Hashtable fields = new Hashtable();
            String status = "";
            // Field "1" holds the status. If reading it throws (for example, the key is absent),
            // the exception is swallowed and status stays "", which selects the connection-failure
            // message below.
            fields = response.parseBody();
            try {
                status = fields.get("1").toString();
            } catch (Exception e) {
            }
            if ("0".equals(status)) {//充值成功
                app.userSession.setBalanceStale(true);
                dialog.show("ss3", "充值请求已提交，请稍后查询账户！");
            } else if ("".equals(status)) {//系统出错
               dialog.show("n2", "连接服务器失败，请稍候重试!");
            } else {//充值失败，给出失败原因！
               // Any status other than "0" or "" shows the server's text from field "2" as the
               // reason.
               dialog.show("n2", fields.get("2").toString());
            }
            fields = null;
        } else if (response.statusCode == 200 && "6108".equals(response.getHexCode())) {
            Hashtable fields = new Hashtable();
            String status = "";
            fields = response.parseBody();
            try {
                status = fields.get("1").toString();
            } catch (Exception e) {
            }
            if ("0".equals(status)) {//充值成功，提示接电话时退出软件
                app.userSession.setBalanceStale(true);
                // On success, a two-button dialog with key "n10" appears; onPropertySet exits the
                // app for "n10" and onValueSet goes back to the menu for "n10".
                dialog.showWithButton("n10", "接到电话不能按键输入,请退出软件;", 2, "退出软件", "充值完成");
            } else if ("".equals(status)) {//系统出错
                dialog.show("n2", "连接服务器失败，请稍候重试!");
            } else {//充值失败，给出失败原因！
                dialog.show("n2", fields.get("2").toString());
            }
            fields = null;
        } else {//系统繁忙
            dialog.show("n2", "网络繁忙，请您稍候再试!");
        }
    }

    /**
     * Acts only on the menu (item keys "0h" + index) and on page 6 (item key "4h0"). Item 0 opens
     * no form: it calls submitPayment(0) directly, and validation always passes for page 0. Items
     * 2 and 3 set gameType before opening their pages, because those pages have no game selector
     * while depositCard still sends gameType.
     */
    public void onStatus(String key) {
        if (pageIndex == 0) {
            if ("0h0".equals(key)) {//语音充值
                submitPayment(0);
            } else if ("0h1".equals(key)) {//手机充值卡充值
                showPage(1);
            } else if ("0h2".equals(key)) {//骏网一卡通充值
                gameType="JUNNET";
                showPage(2);
            }else if("0h3".equals(key)){//qq卡充值
                gameType="QQCARD";
                showPage(3);
            }
            else if ("0h4".equals(key)) {//支付宝充值
                showPage(4);
            } else if ("0h5".equals(key)) {//游戏点卡充值
                showPage(5);
            } else if ("0h6".equals(key)) {//网银充值wap
                showPage(6);
            }
        }else if(pageIndex==6){//跳转到网银wap
            if ("4h0".equals(key)) {
                 try {
                     // Asks the MIDlet platform to open the URL in the device browser; a
                     // ConnectionNotFoundException is reported in a dialog.
                     app.navigator.getMidlet().platformRequest("http://wap.rechargesite.example/x_depoIndex.do");
                    } catch (ConnectionNotFoundException ex) {
                        dialog.show("n2", "无法打开浏览器，请您稍候再试!");
                    }
            }
        }
    }

    public void onValueSet(String key, Object value) {
        if ("n10".equals(key)) {
            // Responds to the same "n10" dialog that onPropertySet handles, by returning to the
            // menu instead of exiting.
            showPage(0);
        }
    }

    public void onFailure(String key) {
    }

    public void onBack(String key) {
        // Shows this screen again when a child form is left with its back action.
        app.navigator.showScreen(this, true);
    }

    /**
     * On the menu, activating the highlighted item makes it call onStatus with its key; on pages 1
     * to 5, the current page is submitted.
     */
    public void onOkKey() {
        if (pageIndex == 0) {//主界面执行form的选显，打开由form传过来的事件链接
            form.activateCurrent();
        } else if (pageIndex == 1 || pageIndex == 2 ||
                pageIndex == 3 || pageIndex == 5||
                pageIndex == 4) {//手机充值卡、骏网一卡通、QQ卡、游戏点卡、支付宝充值
            submitPayment(pageIndex);
        }else if(pageIndex==6){//网银充值wap什么也不做
        }
    }

    /**
     * From a form page, the menu is rebuilt and the cursor is placed on the item that opened that
     * page, which works because page numbers equal menu item indexes; for example, leaving page 3
     * puts the cursor on item 3.
     */
    public void onCancelKey() {
        if (pageIndex == 0) {
            app.showMainMenu(2, 1);
        } else {
            int lastPage = pageIndex;
            showPage(0);
            form.setCursor(lastPage);
        }
    }

      /**
       * Does nothing unless validateInput passes; the user name and code from the session go with
       * every request.
       */
      public void submitPayment(int page) {
        if (!validateInput(page)) {//输入验正
            return;
        }
        switch (page) {
            case 0:
                payment.queryIdentityAndCard(app.userSession.getUserName(), app.userSession.getCode());//银联语音充值
                break;
            case 1:
                payment.payCard(app.userSession.getUserName(), app.userSession.getCode(), //手机充值卡充值
                        amount, cardNumber, cardPassword, mobileType);
                break;
            case 2:
            case 3:
            case 5:
                payment.depositCard(app.userSession.getUserName(), app.userSession.getCode(), //骏网一卡通充值//qqk，游戏点卡充值
                        amount, cardNumber, cardPassword, gameType);
                break;
            case 4:
                // Mode "2" sends no request here: the session code, amount and account go as query
                // parameters in a URL opened in the browser.
                if ("2".equals(payMode)) {//即时充值
                    try {
                            String tranUrl="http://www.rechargesite.example/getZfbMclientJsz.do?account="+app.userSession.getCode()+"&total_fee="+
                                amount+"&buyer_account_name="+cardNumber;
                            app.navigator.getMidlet().platformRequest(tranUrl);
                    } catch (ConnectionNotFoundException ex) {
                        dialog.show("n2", "无法打开浏览器，请您稍候再试!");
                    }
                } else {
                    payment.depositAlipay(app.userSession.getUserName(), app.userSession.getCode(),//支付宝语音充值
                            amount, mobileNumber);
                }
                break;
        }
    }

    /**
     * Input priority: a visible dialog, then an active request task, then the first expanded
     * selector that matches the current page, then the form. Only one selector branch is tried per
     * key press. If that selector does not consume the key, the form is skipped and the key is
     * checked only as a soft key.
     */
    public void onKeyPressed(int keyCode) {
        if (dialog.isVisible()) {
            dialog.handleKey(keyCode, app.isSonyDevice);
            return;
        }
        if (payment.isActive()) {
            payment.handleKey(keyCode, app.isSonyDevice);
            return;
        }
        if (pageIndex == 1 && mobileTypeSelector.isExpanded()) {//手机充值卡充值选择手机类型
            if (mobileTypeSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (pageIndex == 1 && "0".equals(mobileType) && regionSelector.isExpanded()) {//手机充值卡充值选择手机归属地
            if (regionSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (pageIndex == 1 && faceValueSelector.isExpanded()) {//手机充值卡充值选择面额
            if (faceValueSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
            
        } else if (pageIndex == 2 && faceValueSelector.isExpanded()) {//骏网一卡通充值选择面额
            if (faceValueSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        }else if (pageIndex == 3 && faceValueSelector.isExpanded()) {//QQ卡充值选择面额
            if (faceValueSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (pageIndex == 4 && payModeSelector.isExpanded()) {//支付宝充值选择充值方式
            if (payModeSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        }else if (pageIndex == 5 && gameSelector.isExpanded()) {//游戏点卡充值选择类型
            if (gameSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (pageIndex == 5 && faceValueSelector.isExpanded()) {//游戏点卡充值选择面额
            if (faceValueSelector.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (menuVisible && form.handleKey(keyCode, app.isSonyDevice)) {
            return;
        }

        // Soft keys reach onOkKey and onCancelKey only when nothing above has consumed the key.
        if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
            onOkKey();
        } else if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
            onCancelKey();
        }
    }

    /**
     * Drawn back to front, so the dialog and the request task's overlay appear over the form.
     */
    protected void paint(Graphics g) {
        app.drawFrame(g);
        app.drawTitle(g, "充值");
        app.drawLogo(g);
        if (menuVisible) {
            form.paint(g);
        }

        dialog.paint(g);
        payment.paint(g);
    }

    /**
     * Uses the same priority as onKeyPressed, except that an expanded selector always consumes the
     * press and a press outside both soft-key areas goes to the form.
     */
    public void onPointerReleased(int x, int y) {
        if (dialog.isVisible()) {
            dialog.handlePointer(x, y);
            return;
        }

        if (payment.isActive()) {
            payment.handlePointer(x, y);
            return;
        }

        if (pageIndex == 1 && mobileTypeSelector.isExpanded()) {
            mobileTypeSelector.onPress(x, y);
            return;
        } else if (pageIndex == 1 && "0".equals(mobileType)&& regionSelector.isExpanded()) {
            regionSelector.onPress(x, y);
            return;
        } else if (pageIndex == 1 && faceValueSelector.isExpanded()) {
            faceValueSelector.onPress(x, y);
            return;
        } else if (pageIndex == 2 && faceValueSelector.isExpanded()) {
            faceValueSelector.onPress(x, y);
            return;
        } else if (pageIndex == 3 && faceValueSelector.isExpanded()) {
            faceValueSelector.onPress(x, y);
            return;
        }else if (pageIndex == 4 && payModeSelector.isExpanded()) {
            payModeSelector.onPress(x, y);
            return;
        }else if (pageIndex == 5 && gameSelector.isExpanded()) {
            gameSelector.onPress(x, y);
            return;
        } else if (pageIndex == 5 && faceValueSelector.isExpanded()) {
            faceValueSelector.onPress(x, y);
            return;
        }

        if (app.navigator.isLeftSoftKeyArea(x, y)) {
            onOkKey();
        } else if (app.navigator.isRightSoftKeyArea(x, y)) {
            onCancelKey();
        } else {
            form.pointerPressed(x, y);
        }
    }

    public void onPointerDragged(int x, int y) {
        // Drags go straight to the form, with no check for a dialog or selector.
        form.handleDrag(x, y);
    }

    /**
     * Clears the list and builds the given page from new items. The four input strings are reset
     * because the new fields start empty, while mobileType, payMode and gameType are kept, so a
     * page rebuilt after a selector change shows the same choice. Ends with form.onShow once all
     * items are added.
     */
    public void showPage(int pageIndex) {
        this.pageIndex = pageIndex;
        form.clear();
        cardNumber = cardPassword = amount = mobileNumber = "";// 新建的输入框为空

        if (pageIndex == 0) {//主界面
            for (int i = 0; i < menuTexts.length; i++) {
                // Each menu item carries the key "0h" + i; rows with an even index get 0xD8EBF9
                // and odd rows 0xF5FAFE, giving alternating bands.
                menuItem = new TextItem(6, i, app.navigator, this, menuTexts[i], "0h" + i);
                menuItem.setX(5);
                if (i % 2 == 0) {
                    menuItem.setBackground(0xD8EBF9, form.getViewWidth());
                } else {
                    menuItem.setBackground(0xF5FAFE, form.getViewWidth());
                }
                form.addElement(menuItem);
            }
        } else if (pageIndex == 1) {//手机充值卡充值
            label=new TextLabel("手机充值卡充值",false,0, app.navigator);
            label.setX(5);
            form.addElement(label);

            mobileTypeSelector = new ChoiceItem(true,1, app.navigator, this, "", "");
            // Preselects by code value, so rebuilding page 1 after a carrier change keeps that
            // carrier selected.
            mobileTypeSelector.setOptionsByValueWithSlot("s_mobile_type", 100, carrierNames, carrierCodes, mobileType);
            mobileTypeSelector.setX(10);
            form.addElement(mobileTypeSelector);

            if ("0".equals(mobileType)) {//手机号码归属地中国移动
                regionSelector = new ChoiceItem(true,2, app.navigator, this, "", "");
                regionSelector.setOptionsByIndexWithSlot("s_yd", 100, regionNames, regionCodes, 0);
                regionSelector.setX(10);
                form.addElement(regionSelector);
            }


            label = new TextLabel("充值卡面额:", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            faceValueSelector = new ChoiceItem(true,3, app.navigator, this, "", "");
            faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, faceValueLabels, faceValueCodes, 0);
            faceValueSelector.setX(10);
            form.addElement(faceValueSelector);
            // Takes the default choice at index 0, so amount starts at "5" without the user
            // touching the selector.
            amount = faceValueSelector.getChosenValue();

            label = new TextLabel("充值卡卡号：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            cardNumberField = new ValueItem("f_cardid",true,2, app.navigator, this, "", "");
            // Numeric input of at most 20 characters; the text reaches cardNumber only through
            // onOk with key "f_cardid".
            cardNumberField.buildEditForm("充值卡卡号", "充值卡卡号：", "", 20,TextField.NUMERIC, "输入充值卡卡号");
            cardNumberField.setX(10);
            form.addElement(cardNumberField);

            label = new TextLabel("充值卡密码：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            passwordField = new ValueItem("f_pwd",true,2, app.navigator, this, "", "");
            passwordField.buildEditForm("充值卡密码", "充值卡密码：", "", 20,TextField.NUMERIC, "输入充值卡密码");
            passwordField.setX(10);
            form.addElement(passwordField);
        }else if (pageIndex == 2) {//骏网一卡通
            label=new TextLabel("骏网一卡通充值",false,0, app.navigator);
            label.setX(5);
            form.addElement(label);
            label = new TextLabel("充值卡面额:", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            faceValueSelector = new ChoiceItem(true,3, app.navigator, this, "", "");
            // Uses the 16-digit card values, and both fields below are capped at 16 characters.
            faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, ykt16Labels, ykt16Values, 0);
            faceValueSelector.setX(10);
            form.addElement(faceValueSelector);
            amount = faceValueSelector.getChosenValue();
            label = new TextLabel("充值卡卡号(16位)：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            cardNumberField = new ValueItem("f_cardid",true,2, app.navigator, this, "", "");
            cardNumberField.buildEditForm("充值卡卡号", "充值卡卡号：", "", 16,TextField.NUMERIC, "输入充值卡卡号");
            cardNumberField.setX(10);
            form.addElement(cardNumberField);
            label = new TextLabel("充值卡密码(16位)：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            passwordField = new ValueItem("f_pwd",true,2, app.navigator, this, "", "");
            passwordField.buildEditForm("充值卡密码", "充值卡密码：", "", 16,TextField.NUMERIC, "输入充值卡密码");
            passwordField.setX(10);
            form.addElement(passwordField);
            label =new TextLabel(feeNotice,false,5, app.navigator);
            label.setErrorColor();
            label.setX(5);
            form.addElement(label);
        } else if (pageIndex == 3) {//QQ卡
            label=new TextLabel("QQ 卡充值",false,0, app.navigator);
            label.setX(5);
            form.addElement(label);
            label = new TextLabel("充值卡面额:", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            faceValueSelector = new ChoiceItem(true,3, app.navigator, this, "","");
            // Widened by twice app.extraWidth, for example 80 + 2 * 10 = 100 when extraWidth is
            // 10.
            faceValueSelector.setBoxWidth(80+app.extraWidth*2);
            faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, qqLabels, qqValues, 0);
            faceValueSelector.setX(10);
            form.addElement(faceValueSelector);
            amount = faceValueSelector.getChosenValue();
            label = new TextLabel("充值卡卡号(9位)：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            cardNumberField = new ValueItem("f_cardid",true,2, app.navigator, this, "", "");
            // The card number is capped at 9 characters and the password at 12.
            cardNumberField.buildEditForm("充值卡卡号", "充值卡卡号：", "", 9,TextField.NUMERIC, "输入充值卡卡号");
            cardNumberField.setX(10);
            form.addElement(cardNumberField);
            label = new TextLabel("充值卡密码(12位)：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            passwordField = new ValueItem("f_pwd",true,2, app.navigator, this, "", "");
            passwordField.buildEditForm("充值卡密码", "充值卡密码：", "", 12,TextField.NUMERIC, "输入充值卡密码");
            passwordField.setX(10);
            form.addElement(passwordField);
            label =new TextLabel(feeNotice,false,5, app.navigator);
            label.setErrorColor();
            label.setX(5);
            form.addElement(label);
        } else if (pageIndex ==4) {//支付宝充值
            label = new TextLabel("若支付宝帐户未绑定手机，请选择即时充值！", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            payModeSelector = new ChoiceItem(true,3, app.navigator, this, "", "");
            // Preselects the stored payMode, which decides below which of the two forms is built.
            payModeSelector.setOptionsByValueWithSlot("s_zfb", 100, payModeNames, payModeCodes, payMode);
            payModeSelector.setX(10);
            form.addElement(payModeSelector);
            // The "1" branch fills mobileNumber and amount; the other branch fills cardNumber (the
            // account) and amount. This matches the checks in validateInput.
            if("1".equals(payMode)){//语音充值
            label = new TextLabel("支付宝绑定手机号码：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            mobileField = new ValueItem("f_mobile",true,2, app.navigator, this, "", "");
            mobileField.buildEditForm("支付宝绑定手机号码", "支付宝绑定手机号码", "", 11,TextField.NUMERIC, "输入支付宝绑定手机号码");
            mobileField.setX(10);
            form.addElement(mobileField);
            label = new TextLabel("支付金额：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            amountField = new ValueItem("f_num",true,2, app.navigator, this, "", "");
            amountField.setValueWidth(50+app.extraWidth);
            amountField.buildEditForm("支付金额", "支付金额：", "", 20,TextField.NUMERIC, "输入支付金额");
            amountField.setX(10);
            form.addElement(amountField);
            label = new TextLabel("提交后您将接到支付宝0571-85020555来电", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            }else{//即时到帐
               label = new TextLabel("支付宝帐户：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            cardNumberField = new ValueItem("f_cardid",true,2, app.navigator, this, "", "");
            // Free text of up to 80 characters for the account, stored in cardNumber by onOk.
            cardNumberField.buildEditForm("支付宝帐户", "支付宝帐户：", "", 80, TextField.ANY, "输入支付宝帐户");
            cardNumberField.setX(10);
            form.addElement(cardNumberField);
            label = new TextLabel("支付金额：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            amountField = new ValueItem("f_num",true,2, app.navigator, this, "", "");
            amountField.setValueWidth(50+app.extraWidth);
            amountField.buildEditForm("支付金额", "支付金额：", "", 10,TextField.NUMERIC, "输入支付金额");
            amountField.setX(10);
            form.addElement(amountField);
            label = new TextLabel("提交后页面将跳转到wap页面完成充值。", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            }

        } else if (pageIndex ==5) {//游戏点卡充值
            label=new TextLabel("游戏充值卡类型",false,0, app.navigator);
            label.setX(5);
            form.addElement(label);
            gameSelector = new ChoiceItem(true,3, app.navigator, this, "", "");
            // Preselects by gameType and then reads the code back, so gameType always holds the
            // value the selector shows.
            gameSelector.setOptionsByValueWithSlot("s_type", 100, gameNames, gameCodes, gameType);
            gameType = gameSelector.getChosenValue();
            gameSelector.setX(10);
            form.addElement(gameSelector);
            label = new TextLabel("充值卡面额:", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            faceValueSelector = new ChoiceItem(true,3, app.navigator, this, "", "");
            // Chooses the face-value list by gameType; any unlisted type falls back to the first
            // game's list.
            if ("SNDACARD".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, sndLabels, sndValues, 0);
            } else if ("ZHENGTU".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, zhengtuLabels, zhengtuValues, 0);
            } else if ("WANMEI".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, wanmeiLabels, wanmeiValues, 0);
            } else if ("JIUYOU".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, jiuyouLabels, jiuyouValues, 0);
            } else if ("NETEASE".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, neteaseLabels, neteaseValues, 0);
            } else if ("SOHU".equals(gameType)) {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, sohuLabels, sohuValues, 0);
            } else {
                faceValueSelector.setOptionsByIndexWithSlot("s_num", 100, sndLabels, sndValues, 0);
            }
            faceValueSelector.setX(10);
            form.addElement(faceValueSelector);
            amount = faceValueSelector.getChosenValue();
            label = new TextLabel("充值卡卡号：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            cardNumberField = new ValueItem("f_cardid",true,2, app.navigator, this, "", "");
            // Game cards accept any characters, unlike the numeric fields on pages 1 to 3.
            cardNumberField.buildEditForm("充值卡卡号", "充值卡卡号：", "", 20, TextField.ANY, "输入充值卡卡号");
            cardNumberField.setX(10);
            form.addElement(cardNumberField);
            label = new TextLabel("充值卡密码：", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
            passwordField = new ValueItem("f_pwd",true,2, app.navigator, this, "", "");
            passwordField.buildEditForm("充值卡密码", "充值卡密码：", "", 20, TextField.ANY, "输入充值卡密码");
            passwordField.setX(10);
            form.addElement(passwordField);
            label =new TextLabel(feeNotice,false,5, app.navigator);
            label.setX(5);
            label.setErrorColor();
            form.addElement(label);
        } else if(pageIndex ==6) {//网银充值wap
            label = new TextLabel("一.手机网银充值", false,1, app.navigator);
            label.setX(5);
            form.addElement(label);
            label =new TextLabel("目前仅支持招行，建设银行，交通银行和工商银行。", false,2, app.navigator);
            label.setX(15);
            form.addElement(label);
            // Its key "4h0" is handled by onStatus only while pageIndex is 6.
            menuItem =new TextItem(1,3,app.navigator, this, "点击进入", "4h0");
            menuItem.setX(15);
            form.addElement(menuItem);
            form.addElement(spacer);
            label =  new TextLabel("二.你可以登录www.rechargesite.example 使用网银充值", false,5, app.navigator);
            label.setX(5);
            form.addElement(label);
        }
        form.onShow();
    }

    /**
     * A face-value change only updates amount. A change of game type, payment mode or carrier
     * rebuilds its page, which also empties any card number, password, amount or phone number
     * already typed. For example, picking another game reloads page 5 with amount set to the first
     * value of that game's list.
     */
    public void onNameSelected(String key) {//选显框item的key
        if ("s_num".equals(key)) {//充值卡面额
            amount = faceValueSelector.getChosenValue();
        } else if ("s_type".equals(key)) {//游戏点卡充值类型
            gameType = gameSelector.getChosenValue();
            showPage(5);
        } else if ("s_zfb".equals(key)){//支付宝充值类型
            payMode = payModeSelector.getChosenValue();
            showPage(4);
        } else if ("s_mobile_type".equals(key)) {//手机号码类型
            mobileType = mobileTypeSelector.getChosenValue();
            showPage(1);
        }
    }

    public void initScreen() {
        // Sets the left and right soft-key labels that match onOkKey and onCancelKey.
        app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
        app.navigator.setRightKeyLabel(UiText.labelReturn);
    }

    /**
     * The cursor targets for "c01" to "c03" are one higher on page 5 than on the other pages.
     * "ss3" goes back to the menu after a submitted request, "n8" opens the account security form,
     * and "n10" exits the app.
     */
    public void onPropertySet(String key, Object value) {
        if ("c01".equals(key)) {//充值卡面额必填
            form.setCursor(pageIndex == 5 ? 1 : 0);
            return;
        } else if ("c02".equals(key)) {//充值卡卡号必填
            form.setCursor(pageIndex == 5 ? 2 : 1);
            return;
        } else if ("c03".equals(key)) {//充值卡密码必填
            form.setCursor(pageIndex == 5 ? 3 : 2);
            return;
        } else if ("ss3".equals(key)) {//充值请求已提交，请稍后查询。
            showPage(0);
        }else if("n8".equals(key)){//跳转填写身份信息
             app.showAccountSecurityForm(6);
        }else if("n10".equals(key)){//退出软件充值完成
                app.exitApp();
        }
    }

    /**
     * Copies the edited text into the string that matches the field key, then shows this screen
     * again so the form returns after editing.
     */
    public void onOk(String key) {
        if ("f_cardid".equals(key)) {
            cardNumber = cardNumberField.getText();
        } else if ("f_pwd".equals(key)) {
            cardPassword = passwordField.getText();
        } else if ("f_num".equals(key)) {
            amount = amountField.getText();
        } else if ("f_mobile".equals(key)) {
            mobileNumber = mobileField.getText();
        }
        app.navigator.showScreen(this, true);
    }
}
