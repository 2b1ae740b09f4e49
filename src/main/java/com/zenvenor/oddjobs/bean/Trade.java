/*
 * A flat industry or position entry of id and NAME, with no children, unlike QZ_Trade.
 */
package com.zenvenor.oddjobs.bean;

/**
 * An industry or job position: {id, NAME}.
 */
public class Trade {
    private String id;
    private String NAME;

    public String getId() {
        return id;
    }

    public String getNAME() {
        return NAME;
    }
}
