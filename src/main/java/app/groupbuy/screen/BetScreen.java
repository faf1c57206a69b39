/*
 * Runs a lottery betting screen in three stages: 0 is the bet grid drawn by a BetPanel3 with a
 * popup menu and a play-type settings dialog, 1 is a payment summary in a ListView, and 2 is the
 * purchase result. Keys and pointer events go to the topmost open layer, and the soft keys move
 * between stages. onSubmit copies the panel's bet into fields that setStage(1) and submitPayment
 * read. onData handles the issue list (tag "3079") and the sale result (tag "3099"). A
 * once-a-second Timer counts down the current issue and, when it closes, asks to switch to the
 * next issue, which restarts the countdown.
 */
package app.groupbuy.screen;

import app.lottery.rules.LotteryConfig;
import app.lottery.ui.BetPanel3;
import app.lottery.ui.DialogListener;
import app.lottery.ui.ItemSelectListener;
import app.lottery.ui.OptionDialog;
import app.lottery.util.ImageLoader;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.ListView;
import app.ui2.PopupMenu;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui2.TextLabel;
import app.ui2.TextListener;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class BetScreen extends BaseScreen implements DialogListener, TextListener, HttpListener, ItemSelectListener, PropertyListener {
   /**
    * Per-ticket lines copied from the panel in onSubmit and listed one label each in the payment
    * summary.
    */
   String[] ticketTexts;
   int[] selectCounts;
   /**
    * Bet count copied from the panel in onSubmit; shown as the "注" figure in the summary.
    */
   int combinations;
   int cellWidth;
   /**
    * Whole cells that fit across the screen after a 15-pixel margin; e.g. width 240 with
    * extraWidth 0 gives (240-15)/65 = 3.
    */
   int cellsPerRow;
   /**
    * Always configs[0]; its game name is the title drawn in stage 0.
    */
   LotteryConfig firstTicket;
   LotteryConfig[] configs;
   /**
    * Configs in display order, as handed to the bet panel; restoreSelection replaces it with
    * filteredConfigs.
    */
   LotteryConfig[] selectedConfigs;
   LotteryConfig[] filteredConfigs;
   int tickCount;
   private MessageBox messageBox;
   ListView payView;
   TextLabel infoLabel;
   private OptionDialog settingsDialog;
   private BetPanel3 betPanel;
   private PopupMenu testMenu;
   private boolean showGrid = true;
   int lastMode;
   private RequestTask requestTask = null;
   public ImageLoader imageLoader;
   private int menuIndex;
   private int pendingMode;
   /**
    * Current view: 0 grid, 1 summary, 2 result; paint, input routing and the soft keys all branch
    * on it.
    */
   private int stage;
   String titleText;
   String balanceMessage;
   String issueName;
   int stakeUnit;
   String statusText;
   String selectionCode;
   AppController controller;
   int pendingIndex;
   /**
    * Picks the stage-1 left soft-key label in onSubmit: 0 gives "付款", any other value "充值并付款".
    */
   int payMode;
   int totalStake;
   /**
    * Incremented by CountdownTask on the timer thread and reset to 0 by stopCountdown.
    */
   int elapsedSeconds;
   /**
    * Filled from field 2 of a successful sale response and shown on the result view.
    */
   String ticketPassword;
   String playName;
   /**
    * Sent unchanged as the last argument of every sale request.
    */
   String autoStopFlag;
   String gameName;
   String gameCode;
   private String multipleHint;
   String pendingText;
   /**
    * The two menus differ only in their second entry ("机选" versus "手选"); menu code "2" swaps them
    * along with the panel mode.
    */
   final String[] menuLabels;
   final String[] altMenuLabels;
   final String[] menuKeys;
   final String[] altMenuKeys;
   private Timer timer;
   private CountdownTask countdownTask;
   /**
    * Guards startCountdown and stopCountdown so that at most one Timer is running.
    */
   boolean timerRunning;

   public BetScreen(AppController controller, int menuIndex) {
      super(controller);
      this.imageLoader = new ImageLoader();
      // Cell width grows with the app's extraWidth, and cellsPerRow follows from it.
      this.cellWidth = 65 + this.app.extraWidth;
      this.cellsPerRow = (this.app.getScreenWidth() - 15) / this.cellWidth;
      this.lastMode = 0;
      this.pendingMode = 2;
      this.stage = 0;
      this.titleText = "";
      this.balanceMessage = "";
      this.issueName = "";
      this.statusText = "";
      this.selectionCode = "";
      this.stakeUnit = 1;
      this.payMode = 0;
      this.totalStake = 0;
      this.elapsedSeconds = 0;
      this.autoStopFlag = "0";
      this.ticketPassword = "";
      this.gameName = "";
      this.playName = "";
      this.gameCode = "";
      this.menuLabels = new String[]{"投注", "机选", "号码清空", "设置", "玩法介绍"};
      this.menuKeys = new String[]{"1", "2", "3", "4", "5"};
      this.altMenuLabels = new String[]{"投注", "手选", "号码清空", "设置", "玩法介绍"};
      this.altMenuKeys = new String[]{"1", "2", "3", "4", "5"};
      this.timerRunning = false;
      this.timer = null;
      this.countdownTask = null;
      this.pendingIndex = 0;
      this.multipleHint = "请选择你想投注的倍数";
      this.pendingText = "";
      this.controller = controller;
      this.menuIndex = menuIndex;
      this.requestTask = new RequestTask(this.app.navigator, this);
      this.messageBox = new MessageBox(this.app.navigator, this);
      this.betPanel = null;
      this.testMenu = new PopupMenu(this.app.navigator, this);
      // The menu starts with menuLabels, matching panel mode 0.
      this.testMenu.setItems("test", this.menuLabels, this.menuKeys);
      this.betPanel = new BetPanel3(this.app, this);
      this.infoLabel = null;
      this.settingsDialog = null;
      this.resetSoftKeys();
      // The summary list fills the area between the header and the soft-key bar; e.g. height 320
      // with header 30 and bar 30 leaves 260 pixels.
      this.payView = new ListView(controller.navigator);
      this.payView.setViewport(0, this.app.navigator.headerHeight, this.app.getScreenWidth(), this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight);
   }

   /**
    * A saved "list" must hold at least configs.length numeric entries, and without one the default
    * order assumes twelve configs. The panel is laid out from the reordered configs, and the
    * countdown starts once setup is done.
    */
   public void setBetItems(LotteryConfig[] configs, String[] labels, String[] keys) {
      this.selectCounts = new int[configs.length];

      int i;
      for(i = 0; i < configs.length; ++i) {
         this.selectCounts[i] = 0;
      }

      this.configs = new LotteryConfig[configs.length];
      this.selectedConfigs = new LotteryConfig[configs.length];
      this.configs = configs;
      String[] playNames = new String[configs.length];
      String[] indices;
      int[] defaultOrder;
      if(this.app.recordStore.getString("list") != null) {
         indices = LotteryUtils.split(this.app.recordStore.getString("list"), ",");

         for(i = 0; i < configs.length; ++i) {
            // Each saved entry is an index into the unsorted configs, so the saved string decides
            // which play type appears at each position.
            this.selectedConfigs[i] = configs[Integer.parseInt(indices[i])];
            // playNames follows the original configs order, not the display order, so the settings
            // dialog always lists the play names in their unsorted order.
            playNames[i] = configs[i].getPlayName();
         }
      } else {
         // display order used until the user saves one
         defaultOrder = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2};

         for(i = 0; i < configs.length; ++i) {
            this.selectedConfigs[i] = configs[defaultOrder[i]];
            playNames[i] = configs[i].getPlayName();
         }
      }

      this.firstTicket = configs[0];
      this.betPanel.setOptions(labels, keys);
      this.betPanel.setup(0, this.app.navigator.headerHeight, this.app.getScreenWidth(), this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight, this.selectedConfigs);
      // The settings dialog gets one name per config, and its selection comes back through
      // onSelect.
      this.settingsDialog = new OptionDialog(this.app.navigator, this, playNames);
      // startCountdown does nothing if a timer is already running.
      this.startCountdown();
   }

   /**
    * Each entry of selected flags one play type with 1. The indices are saved with the flagged
    * ones first; e.g. {0,1,1} gives "1,2," + "0," = "1,2,0,". The tag argument is ignored.
    */
   public void onSelect(String tag, int[] selected) {
      String selectedList = "";
      String unselectedList = "";

      for(int i = 0; i < selected.length; ++i) {
         if(selected[i] == 1) {
            selectedList = selectedList + String.valueOf(i) + ",";
         } else {
            unselectedList = unselectedList + String.valueOf(i) + ",";
         }
      }

      // selected entries first, then the remaining ones
      this.app.recordStore.put("list", selectedList + unselectedList);
      this.app.recordStore.save();
      // Reloads the order just saved so the grid shows the new arrangement at once.
      this.restoreSelection();
   }

   /**
    * Does nothing when no order has been saved. Otherwise it maps each saved index to a config and
    * lays the panel out again.
    */
   public void restoreSelection() {
      if(this.app.recordStore.getString("list") != null) {
         String[] indices = LotteryUtils.split(this.app.recordStore.getString("list"), ",");
         this.filteredConfigs = new LotteryConfig[this.configs.length];

         for(int i = 0; i < this.configs.length; ++i) {
            this.filteredConfigs[i] = this.configs[Integer.parseInt(indices[i])];
         }

         this.selectedConfigs = this.filteredConfigs;
         this.betPanel.setup(0, this.app.navigator.headerHeight, this.app.getScreenWidth(), this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight, this.selectedConfigs);
      }

   }

   public synchronized void startCountdown() {
      if(!this.timerRunning) {
         // A cancelled java.util.Timer cannot schedule again, so every start creates a new Timer
         // and task.
         this.timer = new Timer();
         this.countdownTask = new CountdownTask(this);
         // A zero delay makes the first tick run immediately, and later ticks follow every 1000
         // ms.
         this.timer.schedule(this.countdownTask, 0L, 1000L);
         this.timerRunning = true;
      }

   }

   public synchronized void stopCountdown() {
      if(this.timerRunning) {
         // Clearing the count means a restarted countdown begins again from the panel's full
         // amount.
         this.elapsedSeconds = 0;
         this.timer.cancel();
         this.timer = null;
         this.countdownTask = null;
         this.timerRunning = false;
      }

   }

   /**
    * Layers paint bottom to top: frame and logo, then the stage view, then the menu, message box
    * and request overlay, so overlays cover the grid.
    */
   public void paint(Graphics g) {
      this.app.drawFrame(g);
      this.app.drawLogo(g);
      switch(this.stage) {
      case 0:
         // White (0xFFFFFF) for the title, then black for the grid drawn under it.
         g.setColor(16777215);
         this.app.drawTitle(g, this.firstTicket.getGameName());
         g.setColor(0);
         if(this.showGrid) {
            this.betPanel.paint(g);
         }

         this.settingsDialog.paint(g);
         break;
      default:
         this.app.drawTitle(g, "彩票付款");
         this.payView.paint(g);
      }

      this.testMenu.paint(g);
      this.messageBox.paint(g);
      this.requestTask.paint(g);
   }

   /**
    * stage 0 is the bet grid, 1 is the payment summary, and 2 is the purchase result. The summary
    * view is rebuilt from scratch on every call.
    */
   public void setStage(int state) {
      this.stage = state;
      // Every call empties the list first, so stage 0 leaves it empty.
      this.payView.clear();
      if(this.stage == 1) {
         this.infoLabel = new TextLabel("付款方式：账户余额", 1, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
         this.infoLabel = new TextLabel(this.gameName + "(" + this.playName + ") " + this.issueName + "期", 2, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);

         // ticketTexts is filled in onSubmit before this method is called with state 1.
         for(int i = 0; i < this.ticketTexts.length; ++i) {
            this.infoLabel = new TextLabel(this.ticketTexts[i], i, this.app.navigator);
            this.infoLabel.setX(5);
            this.payView.addElement(this.infoLabel);
         }

         this.infoLabel = new TextLabel("共 " + this.betPanel.getMultiple() + " 倍 " + this.combinations + " 注 ", 20, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
         // The periods line is added only for bets placed over more than one issue.
         if(this.betPanel.getPeriods() > 1) {
            this.infoLabel = new TextLabel("守 " + this.betPanel.getPeriods() + " 期 ", 20, this.app.navigator);
            this.infoLabel.setValue(1);
            this.payView.addElement(this.infoLabel);
         }

         this.infoLabel = new TextLabel("应付金额: " + this.totalStake + " 元", 2, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
      } else if(this.stage == 2) {
         this.infoLabel = new TextLabel("彩票购买成功！", 0, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
         this.infoLabel = new TextLabel("祝您中奖！", 1, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
         this.infoLabel = new TextLabel("票面密码：" + this.ticketPassword, 2, this.app.navigator);
         this.infoLabel.setX(5);
         this.payView.addElement(this.infoLabel);
      }

   }

   /**
    * Key events go to the topmost open layer first: the message box, then a running request, then
    * the menu and settings dialog, which are only used in state 0, and finally the active view. Soft
    * keys are handled only if the view did not use the key.
    */
   public void onKeyPressed(int key) {
      if(this.messageBox.isVisible()) {
         this.messageBox.handleKey(key, this.app.isSonyDevice);
      } else if(this.requestTask.isActive()) {
         this.requestTask.handleKey(key, this.app.isSonyDevice);
      } else if(this.testMenu.isVisible() && this.stage == 0) {
         this.testMenu.handleKey(key, this.app.isSonyDevice);
      } else if(this.settingsDialog.isVisible() && this.stage == 0) {
         this.settingsDialog.handleKey(key, this.app.isSonyDevice);
      } else {
         if(this.stage == 0) {
            if(this.betPanel.onKeyPressed(key)) {
               return;
            }
         } else if(this.stage == 1 || this.stage == 2) {
            if(this.payView.handleKey(key, this.app.isSonyDevice)) {
               return;
            }

            if(this.app.navigator.isLeftSoftKey(key, this.app.isSonyDevice)) {
               this.onLeftSoftKey();
               return;
            }

            if(this.app.navigator.isRightSoftKey(key, this.app.isSonyDevice)) {
               this.onRightSoftKey();
            }

            // Returning here keeps stages 1 and 2 from reaching the soft-key checks below a second
            // time.
            return;
         }

         // Reached in stage 0 only when the panel did not use the key.
         if(this.app.navigator.isLeftSoftKey(key, this.app.isSonyDevice)) {
            this.onLeftSoftKey();
         } else if(this.app.navigator.isRightSoftKey(key, this.app.isSonyDevice)) {
            this.onRightSoftKey();
         }

      }
   }

   /**
    * Uses the same layer priority as onKeyPressed. In stage 2 the list gets no pointer input, so a
    * tap only reaches the soft-key areas.
    */
   public void onPointerReleased(int x, int y) {
      if(this.messageBox.isVisible()) {
         this.messageBox.handlePointer(x, y);
      } else if(this.requestTask.isActive()) {
         this.requestTask.handlePointer(x, y);
      } else if(this.testMenu.isVisible() && this.stage == 0) {
         this.testMenu.handlePointer(x, y);
      } else if(this.settingsDialog.isVisible() && this.stage == 0) {
         this.settingsDialog.handleTouch(x, y);
      } else {
         if(this.stage == 0) {
            if(this.betPanel.onPointerPressed(x, y)) {
               return;
            }
         } else if(this.stage == 1 && this.payView.pointerPressed(x, y)) {
            return;
         }

         if(this.app.navigator.isLeftSoftKeyArea(x, y)) {
            this.onLeftSoftKey();
         } else if(this.app.navigator.isRightSoftKeyArea(x, y)) {
            this.onRightSoftKey();
         }

      }
   }

   /**
    * Stage 0 opens the menu, stage 1 sends the sale request, and stage 2 stops the countdown and
    * returns to the main menu at menuIndex.
    */
   public void onLeftSoftKey() {
      if(this.stage == 0) {
         this.testMenu.setVisible(true);
      } else if(this.stage == 1) {
         this.submitPayment();
      } else if(this.stage == 2) {
         this.stopCountdown();
         this.app.showMainMenu(this.menuIndex);
      }

   }

   /**
    * In state 0 the right key either leaves manual mode or goes back to the main menu. In
    * both cases the countdown stops.
    */
   public void onRightSoftKey() {
      if(this.stage == 0) {
         if(this.betPanel.mode == 1) {
            // Going back to mode 0 also restores menuLabels, so the menu's second entry stays
            // consistent with the panel mode.
            this.betPanel.mode = 0;
            this.betPanel.recalcLayout();
            this.betPanel.applyMode(0);
            this.testMenu.setItems("test", this.menuLabels, this.menuKeys);
         } else {
            this.app.showMainMenu(this.menuIndex);
         }

         this.stopCountdown();
      } else if(this.stage == 1) {
         // The bet selection is kept, so the user can edit it and submit again.
         this.stage = 0;
         this.resetSoftKeys();
      } else if(this.stage == 2) {
         this.stage = 0;
         this.resetSoftKeys();
         // After a completed purchase the panel is cleared for a new bet.
         this.betPanel.resetAll();
      }

   }

   /**
    * The codes are the menuKeys values "1" to "5", and the menu argument is ignored.
    */
   public void onText(String menu, String code) {
      if(code.equals("1")) {
         this.betPanel.submit();
      } else if(code.equals("2")) {
         // Switches the panel mode and the menu labels together, so the next "2" switches back.
         if(this.betPanel.mode == 0) {
            this.testMenu.setItems("test", this.altMenuLabels, this.altMenuKeys);
            this.betPanel.setMode(1);
         } else {
            this.testMenu.setItems("test", this.menuLabels, this.menuKeys);
            this.betPanel.setMode(0);
         }
      } else if(code.equals("3")) {
         this.betPanel.resetSelection();
      } else if(code.equals("4")) {
         this.settingsDialog.setVisible(true);
      } else if(code.equals("5")) {
         this.betPanel.showRules();
      }

   }

   public void onSubmenuSelected(String menu) {
   }

   public void onData(HttpResponse response, String requestId) {
      // A status of -1 is treated as a failed connection, whatever the request.
      if(response.statusCode == -1) {
         this.messageBox.show("n2", "联网失败，请稍候重试，如需帮助请拨打客服电话");
      } else if(response.statusCode == 200 && "3079".equals(requestId)) {
         String[] rows = LotteryUtils.splitParagraphs(response.text);
         // The last paragraph is skipped; e.g. three paragraphs give two issue options. Each used
         // paragraph supplies a label in its first line and a key in its second.
         int count = rows.length - 1;
         String[] labels = new String[count];
         String[] keys = new String[count];

         for(int i = 0; i < count; ++i) {
            String[] fields = LotteryUtils.splitLines(rows[i]);
            labels[i] = fields[0];
            keys[i] = fields[1];
         }

         this.betPanel.setOptions(labels, keys);
         // Restarts the countdown that CountdownTask stopped when the previous issue closed.
         this.startCountdown();
      } else if(response.statusCode == 200 && "3099".equals(requestId)) {
         String[] fields = LotteryUtils.splitLines(response.text);
         // Field 0 is the result code. On "0", field 3 is the new balance and field 2 the ticket
         // password.
         if("0".equals(fields[0])) {
            this.app.userSession.setBalance(fields[3]);
            this.ticketPassword = fields[2];
            this.setStage(2);
            this.setLeftRightLabels("确认", "继续购买");
         } else if("52003".equals(fields[0])) {
            // Kept for the recharge page, which opens when the "n7" box's button reaches
            // onPropertySet.
            this.balanceMessage = fields[1];
            this.messageBox.showWithButton("n7", "余额不足!请充值后付款", 2, "充值", "返回");
         } else {
            this.messageBox.show("n2", fields[1]);
         }
      } else {
         this.messageBox.show("n2", "网络繁忙，请您稍候再试!");
      }

   }

   public void submitPayment() {
      // The user code goes in the first three slots. Issue, game, selection and stake come from
      // onSubmit, while the multiple and periods are read live from the panel.
      this.requestTask.submitSell(this.controller.userSession.getCode(), this.controller.userSession.getCode(), this.controller.userSession.getCode(), this.issueName, this.gameCode, this.selectionCode, this.totalStake, this.betPanel.getMultiple(), this.betPanel.getPeriods(), this.app.channel, this.autoStopFlag);
   }

   /**
    * Copies everything the summary and the sale request need before setStage(1), because setStage
    * reads these fields and not the panel. Nothing happens when canSubmit is false.
    */
   public void onSubmit() {
      if(this.betPanel.canSubmit()) {
         this.issueName = this.betPanel.firstOption;
         this.totalStake = this.betPanel.totalStake;
         this.combinations = this.betPanel.combinations;
         this.ticketTexts = this.betPanel.getTicketTexts();
         this.gameName = this.betPanel.gameName;
         this.gameCode = this.betPanel.gameCode;
         this.selectionCode = this.betPanel.getSelectionCode();
         this.playName = this.betPanel.title;
         this.setStage(1);
         if(this.payMode == 0) {
            this.setLeftRightLabels("付款", "返回");
         } else {
            this.setLeftRightLabels("充值并付款", "返回");
         }
      }

   }

   public void onError() {
      // Shows the panel's own validation message in a plain message box.
      this.messageBox.show("n2", this.betPanel.getMessage());
   }

   public void onFormClosed() {
      this.app.navigator.showScreen(this, true);
   }

   /**
    * The keys are the message-box tags: "n7" opens recharge with the saved balance message, and
    * "ss2" fetches the next issue list.
    */
   public void onPropertySet(String key, Object value) {
      if("n7".equals(key)) {
         this.app.showRechargePage(this.balanceMessage);
      } else if("ss2".equals(key)) {
         this.requestNextIssue();
      }

   }

   public void requestNextIssue() {
      // The "3079" tag routes the reply to the issue-list branch of onData.
      this.requestTask.listIssues(this.controller.userSession.getCode(), "107", "3079");
   }

   public void onValueSet(String key, Object value) {
   }

   public void onFailure(String requestId) {
   }

   /**
    * The stage-0 soft-key labels, restored whenever the user goes back to the grid.
    */
   public void resetSoftKeys() {
      this.controller.navigator.setLeftKeyLabel(UiText.labelMenu);
      this.controller.navigator.setRightKeyLabel(UiText.labelReturn);
   }

   public void setLeftRightLabels(String left, String right) {
      this.controller.navigator.setLeftKeyLabel(left);
      this.controller.navigator.setRightKeyLabel(right);
   }

   // Ticks once a second; when the current issue closes, offers to switch to the next one.
   private static class CountdownTask extends TimerTask {
      private final BetScreen screen;

      private CountdownTask(BetScreen screen) {
         this.screen = screen;
      }

      /**
       * Runs on the Timer thread, so it updates the screen's fields and panel outside the UI event
       * path.
       */
      public void run() {
         this.screen.elapsedSeconds += 1;
         // Shows the remaining seconds; e.g. an amount of 120 after 5 ticks shows 115.
         this.screen.betPanel.setTitleIndex(this.screen.betPanel.getSelectedAmount() - this.screen.elapsedSeconds);
         // The test is strictly greater, so with 120 the prompt appears on tick 121, after the
         // title has shown -1.
         if(this.screen.elapsedSeconds > this.screen.betPanel.getSelectedAmount()) {
            this.screen.messageBox.show("ss2", this.screen.betPanel.firstOption + "期已结期,是否转下一期？");
            // Cancelling from inside its own task is allowed; the timer runs no further ticks and
            // elapsedSeconds goes back to 0.
            this.screen.stopCountdown();
         }

      }
   }
}
