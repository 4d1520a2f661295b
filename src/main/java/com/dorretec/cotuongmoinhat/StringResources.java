/*
 * Keeps the game's user-facing texts in public static fields so any class can read them without a
 * Context. loadStrings fills them from the app's string resources, so it has to run once with a
 * valid Context before the texts are shown.
 */
package com.dorretec.cotuongmoinhat;

import android.content.Context;

public final class StringResources {
    /**
     * Each field starts as the placeholder "load" and keeps it until loadStrings runs, so a read
     * made too early shows that word instead of the real text.
     */
    public static String blackWinText = "load";
    public static String redWinText = "load";
    public static String ongoingText = "load";
    public static String unfinishedText = "load";
    public static String drawAlertText = "load";
    public static String tooLongAlertText = "load";
    public static String regenerateAlertText = "load";
    public static String exitConfirmText = "load";
    public static String blackHintText = "load";
    public static String redHintText = "load";
    public static String selectButtonText = "load";
    public static String startButtonText = "load";
    public static String backButtonText = "load";
    public static String settingsText = "load";
    public static String adLoadedText = "load";
    public static String addLevelText = "load";
    public static String deleteLevelText = "load";
    public static String levelNoteText = "load";
    public static String thinkingText = "load";
    public static String resultText = "load";

    /**
     * Looks up each resource with context.getString and stores it in its field. The assignments
     * are independent, so running this again just overwrites every field with the current resource
     * text.
     */
    public static void loadStrings(Context context) {
        blackWinText = context.getString(R.string.common_result_blackWin);
        redWinText = context.getString(R.string.common_result_redWin);
        ongoingText = context.getString(R.string.common_result_ongoing);
        context.getString(R.string.common_result_draw);
        context.getString(R.string.common_result_stopped);
        unfinishedText = context.getString(R.string.common_result_unfinished);
        drawAlertText = context.getString(R.string.common_alert_draw);
        tooLongAlertText = context.getString(R.string.common_alert_tooLong);
        regenerateAlertText = context.getString(R.string.common_alert_regenerate);
        backButtonText = context.getString(R.string.common_button_back);
        context.getString(R.string.common_button_next);
        selectButtonText = context.getString(R.string.common_button_select);
        startButtonText = context.getString(R.string.common_button_start);
        blackHintText = context.getString(R.string.common_hint_black);
        redHintText = context.getString(R.string.common_hint_red);
        exitConfirmText = context.getString(R.string.common_confirm_exit);
        context.getString(R.string.common_confirm_restart);
        // Field names here do not follow the resource names: settingsText reads R.string.sett and,
        // further down, resultText reads R.string.check.
        settingsText = context.getString(R.string.sett);
        adLoadedText = context.getString(R.string.common_ad_adLoaded);
        addLevelText = context.getString(R.string.add_level);
        deleteLevelText = context.getString(R.string.delete_level);
        levelNoteText = context.getString(R.string.levelnote);
        thinkingText = context.getString(R.string.thinking);
        resultText = context.getString(R.string.check);
    }
}
