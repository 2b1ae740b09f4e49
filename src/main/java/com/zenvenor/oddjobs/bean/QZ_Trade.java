/*
 * A position group that nests the same type in childlist. A group and a position therefore share
 * one shape, and the class sets no limit on the depth.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * A full-time position group with its positions: {id, NAME, childlist}.
 */
public class QZ_Trade {
    private String id;
    private String NAME;
    /**
     * Has no default value, so it is null until filled; check it before looping over it.
     */
    private List<QZ_Trade> childlist;

    public String getId() {
        return id;
    }

    public String getNAME() {
        return NAME;
    }

    public List<QZ_Trade> getChildlist() {
        return childlist;
    }
}
