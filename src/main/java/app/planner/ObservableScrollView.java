/*
 * Horizontal scroll view that reports every scroll-offset change to one optional listener, after
 * the base class has handled the change first.
 */
package app.planner;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
	public ScrollListener listener = null;
	
	public ObservableScrollView(Context context) {
		super(context);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener stays null until setScrollViewListener is called, and passing null turns
		// reporting off again.
		if (this.listener != null) {
			this.listener.onScrolled(this, l, t, oldl, oldt);
		}
	}
	
	public void setScrollViewListener(ScrollListener scrollViewListener) {
		this.listener = scrollViewListener;
	}
}
