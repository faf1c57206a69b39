/*
 * Runs a multi-page account screen for login, registration, password recovery by SMS code and a
 * version-update notice, all drawn into one ListView that showPage rebuilds from the stage number.
 * Text typed into edit forms reaches the private string fields through onOk, and the soft keys or
 * pointer lead to onConfirm and onReturn, which either switch pages or call submitAction.
 * submitAction runs validateInput for the current stage and then starts a request on the shared
 * RequestTask, which is built with this screen as its listener. Replies reach onData tagged with a
 * token such as "3016" for login or "3102" for registration, and a first field of "0" marks
 * success. Errors go to the MessageBox, whose tags come back through onPropertySet to move the
 * cursor or send the binding SMS.
 */
package app.ui.login;

import app.ui.ResultListener;
import app.ui.SmsSender;
import app.ui.UiText;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui2.CheckBoxItem;
import app.ui2.ItemActionListener;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui2.StatusListener;
import app.ui2.TextLabel;
import app.ui2.ToggleListener;
import app.ui2.ScrollBar;
import app.ui2.ListView;
import app.ui2.TextItem;
import app.ui2.ImageItem;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;
import app.lottery.util.Fonts;
import app.lottery.util.LotteryUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * One screen object serves every page; the stage field, not separate classes, decides what is
 * shown, checked and sent.
 */
public class LoginScreen extends BaseScreen implements ItemActionListener, ResultListener, StatusListener, HttpListener, PropertyListener, ToggleListener{
    /**
     * Current page: 0 login, 1 register, 2 register success, 3 agreement text, 10 recovery step
     * one, 11 recovery step two, 12 code sent, 13 recovery success, 20 update notice. onConfirm,
     * onReturn and validateInput all branch on it.
     */
    private int stage;
    int acceptedFlag; //Whether the sms code is accepted, 0:no, 1:yes.
    /**
     * Kept as an empty string; login sends app.sourceUrl instead of this field.
     */
    String sourceUrl;
    /**
     * Reused for each link row that showPage adds, so it only points at the last link built.
     */
    TextItem linkItem;

    //login
    private String userName;
    /**
     * Rebuilt by every showPage(0); the typed text itself lives in userName, which seeds the new
     * field.
     */
    ValueItem userNameField;
    private String password;
    private String passwordMask;
    /**
     * Masked edit field for the login password, read back in onOk under the tag "dlpass".
     */
    ValueItem passwordField;
    /**
     * Made once in the constructor rather than in showPage, so its checked state survives page
     * rebuilds and is read again when the login reply arrives.
     */
    CheckBoxItem rememberPwdCheckBox;
    
    //regist
    private String registName;
    ValueItem registNameField;
    private String registPassword;
    ValueItem registPassField;
    private String registCheckPassword;
    ValueItem registCheckField;
    /**
     * Stays null until showPage(1) runs. The registration reply handler reads it, which is safe
     * only because registration can only be submitted from page 1.
     */
    CheckBoxItem smsBindCheckBox;  //手机绑定短信
    /**
     * validateInput refuses registration while this is unchecked.
     */
    CheckBoxItem agreementCheckBox;
    
    //find password
    private String phone;
    ValueItem phoneField;
    private String smsCode;
    ValueItem codeField;
    private String newPassword;
    ValueItem newPwdField;
    private String confirmPassword;
    ValueItem findCheckPwdField;

    //messageBox
    private MessageBox messageBox;
    /**
     * Shared request helper for login, registration, recovery and binding checks. While it is
     * active it also takes key and pointer input and paints itself over the page.
     */
    private RequestTask smsHelper=null;

    String newVersion;
    String updateNotice;
    /**
     * Set from the version paragraph of the login reply. "f" makes the update page offer exit
     * instead of postponing, and makes the return key quit the app.
     */
    String updateFlag;
    String newBuild;
    /**
     * Appended to a fixed download address when the user accepts the update on page 20.
     */
    String downloadSuffix;
    
    /**
     * Sends the binding SMS after registration; its outcome comes back through onResult.
     */
    private SmsSender smsSender = null;
    /**
     * Number the binding SMS goes to, taken from the third line of a successful registration
     * reply.
     */
    String smsNumber;

    //common
    private String sessionToken;
    /**
     * Decides where return from the register page goes: 0 back to the main menu, otherwise to the
     * login page. loadSavedLogin also branches on it.
     */
    int regMode; //0 login, 1 register
    /**
     * Set by enter. After login it picks between a typed page, the main menu with a mode, or
     * navigating back. Values of 10 and above make return from the login page go back.
     */
    int startMode; //The entry type.
    /**
     * Passed on to the main menu. With startMode 0, values 0 to 6 also send the login reply's page
     * entries to app.showScreenByType.
     */
    int fromMode; //The Entry data type.
    String pageTitle;
    /**
     * Always true here, so key presses reach the list before the soft keys are checked.
     */
    private boolean usePointer = true;
    /**
     * Single list whose contents showPage clears and refills. Its viewport is fixed once in the
     * constructor.
     */
    ListView menu = null;

    /**
     * Scratch reference reused for each label row added by showPage.
     */
    TextLabel textLabel;
    String tempText;
    String pendingText;
    /**
     * One spacer instance is added several times to the same page to put 10-pixel gaps between
     * rows.
     */
    ScrollBar spacer = new ScrollBar(app.navigator,10);
    ImageItem logo = null;

    /**
     * Every string field starts as "" rather than null, so the equals, length and indexOf calls in
     * validateInput work before any input. No page is built until enter is called.
     */
    public LoginScreen(AppController app) {
        super(app);
 
        messageBox= null;
        pageTitle="";
        acceptedFlag=0;
        sourceUrl="";


        // Created once with the checked flag set; loadSavedLogin later overwrites that flag from
        // the stored "syscheck" value.
        rememberPwdCheckBox=new CheckBoxItem("pwd_cb",this,"记住密码",true,3,app.navigator);
        stage=0;
        regMode=0;
        userName="";
        password="";
        passwordMask="";
        userNameField=null;
        passwordField=null;

        registName="";
        registNameField=null;
        registPassword="";
        registPassField=null;
        registCheckPassword="";
        registCheckField=null;

        phone="";
        phoneField=null;
        smsCode="";
        codeField=null;
        newPassword="";
        newPwdField=null;
        confirmPassword="";
        findCheckPwdField=null;

        linkItem=null;
        smsBindCheckBox=null;
        agreementCheckBox=null;
        sessionToken="";
        tempText="";
        startMode=0;
        fromMode=0;
        pendingText="";

        newBuild="";
        updateFlag="";
        updateNotice="";
        newVersion="";
        downloadSuffix="";

        smsNumber="";
        // SmsSender, RequestTask and MessageBox all get this screen as their callback target,
        // which is why it implements the listener interfaces.
        smsSender=new SmsSender(this);
        smsHelper = new RequestTask(app.navigator, this);
        messageBox = new MessageBox(app.navigator, this);
        menu = new ListView(app.navigator);
        // The list fills the space between the navigator header and the soft-key bar. For example,
        // a 320-pixel screen with a 30-pixel header and a 30-pixel bar gives a 260-pixel-high
        // viewport starting at y=30.
        menu.setViewport(0, app.navigator.headerHeight, app.getScreenWidth(), app.getScreenHeight() - app.navigator.headerHeight -app.navigator.barHeight);
        return;
    }

    /**
     * Dispatches a finished request by the token given when it was started. A status of -1 gets a
     * connection-failure message. Non-200 statuses and unknown tokens fall through to a generic
     * busy message.
     */
    public void onData(HttpResponse http, String token) {
        if (http.statusCode == -1) {
            messageBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
        } else if (http.statusCode == 200 && "3102".equals(token)) {//注册并绑定手机
            // Registration reply, one value per line: status, session token, SMS binding number,
            // or status and error text when the status is not "0".
            String[] parts = LotteryUtils.splitLines(http.text);
            if ("0".equals(parts[0])) {
                sessionToken = parts[1];
                app.onRegistered();
                // The page switches to stage 2 before the binding prompt, so when the SMS result
                // reaches onResult the stage is 2 and bindSmsOk runs.
                showPage(2);
                // The binding prompt appears only if the user kept the bind box checked and the
                // server sent a non-empty number. Answering it produces the "f15" tag that
                // onPropertySet turns into the SMS.
                if (smsBindCheckBox.isChecked() && (!"".equals(parts[2]))) {
                    smsNumber = parts[2];
                    messageBox.showWithButton("f15", "注册成功，您需要发送一条免费信息到服务器完成绑定手机号验证?", 2, "是", "否");
                }
            } else {
                messageBox.show("n1", parts[1]);
            }
        } else if (http.statusCode == 200 && "3016".equals(token)) {// Login
            // Login reply as paragraphs: 0 login status and flags, 1 account data, 2 balance, 3
            // version info, then one paragraph per page entry. Each paragraph is split into lines.
            String[] parts = LotteryUtils.splitParagraphs(http.text);
            int paramLen = parts.length;

            int i;
            // Login status lines: status, code, two unread lines, user type, five "1"/"0" feature
            // switches, unread count, extra info, prize rule.
            String[] loginFields = LotteryUtils.splitLines(parts[0]);

            if ("0".equals(loginFields[0])) {
                // The user name is stored either way, but the password is stored only when the box
                // is ticked, and "syscheck" records the choice for loadSavedLogin.
                if (rememberPwdCheckBox.isChecked()) {
                    app.recordStore.put("sysdlname", userName);
                    app.recordStore.put("sysdlpass", password);
                    app.recordStore.put("syscheck", "1");
                    app.recordStore.save();
                } else {
                    app.recordStore.put("sysdlname", userName);
                    app.recordStore.put("sysdlpass", "");
                    app.recordStore.put("syscheck", "0");
                    app.recordStore.save();
                }

                app.userSession.setCode(loginFields[1]);

                app.userSession.setUserType(loginFields[4]);
                app.userSession.setMobileBindPending(false);

                // Each switch is only turned on. A "0" leaves whatever value the session already
                // had.
                if ("1".equals(loginFields[5])) {
                    app.userSession.setShowMilliTerminal(true);
                }
                if ("1".equals(loginFields[6])) {
                    app.userSession.setShowPersonal(true);
                }
                if ("1".equals(loginFields[7])) {
                    app.userSession.setShowTradePwdVerify(true);
                }
                if ("1".equals(loginFields[8])) {
                    app.userSession.setShowPurse(true);
                }
                if ("1".equals(loginFields[9])) {
                    app.userSession.setShowTransferToFriend(true);
                }
                app.userSession.setUnreadCount(loginFields[10]);
                app.userSession.setExtraInfo(loginFields[11]);
                app.userSession.setPrizeRule(loginFields[12]);
                // Marked as logged in before the later paragraphs are read, so a failing account
                // paragraph still leaves the session logged in.
                app.setLoggedIn(true);
            } else {
                messageBox.show("n1", loginFields[1]);
            }

            if (paramLen >= 2) {
                // Account lines: status, nickname, user name, mobile. An empty nickname keeps the
                // session's nickname, and an empty user name falls back to the name typed on this
                // screen.
                String[] accountFields = LotteryUtils.splitLines(parts[1]);
                if ("0".equals(accountFields[0])) {
                    if (!"".equals(accountFields[1])) {
                        app.userSession.setNickname(accountFields[1]);
                    }
                    if (!"".equals(accountFields[2])) {
                        app.userSession.setUserName(accountFields[2]);
                    } else {
                        app.userSession.setUserName(userName);
                    }

                    app.userSession.setMobile(accountFields[3]);
                } else {
                    messageBox.show("n1", accountFields[1]);
                }
            }
            // The third paragraph is stored whole as the balance, without line splitting.
            if (paramLen >= 3) {
                app.userSession.setBalance(parts[2]);
            }
            // Navigation after login happens only when the reply has at least a version paragraph;
            // shorter replies leave this screen in place.
            if (paramLen >= 4) {
                String[] versionFields = LotteryUtils.splitLines(parts[3]);
                // A "0" status here means an update is on offer. The update page is shown and the
                // return skips all navigation below.
                if ("0".equals(versionFields[0])) {
                    updateFlag = versionFields[1];
                    newVersion = versionFields[2];
                    newBuild = versionFields[3];
                    downloadSuffix = versionFields[4];
                    updateNotice = versionFields[5];
                    // Page 20 builds its labels from the version fields just assigned, so the
                    // assignments must come first.
                    showPage(20);
                    return;
                }
                if (startMode == 0) {
                    // The entry count leaves out the last paragraph. For example, paramLen 7 gives
                    // n = (7 - 4) - 1 = 2, so parts[4] and parts[5] become entries and parts[6] is
                    // not read.
                    if (paramLen >= 5 && (fromMode == 0 || fromMode == 1 || fromMode == 2 || fromMode == 3 || fromMode == 4 || fromMode == 5 || fromMode == 6)) {
                        int n = (paramLen - 4) - 1;
                        String[] pageItems = new String[n];
                        String[] pageCmds = new String[n];

                        for (i = 0; i < n; i++) {
                            // Each entry paragraph gives a display item on its first line and a
                            // command on its second.
                            String[] entryFields = LotteryUtils.splitLines(parts[4 + i]);
                            pageItems[i] = entryFields[0];
                            pageCmds[i] = entryFields[1];
                        }
                        // Hands the two parallel arrays to the app, which opens the page type
                        // named by fromMode.
                        app.showScreenByType(fromMode, pageItems, pageCmds, app.getScreenWidth());
                    } else {
                        app.showMainMenu(startMode, 0);
                    }
                } else if (startMode == 1) {
                    // Start modes 1 to 4 all open the main menu with the entry data type; any
                    // other nonzero mode navigates back.
                    app.showMainMenu(startMode, fromMode);
                } else if (startMode == 2) {
                    app.showMainMenu(startMode, fromMode);
                } else if (startMode == 3) {
                    app.showMainMenu(startMode, fromMode);
                } else if (startMode == 4) {
                    app.showMainMenu(startMode, fromMode);
                } else {
                    app.navigator.goBack();
                }
            }
        } else if (http.statusCode == 200 && "5026".equals(token)) {
            // Binding check reply: on "0" the second line becomes the session mobile and binding
            // is no longer required.
            String[] parts = LotteryUtils.splitLines(http.text);
            if ("0".equals(parts[0])) {
                app.userSession.setMobile(parts[1]);
                app.userSession.setNeedBindMobile(false);
                app.showMainMenu(startMode, fromMode);
            } else {
                messageBox.show("n2", parts[1]);
            }
        } else if (http.statusCode == 200 && "3126".equals(token)) {//短信找回密码
            String[] parts;
            parts = LotteryUtils.splitLines(http.text);
            // First recovery step: a "0" means the code was sent, and page 12 tells the user to
            // read the SMS.
            if ("0".equals(parts[0])) {
                showPage(12);
            } else {
                messageBox.show("n1", parts[1]);
            }
        } else if (http.statusCode == 200 && "3126_2".equals(token)) {//短信找回密码
            String[] parts;
            parts = LotteryUtils.splitLines(http.text);
            // Second recovery step: on success "findpass" is reset to "0" in the store and saved.
            if ("0".equals(parts[0])) {
                showPage(13);
                app.recordStore.put("findpass", "0");
                app.recordStore.save();
            } else {
                messageBox.show("n1", parts[1]);
            }
        } else if (http.statusCode == 200 && "3196".equals(token)) {
            String[] parts;
            parts = LotteryUtils.splitLines(http.text);
            // Success for this token changes nothing on screen; only errors are shown.
            if ("0".equals(parts[0])) {
            } else {
                messageBox.show("n1", parts[1]);
            }
        } else {
            messageBox.show("n1", "网络繁忙，请您稍候再试!");
        }
    }

    /**
     * Receives the command string of the tapped link row: "reg", "find", "accepted", "getcode" or
     * "read".
     */
    public void onStatus(String command) {
        if ("reg".equals(command)) {
            // Marks that registration was opened from the login page, so return from page 1 goes
            // back to login instead of the main menu.
            regMode = 1;
            showPage(1);
        } else if ("find".equals(command)) {
            showPage(10);
        } else if ("accepted".equals(command)) {
            acceptedFlag = 1;
            // The user says the code has arrived, so the flow skips straight to step two of
            // recovery.
            showPage(11);
        } else if ("getcode".equals(command)) {
            // Same as confirming on page 10: validateInput checks the phone field for that stage
            // before the code request goes out.
            submitAction(3);
        } else if ("read".equals(command)) {
            showPage(3);
        }
    }

    public void onValueSet(String s, Object o) {
    }

    public void onFailure(String token) {
    }

    /**
     * Shows this screen again after a sub-screen returns.
     */
    public void onBack(String str) {
        app.navigator.showScreen(this, true);
    }

    /**
     * Entry point: saves the navigation modes used after login and always resets regMode to 0.
     * Entry 0 opens the login page with stored credentials; any other value opens registration
     * directly.
     */
    public void enter(int entry, int type, int startMode, int fromMode) {
        this.startMode = startMode;
        this.fromMode = fromMode;
        regMode = 0;
        if (entry == 0) {
            loadSavedLogin();
        } else {
            showPage(1);
        }
    }

    /**
     * Fills the login fields from the record store and then builds page 0. With no stored name,
     * the user name is cleared and the password is left unchanged.
     */
    public void loadSavedLogin() {
        if (app.recordStore.getString("sysdlname") == null || "".equals(app.recordStore.getString("sysdlname"))) {
            userName = "";
        } else {
            userName = app.recordStore.getString("sysdlname");
            password = app.recordStore.getString("sysdlpass");
        }
        // regMode is turned into a string and compared with "0"/"1", which works like an integer
        // comparison. Only mode 0 reloads the password and the remember flag.
        if ("0".equals(String.valueOf(regMode))) {
            // An empty or missing stored password leaves the current password field unchanged.
            if (app.recordStore.getString("sysdlpass") == null || "".equals(app.recordStore.getString("sysdlpass"))) {
            } else {
                password = app.recordStore.getString("sysdlpass");
            }

            // Any stored value other than "1", including a missing one, clears the remember box.
            if ("1".equals(app.recordStore.getString("syscheck"))) {
                rememberPwdCheckBox.setChecked(true);
            } else {
                rememberPwdCheckBox.setChecked(false);
            }
        } else if ("1".equals(String.valueOf(regMode))) {
            // In registration mode the login password is blanked rather than reloaded.
            password = "";
        }
        showPage(0);
    }

    /**
     * Checks only the fields of the current stage and stops at the first problem. The message tag
     * picks the field that onPropertySet focuses. Stages without a branch always pass.
     */
    public boolean validateInput() {
        if (stage == 0) {
            if ("".equals(userName)) {
                messageBox.show("f01", "请填写用户名！");
                return false;
            } else if (userName.indexOf(" ") > -1) {
                messageBox.show("f01", "用户名中不能包含空格！");
                return false;
            } else if ("".equals(password)) {
                messageBox.show("f02", "请填写密码！");
                return false;
            } else if (password.indexOf(" ") > -1) {
                messageBox.show("f02", "密码中不能包含空格！");
                return false;
            } else if (password.length() < 6) {
                messageBox.show("f02", "请输入6~20位的数字或字母");
                return false;
            } else {
            }
        } else if (stage == 1) {
            // Registration uses "f01" for a name containing a space, so the cursor goes to row 0
            // just as "f10" would.
            if ("".equals(registName)) {
                messageBox.show("f10", "用户名不能为空！");
                return false;
            } else if (registName.indexOf(" ") > -1) {
                messageBox.show("f01", "用户名中不能包含空格！");
                return false;
            } else if ("".equals(registPassword)) {
                messageBox.show("f11", "密码不能为空！");
                return false;
            } else if (registPassword.indexOf(" ") > -1) {
                messageBox.show("f11", "密码中不能包含空格！");
                return false;
            } else if (registPassword.length() < 6) {
                messageBox.show("f11", "请输入6位密码");
                return false;
            } else if ("".equals(registCheckPassword)) {
                messageBox.show("f12", "重复密码不能为空！");
                return false;
            } else if (!agreementCheckBox.isChecked()) {
                messageBox.show("f12", "不同意注册协议不能注册！");
                return false;
            } else if (!registPassword.equals(registCheckPassword)) {
                messageBox.show("f12", "两次密码不一致！");
                return false;
            } else {
            }
        } else if (stage == 10) {
            // Step one of recovery needs only a non-empty phone; the form limits input to 11
            // numeric characters.
            if ("".equals(phone)) {
                messageBox.show("f31", "手机号不能为空！");
                return false;
            } else {
            }
        } else if (stage == 11) {
            if ("".equals(phone)) {
                messageBox.show("f41", "手机号不能为空！");
                return false;
            } else if (phone.indexOf(" ") > -1) {
                messageBox.show("f41", "手机号中不能包含空格！");
                return false;
            } else if ("".equals(smsCode)) {
                messageBox.show("f42", "验证码不能为空！");
                return false;
            } else if ("".equals(newPassword) || ("".equals(confirmPassword))) {
                messageBox.show("f43", "密码不能为空！");
                return false;
            } else if (newPassword.length() < 6) {
                messageBox.show("f43", "请输入6位密码");
                return false;
            } else if (newPassword.indexOf(" ") > -1) {
                messageBox.show("f43", "密码中不能包含空格！");
                return false;
            } else if (!newPassword.equals(confirmPassword)) {
                messageBox.show("f43", "两次密码不一致！");
                return false;
            } else {
            }
        }
        return true;
    }

    /**
     * Left soft key action: pages with input submit a request, and the rest switch pages or leave
     * the app.
     */
    public void onConfirm() {
        if (stage == 0) {//login
            submitAction(5);
        } else if (stage == 1) {//regist
            submitAction(1);
        } else if (stage == 2) {//regist success
            // Carries the new account into the login fields so the login page opens already filled
            // in.
            userName = registName;
            password = registPassword;
            showPage(0);
        } else if (stage == 3) {//regist protocol
            showPage(1);
        } else if (stage == 10) {//find password from sms
            submitAction(3);
        } else if (stage == 11) {//find password
            submitAction(4);
        } else if (stage == 12) {//code sent, exit
            // Page 12 labels its left key as leaving the app, so the user can read the SMS code.
            app.exitApp();
        } else if (stage == 13) {//find back success
            app.showMainMenu();
        } else if (stage == 7) {
            app.showMainMenu();
        } else if (stage == 8) {
            // no action on this page
        } else if (stage == 20) {//update version, open download page
            // Opens the download page through the MIDlet and quits whether or not the request
            // succeeds. A ConnectionNotFoundException is ignored.
            try {
                String sURL =new StringBuffer().append("http://client.yinhe.example/download").append(downloadSuffix).toString();
                app.navigator.getMidlet().platformRequest(sURL);
            } catch (ConnectionNotFoundException er) {
            }
            app.exitApp();
        }

    }

    /**
     * Right soft key action: moves one page back in each flow. Page 20 either quits or continues
     * as after a normal login.
     */
    public void onReturn() {
        if (stage == 0) {//login
            // Start modes below 10 go to the main menu, higher ones go back in the navigator.
            if (startMode < 10) {
                app.showMainMenu(startMode, fromMode);
            } else {
                app.navigator.goBack();
            }
            return;
        } else if (stage == 1) {//regist
            if (regMode == 0) {
                app.showMainMenu();
            } else {
                showPage(0);
            }
        } else if (stage == 2) {//regist success
            showPage(1);
        } else if (stage == 10) {//find password from sms
            showPage(0);
        } else if (stage == 11) {//find password from sms2
            showPage(10);
        } else if (stage == 12) {//code sent
            showPage(11);
        } else if (stage == 13) {// find back success
            app.showMainMenu();
        } else if (stage == 20) {//update version
            // A forced update ("f") leaves no way back, so return quits the app.
            if ("f".equals(updateFlag)) {
                app.exitApp();
            } else {
                // Start modes 0 to 4 open the main menu with the entry type; others go back.
                if (startMode == 0 || startMode == 1 || startMode == 4 || startMode == 3 || startMode == 2) {
                    app.showMainMenu(startMode, fromMode);
                } else {
                    app.navigator.goBack();
                }
            }
        }

    }

    /**
     * Runs validateInput for the current stage, not for the action, then starts one request tagged
     * with the token onData expects. Actions 1, 3, 4 and 5 are register, send code, reset password
     * and login; other values do nothing.
     */
    public void submitAction(int where) {
        boolean pass;
        pass = validateInput();
        if (pass) {
            switch (where) {
                case 1:
                    smsHelper.registerUser(registName, registPassword, app.channel);
                    break;
                case 3://找回密码申请--发送验证码
                    // The code request sends empty code and password fields and uses token "3126".
                    // The reset below reuses the call with token "3126_2".
                    smsHelper.recoverPassword(phone, "", "", "3126");
                    break;
                case 4://找回密码-输入验证码和新密码
                    smsHelper.recoverPassword(phone, smsCode, newPassword, "3126_2");
                    break;
                case 5:
                    smsHelper.login(userName, password, app.channel, app.sourceUrl, app.appType, startMode, fromMode);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A visible message box takes the key first, then an active request; only if neither does the
     * list get it, and soft keys are checked only when the list did not use it.
     */
    public void onKeyPressed(int keyCode) {
        if (messageBox.isVisible()) {
            messageBox.handleKey(keyCode, app.isSonyDevice);
            return;
        } else if (smsHelper.isActive()) {
            smsHelper.handleKey(keyCode, app.isSonyDevice);
            return;
        }
        if (usePointer && menu.handleKey(keyCode, app.isSonyDevice)) {
        } else if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
            onConfirm();
        } else if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
            this.onReturn();
        }
    }

    /**
     * Painting order sets the layers: frame, logo and title first, then the list, then the message
     * box and request overlay on top.
     */
    protected void paint(Graphics graphics) {
        //set global font
        graphics.setFont(Fonts.TextMetrics);
        app.drawFrame(graphics);
        app.drawLogo(graphics);
        app.drawTitle(graphics, pageTitle);
        menu.paint(graphics);
        messageBox.paint(graphics);
        smsHelper.paint(graphics);
    }

    /**
     * Pointer input follows the same order as keys. The soft-key areas are tested before the list,
     * so a tap there never reaches the list rows.
     */
    public void onPointerReleased(int x, int y) {
        if (messageBox.isVisible()) {
            messageBox.handlePointer(x, y);
            return;
        } else if (smsHelper.isActive()) {
            smsHelper.handlePointer(x, y);
            return;
        }
        if (app.navigator.isLeftSoftKeyArea(x, y)) {
            this.onConfirm();
        } else if (app.navigator.isRightSoftKeyArea(x, y)) {
            this.onReturn();
        } else {
            menu.pointerPressed(x, y);
        }
    }

    /**
     * Rebuilds the page for the given stage from scratch. Every field is a new object seeded with
     * its stored string, so typed text survives moving between pages. Stages with no branch give
     * an empty list with the previous buttons and title.
     */
    public void showPage(int stage) {
        this.stage = stage;
        // Clearing first keeps rows from earlier pages out; the list's cursor indexes used by
        // onPropertySet count from this fresh list.
        menu.clear();

        if (this.stage == 0) {//login 登录
            logo=new ImageItem(false,0,app.navigator);
            logo.setImagePath("/logo2.png");
            logo.alignX(1);
            menu.addElement(logo);
            menu.addElement(this.spacer);
            
            // The field tag "dlname" is what onOk receives. Its first two arguments set
            // editability and the row index used for focus.
            userNameField=new ValueItem("dlname",true,1,app.navigator,this, "用  户  名:", "");
            // Value width grows by twice the device's extra width. For example, an extraWidth of
            // 20 gives 125 + 40 = 165.
            userNameField.setValueWidth(125+app.extraWidth*2);
            userNameField.buildEditForm("登录账户", "用户名", userName, 20, 0, "输入登录用户名");
            userNameField.setX(app.extraWidth);
            menu.addElement(userNameField);
            
            
            this.menu.addElement(spacer);
            // The password row uses index 2 while onPropertySet focuses cursor 1 for "f02"; the
            // index passed here and the list cursor are separate values.
            passwordField=new ValueItem("dlpass",true,2,app.navigator,this, "登录密码:", "");
            passwordField.enableMasking();
            passwordField.setValueWidth(125+app.extraWidth*2);
            passwordField.buildEditForm("登录密码", "登录密码   ", password, 20, 0, "输入登录密码");
            passwordField.setX(app.extraWidth);
            menu.addElement(passwordField);

            // The shared remember box is re-added on each rebuild without being recreated, so it
            // keeps its state.
            rememberPwdCheckBox.setX(40+app.extraWidth);
            menu.addElement(rememberPwdCheckBox);

            // The link's last argument is the command onStatus receives when it is chosen.
            linkItem=new TextItem(5,4,app.navigator,this,">>  忘记密码","find");
            linkItem.setX(40+app.extraWidth);
            menu.addElement(linkItem);

            linkItem=new TextItem(5,5,app.navigator,this,">>  注册用户","reg");
            linkItem.setX(40+app.extraWidth);
            menu.addElement(linkItem);


            setButtons("登录", "返回");
            pageTitle = "用户登录";
        } else if (this.stage == 1) {//regist
            menu.addElement(this.spacer);
            registNameField=new ValueItem("registname",true,0,app.navigator,this, "用  户  名:", "");
            registNameField.setValueWidth(125+app.extraWidth*2);
            registNameField.buildEditForm("用户名", "用户名", registName, 20, 0, "输入登录用户名");
            registNameField.setX(app.extraWidth);
            menu.addElement(registNameField);

            this.menu.addElement(this.spacer);
            registPassField=new ValueItem("registpass",true,1,app.navigator,this, "登录密码:", "");
            registPassField.setValueWidth(125+app.extraWidth*2);
            registPassField.buildEditForm("登录密码", "登录密码", registPassword, 20, 0, "输入登录密码");
            registPassField.setX(app.extraWidth);

            menu.addElement(registPassField);

            this.menu.addElement(this.spacer);
            registCheckField=new ValueItem("registcheckpass",true,2,app.navigator,this, "重复密码:", "");
            registCheckField.setValueWidth(125+app.extraWidth*2);
            registCheckField.buildEditForm("重复密码", "重复密码", registCheckPassword, 20, 0, "输入重复密码");
            registCheckField.setX(app.extraWidth);

            menu.addElement(registCheckField);

            this.menu.addElement(this.spacer);
            // A new bind box is made each time page 1 opens and forced on, so earlier unticking is
            // lost when the page is rebuilt.
            smsBindCheckBox = new CheckBoxItem("SendSms_cb", this, "同时绑定手机", true,3, app.navigator);
            smsBindCheckBox.setChecked(true);
            smsBindCheckBox.setX(30+app.extraWidth);
            menu.addElement(smsBindCheckBox);

            // The agreement box also defaults to ticked on every rebuild.
            agreementCheckBox = new CheckBoxItem("regist_cb", this, "我以阅读过协议", true, 4, app.navigator);
            agreementCheckBox.setChecked(true);
            agreementCheckBox.setX(30+app.extraWidth);
            menu.addElement(agreementCheckBox);

            linkItem=new TextItem(5,5,app.navigator,this,">>  注册协议","read");
            linkItem.setX(30+app.extraWidth);
            menu.addElement(linkItem);

            setButtons("注册", "返回");
            pageTitle = "用户注册";
        } else if (this.stage == 2) {//regist success
            menu.addElement(this.spacer);
            textLabel= new TextLabel("恭喜您，注册成功！", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            textLabel= new TextLabel("请牢记您的用户信息", false, 2, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);

            // The success page shows the chosen name and password as plain text.
            textLabel= new TextLabel("用户名："+registName, false, 3, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            textLabel= new TextLabel("密码："+registPassword, false, 4, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            // An empty right label leaves only the confirm key, which carries the new credentials
            // to the login page.
            setButtons("确定", "");
            pageTitle = "用户注册";
        } else if (this.stage == 3) {//regist protocol
            textLabel= new TextLabel("银河(yinhe.example)网站服务协议", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            String st="用户使用本服务协议下银河网站提供的服务，应首先充分了解并完全同意本服务协议，用户使用本服务，即表示用户完全同意接受本服务协议，受到本服务协议的约束。 本服务协议中包含银河免责条款，请用户注意。更多内容请登录 www.yinhe.example查看";
            textLabel= new TextLabel(st, false, 2, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);

            setButtons("确定", "");
            pageTitle = "用户注册";
        } else if (this.stage == 10) {//find password from sms
            menu.addElement(this.spacer);
            textLabel= new TextLabel("第一步：获取验证码", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);

            phoneField=new ValueItem("findpass_name",true,2,app.navigator,this, "手机号码:", "");
            phoneField.setValueWidth(80+app.extraWidth*2);
            // Step one limits the phone to 11 characters with TextField.NUMERIC. Step two uses a
            // 20-character field with no constraint.
            phoneField.buildEditForm("手机号码", "手机号码", phone, 11, TextField.NUMERIC, "输入登录手机号码");
            phoneField.setX(10);
            menu.addElement(phoneField);
            
            // Tapping this link sends "getcode", which runs the same request as confirming this
            // page.
            linkItem=new TextItem(0,5,app.navigator,this,"获取验证码","getcode");
            linkItem.setX(5);
            menu.addElement(linkItem);

            textLabel= new TextLabel("请输入您注册或绑定时使用的手机号码，点击\"获取验证码\"按钮后我们会将验证码以短信方式发送给您。", false, 3, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            // Lets a user who already has a code skip to step two without a new request.
            linkItem=new TextItem(5,5,app.navigator,this,"我已经收到验证码 >>","accepted");
            linkItem.setX(5);
            menu.addElement(linkItem);

            setButtons("确定", "返回");
            pageTitle = "忘记密码";
        } else if (this.stage == 11) {//find password: code and new password
            menu.addElement(this.spacer);
            phoneField=new ValueItem("findpass_name",true,2,app.navigator,this, "手机号码:", "");
            phoneField.setValueWidth(80+app.extraWidth*2);
            phoneField.buildEditForm("手机号码", "手机号码", phone, 20, 0, "输入登录手机号码");
            phoneField.setX(10);
            menu.addElement(phoneField);
            menu.addElement(this.spacer);
            codeField=new ValueItem("findpass_code",true,2,app.navigator,this, "验  证 码:", "");
            codeField.setValueWidth(80+app.extraWidth*2);
            codeField.buildEditForm("验证码", "验证码", smsCode, 20, 0, "输入验证码");
            codeField.setX(10);
            menu.addElement(codeField);
            menu.addElement(this.spacer);
            newPwdField=new ValueItem("findpass_pwd",true,3,app.navigator,this, "新  密 码:", "");
            newPwdField.setValueWidth(80+app.extraWidth*2);
            newPwdField.buildEditForm("新密码", "新密码", newPassword, 20, 0, "输入新密码");
            newPwdField.setX(10);
            menu.addElement(newPwdField);
            menu.addElement(this.spacer);
            findCheckPwdField=new ValueItem("findpass_checkpwd",true,4,app.navigator,this, "确认密码:", "");
            findCheckPwdField.setValueWidth(80+app.extraWidth*2);
            findCheckPwdField.buildEditForm("确认密码", "确认密码", confirmPassword, 20, 0, "输入确认密码");
            findCheckPwdField.setX(10);
            menu.addElement(findCheckPwdField);

            setButtons("确定", "返回");

            pageTitle = "忘记密码";
        } else if (this.stage == 12) {//code sent by sms
            menu.addElement(this.spacer);
            textLabel= new TextLabel("我们已将验证码以短信的方式发送到您的手机上了，请您在收到短信后退出软件查看验证码。如果您已经查看了验证码请进入下一步。", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            // Here the left key quits the app and the right key moves on to step two, the reverse
            // of the usual confirm and return pair.
            setButtons("退出软件", "下一步");
            pageTitle = "忘记密码";
        } else if (this.stage == 13) {// find back success
            menu.addElement(this.spacer);
            textLabel= new TextLabel("找回密码成功，请牢记您的密码。", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            setButtons("确定", "返回");
            pageTitle = "忘记密码";
        } else if (this.stage == 20) {//update version
            menu.addElement(this.spacer);
            textLabel= new TextLabel("恭喜您，您可以体验新版银河了!", false, 1, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);


            // The notice text comes straight from the login reply's version paragraph.
            textLabel= new TextLabel(updateNotice, false, 2, app.navigator);
            textLabel.setX(5);
            menu.addElement(textLabel);
            
            textLabel= new TextLabel("最新版本: v"+newVersion+"."+newBuild+" 版本", false, 3, app.navigator);
            textLabel.setX(5);

            menu.addElement(textLabel);

            // A forced update ("f") offers update or exit; otherwise the right key postpones.
            if ("f".equals(updateFlag)) {
                setButtons("更新版本", "退出");
            } else {
                setButtons("更新版本", "暂不升级");
            }
            pageTitle = "软件升级";
        }
        // Called after all rows are added so the list can set itself up for the new contents.
        menu.onShow();
    }

    /**
     * Receives the SMS send outcome. It only acts on page 2, where the binding SMS is sent; on
     * success the server is asked to confirm the binding.
     */
    public void onResult(int result) {
        if (result == STATE_SENT) {
            if (stage == 2) {
                bindSmsOk();
            }
        } else if (result == STATE_FAILED) {
            if (stage == 2) {
                messageBox.show("n1", "绑定手机号码失败！");
            }
        }
    }

    public void onToggle(String toggleTag, boolean isOn) {
    }

    /**
     * Sets the navigator's soft-key labels; the actions come from onConfirm and onReturn.
     */
    public void setButtons(String left, String right) {
        app.navigator.setLeftKeyLabel(left);
        app.navigator.setRightKeyLabel(right);
    }

    public void goHome() {
        app.navigator.setLeftKeyLabel("登录");
        app.navigator.setRightKeyLabel(UiText.labelReturn);
    }


    /**
     * Builds one asterisk per character, so "abc" gives "***". An empty string leaves the previous
     * mask untouched.
     */
    public void maskPassword(String s) {

        if (s.length() > 0) {
            passwordMask="";
            for(int i=0; i< s.length();i++){
                passwordMask=new StringBuffer().append(passwordMask).append("*").toString();
            }
        }
    }

    /**
     * Passes a tagged message to the shared message box; the tag may later come back through
     * onPropertySet.
     */
    public void showMessage(String title, String s) {
        messageBox.show(title, s);
    }

    /**
     * Called when an edit form is accepted: the tag names the field, its text is copied into the
     * matching string, and this screen is shown again. Unknown tags only reshow the screen.
     */
    public void onOk(String tag) {
        if ("dlname".equals(tag)) {
            userName = userNameField.getText();
        } else if ("dlpass".equals(tag)) {
            password = passwordField.getText();
        } else if ("registname".equals(tag)) {
            registName = registNameField.getText();
        } else if ("registpass".equals(tag)) {
            registPassword = registPassField.getText();
        } else if ("registcheckpass".equals(tag)) {
            registCheckPassword = registCheckField.getText();
        } else if ("findpass_name".equals(tag)) {
            phone = phoneField.getText();
        } else if ("findpass_code".equals(tag)) {
            smsCode = codeField.getText();
        } else if ("findpass_pwd".equals(tag)) {
            newPassword = newPwdField.getText();
        } else if ("findpass_checkpwd".equals(tag)) {
            confirmPassword = findCheckPwdField.getText();
        }
        app.navigator.showScreen(this, true);
    }


    /**
     * Handles the tags the message box was shown with. Validation tags move the list cursor to the
     * faulty row, and "f15" sends the binding SMS.
     */
    public void onPropertySet(String propName, Object v) {
        if ("f01".equals(propName)) {//cursor to the username field
            menu.setCursor(0);
        } else if ("f02".equals(propName)) {//cursor to the password field
            menu.setCursor(1);
        } else if ("f10".equals(propName)) {//cursor to the username field (register)
            menu.setCursor(0);
        } else if ("f11".equals(propName)) {//cursor to the password field (register)
            menu.setCursor(1);
        } else if ("f12".equals(propName)) {//cursor to the repeated password field (register)
            menu.setCursor(2);
        } else if ("f15".equals(propName)) {//发送绑定短信
            // The SMS body is a fixed prefix plus the session token from the registration reply,
            // sent to the number that reply supplied.
            smsSender.sendText(smsNumber, new StringBuffer().append("JHZH ").append(sessionToken).toString());
        } else if ("f16".equals(propName)) {
        }
    }

    /**
     * Asks the server whether the binding SMS was registered, using the session token saved at
     * registration.
     */
    public void bindSmsOk() {
        smsHelper.checkBinding(sessionToken);
    }
}
