package net.evsavan.commons.ormlite;

import com.j256.ormlite.table.DatabaseTableConfig;

/**
 * One table of an app's schema: the ORMLite data class that it stores and the database version
 * that added it.
 */
public class Table<E> {

    private final Class<E> mDataClass;
    private final int mSince;

    public Table(Class<E> dataClass, int since) {
        this.mDataClass = dataClass;
        this.mSince = since;
    }

    public Class<E> dataClass() {
        return mDataClass;
    }

    public int since() {
        return mSince;
    }

    public DatabaseTableConfig<E> config() {
        return new DatabaseTableConfig<>(null, mDataClass, null);
    }
}
