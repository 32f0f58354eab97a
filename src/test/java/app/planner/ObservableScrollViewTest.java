/*
 * Checks that ObservableScrollView forwards each onScrollChanged call to its listener, with the
 * new x and y before the old x and y.
 */
package app.planner;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {

    @Test
    public void listenerHearsEachScrollWithNewAndOldOffsets() {
        ObservableScrollView view = new ObservableScrollView(RuntimeEnvironment.getApplication());
        // The lambda can't assign local variables, so it writes the four values into this array.
        int[] heard = new int[4];
        view.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            heard[0] = x;
            heard[1] = y;
            heard[2] = oldx;
            heard[3] = oldy;
        });
        view.onScrollChanged(40, 0, 10, 0);
        assertArrayEquals(new int[]{40, 0, 10, 0}, heard);
    }
}
