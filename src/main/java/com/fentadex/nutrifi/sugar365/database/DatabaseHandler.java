/*
 * Stores at most one patient profile in a single SQLite table and reads it back as a UserInfoVO.
 * Callers get an instance from dbInit. insertUserDetails replaces whatever rows exist with one new
 * row, getUserDetails turns the first row into a profile, and deleteUserDetails empties the table.
 * Each of these opens the database, does its work and closes it again, so no connection is kept
 * between calls.
 */
package com.fentadex.nutrifi.sugar365.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentadex.nutrifi.sugar365.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.sugar365.vo.PatientUserVO;
import com.fentadex.nutrifi.sugar365.vo.UserInfoVO;

import java.util.Date;

/**
 * Keeps the signed-in owner's profile on the device.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sugar365.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the stored profile.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER_DETAILS = "user_details";
    private static final String KEY_PATIENT_ID = "patient_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PIC_FILE_ID = "pic_file_id";
    private static final String KEY_PIC_FILE_NAME = "pic_file_name";

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is passed so the helper never keeps an activity alive; the
     * constructor is private, so this is the only way to get an instance.
     */
    public static DatabaseHandler dbInit(Context context) {
        return new DatabaseHandler(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or uniqueness constraint: the one-row rule comes only from
        // insertUserDetails deleting before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_USER_DETAILS + " (" + KEY_PATIENT_ID + " INTEGER, "
                + KEY_FIRST_NAME + " TEXT, " + KEY_DATE_OF_BIRTH + " INTEGER, " + KEY_GENDER + " INTEGER, "
                + KEY_PIC_FILE_ID + " INTEGER, " + KEY_PIC_FILE_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAILS);
        onCreate(db);
    }

    /**
     * Stores the owner's profile in place of any earlier one. The appointment is not kept: the main
     * screen loads the next one from the web service.
     */
    public void insertUserDetails(PatientUserVO user, AppointmentQueueVO appointment) {
        ContentValues values = new ContentValues();
        values.put(KEY_PATIENT_ID, user.getPatientId());
        values.put(KEY_FIRST_NAME, user.getFirstName());
        // A Date is stored as its millisecond count, and a missing date is stored as SQL NULL,
        // which getUserDetails maps back to null.
        values.put(KEY_DATE_OF_BIRTH, user.getDateOfBirth() == null ? null : user.getDateOfBirth().getTime());
        values.put(KEY_GENDER, user.getGender());
        values.put(KEY_PIC_FILE_ID, user.getPicFileId());
        values.put(KEY_PIC_FILE_NAME, user.getPicFileName());
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the insert commit together; if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the delete back, keeping the old row.
        db.beginTransaction();
        try {
            db.delete(TABLE_USER_DETAILS, null, null);
            db.insert(TABLE_USER_DETAILS, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * The stored profile, or an empty one when none is stored.
     */
    public UserInfoVO getUserDetails() {
        SQLiteDatabase db = getReadableDatabase();
        UserInfoVO userInfoVO = new UserInfoVO();
        Cursor cursor = db.query(TABLE_USER_DETAILS, null, null, null, null, null, null);
        // With an empty table moveToFirst is false and the no-argument profile is returned, whose
        // patient id is 0; with several rows only the first is read.
        if (cursor.moveToFirst()) {
            // isNull is checked first for the date and the picture id because getLong on a NULL
            // column yields 0, which would turn an unknown birth date into the epoch and an absent
            // picture id into 0; a NULL gender reads as 0, which UserInfoVO treats as unknown.
            userInfoVO = new UserInfoVO(
                    cursor.getLong(cursor.getColumnIndexOrThrow(KEY_PATIENT_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRST_NAME)),
                    cursor.isNull(cursor.getColumnIndexOrThrow(KEY_DATE_OF_BIRTH)) ? null
                            : new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_DATE_OF_BIRTH))),
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_GENDER)),
                    cursor.isNull(cursor.getColumnIndexOrThrow(KEY_PIC_FILE_ID)) ? null
                            : cursor.getLong(cursor.getColumnIndexOrThrow(KEY_PIC_FILE_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_PIC_FILE_NAME)));
        }
        cursor.close();
        db.close();
        return userInfoVO;
    }

    /**
     * Leaves the table empty, so a later getUserDetails returns the empty profile with patient id
     * 0.
     */
    public void deleteUserDetails() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER_DETAILS, null, null);
        db.close();
    }
}
