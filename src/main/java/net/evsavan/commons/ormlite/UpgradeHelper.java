/*
 * Passes each table through the SinceUpgradeChecker one at a time and creates the accepted ones
 * with ORMLite's TableUtils on the connection source it holds.
 */
package net.evsavan.commons.ormlite;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Creates the tables that the checker calls new and leaves the others alone.
 */
public class UpgradeHelper {

    private final ConnectionSource mConnectionSource;
    private final SinceUpgradeChecker mUpgradeChecker;

    public UpgradeHelper(ConnectionSource connectionSource, SinceUpgradeChecker upgradeChecker) {
        this.mConnectionSource = connectionSource;
        this.mUpgradeChecker = upgradeChecker;
    }

    /**
     * For example, with a checker built from versions 1 and 2, a table since 2 is created and a
     * table since 1 is skipped.
     */
    public void upgrade(Table<?> table) throws SQLException {
        if (mUpgradeChecker.isNew(table)) {
            TableUtils.createTable(mConnectionSource, table.config());
        }
    }
}
