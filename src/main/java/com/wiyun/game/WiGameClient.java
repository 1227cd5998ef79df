package com.wiyun.game;

import com.wiyun.game.model.ChallengeRequest;
import com.wiyun.game.model.ChallengeResult;
import com.wiyun.game.model.Score;
import com.wiyun.game.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callback hooks with empty bodies. A subclass overrides only the ones it needs, and leaving any
 * out or not calling super changes nothing. Most come in Got and Failed pairs that carry the same
 * identifying arguments. Methods taking a requestId let a subclass tell results of separate
 * requests apart.
 */
public class WiGameClient {
    /**
     * Gets called when a connection request to the WiYun server is failed.
     */
    public void wyLogInFailed() {
    }

    /**
     * Gets called when a connection request to the WiYun server is successful.
     * @param name The display name of the user.
     */
    public void wyLoggedIn(String name) {
    }

    public void wyLoadGame(String data) {
    }

    /**
     * The save start, progress, success and failure callbacks all receive the same filePath, so a
     * subclass can tie progress reports to one file.
     */
    public void wyGameSaveStart(String filePath, int size) {
    }

    public void wyGameSaveProgress(String filePath, int size) {
    }

    public void wyGameSaved(String filePath) {
    }

    public void wyGameSaveFailed(String filePath) {
    }

    /**
     * Gets called when a score is submitted.
     * @param leaderboardId The leaderboard ID which the score belongs to.
     * @param score The score.
     * @param rank The rank of the score in the leaderboard.
     */
    public void wyScoreSubmitted(String leaderboardId, int score, int rank) {
    }

    /**
     * Gets called when an achievement is unlocked.
     * @param achievementId The achievement ID.
     */
    public void wyAchievementUnlocked(long requestId, String achievementId) {
    }

    /**
     * Gets called when the achievement icon image is downloaded.
     * @param achievementId The achievement ID
     */
    public void wyAchievementIconGot(String achievementId) {
    }

    /**
     * Gets called when the item icon image is downloaded.
     * @param itemId The item ID.
     */
    public void wyItemIconGot(String itemId) {
    }

    public void wyItemAttachmentsGot(List attachments) {
    }

    public void wyItemUsed(String itemId, String itemName, HashMap params) {
    }

    public void wyNoBoundUsersGot() {
    }

    public void wyUserItemsSynced() {
    }

    public void wySendFriendRequestFailed(String userId) {
    }

    public void wyScoreBlobGot(long requestId, String leaderboardId, String data) {
    }

    public void wyPortraitGot(String path) {
    }

    public void wyFriendRequestSent(String toUserId) {
    }

    public void wySwitchAccountDialogCancelled() {
    }

    public void wyLoginDialogCancelled() {
    }

    public void wyChallengeResultSubmitted(ChallengeResult result) {
    }

    public void wyPlayChallenge(ChallengeRequest request) {
    }

    public void wyGetFriendListFailed(long requestId, String userId, int errCode) {
    }

    public void wyGetLeaderboardListFailed(long requestId) {
    }

    public void wyGetAchievementListFailed(long requestId) {
    }

    public void wyUnlockAchievementFailed(long requestId, String achievementId) {
    }

    public void wyGetItemListFailed(long requestId) {
    }

    /**
     * The score-list failures pass err and errCode separately, while most other failures pass only
     * the identifying arguments.
     */
    public void wyGetGlobalScoresFailed(long requestId, String leaderboardId, String timespan, int err,
            int errCode) {
    }

    public void wyGetNearbyScoresFailed(long requestId, String leaderboardId, String timespan, int err,
            int errCode) {
    }

    public void wyGetFriendScoresFailed(long requestId, String leaderboardId, String userId, int err,
            int errCode) {
    }

    public void wyGetMyScoreInFriendFailed(long requestId, String leaderboardId, String userId) {
    }

    public void wyGetScoreBlobFailed(long requestId, String leaderboardId) {
    }

    public void wyGetUserInfoFailed(long requestId, String userId) {
    }

    /**
     * Purchase failure and wyItemPurchased carry the same itemId, quantity and gift values, so a
     * handler can match an outcome without keeping its own record.
     */
    public void wyPurchaseItemFailed(long requestId, String itemId, int quantity, boolean gift) {
    }

    /**
     * Score results pass back leaderboardId plus either userId or timespan, so one handler can
     * serve several boards and periods.
     */
    public void wyFriendScoresGot(long requestId, List<Score> scores, String leaderboardId,
            String userId, int fromRank) {
    }

    public void wyNearbyScoresGot(long requestId, List<Score> scores, String leaderboardId,
            String timespan, int fromRank) {
    }

    public void wyGlobalScoresGot(long requestId, List<Score> scores, String leaderboardId,
            String timespan, int fromRank) {
    }

    public void wyFriendListGot(long requestId, String userId, ArrayList<User> friends, int fromRank) {
    }

    public void wyAchievementListGot(long requestId, List achievements, int fromRank) {
    }

    public void wyLeaderboardListGot(long requestId, List boards) {
    }

    public void wyItemListGot(long requestId, List items, int fromRank) {
    }

    public void wyGetMyScoreInNearbyFailed(long requestId, String leaderboardId, String timespan) {
    }

    public void wyGetMyScoreInGlobalFailed(long requestId, String leaderboardId, String timespan) {
    }

    public void wyMyScoreInFriendGot(long requestId, Score score, String leaderboardId,
            String userId) {
    }

    public void wyMyScoreInNearbyGot(long requestId, Score score, String leaderboardId,
            String timespan) {
    }

    public void wyMyScoreInGlobalGot(long requestId, Score score, String leaderboardId,
            String timespan) {
    }

    public void wyItemPurchased(long requestId, String itemId, int quantity, boolean gift) {
    }

    public void wyUserInfoGot(long requestId, User user) {
    }
}
