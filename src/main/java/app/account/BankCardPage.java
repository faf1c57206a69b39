/*
 * Collects the data for a bank card deposit, checks it and sends it to the server, then shows the
 * result. A constructor builds the form, the popup and the request task. setBankInfo stores the
 * holder data, picks mode 1 when a card is bound, and calls switchMode to rebuild the ListView for
 * the current mode. Edit forms report back through onOk, which copies each field's text into the
 * matching string. The left softkey runs onConfirm, which validates and then either moves mode 0
 * to the confirmation mode 2 or submits. onData reads the reply and shows a prompt whose answers
 * return through onPropertySet and onValueSet.
 */
package app.account;

import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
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

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * BankCardPage - recharges the account with a bank card; the bank then calls back
 * the given mobile number to complete the payment.
 *
 * Steps:
 * - mode 0: full card entry (bank, region, card number, amount, mobile)
 * - mode 1: card already known, only amount and mobile are entered
 * - mode 2: confirmation before the request is sent
 */
public class BankCardPage extends BaseScreen
    implements NameListener, ItemActionListener, StatusListener, HttpListener, PropertyListener {
    /**
     * Number the bank calls back. It is copied from mobileField in onOk, stays empty until then,
     * and is required by validateInputs in modes 0 and 1.
     */
    String mobile;

    /**
     * Every switchMode call replaces this and the other ValueItem fields with new instances, so
     * onOk always reads the field shown in the current form.
     */
    ValueItem mobileField;

    /**
     * Set from regionField in mode 0, or by setBankInfo when a card is bound.
     */
    String region;

    /** Field the last dismissed validation message refers to. */
    int errorIndex;

    String holderName;

    String cardNumber;

    String holderId;

    /**
     * Shared popup for validation and network messages. The key it is shown with (c1 to c7, n1, n2
     * or n10) is passed back to onPropertySet and onValueSet.
     */
    private MessageBox messageBox = null;

    /**
     * Holds 0, 1 or 2 as built by switchMode. onCancel also handles 4 by restoring returnMode.
     */
    private int mode;

    /**
     * Created once and added again to each mode 0 form, so the chosen bank is kept across
     * rebuilds.
     */
    ChoiceItem bankChooser;

    String amount;

    /**
     * Both constructors set this to true. While it is false, the form is neither painted nor given
     * keys.
     */
    private boolean formActive;

    /**
     * Sends the deposit request and answers through onData. While it is active, it takes all key
     * and pointer input.
     */
    private RequestTask paymentTask = null;

    ListView form;

    TextItem panel;

    ScrollBar spacer;

    /**
     * Copy of region made when the user confirms mode 0 or mode 1. submit itself sends region.
     */
    String submitRegion;

    String bankName;

    String bankId;

    private int returnMode;

    ValueItem regionField;

    /**
     * Scratch reference reused for every TextLabel that switchMode adds.
     */
    TextLabel label;

    ValueItem cardField;

    ValueItem amountField;

    /**
     * Fills the bank chooser from the parallel name and id arrays. It then reads bankId and
     * bankName back from the chooser, so they match its initial choice without any user action.
     */
    public BankCardPage(AppController controller, String[] bankNames, String[] bankIds) {
        super(controller);
        this.formActive = true;
        this.spacer = new ScrollBar(this.app.navigator, 10);
        this.bankChooser = new ChoiceItem(true, 2, this.app.navigator, this, "", "");
        this.mode = 0;
        this.returnMode = 0;
        this.holderName = "";
        this.holderId = "";
        this.bankName = "";
        this.bankId = "";
        this.region = "";
        this.cardNumber = "";
        this.mobile = "";
        this.amount = "";
        this.submitRegion = "";
        this.paymentTask = new RequestTask(this.app.navigator, this);
        messageBox = new MessageBox(this.app.navigator, this);
        this.form = new ListView(controller.navigator);
        // The form fills the strip between the header and the bottom bar. For example, with a
        // screen height of 320, a header of 30 and a bar of 40, it starts at y=30 and is 250
        // pixels tall.
        this.form.setViewport(0, this.app.navigator.headerHeight,
            this.app.getScreenWidth(),
            this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight);
        bankChooser.setOptionsByIndexWithSlot("s_bank", 100, bankNames, bankIds, 0);
        this.bankChooser.setX(10);
        this.bankId = this.bankChooser.getChosenValue();
        this.bankName = this.bankChooser.getChosenLabel();
    }

    /**
     * Gives the chooser no options, so bankName stays "" and mode 0 validation stops at c1 unless
     * setBankInfo supplies a bound card.
     */
    public BankCardPage(AppController controller) {
        super(controller);
        this.formActive = true;
        this.spacer = new ScrollBar(this.app.navigator, 10);
        this.bankChooser = new ChoiceItem(true, 2, this.app.navigator, this, "", "");
        this.mode = 0;
        this.returnMode = 0;
        this.holderName = "";
        this.holderId = "";
        this.bankName = "";
        this.bankId = "";
        this.region = "";
        this.cardNumber = "";
        this.mobile = "";
        this.amount = "";
        this.submitRegion = "";
        this.paymentTask = new RequestTask(this.app.navigator, this);
        messageBox = new MessageBox(this.app.navigator, this);
        this.form = new ListView(controller.navigator);
        this.form.setViewport(0, this.app.navigator.headerHeight,
            this.app.getScreenWidth(),
            this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight);
    }

    /**
     * Validate inputs for current mode.
     */
    public boolean validateInputs() {
        // Fields are checked in form order, and only for empty strings. Only the first missing
        // field gets a popup, so the user fixes one at a time. Any other mode, including 2, passes
        // without checks, because mode 2 is only reached after mode 0 has passed.
        if (this.mode == 0) {
            if ("".equals(this.bankName)) {
                messageBox.show("c1", "请选择开户银行！");
                return false;
            }
            if ("".equals(this.region)) {
                messageBox.show("c2", "请输入开户地区名称");
                return false;
            }
            if ("".equals(this.cardNumber)) {
                messageBox.show("c3", "请输入银行卡号");
                return false;
            }
            if ("".equals(this.mobile)) {
                messageBox.show("c4", "请输入接收手机号码");
                return false;
            }
            if ("".equals(this.amount)) {
                messageBox.show("c5", "请输入请求充值金额");
                return false;
            }
        } else if (this.mode == 1) {
            if ("".equals(this.mobile)) {
                messageBox.show("c6", "请输入接收手机号码");
                return false;
            }
            if ("".equals(this.amount)) {
                messageBox.show("c7", "请输入请求充值金额");
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the server's answer to the bank card deposit request.
     */
    public void onData(HttpResponse response, String token) {
        // A statusCode of -1 is treated as a failed connection. The only reply handled as an
        // answer is status 200 with hex code "6104"; everything else shows the busy message.
        String hexCode = response.getHexCode();
        if (response.statusCode == -1) {
            this.messageBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
        } else if (response.statusCode == 200 && "6104".equals(hexCode)) {
            Hashtable fields = new Hashtable();
            fields = response.parseBody();
            String statusValue = "";
            // If key "1" is missing, get returns null and toString throws. The catch leaves
            // statusValue as "", which leads to the server-connection message below.
            try {
                statusValue = fields.get("1").toString();
            } catch (Exception e) {
            }
            if ("0".equals(statusValue)) {
                // A result of "0" means the request was accepted. The stored balance is marked
                // stale so it is refreshed later.
                this.app.userSession.setBalanceStale(true);
                // Both buttons of this n10 prompt are handled by key: onPropertySet exits the
                // application and onValueSet opens the main menu.
                this.messageBox.showWithButton("n10", "接到电话不能按键输入,请退出软件;没有来电？咨询4000000000",
                    2, "退出软件", "充值完成");
            } else if ("".equals(statusValue)) {
                this.messageBox.show("n1", "连接服务器失败，请稍候重试!");
            } else {
                // Any other result code shows the server's own text from body field "2".
                this.messageBox.show("n1", fields.get("2").toString());
            }
        } else {
            this.messageBox.show("n2", "网络繁忙，请您稍候再试!");
        }
    }

    public void onStatus(String message) {
    }

    /**
     * n10 is the accepted-request prompt; dismissing it (充值完成) returns to the main menu (tab 2, entry 1).
     */
    public void onValueSet(String key, Object value) {
        if ("n10".equals(key)) {
            this.app.showMainMenu(2, 1);
        }
    }

    public void onFailure(String token) {
    }

    public void onBack(String token) {
        // Shows this screen again, for example after leaving an edit form.
        this.app.navigator.showScreen(this, true);

    }

    /**
     * Card details are copied only when hasCard is "1", that is when the user has a bound card.
     * Holder name and id are always taken.
     */
    public void setBankInfo(String hasCard, String holderName, String holderId, String bankId, String bankName, String region, String cardNumber) {
        this.holderName = holderName;
        this.holderId = holderId;

        // If hasCard is anything other than "1", the mode and card fields keep their current
        // values.
        if ("1".equals(hasCard)) {
            this.bankId = bankId;
            this.bankName = bankName;
            this.region = region;
            this.cardNumber = cardNumber;
            this.mode = 1;
        }

        // Rebuilds the form for whatever mode is current, so mode 0 is shown when hasCard is not
        // "1".
        switchMode(this.mode);
    }

    /**
     * In mode 0, a valid entry goes to the mode 2 summary instead of being sent. In mode 1 the
     * card data is already fixed, so a valid entry is sent at once. Mode 2 sends without a new
     * check.
     */
    public void onConfirm() {
        if (this.mode == 0) {
            if (validateInputs()) {
                this.submitRegion=this.region;
                switchMode(2);
            }
        } else if (this.mode == 1) {
            if (validateInputs()) {
                this.submitRegion=this.region;
                submit();
            }
        } else if (this.mode == 2) {
            submit();
        }
    }

    /**
     * Leaving the confirmation goes back to mode 0. switchMode does not clear the stored strings,
     * so they survive the return.
     */
    public void onCancel() {
        if (this.mode == 0) {
            this.app.showRechargePageOrLogin();
        } else if (this.mode == 1) {
            this.app.showRechargePageOrLogin();
        } else if (this.mode == 2) {
            switchMode(0);
        } else if (this.mode == 4) {
            // Only the mode changes here. The form is not rebuilt.
            this.mode = this.returnMode;
        }
    }

    public void onKeyPressed(int keyCode) {
        // Input goes in priority order: popup, request overlay, expanded bank dropdown, form, and
        // finally the softkeys.
        if (this.messageBox.isVisible()) {
            this.messageBox.handleKey(keyCode, this.app.isSonyDevice);
            return;
        }

        if (paymentTask.isActive())
        {
            paymentTask.handleKey(keyCode, app.isSonyDevice);
            return;
        }
        //If the bank dropdown is expanded, it gets the key first
        if (this.mode == 0 && this.bankChooser.isExpanded()) {
            if (this.bankChooser.handleKey(keyCode, this.app.isSonyDevice)) {
                return;
            }
        } else if (this.formActive) {
            if (this.form.handleKey(keyCode, this.app.isSonyDevice)) {
                return;
            }
        }

        //Softkeys - checked AFTER form handling
        if (this.app.navigator.isLeftSoftKey(keyCode, this.app.isSonyDevice)) {
            onConfirm();
            return;
        }

        if (this.app.navigator.isRightSoftKey(keyCode, this.app.isSonyDevice)) {
            onCancel();
            return;
        }

    }

    /**
     * Paint UI
     */
    protected void paint(Graphics graphics) {
        // Later draws appear on top, so the popup and the request overlay cover the form.
        this.app.drawFrame(graphics);
        this.app.drawTitle(graphics, "手机支付");
        this.app.drawLogo(graphics);
        if (this.formActive) {
            this.form.paint(graphics);
        }
        //Message popup
        this.messageBox.paint(graphics);

        //Payment task overlay
        paymentTask.paint(graphics);

    }

    public void onPointerDragged(int x, int y) {
        if (this.mode == 0) {
            if (this.bankChooser.isExpanded()) {
                this.bankChooser.onDrag(x, y);
                return;
            }
        }
        // Drag events reach the form only when the mode 0 dropdown is closed.
        if (this.form.handleDrag(x, y)) {

        }
    }

    public void onPointerReleased(int x, int y) {
        // Taps follow the same priority order as keys. The softkey areas are checked before the
        // form gets the tap.
        if (this.messageBox.isVisible()) {
            this.messageBox.handlePointer(x, y);
            return;
        }
        if (paymentTask.isActive())
        {
            paymentTask.handlePointer(x, y);
            return;
        }
        if (this.mode == 0) {
            if (this.bankChooser.isExpanded()) {
                this.bankChooser.onPress(x, y);
                return;
            }
        }
        if (this.app.navigator.isLeftSoftKeyArea(x, y)) {
            onConfirm();
            return;
        }
        if (this.app.navigator.isRightSoftKeyArea(x, y)) {
            onCancel();
            return;
        }
        // Any tap not handled above is passed to the form as a press.
        this.form.pointerPressed(x, y);

    }

    /**
     * Switch between bank card payment modes.
     * Mode 0: full bank card entry
     * Mode 1: known card, amount and mobile entry
     * Mode 2: confirmation of the entered data
     */
    public void switchMode(int mode) {
        // Clears the form and builds the rows for the new mode from the stored strings, creating
        // new ValueItems each time.
        this.mode = mode;
        this.form.clear();
        if (this.mode == 0) {
            //Holder name info
            label = new TextLabel("持卡人： " + holderName, 0, this.app.navigator);
            label.setX(5);
            this.form.addElement(label);

            //Bank selection
            label = new TextLabel("必须使用本人银行卡", 1, this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.form.addElement(bankChooser);

            //Bank region field
            label = new TextLabel("开户地区(**省**市):", 3,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.regionField = new ValueItem("f_bankadd", true, 4, this.app.navigator, this, "", "");
            this.regionField.buildEditForm("开户地区", "开户地区(**省**市)：",
                "", 50, TextField.ANY, "请按照括号内格式填写");
            this.regionField.setX(10);
            this.form.addElement(regionField);

            //Bank card number field
            label = new TextLabel("银行卡号:", 5,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.cardField = new ValueItem("f_cardid", true, 6, this.app.navigator, this, "", "");
            this.cardField.buildEditForm("充值卡卡号", "充值卡卡号：",
                "", 30, TextField.ANY, "输入充值卡卡号");
            this.cardField.setX(10);
            this.form.addElement(cardField);

            //Recharge amount field
            label = new TextLabel("充值金额(*最低充值15元):", 7,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.amountField = new ValueItem("f_num", true, 8, this.app.navigator,
                this, "", "");
            // Mode 0 gives the amount field a wider value area than mode 1, scaled by extraWidth.
            this.amountField.setValueWidth(60 + this.app.extraWidth * 2);
            this.amountField.buildEditForm("充值金额", "充值金额：", "", 10,
                TextField.NUMERIC, "输入充值金额");
            this.amountField.setX(10);
            this.form.addElement(amountField);

            //Phone number field
            label = new TextLabel("接收银行回呼的手机号:",
                9, this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.mobileField = new ValueItem("f_mobile", true, 10, this.app.navigator, this, "", "");
            this.mobileField.buildEditForm("手机号", "手机号：", "", 11,
                TextField.NUMERIC, "输入手机号");
            this.mobileField.setX(10);
            this.form.addElement(mobileField);

            //Notice
            label = new TextLabel(
                "提示：充值成功后，该卡将自动设置为提现银行卡。", 3,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
        } else if (this.mode == 1)
        {
            //Holder name info
            label = new TextLabel("持卡人： " + holderName, 0, this.app.navigator);
            // Mode 1 shows the bound card as fixed labels. Only the amount and mobile fields can
            // be edited.
            label.setX(5);
            this.form.addElement(label);

            //Bank account info
            label = new TextLabel("开户银行: " + this.bankName, 1,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            label = new TextLabel("开户地区:" + this.region, 2,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            label = new TextLabel("银行卡号:" + this.cardNumber, 3,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);

            //Recharge amount field
            label = new TextLabel("充值金额:", 4,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.amountField = new ValueItem("f_num", true, 5, this.app.navigator,
                this, "", " *最低充值15元");
            // A narrower value area than in mode 0. For example, with extraWidth 10 it is 60 here
            // and 80 in mode 0.
            this.amountField.setValueWidth(50 + this.app.extraWidth);
            this.amountField.buildEditForm("充值金额", "充值金额：", "", 10,
                TextField.NUMERIC, "输入充值金额");
            this.amountField.setX(10);
            this.form.addElement(amountField);

            //Phone number field
            label = new TextLabel("接收银行回呼的手机号:",
                6, this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            this.mobileField = new ValueItem("f_mobile", true, 7, this.app.navigator, this, "", "");
            this.mobileField.buildEditForm("手机号", "手机号：", "", 11,
                TextField.NUMERIC, "输入手机号");
            this.mobileField.setX(10);
            this.form.addElement(mobileField);
        } else if (this.mode == 2)
        {
            //Holder name info
            label = new TextLabel("持卡人： " + this.holderName, 0, this.app.navigator);
            // Mode 2 is a read-only summary: every row is a label built from the stored strings.
            label.setX(5);
            this.form.addElement(label);

            //Bank account info
            label = new TextLabel("开户银行: " + this.bankName, 1,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            label = new TextLabel("开户地区:" + this.region, 2,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
            label = new TextLabel("银行卡号:" + this.cardNumber, 3,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);

            //Amount info
            label = new TextLabel("充值金额:" + this.amount, 4,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);

            //Phone number info
            label = new TextLabel("接收银行回呼的手机号:" +
                this.mobile, 6, this.app.navigator);
            label.setX(5);
            this.form.addElement(label);

            //Notice
            label = new TextLabel(
                "  提交后您将接到银联 02096585 的来电， 请按语音提示完成充值操作", 7,
                this.app.navigator);
            label.setX(5);
            this.form.addElement(label);
        }
        // Called after all rows are added, so the form works with the finished list.
        this.form.onShow();
    }

    /**
     * Called when a bank is picked; the chosen option's value is taken as its bank id.
     */
    public void onNameSelected(String name) {
        //ChoiceItem selected a bank - its chosen value is the bankId
        this.bankId = this.bankChooser.getChosenValue();
        this.bankName = this.bankChooser.getChosenLabel();
    }

    public void submit() {
        // Validates again for the current mode, then sends the stored strings, with the user's
        // code passed as the first two arguments. The reply arrives in onData.
        if (validateInputs()) {
            this.paymentTask.depositBank(this.app.userSession.getCode(), this.app.userSession.getCode(), this.holderName,
                "01", this.holderId, this.amount, this.mobile, this.bankId, this.bankName,
                this.region, this.cardNumber);
        }
    }

    /**
     * Remembers which field a dismissed validation message refers to.
     */
    public void onPropertySet(String key, Object value) {
        // c4 (mobile) maps to 5 and c5 (amount) to 4; c6 and c7 in mode 1 map to 2 and 1.
        // Confirming n10 (退出软件) exits the application.
        if ("c1".equals(key)) {
            this.errorIndex = 1;
        } else if ("c2".equals(key)) {
            this.errorIndex = 2;
        } else if ("c3".equals(key)) {
            this.errorIndex = 3;
        } else if ("c4".equals(key)) {
            this.errorIndex = 5;
        } else if ("c5".equals(key)) {
            this.errorIndex = 4;
        } else if ("c6".equals(key)) {
            this.errorIndex = 2;
        } else if ("c7".equals(key)) {
            this.errorIndex = 1;
        } else if ("n10".equals(key)) {
            this.app.exitApp();
        }
    }

    public void onOk(String tag) {
        // The tag identifies the edit form that was confirmed. Modes 0 and 1 use the same tags
        // f_num and f_mobile, so both modes share those branches.
        if ("f_bankadd".equals(tag)) {
            this.region = regionField.getText();
        } else
        if ("f_cardid".equals(tag)) {
            this.cardNumber = cardField.getText();
        } else
        if ("f_num".equals(tag)) {
            this.amount = amountField.getText();
        } else if ("f_mobile".equals(tag)) {
            this.mobile = mobileField.getText();
        }
        // Returns to this screen from the edit form, whatever the tag.
        this.app.navigator.showScreen(this, true);
    }

}
