package net.evsavan.commons.ormlite;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * A database that runs transactions and reports table changes.
 */
public interface DatabaseHelper {

    <E> E callInTransaction(Callable<E> callable) throws SQLException;

    ChangeSupportable getChangeSupportable();
}
