/*
 * Keeps the messages, notification ids and payloads of push notifications for each notification
 * group, and persists them across launches. One lazily created instance loads three files from the
 * app's writable directory. Every add, remove or clearAll then rewrites all three files: each map
 * is serialized with Java object streams, passed through MRGS.encode with a fixed key, and read
 * back through MRGS.decode. The three maps share group keys, and their lists stay index-aligned
 * with the newest entry first, so position i in each list describes the same notification.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class MRGSPushNotificationGrouping {
    private static MRGSPushNotificationGrouping mInstance = null;
    /**
     * Maps a group id to its message texts; the lists in the id and payload maps below line up
     * with these lists by index.
     */
    private final Map<Integer, List<String>> mGroupMessages = new Hashtable<Integer, List<String>>();
    private final Map<Integer, List<Integer>> mGroupIds = new Hashtable<Integer, List<Integer>>();
    private final Map<Integer, List<MRGSMap>> mGroupPayloads = new Hashtable<Integer, List<MRGSMap>>();
    private String mSavePath = null;

    private MRGSPushNotificationGrouping() {
    }

    /**
     * The context is read only on the first call, to find the save path; later calls return the
     * same instance whatever context they pass.
     */
    static synchronized MRGSPushNotificationGrouping instance(Context context) {
        if (null == mInstance) {
            MRGSLog.d("MRGSPushNotificationGrouping instance has been created");
            mInstance = new MRGSPushNotificationGrouping();
            mInstance.mSavePath = MRGSFileManager.getWritableAppPath(context);
            mInstance.load();
        }
        return mInstance;
    }

    private void load() {
        // load push groups messages
        Map messages = loadMap(mSavePath + "push_groups_msgs.dat");
        mGroupMessages.clear();
        if (null != messages) {
            mGroupMessages.putAll(messages);
        }
        // load push groups ids
        Map ids = loadMap(mSavePath + "push_groups_ids.dat");
        mGroupIds.clear();
        if (null != ids) {
            mGroupIds.putAll(ids);
        }
        // load push payloads
        Map payloads = loadMap(mSavePath + "push_group_payloads.dat");
        mGroupPayloads.clear();
        if (null != payloads) {
            mGroupPayloads.putAll(payloads);
        }
    }

    /**
     * Returns null when the file cannot be read, when decoding gives null, or when the bytes do
     * not deserialize into a Map; the element types inside the map are not checked here.
     */
    static Map loadMap(String path) {
        Map map = null;
        byte[] bytes = MRGSFileManager.readFile(path);
        if (null == bytes) {
            return null;
        }
        bytes = MRGS.decode(bytes, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
        boolean hasErrors = true;

        if (null != bytes) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                map = (Map) (objectInputStream.readObject());
                objectInputStream.close();
                hasErrors = false;
            } catch (Throwable e) {
                Log.e("MRGService", e.getMessage(), e);
                map = null;
            }
        }
        if (hasErrors) {
            map = null;
        }
        return map;
    }

    /**
     * Serializes the map, encodes it with the same key that loadMap decodes with, and writes it to
     * the path; IOExceptions are logged, not thrown.
     */
    static void saveMap(Map map, String path) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(byteArrayOutputStream);
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
            oos = null;
        }

        if (null != oos) {
            try {
                oos.writeObject(map);
                oos.close();
            } catch (IOException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }

        byte[] bytes = byteArrayOutputStream.toByteArray();
        bytes = MRGS.encode(bytes, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(bytes, path);
    }

    private void store() {
        // save push groups messages
        saveMap(mGroupMessages, mSavePath + "push_groups_msgs.dat");
        // save push groups ids
        saveMap(mGroupIds, mSavePath + "push_groups_ids.dat");
        // save push payloads
        saveMap(mGroupPayloads, mSavePath + "push_group_payloads.dat");
    }

    void add(int groupId, int messageId, MRGSMap payload, String message) {
        // Group id 0 is never recorded, so nothing is stored or saved for it.
        if (0 == groupId) {
            return;
        }
        MRGSLog.d(String.format("MRGSPushNotificationGrouping add message: { group: %d, id: %d, msg: %s }", groupId, messageId, message));
        // add push group messages
        if (!mGroupMessages.containsKey(groupId)) {
            mGroupMessages.put(groupId, new ArrayList<String>());
        }
        // Inserting at index 0 keeps the newest entry first, and doing the same in all three lists
        // keeps them aligned; for example, adding id 5 and then id 9 to group 3 leaves the ids as
        // [9, 5].
        mGroupMessages.get(groupId).add(0, message);
        // add push messages ids
        if (!mGroupIds.containsKey(groupId)) {
            mGroupIds.put(groupId, new ArrayList<Integer>());
        }
        mGroupIds.get(groupId).add(0, messageId);
        // add push payloads for id
        if (!mGroupPayloads.containsKey(groupId)) {
            mGroupPayloads.put(groupId, new ArrayList<MRGSMap>());
        }
        mGroupPayloads.get(groupId).add(0, payload);
        store();
    }

    void clearAll(Context context) {
        MRGSLog.d("MRGSPushNotificationGrouping clear all");
        mGroupMessages.clear();
        mGroupIds.clear();
        mGroupPayloads.clear();
        store();
        // clear notifications
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has shown, not only the grouped ones;
            // a failure here is only logged, and the stored data stays cleared.
            notificationManager.cancelAll();
        } catch (Throwable e) {
            MRGSLog.error(e);
        }
    }

    List<Integer> getGroupIds(int groupId) {
        // Returns the stored list itself when the group exists, so changes to it alter the group
        // in memory until the next store; a missing group gets a fresh empty list that is not
        // stored.
        return (mGroupIds.containsKey(groupId)) ? mGroupIds.get(groupId) : new ArrayList<Integer>();
    }

    List<String> getGroupMessages(int groupId) {
        return (mGroupMessages.containsKey(groupId)) ? mGroupMessages.get(groupId) : new ArrayList<String>();
    }

    List<MRGSMap> getGroupPayloads(int groupId) {
        return (mGroupPayloads.containsKey(groupId)) ? mGroupPayloads.get(groupId) : new ArrayList<MRGSMap>();
    }

    /**
     * Returns the id at the end of the list, which is the oldest one because add inserts at the
     * front; with ids [9, 5] this gives 5, and it gives 0 when the group is absent or empty.
     */
    int getNotificationId(int groupId) {
        if (!mGroupIds.containsKey(groupId)) {
            return 0;
        }
        List<Integer> ids = mGroupIds.get(groupId);
        if (0 == ids.size()) {
            return 0;
        }
        return ids.get(ids.size() - 1);
    }

    boolean isGroupVisible(int groupId) {
        // This is true for any group that has an entry, even one whose id list is empty.
        return mGroupIds.containsKey(groupId);
    }

    void remove(int groupId) {
        // As in add, group 0 is ignored; any other group is dropped from all three maps and the
        // files are rewritten.
        if (0 == groupId) {
            return;
        }
        MRGSLog.d("MRGSPushNotificationGrouping remove group " + groupId);
        mGroupMessages.remove(groupId);
        mGroupIds.remove(groupId);
        mGroupPayloads.remove(groupId);
        store();
    }
}
