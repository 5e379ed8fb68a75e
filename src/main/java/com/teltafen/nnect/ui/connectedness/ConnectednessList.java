/*
 * Keeps the connectedness history newest first in Items, together with a running index and the
 * time of the last entry. Each entry stores a snapshot of the index taken right after it was
 * added. addItem resyncs the total from the newest snapshot, applies the missed-day score for each
 * calendar day since then, and adds the entry's type score. Deleting an entry or toggling a
 * photo's text shifts that entry, every newer snapshot and the total by the same amount. A photo
 * added on a day that already has one scores nothing, and text counts only if no same-day photo
 * has text.
 */
package com.teltafen.nnect.ui.connectedness;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ConnectednessList {
    public ArrayList<ConnectednessItem> Items;
    /**
     * Return codes of checkOtherPhoto: no same-day photo, only photos without text, or at least
     * one photo with text.
     */
    private static int NO_PHOTO = 0;
    private static int PHOTO_ONLY = 1;
    private static int PHOTO_TEXT = 2;

    private int connectednessQuoteNumber;

    private int connectednessExerciseNumber;
    private int connectednessIdx;
    private Date lastTime;

    public ConnectednessList(){
        Items = new ArrayList<ConnectednessItem>();
        // No quote or exercise is recorded yet, so the first one of each counts whatever its number.
        connectednessQuoteNumber = -1;
        connectednessExerciseNumber = -1;
        // A new list starts at the lowest index and dates its last entry to now, so an entry added
        // the same day sees no missed days.
        connectednessIdx = GlobalState.kConIdxMin;
        lastTime = Calendar.getInstance().getTime();
    }

    public void deleteItem( int cItemNum ){
        // Out-of-range positions are ignored.
        if(cItemNum<0 || cItemNum>=Items.size()) return;
        ConnectednessItem item = Items.get(cItemNum);
        int subtractValue = GlobalState.kConnectednessScore[item.getType()];
        if( item instanceof PhotoItem ){
            int checkRet = checkOtherPhoto(cItemNum);
            // The photo's own text score is taken back only if no other same-day photo has text,
            // matching modTextPhoto, which grants nothing in that case.
            if(!((PhotoItem)item).getText().isEmpty() && checkRet != PHOTO_TEXT){
                subtractValue += GlobalState.kConnectednessScore[GlobalState.kTypeText];
            }
            // When any other photo shares the day, the photo score is dropped from the amount, so
            // the day keeps one photo score.
            if(checkRet != NO_PHOTO){
                subtractValue -= GlobalState.kConnectednessScore[GlobalState.kTypePhoto];
            }
        }
        // Walks from this entry up to index 0, the newest, because only snapshots taken at or
        // after it include its score. For example, removing entry 2 worth 10 lowers entries 2, 1
        // and 0 by 10. Each snapshot is clamped, so at a bound the change can be smaller.
        for (int j = cItemNum; j >= 0; j--) {
            Items.get(j).setConnectednessIdx(Items.get(j).getConnectednessIdx() - subtractValue);
        }
        addConnectednessIdx(-subtractValue);
        Items.remove( cItemNum );
    }

    /**
     * Only photo entries can match; the first whose photo UUID equals riUuid is removed.
     */
    public void deleteConnectednessItem( UUID riUuid ){
        for (int i = 0; i<Items.size(); i++ ) {
            if( Items.get( i ) instanceof  PhotoItem && (((PhotoItem)Items.get( i )).getPhotoUuid().compareTo( riUuid ) == 0) ) {
                deleteItem( i );
                return;
            }
        }
    }

    public int getConnectednessQuoteNumber() {
        return connectednessQuoteNumber;
    }

    public void setConnectednessQuoteNumber(int connectednessQuoteNumber) {
        this.connectednessQuoteNumber = connectednessQuoteNumber;
    }

    public int getConnectednessExerciseNumber() {
        return connectednessExerciseNumber;
    }

    public void setConnectednessExerciseNumber(int connectednessExerciseNumber) {
        this.connectednessExerciseNumber = connectednessExerciseNumber;
    }

    public int getConnectednessIdx(){
        return connectednessIdx;
    }
    public void setConnectednessIdx(int _connectednessIdx){
        this.connectednessIdx = Math.min( GlobalState.kConIdxMax, Math.max(GlobalState.kConIdxMin, _connectednessIdx)); }
    public void addConnectednessIdx(int _addConnectednessIdx){
        setConnectednessIdx( getConnectednessIdx() + _addConnectednessIdx);
    }

    public Date getLastTime(){
        return lastTime;
    }
    public void setLastTime(Date lastTime){
        this.lastTime = lastTime;
    }

    public void addItem( ConnectednessItem cItem){

        // Resyncs the total and last time from the newest entry, so the new entry builds on the
        // index right after it.
        if(Items.size()>0) {
            setConnectednessIdx(Items.get(0).getConnectednessIdx());
            setLastTime(Items.get(0).getDate());
        }

        // diffDays counts calendar days from the last entry to the new one. An entry two local
        // days later applies 2 × the missed-day score before its own score is added.
        int daysPast = diffDays(cItem.getDate(), lastTime);
        int todayDecrease = daysPast * GlobalState.kConnectednessScore[GlobalState.kTypeMissedDay];
        addConnectednessIdx(todayDecrease);

        Items.add(0, cItem);
        setLastTime(cItem.getDate());

        int addValue = GlobalState.kConnectednessScore[cItem.getType()];
        if( cItem instanceof PhotoItem ) {
            // checkOtherPhoto(0) scans only the older entries from index 1 on, since nothing is
            // newer than index 0.
            if(checkOtherPhoto(0) != NO_PHOTO) addValue = 0;
        }
        addConnectednessIdx(addValue);
        Items.get(0).setConnectednessIdx(this.getConnectednessIdx());
    }

    /**
     * Adding text to an empty photo grants score[3], and clearing the text takes it back. Other
     * edits only replace the text. This entry, every newer one and the total are adjusted, so the
     * bonus outlasts addItem's resync from the newest entry and deleteItem takes it back from each.
     */
    public void modTextPhoto( UUID riUuid, String _text ){
        int commentAddValue = GlobalState.kConnectednessScore[GlobalState.kTypeText];
        for (int i = 0; i<Items.size(); i++ ) {
            if( Items.get( i ) instanceof  PhotoItem && (((PhotoItem)Items.get( i )).getPhotoUuid().compareTo( riUuid ) == 0) ) {
                PhotoItem pItem = (PhotoItem)Items.get( i );
                if(pItem.getText().isEmpty() && !_text.isEmpty()){
                    // If a same-day photo already has text, the text score was counted there, so
                    // this edit changes no score.
                    if(checkOtherPhoto(i) == PHOTO_TEXT) commentAddValue = 0;
                    addConnectednessIdx(commentAddValue);
                    for (int j = i; j >= 0; j--) {
                        Items.get( j ).addConnectednessIdx(commentAddValue);
                    }
                } else if(!pItem.getText().isEmpty() && _text.isEmpty()){
                    if(checkOtherPhoto(i) == PHOTO_TEXT) commentAddValue = 0;
                    addConnectednessIdx(-commentAddValue);
                    for (int j = i; j >= 0; j--) {
                        Items.get( j ).addConnectednessIdx(-commentAddValue);
                    }
                }
                pItem.setText( _text );
            }
        }
    }
    /**
     * Sets the fallback text that the adapter shows when a photo has no text of its own. Every
     * photo with a matching UUID is updated, and no score changes.
     */
    public void modDefaultTextPhoto( UUID riUuid, String _text ){
        for (int i = 0; i<Items.size(); i++ ) {
            if( Items.get( i ) instanceof  PhotoItem && (((PhotoItem)Items.get( i )).getPhotoUuid().compareTo( riUuid ) == 0) ) {
                PhotoItem pItem = (PhotoItem)Items.get( i );
                pItem.setDefaultText( _text );
            }
        }
    }

    // Looks for other photos on the same day as the given item
    private int checkOtherPhoto( int cItemNum ) {
        // Same-day entries are adjacent because Items is newest first. Each loop walks outward
        // until it reaches an entry from another day, skipping same-day entries that are not
        // photos. Any same-day photo with text returns PHOTO_TEXT at once.
        int ret = NO_PHOTO;
        if(cItemNum<0 || cItemNum>=Items.size()) return ret;
        Date curDate = Items.get(cItemNum).getDate();
        for (int j = cItemNum + 1; j<Items.size(); j++) {
            ConnectednessItem nItem = Items.get(j);
            if (diffDays(nItem.getDate(), curDate) == 0) {
                if (nItem instanceof PhotoItem){
                    if (!((PhotoItem) nItem).getText().isEmpty()) return PHOTO_TEXT;
                    else ret = PHOTO_ONLY;
                }
            } else {
                break;
            }
        }
        for (int j = cItemNum - 1; j>=0 ; j--) {
            ConnectednessItem pItem = Items.get(j);
            if (diffDays(pItem.getDate(), curDate) == 0) {
                if (pItem instanceof PhotoItem){
                    if (!((PhotoItem) pItem).getText().isEmpty()) return PHOTO_TEXT;
                    else ret = PHOTO_ONLY;
                }
            } else {
                break;
            }
        }
        return ret;
    }

    /**
     * Compares local midnights, so 23:59 and 00:01 the next day are 1 day apart. The result is
     * positive when _date is later, and rounded, so a 23- or 25-hour day at a clock change counts
     * as 1.
     */
    private int diffDays(Date _date, Date _curDate){
        Date date = removeHoursMinutes(_date);
        Date curDate = removeHoursMinutes(_curDate);
        long diffInMillies = date.getTime() - curDate.getTime();
        return (int) Math.round((double) diffInMillies / TimeUnit.DAYS.toMillis(1));
    }

    private Date removeHoursMinutes(Date date) {
        // Truncates to local midnight in the default time zone, which lets diffDays compare
        // calendar days.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
