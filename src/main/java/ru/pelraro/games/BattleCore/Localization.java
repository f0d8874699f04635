package ru.pelraro.games.BattleCore;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's texts by id, read once from assets/localization.json. An unknown id gives itself.
 */
public class Localization {
    private static final String FILE = "localization.json";
    private static JSONObject texts;

    public static synchronized String tr(String id) {
        if (texts == null) {
            texts = load();
        }
        return texts.optString(id, id);
    }

    private static JSONObject load() {
        try (InputStream in = Cocos2dxActivity.getContext().getAssets().open(FILE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), Charset.forName("utf-8")));
        } catch (IOException | JSONException e) {
            Log.e(BattleCoreActivity.TAG, "cannot read " + FILE + ": " + e);
            return new JSONObject();
        }
    }
}
