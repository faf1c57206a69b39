/*
 * Shows one page of a list. A header row holds a page counter and previous/next buttons, and one
 * coloured row follows for each item. setData parses the page text, and setBounds must run before
 * paint or handleTouch. Focus moves between the next button (focusArea 0), the previous button (1)
 * and the item rows (2); -1 means the panel has no focus. A button stores pendingPage and raises
 * onPageLoad. An item stores its first field and raises onConfirm. Leaving from the top raises
 * onClose.
 */
package app.lottery.ui;

import app.lottery.rules.Rect;
import app.lottery.util.Fonts;
import app.lottery.util.LotteryUtils;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui3.AppController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListPanel implements StatusListener {
	private AppController app;
	private boolean active = false;
	private int focusArea = -1; // 焦点区域
	public int itemCount = 0;
	String[] items;
	private boolean hasPrev = true, hasNext = true; // 是否有上/下页
	private int page = 0, pageTotal = 0; // 页码和页总数
	private int width;
	private int selectedIndex = -1; // 选项号
	private String selectedText = null; // 选项文字
	
	TextItem prevButton = null, nextButton = null;
	TextLabel emptyLabel = null;
	
	private ListListener listener;

	/**
	 * Page asked for by the last button press; after onPageLoad the listener reads it through
	 * getPendingPage.
	 */
	private int pendingPage = -1;

	private int rowHeight;

	private int fontHeight = 10;

	private int textOffset = 5;

	private Rect bounds;

	public ListPanel(AppController app, ListListener listener) {
		this.app = app;
		this.listener = listener;
		prevButton = new TextItem(0, 0, this.app.navigator, this, "上一页",
				"0h");
		nextButton = new TextItem(0, 0, this.app.navigator, this, "下一页",
				"0h2");
		emptyLabel = new TextLabel("暂 无 信 息", 0, this.app.navigator,
				0);
		fontHeight=Fonts.TextMetrics.getHeight();
	}
	
	/**
	 * Unlike setActive(false), this also tells the listener the panel closed.
	 */
	public void deactivate() {
		selectedIndex = -1;
		active = false;
		listener.onClose();
	}

	public void onStatus(String text) {
		
	}

	public void paint(Graphics g) {
		if (itemCount != 0) {
			for (int i = 0; i < itemCount; i++) {
				// Row i starts one rowHeight below bounds.y, because the header row above it holds
				// the page counter and buttons.
				int x = 6, y = bounds.y+i*rowHeight+rowHeight;
				if(i%2==0) {
					g.setColor(0xd8ebf9);
				} else {
					g.setColor(0xf5fafe);
				}
				g.fillRect(bounds.x, y, bounds.width, rowHeight);
				// Each item splits into lines. Field 0 is the value kept on confirm, field 1 is
				// the shown text, and field 2 is a hex colour, used only when there are more than
				// three fields.
				String[] parts = LotteryUtils.splitLines(items[i]);
				if (i == selectedIndex) {
					g.setColor(0x7fb4e7);
					g.fillRect(bounds.x, y, bounds.width, rowHeight);
				}
				if(parts.length > 3) {
					g.setColor(Integer.parseInt(parts[2],16));
				} else {
					g.setColor(0x213b5c);
				}
				g.drawString(parts[1], x, y+textOffset, Graphics.TOP
						| Graphics.LEFT);
			}
		} else {
			emptyLabel.paintText(g, 50, bounds.y+50, 180);
		}
		g.setColor(0xffffff);
		int w = Fonts.TextMetrics.stringWidth(page+"/"+pageTotal);
		g.drawString(page+"/"+pageTotal, (app.navigator.getWidth()-w)/2, bounds.y+textOffset, Graphics.TOP
				| Graphics.LEFT);
		if(hasPrev) {
			if(focusArea==1) {
				prevButton.paintAt(g, 16, bounds.y+2, true);
			} else {
				prevButton.paintAt(g, 16, bounds.y+2, false);
			}
		}
		if(hasNext) {
			if(focusArea==0) {
				nextButton.paintAt(g, app.navigator.getWidth()-(70+app.extraWidth), bounds.y+3, true);
			} else {
				nextButton.paintAt(g, app.navigator.getWidth()-(70+app.extraWidth), bounds.y+3, false);
			}
		}
	}
	
	/**
	 * Precondition: selectedIndex must point at an item; activate calls this only when it is not
	 * -1.
	 */
	public void confirmSelection() {
		setSelectedText(LotteryUtils.splitLines(items[selectedIndex])[0]);
		listener.onConfirm();
	}

	public void notifyNavigate() {
		listener.onNavigate();
	}

	public String getSelectedText() {
		return selectedText;
	}
	
	public String[] getSelectedFields() {
		return LotteryUtils.splitLines(items[selectedIndex]);
	}

	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getPendingPage() {
		return pendingPage;
	}

	public void activate() {
		if(focusArea==0) {
			pendingPage = page+1;
			notifyPageLoad();
		}else if(focusArea==1) {
			pendingPage = page-1;
			notifyPageLoad();
		}else if(focusArea==2) {
			if(selectedIndex!=-1) {
				confirmSelection();
			}
		}
	}

	public void setData(String text) {
		String[] parts = LotteryUtils.splitParagraphs(text);
		int length = parts.length;
		if (length >= 1) {
			String[] values = LotteryUtils.splitLines(parts[0]);
			page = Integer.parseInt(values[1]);
			pageTotal = Integer.parseInt(values[2]);
			itemCount = length - 1;
		}
		// A header with no items leaves the old items array in place, but itemCount 0 keeps those
		// items from being drawn or hit.
		if (length > 1) {
			items = new String[length - 1];
			for (int i = 0; i < length - 1; i++) {
				items[i] = parts[i + 1];
			}
		}
		// Previous exists from page 2 on, and next exists while page < pageTotal. A page below 1
		// leaves both flags unchanged.
		if (page==1) {
			if (page<pageTotal) {
				hasNext=true;
				hasPrev=false;
			} else {
				hasNext=false;
				hasPrev=false;
			}
		} else if (page>1) {
			if (page<pageTotal) {
				hasNext=true;
				hasPrev=true;
			} else {
				hasPrev=true;
				hasNext=false;
			}
		}
		// Move focus off a button that just disappeared. On page 2 of 2, focus goes from next to
		// previous; on page 1, it goes from previous to next.
		if(focusArea==0) {
			if (page > pageTotal-1) {
				focusArea=1;
			}
		} else if(focusArea==1) {
			if (page < 2) {
				focusArea=0;
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean handleKey(int key) {
		boolean processed = false;
		int command = app.navigator.getGameAction(key);
		// Vertical order is next, previous, then the items; moving up past the top ends the
		// panel's focus through deactivate.
		if (command == Canvas.UP || key == Canvas.KEY_NUM2) {
			if (focusArea==0) {
				focusArea = -1;
				active = false;
				deactivate();
				return true;
			} else if (focusArea==1) {
				if (hasNext) {
					focusArea = 0;
				} else {
					focusArea = -1;
					active = false;
					deactivate();
				}
				return true;
			} else if (focusArea==2) {
				// From the first item, up goes to previous if it exists, else to next, and
				// otherwise leaves the panel.
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = -1;
					if (hasPrev) {
						focusArea = 1;
					} else if (hasNext) {
						focusArea = 0;
					} else {
						focusArea = -1;
						active = false;
						deactivate();
					}
				}
				return true;
			}
		} else if (command == Canvas.DOWN || key == Canvas.KEY_NUM8) {
			if (focusArea==0) {
				if (hasPrev) {
					focusArea = 1;
				} else if(itemCount>0) {
					selectedIndex = 0;
					focusArea = 2;
				}
				return true;
			}
			if (focusArea==1) {
				if (itemCount>0) {
					selectedIndex = 0;
					focusArea = 2;
				}
				return true;
			}
			if (focusArea==2) {
				if(selectedIndex<itemCount-1) {
					selectedIndex++;
				}
				return true;
			}
		} else if (command == Canvas.LEFT || key == Canvas.KEY_NUM4) {
			// Left and right switch between the two buttons; when leaving an item they also clear
			// the selection.
			if (focusArea == 0) {
				if (hasPrev) {
					focusArea = 1;
				}
				return true;
			}
			if (focusArea ==2) {
				if (hasPrev) {
					focusArea = 1;
					selectedIndex = -1;
				}
				return true;
			}
		} else if (command == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
			if (focusArea ==1) {
				if (hasNext) {
					focusArea = 0;
				}
				return true;
			}
			if (focusArea ==2) {
				if (hasNext) {
					focusArea = 0;
					selectedIndex = -1;
				}
				return true;
			}
		} else if (command == Canvas.FIRE || key == Canvas.KEY_NUM5) {
			activate();
			return true;
		}
		// Reached for keys not matched above and for arrows with no move from the current area,
		// such as LEFT on the previous button.
		return processed;
	}
	
	public void notifyPageLoad() {
		listener.onPageLoad();
	}

	public boolean handleTouch(int x, int y) {
		int xpos=6;
		// Both button hit areas take the width of the previous-page label plus 15 px, and the
		// height of one layout row.
		int buttonWidth=Fonts.TextMetrics.stringWidth("上一页")+xpos*2+3;
		if (hasPrev && x>xpos && x<xpos+buttonWidth && y>bounds.y && y<bounds.y+app.navigator.getMetrics().rowHeight) {
			notifyNavigate();
			focusArea = 1;
			selectedIndex=-1;
			activate();
		} else if (hasNext && x>app.getScreenWidth()-70-app.extraWidth && x<app.getScreenWidth()-70-app.extraWidth+buttonWidth && y>bounds.y && y<bounds.y+app.navigator.getMetrics().rowHeight) {
			notifyNavigate();
			focusArea = 0;
			selectedIndex=-1;
			activate();
		}
		for (int i=0; i<this.itemCount; i++) {
			// Rows are hit where paint draws them, one rowHeight below bounds.y.
			int rowX=xpos, rowY=bounds.y+i*rowHeight+rowHeight;
			// A hit selects the row and confirms it at once through activate.
			if (y>rowY && y<rowY+rowHeight && x>rowX && x<bounds.width-rowX) {
				notifyNavigate();
				selectedIndex = i;
				focusArea = 2;
				activate();
			}
		}
		return false;
	}
	
	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
	
	/**
	 * Initial focus prefers next, then previous, then the first item.
	 */
	public void resetFocus() {
		if (hasNext) {
			focusArea = 0;
		} else if (hasPrev) {
			focusArea = 1;
		} else if(itemCount>0){
			selectedIndex = 0;
			focusArea = 2;
		}
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (this.active) {
			resetFocus();
		} else {
			focusArea = -1;
			selectedIndex = -1;
		}
	}

	public void setBounds(int x, int y, int w, int h, int extra) {
		this.width = w;
		// Rows take the layout's rowHeight, and text is centred vertically in each row.
		rowHeight = app.navigator.getMetrics().rowHeight;
		bounds = new Rect(x, y, w, h);
		this.textOffset = (rowHeight - fontHeight) / 2;
	}

}
