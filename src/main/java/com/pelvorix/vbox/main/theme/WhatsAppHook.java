package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.vbox.assistant.ActivityDelegate;
import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.AssistantBundles;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme module of a WhatsApp clone: each of its screens gets the delegate for that screen,
 * chosen by the activity's class name (DecorThemer for screens without one of their own), kept
 * while the activity lives. The launch screen's delegate (DarkModeWhatsAppPage) reads the launch
 * extras into the state below, which every delegate reads:
 * themeMode "day", "night", "gold" or "color"; firstText "share" in share mode; secondText the
 * colour's name; textThree, textFour and textFive the share's function, text and source; textSix
 * "sticker" in sticker mode; flagOne and flagTwo the share's pending contact-list and conversation
 * steps; flagThree the float menu; flagFour its grant; flagFive a wallpaper of the user's own.
 * The engine has no start or stop event: a delegate starts as its activity resumes and stops after
 * it pauses.
 */
public class WhatsAppHook implements AppHook {
    public static String themeMode = "day";
    public static String firstText = "";
    public static String secondText = "";
    public static String textThree = "";
    public static String textFour = "";
    public static String textFive = "";
    public static String textSix = "";
    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;
    public static boolean flagFour;
    public static boolean flagFive;

    private final Map<Activity, ActivityDelegate> delegates = new HashMap<>();

    private ActivityDelegate createDelegate(Activity activity) {
        switch (activity.getClass().getSimpleName()) {
            case "Main": return new DarkModeWhatsAppPage(this, activity);
            case "HomeActivity": return new SystemHelper(this, activity);
            case "Conversation": return new ConversationThemer(this, activity);
            case "ContactPicker": return new ContactPickerThemeModule(this, activity);
            case "ContactInfo": return new ContactInfoThemeModule(this, activity);
            case "CameraActivity": return new CameraThemeModule(this, activity);
            case "CountryPicker": return new CountryPickerThemer(this, activity);
            case "DocumentPickerActivity": return new DocumentPickerThemer(this, activity);
            case "GroupCallParticipantPicker": return new GroupCallPickerTheme(this, activity);
            case "GroupChatInfo": return new GroupChatInfoStyler(this, activity);
            case "GroupMembersSelector": return new GroupMembersSelectorStyler(this, activity);
            case "ListMembersSelector": return new ListMembersTheme(this, activity);
            case "MediaPicker": return new MediaPickerTheme(this, activity);
            case "MediaPreviewActivity": return new MediaPreviewTheme(this, activity);
            case "MyStatusesActivity": return new MyStatusesTheme(this, activity);
            case "NewGroup": return new NewGroupTheme(this, activity);
            case "TextStatusComposer": return new StatusComposerTheme(this, activity);
            case "StatusPrivacyActivity": return new StatusPrivacyTheme(this, activity);
            case "StatusRecipientsActivity": return new StatusRecipientsTheme(this, activity);
            case "SolidColorWallpaperPreview": return new WallpaperPreviewThemer(this, activity);
            case "SharedContactArray": return new ContactListThemer(this, activity);
            case "SettingsChatHistory": return new ChatHistoryThemeModule(this, activity);
            case "Settings": return new SettingsThemer(this, activity);
            case "AccountSettings": return new AccountSettingsThemeModule(this, activity);
            case "PrivacySettings": return new PrivacySettingsThemeModule(this, activity);
            case "ProfileSettings": return new ProfileSettingsThemeModule(this, activity);
            case "WallpaperSettings": return new WallpaperSettingsThemeModule(this, activity);
            case "Backup": return new BackupTheme(this, activity);
            case "Registration": return new RegistrationThemeModule(this, activity);
            default: return new DecorThemer(this, activity);
        }
    }

    @Override
    public String getId() {
        return "whatsapp_theme";
    }

    @Override
    public boolean handlesPackage(String packageName) {
        return AssistantBundles.isWhatsApp(packageName);
    }

    @Override
    public void onCreate(Activity activity) {
        ActivityDelegate delegate = createDelegate(activity);
        delegates.put(activity, delegate);
        delegate.onCreate();
    }

    @Override
    public void onCreateLate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        ActivityDelegate delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.onStart();
            delegate.onResume();
        }
    }

    /**
     * The screen is themed; then a share's pending step for it counts as done.
     */
    @Override
    public void onResumeLate(Activity activity) {
        ActivityDelegate delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.applyTheme();
            WaEventReporter.onActivityVisible(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        ActivityDelegate delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onPauseLate(Activity activity) {
        ActivityDelegate delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        ActivityDelegate delegate = delegates.remove(activity);
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onDestroyLate(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityDelegate delegate = delegates.get(activity);
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStartActivity(Intent intent) {
    }

    @Override
    public void onAddToDisplay(View decorView, Object layoutParams) {
    }
}
