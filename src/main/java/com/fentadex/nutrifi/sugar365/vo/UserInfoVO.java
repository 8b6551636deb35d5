package com.fentadex.nutrifi.sugar365.vo;

import java.util.Date;

/**
 * A patient's profile; DatabaseHandler stores the signed-in owner's.
 */
public class UserInfoVO {
    /**
     * 0 in the empty profile from the no-argument constructor.
     */
    private long patientId;
    private String firstName;
    /**
     * Null when unknown. DatabaseHandler stores it as epoch milliseconds.
     */
    private Date dateOfBirth;
    /**
     * 0 when unknown, 1 for male, any other value for female.
     */
    private int gender;
    /**
     * A Long so that a missing picture can be null, matching the nullable pic_file_id column.
     */
    private Long picFileId;
    private String picFileName;

    /**
     * An empty profile, for when none is stored.
     */
    public UserInfoVO() {
    }

    /**
     * The argument order matches DatabaseHandler.getUserDetails, which passes every column.
     */
    public UserInfoVO(long patientId, String firstName, Date dateOfBirth, int gender, Long picFileId,
                      String picFileName) {
        this.patientId = patientId;
        this.firstName = firstName;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.picFileId = picFileId;
        this.picFileName = picFileName;
    }

    public long getPatientId() {
        return patientId;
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
