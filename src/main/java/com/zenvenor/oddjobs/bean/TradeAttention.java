/*
 * One industry with its follow flag. The flag is the only mutable field, and equality rests on id
 * alone.
 */
package com.zenvenor.oddjobs.bean;

/**
 * An industry with the user's follow state (isattention 1 followed, 0 not): {id, name, isattention}.
 */
public class TradeAttention {
    private String id;
    private String name;
    private int isattention;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsattention() {
        return isattention;
    }

    /**
     * Changing the flag leaves equals and hashCode unchanged, so the object stays findable in a
     * HashSet after the switch.
     */
    public void setIsattention(int isattention) {
        this.isattention = isattention;
    }

    /**
     * Tabs are stored as JSON and read back as new objects, so an industry is the same tab when
     * its id is the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TradeAttention)) return false;
        TradeAttention that = (TradeAttention) o;
        // For example, id "7" followed equals id "7" not followed, and two null ids are equal too.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
