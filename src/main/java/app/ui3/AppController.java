/*
 * Central controller for a MIDlet user interface. The constructor registers the object in the
 * static instance, creates and starts the GameCanvas navigator, opens the persistent record store,
 * creates an empty user session and shows the splash screen. onSizeChanged then sets the screen
 * metrics, reloads the channel and source settings and opens either the login screen or the main
 * menu. Each show method builds a new screen, usually keeps it in a field, and hands it to
 * navigator.showScreen. Several of them first check the loggedIn flag and otherwise open the login
 * screen with a mode code. The draw helpers paint the shared frame, header text, scroll bar and
 * lottery balls.
 */
package app.ui3;

import app.account.AccountSecurityForm;
import app.account.BankCardPage;
import app.account.DetailScreen;
import app.account.FeedbackForm;
import app.groupbuy.screen.GroupBuyScreen;
import app.account.RechargePage;
import app.account.WithdrawPage;
import app.groupbuy.screen.BetScreen;
import app.groupbuy.screen.ExitPromptScreen;
import app.groupbuy.screen.ExitScreen;
import app.account.HelpMenu;
import app.groupbuy.screen.LotteryBetScreen;
import app.groupbuy.screen.LotteryBetScreenLite;
import app.groupbuy.screen.PagingScreen;
import app.lottery.rules.LotteryInfo;
import app.lottery.rules.Rect;
import app.lottery.rules.Totals;
import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.lottery.util.LotteryUtils;
import app.rms.PersistentCache;
import app.ui.login.LoginScreen;
import app.ui.login.MainMenuScreen;
import app.ui.login.SplashScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppController {
	
	/**
	 * Message text for a failed network connection.
	 */
	public static final String NETWORK_ERROR_MSG = "联网失败，请稍候重试，如需帮助请拨打客服电话";
	public static final String SERVICE_PHONE = "10000000000";
	/**
	 * Starts as "lotto_jar" and is replaced in every onSizeChanged call by the "cheannel"
	 * configuration value.
	 */
	public String channel="lotto_jar";
	public final String platform="Sony";
	/**
	 * Set only by onSizeChanged, and only when the height is above 220; smaller screens keep the
	 * value it already had (0 at first).
	 */
	public int marginTop;
	
	/**
	 * Defaults to "0" and is replaced by the MIDlet's "type" application property when
	 * readPlatformInfo finds one.
	 */
	public String appType="0";
	public String platformName;
	
	/**
	 * These defaults apply only until onSizeChanged picks values by screen width.
	 */
	public int extraWidth=5;
	public int scrollBarWidth=3;
	/**
	 * Screen height less the bottom bar and the header, as worked out in onSizeChanged.
	 */
	public int contentHeight;
	/**
	 * The order matters: BaseScreen's constructor reads app.navigator.getBounds(), so the
	 * navigator must exist before any screen built on it is created. The session must also exist
	 * before anything reads userSession.
	 */
	public  AppController(MIDlet midlet) {
		instance = this;
		navigator = new GameCanvas(midlet);
		navigator.startTimer();
		// Opened here because onSizeChanged reads its "findpass" entry to choose the first screen.
		recordStore=PersistentCache.open("RECORD", 0);
		userSession = new Totals();
		splashScreen = new SplashScreen(this);
		
		navigator.showScreen(splashScreen, false);

	}
	
	public void showDrawResultScreen(int code, int type)
	{
		drawResultScreen=new ExitScreen(this, code, type);
		navigator.showScreen(drawResultScreen, false);
	}

	/**
	 * Paints the shared chrome in layers: a light background over the whole canvas, then a header
	 * made of horizontal bands that darken downward, then a footer of bands at the bottom, and
	 * finally the two soft-key labels.
	 */
	public void drawFrame(Graphics g)
	{
		g.setColor(0xDFF2F6);
			g.fillRect(0, 0
					, navigator.getWidth(), navigator.getHeight());
		
			
			// Solid upper part of the header; the banded gradient then fills the last 26 rows
			// above headerHeight.
			g.setColor(0x5DA8E2);
			g.fillRect(0, 0,navigator.getWidth(), navigator.headerHeight-26);
			
			g.setColor(0x55A4E0);
			g.fillRect(0, navigator.headerHeight-26,navigator.getWidth(), 3);
			g.setColor(0x4E9FDE);
			g.fillRect(0, navigator.headerHeight-23, navigator.getWidth(), 3);
			g.setColor(0x499CDC);
			g.fillRect(0, navigator.headerHeight-20, navigator.getWidth(), 3);
			g.setColor(0x4096D9);
			g.fillRect(0, navigator.headerHeight-17, navigator.getWidth(), 3);
			g.setColor(0x2B89D1);
			g.fillRect(0, navigator.headerHeight-14, navigator.getWidth(), 1);
			g.setColor(0x1B7FCA);
			g.fillRect(0, navigator.headerHeight-13, navigator.getWidth(), 2);
			g.setColor(0x1B7BC4);
			g.fillRect(0, navigator.headerHeight-11, navigator.getWidth(), 2);
			g.setColor(0x1977BD);
			g.fillRect(0, navigator.headerHeight-9, navigator.getWidth(), 3);
			g.setColor(0x1773B9);
			g.fillRect(0, navigator.headerHeight-6, navigator.getWidth(), 3);
			g.setColor(0x166FB1);
			g.fillRect(0, navigator.headerHeight-3, navigator.getWidth(), 1);
			g.setColor(0x2295E5);
			g.fillRect(0, navigator.headerHeight-3, navigator.getWidth(), 2);
			
			//底部条纹
			g.setColor(0x369AE3);
			// This band runs from the top of the bar down to 25 rows above the bottom, and six
			// more bands (4+4+4+4+4+5 = 25 rows) fill the rest.
			g.fillRect(0, navigator.getHeight()-navigator.getBarHeight(), navigator.getWidth(), navigator.getBarHeight()-25);
			g.setColor(0x3193DC);
			g.fillRect(0, navigator.getHeight()-25, navigator.getWidth(), 4);
			g.setColor(0x2D8ED6);
			g.fillRect(0, navigator.getHeight()-21, navigator.getWidth(), 4);
			g.setColor(0x298AD0);
			g.fillRect(0, navigator.getHeight()-17, navigator.getWidth(), 4);
			g.setColor(0x2686CD);
			g.fillRect(0, navigator.getHeight()-13, navigator.getWidth(), 4);
			g.setColor(0x2280C6);
			g.fillRect(0, navigator.getHeight()-9, navigator.getWidth(), 4);
			g.setColor(0x207DC2);
			g.fillRect(0, navigator.getHeight()-5, navigator.getWidth(), 5);
			
			//左右提示
			g.setColor(0xffffff);
			// The label bottoms sit at height-(27-fontHeight)/2, which centres them in the lowest
			// 27 rows. For example, a font height of 15 gives height-6, leaving 6 rows above and 6
			// below.
			g.drawString(navigator.getLeftKeyLabel(), 8, navigator.getHeight()-(27-g.getFont().getHeight())/2, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString(navigator.getRightKeyLabel(), navigator.getWidth()-8, navigator.getHeight()-(27-g.getFont().getHeight())/2, Graphics.RIGHT|Graphics.BOTTOM);

	}
	
	public void drawLogo(Graphics g)
	{
		// The top of the logo is placed at (headerHeight-25)/2; a header 45 high gives y=10.
		g.drawImage(imageLoader.getImage("/logo.png"),1, (navigator.headerHeight-25)/2, Graphics.LEFT | Graphics.TOP);
	}
	
	public void drawUserGreeting(Graphics g)
	{
		g.setColor(0xffffff);
		String info="";
		if(isLoggedIn())
		{
				String name;
				// User names longer than 4 characters are cut to 4 plus ".." so the greeting
				// fits after x=100; "abcdef" shows as "abcd..".
				if(userSession.getUserName().length()>4)
				{
					name=userSession.getUserName().substring(0, 4)+"..";
				}
				else
				{
					name=userSession.getUserName();
				}
				info="您好:"+name;

			g.drawString(info, 100, 5, Graphics.LEFT|Graphics.TOP);
		}
		else
		{
			info="您还未登录 ";
			g.drawString(info, 100, 5, Graphics.LEFT|Graphics.TOP);
		}
	
	}

	/**
	 * Reads viewport, which stays null until onSizeChanged has run, so this can only be called
	 * after the first size change.
	 */
	public void drawExitPrompt(Graphics g)
	{
		String prompt="您要退出彩票客户端？";
		String site="www.lotto.example";
		g.setColor(0x000000);
		// The box is five rows tall and its top sits rowHeight*6+9 above the bottom of the canvas.
		// The two fills cover its upper and lower halves inside the one-pixel border.
		g.drawRect(viewport.x+5, navigator.getHeight()-rowHeight*6-9, viewport.width-12, rowHeight*5);
		g.setColor(0x2A5487);
		g.fillRect(viewport.x+5+1, navigator.getHeight()-rowHeight*6-9+1, viewport.width-12-1, (rowHeight*5-2)/2);
		g.setColor(0x2A5487);
		g.fillRect(viewport.x+5+1, navigator.getHeight()-rowHeight*6-9+1+(rowHeight*5-2)/2, viewport.width-12-1,
				(rowHeight*5-2)/2+2);
		g.setColor(0xffffff);
		// Both strings are centred horizontally; the prompt sits five rows above the bottom and
		// the site name four rows above it.
		g.drawString(prompt, (navigator.getWidth()-g.getFont().stringWidth(prompt))/2, navigator.getHeight()-rowHeight*5-5, Graphics.LEFT|Graphics.TOP);
		g.drawString(site, (navigator.getWidth()-g.getFont().stringWidth(site))/2, navigator.getHeight()-rowHeight*4-5, Graphics.LEFT|Graphics.TOP);
	}

	/**
	 * Draws nothing when all the content fits. Otherwise it draws a two-line track and a white
	 * thumb at the right edge of the screen, placed by offset, which counts scroll steps taken.
	 */
	public void drawScrollBar(Graphics g, int total, int x, int top, int visible, int step, int offset)
	{
		if(total > visible)
		{
			// thumb size is proportional to the visible part of the content
			int thumbHeight = (int)(visible * 1.0 / total * visible);
			int steps = (total - visible) / step;
			if((total - visible) % step > 0)
				steps++;
			// Both divisions round up, so the thumb reaches the end of the track within the last
			// step. steps is at least 1 because total exceeds visible and step is positive.
			int thumbStep = (visible - thumbHeight) / steps;
			if((visible - thumbHeight) % steps > 0)
				thumbStep++;
			g.setColor(0x848285);
			g.drawLine(getScreenWidth() - scrollBarWidth, top, getScreenWidth() - scrollBarWidth, ((top + visible) - 1));
			g.drawLine(getScreenWidth() - 1, top, getScreenWidth() - 1, ((top + visible) - 1));
			g.setColor(0xffffff);
			// When thumbStep*offset reaches the free space (offset 6 in the example gives 24
			// against 24), the thumb is pinned to the bottom of the track instead.
			if(thumbStep * offset < (visible - thumbHeight))
				g.fillRect(getScreenWidth() - scrollBarWidth, top + thumbStep * offset, scrollBarWidth, thumbHeight);
			else
				g.fillRect(getScreenWidth() - scrollBarWidth, (top + visible) - thumbHeight, scrollBarWidth, thumbHeight);
		}
	}

	public void drawTitle(Graphics g, String title)
	{
		g.setColor(0xffffff);
		Fonts.TextMetrics.stringWidth(title);
		g.drawString(title, 90, 3, Graphics.LEFT|Graphics.TOP);
	}
	 
	/**
	 * Draws a round ball with its text centred on (x, y); the circle radius is two less than
	 * radius, and focused adds a red frame two pixels wider with a white inside.
	 */
	public void drawBall(Graphics g,int x,int y,int radius,int type,boolean focused,String text,boolean picked)
	{
		
		int fontHeight=Fonts.TextMetrics.getHeight();
		int strWidth=Fonts.TextMetrics.stringWidth(text);
		int bmpRadius=radius-2;
		
		// radius 12 gives a red square from x-12 to x+11; the white square inside is 4 pixels
		// smaller, which leaves a 2-pixel red border.
		if(focused)
		{
			g.setColor(0xFE0000);
			g.fillRect(x-bmpRadius-2, y-bmpRadius-2, 2*(bmpRadius+2), 2*(bmpRadius+2));
			g.setColor(0xffffff);
			g.fillRect(x-bmpRadius-2+2, y-bmpRadius-2+2, 2*(bmpRadius+2)-4, 2*(bmpRadius+2)-4);
		}
		// Any type other than 1 or 2 draws no circle, only the text and the frame if focused.
		if(type==1)
		{
			

			g.setColor(0xA3A3A3);
			g.drawArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			g.fillArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			// The picked colour is painted over the grey fill, so order decides which colour shows;
			// type 1 uses dark red and type 2 blue.
			if(picked)
			{
				g.setColor(0x950000);
				g.drawArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
				g.fillArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			}
	
			
		}
		else if(type==2)
		{
			g.setColor(0xA3A3A3);
			g.drawArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			g.fillArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			if(picked)
			{
				g.setColor(0x266DB2);
				g.drawArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
				g.fillArc(x-bmpRadius, y-bmpRadius,  bmpRadius * 2, bmpRadius * 2, 0, 360);
			}
	
		}
		
		g.setColor(0xffffff);
		// Subtracting half the string width and half the font height centres the text on (x, y).
		g.drawString(text, x-strWidth/2, y-fontHeight/2, Graphics.LEFT | Graphics.TOP);

	}
	
	public void showBankCardPage(String hasCard,String holderName,String holderId,String bankId,String bankName,String region,String cardNumber)
	{
		// The collector is requested before the page is built; the bank details are set before the
		// page is shown.
		System.gc();
		bankCardPage=new BankCardPage(this);
		bankCardPage.setBankInfo(hasCard,holderName,holderId,bankId, bankName, region, cardNumber);

		
		
		navigator.showScreen(bankCardPage, false);
	}

	public void showBankCardPageWithOptions(String hasCard,String holderName,String holderId,String bankId,String bankName,String region,String cardNumber,String[] bankNames,String[] bankCodes)
	{
		System.gc();
		bankCardPage=new BankCardPage(this,bankNames,bankCodes);
		bankCardPage.setBankInfo(hasCard,holderName,holderId,bankId, bankName, region, cardNumber);

		
		
		navigator.showScreen(bankCardPage, false);
	}
	
	public void showRechargePage(String message)
	{

		rechargePage=new RechargePage(this);
		
		navigator.showScreen(rechargePage, false);
	}

	public void showFeedbackForm()
	{
			feedbackForm=new FeedbackForm(this);
			navigator.showScreen(feedbackForm, false);
		
	}
	
	public void showRechargePageOrLogin()
	{
		if(isLoggedIn())
		{
			rechargePage=new RechargePage(this);
			navigator.showScreen(rechargePage, false);
		}
		else
		{
			// Not logged in: the last two arguments are passed to LoginScreen.enter to record
			// which flow sent the user there. The other guarded show methods below pass their own
			// pairs in the same way.
			showLoginScreen(0,0, 2, 1);
		}
		
	}
	
	public void showDetailScreen(int type)
	{
		if(isLoggedIn())
		{
			detailScreen=new DetailScreen(this,type);
			navigator.showScreen(detailScreen, false);
		}
		else
		{
			showLoginScreen(0,0, 3, type);
		}
		

	}
	
	public void showAccountSecurityForm(int type)
	{
		if(isLoggedIn())
		{
			accountSecurityForm=new AccountSecurityForm(this,type);
			navigator.showScreen(accountSecurityForm, false);
		}
		else
		{
			showLoginScreen(0,0, 2, type);
		}
		

	}
	
	/**
	 * notifyDestroyed tells the MIDP runtime that the MIDlet has ended.
	 */
	public void exitApp() {
		navigator.getMidlet().notifyDestroyed();
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}


	public static final String brandPrefix = "JHZH ";
	
	
	
	public void init()
	{
		readPlatformInfo();
	}
	
	public void readPlatformInfo()
	{
		
		// Marks the device as Sony when the platform string contains "Sony"; nothing here sets the
		// flag back to false.
		platformName = System.getProperty("microedition.platform");
		if (this.platformName.indexOf("Sony") != -1)
	    {
			isSonyDevice=true;
	    }
		// getAppProperty reads the "type" attribute from the MIDlet's descriptor or manifest; a
		// missing attribute keeps the default.
		String type=navigator.getMidlet().getAppProperty("type");
		if (type != null) 
		{
			this.appType = type;
		}
		
	}
	
	/**
	*获取配置信息
	 */
	public String getConfigValue(String name)
	{
		// Names other than the four handled below return an empty string.
		String result="";
		LotteryInfo info = new LotteryInfo();
		if ("about".equals(name)) { result= info.getIntroText();}
		else if ("agreement".equals(name)) { result= info.getAgreementText(); }
		else if ("cheannel".equals(name)) { result=info.readChanFile();
									 		// The channel file holds two fields split by "||":
									 		// "abc||xyz" gives "abc" for "cheannel" and "xyz" for
									 		// "src". With no "||", both names return the whole
									 		// text.
									 		String[] parts=LotteryUtils.split(result,"||");
									 		if(parts.length>1)
									 		{
									 			result=parts[0];
									 		}
		}
		else if ("src".equals(name)) { result=info.readChanFile();
									  	String[] parts=LotteryUtils.split(result,"||");
									 		if(parts.length>1)
									 		{
									 			result= parts[1];
									 			
									 		}
		 }


	
		return result;

	}
	
	/**
	 * Besides storing the metrics, every call rebuilds the viewport, reloads the channel and
	 * source settings, and shows a new login or main menu screen.
	 */
	public void onSizeChanged(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		// Width buckets set the extra width that fields and offsets add, and the scroll bar width;
		// both grow with screen width.
		if(screenWidth<=176)
		{
			extraWidth=0;
			scrollBarWidth=3;
		}
		else if(screenWidth<=240)
		{
			extraWidth=10;
			scrollBarWidth=6;
		}
		else if(screenWidth<=320)
		{

			extraWidth=20;
			scrollBarWidth=8;
		}
		else if(screenWidth<=360)
		{

			extraWidth=30;
			scrollBarWidth=8;
		}
		else if(screenWidth<=480)
		{
			extraWidth=40;
			scrollBarWidth=10;
		}
		else
		{
			extraWidth=80;
			scrollBarWidth=20;
		}
		// Heights of 220 or less skip this block; taller screens get 5, 10 or 20 by height range.
		if(screenHeight>220)
		{
			if(screenHeight<=320)
			{
				marginTop=5;
			}
			else if(screenHeight<=400)
			{
				marginTop=10;
			}
			else
			{
				marginTop=20;
			}
			
			
		}
		// contentHeight is worked out after the navigator has its new bounds, so getBarHeight and
		// getHeaderHeight are read after setBounds.
		navigator.setBounds(0, 0, screenWidth, screenHeight);
		contentHeight=screenHeight-navigator.getBarHeight()-navigator.getHeaderHeight();
		viewport = new Rect(0, screenWidth - navigator.getBarHeight() , screenWidth,screenHeight);
		// The "cheannel" spelling must match the key tested in getConfigValue.
		channel=getConfigValue("cheannel");
		sourceUrl=getConfigValue("src");
		// A stored "findpass" value of "1" opens the login screen at entry 4 instead of the
		// main menu.
		if("1".equals(recordStore.getString("findpass")))
		{
			showLoginScreen(4,1,0,0);
		}
		else
		{
			showMainMenu();
		}

	}
	
	/**
	 * enter runs before showScreen, so the screen has its entry, type and modes before it is
	 * displayed.
	 */
	public void showLoginScreen(int entry,int type,int startMode,int fromMode)
	{
		 LoginScreen loginScreen=new LoginScreen(this);
		 loginScreen.enter(entry, type, startMode, fromMode);
 		navigator.showScreen(loginScreen, false);
	
	}

	
	public void showWithdrawPage(String name,String[] titleList,String result,String message)
	{
		withdrawPage = new WithdrawPage(this);
		withdrawPage.loadAccount(name,titleList,result,message);
		navigator.showScreen(withdrawPage, false);
	}

	
	public void showGroupBuyScreen(int type)
	{
			groupBuyScreen = new GroupBuyScreen(this,type);
			navigator.showScreen(groupBuyScreen, false);
			
	}
	public void showPagingScreen(int type)
	{
		if(isLoggedIn())
		{
			pagingScreen=new PagingScreen(this,type);
			navigator.showScreen(pagingScreen, false);
		}
		else
		{
			showLoginScreen(0,0, 3, 0);
		}
		

	}
	public void showHelpMenu(int type)
	{
		helpMenu=new HelpMenu(this,type);
		navigator.showScreen(helpMenu, false);
	}

	
	/**
	 * Reports the session's own validity, which is separate from the loggedIn flag.
	 */
	public boolean hasUserInfo() {
		return userSession.isValid();
	}
	

	
	public void showMessageScreen(){
		
		if(isLoggedIn())
		{
			messageScreen=new ExitPromptScreen(this);
			navigator.showScreen(messageScreen, false);
		}
		else
		{
			showLoginScreen(0,0, 4, 0);
		}

	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	
	/**
	 * A fresh Totals replaces the old one rather than null, so userSession stays usable after
	 * logout.
	 */
	public void clearSession() {
		userSession = new Totals();
		setLoggedIn(false);
	}
	
	/**
	 * Nothing to keep after a registration: the user still logs in from the login page.
	 */
	public void onRegistered() {
	}
	
	/**
	 * The lock is set on the current session object; clearSession swaps in a new one that this
	 * call has not touched.
	 */
	public void setSessionLocked(boolean locked)
	{
		userSession.setLocked(locked);
	}
	
	
	/**
	 * Both arrays must hold at least one element; their first entries give the issue and
	 * deadline used to build the tickets.
	 */
	public void showScreenByType(int type,String[] issues,String[] deadlines,int width) 
	{
		// These are read before the switch, so even a type that ends on the main menu needs
		// non-empty arrays.
		String issue=issues[0];
		String deadline=deadlines[0];
		
		// Types 0, 3 and 5 use LotteryBetScreen, type 1 uses BetScreen, and types 2 and 4 use
		// LotteryBetScreenLite. Any other type goes back to the main menu.
		switch(type) 
		{
			case 0:
			lotteryBetScreen = new LotteryBetScreen(this,type);
			lotteryBetScreen.setSelection(LotteryUtils.createDoubleColorTicket(issue, deadline,width),issues,deadlines);
			navigator.showScreen(lotteryBetScreen, false);
			break;		
			case 1:
			betScreen = new BetScreen(this,type);
			betScreen.setBetItems(LotteryUtils.createYunDuoTickets(issue, deadline,width),issues,deadlines);
			navigator.showScreen(betScreen, false);
			break;
			case 2:
			lotteryBetScreenLite = new LotteryBetScreenLite(this,type);
			lotteryBetScreenLite.setSelection(LotteryUtils.create3DTickets(issue, deadline,width),issues,deadlines);
			navigator.showScreen(lotteryBetScreenLite, false);
			break;	
			case 3:
			lotteryBetScreen = new LotteryBetScreen(this,type);
			lotteryBetScreen.setSelection(LotteryUtils.createDaLeTouTicket(issue, deadline,width),issues,deadlines);
			navigator.showScreen(lotteryBetScreen, false);
			break;
			case 4:
			{
			// This screen is kept only in a local variable, not in the lotteryBetScreenLite field.
			LotteryBetScreenLite liteScreen = new LotteryBetScreenLite(this,type);
			liteScreen.setSelection(LotteryUtils.createPaiLie3Tickets(issue, deadline,width),issues,deadlines);
			navigator.showScreen(liteScreen, false);
			break;
			}
			
			case 5:
			lotteryBetScreen = new LotteryBetScreen(this,type);
			lotteryBetScreen.setSelection(LotteryUtils.createQiLeCaiTicket(issue, deadline,width),issues,deadlines);
			navigator.showScreen(lotteryBetScreen, false);
			break;
			
			default:
			showMainMenu();
			break;
		}

	}
	
	/**
	 * Same as showMainMenu(0, 0).
	 */
	public void showMainMenu()
	{

			mainMenuScreen=new MainMenuScreen(this,0,0);
		
		
		navigator.showScreen(mainMenuScreen, false);
	}
	
	
	public void showMainMenuWithError(String text,int type)
	{

			mainMenuScreen=new MainMenuScreen(this,0,0);
			// The error is set on the screen before it is shown.
			mainMenuScreen.showError(text);
		
		
		navigator.showScreen(mainMenuScreen, false);
	}

	public void showMainMenu(int index) 
	{
		mainMenuScreen=new MainMenuScreen(this,0,index);
		navigator.showScreen(mainMenuScreen, false);
	}


	
	
	
	public void showMainMenu(int tab,int index) {
		mainMenuScreen=new MainMenuScreen(this,tab,index);
		navigator.showScreen(mainMenuScreen, false);
		
	}
	
	/**
	 * Greedy line wrap: each line grows one character at a time until it passes maxWidth pixels,
	 * then breaks before the last character added. The final remainder is always added, so an
	 * empty string gives one empty line.
	 */
	public String[] splitTextLines(int maxWidth ,String text) {
        Vector lines = new Vector();

        int length = text.length();
        int i = 1;
        int index = 0;
        while (i < length) {
            if (Fonts.TextMetrics.stringWidth(text.substring(
                    index, i)) > maxWidth) {
                lines.addElement(text.substring(index, i - 1));
                index = i - 1;
            }

            i++;
        }

        // text must not be null, since its length is read first.
        lines.addElement(text.substring(index, length));

        String[] result = new String[lines.size()];
        for (i = 0; i < result.length; i++)
            result[i] = (String) lines.elementAt(i);
        return result;
    }
	/**
	 * Counts the breaks with the same rule as splitTextLines, so the result is one less than that
	 * method's line count. "abcdef" in the example gives 1, and an empty string gives 0.
	 */
	public int countTextLines(int maxWidth ,String text) {
        

        int length = text.length();
        int i = 1;
        int index = 0,breaks=0;
        while (i < length) {
            if (Fonts.TextMetrics.stringWidth(text.substring(
                    index, i)) > maxWidth) {
                index = i - 1;
                breaks+=1;
            }

            i++;
        }

       

        return breaks;
    }
	
	/**
	 * Both are 0 until onSizeChanged stores the real size.
	 */
	private int screenHeight;
	private int screenWidth;
	public ImageLoader imageLoader = new ImageLoader();
	/**
	 * Set by the constructor, so it holds the most recently constructed controller.
	 */
	static AppController instance;
	
	public PersistentCache recordStore;
	public WithdrawPage withdrawPage;
	public SplashScreen splashScreen;
	private MainMenuScreen mainMenuScreen;
	private ExitScreen drawResultScreen;
	private DetailScreen detailScreen;
	public GroupBuyScreen groupBuyScreen;
	private ExitPromptScreen messageScreen;
	public RechargePage rechargePage;
	public FeedbackForm feedbackForm;
	public HelpMenu helpMenu;
	private PagingScreen pagingScreen;
	public BankCardPage bankCardPage;
	public GameCanvas navigator;
	private boolean loggedIn = false;
	/**
	 * Field initialisers run before the constructor body, which then replaces this null with an
	 * empty session.
	 */
	public Totals userSession = null;
	/**
	 * Assigned only in onSizeChanged.
	 */
	private Rect viewport = null;        
	 
	/**
	 * Worked out once when the object is created: the font height plus 2 pixels of spacing per
	 * row.
	 */
	public int rowHeight = Fonts.TextMetrics.getHeight() + 2;
	public boolean isSonyDevice;
	/**
	 * Default source value; replaced by the "src" configuration value in onSizeChanged.
	 */
	public String sourceUrl="lotto";
	private LotteryBetScreen lotteryBetScreen;
	private BetScreen betScreen;
	private LotteryBetScreenLite lotteryBetScreenLite;
	private AccountSecurityForm accountSecurityForm;

}
