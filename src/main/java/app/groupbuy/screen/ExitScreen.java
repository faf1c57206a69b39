package app.groupbuy.screen;

import app.account.DetailScreen;
import app.ui3.AppController;

/**
 * Draw results (开奖结果); no login is needed. Level 0 lists the latest draw of every lottery
 * ("3043"); picking one lists that lottery's past draws a page at a time ("3046"), level 1.
 */
public class ExitScreen extends DetailScreen {
	int level = 0;
	String playName = "";

	int backCode, backType; // the main-menu tab and entry it was opened from

	public ExitScreen(AppController app, int backCode, int backType) {
		// The base constructor already sends the first request; level is still 0 then, so it asks
		// for the latest draws.
		super(app, 0);
		this.backCode = backCode;
		this.backType = backType;
		// One title, since type is always 0 here.
		titles = new String[] { "开奖结果" };
	}

	/**
	 * Level 0 is one page, so only the past draws are paged.
	 */
	public void sendRequest() {
		if (level == 1) {
			requestRecords();
		} else {
			requestStatus();
		}
	}

	public void requestStatus() {
		requester.queryGameStatus(app.userSession.getCode(), app.userSession.getCode());
	}

	public void requestRecords() {
		requester.listGameRecords(app.userSession.getCode(), app.userSession.getCode(),
				playName, pageIndex, pageSize);
	}

	protected boolean isRecordReply(String token) {
		return "3043".equals(token) || "3046".equals(token);
	}

	/**
	 * The level follows the reply that arrived, so a failed request leaves the shown level as it
	 * was.
	 */
	protected void onRecords(String token) {
		level = "3043".equals(token) ? 0 : 1;
	}

	/**
	 * On level 0 the key of the picked row is the lottery code whose draws are listed next. On
	 * level 1 the picked draw is shown with any detail lines after the colour field.
	 */
	public void onConfirm() {
		if (level == 0) {
			playName = recordList.getSelectedText();
			// A newly picked lottery starts from its first page.
			pageIndex = 1;
			requestRecords();
		} else {
			super.onConfirm();
		}
	}

	public void onBackKey() {
		if (level == 1) {
			// Going back is a request; the level drops to 0 only when its reply arrives.
			requestStatus();
		} else {
			// back to the grid cell or the user centre entry it was opened from
			app.showMainMenu(backCode, backType);
		}
	}
}
