/*
 * Base record for one history entry: it stamps its creation time and carries a type that
 * subclasses set. It also stores the running index, clamped to the GlobalState bounds.
 */
package com.teltafen.nnect.ui.connectedness;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ConnectednessItem {
    private UUID id;
    private Date date;
    protected int kType;
    private int connectednessIdx;

    public ConnectednessItem( UUID _id) {
        id = _id;
        date = Calendar.getInstance().getTime();
    }

    public UUID getId(){ return id;}

    public int getType(){ return kType;}

    public Date getDate() { return date; }

    public int getConnectednessIdx(){return connectednessIdx;}

    /**
     * Clamps into kConIdxMin..kConIdxMax, so addConnectednessIdx stops at either bound instead of
     * passing it.
     */
    public void setConnectednessIdx(int connectednessIdx) { this.connectednessIdx = Math.min( GlobalState.kConIdxMax,
            Math.max(GlobalState.kConIdxMin, connectednessIdx)); }

    public void addConnectednessIdx(int addConnectednessIdx){
        setConnectednessIdx( getConnectednessIdx() + addConnectednessIdx);
    }
}
