package app.notifications;

import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

import java.util.List;

/**
 * The linked user ids of one origin, as one row of the notification details.
 */
public final class LinkedAccountGroup {
    public final BIDOrigin origin;
    public final List userIds;

    public LinkedAccountGroup(BIDOrigin origin, List userIds) {
        this.origin = origin;
        this.userIds = userIds;
    }
}
