/*
 * Holder for one organisation level, kept as text.
 */
package com.melvitix.app.model;

/**
 * 组织级别
 */
public class Rank {
    private String rank;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
