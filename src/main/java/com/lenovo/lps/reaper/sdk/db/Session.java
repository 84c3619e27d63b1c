package com.lenovo.lps.reaper.sdk.db;

/**
 * Entity mapped to table SESSION. One row, the current session, counts its visits.
 */
public class Session {

    /**
     * Id of the one SESSION row that EventDao reads and writes; its visits count the current
     * session.
     */
    static final Long CURRENT = 1L;

    private Long id;
    private int visits;

    public Session() {
    }

    public Session(Long id) {
        this.id = id;
    }

    public Session(Long id, int visits) {
        this.id = id;
        this.visits = visits;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

}
