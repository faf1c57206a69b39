/*
 * Builds a tabbed user-center menu into a list view and turns each activated entry into a
 * navigation call. Once setBounds creates the list, switchTab or buildTab fills it for one tab (1
 * to 4). Every element carries a status key made of the tab number, "h" and a position, such as
 * "3h1". The elements report back through onStatus, which routes each key to the application
 * controller or the menu listener. A record-type choice box on the logged-in account tab stores
 * its pick in selectedKey through onNameSelected, and "2h7" later reads it. Key and pointer input
 * goes to that box while it is expanded on tab 2, and to the list otherwise.
 */
package app.lottery.ui;

import app.ui2.ChoiceItem;
import app.ui2.ListView;
import app.ui2.NameListener;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui3.AppController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Passes itself to every item it builds and to the search box, and receives their callbacks
 * through onStatus and onNameSelected.
 */
public class UserCenterScreen implements StatusListener, NameListener {

   AppController appController;
   /**
    * Stays null until setBounds runs. goBack, paint, switchTab, buildTab and the input handlers
    * all dereference it, so setBounds must come first.
    */
   ListView menuList;
   MenuListener listener;
   /**
    * Scratch reference: buildTab reassigns it for each label it adds, so it only holds the last
    * label built.
    */
   TextLabel label;
   /**
    * Scratch reference like label, reassigned for each clickable item that buildTab adds.
    */
   TextItem currentItem;
   /**
    * Created once in the constructor and reused on every rebuild. Its options are refilled each
    * time, but it is only added to the list on the logged-in account tab.
    */
   ChoiceItem searchBox;
   final String[] buyLabels = new String[]{"双色球合买", "大乐透合买", "3D合买"};
   /**
    * Parallel to buyLabels: item i gets the icon "/" + iconNames[i] + ".png", so index 1 uses
    * "/st4.png".
    */
   final String[] iconNames = new String[]{"st1", "st4", "st3"};
   final String[] accountLabels = new String[]{"帐户充值", "帐户提现", "帐户设置"};
   final String[] myRecordLabels = new String[]{"自选投注记录", "我的合买记录", "我的守号记录"};
   final String[] helpLabels = new String[]{"消息中心", "反馈", "开奖结果"};
   /**
    * recordLabels and optionKeys are parallel five-element arrays: the search box shows label i
    * with the value optionKeys[i].
    */
   final String[] recordLabels = new String[]{"全部记录", "充值记录", "付款记录", "返奖记录", "提现记录"};
   final String[] optionKeys = new String[]{"s0", "s1", "s2", "s3", "s4"};
   /**
    * Tab to rebuild. Values 1 to 4 produce content; any other value leaves the list empty after
    * clear().
    */
   int tabIndex = 0;
   private int selectedIndex = -1;
   private boolean visible = true;
   /**
    * Starts as "s0", so pressing the view button before any choice opens detail screen 0. It
    * survives rebuilds and is passed back to the search box as its current value.
    */
   String selectedKey = "s0";

   public UserCenterScreen(AppController ctrl, MenuListener listener) {
      menuList = null;
      appController = ctrl;
      this.listener = listener;
      label = null;
      currentItem = null;
      searchBox = new ChoiceItem(true, 1, appController.navigator, this, "", "");
      tabIndex = 0;
      selectedIndex = -1;
   }

   public void goBack() {
      // Clears the list cursor before handing control to the listener, so no entry stays
      // highlighted.
      menuList.setCursor(-1);
      listener.onBack();
   }

   /**
    * Keys are built in buildTab as tab + "h" + position. For example, the second entry on tab 3
    * sends "3h1", which opens paging screen 2. Keys not listed here are ignored.
    */
   public void onStatus(String status) {
      if ("1h0".equals(status)) {
         appController.showGroupBuyScreen(0);
      } else if ("1h1".equals(status)) {
         appController.showGroupBuyScreen(1);
      } else if ("1h2".equals(status)) {
         appController.showGroupBuyScreen(2);
      } else if ("1h3".equals(status)) {
         appController.showGroupBuyScreen(3);
      } else if ("1h4".equals(status)) {
         // "1h4" has no action
      } else if ("2h0".equals(status)) {
         // "2h0" and "2h1" come both from the first two logged-out account entries and from the
         // two logged-in buttons built with those keys.
         listener.onPage(0);
      } else if ("2h1".equals(status)) {
         appController.showRechargePageOrLogin();
      } else if ("2h2".equals(status)) {
         appController.showAccountSecurityForm(2);
      } else if ("2h3".equals(status)) {
         appController.showAccountSecurityForm(3);
      } else if ("2h4".equals(status)) {
         listener.onPage(2);
      } else if ("2h6".equals(status)) {
         appController.showAccountSecurityForm(6);
      } else if ("2h7".equals(status)) {
         // Chooses the detail screen from the last search-box value: "s3" opens screen 3. A value
         // outside s0 to s4 does nothing.
         if ("s0".equals(this.selectedKey)) {
            appController.showDetailScreen(0);
         } else if ("s1".equals(this.selectedKey)) {
            appController.showDetailScreen(1);
         } else if ("s2".equals(this.selectedKey)) {
            appController.showDetailScreen(2);
         } else if ("s3".equals(this.selectedKey)) {
            appController.showDetailScreen(3);
         } else if ("s4".equals(this.selectedKey)) {
            appController.showDetailScreen(4);
         }
      } else if ("2h8".equals(status)) {
         // Sent by the refresh button on the logged-in account tab, whose key is fixed at "2h8"
         // rather than taken from its position.
         listener.onPage(1);
      } else if ("3h0".equals(status)) {
         appController.showPagingScreen(1);
      } else if ("3h1".equals(status)) {
         appController.showPagingScreen(2);
      } else if ("3h2".equals(status)) {
         appController.showPagingScreen(3);
      } else if ("4h0".equals(status)) {
         appController.showMessageScreen();
      } else if ("4h1".equals(status)) {
         appController.showFeedbackForm();
      } else if ("4h2".equals(status)) {
         appController.showDrawResultScreen(4, 2);
      } else if ("4h3".equals(status)) {
         appController.showHelpMenu(1);
      } else if ("4h4".equals(status)) {
         appController.showHelpMenu(2);
      } else if ("4h5".equals(status)) {
         appController.showHelpMenu(3);
      } else if ("4h6".equals(status)) {
         appController.showHelpMenu(4);
      }
   }

   public void paint(Graphics g) {
      // Draws only the list; the search box is drawn as one of its elements.
      menuList.paint(g);
   }

   public int getTabIndex() {
      return this.tabIndex;
   }

   /**
    * The cursor is set after buildTab because rebuilding clears the list; setting it first would
    * be wiped out.
    */
   public void switchTab(int tab, int index) {
      tabIndex = tab;
      selectedIndex = index;
      buildTab(tabIndex);
      menuList.setCursor(index);
   }

   /**
    * Returns true only when the search box or the list consumed the key.
    */
   public boolean handleKey(int keyCode, boolean isPressed) {
      boolean handled = false;
      // While the search box is expanded on tab 2 it takes every key, so the list behind it does
      // not move.
      if (tabIndex == 2 && searchBox.isExpanded()) {
         handled = searchBox.handleKey(keyCode, appController.isSonyDevice);
      } else {
         handled = menuList.handleKey(keyCode, appController.isSonyDevice);
      }
      if (handled) {
         return true;
      }
      // An unconsumed UP game action or the 2 key leaves the screen through goBack, but the method
      // still returns false.
      if (appController.navigator.getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
         goBack();
      }
      return false;
   }

   public boolean handlePointerDragged(int x, int y) {
      boolean processed = false;
      // An expanded search box consumes every drag and always reports it as processed; otherwise
      // the list decides.
      if (tabIndex == 2 && searchBox.isExpanded()) {
         searchBox.onDrag(x, y);
         processed = true;
      } else if (menuList.handleDrag(x, y)) {
         processed = true;
      }
      return processed;
   }

   public boolean handlePointerReleased(int x, int y) {
      boolean processed = false;
      // A release goes to the box's onPress while it is expanded, and otherwise to the list's
      // pointerPressed, whose result is returned.
      if (tabIndex == 2 && searchBox.isExpanded()) {
         searchBox.onPress(x, y);
         processed = true;
      } else if (menuList.pointerPressed(x, y)) {
         processed = true;
      }
      return processed;
   }

   /**
    * Empties the list, adds the chosen tab's elements, then calls onShow. Each clickable element
    * gets this object as its listener and a key that onStatus understands.
    */
   public void buildTab(int tabId) {
      menuList.clear();
      if (tabId == 1) {
         for (int i = 0; i < buyLabels.length; i++) {
            currentItem = new TextItem(4, i, appController.navigator, this, buyLabels[i], tabId + "h" + i);
            currentItem.setIcon("/" + iconNames[i] + ".png");
            currentItem.setX(5);
            // Alternates two background colours by index, so entries 0 and 2 share one shade and
            // entry 1 gets the other.
            if (i % 2 == 0) {
               currentItem.setBackground(0xD8EBF9, menuList.getViewWidth());
            } else {
               currentItem.setBackground(0xF5FAFE, menuList.getViewWidth());
            }
            menuList.addElement(currentItem);
         }
      } else if (tabId == 2) {
         // Logged out: three account entries with icons "/s0.png" to "/s2.png" and keys "2h0" to
         // "2h2".
         if (!appController.isLoggedIn()) {
            for (int i = 0; i < accountLabels.length; i++) {
               currentItem = new TextItem(4, i, appController.navigator, this, accountLabels[i], tabId + "h" + i);
               currentItem.setIcon("/s" + i + ".png");
               currentItem.setX(5);
               if (i % 2 == 0) {
                  currentItem.setBackground(0xD8EBF9, menuList.getViewWidth());
               } else {
                  currentItem.setBackground(0xF5FAFE, menuList.getViewWidth());
               }
               menuList.addElement(currentItem);
            }
         } else {
            // Logged in: each caption and its value are added as separate labels with the same row
            // number, and setValue places the value on that row.
            label = new TextLabel("用户名：", 1, appController.navigator);
            label.setX(5);
            label.setHighlight(0xD8EBF9, menuList.getViewWidth());
            menuList.addElement(label);
            label = new TextLabel(appController.userSession.getUserName(), 1, appController.navigator);
            label.setValue(5);
            menuList.addElement(label);
            label = new TextLabel("余  额：", 3, appController.navigator);
            label.setX(5);
            label.setHighlight(0xF5FAFE, menuList.getViewWidth());
            menuList.addElement(label);
            label = new TextLabel(appController.userSession.getBalance() + "元", 3, appController.navigator);
            label.setValue(5);
            menuList.addElement(label);
            currentItem = new TextItem(1, 3, appController.navigator, this, " 刷 新 ", tabId + "h8");
            currentItem.setValue(15);
            menuList.addElement(currentItem);
            label = new TextLabel("充值，返奖到帐有延迟，您可以刷新查看最新余额！", 1, appController.navigator);
            label.setX(5);
            label.setTextColor(0x666666);
            label.setHighlight(0xF5FAFE, menuList.getViewWidth());
            menuList.addElement(label);
            currentItem = new TextItem(0, 4, appController.navigator, this, " 提 现 ", tabId + "h0");
            currentItem.setBackground(0xD8EBF9, menuList.getViewWidth());
            currentItem.setX(20);
            menuList.addElement(currentItem);
            currentItem = new TextItem(0, 4, appController.navigator, this, " 充 值 ", tabId + "h1");
            currentItem.setValue(50);
            menuList.addElement(currentItem);
            // Refilled on every rebuild with the current selectedKey, so a refresh keeps the
            // previous record-type choice.
            searchBox.setOptionsByValueWithSlot("search", 100, recordLabels, optionKeys, selectedKey);
            searchBox.setHighlight(0xF5FAFE, menuList.getViewWidth());
            searchBox.setX(10);
            menuList.addElement(searchBox);
            currentItem = new TextItem(0, 1, appController.navigator, this, " 查 看 ", tabId + "h7");
            // Values after this point add extraWidth to their offset.
            currentItem.setValue(50 + appController.extraWidth);
            menuList.addElement(currentItem);
            label = new TextLabel("手机号码:", 3, appController.navigator);
            label.setX(5);
            menuList.addElement(label);
            // A pending binding is checked first, so the pending text wins even if the phone also
            // counts as bound.
            if (appController.userSession.isMobileBindPending()) {
               label = new TextLabel("处理中", 3, appController.navigator);
               label.setValue(5 + appController.extraWidth);
               menuList.addElement(label);
            } else if (appController.userSession.isPhoneBound()) {
               label = new TextLabel(appController.userSession.getMobile(), 3, appController.navigator);
               label.setValue(5 + appController.extraWidth);
               menuList.addElement(label);
               currentItem = new TextItem(1, 3, appController.navigator, this, "解绑", tabId + "h3");
               currentItem.setValue(10 + appController.extraWidth);
               menuList.addElement(currentItem);
            } else {
               currentItem = new TextItem(1, 3, appController.navigator, this, "绑定手机", tabId + "h4");
               currentItem.setValue(5 + appController.extraWidth);
               menuList.addElement(currentItem);
            }
            label = new TextLabel("真实姓名:", 4, appController.navigator);
            label.setX(5);
            menuList.addElement(label);
            // A verified user sees their real name; otherwise an entry keyed "2h6" opens the
            // account security form with 6.
            if (appController.userSession.isIdentityVerified()) {
               label = new TextLabel(appController.userSession.getRealName(), 4, appController.navigator);
               label.setValue(5 + appController.extraWidth);
               menuList.addElement(label);
            } else {
               currentItem = new TextItem(1, 4, appController.navigator, this, "完善信息", tabId + "h6");
               currentItem.setValue(5 + appController.extraWidth);
               menuList.addElement(currentItem);
            }
            currentItem = new TextItem(1, 4, appController.navigator, this, " 修改密码 ", tabId + "h2");
            currentItem.setValue(5 + appController.extraWidth);
            menuList.addElement(currentItem);
            // The ID row appears only for verified users and shows the first eight characters
            // followed by a fixed mask.
            if (appController.userSession.isIdentityVerified()) {
               label = new TextLabel("身份证号:", 5, appController.navigator);
               label.setX(5);
               menuList.addElement(label);
               label = new TextLabel(appController.userSession.getIdNumber().substring(0, 8) + "***********", 5, appController.navigator);
               label.setValue(5 + appController.extraWidth);
               menuList.addElement(label);
            }
         }
      } else if (tabId == 3) {
         for (int i = 0; i < myRecordLabels.length; i++) {
            TextItem item = new TextItem(2, i, appController.navigator, this, myRecordLabels[i], tabId + "h" + i);
            item.setX(5);
            if (i % 2 == 0) {
               item.setBackground(0xD8EBF9, menuList.getViewWidth());
            } else {
               item.setBackground(0xF5FAFE, menuList.getViewWidth());
            }
            menuList.addElement(item);
         }
      } else if (tabId == 4) {
         // This writes into the shared label array; an empty notice restores the plain label.
         if (!"".equals(appController.userSession.getUnreadCount())) {
            helpLabels[0] = "消息中心(" + appController.userSession.getUnreadCount() + ")";
         } else {
            helpLabels[0] = "消息中心";
         }
         // Entries become keys "4h0" to "4h2": messages, feedback and the draw-result screen.
         for (int i = 0; i < helpLabels.length; i++) {
            TextItem item = new TextItem(2, i, appController.navigator, this, helpLabels[i], tabId + "h" + i);
            item.setX(5);
            if (i % 2 == 0) {
               item.setBackground(0xD8EBF9, menuList.getViewWidth());
            } else {
               item.setBackground(0xF5FAFE, menuList.getViewWidth());
            }
            menuList.addElement(item);
         }
         label = new TextLabel("常见问题帮助", 0, appController.navigator);
         label.setHighlight(0xF5FAFE, menuList.getViewWidth());
         label.setX(5);
         menuList.addElement(label);
         // The help entries share rows 3 and 4 in pairs. The second of each pair is offset by 40
         // plus twice extraWidth, so it sits beside the first.
         currentItem = new TextItem(1, 3, appController.navigator, this, "帐户帮助", tabId + "h3");
         currentItem.setBackground(0xF5FAFE, menuList.getViewWidth());
         currentItem.setX(5 + appController.extraWidth);
         menuList.addElement(currentItem);
         currentItem = new TextItem(1, 3, appController.navigator, this, "充值帮助", tabId + "h4");
         currentItem.setValue(40 + appController.extraWidth * 2);
         menuList.addElement(currentItem);
         currentItem = new TextItem(1, 4, appController.navigator, this, "合买帮助", tabId + "h5");
         currentItem.setBackground(0xF5FAFE, menuList.getViewWidth());
         currentItem.setX(5 + appController.extraWidth);
         menuList.addElement(currentItem);
         currentItem = new TextItem(1, 4, appController.navigator, this, "彩票玩法", tabId + "h6");
         currentItem.setValue(40 + appController.extraWidth * 2);
         menuList.addElement(currentItem);
         label = new TextLabel("客服电话： 400-000-0000 ", 1, appController.navigator);
         label.setX(5);
         menuList.addElement(label);
      }
      // Runs once, after every element has been added for the tab.
      menuList.onShow();
   }

   /**
    * Only the search box's name is acted on. Its chosen value becomes the key used by "2h7".
    */
   public void onNameSelected(String name) {
      // Any other name is ignored. The new value only takes effect the next time "2h7" arrives.
      if ("search".equals(name)) {
         selectedKey = searchBox.getChosenValue();
      }
   }

   public void setVisible(boolean isVisible) {
      this.visible = isVisible;
   }

   public void setBounds(int x, int y, int width, int height) {
      // Each call replaces the list with a new, empty ListView, so buildTab or switchTab must run
      // again to show anything.
      menuList = new ListView(appController.navigator);
      menuList.setViewport(x, y, width, height);
   }

}
