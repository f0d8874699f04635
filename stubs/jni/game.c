/*
 * Stand-in for the game's native library (the C++ game is not here). Each native method of the Java side
 * records its name and arguments, one line each ("name(arg, arg)"), and returns a plain default where it
 * returns a value; Cocos2dxActivity.nativeCalls() gives the lines recorded so far.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *calls = NULL;
static size_t callsLength = 0;
static pthread_mutex_t callsLock = PTHREAD_MUTEX_INITIALIZER;

static void add(const char *text) {
    size_t length = strlen(text);
    char *grown = realloc(calls, callsLength + length + 1);
    if (grown == NULL) {
        return;
    }
    calls = grown;
    memcpy(calls + callsLength, text, length + 1);
    callsLength += length;
}

static void addString(JNIEnv *env, jstring value) {
    if (value == NULL) {
        add("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    add(chars != NULL ? chars : "null");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void addInt(jint value) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    add(text);
}

#define BEGIN(name) pthread_mutex_lock(&callsLock); add(name "(")
#define NEXT add(", ")
#define END add(")\n"); pthread_mutex_unlock(&callsLock)

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeCalls(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&callsLock);
    jstring result = (*env)->NewStringUTF(env, calls != NULL ? calls : "");
    pthread_mutex_unlock(&callsLock);
    return result;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_AuthorizationManager_setGoogleAuthToken(JNIEnv *env, jclass cls, jstring email, jstring token, jstring errMessage) {
    BEGIN("setGoogleAuthToken"); addString(env, email); NEXT; addString(env, token); NEXT; addString(env, errMessage); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_AuthorizationManager_setChoosenGoogleAccount(JNIEnv *env, jclass cls, jstring email) {
    BEGIN("setChoosenGoogleAccount"); addString(env, email); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_AuthorizationManager_googleAuthTokenRequestCancelledByUser(JNIEnv *env, jclass cls) {
    BEGIN("googleAuthTokenRequestCancelledByUser"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_enableMyTargetShowcase(JNIEnv *env, jclass cls, jboolean enable) {
    BEGIN("enableMyTargetShowcase"); add(enable ? "true" : "false"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_enableMyTargetOfferwall(JNIEnv *env, jclass cls, jboolean enable) {
    BEGIN("enableMyTargetOfferwall"); add(enable ? "true" : "false"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_onPaymentEnd(JNIEnv *env, jclass cls) {
    BEGIN("onPaymentEnd"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_setFastExchange(JNIEnv *env, jclass cls) {
    BEGIN("setFastExchange"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_updateProducts(JNIEnv *env, jclass cls, jstring purchaseData) {
    BEGIN("updateProducts"); addString(env, purchaseData); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_StatisticsManager_onPurchaseFail(JNIEnv *env, jclass cls, jstring sku) {
    BEGIN("onPurchaseFail"); addString(env, sku); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_onApplicationStopped(JNIEnv *env, jclass cls) {
    BEGIN("onApplicationStopped"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setCheckingAndroidPermissions(JNIEnv *env, jclass cls, jboolean checking) {
    BEGIN("setCheckingAndroidPermissions"); add(checking ? "true" : "false"); END;
}

JNIEXPORT jboolean JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_isPlayerOnDefaultLocation(JNIEnv *env, jclass cls) {
    BEGIN("isPlayerOnDefaultLocation"); END;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setSocialNetState(JNIEnv *env, jclass cls, jint socialNetId, jint state) {
    BEGIN("setSocialNetState"); addInt(socialNetId); NEXT; addInt(state); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setSocialNetUserId(JNIEnv *env, jclass cls, jint socialNetId, jstring userId, jstring userName) {
    BEGIN("setSocialNetUserId"); addInt(socialNetId); NEXT; addString(env, userId); NEXT; addString(env, userName); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setFriendsIds(JNIEnv *env, jclass cls, jint requestId, jstring friendsIds) {
    BEGIN("setFriendsIds"); addInt(requestId); NEXT; addString(env, friendsIds); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_friendsWasInvitedEx(JNIEnv *env, jclass cls, jint requestId, jstring friendsIds) {
    BEGIN("friendsWasInvitedEx"); addInt(requestId); NEXT; addString(env, friendsIds); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_friendsWasInvited(JNIEnv *env, jclass cls, jint requestId) {
    BEGIN("friendsWasInvited"); addInt(requestId); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setPostLiked(JNIEnv *env, jclass cls, jint requestId, jstring postId, jboolean liked) {
    BEGIN("setPostLiked"); addInt(requestId); NEXT; addString(env, postId); NEXT; add(liked ? "true" : "false"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setPostShared(JNIEnv *env, jclass cls, jint requestId, jstring postId, jboolean shared) {
    BEGIN("setPostShared"); addInt(requestId); NEXT; addString(env, postId); NEXT; add(shared ? "true" : "false"); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_loadUsersPhotosByUrls(JNIEnv *env, jclass cls, jint requestId, jstring urls) {
    BEGIN("loadUsersPhotosByUrls"); addInt(requestId); NEXT; addString(env, urls); END;
}

JNIEXPORT void JNICALL Java_ru_pelraro_games_BattleCore_JniBridge_setSocialError(JNIEnv *env, jclass cls, jstring error) {
    BEGIN("setSocialError"); addString(env, error); END;
}
