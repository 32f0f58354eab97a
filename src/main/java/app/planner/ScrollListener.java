/*
 * Callback given the view along with its new and previous scroll offsets.
 */
package app.planner;

public interface ScrollListener
{
    void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
