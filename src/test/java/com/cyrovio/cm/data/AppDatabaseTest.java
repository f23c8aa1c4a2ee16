/*
 * Exercises AppDatabase on a fresh instance per test: the seeded settings and theme rows,
 * insertion rules for themes and apps, the lock-state query, and whether getters release their
 * cursors. rows flattens the chosen cursor columns into "a/b" strings and closes the cursor, so a
 * query's order and content compare as one list.
 */
package com.cyrovio.cm.data;

import android.database.Cursor;

import com.cyrovio.cm.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppDatabase: seeded defaults, one row per app and theme, locked apps first, the last clean time. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void seededRowsHoldTheDefaultsAndThemesAndLastPersist() {
        AppDatabase db = TestSupport.freshDatabase();
        // Values follow the getter order: type, password, question number, answer, then the four
        // switches as strings.
        assertEquals(List.of("pin", "", "-1", "", "true", "false", "true", "true"), List.of(db.getPasswordType(),
                db.getPassword(), db.getQuestionNo(), db.getAnswer(), db.getProtectFromInstallUninstall(),
                db.getHidePatternLine(), db.getNewAppReminder(), db.getVibrate()));
        assertEquals(List.of("com.cyrovio.cm", "0", "com.cyrovio.cm", "0", "app"), List.of(db.getThemePkg(),
                db.getThemeName(), db.getBgThemePkg(), db.getBgThemeName(), db.getBgThemeType()));
        assertEquals("", db.getLast());
        db.insertTheme("com.cyrovio.cm", "1");
        db.insertTheme("other.theme", "1");
        // The repeated pair is stored once, and the seeded own-package theme "0" stays first.
        db.insertTheme("other.theme", "1");
        assertEquals(List.of("com.cyrovio.cm/0", "com.cyrovio.cm/1", "other.theme/1"), rows(db.getAllThemes(), 1, 2));
        db.setLast("1700000000");
        // A second freshDatabase() call still reads the value, so the last clean time outlives
        // that reset.
        assertEquals("1700000000", TestSupport.freshDatabase().getLast());
    }

    @Test
    public void appsKeepOneRowPerPackageListLockedFirstByNameAndReportLockState() {
        AppDatabase db = TestSupport.freshDatabase();
        db.insertApp("Zebra", "p.z", "false");
        db.insertApp("Mail", "p.m", "true");
        db.insertApp("Alarm", "p.a", "false");
        db.insertApp("Chat", "p.c", "true");
        // Reusing package p.m under another name is ignored: Mail keeps its name and locked state.
        db.insertApp("Other Name", "p.m", "false");
        // Names come back lower-cased; locked rows (chat, mail) precede unlocked ones (alarm,
        // zebra), each group in name order.
        assertEquals(List.of("chat/p.c/true", "mail/p.m/true", "alarm/p.a/false", "zebra/p.z/false"),
                rows(db.getAllApps(), 1, 2, 3));
        assertTrue(db.isAppLocked("p.m"));
        assertFalse(db.isAppLocked("p.a"));
        assertFalse(db.isAppLocked("not.there"));
        db.setAppStatus(false, "p.m");
        assertFalse(db.isAppLocked("p.m"));
    }

    @Test
    public void gettersCloseTheirCursors() {
        AppDatabase db = TestSupport.freshDatabase();
        db.insertApp("Mail", "p.m", "true");
        // The count is taken after setup, so only the four calls below, including a miss on
        // not.there, are measured.
        int open = ShadowCloseGuard.getErrors().size();
        db.getPassword();
        db.isAppLocked("p.m");
        db.isAppLocked("not.there");
        db.getLast();
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    private static List<String> rows(Cursor c, int... columns) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // The separator goes before every column but the first.
            for (int col : columns) row.append(row.length() > 0 ? "/" : "").append(c.getString(col));
            out.add(row.toString());
        }
        c.close();
        return out;
    }
}
