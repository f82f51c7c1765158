/*
 * Keeps a TCP connection to the push server on a background thread and reads framed messages from
 * it. Each frame is JSON-decoded into a BaseMsg, posted on XBus and, for private messages, stored,
 * shown in the inbox and announced with a notification on the main thread. Start sets alive and
 * launches the thread running mainLoop. ShutDown clears alive, closes the socket and interrupts
 * the thread. The constructor also stores the static pushService, which the static notification
 * methods use as their Context, so a controller must be constructed before they are called.
 */
package com.allabex.gcbcz.io;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bumptech.glide.util.ByteArrayPool;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.eventpacket.MainMessageRefresh;
import com.allabex.gcbcz.model.networkpacket.PublicPm;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.realm.table.PmTable;
import com.allabex.gcbcz.service.PushService;
import com.allabex.gcbcz.unit.message.model.PointMessage;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.util.Closer;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * tcp控制器
 */
public class PushController {
	/**
	 * This is the byte width of each frame header field and of the type and length fields inside
	 * the content.
	 */
	public static final int HEAD_LENGTH = 4;
	public static final int N_ID = 1;
	/**
	 * This is the upper bound for the frame length in the second header. Frames declaring more
	 * bytes drop the connection.
	 */
	private static final int MAX_CONTENT_SIZE = 8000;
	/**
	 * The constructor fills the first HEAD_LENGTH bytes from App.UUID. All 8 bytes are written as
	 * the first data on each new connection.
	 */
	public static byte[] AUTH_DATA = new byte[8];
	public static final String TAG = "xht";
	private static PushService pushService;
	/**
	 * The network thread reads this flag; Start and ShutDown are the only places that write it.
	 */
	private boolean alive;
	private Socket socket;
	private Thread netWorkThread;

	public PushController(PushService pushService) {
		PushController.pushService = pushService;
		System.arraycopy(XUtil.IntToByte(HEAD_LENGTH, App.UUID), 0, AUTH_DATA, 0, HEAD_LENGTH);
	}

	public void Start() {
		Log.e(TAG, "push controller start~~~~~~~~~~");
		alive = true;
		netWorkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (PushController.this != null) {
					PushController.this.mainLoop();
				}
			}
		});
		netWorkThread.start();
	}

	/**
	 * Closing the socket makes a blocked read throw, and interrupt wakes the back-off sleep. The
	 * loop then sees alive false and exits.
	 */
	public void ShutDown() {
		alive = false;
		Closer.Close(socket);
		if (netWorkThread != null) {
			netWorkThread.interrupt();
			netWorkThread = null;
		}
	}

	private void mainLoop() {
		InputStream in = null;
		OutputStream out = null;
		int failedTime = 0;
		// Each pass opens a fresh socket. Any failure falls into the catch blocks, which close the
		// streams, back off and retry until alive is false.
		while (true) {
			if (!alive) {
				break;
			}
			try {
				Log.d(TAG, "before dial");
				socket = new Socket();
				// The connect call times out after 10 seconds. The timeout is thrown as an
				// exception and handled by the back-off path.
				socket.connect(App.LocalPush("203.0.113.10", 8080), 10000);
				socket.setKeepAlive(true);
				out = socket.getOutputStream();
				synchronized (out) {
					// The auth bytes go out before anything is read, so the server sees them first
					// on every connection.
					out.write(AUTH_DATA);
				}
				Log.d(TAG, "after dial");
				in = socket.getInputStream();
				ByteArrayPool pool = ByteArrayPool.get();
				while (alive) {
					pool.clear();
					byte[] head = new byte[HEAD_LENGTH];

					int readSize = in.read(head);
					// The failure count resets once data arrives, so the next disconnect starts
					// back-off from 10 seconds again.
					failedTime = 0;
					if (readSize == -1) {
						throw new RuntimeException("socket failed");
					}

					if (readSize != HEAD_LENGTH) {
						Log.e(TAG, "get first header is wrong , readsize:" + readSize);
						throw new RuntimeException("get head is wrong");
					}
					XUtil.ByteToInt(head);

					//read length
					readSize = in.read(head);
					if (readSize != HEAD_LENGTH) {
						Log.e(TAG, "get second header is wrong , readsize:" + readSize);
						throw new RuntimeException("socket failed");
					}
					int bLength = XUtil.ByteToInt(head);
					// The frame length must lie between 4 and 8000. Anything outside that range is
					// treated as a broken stream and the connection is restarted.
					if (bLength < HEAD_LENGTH) {
						Log.e(TAG, "msg content is too less");
						throw new RuntimeException("socket failed");
					} else if (bLength > MAX_CONTENT_SIZE) {
						Log.e(TAG, "msg content is too big...");
						throw new RuntimeException("socket failed");
					}

					byte[] content = pool.getBytes();
					int total = 0;
					// A single read may return fewer bytes than asked for, so reading continues
					// until bLength bytes are in. End of stream aborts the frame.
					while (total < bLength) {
						readSize = in.read(content, total, bLength - total);
						if (readSize == -1) {
							throw new RuntimeException("socket failed");
						}
						total += readSize;
					}
					readSize = total;
					if (readSize != bLength) {
						Log.e(TAG, "get error msg protocol of content");
					}

					//len param1 [type]
					System.arraycopy(content, 0, head, 0, HEAD_LENGTH);
					int typeId = XUtil.ByteToInt(head);
					Log.d(TAG, "get mgs type is:" + typeId);
					//len param2 [length]
					System.arraycopy(content, HEAD_LENGTH, head, 0, HEAD_LENGTH);
					int realLength = XUtil.ByteToInt(head);
					Log.d(TAG, "get real msg length is:" + realLength);
					// The content layout is type (4 bytes), length (4 bytes), then JSON. For
					// example, with bLength 100 the JSON may be at most 92 bytes; a larger or
					// negative value drops the connection.
					if (realLength < 0 || realLength > bLength - HEAD_LENGTH * 2) {
						Log.e(TAG, "real msg length is wrong");
						throw new RuntimeException("socket failed");
					}
					//len param3 [content]
					byte[] json = new byte[realLength];
					System.arraycopy(content, HEAD_LENGTH * 2, json, 0, realLength);

					BaseMsg baseMsg = BasePacket.DecodeJson(json, BaseMsg.class);
					if (baseMsg == null) {
						Log.e(TAG, "base msg decode failed");
						throw new RuntimeException("socket failed");
					}
					Log.e(TAG, "get baseMsg:" + baseMsg.ToJsonString());
					//make sure I'm not from me, and skip type 4 messages.
					if (baseMsg.FromDeviceId != App.UUID && baseMsg.TypeId != BaseMsg.TYPE_SOCKET_POSITION) {
						XBus.Post(baseMsg);
						handlerPm(baseMsg);
					}
				}
			} catch (Exception e) {
				// The retry count is capped at 10. The sleep below is therefore count times 10
				// seconds: 10 seconds after the first failure and 100 seconds from the tenth on.
				failedTime++;
				if (failedTime > 10) {
					failedTime = 10;
				}
				Log.e(TAG, "push controller exception");
				e.printStackTrace();
				Closer.Close(out);
				Closer.Close(in);
				Closer.Close(socket);

				long sleepMillis = failedTime * 10 * 1000;
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (Error e) {
				failedTime++;
				if (failedTime > 10) {
					failedTime = 10;
				}
				Closer.Close(out);
				Closer.Close(in);
				Closer.Close(socket);
				Log.e(TAG, "push controller error");
				e.printStackTrace();

				long sleepMillis = failedTime * 10 * 1000;
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * The method returns silently if any argument is null, and a zero id becomes N_ID. nId serves
	 * as both the notification id and the PendingIntent request code, so a newer notification with
	 * the same id replaces the older one, and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	public static void sendNotification(int nId, String title, String text, Class nClass, Intent intent) {
		if (title == null || text == null || nClass == null || intent == null) {
			return;
		}
		if (nId == 0) {
			nId = N_ID;
		}

		String summary;
		// Text over 50 characters is cut for the collapsed view. For example, 60 characters become
		// the first 49 plus "...", while the full text goes into the expanded BigTextStyle below.
		if (text.length() > 50) {
			summary = text.substring(0, 49) + "...";
		} else {
			summary = text;
		}

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(pushService)
				.setSmallIcon(R.drawable.ic_launcher)
				.setColor(App.Instance.getResources().getColor(R.color.company_blue))
				.setLights(Color.RED, 3000, 3000)
				.setSound(soundUri)
				.setContentTitle(title)
				.setContentText(summary)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVibrate(new long[]{0, 300, 500, 700});
		}

		if (text.length() > 50) {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		}

		// A tap target is attached only on Jelly Bean or later. On older versions the notification
		// opens nothing when tapped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(pushService);
			stackBuilder.addParentStack(nClass);

			stackBuilder.addNextIntent(intent);
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(
							pushService,
							nId,
							intent,
							PendingIntent.FLAG_UPDATE_CURRENT
					);
			builder.setContentIntent(resultPendingIntent);
		}
		App.NM.notify(nId, builder.build());
	}

	void handlerPm(final BaseMsg baseMsg) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		// The handling is posted to the main looper because it touches the database, the current
		// activity and bus subscribers. It acts only for a logged-in session with id of at least
		// 1, a PM-type message and non-empty content.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (App.SESSION != null && App.SESSION.id >= 1
						&& baseMsg.TypeId == BaseMsg.TYPE_PM
						&& !XString.IsEmpty(baseMsg.Content)) {
					PublicPm publicPm = PublicPm.DecodeJson(baseMsg.Content, PublicPm.class);
					//add to database.
					PmTable.AddPm(new PmModel(publicPm), false);
					// the inbox reloads now, so its rows and the unread badge show the message
					XBus.Post(new MainMessageRefresh(true));
					//notify unless the chat screen is in front
					XActivity xActivity = (XActivity) App.Instance.getLastActivity();
					// A notification is shown unless the top activity is a chat screen. A null
					// last activity also gets a notification.
					if (xActivity == null) {
						sendPmNotification(publicPm);
					} else if (!(xActivity instanceof ActivityPointChat)) {
						sendPmNotification(publicPm);
					}
					// the open conversation with its sender shows it now (ActivityPointChat.onReceMessage)
					if (xActivity instanceof ActivityPointChat
							&& ((ActivityPointChat) xActivity).targetMemberId == (publicPm.send ? publicPm.uid1 : publicPm.uid2)) {
						XBus.Post(BasePacket.DecodeJson(baseMsg.Content, PointMessage.class));
					}
				}
			}
		});
	}

	/**
	 * The notification is addressed to the other party: if uid1 is the session user, uid2's name
	 * and id are used, otherwise uid1's. That id is the notification id, so each peer keeps a
	 * single notification. App.SESSION must be non-null when this is called.
	 */
	public static final void sendPmNotification(PublicPm publicPm) {
		Intent intent = new Intent(pushService, ActivityPointChat_.class);
		String name;
		int id;
		if (publicPm.uid1 == App.SESSION.id) {
			intent.putExtra("p_uid", publicPm.uid2);
			name = publicPm.uid2Name;
			id = publicPm.uid2;
		} else {
			intent.putExtra("p_uid", publicPm.uid1);
			name = publicPm.uid1Name;
			id = publicPm.uid1;
		}
		sendNotification(id, name, publicPm.getContent(), ActivityPointChat_.class, intent);
	}
}
