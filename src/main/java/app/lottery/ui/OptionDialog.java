/*
 * Pops up a titled checkbox panel above the bottom bar, with options laid out three to a row, and
 * lets the user toggle them by key or touch. setVisible(true) saves the canvas soft key labels and
 * shows the dialog's own. confirm restores the labels and passes resultKey and the 0/1
 * checkedStates array to the ItemSelectListener; revert only restores the labels. Toggles write
 * straight into checkedStates, so cancelling does not undo them. With the second constructor, the
 * caller's own array is the one changed.
 */
package app.lottery.ui;

import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.ui.UiText;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionDialog {
	private final GameCanvas canvas; // 画布
	private ItemSelectListener resultHandler; // 回调对象
	public ImageLoader imageLoader=new ImageLoader();
	String[] items; // 选项数组
	int[] checkedStates; // 选项状态数组
	private int itemCount=0; // 选项个数
	private int cursor=0; // 焦点选项
	private int columns=3; // 每行显示选项数
	private int columnWidth=0; // 单个选项的宽度
	private String savedLeft="", savedRight=""; // 左右软键文字缓存
	private String leftLabel=UiText.labelOkAlt; // 左软键文字
	private String rightLabel=UiText.labelCancel; // 右软键文字
	int panelHeight; // 对话框高度
	int contentWidth; // 内容区域内宽度
	int margin=2, topY=105; // 内容区域左上角坐标
	String resultKey; // 选项提交后用作保存结果的key
	private boolean visible=false; // 对话框是否可见
	
	public OptionDialog(GameCanvas canvas, ItemSelectListener resultHandler, String[] items) {
		this.canvas=canvas;
		this.resultHandler=resultHandler;
		this.items=items;
		this.checkedStates=new int[items.length];
		for (int i=0; i<items.length; i++) {
			checkedStates[i]=0;
		}
		// One header row plus the item rows rounded up, 30 px each; 7 items give
		// (3+1)*30 = 120, 6 items give 90.
		panelHeight=((items.length+columns-1)/columns+1)*30;
		contentWidth=canvas.getWidth()-2*margin;
		// Three columns share the inner width less 15 px; a 240 px canvas gives contentWidth 236
		// and columnWidth (236-15)/3 = 73.
		columnWidth=(contentWidth-3*5)/columns;
		itemCount=items.length;
		// The title row is placed so the panel's rows end 3 px above the canvas bar.
		topY=canvas.getHeight()-canvas.barHeight-panelHeight-3;
	}	
	
	public OptionDialog(GameCanvas canvas, ItemSelectListener resultHandler, String[] items, int[] checkedStates) {
		this.canvas=canvas;
		this.resultHandler=resultHandler;
		this.items=items;
		this.checkedStates=checkedStates;
		panelHeight=((items.length+columns-1)/columns+1)*30;
		contentWidth=canvas.getWidth()-2*margin;
		columnWidth=(contentWidth-3*5)/columns;
		itemCount=items.length;
		topY=canvas.getHeight()-canvas.barHeight-panelHeight-3;
	}

	public void revert() {
		canvas.setLeftKeyLabel(savedLeft);
		canvas.setRightKeyLabel(savedRight);
	}

	/**
	 * Draws the checked or empty box image at posx, with the label 20 px to its right.
	 */
	public void drawOption(Graphics g, String str, int posx, int posy, int width, int height, boolean isChecked, boolean isFocused) {
		int strw=Fonts.TextMetrics.stringWidth(str);
		if (isFocused) {
			if (isChecked) {
				g.drawImage(imageLoader.load("/checked.png"), posx, posy, Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(imageLoader.load("/check.png"), posx, posy, Graphics.TOP|Graphics.LEFT);
			}
			// Focus is shown as an outline around the 20 px box and the label.
			g.drawRect(posx-3, posy-2, 20+strw+5, height+5);
		} else {
			if (isChecked) {
				g.drawImage(imageLoader.load("/checked.png"), posx, posy, Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(imageLoader.load("/check.png"), posx, posy, Graphics.TOP|Graphics.LEFT);
			}
		}
		g.drawString(str, posx+20, posy, Graphics.TOP|Graphics.LEFT);
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean handleKey(int key, boolean repeatEvent) {
		if (!visible) {
			return false;
		}
		int keyEvent=canvas.getGameAction(key);
		// Single soft-key presses close the dialog only when they map to no game action or to
		// FIRE: -21, 21 or -6 confirm, and -22, 22 or -7 cancel. Repeated presses match ±6 and ±7
		// instead.
		if (!repeatEvent) {
			if (keyEvent == 0 || keyEvent == Canvas.FIRE) {
				if (key==-21 || key==21 || key==-6) {
					confirm();
					setVisible(false);
					return true;
				} else if (key==-22 || key==22 || key==-7) {
					revert();
					setVisible(false);
					return true;
				}
			}
		} else {
			if (Math.abs(key)==6) {
				confirm();
				setVisible(false);
				return true;
			} else if (Math.abs(key)==7) {
				revert();
				setVisible(false);
				return true;
			}
		}
		if (keyEvent==Canvas.UP) {
			if (cursor-columns >= 0) {
				cursor-=columns;
			}
			canvas.repaint();
			return true;
		} else if (keyEvent==Canvas.DOWN) {
			// Down moves a full row when that stays before the last item, and otherwise lands on
			// the last item. With 7 items, cursor 1 goes to 4 but cursor 3 goes to 6.
			if (cursor+columns < itemCount-1) {
				cursor+=columns;
			} else {
				cursor=itemCount-1;
			}
			canvas.repaint();
			return true;
		} else if (keyEvent==Canvas.LEFT) {
			if (cursor-1 >= 0) {
				cursor-=1;
			}
			canvas.repaint();
			return true;
		} else if (keyEvent==Canvas.RIGHT) {
			if (cursor+1 < itemCount) {
				cursor+=1;
			}
			canvas.repaint();
			return true;
		} else if (keyEvent==Canvas.FIRE) {
			if (checkedStates[cursor]==0) {
				checkedStates[cursor]=1;
			} else {
				checkedStates[cursor]=0;
			}
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		// Three nested rounded rectangles, each 1 px inside the one before, give the panel a
		// two-tone border.
		g.setColor(2, 14, 36);
		g.fillRoundRect(4, canvas.getHeight()-30-panelHeight-2, canvas.getWidth()-8,
				panelHeight+4, 5, 5);
		g.setColor(68, 92, 119);
		g.fillRoundRect(5, canvas.getHeight()-30-panelHeight-1, canvas.getWidth()-10,
				panelHeight+2, 5, 5);
		g.setColor(33, 59, 92);
		g.fillRoundRect(6, canvas.getHeight()-30-panelHeight,
				canvas.getWidth()-12, panelHeight, 5, 5);
		g.setColor(255, 255, 255);
		g.drawString("11选5显示玩法设置", margin+20, topY, Graphics.TOP|Graphics.LEFT);
		for (int i=0; i<items.length; i++) {
			// Row 0 holds the title, so item i goes to row i/3+1; item 4 is drawn in row 2, column
			// 1.
			int row=i/columns+1, column=i%columns;
			if (i == cursor) {
				if (checkedStates[i] == 0) {
					drawOption(g, items[i], margin+15+column*columnWidth,
							topY+row*30, 110, 16, false, true);
				} else {
					drawOption(g, items[i], margin+15+column*columnWidth,
							topY+row*30, 110, 16, true, true);
				}
			} else {
				if (checkedStates[i] == 0) {
					drawOption(g, items[i], margin+15+column*columnWidth,
							topY+row*30, 110, 16, false, false);
				} else {
					drawOption(g, items[i], margin+15+column*columnWidth,
							topY+row*30, 110, 16, true, false);
				}
			}
		}
	}

	public boolean handleTouch(int x, int y) {
		if (!visible) {
			return false;
		}
		for (int i=0; i<items.length; i++) {
			int row=i/columns+1, column=i%columns;
			// Each hit box covers a whole column and a 30 px row, starting where the item is
			// drawn.
			if (x > (margin+15+column*columnWidth)
					&& x < (margin+15+column*columnWidth+columnWidth)
					&& y > topY+row*30 && y < topY+row*30+30) {
				if (checkedStates[i] == 0) {
					checkedStates[i]=1;
				} else {
					checkedStates[i]=0;
				}
				// A toggle returns false and leaves the dialog open.
				return false;
			}
		}
		// Touches in the bottom 26 px act as soft keys: the left 50 px confirm and the right 50 px
		// cancel.
		if (x<50 && y>canvas.getHeight()-26) {
			confirm();
			setVisible(false);
			return true;
		}
		if (x>canvas.getWidth()-50 && y>canvas.getHeight()-26) {
			revert();
			setVisible(false);
			return true;
		}
		return false;
	}

	/**
	 * Showing saves the canvas soft key labels before replacing them; revert and confirm
	 * restore them, so hiding alone leaves the dialog text in place.
	 */
	public void setVisible(boolean visible) {
		this.visible=visible;
		if (visible) {
			savedLeft=canvas.getLeftKeyLabel();
			savedRight=canvas.getRightKeyLabel();
			canvas.setLeftKeyLabel(leftLabel);
			canvas.setRightKeyLabel(rightLabel);
		}
	}
	
	public void confirm() {
		canvas.setLeftKeyLabel(savedLeft);
		canvas.setRightKeyLabel(savedRight);
		resultHandler.onSelect(resultKey, checkedStates);
	}
}
