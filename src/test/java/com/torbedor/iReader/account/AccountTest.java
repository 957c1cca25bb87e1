/*
 * Tests Account, resetting its singleton before each test and again mid-test to act like a
 * restart. The tests cover login data, URL parameters, change callbacks and logout. They also
 * cover loading a stored account from preferences or, when those are blank, from a backup file
 * whose CRC must match.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Nulling the static instance forces getInstance to build and load a new Account, so any state
     * can only come from what was stored.
     */
    private static Account fresh() throws Exception {
        Field f = Account.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Account.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @Test
    public void loginStateNamesParamsAndChangeNotifications() {
        Account account = Account.getInstance();
        List<String> seen = new ArrayList<>();
        IAccountChangeCallback cb = new IAccountChangeCallback() {
            @Override
            public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
                seen.add("before " + oldAccount + ">" + newAccount);
                return false;
            }

            @Override
            public boolean onAfterAccountChange(String oldAccount, String newAccount) {
                seen.add("after " + oldAccount + ">" + newAccount);
                return false;
            }
        };
        account.registerChangeCallback(cb);
        account.updateFullUserInfo("u1", "key1", "//img/a.png", "reader1", "2", "Nick", "", "13800000000", "eid9");
        account.unregisterChangeCallback(cb);

        assertEquals("reader1", account.getUserName());
        // The protocol-relative avatar "//img/a.png" is returned with "https:" in front.
        assertEquals("https://img/a.png", account.getAvatar());
        assertTrue(account.isLoggedInWithKey());
        // The parameters start with zyeid, usr and rgt and end with ku and kt, built from the
        // values just stored.
        assertTrue(account.getUrlParam().startsWith("zyeid=eid9&usr=reader1&rgt=2&p1="));
        assertTrue(account.getUrlParam().endsWith("&ku=reader1&kt=key1"));
        // Each callback fired once, and the old name is empty because the fresh account had none.
        assertEquals("[before >reader1, after >reader1]", seen.toString());

        account.logout();
        assertFalse(account.isLoggedInWithKey());
        // The default "x" would come back if the key were absent, so "" shows logout writes an
        // empty key rather than removing it, while the user name stays.
        assertEquals("", SPHelper.getInstance().getString("UserKEN", "x"));
        assertEquals("reader1", account.getUserName());
    }

    @Test
    public void updateUserInfoFullStoresTheUserInsteadOfRecursing() {
        Account account = Account.getInstance();
        account.updateUserInfoFull("k", "reader2", "139", "Nick2", "1", "a", "", "tag");
        assertEquals("reader2", account.getUserName());
        assertEquals("139", account.getPhone());
        assertEquals("k", account.getUserKey());
    }

    @Test
    public void storedAccountLoadsFromPrefsThenFromTheCrcBackup() throws Exception {
        Account.getInstance().updateUserNameAndType("reader3", "5");
        // Runs any work the update posted to the main looper before the instance is replaced.
        ShadowLooper.idleMainLooper();

        Account reloaded = fresh();
        reloaded.login(APP.getAppContext(), null);
        assertEquals("reader3", reloaded.getUserName());
        assertTrue(reloaded.isLoginSuccess());

        // Without the preferences the CRC-checked backup file restores the account.
        SPHelper.getInstance().setString("UserName", "");
        // With UserName blanked in the preferences, login must fall back to the backup file.
        Account fromBackup = fresh();
        fromBackup.login(APP.getAppContext(), null);
        assertEquals("reader3", fromBackup.getUserName());
        assertEquals("5", fromBackup.getUserType());
    }

    @Test
    public void corruptedBackupIsNotLoaded() throws Exception {
        Account.getInstance().updateUserNameAndType("reader4", "5");
        SPHelper.getInstance().setString("UserName", "");
        try (RandomAccessFile f = new RandomAccessFile(PATH.getBackupDir() + "ireader2.db", "rw")) {
            // Overwriting the byte at offset 2 changes the file so its CRC no longer matches, and
            // login then loads nothing.
            f.seek(2);
            f.write('X');
        }
        Account account = fresh();
        account.login(APP.getAppContext(), null);
        assertEquals("", account.getUserName());
        assertFalse(account.isLoginSuccess());
    }
}
