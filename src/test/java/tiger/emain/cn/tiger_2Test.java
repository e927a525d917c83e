/*
 * Robolectric tests that launch the app's launcher activity, send it UTF-8 text datagrams on
 * loopback port 12345, and check the depth, speed and status views. start builds a fresh activity
 * for each test. stop pauses and stops it and requires the port to become bindable within two
 * seconds, so a test fails if its listener outlives the activity. await sends, sleeps and drains
 * the main looper in turn until a view shows the expected text.
 */
package tiger.emain.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class tiger_2Test {

	ActivityController<? extends Activity> controller;
	Activity activity;

	/** Starts the activity that the manifest's launch intent names, as a launcher does. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("tiger.emain.cn");
		// getLaunchIntentForPackage returns null when no launcher entry exists, which makes this
		// line throw. asSubclass rejects a component that is not an Activity.
		Class<?> named = Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible, as a launcher start
		// would.
		return Robolectric.buildActivity(named.asSubclass(Activity.class), intent).setup();
	}

	@Before
	public void start() throws Exception {
		activity = (controller = launch()).get();
	}

	@After
	public void stop() throws Exception {
		controller.pause().stop();
		assertTrue(portFreed(2000));
	}

	TextView view(int id) {
		return activity.findViewById(id);
	}

	/** Sends the datagram (none if null) until view id shows expected, within ms milliseconds. */
	boolean await(String datagram, int id, String expected, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		try (DatagramSocket socket = new DatagramSocket()) {
			while (System.currentTimeMillis() < end) {
				if (datagram != null) {
					byte[] data = datagram.getBytes("UTF-8");
					// The datagram is resent on every pass, about every 20 ms, so one sent before
					// the listener binds is repeated rather than lost.
					socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 12345));
				}
				Thread.sleep(20);
				// Without draining the looper, updates posted to the views would never run in the
				// test thread.
				shadowOf(Looper.getMainLooper()).idle();
				if (view(id).getText().toString().equals(expected))
					return true;
			}
		}
		return false;
	}

	static boolean portFreed(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Binding succeeds only when no other socket holds 12345, and try-with-resources
			// releases it at once. A SocketException means the port is still busy, so the loop
			// retries.
			try (DatagramSocket socket = new DatagramSocket(12345)) {
				return true;
			} catch (SocketException busy) {
			}
		}
		return false;
	}

	@Test
	public void startsFromTheLauncherShowingMainWithTheScreenKeptOn() {
		assertTrue(activity instanceof tiger_2);
		assertNotNull(view(R.id.status));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void showsDepthInItsColourAndSpeedAndClearsTheStatus() throws Exception {
		view(R.id.status).setText("未连接");
		assertTrue(await("depth=12.5\n", R.id.depth, "12.5", 3000));
		// depth=12.5 expects this orange, while the updepth=3 reading below expects yellow, so the
		// colour follows the key that set the value.
		assertEquals(Color.rgb(223, 134, 35), view(R.id.depth).getCurrentTextColor());
		assertEquals("", view(R.id.status).getText().toString());
		assertTrue(await("updepth=3\n", R.id.depth, "3", 3000));
		assertEquals(Color.YELLOW, view(R.id.depth).getCurrentTextColor());
		assertTrue(await("speed=3.4\n", R.id.speed, "3.4", 3000));
	}

	@Test
	public void aDatagramOfSeveralLinesShowsEachReading() throws Exception {
		assertTrue(await("depth=12.5\nspeed=3.4\n", R.id.speed, "3.4", 3000));
		assertEquals("12.5", view(R.id.depth).getText().toString());
	}

	@Test
	public void statusBlinksWithNoSenderUntilTigerClearsIt() throws Exception {
		// With no datagrams, status must show the text within 3.6 s, clear within 1.7 s, and show
		// it again within 1.7 s. A tiger line then clears it within 1 s.
		assertTrue(await(null, R.id.status, "未连接", 3600));
		assertTrue(await(null, R.id.status, "", 1700));
		assertTrue(await(null, R.id.status, "未连接", 1700));
		assertTrue(await("tiger=1\n", R.id.status, "", 1000));
	}

	@Test
	public void ignoresLinesWithoutEqualsUnknownKeysAndUnterminatedText() throws Exception {
		// The final "depth=9" has no newline, so it is never applied and depth stays empty. speed
		// is awaited because it is the last complete line.
		assertTrue(await("depth\nfoo=1\nspeed=5\ndepth=9", R.id.speed, "5", 3000));
		assertEquals("", view(R.id.depth).getText().toString());
	}

	@Test
	public void turningTheDeviceKeepsTheActivityAndItsReadings() throws Exception {
		assertTrue(await("depth=4\n", R.id.depth, "4", 3000));
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// assertSame shows the landscape change kept the same instance instead of recreating it.
		assertSame(activity, controller.get());
		assertEquals("4", view(R.id.depth).getText().toString());
	}

	@Test
	public void stopFreesThePortAndStartListensAgain() throws Exception {
		controller.pause().stop();
		assertTrue(portFreed(2000));
		controller.restart().resume();
		assertTrue(await("speed=8\n", R.id.speed, "8", 3000));
	}

	@Test
	public void returningAtOnceLeavesOneListener() throws Exception {
		controller.pause().stop().restart().resume();
		Thread.sleep(2500);
		// Counts live threads whose class is nested in tiger_2. The 2.5 s wait lets a listener
		// from the quick stop wind down before the count is taken.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == tiger_2.class).count());
	}
}
