// Stand-in for the lottery server that can't be had: the place for handlers of the requests the
// record, message and draw screens send (search.jsp, message.jsp lists, draw results).
package stub.server;

class MoreHandlers {

	/**
	 * Add one s.on(...) per request, keyed like the others, for example
	 * s.on(LotteryServer.CLIENT + "search.jsp?cmd=401", q -> ...) for searchSales, reading
	 * s.state (accounts' records and messages, sales, plans, games' drawn issues) and s.user(q).
	 */
	static void addTo(LotteryServer s) {
	}
}
