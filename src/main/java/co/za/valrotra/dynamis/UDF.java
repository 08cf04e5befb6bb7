/*
 * Defines the app's local SQLite store, Silo.db, through SQLiteOpenHelper. onCreate builds
 * nineteen tables when the file is first made. On any version change, up or down, onUpgrade drops
 * every one of those tables and calls onCreate again, so local data is rebuilt empty rather than
 * migrated. Many tables carry a Sync flag column and text columns that default to '-'.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UDF extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Silo.db";
    /**
     * Raising or lowering this number triggers onUpgrade or onDowngrade on the next open, and both
     * wipe every table along with its rows.
     */
    public static final int DATABASE_VERSION = 32;

    public UDF(Context context){
        // A null cursor factory means default cursors; the file is opened only when a readable or
        // writable database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when Silo.db does not yet exist, and again from onUpgrade after the drops; no CREATE
     * uses IF NOT EXISTS, so a table left undropped would make it throw.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Sites (IDStructure TEXT, UnitName TEXT)");
        db.execSQL("CREATE TABLE Plants (IDStructure TEXT, IDParent TEXT, UnitName TEXT)");
        db.execSQL("CREATE TABLE ObservationTypes (IDObservationType TEXT, ObservationType TEXT)");
        db.execSQL("CREATE TABLE ObservationClasses (IDObservationClass TEXT, IDObservationType TEXT, ObservationClass TEXT)");
        // Tables with an AUTOINCREMENT key get a fresh row id on each insert, while the lookup
        // tables above have no key and accept duplicate rows.
        db.execSQL("CREATE TABLE Observations (IDObservation INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, IDUser TEXT, IDStructure TEXT, IDObservationType TEXT, IDObservationClass TEXT, ObservationDate TEXT, Observation TEXT, Sync INTEGER DEFAULT 0, PhotoSync INTEGER DEFAULT 0)");
        // The defaults mark an unanswered item: ReturnedComment and Photo are '-', ReturnedBoolean
        // is -1, NA is 0 and IDUser is '0'.
        db.execSQL("CREATE TABLE Checklists (IDSchedule TEXT, ScheduledDate TEXT, IDStructure TEXT, IDAnswer TEXT, Assessment TEXT, Statement TEXT, Section TEXT, ReturnedComment TEXT DEFAULT '-', ReturnedBoolean INTEGER DEFAULT -1, NA INTEGER DEFAULT 0, IsBoolean INTEGER, IsValue INTEGER, IDUser TEXT DEFAULT '0', IsComment INTEGER, Photo TEXT DEFAULT '-', PhotoSync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE SiteDiary (IDDiary INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UnitName TEXT DEFAULT '-', DiaryDate TEXT DEFAULT '-', Class TEXT DEFAULT '-', Finding TEXT DEFAULT '-', Corrective TEXT DEFAULT '-', Prevent TEXT DEFAULT '-', ClosedDate TEXT DEFAULT '-', Closed INTEGER DEFAULT 0, Area TEXT DEFAULT '-', Reason TEXT DEFAULT '-',ReportedBy TEXT DEFAULT '-', ReportedTo TEXT DEFAULT '-', Allocated TEXT DEFAULT '0', ATP TEXT DEFAULT '0', Stopped TEXT DEFAULT '-', Started TEXT DEFAULT '-', Failed TEXT DEFAULT '-', Comments TEXT DEFAULT '-', NCR TEXT DEFAULT '0', Cause TEXT DEFAULT '-', Status TEXT DEFAULT '-', IDUser TEXT DEFAULT '0', Correction TEXT DEFAULT '-', Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Users (IDPerson TEXT, IDUser TEXT, Username TEXT, Password TEXT, UserGroup TEXT)");
        db.execSQL("CREATE TABLE Privileges (IDUser TEXT, Privilege TEXT)");
        // Jobcards is the only table whose Sync defaults to 1; every other Sync column defaults to
        // 0.
        db.execSQL("CREATE TABLE Jobcards (IDUser TEXT, IDIssue TEXT, Site TEXT, Asset TEXT, AssetType TEXT, Brand TEXT, IssueDate TEXT, IssueType TEXT, Comments TEXT, Started TEXT DEFAULT '-', Closed TEXT DEFAULT '-', Sync INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE LeaveTypes (LeaveType TEXT)");
        db.execSQL("CREATE TABLE Attendance (IDAttendance INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, IDUser TEXT DEFAULT '-', ID TEXT, DutyDate TEXT DEFAULT '-', OnDuty TEXT DEFAULT '-', OffDuty TEXT DEFAULT '-', Leave TEXT DEFAULT '-', Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Persons (ID TEXT DEFAULT '-', Name TEXT DEFAULT '-', Surname TEXT DEFAULT '-', Cell TEXT DEFAULT '-')");
        // SQLite's CURRENT_TIME default stores only the time of day, as HH:MM:SS in UTC, with no
        // date.
        db.execSQL("CREATE TABLE UserLogs (IDLog INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, IDUser TEXT, Activity TEXT, TimeStamp DATE DEFAULT CURRENT_TIME, Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Stats (IDStat INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StatsDate TEXT, UnitName TEXT DEFAULT '-', IDUser TEXT, Basic INTEGER DEFAULT 0, Headcount INTEGER DEFAULT 0, Hourly INTEGER DEFAULT 0, Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Captures (IDCapture INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, IDUser TEXT, UnitName TEXT, GUID TEXT, Name TEXT, Surname TEXT, ID TEXT, CaptureType TEXT, Company TEXT, CompanyType TEXT, Address TEXT, Captured TEXT, Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE CapturePoints (IDPoint TEXT, CaptureType TEXT, Point TEXT, Lookups TEXT, Selection TEXT)");
        // IDCapture defaults to 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE CaptureData (IDData INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, IDCapture INTEGER DEFAULT 0, IDPoint TEXT, Value TEXT, GUID TEXT, Sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Waste (IDWaste INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GUID TEXT, IDUser TEXT, UnitName TEXT, Location TEXT, Material TEXT, DateStamp TEXT, Qty TEXT, Sync INTEGER DEFAULT 0)");
    }

    /**
     * Each drop sits in its own try block, so a missing table does not stop the rest. This list
     * must name every table that onCreate makes, or the rebuild below fails on the leftover table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try { db.execSQL("DROP TABLE Sites");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Plants");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE ObservationTypes");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE ObservationClasses");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Observations");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Checklists");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE SiteDiary");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Users");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Privileges");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Captures");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE CapturePoints");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE CaptureData");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Waste");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Stats");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE UserLogs");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Attendance");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Persons");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE LeaveTypes");} catch (Exception ex) {};
        try { db.execSQL("DROP TABLE Jobcards");} catch (Exception ex) {};

        // Recreates the schema with no rows, so any data not yet synced is lost at this point.
        onCreate(db);
    }
    
    /**
     * The default SQLiteOpenHelper onDowngrade throws, so a lower version goes through the same
     * drop-and-rebuild instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
