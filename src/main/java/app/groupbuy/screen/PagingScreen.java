package app.groupbuy.screen;

import app.account.DetailScreen;
import app.ui3.AppController;

/**
 * The user's own records, a page at a time: type 1 bets, 2 group buys, 3 multi-issue (守号)
 * bets, as listed on the user centre's record tab. Each type has its own search request.
 */
public class PagingScreen extends DetailScreen {

	public PagingScreen(AppController app, int type) {
		super(app, type);
		// Index 0 is unused; type is 1 to 3 here.
		titles = new String[] { "", "自选投注记录", "我的合买记录", "我的守号记录" };
	}

	/**
	 * The "type" sent is "0", all lotteries.
	 */
	public void sendRequest() {
		if (type == 1) {
			requester.searchBets(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		} else if (type == 2) {
			requester.searchGames(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		} else {
			// Any type other than 1 and 2 is sent as a multi-issue search.
			requester.searchOrders(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		}
	}

	protected boolean isRecordReply(String token) {
		// A reply of any of the three kinds is accepted, whichever type sent the request.
		return "506f".equals(token) || "5041".equals(token) || "5027_2".equals(token);
	}

	public void onBackKey() {
		// back to this record's entry of the user centre's record tab
		app.showMainMenu(3, type - 1);
	}
}
