package net.evsavan.commons.ormlite;

/**
 * Hands the changed tables on to notifyChange.
 */
public abstract class AbstractChangeSupport implements ChangeSupportable {

    @Override
    public void fireChange(Table<?> ... tables) {
        notifyChange(tables);
    }

    protected abstract void notifyChange(Table<?> ... tables);
}
