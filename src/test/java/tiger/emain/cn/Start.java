/*
 * Launches the app through tiger_2Test.launch, then drains the main looper every 50 ms for the
 * number of seconds in the "seconds" system property (60 if unset). It prints depth, its text
 * colour as hex, speed and status each time that line differs from the last one printed.
 */
package tiger.emain.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts tiger_2 as its launcher would and prints its readings as they change: see README. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Activity activity = tiger_2Test.launch().get();
		TextView depth = activity.findViewById(R.id.depth);
		String shown = "";
		for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60); System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Running the tasks posted to the main looper applies pending view updates before the
			// views are read.
			shadowOf(Looper.getMainLooper()).idle();
			String now = "depth=" + depth.getText() + " colour=#" + Integer.toHexString(depth.getCurrentTextColor())
					+ " speed=" + ((TextView) activity.findViewById(R.id.speed)).getText()
					+ " status=" + ((TextView) activity.findViewById(R.id.status)).getText();
			// Every line starts with "depth=", so it never equals the empty starting value and the
			// first pass always prints.
			if (!now.equals(shown))
				System.out.println(shown = now);
		}
	}
}
