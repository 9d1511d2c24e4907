/*
 * Tests a SQLite helper subclass under Robolectric, where AppHelper supplies the table list and a
 * content URI for each table. The tests build helpers at set database versions and check table
 * creation and DAO use, transaction rollback, change notification, upgrades that keep existing
 * rows, and SinceUpgradeChecker's version window.
 */
package net.evsavan.commons.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.NotifiedUri;

import java.sql.SQLException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseHelperTest {

    public static class Note {
        @DatabaseField(generatedId = true)
        int id;
        @DatabaseField
        String text;
    }

    public static class Tag extends Note {
    }

    /**
     * NOTES dates from version 1 and TAGS from version 2, so a checker from 1 to 2 treats only
     * TAGS as new.
     */
    private static final Table<Note> NOTES = new Table<>(Note.class, 1);
    private static final Table<Tag> TAGS = new Table<>(Tag.class, 2);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private class AppHelper extends SQLiteDatabaseHelper {

        private final List<Table<?>> mTables;

        AppHelper(int databaseVersion, Table<?> ... tables) {
            super(mContext, "app.db", null, databaseVersion);
            // List.of keeps duplicate tables, and the tests rely on that to make table creation
            // fail.
            this.mTables = List.of(tables);
        }

        @Override
        protected Uri getUri(Table<?> table) {
            return Uri.parse("content://app/" + table.dataClass().getSimpleName());
        }

        @Override
        protected List<Table<?>> getTables() {
            return mTables;
        }
    }

    @Test
    public void createsEveryTableAndHandsOutItsDao() throws Exception {
        // Listing NOTES twice should make building the schema throw.
        assertThrows(Exception.class, () -> new AppHelper(1, NOTES, NOTES).getWritableDatabase());
        AppHelper helper = new AppHelper(2, NOTES, TAGS);
        helper.getWritableDatabase();
        helper.dao(NOTES).create(new Note());
        helper.dao(TAGS).create(new Tag());
        assertEquals(1, helper.dao(NOTES).countOf());
        assertEquals(1, helper.dao(TAGS).countOf());
    }

    @Test
    public void transactionKeepsWritesOrRollsThemBack() throws Exception {
        AppHelper helper = new AppHelper(1, NOTES);
        // create returns the count of rows it inserted, which is 1, and the transaction hands that
        // count back.
        assertEquals(1, (int) helper.callInTransaction(() -> helper.dao(NOTES).create(new Note())));
        // The insert here is followed by a throw, so the final count of 1 holds only if that
        // insert was rolled back.
        assertThrows(SQLException.class, () -> helper.callInTransaction(() -> {
            helper.dao(NOTES).create(new Note());
            throw new SQLException("failed");
        }));
        assertEquals(1, helper.dao(NOTES).countOf());
    }

    @Test
    public void fireChangeNotifiesEachTableUri() {
        AppHelper helper = new AppHelper(2, NOTES, TAGS);
        helper.getChangeSupportable().fireChange(NOTES, TAGS);
        // The shadow resolver records notified URIs in order, so they match the order of the
        // tables passed to fireChange.
        List<NotifiedUri> notified = shadowOf(mContext.getContentResolver()).getNotifiedUris();
        assertEquals(helper.getUri(NOTES), notified.get(0).uri);
        assertEquals(helper.getUri(TAGS), notified.get(1).uri);
    }

    @Test
    public void upgradeAddsNewTablesAndKeepsRows() throws Exception {
        AppHelper first = new AppHelper(1, NOTES);
        first.dao(NOTES).create(new Note());
        first.close();
        // A version 2 helper that lists TAGS twice should fail during the upgrade.
        assertThrows(Exception.class, () -> new AppHelper(2, NOTES, TAGS, TAGS).getWritableDatabase());
        AppHelper second = new AppHelper(2, NOTES, TAGS);
        second.dao(TAGS).create(new Tag());
        // The row written at version 1 is still counted after the upgrade added TAGS.
        assertEquals(1, second.dao(NOTES).countOf());
    }

    @Test
    public void isNewTakesSinceAfterOldUpToNew() {
        SinceUpgradeChecker checker = new SinceUpgradeChecker(1, 2);
        assertFalse(checker.isNew(NOTES));
        assertTrue(checker.isNew(TAGS));
        // A table since 3 lies past newVersion 2, and NOTES fails because since 1 is not after
        // oldVersion 1.
        assertFalse(checker.isNew(new Table<>(Note.class, 3)));
    }
}
