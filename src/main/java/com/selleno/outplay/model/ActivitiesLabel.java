/*
 * Tag value with id, pid and aid numbers, whose identity for equals and hashCode rests on id
 * alone.
 */
package com.selleno.outplay.model;

public class ActivitiesLabel {
    public int id;
    public String value;
    public int pid;
    public int aid;

    /**
     * Leaves id at 0, so every label built this way equals the others and hashes to 31.
     */
    public ActivitiesLabel(String value) {
        this.value = value;
    }

    public ActivitiesLabel(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public ActivitiesLabel() {
        super();
    }

    @Override
    public int hashCode() {
        return 31 + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivitiesLabel other = (ActivitiesLabel) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
