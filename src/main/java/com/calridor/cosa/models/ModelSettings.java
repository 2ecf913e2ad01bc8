/*
 * Keeps notification preferences as six nullable flags, one email flag and one push flag for each
 * of invitations, alarms and profile updates, and can be serialized as a whole.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelSettings implements Serializable {

    private Boolean invitationsEmail;
    private Boolean invitationsPush;
    private Boolean alarmsEmail;
    private Boolean alarmsPush;
    private Boolean profileUpdatesEmail;
    private Boolean profileUpdatesPush;

    /**
     * Leaves all six flags null, which is not the same as false; unboxing a null flag throws
     * NullPointerException.
     */
    public ModelSettings(){

    }

    /**
     * Arguments come in pairs, email before push, in the order invitations, alarms, profile
     * updates; for example new ModelSettings(true, false, ...) turns invitation emails on and
     * invitation pushes off.
     */
    public ModelSettings(Boolean invitationsEmail, Boolean invitationsPush, Boolean alarmsEmail,
                         Boolean alarmsPush, Boolean profileUpdatesEmail, Boolean profileUpdatesPush){
        this.invitationsEmail = invitationsEmail;
        this.invitationsPush = invitationsPush;
        this.alarmsEmail = alarmsEmail;
        this.alarmsPush = alarmsPush;
        this.profileUpdatesEmail = profileUpdatesEmail;
        this.profileUpdatesPush = profileUpdatesPush;
    }

    public Boolean getInvitationsEmail() {
        return invitationsEmail;
    }

    public void setInvitationsEmail(Boolean invitationsEmail) {
        this.invitationsEmail = invitationsEmail;
    }

    public Boolean getInvitationsPush() {
        return invitationsPush;
    }

    public void setInvitationsPush(Boolean invitationsPush) {
        this.invitationsPush = invitationsPush;
    }

    public Boolean getAlarmsEmail() {
        return alarmsEmail;
    }

    public void setAlarmsEmail(Boolean alarmsEmail) {
        this.alarmsEmail = alarmsEmail;
    }

    public Boolean getAlarmsPush() {
        return alarmsPush;
    }

    public void setAlarmsPush(Boolean alarmsPush) {
        this.alarmsPush = alarmsPush;
    }

    public Boolean getProfileUpdatesEmail() {
        return profileUpdatesEmail;
    }

    public void setProfileUpdatesEmail(Boolean profileUpdatesEmail) {
        this.profileUpdatesEmail = profileUpdatesEmail;
    }

    public Boolean getProfileUpdatesPush() {
        return profileUpdatesPush;
    }

    public void setProfileUpdatesPush(Boolean profileUpdatesPush) {
        this.profileUpdatesPush = profileUpdatesPush;
    }
}
