/*
 * Sends one HTTP request at a time to a remote server on a background thread, while showing a
 * spinner over the canvas and taking over its soft keys. Each request method checks and sets the
 * busy flag, builds requestUrl from a base URL and query parameters, records an accept-charset and
 * an action code, then starts a new thread on this same object. run() adds the canvas size,
 * follows WML onenterforward redirects, and passes the final response and the action code to the
 * listener. A Timer advances animFrame for paint(). Cancelling from a key or the pointer clears
 * worker, so the running thread drops its reply, and reports failure instead.
 */
package app.net;

import app.lottery.util.ImageLoader;
import app.lottery.util.LotteryUtils;
import app.lottery.util.PasswordEncoder;
import app.ui.UiText;
import app.ui3.GameCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One instance serves every request type; all requests share the fields below, so only one can be
 * in flight at a time.
 */
public class RequestTask implements Runnable {
  private final GameCanvas canvas;
  /**
   * Written by the request methods on the caller's thread, then extended and overwritten on each
   * redirect by run() on the worker thread.
   */
  String requestUrl = "";
  String baseUrl = "http://client.lotto.example:8080/main2";
  String wapBaseUrl = "http://wap.lotto.example";
  /**
   * An empty value means run() sends no accept-charset header. recoverPassword, queryBindNumber,
   * setUsername and checkBinding never assign it, so they reuse whatever the previous request left
   * here.
   */
  String acceptCharset = "";
  /**
   * Opaque tag handed back to the listener with the response or the failure, so it can tell which
   * request finished.
   */
  String actionCode = "";
  private HttpListener listener;
  /**
   * Milliseconds run() waits before sending. Only checkBinding sets it (10000); run() and
   * finishRequest reset it to 0 so later requests go out at once.
   */
  int delayMs = 0;
  /**
   * Busy flag. Every request method does nothing while it is true, so a second request made during
   * one in flight is dropped, not queued, and the listener hears nothing about it. It also gates
   * paint, handleKey and handlePointer.
   */
  private boolean active = false;
  /**
   * Soft-key labels captured by setActive(true); deliverResult and finishRequest put them back.
   */
  private String savedLeft = "";
  private String savedRight = "";
  /**
   * Top-left corner of the spinner box, fixed in the constructor from the canvas size.
   */
  int left = 0;
  int top = 0;
  private Timer timer = null;
  private AnimationTask animTask = null;
  /**
   * Guards startTimer and stopTimer so at most one Timer exists and a second stop is a no-op.
   */
  private volatile boolean timerStarted = false;
  /**
   * The thread whose reply still counts. run() stores itself here, and a cancel sets it to null; a
   * thread that no longer matches neither sends after its delay nor delivers its response.
   */
  private volatile Thread worker = null;
  /**
   * Incremented every 500 ms by AnimationTask and read modulo 6 by paint.
   */
  public int animFrame = 0;
  public ImageLoader imageLoader = new ImageLoader();

  public RequestTask(GameCanvas canvas, HttpListener listener) {
    this.canvas = canvas;
    this.listener = listener;
    // Centres a 174-pixel-wide box; on a 240-pixel-wide canvas, left = (240 - 174) / 2 = 33.
    this.left = (canvas.getWidth() - 174) / 2;
    // Places the 74-pixel-high box directly above a 26-pixel strip at the bottom, the same strip
    // handlePointer tests; for a height of 320, top = 320 - 100 = 220.
    this.top = canvas.getHeight() - 74 - 26;
  }

  /**
   * Only content is URL-encoded; every other value goes into the URL as given, so callers must
   * pass URL-safe text.
   */
  public void sendMessage(String charset, String account, String content, String msgType, String asoMsgId,
      String channel) {
    if (!isActive()) {
      // The flag and the saved labels are set before the thread starts, so paint and the key
      // handlers see the busy state from the moment this returns.
      setActive(true);
      String encodedContent = LotteryUtils.urlEncode(content);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 303 + "&account=" + account + "&content="
          + encodedContent + "&msgtype=" + msgType + "&asomsgid=" + asoMsgId + "&channel=" + channel;
      this.acceptCharset = charset;
      this.actionCode = "3257";
      // Each request gets a fresh thread running this object's run(), which reads the fields just
      // assigned.
      new Thread(this).start();
    }
  }

  public void buyPlayGame(String charset, String account, String sellId, String fs,
      String payMoney, String playName, String nickname) {
    if (!isActive()) {
      setActive(true);
      String encodedNickname = LotteryUtils.urlEncode(nickname);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=" + 503 + "&account=" + account
          + "&sellid=" + sellId + "&fs=" + fs + "&paymoney=" + payMoney + "&playname="
          + playName + "&nickname=" + encodedNickname;
      this.acceptCharset = charset;
      this.actionCode = "3083";
      new Thread(this).start();
    }
  }

  public void submitWithdraw(String charset, String account, String amount, String bankBrief,
      String bankName, String subBankName, String name, String payeeAccount) {
    if (!isActive()) {
      setActive(true);
      String encodedName = LotteryUtils.urlEncode(name);
      String encodedBankName = LotteryUtils.urlEncode(bankName);
      String encodedSubBankName = LotteryUtils.urlEncode(subBankName);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 307 + "&account=" + account
          + "&amount=" + amount + "&bankbrief=" + bankBrief + "&bankname=" + encodedBankName
          + "&subbankname=" + encodedSubBankName + "&name=" + encodedName + "&payeeAccount="
          + payeeAccount;
      this.acceptCharset = charset;
      this.actionCode = "5022";
      new Thread(this).start();
    }
  }

  public void queryWithdrawFee(String charset, String account, String amount, String bankBrief) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 306 + "&account=" + account
          + "&bankbrief=" + bankBrief + "&amount=" + amount;
      this.acceptCharset = charset;
      this.actionCode = "5050";
      new Thread(this).start();
    }
  }

  /**
   * Called from the worker thread in run() after the busy flag is cleared, so the listener runs on
   * that thread with labels already restored.
   */
  public void deliverResult(HttpResponse response, String actionCode) {
    this.canvas.setLeftKeyLabel(this.savedLeft);
    this.canvas.setRightKeyLabel(this.savedRight);
    this.listener.onData(response, actionCode);
  }

  /**
   * Cancel path, called from handleKey and handlePointer; the listener gets onFailure with the
   * action code of the cancelled request.
   */
  public void finishRequest() {
    // The cancelled request's thread drops its reply and its delay, so a request started
    // after this one runs on its own.
    this.worker = null;
    this.delayMs = 0;
    setActive(false);
    this.canvas.setLeftKeyLabel(this.savedLeft);
    this.canvas.setRightKeyLabel(this.savedRight);
    // The cancelled thread skips its own stopTimer call because worker no longer matches it, so
    // the spinner timer must be stopped here.
    stopTimer();
    this.listener.onFailure(this.actionCode);
  }

  /**
   * The caller chooses the action code reported back for this check.
   */
  public void requestCheckCode(String charset, String account, String checkCode, String actionCode) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=305&account=" + account
          + "&checkcode=" + checkCode;
      this.actionCode = actionCode;
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  // Returns the href target of a WML "onenterforward" redirect, or "" if there is none.
  public static String extractWmlLink(String html, String encoding) {
    // Finds the first "onenterforward", then the first "href=" after it, then the first ">" after
    // that. It keeps the text from six characters past "href=" (skipping the opening quote) up to
    // the character before ">" (dropping the closing quote), then turns "&amp;" into "&" and
    // trims. For example, href="/next?a=1&amp;b=2"> gives /next?a=1&b=2. A null body or one
    // without the marker gives "".
    String link = "";
    if (html != null && html.indexOf("onenterforward") != -1) {
      int start = html.indexOf("onenterforward");
      int hrefStart = html.indexOf("href=", start);
      int tagClose = html.indexOf(">", hrefStart);
      link = html.substring(hrefStart + 6, tagClose - 1);
      link = replaceAll(link, "&amp;", "&");
      link = link.trim();
    }
    return link;
  }

  /**
   * Draws nothing unless a request is in flight.
   */
  public void paint(Graphics g) {
    if (this.active) {
      int cx = this.left + 26;
      int cy = this.top + 37;
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is placed at
      // (left, top).
      g.drawImage(this.imageLoader.getImage("/netform.png"), this.left, this.top, 20);
      g.setColor(0x696969);
      // Six grey 5x5 dots in a ring around (cx, cy): top, bottom, and upper and lower pairs at 8
      // pixels left and right.
      g.fillArc(cx, cy - 10, 5, 5, 0, 360);
      g.fillArc(cx, cy + 10, 5, 5, 0, 360);
      g.fillArc(cx - 8, cy - 5, 5, 5, 0, 360);
      g.fillArc(cx + 8, cy + 5, 5, 5, 0, 360);
      g.fillArc(cx - 8, cy + 5, 5, 5, 0, 360);
      g.fillArc(cx + 8, cy - 5, 5, 5, 0, 360);
      g.setColor(0xFFFFFF);
      // One dot is redrawn white per frame, moving lower-left, upper-left, top, upper-right,
      // lower-right, bottom: clockwise around the ring. For example, animFrame 8 gives 8 % 6 = 2,
      // the top dot.
      int frame = this.animFrame % 6;
      switch (frame) {
        case 0:
          g.setColor(0xFFFFFF);
          g.fillArc(cx - 8, cy + 5, 5, 5, 0, 360);
          break;
        case 1:
          g.setColor(0xFFFFFF);
          g.fillArc(cx - 8, cy - 5, 5, 5, 0, 360);
          break;
        case 2:
          g.setColor(0xFFFFFF);
          g.fillArc(cx, cy - 10, 5, 5, 0, 360);
          break;
        case 3:
          g.setColor(0xFFFFFF);
          g.fillArc(cx + 8, cy - 5, 5, 5, 0, 360);
          break;
        case 4:
          g.setColor(0xFFFFFF);
          g.fillArc(cx + 8, cy + 5, 5, 5, 0, 360);
          break;
        case 5:
          g.setColor(0xFFFFFF);
          g.fillArc(cx, cy + 10, 5, 5, 0, 360);
          break;
      }
    }
  }

  /**
   * The password is run through PasswordEncoder first and the result is then URL-escaped; the
   * account is escaped too. acceptCharset is left from the previous request.
   */
  public void recoverPassword(String account, String code, String pwd, String actionCode) {
    if (!isActive()) {
      setActive(true);
      String encodedAccount = LotteryUtils.urlEncode(account);
      String encodedPwd = LotteryUtils.urlEncode(new PasswordEncoder().encode(pwd));
      this.actionCode = actionCode;
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=003&account=" + encodedAccount
          + "&code=" + code + "&pwd=" + encodedPwd;
      new Thread(this).start();
    }
  }

  /**
   * None of the card values are escaped, so they must already be URL-safe.
   */
  public void payCard(String charset, String account, String money, String cardId,
      String cardPwd, String cardName) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/pay.jsp?cmd=701&account=" + account
          + "&money=" + money + "&cardid=" + cardId + "&cardpwd=" + cardPwd + "&cardname="
          + cardName;
      this.actionCode = "701";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  /**
   * Same pattern as the other user2.jsp queries: fixed cmd, account only, and a fixed action code.
   */
  public void queryAccount(String charset, String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=304&account=" + account;
      this.acceptCharset = charset;
      this.actionCode = "5026";
      new Thread(this).start();
    }
  }

  /**
   * pageSize is sent as displaypg and currPage as currpg; searchGames, searchOrders, searchSales
   * and searchWins build the same query with other cmd values and action codes.
   */
  public void searchBets(String charset, String account, int currPage, String type, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/search.jsp?cmd=405&account=" + account
          + "&currpg=" + currPage + "&displaypg=" + pageSize + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "506f";
      new Thread(this).start();
    }
  }

  public void searchGames(String charset, String account, int currPage, String type, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/search.jsp?cmd=404&account=" + account
          + "&currpg=" + currPage + "&displaypg=" + pageSize + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "5041";
      new Thread(this).start();
    }
  }

  public void queryUserDetail(String charset, String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 308 + "&account=" + account;
      this.acceptCharset = charset;
      this.actionCode = "3158";
      new Thread(this).start();
    }
  }

  public void joinPlayGame(String charset, String account, String sellId, String playName) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 1044 + "&account=" + account
          + "&sellid=" + sellId + "&playname=" + playName;
      this.acceptCharset = charset;
      this.actionCode = "309b";
      new Thread(this).start();
    }
  }

  public void searchOrders(String charset, String account, int currPage, String type, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/search.jsp?cmd=" + 403 + "&account=" + account
          + "&currpg=" + currPage + "&displaypg=" + pageSize + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "5027_2";
      new Thread(this).start();
    }
  }

  /**
   * Clears acceptCharset so no accept-charset header is sent for help pages.
   */
  public void loadHelp(String account, String helpId) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/help.jsp?cmd=" + 601 + "&account=" + account
          + "&helpid=" + helpId;
      this.actionCode = "601";
      this.acceptCharset = "";
      new Thread(this).start();
    }
  }

  public void loadMessage(String charset, String account, String msgId) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 202 + "&account=" + account
          + "&msgid=" + msgId;
      this.acceptCharset = charset;
      this.actionCode = "3218";
      new Thread(this).start();
    }
  }

  public void listMessages(String charset, String account, int pageIndex, String msgType, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 201 + "&account=" + account
          + "&pageindex=" + pageIndex + "&pagesize=" + pageSize + "&msgtype=" + msgType;
      this.acceptCharset = charset;
      this.actionCode = "3216";
      new Thread(this).start();
    }
  }

  public void queryIdentityAndCard(String charset, String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 309 + "&account=" + account;
      this.acceptCharset = charset;
      this.actionCode = "3168";
      new Thread(this).start();
    }
  }

  /**
   * acceptCharset is not assigned here, so the header from the last request that set one is sent
   * again.
   */
  public void queryBindNumber(String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=004&account=" + account;
      this.actionCode = "319a";
      new Thread(this).start();
    }
  }

  public void replyMessage(String charset, String account, String msgId, String assoMsgId, String channel) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 302 + "&account=" + account
          + "&msgid=" + msgId + "&asso_msgid=" + assoMsgId + "&channel=" + channel;
      this.acceptCharset = charset;
      this.actionCode = "3268";
      new Thread(this).start();
    }
  }

  public void listSentMessages(String charset, String account, int pageIndex, int pageSize, String sellChannel) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 301 + "&account=" + account
          + "&pageindex=" + pageIndex + "&pagesize=" + pageSize + "&sellchannel=" + sellChannel;
      this.acceptCharset = charset;
      this.actionCode = "3266";
      new Thread(this).start();
    }
  }

  /**
   * condition is always sent empty; listHotGames and listNewGames build the same query with other
   * cmd values.
   */
  public void listPlayGames(String charset, String account, String playName, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 103 + "&account=" + account
          + "&playname=" + playName + "&condition=" + "" + "&pageindex=" + pageIndex
          + "&pagesize=" + pageSize;
      this.actionCode = "304a";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  public void listHotGames(String charset, String account, String playName, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 1032 + "&account=" + account
          + "&playname=" + playName + "&condition=" + "" + "&pageindex=" + pageIndex
          + "&pagesize=" + pageSize;
      this.actionCode = "30c1";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  public void listNewGames(String charset, String account, String playName, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 1033 + "&account=" + account
          + "&playname=" + playName + "&condition=" + "" + "&pageindex=" + pageIndex
          + "&pagesize=" + pageSize;
      this.actionCode = "3096";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  public void searchSales(String charset, String account, int currPage, String type, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/search.jsp?cmd=" + 401 + "&account=" + account
          + "&currpg=" + currPage + "&displaypg=" + pageSize + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "503f";
      new Thread(this).start();
    }
  }

  public void queryPlayGame(String charset, String account, String sellId, String type) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 104 + "&account=" + account
          + "&sellid=" + sellId + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "304c";
      new Thread(this).start();
    }
  }

  /**
   * Reports under "30c3", the same code as queryGameDetail, so the listener receives both results
   * under one tag.
   */
  public void queryPlayGameDetail(String charset, String account, String sellId) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=1042_2"
          + "&account=" + account + "&sellid=" + sellId;
      this.acceptCharset = charset;
      this.actionCode = "30c3";
      new Thread(this).start();
    }
  }

  public void joinGame(String charset, String account, String sellId, String playName) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 1043 + "&account=" + account
          + "&sellid=" + sellId + "&playname=" + playName;
      this.acceptCharset = charset;
      this.actionCode = "3097";
      new Thread(this).start();
    }
  }

  public void listIssues(String account, String playName, String actionCode) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 111 + "&account=" + account
          + "&playname=" + playName;
      this.acceptCharset = "";
      this.actionCode = actionCode;
      new Thread(this).start();
    }
  }

  /**
   * Same URL as createPlayGameSimple, but the caller picks the action code.
   */
  public void createPlayGame(String charset, String account, String playName, String actionCode) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 101 + "&account=" + account
          + "&playname=" + playName;
      this.acceptCharset = charset;
      this.actionCode = actionCode;
      new Thread(this).start();
    }
  }

  public void createPlayGameSimple(String charset, String account, String playName) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 101 + "&account=" + account
          + "&playname=" + playName;
      this.acceptCharset = charset;
      this.actionCode = "3042";
      new Thread(this).start();
    }
  }

  public void listGameHalls(String charset, String account, String playName, String type, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=" + 501 + "&account=" + account
          + "&playname=" + playName + "&type=" + type + "&pageindex=" + pageIndex + "&pagesize="
          + pageSize;
      this.acceptCharset = charset;
      this.actionCode = "3085";
      new Thread(this).start();
    }
  }

  /**
   * The cmd value carries its "_2" suffix literally in the URL.
   */
  public void queryGameDetail(String charset, String account, String sellId) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=506_2"
          + "&account=" + account + "&sellid=" + sellId;
      this.acceptCharset = charset;
      this.actionCode = "30c3";
      new Thread(this).start();
    }
  }

  public void listMessageChannel(String charset, String account, String channel) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/message.jsp?cmd=" + 304 + "&account=" + account
          + "&channel=" + channel;
      this.acceptCharset = charset;
      this.actionCode = "3251";
      new Thread(this).start();
    }
  }

  public void queryUserFlag(String charset, String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 301 + "&account=" + account;
      this.acceptCharset = charset;
      this.actionCode = "310a";
      new Thread(this).start();
    }
  }

  public void searchWins(String charset, String account, int currPage, String type, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/search.jsp?cmd=" + 402 + "&account=" + account
          + "&currpg=" + currPage + "&displaypg=" + pageSize + "&type=" + type;
      this.acceptCharset = charset;
      this.actionCode = "5027";
      new Thread(this).start();
    }
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * Sends no accept-charset header, whatever charset is passed in.
   */
  public void deleteGame(String charset, String account, String playName, String termCode) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 109 + "&account=" + account
          + "&playname=" + playName + "&termcode=" + termCode;
      this.actionCode = "3048";
      this.acceptCharset = "";
      new Thread(this).start();
    }
  }

  /**
   * Like deleteGame and queryGameStatus, this clears acceptCharset rather than using the charset
   * argument.
   */
  public void listGameRecords(String charset, String account, String playName, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 108 + "&account=" + account
          + "&playname=" + playName + "&pageindex=" + pageIndex + "&pagesize=" + pageSize;
      this.actionCode = "3046";
      this.acceptCharset = "";
      new Thread(this).start();
    }
  }

  public void queryGameStatus(String charset, String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 110 + "&account=" + account;
      this.actionCode = "3043";
      this.acceptCharset = "";
      new Thread(this).start();
    }
  }

  /**
   * Returns true when the key was consumed. While busy, the left soft key is swallowed (its label
   * was blanked), the right soft key cancels, and any other key returns false so the caller can
   * handle it.
   */
  public boolean handleKey(int keyCode, boolean isSonyDevice) {
    if (!this.active) {
      return false;
    }
    if (!isSonyDevice) {
      // Only keys with no game action (0) or FIRE are checked, so direction keys fall through to
      // false.
      int action = this.canvas.getGameAction(keyCode);
      if (action == 0 || action == Canvas.FIRE) {
        // Treated as the left soft key.
        if (keyCode == -21 || keyCode == 21 || keyCode == -6) {
          return true;
        }
        // Treated as the right soft key: cancel the request.
        if (keyCode == -22 || keyCode == 22 || keyCode == -7) {
          finishRequest();
          setActive(false);
          return true;
        }
      }
    } else {
      // Sign is ignored here: 6 and -6 are both left, and 7 and -7 are both right.
      if (Math.abs(keyCode) == 6) {
        return true;
      }
      if (Math.abs(keyCode) == 7) {
        finishRequest();
        setActive(false);
        return true;
      }
    }
    return false;
  }

  /**
   * Account and encoded password are escaped; the remaining client parameters are fixed values,
   * and no accept-charset header is sent.
   */
  public void login(String account, String password, String channel, String srcId, String dataType, int itemId, int indexChannel) {
    if (!isActive()) {
      setActive(true);
      String encodedAccount = LotteryUtils.urlEncode(account);
      String encodedPwd = LotteryUtils.urlEncode(new PasswordEncoder().encode(password));
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=008&account=" + encodedAccount
          + "&pwd=" + encodedPwd + "&clienttype=1&channel=" + channel
          + "&indexchannel=" + indexChannel + "&itemid=" + itemId + "&dtype="
          + dataType + "&sysid=jar&capid=cap1&langid=chs&srcid=" + srcId
          + "&bigver=002&smaver=007&w=100&h=100";
      this.acceptCharset = "";
      this.actionCode = "3016";
      new Thread(this).start();
    }
  }

  /**
   * sellId is URL-escaped here, unlike the other sellid-bearing requests.
   */
  public void queryGameSell(String charset, String account, String sellId) {
    if (!isActive()) {
      setActive(true);
      String encodedSellId = LotteryUtils.urlEncode(sellId);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 106 + "&account=" + account
          + "&sellid=" + encodedSellId;
      this.actionCode = "3054";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  /**
   * Code, sub-account and play name are escaped; payMoney is an int and is appended in decimal.
   * Reports under "3052", the same code updateSell uses.
   */
  public void sellGame(String charset, String account, String subAccount, String termCode, String playName, String code, int payMoney, String zs, String sellChannel) {
    if (!isActive()) {
      setActive(true);
      String encodedCode = LotteryUtils.urlEncode(code);
      String encodedSubAccount = LotteryUtils.urlEncode(subAccount);
      String encodedPlayName = LotteryUtils.urlEncode(playName);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 102 + "&account=" + account
          + "&selltermcode=" + termCode + "&playname=" + encodedPlayName + "&code=" + encodedCode
          + "&sellsubacct=" + encodedSubAccount + "&paymoney=" + payMoney + "&zs=" + zs
          + "&sellchannel=" + sellChannel;
      this.actionCode = "3052";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  public void updateSell(String charset, String account, String subAccount, String sellId, String sellChannel) {
    if (!isActive()) {
      setActive(true);
      String encodedSubAccount = LotteryUtils.urlEncode(subAccount);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=107&account=" + account
          + "&sellsubacct=" + encodedSubAccount + "&sellid=" + sellId + "&sellchannel="
          + sellChannel;
      this.actionCode = "3052";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  /**
   * Differs from submitSellExtended by carrying selltermcode and by its cmd and action code.
   */
  public void submitSell(String charset, String account, String subAccount, String termCode,
      String playName, String code, int payMoney, int zs, int zh, String sellChannel, String winStop) {
    if (!isActive()) {
      setActive(true);
      String encodedCode = LotteryUtils.urlEncode(code);
      String encodedSubAccount = LotteryUtils.urlEncode(subAccount);
      String encodedPlayName = LotteryUtils.urlEncode(playName);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 112 + "&account=" + account
          + "&selltermcode=" + termCode + "&playname=" + encodedPlayName
          + "&code=" + encodedCode + "&sellsubacct=" + encodedSubAccount
          + "&paymoney=" + payMoney + "&zs=" + zs + "&zh=" + zh + "&winstop=" + winStop
          + "&sellchannel=" + sellChannel;
      this.actionCode = "3099";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  /**
   * Sends no term code and reports under "3099_1", so the listener can tell it from submitSell.
   */
  public void submitSellExtended(String charset, String account, String subAccount, String playName, String code, int payMoney, int zs, int zh, String sellChannel, String winStop) {
    if (!isActive()) {
      setActive(true);
      String encodedCode = LotteryUtils.urlEncode(code);
      String encodedSubAccount = LotteryUtils.urlEncode(subAccount);
      String encodedPlayName = LotteryUtils.urlEncode(playName);
      this.requestUrl = this.baseUrl + "/playgame.jsp?cmd=" + 1071 + "&account=" + account
          + "&playname=" + encodedPlayName + "&code=" + encodedCode + "&sellsubacct="
          + encodedSubAccount + "&paymoney=" + payMoney + "&zs=" + zs + "&zh=" + zh
          + "&winstop=" + winStop + "&sellchannel=" + sellChannel;
      this.actionCode = "3099_1";
      this.acceptCharset = charset;
      new Thread(this).start();
    }
  }

  /**
   * Goes to wapBaseUrl instead of baseUrl; none of the values are escaped.
   */
  public void depositCard(String charset, String account, String payMoney, String sn,
      String password, String cardTypeCombine) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.wapBaseUrl + "/depoCard.do?account=" + account + "&payMoney="
          + payMoney + "&sn=" + sn + "&password=" + password + "&cardTypeCombine=" + cardTypeCombine;
      this.acceptCharset = charset;
      this.actionCode = "6102";
      new Thread(this).start();
    }
  }

  /**
   * Also built on wapBaseUrl; run() still appends rw and rh to this URL.
   */
  public void depositAlipay(String charset, String account, String aliMoney, String receiveMobile) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.wapBaseUrl + "/getZfbMclient.do?&cmd=" + 6108 + "&account="
          + account + "&receive_mobile=" + receiveMobile + "&alimoney=" + aliMoney;
      this.acceptCharset = charset;
      this.actionCode = "6108";
      new Thread(this).start();
    }
  }

  /**
   * Holder name, bank name and bank city are escaped; the card and phone values are sent as given.
   */
  public void depositBank(String charset, String account, String holderName, String cardType,
      String cardNo, String money, String phone, String bankCode, String bankName,
      String bankCity, String bankCard) {
    if (!isActive()) {
      setActive(true);
      String encodedHolderName = LotteryUtils.urlEncode(holderName);
      String encodedBankName = LotteryUtils.urlEncode(bankName);
      String encodedBankCity = LotteryUtils.urlEncode(bankCity);
      this.requestUrl = this.wapBaseUrl + "/depoDna.do?account=" + account + "&cn="
          + encodedHolderName + "&cardType=" + cardType + "&cardNo=" + cardNo
          + "&money=" + money + "&phone=" + phone + "&bankCity=" + encodedBankCity
          + "&bankEnm=" + bankCode + "&bankName=" + encodedBankName + "&bankCard=" + bankCard;
      this.acceptCharset = charset;
      this.actionCode = "6104";
      new Thread(this).start();
    }
  }

  /**
   * Mirrors handleKey for touch. Within the bottom 26-pixel strip, a tap in the left 50 pixels is
   * swallowed and one in the right 50 pixels cancels. For example, on a 240x320 canvas, (200, 310)
   * has x > 190 and y > 294, so it cancels.
   */
  public boolean handlePointer(int x, int y) {
    if (!this.active) {
      return false;
    }
    if (x < 50 && y > this.canvas.getHeight() - 26) {
      return true;
    } else if (x > this.canvas.getWidth() - 50 && y > this.canvas.getHeight() - 26) {
      finishRequest();
      setActive(false);
      return true;
    }
    return false;
  }

  public static String replaceAll(String string, String oldStr, String newStr) {
    // Each pass splices out the first match and rescans from the start; "a&amp;b&amp;c" becomes
    // "a&b" + "&amp;c", then "a&b&c".
    while (string.indexOf(oldStr) != -1) {
      string = string.substring(0, string.indexOf(oldStr))
          + newStr
          + string.substring(string.indexOf(oldStr) + oldStr.length(), string.length());
    }
    return string;
  }

  @Override
  public void run() {
    // Claims the request; a later finishRequest clears this and a later request overwrites it, and
    // either one makes the identity checks below fail.
    this.worker = Thread.currentThread();
    // Started before any delay, so the spinner turns during checkBinding's wait too.
    startTimer();
    if (this.delayMs > 0) {
      try {
        Thread.sleep(this.delayMs);
      } catch (InterruptedException e) {
      }
      if (this.worker != Thread.currentThread()) {
        return; // cancelled while waiting: nothing is sent
      }
      // Reset so the next request, which reuses this object, does not wait again.
      this.delayMs = 0;
    }
    HttpClient client = new HttpClient();
    HttpResponse response = null;
    // Added once before the loop, so redirect targets are fetched without rw and rh. This relies
    // on requestUrl already holding a query string, which every builder provides.
    this.requestUrl = this.requestUrl + "&rw=" + this.canvas.getWidth() + "&rh=" + this.canvas.getHeight();
    boolean following = true;
    // Follow WML "onenterforward" redirects until a final response arrives.
    while (following) {
      // The outgoing request is described by an HttpResponse holding the URL and headers; fetch
      // returns a separate object with the reply.
      response = new HttpResponse(this.requestUrl);
      if (!"".equals(this.acceptCharset)) {
        response.setProperty("accept-charset", this.acceptCharset);
      }
      HttpResponse headResponse = client.fetch(response);
      boolean retry = false;
      // The body is examined on HTTP 200 or whenever a body exists, so a non-200 reply that
      // carries a body can still redirect.
      if (headResponse.statusCode == HttpConnection.HTTP_OK
          || headResponse.getBody() != null) {
        String htmlBody = "";
        try {
          // If decoding fails, htmlBody stays empty, no link is found, and the reply is delivered
          // as it is.
          htmlBody = new String(headResponse.getBody(), "UTF-8");
        } catch (Exception e) {
        }
        // Only WML or compiled WML content is scanned for a redirect; any other type ends the
        // loop.
        if (headResponse.contentType.startsWith("text/vnd.wap.wml")
            || headResponse.contentType.startsWith("application/vnd.wap.wmlc")) {
          String nextUrl = extractWmlLink(htmlBody, "");
          // An empty link means the page is final.
          if (!"".equals(nextUrl)) {
            this.requestUrl = nextUrl;
            retry = true;
          }
        }
      }
      // On a redirect, the next pass fetches the extracted URL with the same charset header.
      if (retry) {
        response = null;
      } else {
        // Only the current worker reports. A cancelled thread drops the reply silently, since
        // finishRequest already called onFailure. The timer stops and the flag clears before
        // delivery, so the listener sees an idle object.
        if (this.worker == Thread.currentThread()) {
          stopTimer();
          setActive(false);
          deliverResult(headResponse, this.actionCode);
        }
        following = false;
      }
    }
  }

  /**
   * On true, the current labels are saved before being blanked, which is why request methods call
   * it only when idle; a second true would save the blanked labels. On false, only the flag
   * changes, and labels are restored by deliverResult or finishRequest.
   */
  public void setActive(boolean active) {
    this.active = active;
    if (active) {
      this.savedLeft = this.canvas.getLeftKeyLabel();
      this.savedRight = this.canvas.getRightKeyLabel();
      this.canvas.setLeftKeyLabel("");
      this.canvas.setRightKeyLabel(UiText.labelCancelAlt);
    }
  }

  /**
   * Synchronized with stopTimer. The first tick comes after 500 ms, then one every 500 ms.
   */
  public synchronized void startTimer() {
    if (this.timerStarted) {
      return;
    }
    this.timer = new Timer();
    this.animTask = new AnimationTask(this);
    this.timer.schedule(this.animTask, 500L, 500L);
    this.timerStarted = true;
  }

  /**
   * A cancelled java.util.Timer cannot be scheduled again, so the references are dropped and
   * startTimer builds a new one.
   */
  public synchronized void stopTimer() {
    if (!this.timerStarted) {
      return;
    }
    this.timer.cancel();
    this.timer = null;
    this.animTask = null;
    this.timerStarted = false;
  }

  /**
   * Runs on the Timer's thread and only bumps the counter that paint reads; it does not repaint
   * anything itself.
   */
  private static class AnimationTask extends TimerTask {
    private final RequestTask owner;

    private AnimationTask(RequestTask owner) {
      this.owner = owner;
    }

    @Override
    public void run() {
      this.owner.animFrame = this.owner.animFrame + 1;
    }
  }

  /**
   * fsMoney is a float and is appended in Java's float form, so 2.5f gives "2.5" and 3f gives
   * "3.0". Code, title and nickname are escaped; the other values are not.
   */
  public void submitGameRoom(String charset, String account, String nickname, String playName,
      String code, String hmInfo, int allMoney, String fs, float fsMoney, String rgFs, String bdFs, String tc, String bm, String title, int baseMoney, String sellChannel) {
    if (!isActive()) {
      setActive(true);
      String encodedCode = LotteryUtils.urlEncode(code);
      String encodedTitle = LotteryUtils.urlEncode(title);
      String encodedNickname = LotteryUtils.urlEncode(nickname);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=" + 502 + "&account=" + account
          + "&nickname=" + encodedNickname + "&playname=" + playName + "&code="
          + encodedCode + "&hminfo=" + hmInfo + "&allmoney=" + allMoney
          + "&fs=" + fs + "&fsmoney=" + fsMoney + "&rgfs=" + rgFs
          + "&bdfs=" + bdFs + "&tc=" + tc + "&bm=" + bm + "&title="
          + encodedTitle + "&basemoney=" + baseMoney + "&sellchannel=" + sellChannel;
      this.acceptCharset = charset;
      this.actionCode = "3081";
      new Thread(this).start();
    }
  }

  /**
   * The cmd value "505_2" is a literal string, like the other suffixed commands.
   */
  public void queryPlanCodes(String charset, String account, String hmId, String playName, String type, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=505_2"
          + "&account=" + account + "&playname=" + playName + "&hmid=" + hmId
          + "&type=" + type + "&pageindex=" + pageIndex + "&pagesize=" + pageSize;
      this.acceptCharset = charset;
      this.actionCode = "30b9";
      new Thread(this).start();
    }
  }

  public void queryGameHall(String charset, String account, String sellId, int pageIndex, int pageSize) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/playgame2.jsp?cmd=" + 504 + "&account=" + account
          + "&sellid=" + sellId + "&pageindex=" + pageIndex + "&pagesize=" + pageSize;
      this.acceptCharset = charset;
      this.actionCode = "3089";
      new Thread(this).start();
    }
  }

  /**
   * Each password is encoded first and the encoder's output is then URL-escaped, so whatever
   * characters the encoding produces reach the server intact.
   */
  public void changePassword(String charset, String account, String oldPwd, String newPwd) {
    if (!isActive()) {
      setActive(true);
      PasswordEncoder encoder = new PasswordEncoder();
      String encodedOld = encoder.encode(oldPwd);
      String encodedNew = encoder.encode(newPwd);
      String escapedOld = LotteryUtils.urlEncode(encodedOld);
      String escapedNew = LotteryUtils.urlEncode(encodedNew);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 302 + "&account=" + account
          + "&oldpwd=" + escapedOld + "&pwd=" + escapedNew;
      this.acceptCharset = charset;
      this.actionCode = "3112";
      new Thread(this).start();
    }
  }

  /**
   * credentials is always sent as 1; only the name is escaped.
   */
  public void verifyIdentity(String charset, String account, String name, String serialNumber) {
    if (!isActive()) {
      setActive(true);
      String encodedName = LotteryUtils.urlEncode(name);
      this.requestUrl = this.baseUrl + "/user2.jsp?cmd=" + 303 + "&account=" + account
          + "&name=" + encodedName + "&credentials=" + 1 + "&serialNumber=" + serialNumber;
      this.acceptCharset = charset;
      this.actionCode = "3116";
      new Thread(this).start();
    }
  }

  /**
   * The same encoded password is sent as both pwd and paypwd.
   */
  public void registerUser(String account, String password, String channel) {
    if (!isActive()) {
      setActive(true);
      String encodedAccount = LotteryUtils.urlEncode(account);
      String encodedPwd = LotteryUtils.urlEncode(new PasswordEncoder().encode(password));
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=002&account=" + encodedAccount
          + "&pwd=" + encodedPwd + "&regchannel=" + channel + "&paypwd=" + encodedPwd;
      this.acceptCharset = "";
      this.actionCode = "3102";
      new Thread(this).start();
    }
  }

  /**
   * acceptCharset is not assigned, so the previous request's header value is reused.
   */
  public void setUsername(String account, String username) {
    if (!isActive()) {
      setActive(true);
      String encodedUsername = LotteryUtils.urlEncode(username);
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=005&account=" + account
          + "&username=" + encodedUsername;
      this.actionCode = "3194";
      new Thread(this).start();
    }
  }

  /**
   * The only request with a delay: run() waits 10 seconds with the spinner showing before sending,
   * and a cancel during that wait means nothing is sent.
   */
  public void checkBinding(String account) {
    if (!isActive()) {
      setActive(true);
      this.requestUrl = this.baseUrl + "/user.jsp?cmd=006&account=" + account;
      this.delayMs = 10000;
      this.actionCode = "3196";
      new Thread(this).start();
    }
  }
}
