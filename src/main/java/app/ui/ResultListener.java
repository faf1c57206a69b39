package app.ui;

public interface ResultListener {

	public static final int STATE_A = 1;

	public static final int STATE_B = 2;

	public void onResult(int state);

}
