package ru.pelraro.games.BattleCore.modules;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Reports the game's events to Facebook's app events.
 */
public class FBTrackingModule {
    private static final String EVENT_PURCHASED = "fb_mobile_purchase";
    private static final String PARAM_CONTENT_ID = "fb_content_id";

    public static void logPurchase(String sku) {
        Bundle parameters = new Bundle();
        parameters.putString(PARAM_CONTENT_ID, sku);
        AppEventsLogger.newLogger(Cocos2dxActivity.getContext()).logEvent(EVENT_PURCHASED, parameters);
    }
}
