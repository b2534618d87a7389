/*
 * Runs as a task of the given type and stores one JSON object per game. A later booking for the
 * same id, say 42 under "book_game_42", overwrites the earlier one.
 */
package cn.brivovia.uikit.browser;

import cn.brivovia.library.storage.sp.SharedPreferencesHelper;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a game's pre-booking (name and phone number) in the app's preferences, under
 * "book_game_<gameId>".
 */
class SaveBookGameInfoTask extends NGRunnable {
    final int gameId;
    final String gameName;
    final String phoneNumber;

    SaveBookGameInfoTask(NGRunnableEnum type, int gameId, String gameName, String phoneNumber) {
        super(type);
        this.gameId = gameId;
        this.gameName = gameName;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        JSONObject info = new JSONObject();
        // A JSONException is only logged, and whatever was put is still saved. A null name or
        // phone number leaves that key out, since org.json's put removes a key set to null.
        try {
            info.put("gameId", gameId);
            info.put("gameName", gameName);
            info.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            GameAssistantBridge.LOG.error(e);
        }
        SharedPreferencesHelper.getInstance().put("book_game_" + gameId, info.toString());
    }
}
