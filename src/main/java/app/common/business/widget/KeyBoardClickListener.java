package app.common.business.widget;

/** Receives KeyBoardPwdView's key presses: the digit 0 to 9, or -1 for delete. */
public interface KeyBoardClickListener {
    void onKeyClick(int key);
}
