package com.fentadex.nutrifi.sugar365.vo;

import java.util.ArrayList;

/**
 * A reply of the web service. Gson fills it from the reply's JSON, so the field names are the JSON names.
 */
public class ResponseVO {
    /**
     * Tells success from failure. Its values are the web service's.
     */
    private long code;
    private String response;
    private ArrayList<PatientUserVO> patientUserVO;
    private ArrayList<AppointmentQueueVO> appointments;

    public long getCode() {
        return code;
    }

    /**
     * The web service's own message.
     */
    public String getResponse() {
        return response;
    }

    /**
     * Null when the reply's JSON has no such field, because Gson leaves missing fields unset.
     */
    public ArrayList<PatientUserVO> getPatientUserVO() {
        return patientUserVO;
    }

    /**
     * Null when the reply lists no appointments field.
     */
    public ArrayList<AppointmentQueueVO> getAppointments() {
        return appointments;
    }
}
