package com.fentadex.nutrifi.sugar365.vo;

import java.util.Date;

/**
 * A patient of the signed-in account, as the web service's login reply lists it.
 */
public class PatientUserVO {
    private long patientId;
    /**
     * "Self" for the account's owner.
     */
    private String relationship;
    private String firstName;
    private Date dateOfBirth;
    private int gender;
    private Long picFileId;
    private String picFileName;

    public long getPatientId() {
        return patientId;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getFirstName() {
        return firstName;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public int getGender() {
        return gender;
    }

    public Long getPicFileId() {
        return picFileId;
    }

    public String getPicFileName() {
        return picFileName;
    }
}
