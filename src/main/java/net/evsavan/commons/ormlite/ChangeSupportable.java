package net.evsavan.commons.ormlite;

/**
 * Takes the tables that a caller changed and reports them.
 */
public interface ChangeSupportable {

    void fireChange(Table<?> ... tables);
}
