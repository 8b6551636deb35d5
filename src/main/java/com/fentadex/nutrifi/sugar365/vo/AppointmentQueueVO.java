/*
 * A read-only holder for one appointment with no setters or value constructor, so its fields are
 * filled by Gson when it parses ResponseVO's appointments list.
 */
package com.fentadex.nutrifi.sugar365.vo;

import java.util.Date;

/**
 * An appointment of a patient, as the web service lists it.
 */
public class AppointmentQueueVO {
    private Date timeOfAppointment;
    private String orgRegistrationId;
    private String appointmentWithFirstName;
    private String orgPhoneNumber;

    public Date getTimeOfAppointment() {
        return timeOfAppointment;
    }

    public String getOrgRegistrationId() {
        return orgRegistrationId;
    }

    public String getAppointmentWithFirstName() {
        return appointmentWithFirstName;
    }

    public String getOrgPhoneNumber() {
        return orgPhoneNumber;
    }
}
