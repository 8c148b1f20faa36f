package norterex;

/**
 * Writes into the store under the position of the entry that owns the call being dispatched;
 * -1 while none is.
 */
class ChangeCursor {
    private final ChangeStore store;
    private int index = -1;

    ChangeCursor(ChangeStore store) {
        this.store = store;
    }

    void setIndex(int index) {
        this.index = index;
    }

    void record(String path) {
        if (this.index >= 0) {
            this.store.getOwners().put(path, this.index);
        }
    }

    /**
     * Forgets the positions recorded, which entry changes make stale.
     */
    void clear() {
        this.store.getOwners().clear();
    }

    void close() {
        this.store.close();
    }
}
