/*
 * The watching user's rights and switches for the current video, as private fields with plain
 * getters and setters. Nothing here combines them, so any rule resting on several of them, such as
 * isvip with a resolution switch, is worked out by the caller. Booleans start false and ints 0, so
 * a field left unset reads as off or 0.
 */
package com.cj.module_base.bean;

/** The watching user and the rights the page gives for this video. */
public class VideoUserInfo {
    private String currentUserId;
    /**
     * Its accessors are isIsvip and setIsvip, named from the field as it stands.
     */
    private boolean isvip;
    private boolean visitor;
    /**
     * An int code with no values fixed here; unset, it reads 0.
     */
    private int playTipType;
    private boolean canUseTicketBuy;
    /**
     * The rate, 1080 and 720P switches are separate booleans; turning one on sets none of the
     * others.
     */
    private boolean currentUserRightsRateSwitch;
    private boolean currentUserVip1080Switch;
    private boolean currentUser720PSwitch;
    /**
     * An int beside the boolean 720P switch, with no range check; an unset value reads 0.
     */
    private int currentUserGradle720;
    /**
     * Kept apart from isvip, so a VIP user still reads false here until setMemberJumpAdSwitch
     * runs.
     */
    private boolean memberJumpAdSwitch;
    /**
     * Stored as given; nothing in this class blocks any other field when it is true.
     */
    private boolean userIsForBidden;
    /**
     * Separate from the numbered dmSwitch fields below; setting it changes none of them.
     */
    private boolean barrage;
    /**
     * Five independent switches named only by number. Each has its own getter and setter, and none
     * is read together with another here.
     */
    private boolean dmSwitch1;
    private boolean dmSwitch2;
    private boolean dmSwitch3;
    private boolean dmSwitch4;
    private boolean dmSwitch5;
    /**
     * Two more numbered switches, kept apart from dmSwitch1 to dmSwitch5 and from isvip; setting
     * isvip leaves them as they are.
     */
    private boolean memberDmSwitch1;
    private boolean memberDmSwitch2;

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public int getPlayTipType() {
        return playTipType;
    }

    public void setPlayTipType(int playTipType) {
        this.playTipType = playTipType;
    }

    public boolean isCanUseTicketBuy() {
        return canUseTicketBuy;
    }

    public void setCanUseTicketBuy(boolean canUseTicketBuy) {
        this.canUseTicketBuy = canUseTicketBuy;
    }

    public boolean isCurrentUserRightsRateSwitch() {
        return currentUserRightsRateSwitch;
    }

    public void setCurrentUserRightsRateSwitch(boolean currentUserRightsRateSwitch) {
        this.currentUserRightsRateSwitch = currentUserRightsRateSwitch;
    }

    public boolean isCurrentUserVip1080Switch() {
        return currentUserVip1080Switch;
    }

    public void setCurrentUserVip1080Switch(boolean currentUserVip1080Switch) {
        this.currentUserVip1080Switch = currentUserVip1080Switch;
    }

    public boolean isCurrentUser720PSwitch() {
        return currentUser720PSwitch;
    }

    public void setCurrentUser720PSwitch(boolean currentUser720PSwitch) {
        this.currentUser720PSwitch = currentUser720PSwitch;
    }

    public int getCurrentUserGradle720() {
        return currentUserGradle720;
    }

    public void setCurrentUserGradle720(int currentUserGradle720) {
        this.currentUserGradle720 = currentUserGradle720;
    }

    public boolean isMemberJumpAdSwitch() {
        return memberJumpAdSwitch;
    }

    public void setMemberJumpAdSwitch(boolean memberJumpAdSwitch) {
        this.memberJumpAdSwitch = memberJumpAdSwitch;
    }

    public boolean isUserIsForBidden() {
        return userIsForBidden;
    }

    public void setUserIsForBidden(boolean userIsForBidden) {
        this.userIsForBidden = userIsForBidden;
    }

    public boolean isBarrage() {
        return barrage;
    }

    public void setBarrage(boolean barrage) {
        this.barrage = barrage;
    }

    public boolean isDmSwitch1() {
        return dmSwitch1;
    }

    public void setDmSwitch1(boolean dmSwitch1) {
        this.dmSwitch1 = dmSwitch1;
    }

    public boolean isDmSwitch2() {
        return dmSwitch2;
    }

    public void setDmSwitch2(boolean dmSwitch2) {
        this.dmSwitch2 = dmSwitch2;
    }

    public boolean isDmSwitch3() {
        return dmSwitch3;
    }

    public void setDmSwitch3(boolean dmSwitch3) {
        this.dmSwitch3 = dmSwitch3;
    }

    public boolean isDmSwitch4() {
        return dmSwitch4;
    }

    public void setDmSwitch4(boolean dmSwitch4) {
        this.dmSwitch4 = dmSwitch4;
    }

    public boolean isDmSwitch5() {
        return dmSwitch5;
    }

    public void setDmSwitch5(boolean dmSwitch5) {
        this.dmSwitch5 = dmSwitch5;
    }

    public boolean isMemberDmSwitch1() {
        return memberDmSwitch1;
    }

    public void setMemberDmSwitch1(boolean memberDmSwitch1) {
        this.memberDmSwitch1 = memberDmSwitch1;
    }

    public boolean isMemberDmSwitch2() {
        return memberDmSwitch2;
    }

    public void setMemberDmSwitch2(boolean memberDmSwitch2) {
        this.memberDmSwitch2 = memberDmSwitch2;
    }
}
