/*
 * Builds a page from a parsed property list: each dictionary in the root's elements array becomes
 * a ScreenElement whose title, type and typeExtra are kept as strings. When built from home.plist,
 * the constructor also overwrites the static settings that the whole process shares, so these
 * reflect the last home page parsed and stay null until one has been.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/** A page of the app; the static values are those of home.plist. */
public class Screen {

    private static String appType;
    private static String appVersion;
    private static String loginPage;
    private static String loginUrl;
    private static String incorrectText;

    private final List<ScreenElement> screenElements = new ArrayList<>();

    public Screen(NSDictionary root, boolean home) {
        // A missing elements key or an item that is not a dictionary throws here;
        // FileHandler.getScreen catches that and returns null.
        for (NSObject item : ((NSArray) root.get("elements")).getArray()) {
            NSDictionary element = (NSDictionary) item;
            screenElements.add(new ScreenElement(value(element, "title"), value(element, "type"), value(element, "typeExtra")));
        }
        if (home) {
            appType = value(root, "appType");
            appVersion = value(root, "appVersion");
            loginPage = value(root, "loginPage");
            loginUrl = value(root, "loginUrl");
            incorrectText = value(root, "incorrectText");
        }
    }

    private static String value(NSDictionary dict, String key) {
        NSObject object = dict.get(key);
        // Any value type is turned into text through its Java object, so an integer 1 becomes "1";
        // an absent key gives null.
        return object == null ? null : object.toJavaObject().toString();
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        // Unlike the other getters, this one never returns null: an absent value reads as an empty
        // string.
        return incorrectText == null ? "" : incorrectText;
    }
}
