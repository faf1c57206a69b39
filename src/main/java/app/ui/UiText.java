/*
 * Shared Chinese-language UI strings and the two soft-key Commands; the private constructor means
 * it is used only through its static fields.
 */
package app.ui;

import javax.microedition.lcdui.Command;

public class UiText {

    /**
     * Type OK with priority 1, so devices rank it ahead of the back command's priority 2 when
     * placing soft keys.
     */
    public static Command okCommand=new Command("确定", Command.OK, 1);
    public static Command backCommand;
    static{
         
        UiText.backCommand=(new Command("返回", Command.BACK, 2));
    }

    /**
     * Several labels repeat the same text, and these fields are not final, so code can swap texts
     * at run time.
     */
    public static String labelCancelAlt="取消";

    public static String labelOk="确定";

    public static String labelOkAlt="确定";

    public static String labelSelect="选择";

    public static String labelCancel="取消";

    public static String labelOkThree="确定";

    public static String labelCancelThree="取消";

    public static String labelMenu="菜单";

    public static String labelExit="退出";

    public static String labelSelectAlt="选择";

    public static String labelReturn="返回";

    public static String labelOkTwo="确定";

    public static String labelCancelTwo="取消";

    public static String labelSend="发送";

    public static String labelSwitch="切换";

    public static String labelRefresh="刷新";
    /**
     * From here on the labels are final compile-time constants, so javac copies them into calling
     * classes, which must be recompiled when a text changes.
     */
    public static final String labelLogin = "登录";
    public static final String labelRegister = "注册";
    public static final String labelMainMenu = "主菜单";
    public static final String labelAbout = "关于";
    public static final String labelDownload = "下载";
    public static final String labelContinue = "继续";
    public static final String labelLogout = "注销";   
    public static final String labelExitPrompt = "您要退出快乐投客户端？";
    public static final String labelRecommend = "推荐好友";
    public static final String labelHelp = "帮助";
    public static final String labelPrevPage = "上一页";
    public static final String labelNextPage = "下一页";
    public static final String labelSaveImage = "保存图片";

    public static final String labelBet = "投注";
    public static final String labelDoubleBet = "倍投";
    public static final String labelChase = "追号";
    public static final String labelQuickBet = "机选投注";
    public static final String labelClearNumbers = "号码清空";
    
    
    private UiText()
    {
    }

}
