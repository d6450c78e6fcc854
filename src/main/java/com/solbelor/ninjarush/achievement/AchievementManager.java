/*
 * Tracks player achievements in seven groups, each tied to a preference key and an integer tag.
 * init reads the saved step of every group and the best score through DefaultPreferenceUtil. It
 * then builds each group with its goal thresholds and stores it by tag in a static map. check
 * sends each per-run statistic to its matching group. persistAchievement writes out updates queued
 * through addToPersistCache, saves a new best run distance, and passes scores to MDS_User and
 * MDS_Rank on the UI thread. All state is static and shared across the process.
 */
package com.solbelor.ninjarush.achievement;

import android.content.Context;

import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.solbelor.ninjarush.utils.StringUtil;
import com.telbevia.game.ninjarushpk.R;
import com.telbevia.game.server.MDS_Rank;
import com.telbevia.game.server.MDS_User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AchievementManager {
    /**
     * load and getStringData read by these exact strings, so changing a value makes them look up a
     * key that no earlier save used.
     */
    public static final String PREFERENCE_ACHIEVEMENT_HIGH_FLY_NINJA = "high_fly_ninja";

    public static final String PREFERENCE_ACHIEVEMENT_PLATFORM_JUMP = "platfrom_jump";
    public static final String PREFERENCE_ACHIEVEMENT_HIGH_SPEED_RUN = "high_speed_run";
    public static final String PREFERENCE_ACHIEVEMENT_TOTAL_KILL = "total_kill";
    public static final String PREFERENCE_ACHIEVEMENT_TOTAL_JUMP = "total_jump";
    public static final String PREFERENCE_ACHIEVEMENT_TOTAL_RUN = "total_run";
    public static final String PREFERENCE_ACHIEVEMENT_FINISHED_ALL = "finish_all";
    public static final String PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS = "waiting_add_pk_physical_points";
    public static final String PREFERENCE_HISTORY_BEST_SCORE = "history_best_score";


    /**
     * Tags are the map keys and must stay distinct: TOTAL_KILL is 3 + 1 = 4 and HIGH_FLY_NINJA is
     * 7 + 1 = 8, while TOTAL_RUN (5) and TOTAL_JUMP (6) are given directly.
     */
    public static final int ACHIEVEMENT_TAG_PLATFORM_JUMP = 2;
    public static final int ACHIEVEMENT_TAG_HIGH_SPEED_RUN = 3;
    public static final int ACHIEVEMENT_TAG_TOTAL_KILL = ACHIEVEMENT_TAG_HIGH_SPEED_RUN + 1;
    public static final int ACHIEVEMENT_TAG_TOTAL_JUMP = 6;
    public static final int ACHIEVEMENT_TAG_TOTAL_RUN = 5;
    public static final int ACHIEVEMENT_TAG_FINISHED_ALL = 7;
    public static final int ACHIEVEMENT_TAG_HIGH_FLY_NINJA = ACHIEVEMENT_TAG_FINISHED_ALL + 1;

    /**
     * Set after the groups are built; while it is true, later init calls do nothing, so saved
     * steps are not read again and no group is rebuilt.
     */
    public static boolean isInit = false;

    /**
     * Only the create methods called from init fill this map, so before init every lookup in the
     * check helpers finds nothing.
     */
    private static HashMap<Integer, AchievementGroup> _achievementMap = new HashMap<Integer, AchievementGroup>();
    /**
     * Pending preference writes keyed by preference key; a repeated key keeps only the last value
     * put, and persistAchievement empties the map after writing.
     */
    private static HashMap<String, Integer> _achiPersistCache = new HashMap<String, Integer>();

    /**
     * Saved step per group, -1 when no value is stored; each value is handed to its group's
     * constructor during init.
     */
    private static int _platformJumpStep = -1;
    private static int _highSpeedRunStep = -1;
    private static int _totalKillStep = -1;
    private static int _totalJumpStep = -1;
    private static int _totalRunStep = -1;
    private static int _finishedAllStep = -1;
    private static int _highFlyBambooStep = -1;

    /**
     * Best totalRunMeter so far, loaded at init (0 if unsaved) and raised only by
     * persistAchievement.
     */
    public static int historyBestScore = 0;
    /**
     * checkSuperNinja compares this against exactly 5; nothing in this class changes it.
     */
    public static int finishCount = 0;

    /**
     * load must run before the create calls, because each group constructor receives the current
     * step field; building first would pass -1 to every group.
     */
    public final static void init(Context context) {
        if (!isInit) {
            load(context);

            createPlatformJumpGroup(context);
            createHighSpeedGroup(context);
            createTotalKillGroup(context);
            createTotalJumpGroup(context);
            createTotalRunGroup(context);

            createHighFlyNinjaGroup(context);
            createSuperNinjiaGroup(context);

            isInit = true;
        }
    }

    /**
     * Reaches only the groups already in the map, so a call before init sets no listener at all.
     */
    public final static void setAchievementListener(AchievementListener listener) {
        for (int key : _achievementMap.keySet()) {
            _achievementMap.get(key).setAchievementListener(listener);
        }
    }

    private final static void load(Context context) {
        _platformJumpStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_PLATFORM_JUMP, -1);
        _highSpeedRunStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_HIGH_SPEED_RUN, -1);
        _totalKillStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_KILL, -1);
        _totalJumpStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_JUMP, -1);
        _totalRunStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_RUN, -1);
        _finishedAllStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_FINISHED_ALL, -1);
        _highFlyBambooStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_HIGH_FLY_NINJA, -1);

        historyBestScore = DefaultPreferenceUtil.getInt(context, PREFERENCE_HISTORY_BEST_SCORE, 0);
    }

    /**
     * Reads every step from preferences again, overwrites the static fields, and returns one
     * "key:step" string per group in a fixed order, e.g. "total_kill:-1" when nothing is saved for
     * that key. Each group got its step as an int at construction, so these reassignments do not
     * reach the groups.
     */
    public final static List<String> getStringData(Context context) {
        List<String> list = new ArrayList<String>();
        _platformJumpStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_PLATFORM_JUMP, -1);
        list.add(PREFERENCE_ACHIEVEMENT_PLATFORM_JUMP + ":" + _platformJumpStep);
        _highSpeedRunStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_HIGH_SPEED_RUN, -1);
        list.add(PREFERENCE_ACHIEVEMENT_HIGH_SPEED_RUN + ":" + _highSpeedRunStep);
        _totalKillStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_KILL, -1);
        list.add(PREFERENCE_ACHIEVEMENT_TOTAL_KILL + ":" + _totalKillStep);
        _totalJumpStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_JUMP, -1);
        list.add(PREFERENCE_ACHIEVEMENT_TOTAL_JUMP + ":" + _totalJumpStep);
        _totalRunStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_TOTAL_RUN, -1);
        list.add(PREFERENCE_ACHIEVEMENT_TOTAL_RUN + ":" + _totalRunStep);
        _finishedAllStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_FINISHED_ALL, -1);
        list.add(PREFERENCE_ACHIEVEMENT_FINISHED_ALL + ":" + _finishedAllStep);
        _highFlyBambooStep = DefaultPreferenceUtil.getInt(context, PREFERENCE_ACHIEVEMENT_HIGH_FLY_NINJA, -1);
        list.add(PREFERENCE_ACHIEVEMENT_HIGH_FLY_NINJA + ":" + _highFlyBambooStep);

        return list;
    }

    /**
     * Flattens each group's achievements into a new list; group order follows HashMap iteration,
     * not tag or creation order, and the list is empty before init.
     */
    public final static ArrayList<Achievement> getAllAchievements(Context context) {
        ArrayList<Achievement> list = new ArrayList<Achievement>();

        for (int key : _achievementMap.keySet()) {
            list.addAll(_achievementMap.get(key).getAchievements());
        }

        return list;
    }

    /**
     * Requires init first: each helper calls check on the group looked up by its tag, and that
     * lookup returns null before init. The arguments map one-to-one to groups in order; the
     * finished-all group takes no argument and is checked last, reading finishCount.
     */
    public final static void check(int platformJumpValue, int highSpeedRunValue, int totalKillValue,
                                   int totalJumpValue, int totalRunValue, int highFlyBambooValue) {
        checkPlatformJump(platformJumpValue);
        checkHighSpeedRun(highSpeedRunValue);
        checkTotalKill(totalKillValue);
        checkTotalJump(totalJumpValue);
        checkTotalRun(totalRunValue);

        checkHighFlyNinja(highFlyBambooValue);

        checkSuperNinja();
    }

    private final static void checkPlatformJump(int platformJumpValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_PLATFORM_JUMP).check(platformJumpValue);
    }

    private final static void checkHighSpeedRun(int highSpeedRunValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_HIGH_SPEED_RUN).check(highSpeedRunValue);
    }

    private final static void checkTotalKill(int totalKillValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_TOTAL_KILL).check(totalKillValue);
    }

    private final static void checkTotalJump(int totalJumpValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_TOTAL_JUMP).check(totalJumpValue);
    }

    /**
     * The finished-all group gets a value only when finishCount is exactly 5, matching its single
     * goal of 5; any other count, including one above 5, skips the check.
     */
    private final static void checkSuperNinja() {
        if (finishCount == 5) {
            _achievementMap.get(ACHIEVEMENT_TAG_FINISHED_ALL).check(finishCount);
        }
    }

    private final static void checkTotalRun(int totalRunValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_TOTAL_RUN).check(totalRunValue);
    }

    private final static void checkHighFlyNinja(int highFlyBambooValue) {
        _achievementMap.get(ACHIEVEMENT_TAG_HIGH_FLY_NINJA).check(highFlyBambooValue);
    }

    private final static void createHighFlyNinjaGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_highFlyBambooStep, PREFERENCE_ACHIEVEMENT_HIGH_FLY_NINJA, context);
        group.addAchievement(createHighFlyNinjaAchievement(1, R.string.achi_title_high_fly_ninja_1, context));
        _achievementMap.put(ACHIEVEMENT_TAG_HIGH_FLY_NINJA, group);
    }

    /**
     * Three tiers with goals 2, 3 and 4, added in ascending order, all sharing the platform jump
     * description.
     */
    private final static void createPlatformJumpGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_platformJumpStep, PREFERENCE_ACHIEVEMENT_PLATFORM_JUMP, context);
        group.addAchievement(createPlatformJumpAchievement(2, R.string.achi_title_platform_jump_1, context));
        group.addAchievement(createPlatformJumpAchievement(3, R.string.achi_title_platform_jump_2, context));
        group.addAchievement(createPlatformJumpAchievement(4, R.string.achi_title_platform_jump_3, context));
        _achievementMap.put(ACHIEVEMENT_TAG_PLATFORM_JUMP, group);
    }

    /**
     * Four tiers, from 1000 up to 15000, added in ascending order.
     */
    private final static void createHighSpeedGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_highSpeedRunStep, PREFERENCE_ACHIEVEMENT_HIGH_SPEED_RUN, context);
        group.addAchievement(createHighSpeedRunAchievement(1000, R.string.achi_title_high_speed_run_1, context));
        group.addAchievement(createHighSpeedRunAchievement(3000, R.string.achi_title_high_speed_run_2, context));
        group.addAchievement(createHighSpeedRunAchievement(8000, R.string.achi_title_high_speed_run_3, context));
        group.addAchievement(createHighSpeedRunAchievement(15000, R.string.achi_title_high_speed_run_4, context));
        _achievementMap.put(ACHIEVEMENT_TAG_HIGH_SPEED_RUN, group);
    }

    private final static void createTotalKillGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_totalKillStep, PREFERENCE_ACHIEVEMENT_TOTAL_KILL, context);
        group.addAchievement(createTotalKillAchievement(30, R.string.achi_title_total_kill_1, context));
        group.addAchievement(createTotalKillAchievement(100, R.string.achi_title_total_kill_2, context));
        group.addAchievement(createTotalKillAchievement(200, R.string.achi_title_total_kill_3, context));
        _achievementMap.put(ACHIEVEMENT_TAG_TOTAL_KILL, group);
    }

    private final static void createTotalJumpGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_totalJumpStep, PREFERENCE_ACHIEVEMENT_TOTAL_JUMP, context);
        group.addAchievement(createTotalJumpAchievement(30, R.string.achi_title_total_jump_1, context));
        group.addAchievement(createTotalJumpAchievement(80, R.string.achi_title_total_jump_2, context));
        group.addAchievement(createTotalJumpAchievement(150, R.string.achi_title_total_jump_3, context));
        _achievementMap.put(ACHIEVEMENT_TAG_TOTAL_JUMP, group);
    }

    /**
     * Four tiers at 3000, 9000, 12000 and 20000 share one description, each formatted with its own
     * goal.
     */
    private final static void createTotalRunGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_totalRunStep, PREFERENCE_ACHIEVEMENT_TOTAL_RUN, context);
        group.addAchievement(createTotalRunAchievement(3000, R.string.achi_title_total_run_1, context));
        group.addAchievement(createTotalRunAchievement(9000, R.string.achi_title_total_run_2, context));
        group.addAchievement(createTotalRunAchievement(12000, R.string.achi_title_total_run_3, context));
        group.addAchievement(createTotalRunAchievement(20000, R.string.achi_title_total_run_4, context));

        _achievementMap.put(ACHIEVEMENT_TAG_TOTAL_RUN, group);
    }

    /**
     * A single tier whose goal of 5 is fixed in createSuperNinjiaAchievement rather than passed in
     * here.
     */
    private final static void createSuperNinjiaGroup(Context context) {
        AchievementGroup group = new AchievementGroup(_finishedAllStep, PREFERENCE_ACHIEVEMENT_FINISHED_ALL, context);
        group.addAchievement(createSuperNinjiaAchievement(R.string.achi_title_super_ninjia, context));

        _achievementMap.put(ACHIEVEMENT_TAG_FINISHED_ALL, group);
    }

    /**
     * The per-category wrappers only choose the description resource; createAchievement puts the
     * goal into it.
     */
    private final static Achievement createPlatformJumpAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_platform_jump_desc, context);
    }

    private final static Achievement createHighFlyNinjaAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_high_fly_ninja_desc, context);
    }

    private final static Achievement createHighSpeedRunAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_high_speed_run_desc, context);
    }

    private final static Achievement createTotalKillAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_total_kill_desc, context);
    }

    private final static Achievement createTotalJumpAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_total_jump_desc, context);
    }

    private final static Achievement createTotalRunAchievement(int goalValue, int titleStringId, Context context) {
        return createAchievement(goalValue, titleStringId, R.string.achi_title_total_run_desc, context);
    }

    private final static Achievement createSuperNinjiaAchievement(int titleStringId, Context context) {
        return createAchievement(5, titleStringId, R.string.achi_title_super_ninjia_desc, context);
    }

    /**
     * The title comes straight from the resource. The description is the category text passed
     * through StringUtil.format with goalValue, so one resource serves every tier; for example,
     * the total kill tiers get 30, 100 and 200. value stays 0, and every goal created here is at
     * least 1, so checkCondition starts false.
     */
    private final static BaseAchievement createAchievement(int goalValue, int titleStringId, int descStringId, Context context) {
        BaseAchievement achievement = new BaseAchievement();
        achievement.goalValue = goalValue;
        achievement.title = context.getString(titleStringId);
        achievement.description = StringUtil.format(context.getString(descStringId), achievement.goalValue);
        return achievement;
    }

    /**
     * Only queues the write; nothing reaches preferences until persistAchievement runs.
     */
    public final static void addToPersistCache(String key, int value) {
        _achiPersistCache.put(key, value);
    }

    /**
     * Writes each queued entry, then clears the queue so that no entry is written twice.
     */
    public final static void persistAchievement(final Context context) {
        if (_achiPersistCache.size() > 0) {
            Set<String> keys = _achiPersistCache.keySet();
            for (String key : keys) {
                DefaultPreferenceUtil
                        .setInt(context, key, _achiPersistCache.get(key));
            }
            _achiPersistCache.clear();
        }

        // Saves only on a strict improvement. For example, totalRunMeter 5200 against
        // historyBestScore 4000 saves 5200, sets the field, and posts a user update carrying
        // "5200" as its third argument. An equal score posts nothing.
        if (GameData.totalRunMeter > historyBestScore) {
            DefaultPreferenceUtil.setInt(context, PREFERENCE_HISTORY_BEST_SCORE, GameData.totalRunMeter);

            historyBestScore = GameData.totalRunMeter;

            Game.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string is built when the runnable runs, so it carries whatever
                    // historyBestScore holds at that moment.
                    String score  = ""+historyBestScore;

                    MDS_User.getInstance().updateUserInfo(
                            null,
                            null,
                            score,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
                }
            });

        }

         // Posted on every call, with or without an improvement; it reads GameData.totalRunMeter
         // when it runs on the UI thread, not when it is posted.
         Game.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MDS_Rank.getInstance().uploadMyScore(GameData.totalRunMeter);
            }
        });

    }
}
