/*
 * Lays out seven icons in a scrollable grid, draws it with the focused cell highlighted, and moves
 * focus by keypad, touch or scroll-bar drag. layout must run before paint, handleKey, pickCell or
 * scroll, because it sets the bounds, column count, step sizes and content height that they all
 * read. scrollRows is zero or negative and shifts every row up by that many cell heights in both
 * paint and pickCell, so drawing and hit tests agree. Choosing an icon reports to the
 * NavigationListener through onRefresh. Moving up off the top row hands control back through
 * onBack.
 */
package app.lottery.ui;

import app.lottery.rules.Rect;
import app.ui3.AppController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconGrid {
	/**
	 * Default cell size; on screens at least 360 px wide, layout replaces it with screen width / 3
	 * - 10.
	 */
	private int cellHeight = 76;
	private int cellWidth = 76;
	private final int spacing = 2;  // 图标间隔距离
	public static final int iconCount = 7;  // 图标总数
	private NavigationListener owner; // 回调对象
	private Image icons[] = new Image[iconCount]; // 图标图像
	private AppController host; //  画布
	private int selected = 0; //  焦点选项
	public  int gridColumns;  // 网格列数
	public  int rows;  // 网格行数
	private int pageCount;  // 可显示行数
	private int stepX, stepY, pad = 0;  // 横向步长, 纵向步长
	private Rect bounds;  // 内容区域
	/**
	 * scrollRows stays at or below zero, and its absolute value is the number of rows scrolled off
	 * the top.
	 */
	private int offsetX, offsetY = 5, scrollRows = 0;  // 首图标水平偏移量, 首图标垂直偏移量, 滚动行数
	int contentHeight = 0; // 网格总高度
	/**
	 * Set by pickCell and read by scroll, so a drag counts only if it began on the scroll bar
	 * strip.
	 */
	int touchX, touchY; // 最近一次触点

	/**
	 * 构造函数——构建选项栅格 
	 * @param host  画布
	 * @param owner  回调
	 */
	public IconGrid(AppController host, NavigationListener owner) {
		this.host = host;
		this.owner = owner;
		icons[0] = host.imageLoader.load("/t1.png");
		icons[1] = host.imageLoader.load("/t2.png");
		icons[2] = host.imageLoader.load("/t3.png");
		icons[3] = host.imageLoader.load("/t4.png");
		icons[4] = host.imageLoader.load("/t5.png");
		icons[5] = host.imageLoader.load("/t6.png");
		icons[6] = host.imageLoader.load("/t7.png");
	}

	public void onBack() {
		owner.onBack();
	}

	public void paint(Graphics g) {
		// Clip to the band between the 40 px header and the navigator bar, so rows scrolled up do
		// not draw over either.
		g.setClip(0, 40, host.getScreenWidth(), host.getScreenHeight()-40-host.navigator.barHeight);
		for (int i = 0; i < iconCount; i++) {
			int x = bounds.x + (i % gridColumns) * stepX + offsetX;
			int y = bounds.y + (i / gridColumns) * stepY + offsetY+scrollRows*cellHeight;
			if (i == selected) {
				g.setColor(0xa0bbce);
				g.fillRoundRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2, 8, 8);
				g.setColor(0xeeeeee);
				g.fillRoundRect(x + 3, y + 3, cellWidth - 6, cellHeight - 6, 6, 6);
			}
			g.drawImage(icons[i], x + (cellWidth - icons[i].getWidth()) / 2, y
					+ (cellHeight - icons[i].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		host.drawScrollBar(g, contentHeight, bounds.x+bounds.width-5, 40, host.getScreenHeight()-40-host.navigator.barHeight, cellHeight, Math.abs(scrollRows));
		g.setClip(0, 0, host.getScreenWidth(), host.getScreenHeight());
	}

	public void onSelect() {
		owner.onRefresh();
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected=selected;
	}

	public boolean scroll(int pointerX, int pointerY) {
		int gridHeight=this.contentHeight, w=host.getScreenWidth()-host.scrollBarWidth, y=25, viewHeight=host.contentHeight, scrolledRows=Math.abs(scrollRows);
		if (gridHeight>viewHeight) {
			// The thumb length scales with the visible share. A 330 px grid in a 250 px view with
			// 110 px cells gives (250/330)*250, truncated to 189. destination is then 80/110
			// rounded up to 1 row, and step is 61 px of drag per row.
			int bar=(int)((1.0*viewHeight/gridHeight)*viewHeight);
			int destination=(gridHeight-viewHeight)/cellHeight;
			if ((gridHeight-viewHeight)%cellHeight>0) {
				destination++;
			}
			// Pixels of drag per scrolled row, rounded up; destination is at least 1 here because
			// gridHeight>viewHeight.
			int step=(viewHeight-bar)/destination;
			if ((viewHeight-bar)%destination>0) {
				step++;
			}
			if (step*scrolledRows<viewHeight-bar) {
				// Both branches act alike. Only a touch that began no more than 5 px left of the
				// scroll bar column, and inside the band starting at y=25, moves the grid.
				// Dragging down d pixels scrolls d/step more rows, capped at destination. Dragging
				// up scrolls back, stopping at zero.
				if (touchX>w-5 &&
						touchY>y && touchY<y+viewHeight) {
					if (pointerY > touchY) {
						if (destination>0 && Math.abs(scrollRows)<destination) {
							int offset=(pointerY-touchY)/step;
				            if (Math.abs(scrollRows-offset)<destination) {
				            	scrollRows-=offset;
				            } else {
				            	scrollRows=-destination;
				            }
						}
					} else {
						if (destination>0 && Math.abs(scrollRows)<=destination) {
							int offset=(touchY-pointerY)/step;
				            if (scrollRows+offset<0) {
				            	scrollRows+=offset;
				            } else {
				            	scrollRows=0;
				            }
						}
					}
				}
			} else {
				if (touchX>w-5 &&
						touchY>y && touchY<y+viewHeight) {
					if (pointerY > touchY) {
						if (destination>0 && Math.abs(scrollRows)<destination) {
							int offset=(pointerY-touchY)/step;
				            if (Math.abs(scrollRows-offset)<destination) {
				            	scrollRows-=offset;
				            } else {
				            	scrollRows=-destination;
				            }
						}
					} else {
						if (destination>0 && Math.abs(scrollRows)<=destination) {
							int offset=(touchY-pointerY)/step;
				            if (scrollRows+offset<0) {
				            	scrollRows+=offset;
				            } else {
				            	scrollRows=0;
				            }
						}
					}
				}
			}
		}
		return false;
	}

	public void layout(int beginX, int beginY, int w, int h) {
		// Example: a 360 px screen gives 110 px cells. With a scroll bar narrower than 30 px that
		// makes 3 columns. 7 icons then need 7/3 = 2 rows plus one for the remainder, so
		// contentHeight is 330.
		if (host.getScreenWidth()>=360) {
			cellHeight = cellWidth = host.getScreenWidth() / 3 - 10;
		}
		bounds = new Rect(beginX, beginY, w, h);

		stepX = cellWidth;
		stepY = cellHeight;
		gridColumns = (w-host.scrollBarWidth) / cellWidth;
		rows = iconCount / gridColumns;
		offsetX = (bounds.width - stepX * gridColumns - host.scrollBarWidth) / 2;
		if (iconCount % gridColumns > 0) {
			rows++;
		}

		pageCount = bounds.height / stepY;
		contentHeight = rows * stepY;
		// If focus is not on the last row, scroll so that its 1-based row becomes the last visible
		// one; pageCount - row goes negative once row passes pageCount.
		if (selected + gridColumns < iconCount) {
			int row = 0;
			row = selected / gridColumns + 1;
			if (row >= pageCount) {
				scrollRows = pageCount - row;
			}
		}
	}

	public boolean handleKey(int key) {
		boolean processed = false;
		int command = host.navigator.getGameAction(key);
		int row = 0;

		if (command == Canvas.UP || key == Canvas.KEY_NUM2) {
			if (selected - gridColumns >= 0) {
				selected -= gridColumns;
				row = selected / gridColumns + 1;
				if (scrollRows < 0) {
					scrollRows++;
				}
			} else {
				// Moving up from the top row leaves no icon focused and returns control to the
				// owner.
				selected = -1;
				onBack();
			}
		} else if (command == Canvas.DOWN || key == Canvas.KEY_NUM8) {
			// With 3 columns, icon 4 cannot move down because there is no icon 7, so DOWN does
			// nothing there.
			if (selected + gridColumns < iconCount) {
				selected = selected + gridColumns > iconCount - 1 ? iconCount - 1
						: selected + gridColumns;
				row = selected / gridColumns + 1;
				if (row >= pageCount) {
					scrollRows = pageCount - row;
				}
			}
		} else if (command == Canvas.LEFT || key == Canvas.KEY_NUM4) {
			// Left and right step through icons in index order, crossing row ends.
			if (selected > 0) {
				selected--;
				row = selected / gridColumns + 1;
				if (row >= pageCount) {
					scrollRows = pageCount - row;
				}
			}
		} else if (command == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
			if (selected < iconCount - 1) {
				selected++;
				row = selected / gridColumns + 1;
				if (row >= pageCount) {
					scrollRows = pageCount - row;
				}
			}
		} else if (command == Canvas.FIRE || key == Canvas.KEY_NUM5) {
			onSelect();
		}

		return processed;
	}

	public boolean pickCell(int pointerX, int pointerY) {
		boolean processed = false;
		
		this.touchX=pointerX;
		this.touchY=pointerY;
		for (int i = 0; i < iconCount; i++) {
			int x = bounds.x + (i % gridColumns) * stepX + offsetX;
			int y = bounds.y + (i / gridColumns) * stepY + offsetY+scrollRows*cellHeight;
			// Bounds are strict, so a touch exactly on a cell edge selects nothing.
			if (pointerX > x && pointerX < x+cellWidth && pointerY>y && pointerY<y+cellHeight) {
				selected=i;
				onSelect();
				processed=true;
			}
		}
		
		return processed;
	}
}
