/*
 * Contract for objects carrying a mutable sort-letters string.
 */
package com.melvitix.app.model;

public interface ILeagueOrg {
    String getSortLetters();

    void setSortLetters(String sortLetters);
}
