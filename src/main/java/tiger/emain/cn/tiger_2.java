/*
 * Keeps the screen on and shows depth and speed values received over UDP. onStart launches a
 * background thread that repeatedly binds port 12345, receives one datagram and splits it into
 * newline-terminated key=value lines. Each recognised key stores its value in a shared field and
 * posts a message to the handler, which updates the matching TextView on the main thread. onStop
 * clears the running flag, and the thread exits at its next loop check.
 */
package tiger.emain.cn;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class tiger_2 extends Activity {

	/**
	 * TIMEOUT_TAG has no case of its own and is handled by the handler's default branch.
	 */
	static private final int DEPTH_TAG = 1;
	static private final int SPEED_TAG = 2;
	static private final int TIMEOUT_TAG = 3;
	static private final int FRESH_TAG = 4;

	/**
	 * Written by the receiver thread before it posts a message, then read in handleMessage on the
	 * main thread.
	 */
	private String depthstr;
	private String speedstr;
	private int depthcolor;
	private int count = 0;
	/**
	 * Volatile so that onStop's write reaches the receiver loop.
	 */
	private volatile boolean running = true;
	private volatile Thread receiver;
	private boolean flash;
	private String text;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = this.getResources().getConfiguration().orientation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
	}

	@Override
	public void onStart() {
		super.onStart();
		running = true;
		// A receiver left from an earlier start sees it is no longer the current one and ends.
		Thread thread = receiver = new Thread() {
			public void run() {
				// After onStop the thread can run for up to one more 1500 ms receive before it
				// sees the cleared flag.
				while (running && receiver == this) {
					int server_port = 12345;
					byte[] messages = new byte[1500];
					DatagramPacket p = new DatagramPacket(messages, messages.length);
					DatagramSocket s;
					try {
						s = new DatagramSocket(server_port);
						// A 1500 ms receive timeout falls into the IOException branch below, which
						// posts TIMEOUT_TAG, so with no sender the status text blinks at that
						// rate.
						s.setSoTimeout(1500);
						try {
							s.receive(p);
							// Bytes are decoded with the platform default charset.
							text = new String(messages, 0, p.getLength());
							// For "depth=12\nspeed=3\nxy" two lines are handled, and "xy" is
							// dropped because it has no newline.
							while (true) {
								int at = text.indexOf("\n");
								if (at < 0)
									break;
								String line = text.substring(0, at);
								text = text.substring(at + 1);
								// Lines without '=' are skipped. The split is at the first '=', so
								// "a=b=c" gives key "a" and value "b=c".
								at = line.indexOf("=");
								if (at < 0)
									continue;
								String key = line.substring(0, at);
								String value = line.substring(at + 1);
								// Each recognised line posts its own message.
								int what = -1;
								if (key.equals("depth")) {
									depthcolor = Color.rgb(223, 134, 35);
									depthstr = value;
									what = DEPTH_TAG;
								} else if (key.equals("speed")) {
									speedstr = value;
									what = SPEED_TAG;
								} else if (key.equals("tiger")) {
									what = FRESH_TAG;
								} else if (key.equals("updepth")) {
									depthcolor = Color.YELLOW;
									depthstr = value;
									what = DEPTH_TAG;
								}
								// Unknown keys post nothing.
								if (what >= 0) {
									Message message = new Message();
									message.what = what;
									handler.sendMessage(message);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = TIMEOUT_TAG;
							handler.sendMessage(message);
						}
						s.close();
					} catch (SocketException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		running = false;
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Depth, speed and "tiger" messages clear the status text.
			switch (msg.what) {
			case DEPTH_TAG: {
				TextView infoview = findViewById(R.id.depth);
				infoview.setTextColor(depthcolor);
				infoview.setText(depthstr);
				infoview = findViewById(R.id.status);
				infoview.setText("");
				break;
			}

			case SPEED_TAG: {
				TextView infoview = findViewById(R.id.speed);
				infoview.setText(speedstr);
				infoview = findViewById(R.id.status);
				infoview.setText("");
				break;
			}

			case FRESH_TAG: {
				TextView infoview = findViewById(R.id.status);
				infoview.setText("");
				break;
			}

			default: {
				TextView infoview = findViewById(R.id.status);
				// Each timeout message flips the flag, so the status alternates between the text
				// and empty.
				if (flash) {
					infoview.setText("未连接");
					flash = false;
				} else {
					infoview.setText("");
					flash = true;
				}
			}

			}
			super.handleMessage(msg);
		}
	};
}
