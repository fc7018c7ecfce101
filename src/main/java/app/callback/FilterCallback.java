package app.callback;

/**
 * Result of FilterDialog: a filter as "label:value", or the filter cleared.
 */
public interface FilterCallback {
    void onFilterSelected(String filter);

    /**
     * Called instead of onFilterSelected when the filter is removed.
     */
    void onFilterCleared();
}
