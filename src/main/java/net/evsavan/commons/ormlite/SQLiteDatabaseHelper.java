/*
 * Base SQLite helper built on OrmLite that creates its schema from the Table list a subclass
 * supplies, and hands out DAOs, transactions and change notification over one connection source.
 * onCreate creates each table in list order, while onUpgrade passes each table to an UpgradeHelper
 * driven by a SinceUpgradeChecker built from the old and new versions. Both log any error and
 * rethrow it as android.database.SQLException. Each constructor builds the change notifier once
 * through the overridable createChangeSupportable; the default maps tables to URIs with the
 * subclass's getUri and notifies the ContentResolver.
 */
package net.evsavan.commons.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class SQLiteDatabaseHelper extends OrmLiteSqliteOpenHelper implements DatabaseHelper {

    private static final String TAG = SQLiteDatabaseHelper.class.getSimpleName();

    private final ChangeSupportable mChangeSupport;

    public SQLiteDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        // This runs inside the superclass constructor chain, so an override of
        // createChangeSupportable runs before subclass fields are initialised and must not read
        // them.
        mChangeSupport = createChangeSupportable(context);
    }

    public SQLiteDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion, File configFile) {
        super(context, databaseName, factory, databaseVersion, configFile);
        mChangeSupport = createChangeSupportable(context);
    }

    public SQLiteDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion, InputStream stream) {
        super(context, databaseName, factory, databaseVersion, stream);
        mChangeSupport = createChangeSupportable(context);
    }

    public SQLiteDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
        mChangeSupport = createChangeSupportable(context);
    }

    /**
     * Override to supply another notifier; whatever is returned here is what getChangeSupportable
     * hands out for the helper's lifetime.
     */
    protected ChangeSupportable createChangeSupportable(Context context) {
        return new ContentResolverChangeSupport(context);
    }

    protected abstract Uri getUri(Table<?> table);

    protected abstract List<Table<?>> getTables();

    /**
     * D is inferred from the caller's target type and cast unchecked, so a wrong target type shows
     * up as a ClassCastException where the caller assigns or uses the result.
     */
    public <D extends Dao<E, ?>, E> D dao(Table<E> table) throws SQLException {
        @SuppressWarnings("unchecked")
        D dao = (D) DaoManager.createDao(getConnectionSource(), table.dataClass());
        return dao;
    }

    @Override
    public <E> E callInTransaction(Callable<E> callable) throws SQLException {
        return TransactionManager.callInTransaction(getConnectionSource(), callable);
    }

    @Override
    public ChangeSupportable getChangeSupportable() {
        return mChangeSupport;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // Tables are created in getTables() order; a failure is rethrown, so none is kept.
        try {
            for (Table<?> table : getTables()) {
                TableUtils.createTable(connectionSource, table.config());
            }
        } catch (SQLException ex) {
            Log.e(TAG, "Unable to create database", ex);
            throw new android.database.SQLException(ex.getMessage(), ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The checker holds the version range, so the helper can decide per table which
            // changes apply between oldVer and newVer.
            SinceUpgradeChecker upgradeChecker = new SinceUpgradeChecker(oldVer, newVer);
            UpgradeHelper upgradeHelper = new UpgradeHelper(connectionSource, upgradeChecker);
            for (Table<?> table : getTables()) {
                upgradeHelper.upgrade(table);
            }
        } catch (Exception ex) {
            // Any Exception is caught here, not only SQLException, and rethrown unchecked, so a
            // failure in any table's upgrade stops the remaining tables from being upgraded.
            Log.e(TAG, "Unable to upgrade database from version " + oldVer
                    + " to new " + newVer, ex);
            throw new android.database.SQLException(ex.getMessage(), ex);
        }
    }

    /**
     * Non-static so that notifyChange can reach the outer helper's getUri.
     */
    protected class ContentResolverChangeSupport extends AbstractChangeSupport {

        private final Context mContext;

        protected ContentResolverChangeSupport(Context context) {
            this.mContext = context;
        }

        protected void notifyChange(Uri uri) {
            // A null observer means no registered observer is skipped, so every observer of the
            // URI is notified.
            mContext.getContentResolver().notifyChange(uri, null);
        }

        @Override
        protected void notifyChange(Table<?> ... tables) {
            for (Table<?> table : tables) {
                notifyChange(SQLiteDatabaseHelper.this.getUri(table));
            }
        }
    }
}
