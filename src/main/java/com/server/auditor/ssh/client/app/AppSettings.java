package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

/**
 * The account state, kept in SharedPreferences (premium access in memory). A new store is a
 * signed-out account: not authenticated, no team, no sharing, no api key, no premium access.
 */
public class AppSettings {

    private static AppSettings instance;

    private final SharedPreferences preferences;
    private final MutableLiveData<Boolean> syncInProgress = new MutableLiveData<>();
    private boolean premiumAccess;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Key-value storage for values that are not secret. */
    public SharedPreferences getInsensitiveKeyValueRepository() {
        return preferences;
    }

    public boolean isAuthenticated() {
        return preferences.getBoolean("is_authenticated", false);
    }

    public boolean isTeamOwner() {
        return preferences.getBoolean("is_team_owner", false);
    }

    public boolean hasTeam() {
        return preferences.getBoolean("has_team", false);
    }

    public boolean isSharingAvailable() {
        return preferences.getBoolean("is_sharing_available", false);
    }

    /** The signed-in account's key, or null when signed out. */
    public ApiKey getApiKey() {
        String username = preferences.getString("username", null);
        return username == null ? null : new ApiKey(username);
    }

    public void setTrialOffered(boolean offered) {
        preferences.edit().putBoolean("trial_offered", offered).apply();
    }

    /** Whether a sync is running; the sync service sets it. */
    public MutableLiveData<Boolean> getSyncInProgress() {
        return syncInProgress;
    }

    /** The purchase check: false until a purchase is recorded through setPremiumAccess. */
    public boolean hasPremiumAccess() {
        return premiumAccess;
    }

    /** Records a purchase. Only tests call it: the billing stand-in never grants one. */
    public void setPremiumAccess(boolean premiumAccess) {
        this.premiumAccess = premiumAccess;
    }

    public static class ApiKey {

        private final String username;

        ApiKey(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }
}
