package net.evsavan.commons.ormlite;

/**
 * Calls a table new when the version that added it lies after oldVersion, up to newVersion.
 */
public class SinceUpgradeChecker {

    private final int mOldVersion;
    private final int mNewVersion;

    public SinceUpgradeChecker(int oldVersion, int newVersion) {
        this.mOldVersion = oldVersion;
        this.mNewVersion = newVersion;
    }

    public boolean isNew(Table<?> table) {
        return mOldVersion < table.since() && table.since() <= mNewVersion;
    }
}
