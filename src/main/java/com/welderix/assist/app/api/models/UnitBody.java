package com.welderix.assist.app.api.models;

/**
 * Body of the unit claim: the id of the user who claims the unit, sent as user_id.
 */
public class UnitBody {

    public final long userId;

    public UnitBody(long userId) {
        this.userId = userId;
    }
}
