/*
 * Draws a labelled drop-down selector and, when opened, a scrollable list of options below its
 * row, driven by keys or touch. setOptionsByValue or setOptionsByIndex load the option labels and
 * parallel values, and also fix the shown choice. setExpanded(true) swaps the canvas soft keys for
 * select and cancel and runs updateLayout. UP/DOWN or drags then move currentIndex and
 * scrollOffset, and select commits the row, restores the soft keys and calls the NameListener with
 * optionName. Drawing and hit tests share originX and originY, which paint, setX and setY keep
 * current.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.ui.LayoutConfig;
import app.ui.UiText;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends BaseItem {
	String optionName;
	public String shownLabel;
	private NameListener callback;
	String chosenLabel;
	/**
	 * Changed only through setExpanded, which also resets scrolling and saves or swaps the soft
	 * key labels.
	 */
	private boolean expanded = false;
	public ImageLoader imageLoader = new ImageLoader();
	Image icon;
	/**
	 * Row under the cursor in the open list; zeroed every time setExpanded runs.
	 */
	int currentIndex;
	String[] optionLabels;
	int fontHeight = Fonts.getHeight();
	int textColor = 0xFFFFFF;
	int highlightColor;
	/**
	 * Rows the open list can show; 6 until updateLayout recomputes it from the space below the
	 * row.
	 */
	int visibleRows = 6;
	/**
	 * Zero or negative: the number of rows the list is shifted up, so row i is drawn (i +
	 * scrollOffset) row heights below the first list row.
	 */
	int scrollOffset;
	int scrollbarWidth = 10;
	/**
	 * Press point recorded by onPress; onDrag measures every drag event against it, since dragging
	 * does not update it.
	 */
	int touchX;
	int touchY;
	/**
	 * Soft key labels that were on the canvas when the list opened; collapse, collapseAndReset and
	 * select put them back.
	 */
	private String savedLeftKey = "";
	private String savedRightKey = "";
	private String leftLabel;
	private String rightLabel;
	/**
	 * Left label width plus a 3-pixel gap; the box starts this far right of originX.
	 */
	private int leftLabelWidth;
	private int rightLabelWidth;
	protected int textY, iconY;
	/**
	 * Set by setHighlight; paint then fills a highlightWidth-wide band of highlightColor behind
	 * the row.
	 */
	boolean hasHighlight;
	int highlightWidth;
	private final GameCanvas canvas;
	String[] optionValues;
	LayoutConfig settings = null;
	String chosenValue;
	/**
	 * Drives the yellow focus ring in drawControl, while paint uses position == focusIndex
	 * instead.
	 */
	public boolean highlighted;
	private int pendingValue;
	public boolean dirty;

	int rowWidth = 80;

	int rowHeight;
	int boxHeight;
	int boxWidth = 100, listHeight;

	public ChoiceItem(boolean selectable, int index, GameCanvas canvas, NameListener callback, String leftLabel,
			String rightLabel) {
		super(selectable, index, (byte) 5);
		dirty = false;
		this.canvas = canvas;
		// Row height and box width come from the canvas metrics, so the canvas must provide them
		// before any item is built.
		settings = canvas.getMetrics();
		icon = imageLoader.load("/option.png");

		rowHeight = settings.rowHeight;
		this.boxWidth = settings.choiceWidth;

		// The box is 4 pixels taller than one line of text.
		boxHeight = Fonts.getHeight() + 4;

		// Centers the text box of height boxHeight vertically within the row.
		textY = (rowHeight - boxHeight) / 2;
		// Inset that centers the icon vertically in the square boxHeight-sided button; e.g.
		// boxHeight 20 and a 12-pixel icon give 4.
		iconY = (boxHeight - icon.getHeight()) / 2;

		this.pendingValue = 0;
		this.callback = callback;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		leftLabelWidth = Fonts.stringWidth(leftLabel) + 3;
		rightLabelWidth = Fonts.stringWidth(rightLabel);
	}

	public void collapse() {
		setExpanded(false);
		this.canvas.setLeftKeyLabel(savedLeftKey);
		this.canvas.setRightKeyLabel(savedRightKey);
	}

	/**
	 * Used by onPress when a press lands outside the list; unlike collapse it also clears dirty.
	 */
	public void collapseAndReset() {
		setExpanded(false);
		this.canvas.setLeftKeyLabel(savedLeftKey);
		this.canvas.setRightKeyLabel(savedRightKey);
		this.scrollOffset = 0;
		this.dirty = false;
	}

	/**
	 * Draws the closed control at row y and records y as originY, which later hit tests and the
	 * dropdown position rely on.
	 */
	public void paint(int y, int focusIndex, Graphics graphics) {
		if (this.hasHighlight) {
			graphics.setColor(highlightColor);
			graphics.fillRect(0, y, highlightWidth, rowHeight);
		}
		originY = y;
		graphics.setColor(0x000000);

		graphics.drawString(leftLabel, originX, y + textY, Graphics.TOP | Graphics.LEFT);

		graphics.drawString(rightLabel, originX + leftLabelWidth + boxWidth + rightLabelWidth, y + textY,
				Graphics.TOP | Graphics.LEFT);

		graphics.setColor(0xA3A3A3);
		graphics.drawRect(originX + leftLabelWidth - 1, y + textY - 1, boxWidth + 1, boxHeight + 1);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(originX + leftLabelWidth, y + textY, boxWidth, boxHeight);

		graphics.setColor(0x223A5C);
		// The filled square of side boxHeight at the box's right end is the button that holds the
		// icon.
		graphics.fillRect(originX + leftLabelWidth + boxWidth - boxHeight, y + textY, boxHeight,
				boxHeight);

		// iconY doubles as the horizontal inset, which centers the icon when it is as wide as it
		// is tall.
		graphics.drawImage(icon, originX + leftLabelWidth + boxWidth - boxHeight + iconY, y + textY + iconY,
				Graphics.TOP | Graphics.LEFT);

		// Two nested yellow rectangles, one and two pixels outside the box, mark the focused item.
		if (position == focusIndex) {
			graphics.setColor(0xFFEA00);

			graphics.drawRect(originX + leftLabelWidth - 1, y + textY - 1, boxWidth + 2, boxHeight + 2);

			graphics.drawRect(originX + leftLabelWidth - 2, y + textY - 2, boxWidth + 4, boxHeight + 4);

		}

		if (shownLabel != null) {
			graphics.setColor(0x000000);
			graphics.drawString(this.shownLabel, originX + leftLabelWidth + 2, y + textY, 0);
		}

	}

	/**
	 * Clips to the list area just below the row so rows scrolled past either end are hidden, then
	 * resets the clip to the whole canvas.
	 */
	public void paintDropdown(Graphics graphics) {
		graphics.setClip(originX + leftLabelWidth, originY + rowHeight, boxWidth, listHeight);
		graphics.drawRect(originX + leftLabelWidth, originY + rowHeight, boxWidth, listHeight);
		graphics.setColor(0x1A7EC8);
		graphics.fillRect(originX + leftLabelWidth + 1, originY + rowHeight, boxWidth, listHeight - 1);
		graphics.setColor(0xBDBDBD);
		graphics.fillRect(originX + leftLabelWidth + boxWidth + 1, originY + rowHeight, 20, listHeight - 1);
		// 绘制选项
		for (int i = 0; i < optionLabels.length; i++) {
			if (i == currentIndex) {
				graphics.setColor(0x13476D);
				// Example: rowHeight 20, currentIndex 7 and scrollOffset -3 put the highlight 20 +
				// 140 - 60 = 100 pixels below originY, the fifth visible row.
				graphics.fillRect(originX + leftLabelWidth + 1, originY + rowHeight + (i * rowHeight) + (scrollOffset * rowHeight), boxWidth, rowHeight - 2);
			}
			graphics.setColor(textColor);
			graphics.drawString(optionLabels[i], originX + leftLabelWidth + 3, originY + rowHeight + 2 + (i * rowHeight) + (scrollOffset * rowHeight), 0);
		}
		// 绘制滚动条
		canvas.drawScrollBar(graphics, optionLabels.length * rowHeight, originX + leftLabelWidth + boxWidth - scrollbarWidth - 1, originY + rowHeight, listHeight, rowHeight, Math.abs(scrollOffset));
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public int getHeight() {
		return rowHeight;
	}

	public String getChosenLabel() {
		return chosenLabel;
	}

	/**
	 * Returns 0 when no value matches or there are no values, so an unknown value selects the first
	 * option.
	 */
	public int findIndex(String value) {
		int index = 0;
		for (int i = 0; optionValues != null && i < optionValues.length; i++) {
			if (optionValues[i].equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public String getChosenValue() {
		return chosenValue;
	}

	public int getWidth() {
		return rowWidth;
	}

	public int getX() {
		return originX;
	}

	/**
	 * Picks the option whose value equals value; labels {"A","B"}, values {"1","2"} and value "2"
	 * give "B" and "2", while an unmatched value falls back to "A" and "1". A null array keeps its
	 * previous content and choice.
	 */
	public void setOptionsByValue(String optionName, String[] labels, String[] values,
			String value) {
		this.optionName = optionName;
		if (labels != null) {
			this.optionLabels = labels;
			this.optionValues = values;
			// optionValues is already the new values here, so findIndex searches them and yields 0
			// when values is null; the label-count check guards a match lying beyond the labels.
			if ((optionLabels.length > 0) && findIndex(value) < optionLabels.length) {
				this.shownLabel = labels[findIndex(value)];

				setChosenLabel(labels[findIndex(value)]);
			} else {
				this.shownLabel = "";
				setChosenLabel("");
			}
			
		}

		if (values != null) {
				this.optionValues = values;
				if (optionValues.length > 0 && findIndex(value) < optionValues.length) {
					setChosenValue(values[findIndex(value)]);
				} else {
					setChosenValue("");
				}
			
		}

	}

	public void setOptionsByValueWithSlot(String name, int slot, String[] labels, String[] values, String index) {
		this.setOptionsByValue(name, labels, values, index);

	}

	/**
	 * Same as setOptionsByValue but chooses by position; an index at or past an array's length
	 * blanks that label or value to an empty string.
	 */
	public void setOptionsByIndex(String optionName, String[] optionNames, String[] optionValues, int index) {
		this.optionName = optionName;
		if (optionNames != null) {
			this.optionLabels = optionNames;
			if ((this.optionLabels.length > 0) && index < this.optionLabels.length) {
				this.shownLabel = optionNames[index];
				setChosenLabel(optionNames[index]);
			} else {
				this.shownLabel = "";
				setChosenLabel("");
			}
		}

		if (optionValues != null) {
			this.optionValues = optionValues;
			if ((this.optionValues.length > 0) && index < this.optionValues.length) {
				setChosenValue(optionValues[index]);
			} else {
				setChosenValue("");
			}
		}

	}

	public void setOptionsByIndexWithSlot(String name, int slot, String[] labels, String[] values, int index) {
		this.setOptionsByIndex(name, labels, values, index);

	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Hit test for the closed box only, with strict bounds so edge pixels miss; always false when
	 * the item is not selectable.
	 */
	public boolean contains(int x, int y) {
		if (!(selectable && x > originX + leftLabelWidth && x < originX + leftLabelWidth + boxWidth
				&& y > originY && y < originY + boxHeight)) {
			return false;
		}
		return true;
	}

	/**
	 * 处理按键事件
	 * 
	 * @param keyCode 按键码
	 * @param isSonyDevice 为 true 时 keyCode 是软键编号
	 * @return 是否处理了该事件
	 */
	public boolean handleKey(int keyCode, boolean isSonyDevice) {
		int action = canvas.getGameAction(keyCode);
		if (isExpanded()) {
			// With no options every key is consumed and only the right soft key acts, so UP/DOWN
			// never index an empty array.
			if (optionLabels.length == 0) {
				if (canvas.isRightSoftKey(keyCode, isSonyDevice)) {
					collapse();
				}
				return true; // 已处理，即使是空操作
			}
			// 处理确认和取消软键
			if (canvas.isLeftSoftKey(keyCode, isSonyDevice)) {
				confirm();
				return true;
			}
			if (canvas.isRightSoftKey(keyCode, isSonyDevice)) {
				collapse();
				return true;
			}
			switch (action) {
			case Canvas.UP:
				if (currentIndex > 0) {
					currentIndex--;
					// Scrolls back one row once the cursor moves above the first visible row; e.g.
					// scrollOffset -2 and currentIndex dropping to 1 gives 1 <= 1, so scrollOffset
					// becomes -1.
					if (currentIndex < optionLabels.length - visibleRows && currentIndex <= Math.abs(scrollOffset) - 1) {
						scrollOffset++;
					}
				}
				canvas.repaint();
				return true;
			case Canvas.DOWN:
				if (currentIndex < optionLabels.length - 1) {
					currentIndex++;

					// Scrolls one row once the cursor passes the last visible row; with
					// visibleRows 6, moving from 5 to 6 at scrollOffset 0 gives 6 - 6 >= 0, so
					// scrollOffset becomes -1 and row 6 shows in the sixth slot.
					if (visibleRows - 1 < currentIndex && currentIndex < optionLabels.length && currentIndex - visibleRows >= Math.abs(scrollOffset)) {
						scrollOffset--;
					}
				}
				canvas.repaint();
				return true;
			case Canvas.FIRE:
				select();
				canvas.repaint();
				return true;
			}
		} else { // 未展开状态
			// While closed only FIRE is taken, opening the list; other keys return false for the
			// caller to handle.
			switch (action) {
			case Canvas.FIRE:
				setExpanded(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Commits currentIndex; optionValues, when set, must be at least as long as optionLabels or this
	 * throws.
	 */
	public void select() {
		// Label and value are read before setExpanded(false), which zeroes currentIndex.
		this.shownLabel = this.optionLabels[currentIndex];
		if (this.optionValues != null) {
			setChosenValue(this.optionValues[currentIndex]);
		}
		setChosenLabel(this.optionLabels[currentIndex]);
		setExpanded(false);
		this.dirty = false;
		this.scrollOffset = 0;
		this.canvas.setLeftKeyLabel(savedLeftKey);
		this.canvas.setRightKeyLabel(savedRightKey);
		// The listener runs last, after the choice is stored and the soft keys are restored.
		this.callback.onNameSelected(this.optionName);

	}

	public void updateLayout() {

		// Fits as many rows as there are between one row height below the row and the canvas
		// bottom bar; maxScroll is only updated when the list overflows.
		this.visibleRows = ((canvas.getHeight() - canvas.barHeight - originY - canvas.getMetrics().rowHeight) / rowHeight);
		if (optionLabels.length > visibleRows) {
			this.listHeight = visibleRows * rowHeight;
			this.maxScroll = (this.optionLabels.length - this.visibleRows);
		} else {
			this.listHeight = this.optionLabels.length * rowHeight;
		}
	}

	/**
	 * Draws the control at the stored origin with white side labels and the highlighted ring, then
	 * the open list on top when expanded.
	 */
	public void drawControl(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.drawString(leftLabel, originX, originY + textY, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(rightLabel, originX + leftLabelWidth + boxWidth + rightLabelWidth, originY + textY,
				Graphics.TOP | Graphics.LEFT);

		graphics.setColor(0xA3A3A3);
		graphics.drawRect(originX + leftLabelWidth - 1, originY + textY-1, boxWidth + 1, boxHeight + 1);

		graphics.setColor(0xFFFFFF);
		graphics.fillRect(originX + leftLabelWidth, originY + textY, boxWidth, boxHeight);

		graphics.setColor(0x223A5C);
		graphics.fillRect(originX + leftLabelWidth + boxWidth - boxHeight, originY + textY, boxHeight,
				boxHeight);

		graphics.drawImage(icon, originX + leftLabelWidth + boxWidth - boxHeight + iconY, originY + textY + iconY,
				Graphics.TOP | Graphics.LEFT);
		if (this.highlighted) {
			graphics.setColor(0xFFEA00);

			graphics.drawRect(originX + leftLabelWidth - 1, originY + textY - 1, boxWidth + 2,
					boxHeight + 2);

			graphics.drawRect(originX + leftLabelWidth - 2, originY + textY - 2,
					boxWidth + 4, boxHeight + 4);

		}
		if (this.shownLabel != null) {
		graphics.setColor(0x000000);
			graphics.drawString(this.shownLabel, originX + leftLabelWidth + 2, originY + textY,
					0);
		}

		if (this.expanded) {
			paintDropdown(graphics);
		}
	}

	int maxScroll;
	int originX;
	int originY;

	/**
	 * Acts only when the list overflows and the press began in the scroll bar strip at the box's
	 * right edge; each event more than 10 pixels below the press scrolls one row further, up to
	 * maxScroll rows, and more than 10 above scrolls back toward 0.
	 */
	public void onDrag(int x, int y) {
		if (optionLabels.length > this.visibleRows
				&& (originX + leftLabelWidth + boxWidth - this.scrollbarWidth - 1 < this.touchX && originX + leftLabelWidth + boxWidth > this.touchX)) {
			int dy = y - this.touchY;
			if (dy > 10) {
				if (this.maxScroll > 0 && Math.abs(this.scrollOffset) < this.maxScroll) {
					this.scrollOffset -= 1;
				}
			} else if (dy < -10 && (this.maxScroll > 0 && this.scrollOffset < 0)) {
				this.scrollOffset += 1;
			}
		}

	}

	/**
	 * Selects the option row under the point, or closes the list when the point is outside the
	 * list area; a press inside the list but on no row, such as on the scroll bar, leaves it open
	 * and returns false.
	 */
	public boolean onPress(int x, int y) {
		this.touchX = x;
		this.touchY = y;
		int barSpace = 0;
		// When the list overflows, the rightmost scrollbarWidth + 2 pixels belong to the scroll
		// bar and select no row.
		if (optionLabels.length > this.visibleRows) {
			barSpace = this.scrollbarWidth + 2;
		}
		for (int index = 0; index < optionLabels.length; index++) {
			// A row matches only inside its shifted band and inside the visible list, so rows
			// scrolled out of view cannot be picked.
			if (x > originX + leftLabelWidth && x < originX + leftLabelWidth + boxWidth - barSpace
					&& y > originY + rowHeight + index * rowHeight + scrollOffset * rowHeight
					&& y < originY + rowHeight + index * rowHeight + scrollOffset * rowHeight + rowHeight
					&& y > originY + rowHeight && y < originY + rowHeight + listHeight) {
				currentIndex = index;
				select();
				return true;
			}
		}
		if (!(x > originX + leftLabelWidth && x < originX + leftLabelWidth + boxWidth && y > originY + rowHeight && y < originY + rowHeight + listHeight)) {
			collapseAndReset();
		}
		return false;
	}

	/**
	 * Every call zeroes scrollOffset and currentIndex; opening also saves the current soft key
	 * labels before replacing them and sizes the list.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;

		this.scrollOffset = 0;
		this.currentIndex = 0;
		if (expanded) {
			this.savedLeftKey = canvas.getLeftKeyLabel();
			this.savedRightKey = canvas.getRightKeyLabel();
			this.canvas.setLeftKeyLabel(UiText.labelSelect);
			this.canvas.setRightKeyLabel(UiText.labelCancel);
			updateLayout();
		}
	}

	public void setHighlight(int color, int width) {
		this.hasHighlight = true;
		this.highlightWidth = width;
		this.highlightColor = color;
	}

	public void setRowHeight(int height) {
		this.rowHeight = height;
	}

	public void setBoxWidth(int width) {
		this.boxWidth = width;
	}

	public void setChosenLabel(String chosenLabel) {
		this.chosenLabel = chosenLabel;
	}

	public void setVisibleRows(int visibleRows) {
		this.visibleRows = visibleRows;
	}

	public void setPendingValue(int value) {
		this.pendingValue = value;
	}

	public void setChosenValue(String chosenValue) {
		this.chosenValue = chosenValue;
	}

	public void setRowWidth(int width) {
		this.rowWidth = width;
	}

	public void setX(int x) {
		originX = x;
	}

	public void setY(int y) {
		originY = y;
	}

	public void confirm() {
		select();
	}

}
