/*
 * Paints a centred logo on white while a background thread started in the constructor sleeps for
 * splashDelay milliseconds, then reports the screen size to the host.
 */
package app.ui.login;

import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;

/**
 * 启动画面（显示图片）
 *
 */
public class SplashScreen extends BaseScreen implements Runnable {

    private AppController host;

    int screenWidth;
    int screenHeight;
    int retryCount = 0;

    // 停留时间（毫秒）
    private int splashDelay = 1000;

    public SplashScreen(AppController host) {
        super(host);
        this.host = host;
        screenWidth = host.navigator.getWidth();
        screenHeight = host.navigator.getHeight();

        // A 176-wide screen reporting a height of 208 or less is treated as exactly 208 high.
        if (screenWidth == 176 && screenHeight <= 208) {
            screenHeight = 208;
        }

        new Thread(this).start();
    }

    private void finishSplash() {
        splashDelay = 0;
        host.onSizeChanged(screenWidth, screenHeight);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Centres the logo using a 150 by 80 box; on a 176 by 208 screen, it is drawn at x 13, y
        // 64.
        graphics.drawImage(app.imageLoader.load("/logo2.png"),
                (screenWidth - 150) / 2, (screenHeight - 80) / 2,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * An interrupted sleep is ignored, so finishSplash runs either way.
     */
    public void run() {
        try {
            Thread.sleep(splashDelay);
        } catch (Exception e) {
        }

        finishSplash();
    }
}
