package games.my.mrgs.notifications;

import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class stores SDK delegates for remote and local push notifications
 *
 */

public final class MRGSPushNotificationHandler {

    private final static String TAG = "[" + MRGSPushNotificationHandler.class.getSimpleName() + "] ";

	/**
	 * An empty string means not loaded yet, so getToken reads the file again on every call until
	 * it gets a non-empty token.
	 */
	private static String token = "";
    
    /**
     * A {@code MRGSPushNotificationDelegateWrappter} that forwards notifications to the push notification delegate.
     * It also saves pending messages if there is no delegate at the moment.
     */
    private static MRGSPushNotificationDelegateWrappter _delegate = new MRGSPushNotificationDelegateWrappter("Push");
    
	public interface MRGSPushNotificationDelegate {
        /**
         * Called when receiving a push-notification
         * @param idNotification push notification ID
         * @param title push notification title
         * @param msg push notification message
         * @param dp developer payload related to the notification 
         * @param isLocal {@code true} for a local push notification
         */
        void receivedNotification(int idNotification, String title, String msg, MRGSMap dp, boolean isLocal);
        
        /**
         * Called when user pushed on a push-notification
         * @param idNotification push notification ID
         * @param title push notification title
         * @param msg push notification message
         * @param dp developer payload related to the notification 
         * @param isLocal {@code true} for a local push notification
         */
        void clickOnNotification(int idNotification, String title, String msg, MRGSMap dp, boolean isLocal);
    }
    
	/**
	 * Represents the possibility to add check before showing Native Notification
	 */
	public interface OnShouldShowNotificationListener {
	    /**
	     * Called when a native notification is about to be created.
	     * @param notification A Corresponding MRGSPushNotification instance
	     * @param isLocal {@code true} if its a local push notification, {@code false} - otherwise.
	     * @return {@code true} if should show native notification, {@code false} - otherwise.
	     */
	    boolean onShouldShowNotification(MRGSPushNotification notification, boolean isLocal);
	}
    
    /**
     * This is an interface which allows to process the notification for group of pushes
     */
    public interface MRGSPushNotificationGroupDelegate {
        /**
         * Is called when a notification group has been clicked.
         * @param groupId notification group ID
         * @param idNotifications list of {@link MRGSPushNotification} ID associated with notifications group
         * @param dp list of developer payload's associated with notifications list
         * @param isLocal {@code true} if Local PushNotification has been clicked, {@code false} otherwise
         */
        void clickOnNotificationGroup(int groupId, List<Integer> idNotifications, List<MRGSMap> dp, boolean isLocal);
    }

    /**
     * @return a {@code MRGSPushNotificationDelegateWrappter} instance object, which stores SDK
     * delegates for remote and local push notifications
     */
    public static MRGSPushNotificationDelegate getDelegate() {
        return _delegate;
    }

	public static String getToken() {
		if (MRGSStringUtils.isEmpty(token)) {
			token = readToken();
		}
		return token;
	}

	/**
	 * The token lives under the pasteboard path, while pending notification files use the writable
	 * app path.
	 */
	static String getTokenPath() {
	    return MRGSFileManager.getPastboardPath() + "token.dat";
	}

	/**
	 * Returns null when the file is missing, fails to decode or fails to deserialize; callers
	 * treat null as nothing pending. The element type is not checked and matches only because each
	 * file is written by saveList for the same wrapper.
	 */
	private static <T> List<T>loadList(String notificationsFile) {
		MRGSLog.d("PushNotifications load: " + notificationsFile);
		byte[] raw = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + notificationsFile);
		if(raw != null) {
			// Must use the same key as saveList, or the stored list cannot be read back.
			raw = MRGS.decode(raw, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
			if(raw != null) {
				try	{
					ByteArrayInputStream bis = new ByteArrayInputStream(raw);
					ObjectInputStream ois = new ObjectInputStream(bis);
					return (List<T>) ois.readObject();
				}
				catch(Exception e) {
					Log.e("MRGService", e.getMessage(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty string, never null, when the file is missing or fails to decode.
	 */
	static String readToken() {
		byte[] raw = MRGSFileManager.readFile(getTokenPath());
		if(raw == null) {
			return "";
		}
		raw = MRGS.decode(raw, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
		if(raw == null) {
			return "";
		}

		return new String(raw, Charset.defaultCharset());
	}
	
	private static void resetPendingNotifications(String notificationsFile) {
		MRGSLog.d("PushNotifications reset store");
		// Removes only the file; the in-memory list is left to the caller.
		MRGSFileManager.deleteFile(MRGSFileManager.getWritableAppPath() + notificationsFile );
	}

	/**
	 * Writes the whole list each time, so the file always holds the full pending set. If
	 * serialization throws, the error is logged and writeFile is never reached.
	 */
	private static <T> void saveList(List<T> list, String notificationsFile) {
		MRGSLog.d("PushNotifications save size: " + list.size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(out);
			oos.writeObject(list);
			byte[] raw = out.toByteArray();

			raw = MRGS.encode(raw,
					MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());

			MRGSFileManager.writeFile(raw, MRGSFileManager.getWritableAppPath()
                    + notificationsFile);
		}
		catch (IOException ex) {
			MRGSLog.error(ex);
		}
	}

    /**
     * The wrapper replays any queued calls to the new delegate at once.
     */
    public static void setDelegate(MRGSPushNotificationDelegate delegate) {
        _delegate.setDelegate(delegate);
    }
	
	/**
	 * Queues calls made while no delegate is set, keeps the queue in a file named from the suffix,
	 * and replays it in arrival order once a delegate is set.
	 */
	public static class  MRGSPushNotificationDelegateWrappter  implements MRGSPushNotificationDelegate {
        private MRGSPushNotificationDelegate _exDelegate;
		private final List<PendingNotify> _pendingNotify;
        private final String _notificationsFile;
        private static final String NOTIFICATIONS_FILE_SUFFIX = "pendingNotifications.buf";

        /**
         * Stored with Java serialization; changing these fields, or MRGSMap, changes the
         * serialized form, and files from earlier runs then fail in loadList and are treated as
         * empty.
         */
        private static class PendingNotify implements Serializable {
			final int _idNotify;
			final String _title;
			final String _msg;
			final MRGSMap _developerPayload;
			final boolean _isLocal;
			final METHOD _method;

			/**
			 * Picks the delegate method used on replay; a new constant also needs a case in
			 * setDelegate, or it is cleared without being delivered.
			 */
			enum METHOD {
				CLICK_NOTIFICATION,
				RECEIVED_NOTIFICATION
			}

			PendingNotify(int idNotify, String title, String msg, MRGSMap developerPayload, boolean isLocal, METHOD method) {
				_idNotify = idNotify;
				_title = title;
				_msg = msg;
				_isLocal =isLocal;
				_method = method;
				_developerPayload = developerPayload;
			}
		}

      	public MRGSPushNotificationDelegateWrappter(String suffix) {
            // The suffix keeps the files of separate wrappers apart, e.g. "Push" gives
            // "PushpendingNotifications.buf".
            _notificationsFile = suffix + NOTIFICATIONS_FILE_SUFFIX;
            // Synchronized wrapper: each single add, isEmpty or clear holds the list's lock.
            _pendingNotify = Collections.synchronizedList(new ArrayList<PendingNotify>());
            // Calls queued in an earlier run are loaded into memory, then the file is deleted at
            // once. They reach disk again only if another call is queued before a delegate is set.
            List<PendingNotify> pn = loadList(_notificationsFile);
            if(pn != null) {
                _pendingNotify.addAll(pn);
                MRGSLog.d("PushNotifications addAll size: " + _pendingNotify.size());
            }

            resetPendingNotifications(_notificationsFile);
        }

		@Override
		public synchronized void clickOnNotification(int idNotification, String title, String msg, MRGSMap dp, boolean isLocal) {
			// metric for an opened push notification
			MRGSMetrics.addMetric(MRGSMetrics.NOTIFICATION_CLICK, 1, 0, idNotification);


			// The metric above is recorded whether or not a delegate is set. Without a delegate
			// the click is queued and the whole queue is written again.
			if(_exDelegate == null) {
				MRGSLog.d("PushNotifications clickOnNotificationGroup store");
				_pendingNotify.add(new PendingNotify(idNotification, title, msg, dp, isLocal, PendingNotify.METHOD.CLICK_NOTIFICATION));
				saveList(_pendingNotify, _notificationsFile);
			}

			if(_exDelegate != null) {
				MRGSLog.d("PushNotifications clickOnNotificationGroup to extended delegate");
                _exDelegate.clickOnNotification(idNotification, title, msg, dp, isLocal);
			}
		}

        @Override
		public synchronized void receivedNotification(int idNotification, String title, String msg, MRGSMap dp, boolean isLocal) {

			if(_exDelegate == null) {
				MRGSLog.d("PushNotifications receivedNotification store");
				_pendingNotify.add(new PendingNotify(idNotification, title, msg, dp, isLocal, PendingNotify.METHOD.RECEIVED_NOTIFICATION));
				saveList(_pendingNotify, _notificationsFile);
			}

            if(_exDelegate != null) {
				MRGSLog.d("PushNotifications receivedNotification to extended delegate");
                _exDelegate.receivedNotification(idNotification, title, msg, dp, isLocal);
			}
        }

		/**
		 * Setting null only stops forwarding, and later calls are queued again. A non-null
		 * delegate gets every queued call in arrival order before the queue and its file are
		 * cleared. The wrapper's lock is held throughout, so a call from another thread waits and
		 * follows the queue.
		 */
		public synchronized void setDelegate(MRGSPushNotificationDelegate delegate) {
			MRGSLog.d("PushNotifications setDelegateEx "  + delegate);
            _exDelegate = delegate;

			if(_exDelegate != null && !_pendingNotify.isEmpty()) {
				MRGSLog.d(String.format("PushNotifications setDelegateEx has %d pending notifications. Sending to delegate ", _pendingNotify.size()));
				for(PendingNotify p :_pendingNotify) {
					switch (p._method) {
		            case CLICK_NOTIFICATION:
						MRGSLog.d("PushNotifications ex notify click");
						_exDelegate.clickOnNotification(p._idNotify, p._title, p._msg, p._developerPayload, p._isLocal);
		            	break;
		            case RECEIVED_NOTIFICATION:
						MRGSLog.d("PushNotifications ex notify receive");
						_exDelegate.receivedNotification(p._idNotify, p._title, p._msg, p._developerPayload, p._isLocal);
		            	break;
		            }
				}
				// Runs only after every replay returns, so a delegate that throws leaves the queue
				// and its file in place.
				_pendingNotify.clear();
				resetPendingNotifications(_notificationsFile);
			}
		}
    }

    /**
     * Allows to operate with Push Notifications as group
     */
    public static class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationGroupDelegate {
        private MRGSPushNotificationGroupDelegate _exDelegate;
        private final LinkedList<PendingNotification> _pendingNotifications;
        private final String _notificationsFile;
        private final static String NOTIFICATIONS_FILE_SUFFIX = "pendingGroupNotifications.buf";



        /**
         * Keeps the caller's lists, not copies, so they are serialized in whatever state they are
         * in when saveList runs.
         */
        private static class PendingNotification implements Serializable {
            final int _groupId;
            final List<Integer> _notificationIds;
            final List<MRGSMap> _developerPayload;
            final boolean _isLocal;

            public PendingNotification(int groupId, List<Integer> notificationIds, List<MRGSMap> developerPayload, boolean isLocal) {
                _groupId = groupId;
                _notificationIds = notificationIds;
                _developerPayload = developerPayload;
                _isLocal = isLocal;
            }
        }

        /**
         * Same load-then-delete of the file from an earlier run as the single-notification
         * wrapper.
         */
        public MRGSPushNotificationGroupDelegateWrapper(String suffix) {
            _notificationsFile = suffix + NOTIFICATIONS_FILE_SUFFIX;
            _pendingNotifications = new LinkedList<>();
            List<PendingNotification> pn = loadList(_notificationsFile);
            if(null != pn) {
                _pendingNotifications.addAll(pn);
            }
            resetPendingNotifications(_notificationsFile);
        }

        @Override
        public void clickOnNotificationGroup(int groupId, List<Integer> idNotifications, List<MRGSMap> dp, boolean isLocal) {
            // With no delegate the group click is queued and the whole queue is written again.
            if(null == _exDelegate) {
                MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper clickOnNotificationGroup store pending notification");
                _pendingNotifications.add(new PendingNotification(groupId, idNotifications, dp, isLocal));
                saveList(_pendingNotifications, _notificationsFile);
            }
            if(null != _exDelegate) {
                MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper clickOnNotificationGroup to extended delegate");
                _exDelegate.clickOnNotificationGroup(groupId, idNotifications, dp, isLocal);
            }
        }

        /**
         * Replays queued group clicks in arrival order, then clears the queue and its file.
         */
        public void setDelegate(MRGSPushNotificationGroupDelegate delegate) {
            MRGSLog.d("MRGSPushNotificationGroupDelegateWrapper setDelegate " + delegate);
            _exDelegate = delegate;
            if(_exDelegate != null && !_pendingNotifications.isEmpty()) {
                MRGSLog.d(String.format("MRGSPushNotificationGroupDelegateWrapper setDelegate has %d pending notifications. Sending to delegate ", _pendingNotifications.size()));
                for(PendingNotification pn :_pendingNotifications) {
                    _exDelegate.clickOnNotificationGroup(pn._groupId, pn._notificationIds, pn._developerPayload, pn._isLocal);
                }
                _pendingNotifications.clear();
                resetPendingNotifications(_notificationsFile);
            }
        }
    }
}
