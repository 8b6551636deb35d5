package com.fentadex.nutrifi.sugar365.vo;

/**
 * A patient of the signed-in account, as the web service's login reply lists it: a profile and how the
 * patient is related to the account's owner.
 */
public class PatientUserVO extends UserInfoVO {
    /**
     * "Self" for the account's owner.
     */
    private String relationship;

    /**
     * "Self" marks the account's owner among the listed patients.
     */
    public String getRelationship() {
        return relationship;
    }
}
